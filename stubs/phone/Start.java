/*
 * The README's start: the app on Robolectric as on a phone with Bluetooth LE present and
 * Bluetooth on, with two HiBeacons and a plain BLE device in range. It opens the launcher
 * screen, lets the splash's 3 s pass, says which screen shows, presses the scan button once and
 * prints the rows that the scan screen lists. Run it as README says, not as a test.
 */
package phone;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import interpro.production.hibeacon.setup.R;
import interpro.production.hibeacon.setup.SplashActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Start {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(Start.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() {
        Phone phone = new Phone(true, true);
        Beacon.hiBeacon("D0:39:72:B4:01:01", "HiBeacon", "0E3F1A20-5B7C-4D11-9E2A-6C0D8B4F7A31",
                880, 867, -59, 1024, "1.2.0", 100).enter();
        Beacon.hiBeacon("D0:39:72:B4:01:02", "HiBeacon", "0E3F1A20-5B7C-4D11-9E2A-6C0D8B4F7A31",
                1, 2, -65, 2048, "1.2.0", 58).enter();
        Beacon.plain("5C:F3:70:21:9A:0C", "BLE Sensor").enter();

        Activity screen = phone.launch(SplashActivity.class);
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        screen = phone.pass(Duration.ofSeconds(3));
        System.out.println("After 3 s the screen is: " + screen.getClass().getSimpleName());

        screen.findViewById(R.id.button).performClick();
        phone.pass(Duration.ofSeconds(2));
        ListView list = (ListView) screen.findViewById(R.id.listView);
        System.out.println("Scan pressed; the list shows " + list.getCount() + " devices:");
        for (int i = 0; i < list.getCount(); i++) {
            ViewGroup row = (ViewGroup) list.getAdapter().getView(i, null, list);
            StringBuilder line = new StringBuilder(" -");
            for (int j = 0; j < row.getChildCount(); j++) {
                View v = row.getChildAt(j);
                if (v.getId() != R.id.date_txt) {
                    line.append(' ').append(((TextView) v).getText());
                }
            }
            System.out.println(line);
        }
    }
}
