package interpro.production.hibeacon.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.view.menu.ActionMenuItemView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import phone.Beacon;
import phone.Phone;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    static final String UUID = "0E3F1A20-5B7C-4D11-9E2A-6C0D8B4F7A31";
    static final String MAC = "D0:39:72:B4:01:01";

    private final Phone phone = new Phone(true, true);
    /**
     * Entered only after phone is built, since the Phone constructor empties the in-range list.
     */
    private final Beacon beacon = Beacon.hiBeacon(MAC, "HiBeacon", UUID, 880, 867, -59, 1024, "1.2.0", 100).enter();

    static int background(View v) {
        // The resource id the background drawable was built from, compared with R.drawable ids to
        // tell button states apart.
        return Shadows.shadowOf(v.getBackground()).getCreatedFromResId();
    }

    static String row(ListView list, int position) {
        // A fresh view from the adapter with no view to reuse, so the text follows the adapter's
        // current data.
        View row = list.getAdapter().getView(position, null, list);
        StringBuilder text = new StringBuilder();
        // Joins name, MAC, UUID, major and minor, each followed by '|'. The HiBeacon row reads
        // "HiBeacon|D0:39:72:B4:01:01|" then the UUID and "|880|867|". A plain device, with empty
        // UUID, major and minor, gives "BLE Sensor|5C:F3:70:21:9A:0C||||".
        for (int id : new int[] {R.id.name_txt, R.id.macaddress_txt, R.id.uuid_txt, R.id.major_txt, R.id.minor_txt}) {
            text.append(((TextView) row.findViewById(id)).getText()).append('|');
        }
        return text.toString();
    }

    /** The filter item as the action bar shows it. */
    static ActionMenuItemView filterItem(View v) {
        // Depth-first over the view tree: a match is an ActionMenuItemView whose menu item id is
        // R.id.action_settings. The loop condition stops at once for a view that is not a
        // ViewGroup, and null means the item is nowhere below v.
        if (v instanceof ActionMenuItemView && ((ActionMenuItemView) v).getItemData().getItemId() == R.id.action_settings) {
            return (ActionMenuItemView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ActionMenuItemView item = filterItem(((ViewGroup) v).getChildAt(i));
            if (item != null) {
                return item;
            }
        }
        return null;
    }

    /** The scan screen after one press of its button and a second of scanning. */
    static MainActivity scanScreen(Phone phone) {
        MainActivity main = phone.launch(MainActivity.class);
        main.findViewById(R.id.button).performClick();
        phone.pass(Duration.ofSeconds(1));
        return main;
    }

    @Test
    public void startChecksWarnWithoutBleOrWithBluetoothOff() {
        // No BLE feature: expects the not-supported toast, with the filter item still titled "すべて"
        // (all).
        MainActivity main = new Phone(false, true).launch(MainActivity.class);
        assertTrue(ShadowToast.showedToast("この端末はBLE(Bluetooth Low Energy)に対応しておりません"));
        assertEquals("すべて", filterItem(main.getWindow().getDecorView()).getText().toString());

        // A second Phone turns the adapter off and launches another scan screen, which is expected
        // to ask for Bluetooth to be switched on.
        new Phone(true, false).launch(MainActivity.class);
        assertEquals("Bluetoothの設定をONにしてください", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void scanButtonStartsAndStopsTheScan() {
        MainActivity main = scanScreen(phone);
        Button scan = (Button) main.findViewById(R.id.button);
        ListView list = (ListView) main.findViewById(R.id.listView);
        assertEquals(1, list.getCount());
        assertEquals(R.drawable.btn_scan_off, background(scan));

        // This second press is expected to stop the scan. The drawable turns to btn_scan_on, and a
        // device entering during the next three seconds adds no row.
        scan.performClick();
        assertEquals(R.drawable.btn_scan_on, background(scan));
        Beacon.plain("5C:F3:70:21:9A:0C", "BLE Sensor").enter();
        phone.pass(Duration.ofSeconds(3));
        assertEquals(1, list.getCount());

        // A third press clears the list at once; one second later both devices are listed.
        scan.performClick();
        assertEquals(0, list.getCount());
        phone.pass(Duration.ofSeconds(1));
        assertEquals(2, list.getCount());
    }

    @Test
    public void withBluetoothOffTheScanButtonDoesNothingUntilItIsSwitchedOn() {
        Phone off = new Phone(true, false);
        MainActivity main = off.launch(MainActivity.class);
        // Entered again because constructing off emptied the in-range list that the field's beacon
        // was in.
        beacon.enter();
        // With Bluetooth off, the press is expected to start nothing: the button stays on
        // btn_scan_on and there are no rows after two seconds.
        main.findViewById(R.id.button).performClick();
        off.pass(Duration.ofSeconds(2));

        assertEquals(R.drawable.btn_scan_on, background(main.findViewById(R.id.button)));
        assertEquals(0, ((ListView) main.findViewById(R.id.listView)).getCount());

        // Another screen comes over it and goes; then Bluetooth is switched on.
        off.launch(SplashActivity.class).finish();
        // pass pops the finished splash, then resumes main and gives it window focus.
        assertSame(main, off.pass(Duration.ZERO));
        Shadows.shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        main.findViewById(R.id.button).performClick();
        off.pass(Duration.ofSeconds(1));
        assertEquals(1, ((ListView) main.findViewById(R.id.listView)).getCount());

        // Bluetooth is switched off while it scans, and another screen comes over it.
        Shadows.shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        off.launch(SplashActivity.class);
        assertEquals(R.drawable.btn_scan_on, background(main.findViewById(R.id.button)));
    }

    @Test
    public void eachDeviceInRangeIsOneRowAndIsStoredOnItsFirstSighting() {
        // Entered before the scan, so both devices are reported in its first round.
        Beacon.plain("5C:F3:70:21:9A:0C", "BLE Sensor").enter();
        MainActivity main = scanScreen(phone);
        ListView list = (ListView) main.findViewById(R.id.listView);
        assertEquals(2, list.getCount());
        assertEquals("HiBeacon|" + MAC + "|" + UUID + "|880|867|", row(list, 0));
        assertEquals("BLE Sensor|5C:F3:70:21:9A:0C||||", row(list, 1));

        // After the change and one more report, the row count stays 2 and the row shows 5. The
        // preference stored under the MAC keeps major 880 from the first sighting.
        beacon.major = 5;
        phone.pass(Duration.ofSeconds(1));
        assertEquals(2, list.getCount());
        assertEquals("HiBeacon|" + MAC + "|" + UUID + "|5|867|", row(list, 0));
        SharedPreferences pref = main.getSharedPreferences("device_info", Context.MODE_PRIVATE);
        assertEquals("uuid:" + UUID + "/major:880/minor:867/txpower:-59/macaddress " + MAC, pref.getString(MAC, ""));
    }

    @Test
    public void filterMenuTogglesAndKeepsOnly880867() {
        // A second HiBeacon with minor 1, which the 880-867 filter should leave out.
        Beacon.hiBeacon("D0:39:72:B4:01:02", "HiBeacon", UUID, 880, 1, -59, 1024, "1.2.0", 100).enter();
        MainActivity main = scanScreen(phone);
        TextView item = filterItem(main.getWindow().getDecorView());
        assertEquals("すべて", item.getText().toString());

        // Pressing the item toggles its title and saves the title and filter_flg in the
        // device_info preferences. The scan button is expected back at btn_scan_on.
        item.performClick();
        assertEquals("880-867のみ", item.getText().toString());
        SharedPreferences pref = main.getSharedPreferences("device_info", Context.MODE_PRIVATE);
        assertEquals("880-867のみ", pref.getString("menu_item", ""));
        assertTrue(pref.getBoolean("filter_flg", false));
        assertEquals(R.drawable.btn_scan_on, background(main.findViewById(R.id.button)));

        // A fresh scan with the filter on lists only the 880/867 beacon.
        main.findViewById(R.id.button).performClick();
        phone.pass(Duration.ofSeconds(1));
        ListView list = (ListView) main.findViewById(R.id.listView);
        assertEquals(1, list.getCount());
        assertEquals("HiBeacon|" + MAC + "|" + UUID + "|880|867|", row(list, 0));

        item.performClick();
        assertEquals("すべて", item.getText().toString());
        // getBoolean defaults to true here, so the check passes only if false was stored.
        assertFalse(pref.getBoolean("filter_flg", true));
    }

    @Test
    public void tappingARowLeavesForTheDeviceScreenAndStopsTheScan() {
        MainActivity main = scanScreen(phone);
        ListView list = (ListView) main.findViewById(R.id.listView);
        list.performItemClick(null, 0, 0);
        // The tap starts an intent; pass then opens DeviceInfo with the tapped MAC as its
        // mac_address extra.
        DeviceInfo device = (DeviceInfo) phone.pass(Duration.ZERO);
        assertEquals(MAC, device.getIntent().getStringExtra("mac_address"));

        // The scan is expected to stop on leaving. A major changed afterwards does not reach the
        // row even after two seconds, about two report periods.
        assertEquals(R.drawable.btn_scan_on, background(main.findViewById(R.id.button)));
        beacon.major = 5;
        phone.pass(Duration.ofSeconds(2));
        assertEquals("HiBeacon|" + MAC + "|" + UUID + "|880|867|", row(list, 0));
    }
}
