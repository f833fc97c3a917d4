/*
 * Stand-in for the phone's BLE scanner, for Robolectric: while a scan runs, every Beacon in range
 * is reported to its ScanCallback now and then, on later turns of the main looper, with an
 * advertisement built from the device's current state. An empty filter list lets every
 * advertiser through, as on a phone. stopScan ends the reports to that callback; like a phone's
 * scanner, it refuses while Bluetooth is off.
 */
package phone;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Shadows;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(BluetoothLeScanner.class)
public class ShadowScanner {
    static final long FIRST_REPORT_MS = 100;
    static final long REPORT_PERIOD_MS = 1000;
    private static final int RSSI = -60;

    private final Map<ScanCallback, Object> scans = new HashMap<>();

    @Implementation
    protected void startScan(List<ScanFilter> filters, ScanSettings settings, ScanCallback callback) {
        if (scans.containsKey(callback)) {
            return;
        }
        Object scan = new Object();
        scans.put(callback, scan);
        Handler main = new Handler(Looper.getMainLooper());
        main.postDelayed(new Runnable() {
            @Override
            public void run() {
                for (Beacon b : Beacon.inRange()) {
                    if (scans.get(callback) != scan) {
                        return;
                    }
                    ScanResult result = result(b);
                    if (filters.isEmpty() || filters.stream().anyMatch(f -> f.matches(result))) {
                        callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
                    }
                }
                if (scans.get(callback) == scan) {
                    main.postDelayed(this, REPORT_PERIOD_MS);
                }
            }
        }, FIRST_REPORT_MS);
    }

    @Implementation
    protected void stopScan(ScanCallback callback) {
        if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            throw new IllegalStateException("BT Adapter is not turned ON");
        }
        scans.remove(callback);
    }

    private static ScanResult result(Beacon b) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(b.mac);
        Shadows.shadowOf(device).setName(b.name);
        return new ScanResult(device, ScanRecord.parseFromBytes(b.advertisement()), RSSI,
                SystemClock.elapsedRealtimeNanos());
    }
}
