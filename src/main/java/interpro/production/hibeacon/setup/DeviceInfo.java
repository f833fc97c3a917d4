/*
 * Lets a user read and rewrite the settings of a BLE beacon whose MAC address arrives as the
 * "mac_address" intent extra. onCreate fills the edit fields from a saved SharedPreferences string
 * and opens a GATT connection. When discovery finds service 00000000-017C-… with characteristic
 * 00000001-…, the send button is enabled and three reads run in a chain: firmware version,
 * advertising interval, then battery. Each read is started from the previous read's callback.
 * Pressing send validates major and minor and starts a write chain in which each write is issued
 * from the previous write's onCharacteristicWrite. The callbacks and the UI share bluetooth_gatt
 * and arr_adv, and callbacks post every UI change with runOnUiThread.
 */
package interpro.production.hibeacon.setup;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.UUID;

public class DeviceInfo extends Activity {
	/**
	 * Default adapter, used only to turn the MAC address extra into a BluetoothDevice.
	 */
	private BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
	private ProgressDialog dialog;
	private EditText uuid;
	private EditText major;
	private EditText minor;
	private EditText txpower;
	private TextView farm_version_txt;
	private TextView battery_txt;
	/**
	 * Interval values filled by addArrayList. A spinner position is used directly as an index into
	 * this list, so its order must line up with the adv_select entries. Position 0 holds 0, which
	 * the write chain never sends.
	 */
	private ArrayList<Integer> arr_adv = null;
	/**
	 * Hidden until dispAdvInterval receives a value. While it stays GONE, the write chain ends
	 * before the interval write.
	 */
	private TableRow adval_layout;
	private Spinner adv_select;
	private Button send_btn;

