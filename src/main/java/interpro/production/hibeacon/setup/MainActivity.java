/*
 * Scans for Bluetooth LE advertisements and lists the devices found, one row per address, showing
 * each device's name, address and time seen. When an advertisement carries the beacon byte
 * pattern, the row also shows its UUID, major and minor values. A toggle button starts and stops
 * scanning through startBLEScan and stopBLEScan, which pick the API 21 scanner or the older
 * adapter callback by SDK level. The callbacks are built once in onWindowFocusChanged, so they
 * exist before any button press. Each result goes to setList, which decodes the record, applies
 * the optional major/minor filter kept in SharedPreferences, and updates device_list and its
 * adapter on the UI thread. The options menu toggles that filter, and tapping a row opens
 * DeviceInfo with that row's address.
 */
package interpro.production.hibeacon.setup;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

//スキャン結果画面
public class MainActivity extends Activity {

    //OSのAPIバージョンで呼び出すAPIを変えるのに使用する
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Set only on API 21 and above, in onWindowFocusChanged and again before each start or stop,
     * as it is null while Bluetooth is off; older devices scan through mBluetoothAdapter with
     * mLeScanCallback instead.
     */
    private BluetoothLeScanner mBluetoothLeScanner;
    /**
     * Built empty in onWindowFocusChanged and never filled, so startScan reports every
     * advertisement and all filtering is left to setList.
     */
    private List<ScanFilter> mScanFilters;
    /**
     * Low-latency mode, fixed once when the API 21 callback is first created.
     */
    private ScanSettings mScanSettings;
    /**
     * Preferences file "device_info", holding the filter state under "menu_item" and "filter_flg"
     * plus one summary string per newly listed address, keyed by that address.
     */
    private SharedPreferences pref;

    /**
     * Null until onWindowFocusChanged builds it; the null test there keeps it from being rebuilt
     * on every focus change.
     */
    private ScanCallback mScanCallback = null;
    private BluetoothAdapter.LeScanCallback mLeScanCallback = null;

    //リストビューに表示させるデータ一式
    private CustomAdapter adapter;
    /**
     * The same list object the adapter wraps, so every change must be followed by
     * adapter.notifyDataSetChanged() for the rows to refresh.
     */
    private List<CustomData> device_list;
    private ListView device_list_view;
    /**
     * True while the button is in its scanning state; onClick, onPause and the filter toggle in
     * onOptionsItemSelected all flip it together with the button image.
     */
    private boolean click_flg = false;
    private Button scan_btn; //スキャンボタン用


    // リストをクリックした時の処理
    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // mac addressを取得
            String mac_address = device_list.get(position).getMac();

