/*
 * Stand-in for a BLE device in range of the phone (no real radio is here). A HiBeacon keeps its
 * own state, advertises it in the iBeacon layout that ShadowScanner reports, and serves it over
 * GATT through ShadowGatt: writes change the state, so later reads and advertisements show them.
 * A plain BLE device advertises its name only and offers none of the HiBeacon services.
 */
package phone;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Beacon {
    static final UUID HIBEACON = UUID.fromString("00000000-017C-1001-B000-001C4DB7979B");
    static final UUID PROXIMITY_UUID = UUID.fromString("00000001-017C-1001-B000-001C4DB7979B");
    static final UUID MAJOR = UUID.fromString("00000002-017C-1001-B000-001C4DB7979B");
    static final UUID MINOR = UUID.fromString("00000003-017C-1001-B000-001C4DB7979B");
    static final UUID TX_POWER = UUID.fromString("00000004-017C-1001-B000-001C4DB7979B");
    static final UUID INTERVAL = UUID.fromString("00000011-017C-1001-B000-001C4DB7979B");
    static final UUID DEVICE_INFORMATION = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");
    static final UUID FIRMWARE = UUID.fromString("00002a26-0000-1000-8000-00805f9b34fb");
    static final UUID BATTERY_SERVICE = UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb");
    static final UUID BATTERY_LEVEL = UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb");

    private static final List<Beacon> inRange = new ArrayList<>();

    public final String mac;
    public final String name;
    public final boolean hiBeacon;
    public UUID uuid;
    public int major;
    public int minor;
    public byte txPower;
    public int interval;
    public String firmware;
    public int battery;
    final List<ShadowGatt> connections = new ArrayList<>();

    private Beacon(String mac, String name, boolean hiBeacon) {
        this.mac = mac;
        this.name = name;
        this.hiBeacon = hiBeacon;
    }

    public static Beacon hiBeacon(String mac, String name, String uuid, int major, int minor,
            int txPower, int interval, String firmware, int battery) {
        Beacon b = new Beacon(mac, name, true);
        b.uuid = UUID.fromString(uuid);
        b.major = major;
        b.minor = minor;
        b.txPower = (byte) txPower;
        b.interval = interval;
        b.firmware = firmware;
        b.battery = battery;
        return b;
    }

    public static Beacon plain(String mac, String name) {
        return new Beacon(mac, name, false);
    }

    /** Comes into range of the phone. */
    public Beacon enter() {
        if (!inRange.contains(this)) {
            inRange.add(this);
        }
        return this;
    }

    /** Goes out of range: its connections drop. */
    public void leave() {
        inRange.remove(this);
        for (ShadowGatt gatt : new ArrayList<>(connections)) {
            gatt.lost();
        }
    }

    static void clear() {
        inRange.clear();
    }

    static List<Beacon> inRange() {
        return new ArrayList<>(inRange);
    }

    static Beacon find(String mac) {
        for (Beacon b : inRange) {
            if (b.mac.equals(mac)) {
                return b;
            }
        }
        return null;
    }

    /** Advertising data: flags, the iBeacon manufacturer data of a HiBeacon, then the name. */
    byte[] advertisement() {
        byte[] text = name.getBytes(StandardCharsets.UTF_8);
        ByteBuffer ad = ByteBuffer.allocate(3 + (hiBeacon ? 27 : 0) + 2 + text.length);
        ad.put(new byte[] {2, 0x01, 0x06});
        if (hiBeacon) {
            ad.put(new byte[] {26, (byte) 0xFF, 0x4C, 0x00, 0x02, 0x15});
            ad.putLong(uuid.getMostSignificantBits()).putLong(uuid.getLeastSignificantBits());
            ad.putShort((short) major).putShort((short) minor).put(txPower);
        }
        ad.put((byte) (text.length + 1)).put((byte) 0x09).put(text);
        return ad.array();
    }

    List<BluetoothGattService> services() {
        List<BluetoothGattService> services = new ArrayList<>();
        if (hiBeacon) {
            services.add(service(HIBEACON, PROXIMITY_UUID, MAJOR, MINOR, TX_POWER, INTERVAL));
            services.add(service(DEVICE_INFORMATION, FIRMWARE));
            services.add(service(BATTERY_SERVICE, BATTERY_LEVEL));
        }
        return services;
    }

    private static BluetoothGattService service(UUID id, UUID... characteristics) {
        BluetoothGattService s = new BluetoothGattService(id, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (UUID c : characteristics) {
            // Each characteristic here is declared readable and writable. That includes the
            // Firmware Revision String and Battery Level of the standard Device Information and
            // Battery services, which the Bluetooth standard defines as read-only. write() still
            // refuses them with GATT_WRITE_NOT_PERMITTED.
            s.addCharacteristic(new BluetoothGattCharacteristic(c,
                    BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE,
                    BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE));
        }
        return s;
    }

    byte[] read(UUID c) {
        if (c.equals(PROXIMITY_UUID)) {
            return ByteBuffer.allocate(16).putLong(uuid.getMostSignificantBits())
                    .putLong(uuid.getLeastSignificantBits()).array();
        } else if (c.equals(MAJOR)) {
            return new byte[] {(byte) (major >> 8), (byte) major};
        } else if (c.equals(MINOR)) {
            return new byte[] {(byte) (minor >> 8), (byte) minor};
        } else if (c.equals(TX_POWER)) {
            return new byte[] {txPower};
        } else if (c.equals(INTERVAL)) {
            return new byte[] {(byte) interval, (byte) (interval >> 8)};
        } else if (c.equals(FIRMWARE)) {
            return firmware.getBytes(StandardCharsets.US_ASCII);
        }
        return new byte[] {(byte) battery};
    }

    /** Stores a written value into the state; answers the GATT status. */
    int write(UUID c, byte[] v) {
        int length = c.equals(PROXIMITY_UUID) ? 16 : c.equals(TX_POWER) ? 1 : 2;
        if (c.equals(FIRMWARE) || c.equals(BATTERY_LEVEL)) {
            return BluetoothGatt.GATT_WRITE_NOT_PERMITTED;
        } else if (v == null || v.length != length) {
            return BluetoothGatt.GATT_INVALID_ATTRIBUTE_LENGTH;
        }
        ByteBuffer in = ByteBuffer.wrap(v);
        if (c.equals(PROXIMITY_UUID)) {
            uuid = new UUID(in.getLong(), in.getLong());
        } else if (c.equals(MAJOR)) {
            major = in.getShort() & 0xFFFF;
        } else if (c.equals(MINOR)) {
            minor = in.getShort() & 0xFFFF;
        } else if (c.equals(TX_POWER)) {
            txPower = v[0];
        } else {
            interval = (v[0] & 0xFF) | (v[1] & 0xFF) << 8;
        }
        return BluetoothGatt.GATT_SUCCESS;
    }
}
