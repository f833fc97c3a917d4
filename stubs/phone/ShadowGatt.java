/*
 * Stand-in for the phone's GATT client, for Robolectric: it talks to the Beacon stand-ins in
 * range. As on a phone, every answer comes later, on another turn of the main looper, and once:
 * one connection report per connection (status 133 when the device is not in range), the
 * services of the device, reads from and writes into its state, one STATE_DISCONNECTED report
 * when a connection ends. close() ends the client; nothing is reported after it.
 */
package phone;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothGatt;

@Implements(BluetoothGatt.class)
public class ShadowGatt extends ShadowBluetoothGatt {
    static final int GATT_CONN_TIMEOUT = 8;
    static final int GATT_ERROR = 133;
    private static final long DELAY_MS = 100;

    @RealObject private BluetoothGatt gatt;
    private Beacon peer;
    private boolean connecting;
    private boolean closed;
    private final List<BluetoothGattService> services = new ArrayList<>();

    private void later(Runnable answer) {
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (!closed) {
                answer.run();
            }
        }, DELAY_MS);
    }

    @Implementation
    protected boolean connect() {
        if (peer == null && !connecting) {
            connecting = true;
            later(() -> {
                if (!connecting) {
                    return;
                }
                connecting = false;
                Beacon b = Beacon.find(gatt.getDevice().getAddress());
                if (b == null) {
                    getGattCallback().onConnectionStateChange(gatt, GATT_ERROR, BluetoothProfile.STATE_DISCONNECTED);
                    return;
                }
                peer = b;
                b.connections.add(this);
                getGattCallback().onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
            });
        }
        return true;
    }

    @Implementation
    protected void disconnect() {
        connecting = false;
        if (peer != null) {
            drop(BluetoothGatt.GATT_SUCCESS);
        }
    }

    /** The device went out of range. */
    void lost() {
        drop(GATT_CONN_TIMEOUT);
    }

    private void drop(int status) {
        peer.connections.remove(this);
        peer = null;
        services.clear();
        later(() -> getGattCallback().onConnectionStateChange(gatt, status, BluetoothProfile.STATE_DISCONNECTED));
    }

    @Implementation
    protected void close() {
        connecting = false;
        if (peer != null) {
            peer.connections.remove(this);
            peer = null;
        }
        closed = true;
    }

    /** Whether close() has ended this client. */
    public boolean isClosed() {
        return closed;
    }

    @Implementation
    protected boolean discoverServices() {
        Beacon b = peer;
        if (b == null) {
            return false;
        }
        later(() -> {
            services.clear();
            services.addAll(b.services());
            getGattCallback().onServicesDiscovered(gatt, BluetoothGatt.GATT_SUCCESS);
        });
        return true;
    }

    @Implementation
    protected BluetoothGattService getService(UUID uuid) {
        for (BluetoothGattService s : services) {
            if (s.getUuid().equals(uuid)) {
                return s;
            }
        }
        return null;
    }

    @Implementation
    protected boolean readCharacteristic(BluetoothGattCharacteristic c) {
        Beacon b = peer;
        if (b == null) {
            return false;
        }
        later(() -> {
            byte[] value = b.read(c.getUuid());
            c.setValue(value);
            getGattCallback().onCharacteristicRead(gatt, c, value, BluetoothGatt.GATT_SUCCESS);
        });
        return true;
    }

    @Implementation
    protected boolean writeCharacteristic(BluetoothGattCharacteristic c) {
        Beacon b = peer;
        if (b == null) {
            return false;
        }
        byte[] value = c.getValue();
        later(() -> getGattCallback().onCharacteristicWrite(gatt, c, b.write(c.getUuid(), value)));
        return true;
    }
}
