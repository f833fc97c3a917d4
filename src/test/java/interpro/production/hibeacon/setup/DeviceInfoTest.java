package interpro.production.hibeacon.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import phone.Beacon;
import phone.Phone;
import phone.ShadowGatt;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {
    /**
     * Shared with MainActivityTest, so both suites scan the same advertised identity.
     */
    static final String UUID = MainActivityTest.UUID;
    static final String MAC = MainActivityTest.MAC;

    /**
     * Built before beacon: the Phone constructor clears the static in-range list, so a Beacon
     * entered before it would vanish from the air.
     */
    private final Phone phone = new Phone(true, true);
    /**
     * Interval 2048 and battery 58 are the values the first test expects to see as spinner
     * position 5 and "バッテリー:50%".
     */
    private final Beacon beacon = Beacon.hiBeacon(MAC, "HiBeacon", UUID, 880, 867, -59, 2048, "1.2.0", 58).enter();

    /** Opens the device screen as a user does: a scan, then a tap on the device's row. */
    private DeviceInfo open(String mac) {
        MainActivity main = MainActivityTest.scanScreen(phone);
        ListView list = (ListView) main.findViewById(R.id.listView);
        // Clicks each row whose text holds the MAC. If none matches, pass below answers the main
        // screen and the cast fails with ClassCastException.
        for (int i = 0; i < list.getCount(); i++) {
            if (MainActivityTest.row(list, i).contains(mac)) {
                list.performItemClick(null, i, 0);
            }
        }
        // Duration.ZERO only follows the started intent. ShadowGatt answers 100 ms later at the
        // earliest, so the screen comes back still connecting.
        return (DeviceInfo) phone.pass(Duration.ZERO);
    }

    private static String text(DeviceInfo d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /**
     * Fills the four fields, picks the interval spinner position and presses send. It then lets
     * two seconds pass so the delayed write answers, 100 ms each, are back before the caller reads
     * the toast.
     */
    private void write(DeviceInfo d, String uuid, String major, String minor, String txpower, int interval) {
        ((TextView) d.findViewById(R.id.uuid_txt)).setText(uuid);
        ((TextView) d.findViewById(R.id.major_txt)).setText(major);
        ((TextView) d.findViewById(R.id.minor_txt)).setText(minor);
        ((TextView) d.findViewById(R.id.txpower_txt)).setText(txpower);
        ((Spinner) d.findViewById(R.id.adv_select)).setSelection(interval);
        d.findViewById(R.id.send_btn).performClick();
        phone.pass(Duration.ofSeconds(2));
    }

    @Test
    public void connectingFillsTheScreenFromTheScanAndTheDevice() {
        DeviceInfo d = open(MAC);
        // These fields come from the scan record alone: they are checked before any time passes,
        // while the progress dialog still shows and send is disabled.
        assertEquals(UUID, text(d, R.id.uuid_txt));
        assertEquals("880", text(d, R.id.major_txt));
        assertEquals("867", text(d, R.id.minor_txt));
        assertEquals("-59", text(d, R.id.txpower_txt));
        assertEquals("macaddress：" + MAC, text(d, R.id.macaddress_txt));
        ProgressDialog connecting = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("接続中・・・", Shadows.shadowOf(connecting).getMessage().toString());
        assertTrue(connecting.isShowing());
        assertFalse(d.findViewById(R.id.send_btn).isEnabled());

        // One second leaves room for the connection, service discovery and reads, each answered
        // 100 ms after it is asked.
        phone.pass(Duration.ofSeconds(1));
        assertFalse(connecting.isShowing());
        assertTrue(ShadowToast.showedToast("接続に成功しました"));
        assertTrue(d.findViewById(R.id.send_btn).isEnabled());
        assertEquals(R.drawable.btn_write, MainActivityTest.background(d.findViewById(R.id.send_btn)));
        assertEquals("ファームバージョン：1.2.0", text(d, R.id.farm_version_txt));
        assertEquals(View.VISIBLE, d.findViewById(R.id.adval_layout).getVisibility());
        // The beacon's interval 2048 is expected at spinner position 5, and its battery 58 as 50%.
        assertEquals(5, ((Spinner) d.findViewById(R.id.adv_select)).getSelectedItemPosition());
        assertEquals("バッテリー:50%", text(d, R.id.battery_txt));
    }

    @Test
    public void batteryBelowTwentyShowsFivePercent() {
        // Set before open, so the first battery read already returns 19, which is expected to show
        // as 5%.
        beacon.battery = 19;
        DeviceInfo d = open(MAC);
        phone.pass(Duration.ofSeconds(1));
        assertEquals("バッテリー:5%", text(d, R.id.battery_txt));
    }

    @Test
    public void aDeviceWithoutTheHiBeaconServiceIsDisconnected() {
        // A plain Beacon advertises only its name and its services() list is empty. Discovery
        // therefore finds no HiBeacon service, and the test expects the not-a-HiBeacon toast and a
        // gray, disabled send button.
        Beacon.plain("5C:F3:70:21:9A:0C", "BLE Sensor").enter();
        DeviceInfo d = open("5C:F3:70:21:9A:0C");
        phone.pass(Duration.ofSeconds(1));
        assertTrue(ShadowToast.showedToast("Hibeaconではないため接続を切断します"));
        assertFalse(d.findViewById(R.id.send_btn).isEnabled());
        assertEquals(R.drawable.btn_write_gray, MainActivityTest.background(d.findViewById(R.id.send_btn)));
    }

    @Test
    public void aDeviceOutOfRangeFailsToConnect() {
        MainActivity main = MainActivityTest.scanScreen(phone);
        // The row stays in the list after leave, but Beacon.find now gives null. ShadowGatt
        // therefore answers the connect with status 133 and STATE_DISCONNECTED.
        beacon.leave();
        ((ListView) main.findViewById(R.id.listView)).performItemClick(null, 0, 0);
        // The first pass opens the device screen; the second lets the delayed connection answer
        // arrive.
        phone.pass(Duration.ZERO);
        phone.pass(Duration.ofSeconds(1));
        assertEquals("接続に失敗しました", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aDroppedConnectionIsReportedAndClosed() {
        open(MAC);
        phone.pass(Duration.ofSeconds(1));
        // leave() drops each connection with status 8 and reports STATE_DISCONNECTED 100 ms later.
        // The test expects the disconnected toast and the client closed.
        beacon.leave();
        phone.pass(Duration.ofSeconds(1));
        assertEquals("接続が切断されました", ShadowToast.getTextOfLatestToast());
        assertTrue(gatt().isClosed());
    }

    @Test
    public void badMajorOrMinorWritesNothing() {
        DeviceInfo d = open(MAC);
        phone.pass(Duration.ofSeconds(1));
        // Empty, non-numeric, and 65536, one above the largest 16-bit value: each must be refused
        // before anything is written.
        for (String major : new String[] {"", "8a0", "65536"}) {
            // Cleared each round so the toast checked belongs to this round, not an earlier one.
            ShadowToast.reset();
            write(d, UUID, major, "1", "-59", 0);
            assertEquals("入力項目に不備があります", ShadowToast.getTextOfLatestToast());
        }
        // The beacon keeps its first values, so no write reached it.
        assertEquals(880, beacon.major);
        assertEquals(867, beacon.minor);
    }

    @Test
    public void goodValuesAreWrittenInTurn() {
        DeviceInfo d = open(MAC);
        phone.pass(Duration.ofSeconds(1));
        write(d, "11111111-2222-3333-4444-555555555555", "1000", "2", "-4", 0);
        assertEquals("書き込みに成功しました", ShadowToast.getTextOfLatestToast());
        assertEquals("11111111-2222-3333-4444-555555555555", beacon.uuid.toString());
        assertEquals(1000, beacon.major);
        assertEquals(2, beacon.minor);
        assertEquals(-4, beacon.txPower);
        // Spinner position 0 is expected to leave the interval at 2048, and position 8 below to
        // give 16384.
        assertEquals(2048, beacon.interval);

        // Reset so the second success toast is known to come from the second write.
        ShadowToast.reset();
        write(d, "11111111-2222-3333-4444-555555555555", "1000", "2", "-4", 8);
        assertEquals("書き込みに成功しました", ShadowToast.getTextOfLatestToast());
        assertEquals(16384, beacon.interval);
    }

    @Test
    public void aUuidThatIsNotHexFailsToWrite() {
        DeviceInfo d = open(MAC);
        phone.pass(Duration.ofSeconds(1));
        write(d, "XYZ", "880", "867", "-59", 0);
        assertEquals("書き込みに失敗しました", ShadowToast.getTextOfLatestToast());
        // toUpperCase because UUID.toString() gives lower-case hex while the constant is
        // upper-case.
        assertEquals(UUID, beacon.uuid.toString().toUpperCase());
    }

    @Test
    public void closeFinishesTheScreenAndClosesTheConnection() {
        DeviceInfo d = open(MAC);
        phone.pass(Duration.ofSeconds(1));
        d.findViewById(R.id.close_btn).performClick();
        // Close finishes the screen. pass pops it, resumes MainActivity below and answers it.
        assertTrue(phone.pass(Duration.ZERO) instanceof MainActivity);
        assertTrue(gatt().isClosed());
    }

    /**
     * Takes the first BluetoothGatt Robolectric recorded for the MAC's device and extracts its
     * ShadowGatt, so only the connection to MAC is checked.
     */
    private static ShadowGatt gatt() {
        return Shadow.extract(Shadows.shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC))
                .getBluetoothGatts().get(0));
    }
}