            // デバイス情報画面に遷移
            Intent intent = new Intent(MainActivity.this, DeviceInfo.class);
            // The address travels to DeviceInfo as a string extra under the key "mac_address".
            intent.putExtra("mac_address", mac_address);
            startActivity(intent);
        }
    };

    //スキャンボタンを押したときの処理
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {

            // Presses while Bluetooth is off do nothing: no scan starts and the button image and
            // click_flg keep their values.
            if (mBluetoothAdapter.isEnabled()) {
                //ボタンがON・OFFのどちらかの状態
                Button btn = (Button) v;

                if (!click_flg) {
                    startBLEScan();

                    // リストをクリア
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            device_list.clear();
                            adapter.notifyDataSetChanged();
                        }
                    });

                    // While scanning the button shows btn_scan_off; the idle state shows
                    // btn_scan_on, the same pairing onPause and the menu handler restore.
                    btn.setBackgroundResource(R.drawable.btn_scan_off);
                    click_flg = true;

                } else {
                    stopBLEScan();

                    btn.setBackgroundResource(R.drawable.btn_scan_on);
                    click_flg = false;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // アクションバーのホームアイコンを無効化
        this.getActionBar().setDisplayOptions(0, ActionBar.DISPLAY_SHOW_HOME);

        pref = getSharedPreferences("device_info", MODE_PRIVATE);

        //BLE対応端末か確認
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(getApplicationContext(), "この端末はBLE(Bluetooth Low Energy)に対応しておりません", Toast.LENGTH_LONG).show();
        } else {

            //BluetoothAdapter取得
            BluetoothManager mbluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            // On devices without BLE this branch is skipped, leaving mBluetoothAdapter null;
            // onResume, onWindowFocusChanged and onPause test that null to skip all Bluetooth
            // work.
            mBluetoothAdapter = mbluetoothManager.getAdapter();

            // スキャンボタンを作成
            scan_btn = (Button) findViewById(R.id.button);
            scan_btn.setOnClickListener(mOnClickListener);

            //リストビューの作成
            device_list_view = (ListView) findViewById(R.id.listView);
            device_list_view.setOnItemClickListener(mOnItemClickListener);

            device_list = new ArrayList<CustomData>();
            // The resource id 0 is never used for rows, because CustomAdapter overrides getView
            // and inflates R.layout.rowdata itself.
            adapter = new CustomAdapter(getApplicationContext(), 0, device_list);
            device_list_view.setAdapter(adapter);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        //BluetoothがOFFの場合、ONにするよう促す (BLE非対応端末ではアダプタを取得していない)
        if (mBluetoothAdapter != null && !mBluetoothAdapter.isEnabled()) {
            // Only a reminder toast; scanning stays blocked by the isEnabled check in onClick
            // until the user turns Bluetooth on.
            Toast.makeText(getApplicationContext(), "Bluetoothの設定をONにしてください", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // BLE非対応端末ではスキャンしない
        if (mBluetoothAdapter == null) {
            return;
        }

        //CallBackの設定。
        //コールバックは初回のみ生成し、以降はScanボタンでStart、Stopの処理だけ繰り返す

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Focus changes happen many times, so only the first call on API 21+ builds the
            // scanner, filters, settings and callback.
            if (mScanCallback == null) {
                // API21以上
                mBluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
                mScanFilters = new ArrayList<ScanFilter>();
                ScanSettings.Builder mScanSettingBuiler = new ScanSettings.Builder();
                // Low latency reports results most often, which keeps row times current while the
                // screen is open.
                mScanSettingBuiler.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY);
                mScanSettings = mScanSettingBuiler.build();

                // ScanCallbackを初期化
                initScanCallback();
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // Below API 18 neither branch runs, so no callback is created there.
            if (mLeScanCallback == null) {
                // API18以上
                // LeScanCallbackを初期化
                initLeScanCallback();
            }
        }
    }

    //アプリをバックグラウンドに回した時も検索は停止することに。スイッチの記述はonPause()におくように
    public void onPause() {
        super.onPause();
        if (mBluetoothAdapter == null) {
            return;
        }
        // Called even when no scan is running, so stopBLEScan must tolerate being called while
        // idle.
        stopBLEScan();
        scan_btn.setBackgroundResource(R.drawable.btn_scan_on);
        click_flg = false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        //保存されたフィルタ設定をメニューのタイトルに反映
        getMenuInflater().inflate(R.menu.main, menu);
        // The stored title doubles as the filter state; with nothing saved, "すべて" is shown,
        // meaning no filter.
        String menu_item = pref.getString("menu_item", "すべて");
        MenuItem item = menu.getItem(0);
        item.setTitle(menu_item);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_settings:
                String menu_item = pref.getString("menu_item", "すべて");
                boolean filter_flg = pref.getBoolean("filter_flg", false);
                // Toggle: a saved title of "すべて" becomes "880-867のみ" with filter_flg true, and any
                // other title goes back to "すべて" with filter_flg false.
                if (menu_item.equals("すべて")) {
                    menu_item = "880-867のみ";
                    filter_flg = true;
                } else {
                    menu_item = "すべて";
                    filter_flg = false;
                }

                item.setTitle(menu_item);

                SharedPreferences.Editor editor = pref.edit();
                editor.putString("menu_item", menu_item);
                editor.putBoolean("filter_flg", filter_flg);
                // commit writes synchronously, so the very next setList call already reads the new
                // filter_flg.
                editor.commit();

                //ここでパラメータの変更をするのでScanの停止から設定し直しが必要
                if (click_flg == true) {
                    stopBLEScan();
                    scan_btn.setBackgroundResource(R.drawable.btn_scan_on);
                    click_flg = false;
                }
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Requires the callback built in onWindowFocusChanged and Bluetooth enabled; onClick, its only
     * caller, checks isEnabled first.
     */
    private void startBLEScan() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // API21以上
            mBluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
            // The scanner is fetched again here because it can be null or outdated if Bluetooth
            // was off when the callback was built.
            mBluetoothLeScanner.startScan(mScanFilters, mScanSettings, mScanCallback);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // API18以上
            mBluetoothAdapter.startLeScan(mLeScanCallback);
        }
    }

    /**
     * Called from onPause and the menu as well as from onClick, so it can run when no scan was
     * started.
     */
    private void stopBLEScan() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // API21以上 (Bluetooth OFFではスキャナがなく、スキャンも端末側で止まっている)
            mBluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
            if (mBluetoothLeScanner != null) {
                mBluetoothLeScanner.stopScan(mScanCallback);
            }
        } else {
            // API18以上
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
        }
    }

    @TargetApi(21)
    private void initScanCallback() {
        mScanCallback = new ScanCallback() {
            @Override
            public void onScanFailed(int errorCode) {
            }

            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                // On API 21+ only the ScanResult is passed; setList pulls the device and raw
                // record out of it.
                setList(result, null, null); // BLEデバイスが発見されたらsetListを呼ぶ
            }

            @Override
            public void onBatchScanResults(List<ScanResult> results) {
            }
        };
    }

    private void initLeScanCallback() {
        mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
            @Override
            public void onLeScan(final BluetoothDevice device, int rssi, final byte[] scanRecord) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The device and raw record are final so the posted Runnable can capture
                        // them; the ScanResult argument stays null.
                        setList(null, device, scanRecord);  // BLEデバイスが発見されたらsetListを呼ぶ
                    }
                });
            }
        };
    }

    /**
     * Receives either a ScanResult (API 21+) or a device with its raw record (API 18-20), with the
     * unused arguments null. It runs on the UI thread (ScanCallback reports there and onLeScan
     * posts there), so the search below and the list change see the same list.
     */
    private void setList(ScanResult result, BluetoothDevice device, byte[] scanRecord) {

        // API21以上ではScanResultからデバイスとスキャンレコードを取り出す
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The arguments passed in as null are overwritten here, so from this point both paths
            // share the same code.
            device = result.getDevice();
            scanRecord = result.getScanRecord().getBytes();
        }

        final String address = device.getAddress();

        //リストから検索 もしすでにスキャンした記録がある場合はリストを更新する
        boolean same_flg = false;
        int same_num = 0;
        // Linear search that stops at the first row whose stored address contains this one;
        // same_num is meaningful only when same_flg is true.
        for (int i = 0; i < device_list.size(); i++) {
            if (device_list.get(i).getMac().indexOf(address) != -1) {
                //同じアドレスがあった場合フラグを立てる
                same_flg = true;
                same_num = i;
                break;
            }
        }

        final String name = device.getName();
        // Non-beacon records keep these empty strings, so with the filter on they never match and
        // are not listed.
        String major = "", minor = "", txpower = "", uuid = "";

        // Apple社のiBeacon形式(0x4C 0x00 0x02 0x15)の場合のみ
        // scanRecordの9番以降からUUID、Major、Minor、TxPowerを取り出す
        if (scanRecord.length > 29 && scanRecord[5] == 0x4c && scanRecord[6] == 0 && scanRecord[7] == 2 && scanRecord[8] == 21) {
            // Reached only when the record is longer than 29 bytes, so index 29 is valid. Bytes 9
            // to 24 give 16 bytes grouped 4-2-2-2-6, printed as 8-4-4-4-12 hex digits. Masking
            // with 0xff turns a signed byte such as -1 into 255, which prints as "FF".
            uuid = IntToHex2(scanRecord[9] & 0xff) + IntToHex2(scanRecord[10] & 0xff)
                    + IntToHex2(scanRecord[11] & 0xff) + IntToHex2(scanRecord[12] & 0xff)
                    + "-" + IntToHex2(scanRecord[13] & 0xff) + IntToHex2(scanRecord[14] & 0xff)
                    + "-" + IntToHex2(scanRecord[15] & 0xff) + IntToHex2(scanRecord[16] & 0xff)
                    + "-" + IntToHex2(scanRecord[17] & 0xff) + IntToHex2(scanRecord[18] & 0xff)
                    + "-" + IntToHex2(scanRecord[19] & 0xff) + IntToHex2(scanRecord[20] & 0xff)
                    + IntToHex2(scanRecord[21] & 0xff) + IntToHex2(scanRecord[22] & 0xff)
                    + IntToHex2(scanRecord[23] & 0xff) + IntToHex2(scanRecord[24] & 0xff);
            // Big-endian 16-bit value: bytes 0x01 and 0x02 give 1*256 + 2 = 258.
            major = String.valueOf((scanRecord[25] & 0xff) * 0x100 + (scanRecord[26] & 0xff));
            minor = String.valueOf((scanRecord[27] & 0xff) * 0x100 + (scanRecord[28] & 0xff));
            // Kept as a signed byte, so 0xC5 reads as -59. It goes only into the device_info
            // string, not into CustomData.
            txpower = String.valueOf(scanRecord[29]);
        }

        // Scan時に取得した各種値をUIスレッドで表示する(というよりrunOnUiThreadの中が表示させる)
        //SharedPreferencesの中身を確認、もしなければ"すべて"で
        boolean execution_flg = true;
        // With the filter on, only records whose decoded major is exactly "880" and minor exactly
        // "867" pass; everything else is dropped.
        if (pref.getBoolean("filter_flg", false) == true) {
            //とりあえず対応させたいパターンを指定
            execution_flg = false;
            if (major.equals("880") && minor.equals("867")) {
                execution_flg = true;
            }
        }

        // SimpleDateFormatの引数のSSSを消すと時間が秒までになる
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss SSS");
        final Date date = new Date();

        if (execution_flg == true) {
            // Summary string saved in preferences under the address the first time that address is
            // listed.
            final String device_info = "uuid:" + uuid + "/major:" + major + "/minor:" + minor + "/txpower:" + txpower + "/macaddress " + address;
            final CustomData item = new CustomData();
            item.setName(name);
            item.setMac(address);
            item.setDate(sdf.format(date));
            item.setUuid(uuid);
            item.setMajor(major);
            item.setMinor(minor);

            // Final copies, so the Runnable can read the search result.
            final boolean _same_flg = same_flg;
            final int _same_num = same_num;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Preferences are written only for a new address; later sightings replace the
                    // row but leave the saved summary as it was.
                    if (!_same_flg) {
                        SharedPreferences.Editor editor = pref.edit();
                        editor.putString(address, device_info);
                        editor.commit();

                        device_list.add(item);
                    } else {
                        // Replaces the whole row at the found index, so the name, time and beacon
                        // fields all reflect the latest sighting.
                        device_list.set(_same_num, item);
                    }
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Returns two uppercase hex digits for 0 to 255; callers mask with 0xff first. For example, 10
     * gives '0' and 'a', upper-cased to "0A".
     */
    public String IntToHex2(int i) {
        char hex_2[] = {Character.forDigit((i >> 4) & 0x0f, 16), Character.forDigit(i & 0x0f, 16)};
        return new String(hex_2).toUpperCase();
    }

    /**
     * Adapter over device_list that fills each row of R.layout.rowdata from one CustomData.
     */
    private class CustomAdapter extends ArrayAdapter<CustomData> {

        private Context context;

        public CustomAdapter(Context context, int textViewResourceId, List<CustomData> device_list) {
            super(context, textViewResourceId, device_list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            CustomData data = getItem(position);

            // A recycled row view is reused; only when none is offered is a new one inflated.
            if (null == convertView) {
                convertView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.rowdata, null);
            }

            TextView name_txt = (TextView) convertView.findViewById(R.id.name_txt);
            name_txt.setText(data.getName());

            TextView macaddress_txt = (TextView) convertView.findViewById(R.id.macaddress_txt);
            // Marks the address field as multi-line input so a long address can wrap in the row.
            macaddress_txt.setRawInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
            macaddress_txt.setText(data.getMac());

            TextView date_txt = (TextView) convertView.findViewById(R.id.date_txt);
            date_txt.setText(data.getDate());

            TextView uuid_txt = (TextView) convertView.findViewById(R.id.uuid_txt);
            uuid_txt.setText(data.getUuid());

            TextView major_txt = (TextView) convertView.findViewById(R.id.major_txt);
            major_txt.setText(data.getMajor());

            TextView minor_txt = (TextView) convertView.findViewById(R.id.minor_txt);
            minor_txt.setText(data.getMinor());

            return convertView;
        }
    }

    /**
     * Value holder for one list row; setList builds a new one for each sighting instead of
     * changing an existing row.
     */
    public class CustomData {

        private String name;
        private String mac;
        private String date;
        private String uuid;
        private String major;
        private String minor;

        public void setName(String _name) {
            name = _name;
        }

        public String getName() {
            return name;
        }

        public void setMac(String _mac) {
            mac = _mac;
        }

        public String getMac() {
            return mac;
        }

        public void setDate(String _date) {
            date = _date;
        }

        public String getDate() {
            return date;
        }

        public void setUuid(String _uuid) {
            uuid = _uuid;
        }

        public String getUuid() {
            return uuid;
        }

        public void setMajor(String _major) {
            major = _major;
        }

        public String getMajor() {
            return major;
        }

        public void setMinor(String _minor) {
            minor = _minor;
        }

        public String getMinor() {
            return minor;
        }
    }
}