	/**
	 * Compared with the status in onCharacteristicWrite. Any other status shows the failure toast
	 * and ends the write chain.
	 */
	private int CHARACTERISTICWRITE_SUCCESS = BluetoothGatt.GATT_SUCCESS;
	/**
	 * Status value that onConnectionStateChange treats as a failed connection. It is checked
	 * before newState.
	 */
	private int GATT_CONNECT_FAILE = 133;
	/**
	 * Set by connectGatt in onCreate, reassigned on successful discovery, and nulled on disconnect
	 * or destroy. characteristic() and every read and send method go through it.
	 */
	private BluetoothGatt bluetooth_gatt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_info);

		getActionBar().setDisplayOptions(0, ActionBar.DISPLAY_SHOW_HOME);

		uuid = (EditText)findViewById(R.id.uuid_txt);
		major = (EditText)findViewById(R.id.major_txt);
		minor = (EditText)findViewById(R.id.minor_txt);
		txpower = (EditText)findViewById(R.id.txpower_txt);
		TextView macaddress_txt = (TextView)findViewById(R.id.macaddress_txt);

		farm_version_txt = (TextView)findViewById(R.id.farm_version_txt);
		farm_version_txt.setText("ファームバージョン：");

		battery_txt = (TextView)findViewById(R.id.battery_txt);
		battery_txt.setText("バッテリー:");

		send_btn = (Button)findViewById(R.id.send_btn);
		send_btn.setOnClickListener(mOnClickListener);
		Button close_btn = (Button)findViewById(R.id.close_btn);
		close_btn.setOnClickListener(mOnClickListener);

		adval_layout = (TableRow)findViewById(R.id.adval_layout);
		adv_select = (Spinner)findViewById(R.id.adv_select);
		final String[] list = getResources().getStringArray(R.array.adv_list);
		CustomAdapter customAdapter = new CustomAdapter(getApplicationContext(),android.R.layout.simple_spinner_dropdown_item, list);
		adv_select.setAdapter(customAdapter);

		Intent intent = getIntent();
		String item = intent.getStringExtra("mac_address");
		// getRemoteDevice throws IllegalArgumentException for a malformed address, so the extra
		// must hold a valid MAC address.
		final BluetoothDevice device = btAdapter.getRemoteDevice(item);
		// With autoConnect false this is a direct connection. Results arrive in mGattCallback on a
		// binder thread, not the UI thread.
		bluetooth_gatt = device.connectGatt(this, false, mGattCallback);
		bluetooth_gatt.connect();

		// Stays visible until the first onConnectionStateChange, which dismisses it whatever the
		// outcome.
		dialog = new ProgressDialog(this);
		dialog.setIndeterminate(true);
		dialog.setMessage("接続中・・・");
		dialog.show();

		// Entries are keyed by MAC address and hold '/'-separated parts. Parts 0 to 3 are split on
		// ':' and part 4 on a space, keeping only element 1 of each. For example, "major:100"
		// fills major with "100", "a:b:c" yields "b", and a part without the separator leaves its
		// field unchanged. Fewer than five parts would make the indexing throw.
		SharedPreferences pref = getSharedPreferences("device_info", Context.MODE_PRIVATE);
		String device_info = pref.getString(item, "");
		if (!device_info.equals("")) {
			String arr_device_info[] = device_info.split("/");
			String uuid_arr[] = arr_device_info[0].split(":");
			String major_arr[] = arr_device_info[1].split(":");
			String minor_arr[] = arr_device_info[2].split(":");
			String txpower_arr[] = arr_device_info[3].split(":");
			String macaddress_arr[] = arr_device_info[4].split(" ");
			if (uuid_arr.length > 1) {
				uuid.setText(uuid_arr[1]);
			}
			if (major_arr.length > 1) {
				major.setText(major_arr[1]);
			}
			if (minor_arr.length > 1) {
				minor.setText(minor_arr[1]);
			}
			if (txpower_arr.length > 1) {
				txpower.setText(txpower_arr[1]);
			}
			if (macaddress_arr.length > 1) {
				macaddress_txt.setText("macaddress：" + macaddress_arr[1]);
			}
		}

		// Fills arr_adv before any read callback can look interval values up in it.
		addArrayList();
	}

	/**
	 * Returns null when there is no connection or the service is missing. Send methods don't check
	 * the result, so a null makes setValue throw and their catch shows the failure toast. Read
	 * methods skip the read instead.
	 */
	private BluetoothGattCharacteristic characteristic(UUID sid, UUID cid) {
		if (bluetooth_gatt == null) {
			return null;
		}
		BluetoothGattService s = bluetooth_gatt.getService(sid);
		if (s == null) {
			return null;
		}
		return s.getCharacteristic(cid);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		arr_adv = null;

		if (bluetooth_gatt != null) {
			bluetooth_gatt.close();
			bluetooth_gatt = null;
		}
	}

	/**
	 * These callbacks run on a binder thread, so every UI change below goes through a
	 * runOnUiThread helper.
	 */
	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			dialog.dismiss();

			if (status == GATT_CONNECT_FAILE) {
				gatt.disconnect();
				faileConnection("接続に失敗しました");
			} else if (newState == BluetoothProfile.STATE_CONNECTED) {
				gatt.discoverServices();
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				gatt.disconnect();
				gatt.close();
				faileConnection("接続が切断されました");
				// Once this is null, characteristic() returns null for every lookup, and onDestroy
				// has nothing left to close.
				bluetooth_gatt = null;
			}
		}

		// A non-success status does nothing: the connection stays open, the button is untouched
		// and no reads start.
		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			// すべてのサービスが見つかったときに呼ばれる
			if (status == BluetoothGatt.GATT_SUCCESS) {
				// Hibeaconで共通のサービスチェック
				UUID su = UUID.fromString("00000000-017C-1001-B000-001C4DB7979B");
				UUID cu = UUID.fromString("00000001-017C-1001-B000-001C4DB7979B");
				BluetoothGattService service = gatt.getService(su);
				if (service!=null) {
					BluetoothGattCharacteristic charaUUID = service.getCharacteristic(cu);
					if (charaUUID != null) {
						successConnection();
						// Stores the callback's gatt so later characteristic() lookups find the
						// discovered services.
						bluetooth_gatt = gatt;
						// A BluetoothGatt accepts one pending operation at a time, so each
						// following read is issued from onCharacteristicRead rather than all at
						// once.
						readFarmVersion();
					}
					else {
						gatt.disconnect();
						faileConnection("Hibeaconではないため接続を切断します");
					}
				}
				else {
					gatt.disconnect();
					faileConnection("Hibeaconではないため接続を切断します");
				}
			}
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic,  int status) {
			// UUID.toString gives lowercase hex, so these literals are lowercase to match. Status
			// is not checked; whatever value arrived is shown. The battery read ends the chain.
			if (characteristic.getUuid().toString().equals("00002a26-0000-1000-8000-00805f9b34fb")) {
				dispFarmVersion(characteristic);
				readAdvInterval();
			}
			else if (characteristic.getUuid().toString().equals("00000011-017c-1001-b000-001c4db7979b")) {
				dispAdvInterval(characteristic);
				readBattery();
			}
			else if (characteristic.getUuid().toString().equals("00002a19-0000-1000-8000-00805f9b34fb")) {
				dispBattery(characteristic);
			}
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, int status) {

			// Mapping: major write (…02) leads to minor, minor (…03) to UUID, UUID (…01) to TX
			// power, TX power (…04) to interval or done, and interval (…11) to done. toLowerCase
			// matches UUID.toString's form. A send method that returns on an empty field ends the
			// chain with no toast.
			if (status == CHARACTERISTICWRITE_SUCCESS) {
				if (characteristic.getUuid().toString().equals("00000002-017C-1001-B000-001C4DB7979B".toLowerCase())) {
					sendMinorMethod();
				}
				else if (characteristic.getUuid().toString().equals("00000003-017C-1001-B000-001C4DB7979B".toLowerCase())) {
					sendUuidMethod();
				}
				else if (characteristic.getUuid().toString().equals("00000001-017C-1001-B000-001C4DB7979B".toLowerCase())) {
					sendTxpowerMethod();
				}
				else if (characteristic.getUuid().toString().equals("00000004-017C-1001-B000-001C4DB7979B".toLowerCase())) {
					// The interval is written only when a read has shown the row and a position
					// other than 0 is selected. Otherwise the TX power write is the last.
					if (adval_layout.getVisibility() == View.GONE || adv_select.getSelectedItemPosition() == 0) {
						setToast("書き込みに成功しました");
					}
					else {
						sendAdvIntervalMethod();
					}
				}
				else if (characteristic.getUuid().toString().equals("00000011-017C-1001-B000-001C4DB7979B".toLowerCase())) {
					setToast("書き込みに成功しました");
				}
			}
			else {
				// A failed write is not followed by the next send method, so later fields stay
				// unwritten.
				setToast("書き込みに失敗しました");
			}
		}
	};

	/**
	 * An empty field returns silently and ends the write chain at this step.
	 */
	private void sendUuidMethod() {
		if (uuid.getText().toString().equals("")) {
			return;
		}
		try {
			UUID su = UUID.fromString("00000000-017C-1001-B000-001C4DB7979B");
			UUID cu = UUID.fromString("00000001-017C-1001-B000-001C4DB7979B");
			BluetoothGattCharacteristic c = characteristic(su, cu);
			String uuid_str = uuid.getText().toString();
			// Removing spaces and dashes lets a UUID typed in 8-4-4-4-12 form reduce to bare hex
			// digits.
			if (uuid_str.indexOf(" ")!=-1) {
				uuid_str = uuid_str.replace(" ", "");
			}
			if (uuid_str.indexOf("-")!=-1) {
				uuid_str = uuid_str.replace("-", "");
			}
			byte[] uuid_byte = new byte[16];
			// Two hex digits become one byte: "0A" gives 10. An odd digit
			// count or more than 32 digits throws and is caught below. Fewer than 32 digits leaves
			// the trailing bytes zero.
			for (int i=0; i<uuid_str.length(); i+=2) {
				String hex_pair = uuid_str.substring(i, i+2);
				int byte_value = Integer.parseInt(hex_pair, 16);
				uuid_byte[i/2] = (byte)byte_value;
			}
			if (uuid_byte != null) {
				c.setValue(uuid_byte);
				bluetooth_gatt.writeCharacteristic(c);
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
			setToast("書き込みに失敗しました");
		}
	}

	/**
	 * Called only from the send click after validation. Its successful write starts
	 * sendMinorMethod.
	 */
	private void sendMajorMethod() {
		if (major.getText().toString().equals("")) {
			return;
		}
		try {
			UUID su = UUID.fromString("00000000-017C-1001-B000-001C4DB7979B");
			UUID cu = UUID.fromString("00000002-017C-1001-B000-001C4DB7979B");
			BluetoothGattCharacteristic c = characteristic(su, cu);
			int major_int = Integer.parseInt(major.getText().toString());
			// Splits the value into a high and a low byte, sent high first. For example, 300 gives
			// a = 1 and b = 300 - 256 = 44, so the bytes are {0x01, 0x2C}; 200 gives {0x00, 0xC8}.
			int a=0,b=0;
			if (major_int > 255) {
				a = major_int/256;
				b = major_int-(256*a);
			}
			else {
				b = major_int;
			}
			byte byte_a =(byte)a;
			byte byte_b =(byte)b;
			c.setValue(new byte[] {byte_a, byte_b});
			bluetooth_gatt.writeCharacteristic(c);
		}
		catch (Exception ex) {
			ex.printStackTrace();
			setToast("書き込みに失敗しました");
		}
	}

	/**
	 * Uses the same high-first two-byte encoding as sendMajorMethod: 1000 gives {0x03, 0xE8}. It
	 * reads the minor field when the major write completes.
	 */
	private void sendMinorMethod() {
		if (minor.getText().toString().equals("")) {
			return;
		}
		try {
			UUID su = UUID.fromString("00000000-017C-1001-B000-001C4DB7979B");
			UUID cu = UUID.fromString("00000003-017C-1001-B000-001C4DB7979B");
			BluetoothGattCharacteristic c = characteristic(su, cu);
			int minor_int = Integer.parseInt(minor.getText().toString());
			int a=0,b=0;
			if (minor_int > 255) {
				a = minor_int/256;
				b = minor_int-(256*a);
			}
			else {
				b = minor_int;
			}
			byte byte_a =(byte)a;
			byte byte_b =(byte)b;
			c.setValue(new byte[] {byte_a, byte_b});
			bluetooth_gatt.writeCharacteristic(c);
		}
		catch (Exception ex) {
			ex.printStackTrace();
			setToast("書き込みに失敗しました");
		}
	}

	/**
	 * Keeps only the low 8 bits of the number: -59 becomes 0xC5 and 256 becomes 0x00. Non-numeric
	 * text makes parseInt throw, which shows the failure toast.
	 */
	private void sendTxpowerMethod() {
		if (txpower.getText().toString().equals("")) {
			return;
		}
		try {
			UUID su = UUID.fromString("00000000-017C-1001-B000-001C4DB7979B");
			UUID cu = UUID.fromString("00000004-017C-1001-B000-001C4DB7979B");
			BluetoothGattCharacteristic c = characteristic(su, cu);
			int txpower_int = Integer.parseInt(txpower.getText().toString());
			byte byte_a =(byte)txpower_int;
			c.setValue(new byte[] {byte_a});
			bluetooth_gatt.writeCharacteristic(c);
		}
		catch (Exception ex) {
			ex.printStackTrace();
			setToast("書き込みに失敗しました");
		}
	}

	/**
	 * Reached only after a successful TX power write, with the interval row visible and a spinner
	 * position other than 0.
	 */
	private void sendAdvIntervalMethod() {
		try {
			UUID su = UUID.fromString("00000000-017C-1001-B000-001C4DB7979B");
			UUID cu = UUID.fromString("00000011-017C-1001-B000-001C4DB7979B");
			BluetoothGattCharacteristic c = characteristic(su, cu);

			int selected = arr_adv.get(adv_select.getSelectedItemPosition());

			// Pads to four hex digits, then splits into a high and a low pair. For example, 512
			// gives "200", padded to "0200", so b = 0x02, a = 0x00 and the bytes are {0x00, 0x02}.
			// 128 gives "0080" and {0x80, 0x00}. Value 0 would not be padded, but it sits at
			// position 0, which never reaches here.
			String hex = Integer.toHexString(selected);
			if (hex.length() < 4) {
				if (hex.length() == 3) {
					hex = "0" +hex;
				}
				else if (hex.length() == 2) {
					hex = "00"+hex;
				}
			}
			// 下位バイト、上位バイトの順に送る
			String pre = hex.substring(0,2);
			int a = Integer.parseInt(hex.substring(2), 16);
			int b = Integer.parseInt(pre, 16);
			byte byte_a =(byte)a;
			byte byte_b =(byte)b;
			c.setValue(new byte[] {byte_a, byte_b});
			bluetooth_gatt.writeCharacteristic(c);
		}
		catch (Exception ex) {
			ex.printStackTrace();
			setToast("書き込みに失敗しました");
		}
	}

	/**
	 * Each read method reads only if the characteristic exists. Otherwise the chain stops there;
	 * for example, a device without the interval characteristic never gets its battery read.
	 */
	private void readFarmVersion() {
		UUID su = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");
		UUID cu = UUID.fromString("00002a26-0000-1000-8000-00805f9b34fb");
		BluetoothGattCharacteristic c = characteristic(su, cu);
		if (c != null) {
			bluetooth_gatt.readCharacteristic(c);
		}
	}

	private void readAdvInterval() {
		UUID su = UUID.fromString("00000000-017c-1001-b000-001c4db7979b");
		UUID cu = UUID.fromString("00000011-017c-1001-b000-001c4db7979b");
		BluetoothGattCharacteristic c = characteristic(su, cu);
		if (c != null) {
			bluetooth_gatt.readCharacteristic(c);
		}
	}

	private void readBattery() {
		UUID su = UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb");
		UUID cu = UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb");
		BluetoothGattCharacteristic c = characteristic(su, cu);
		System.out.println("c:"+c);
		if (c != null) {
			bluetooth_gatt.readCharacteristic(c);
		}
	}

	/**
	 * Enables send_btn. faileConnection reverses this, so the button follows the latest connection
	 * outcome.
	 */
	private void successConnection() {
		runOnUiThread(new Runnable(){
			public void run(){
				Toast.makeText(getApplicationContext(), "接続に成功しました", Toast.LENGTH_SHORT).show();
				send_btn.setEnabled(true);
				send_btn.setBackgroundResource(R.drawable.btn_write);
			}
		});
	}

	private void faileConnection(final String msg) {
		runOnUiThread(new Runnable(){
			public void run(){
				Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
				send_btn.setEnabled(false);
				send_btn.setBackgroundResource(R.drawable.btn_write_gray);
			}
		});
	}

	private void setToast(final String msg) {
		runOnUiThread(new Runnable(){
			public void run(){
				Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Decodes the value bytes as text using the platform default charset.
	 */
	private void dispFarmVersion(final BluetoothGattCharacteristic characteristic) {
		runOnUiThread(new Runnable(){
			public void run(){

				if (characteristic.getValue() != null) {
					farm_version_txt.setText("ファームバージョン：" + new String(characteristic.getValue()));
				}
			}
		});
	}

	/**
	 * getIntValue with FORMAT_UINT16 reads little-endian, the byte order sendAdvIntervalMethod
	 * writes. A value not found in arr_adv leaves the spinner selection as it was, though the row
	 * is still shown.
	 */
	private void dispAdvInterval(final BluetoothGattCharacteristic characteristic) {
		runOnUiThread(new Runnable(){
			public void run(){
				if (characteristic.getValue() != null) {
					adval_layout.setVisibility(View.VISIBLE);
					int value = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 0);

					if (arr_adv.indexOf(value) != -1) {
						adv_select.setSelection(arr_adv.indexOf(value));
					}

				}
			}
		});
	}

	private void dispBattery(final BluetoothGattCharacteristic characteristic) {
		runOnUiThread(new Runnable(){
			public void run(){
				if (characteristic.getValue() != null) {
					battery_txt.setVisibility(View.VISIBLE);
					String battery_asc = new String(characteristic.getValue());
					char[] asc = battery_asc.toCharArray();
					// The code of the first decoded character is the raw level. Below 20 the
					// display shows 5%. Otherwise percent = (level - 15) * 100 / 85 with integer
					// division: 100 gives 100%, 57 gives 4200 / 85 = 49%, and 20 gives 5%.
					int battery = asc[0];
					int percent = 5;
					if (battery >= 20) {
						percent = ((battery-15)*100)/85;
					}

					battery_txt.setText("バッテリー:" + String.valueOf(percent) + "%");
				}
			}
		});
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.close_btn) {
				// Finishing leads to onDestroy, which closes the GATT connection.
				finish();
			}
			else if (v.getId() == R.id.send_btn) {
				// Only major and minor are validated here. UUID and TX power are checked later by
				// their own send methods.
				String major_str = major.getText().toString();
				String minor_str = minor.getText().toString();
				if (major_str.equals("") || minor_str.equals("")) {
					dispValidateError();
					return;
				}
				// isNumber accepts whatever Integer.parseInt does, including a sign, so "-1"
				// passes here and is rejected by the range check below.
				if (!isNumber(major_str) || !isNumber(minor_str)) {
					dispValidateError();
					return;
				}
				int major_int = Integer.parseInt(major_str);
				int minor_int = Integer.parseInt(minor_str);
				// 0 to 65535 is the range that the two-byte encoding in sendMajorMethod and
				// sendMinorMethod can carry.
				if (major_int < 0 || 65535 < major_int ||
					minor_int < 0 || 65535 < minor_int) {
					dispValidateError();
					return;
				}

				// major -> minor -> uuid -> txpower -> adv interval の順に書き込みが連鎖する
				sendMajorMethod();
			}
		}
	};

	private void dispValidateError() {
		runOnUiThread(new Runnable(){
			public void run(){
				Toast.makeText(DeviceInfo.this, "入力項目に不備があります", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Returns true when the text parses as a Java int. Text outside int range returns false.
	 */
	private boolean isNumber(String val) {
	    try {
	        Integer.parseInt(val);
	    }
	    catch(NumberFormatException e) {
	        return false;
	    }
	    return true;
	}

	/**
	 * Appends nine values: 0, then powers of two from 128 to 16384.
	 */
	private void addArrayList() {
		if (arr_adv == null) {
			arr_adv = new ArrayList<Integer>();
		}
		arr_adv.add(0);
		arr_adv.add(128);
		arr_adv.add(256);
		arr_adv.add(512);
		arr_adv.add(1024);
		arr_adv.add(2048);
		arr_adv.add(4096);
		arr_adv.add(8192);
		arr_adv.add(16384);
	}

	/**
	 * Adds nothing to ArrayAdapter; it only shows the adv_list strings in the spinner.
	 */
	private class CustomAdapter extends ArrayAdapter<String> {

		public CustomAdapter(Context context, int textViewResourceId, String[] list) {
			super(context, textViewResourceId, list);
		}
	}
}
