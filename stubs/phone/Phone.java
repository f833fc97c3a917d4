/*
 * Stand-in for the phone that the app runs on, for Robolectric: whether Bluetooth LE is present
 * and Bluetooth is on, and the air around it (no Beacon is in range until one enters). It opens
 * a screen as the launcher does and follows the app as Android's activity manager would: a
 * screen that the app starts is created, resumed and given window focus while the one below
 * pauses and stops (and is destroyed once it has finished); a finished screen gives way to the
 * one below it.
 */
package phone;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothAdapter;

public class Phone {
    private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();

    public Phone(boolean bluetoothLe, boolean bluetoothOn) {
        Beacon.clear();
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, bluetoothLe);
        ShadowBluetoothAdapter adapter = Shadows.shadowOf(BluetoothAdapter.getDefaultAdapter());
        // No BLE scanning while Bluetooth is off, so the adapter then serves no LE scanner.
        adapter.setBleScanAlwaysAvailable(false);
        adapter.setEnabled(bluetoothOn);
    }

    /** Opens a screen as the launcher does, and answers it. */
    public <T extends Activity> T launch(Class<T> screen) {
        open(new Intent(RuntimeEnvironment.getApplication(), screen));
        return screen.cast(screen());
    }

    /** The screen that shows. */
    public Activity screen() {
        return screens.isEmpty() ? null : screens.peek().get();
    }

    /** Lets time pass on the phone, then follows what the app asked for; answers the screen. */
    public Activity pass(Duration time) {
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(time);
        Intent next;
        while ((next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            open(next);
        }
        while (!screens.isEmpty() && screens.peek().get().isFinishing()) {
            ActivityController<? extends Activity> done = screens.pop();
            done.pause();
            if (!screens.isEmpty()) {
                screens.peek().resume().windowFocusChanged(true);
            }
            done.stop().destroy();
        }
        return screen();
    }

    private void open(Intent intent) {
        ActivityController<? extends Activity> below = screens.peek();
        if (below != null) {
            below.windowFocusChanged(false).pause();
        }
        Class<? extends Activity> screen;
        try {
            screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        screens.push(Robolectric.buildActivity(screen, intent).setup());
        screens.peek().windowFocusChanged(true);
        if (below != null) {
            below.stop();
            if (below.get().isFinishing()) {
                below.destroy();
                screens.remove(below);
            }
        }
    }
}
