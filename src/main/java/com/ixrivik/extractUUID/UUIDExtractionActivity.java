/*
 * Connects to one Bluetooth LE device and lets the user browse its GATT services, then one
 * service's characteristics, then one characteristic's details, storing the chosen service UUID
 * and a set of characteristic strings in the default shared preferences. Connection callbacks post
 * work to the main thread, where they swap the list view's adapter and update mListType. The item
 * click listener and the back handlers read mListType to decide which level to show next. onResume
 * connects to the address from the launching intent, and onPause disconnects and closes the
 * wrapper.
 */
package com.ixrivik.extractUUID;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelnotra.smartbluetooth.MainDeviceListactivity;
import com.pelnotra.smartbluetooth.R;
import com.pelnotra.smartbluetooth.StateSampleRateAdapter;

import java.util.List;
import java.util.Set;

/**
 * Receives its connection, service, characteristic and value events through the
 * ConnectionCallbacks methods of the BleWrapper created in onResume.
 */
public class UUIDExtractionActivity extends Activity implements ConnectionCallbacks {

    /**
     * Intent extra keys read in onCreate; the name and address are only shown and used as given,
     * and the RSSI key is not read here.
     */
    public static final String EXTRAS_DEVICE_NAME = "BLE_DEVICE_NAME";
    public static final String EXTRAS_DEVICE_ADDRESS = "BLE_DEVICE_ADDRESS";
    public static final String EXTRAS_DEVICE_RSSI = "BLE_DEVICE_RSSI";

    private String mDeviceName;
    private String mDeviceAddress;
    private BleWrapper mBleWrapper = null;
    private SharedPreferences.Editor prefsEdit;
    /**
     * Current browsing level. It starts at services and is reset to services in onResume and on
     * disconnect. The click listener uses it to decide what a tapped position refers to.
     */
    private ListType mListType = ListType.GATT_SERVICES;
    private ListView mListView;
    private TextView connectStatus;
    private Button done;
    private ImageButton back;
    private TextView headView;
    private ImageView backbtn;
    private TextView devicename, deviceAddress;
    private Button save, connectButton;
    private ServicesListAdapter mServicesListAdapter = null;
    private CharacteristicsListAdapter mCharacteristicsListAdapter = null;
    private StateSampleRateAdapter mSampleRateAdapter = null;
    /**
     * Built in onResume and also handed to the characteristics adapter, so both show and select
     * against the same detail state.
     */
    CharacteristicDetailsAdapter mCharDetail;
    /**
     * Static flag that onResume resets to false; when true, a disconnect hides the status text
     * instead of showing the prompt to connect.
     */
    public static boolean setText = false;

    public enum ListType {
        GATT_SERVICES,
        GATT_CHARACTERISTICS,
        GATT_CHARACTERISTIC_DETAILS
    }

    /**
     * Static flag set when a characteristic's details are opened. backButtonFunction uses it to
     * choose between going back to the characteristics list and going back to the services list,
     * then clears it.
     */
    public static boolean enableBack = false;

    private AdapterView.OnItemClickListener listClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // A negative position is handled as a request to step up one level, depending on the
            // level now shown.
            if (position < 0) {
                if (!mListType.equals(ListType.GATT_SERVICES)) {
                    if (mListType.equals(ListType.GATT_CHARACTERISTICS)) {
                        uiAvailableServices(mBleWrapper.getGatt(), mBleWrapper.getDevice(), mBleWrapper.getCachedServices());
                        mCharacteristicsListAdapter.clearList();
                    } else if (mListType.equals(ListType.GATT_CHARACTERISTIC_DETAILS)) {
                        // From the details level, the characteristics of the wrapper's cached
                        // service are requested again.
                        mBleWrapper.getCharacteristicsForService(mBleWrapper.getCachedService());
                    }
                }
            } else {
                if (mListType.equals(ListType.GATT_SERVICES)) {
                    BluetoothGattService service = mServicesListAdapter.getService(position);
                    mBleWrapper.getCharacteristicsForService(service);
                    // The service UUID is committed as soon as it is tapped, so the preference
                    // holds the most recently opened service even if Save is never pressed.
                    prefsEdit.putString(MainDeviceListactivity.SELECTED_SERVICE_STRING, service.getUuid().toString()).commit();
                } else if (mListType.equals(ListType.GATT_CHARACTERISTICS)) {
                    enableBack = true;
                    BluetoothGattCharacteristic chars = mCharacteristicsListAdapter.getCharacteristic(position);
                    // The same detail adapter instance is reused, so it is pointed at the tapped
                    // characteristic before it replaces the list's adapter.
                    mCharDetail.setCharacteristic(chars);
                    save.setVisibility(View.GONE);
                    mListView.setAdapter(mCharDetail);
                    mListType = ListType.GATT_CHARACTERISTIC_DETAILS;
                }
            }
        }
    };

    @Override
    public void uiDeviceFound(final BluetoothDevice device, final int rssi, final byte[] record) {
    }

    @Override
    public void uiDeviceConnected(final BluetoothGatt gatt, final BluetoothDevice device) {
        // Views may only be changed on the main thread, so the update is posted there with
        // runOnUiThread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // The button is hidden, but its label and listener still switch to disconnect;
                // invalidateOptionsMenu re-runs onCreateOptionsMenu, which now shows the
                // disconnect item because isConnected is checked there.
                connectButton.setVisibility(View.GONE);
                connectStatus.setVisibility(View.GONE);
                connectButton.setText("Disconnect");
                connectButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mBleWrapper.disconnect();
                    }
                });
                invalidateOptionsMenu();
            }
        });
    }

    @Override
    public void uiDeviceDisconnected(final BluetoothGatt gatt, final BluetoothDevice device) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A disconnect returns the screen to an empty services list at the top level.
                connectButton.setVisibility(View.VISIBLE);
                mServicesListAdapter.clearList();
                mCharacteristicsListAdapter.clearList();
                invalidateOptionsMenu();
                mListType = ListType.GATT_SERVICES;
                mListView.setAdapter(mServicesListAdapter);
                connectButton.setText("Connect");

                if (setText) {
                    connectStatus.setVisibility(View.GONE);
                    connectStatus.setText("");
                } else {
                    connectStatus.setVisibility(View.VISIBLE);
                    connectStatus.setText("No Device Found Click Connect Button to Connect Device");
                }

                connectButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reconnects to the address carried by this callback's device rather than
                        // mDeviceAddress.
                        mBleWrapper.connect(device.getAddress());
                        connectButton.setText("Connecting..");
                    }

                });

            }
        });
    }

    @Override
    public void uiAvailableServices(final BluetoothGatt gatt, final BluetoothDevice device, final List<BluetoothGattService> services) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                headView.setText("Services :");
                mServicesListAdapter.clearList();
                mListType = ListType.GATT_SERVICES;
                // At the services level the back image closes the activity.
                back.setVisibility(View.VISIBLE);
                backbtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                mListView.setAdapter(mServicesListAdapter);
                // The list is filled from the wrapper's cached services, not from the services
                // argument.
                for (BluetoothGattService service : mBleWrapper.getCachedServices()) {
                    mServicesListAdapter.addService(service);
                }
                mServicesListAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void uiCharacteristicForService(final BluetoothGatt gatt, final BluetoothDevice device, final BluetoothGattService service, final List<BluetoothGattCharacteristic> chars) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {


                headView.setText("Characteristics :");
                mCharacteristicsListAdapter.clearList();
                back.setVisibility(View.VISIBLE);
                // Save stays hidden here; the characteristics adapter was given this button in its
                // constructor.
                save.setVisibility(View.INVISIBLE);


                mListType = ListType.GATT_CHARACTERISTICS;
                mListView.setAdapter(mCharacteristicsListAdapter);
                for (BluetoothGattCharacteristic ch : chars) {
                    mCharacteristicsListAdapter.addCharacteristic(ch);
                }
                mCharacteristicsListAdapter.notifyDataSetChanged();

            }
        });

        // These listeners capture this call's chars, so going back from the details view rebuilds
        // the same characteristic list.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backButtonFunction(chars);
            }
        });

        backbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backButtonFunction(chars);
            }
        });

        save.setText("Save");
        save.setCompoundDrawablesWithIntrinsicBounds(android.R.drawable.ic_menu_save, 0, 0, 0);
        save.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                Set<String> selectedchar;
                // If nothing is selected in the characteristics list, the detail adapter's set is
                // saved instead. For example, with an empty list selection and one characteristic
                // chosen in the detail view, that one-element set is stored.
                if (mCharacteristicsListAdapter.getSet().size() == 0) {
                    selectedchar = mCharDetail.getSet();
                } else {
                    selectedchar = mCharacteristicsListAdapter.getSet();
                }
                prefsEdit.putStringSet(MainDeviceListactivity.SELECTED_CHARS_STRING, selectedchar).commit();
                // The service UUID is written on every save, whichever set was chosen above.
                prefsEdit.putString(MainDeviceListactivity.SELECTED_SERVICE_STRING, service.getUuid().toString()).commit(); //always storing selected service
                finish();

            }
        });

    }

    /**
     * Handles back presses from below the services level; enableBack tells whether the details
     * view or the characteristics list is being left.
     */
    private void backButtonFunction(final List<BluetoothGattCharacteristic> chars) {
        if (enableBack) {

            headView.setText("Characteristics :");
            mCharacteristicsListAdapter.clearList();
            // Leaving the details view calls disableNotify on the detail adapter before the
            // characteristics list is shown again.
            mCharDetail.disableNotify();
            back.setVisibility(View.VISIBLE);
            save.setVisibility(View.INVISIBLE);


            mListType = ListType.GATT_CHARACTERISTICS;
            mListView.setAdapter(mCharacteristicsListAdapter);
            for (BluetoothGattCharacteristic ch : chars) {
                mCharacteristicsListAdapter.addCharacteristic(ch);
            }
            mCharacteristicsListAdapter.notifyDataSetChanged();
            // Cleared so the next back press goes from the characteristics list up to services.
            enableBack = false;
        } else {


            mListView.setAdapter(mServicesListAdapter);
            mListType = ListType.GATT_SERVICES;
            for (BluetoothGattService service : mBleWrapper.getCachedServices()) {
                mServicesListAdapter.addService(service);
            }
            mServicesListAdapter.notifyDataSetChanged();
            headView.setText("Services :");
            save.setVisibility(View.INVISIBLE);
            back.setVisibility(View.VISIBLE);
            // Once the services list is shown again, the back image closes the activity.
            backbtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

        }
    }

    public enum BackFunction {
        CharDetailBack
    }

    @Override
    public void uiNewValueForCharacteristic(final BluetoothGatt gatt, final BluetoothDevice device, final BluetoothGattService service, final BluetoothGattCharacteristic ch, final String strValue, final int intValue, final byte[] rawValue, final String timestamp) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The value is passed to the detail adapter, and the list is then refreshed so the
                // details view shows it.
                mCharDetail.newValueForCharacteristic(ch, strValue, intValue, rawValue, timestamp);
                mCharDetail.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void uiGotNotification(final BluetoothGatt gatt, final BluetoothDevice device, final BluetoothGattService service, final BluetoothGattCharacteristic ch) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mCharDetail.setNotificationEnabledForService(ch);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before connectViewsVariables looks up its views.
        setContentView(R.layout.activity_peripheral);
        this.connectViewsVariables();
        final Intent intent = getIntent();
        mDeviceName = intent.getStringExtra(EXTRAS_DEVICE_NAME);
        mDeviceAddress = intent.getStringExtra(EXTRAS_DEVICE_ADDRESS);
        mListView.setOnItemClickListener(listClickListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setText = false;
        // The wrapper is created once per activity instance and reused across pause and resume; if
        // it fails to initialize, finish is called.
        if (mBleWrapper == null) mBleWrapper = new BleWrapper(this, this);
        if (!mBleWrapper.initialize()) {
            finish();
        }
        // Adapters are created lazily and only once. The detail adapter must exist before the
        // characteristics adapter, which takes it along with the list view and Save button.
        if (mServicesListAdapter == null) mServicesListAdapter = new ServicesListAdapter(this);
        if (mCharDetail == null) mCharDetail = new CharacteristicDetailsAdapter(this, mBleWrapper);
        if (mCharacteristicsListAdapter == null)
            mCharacteristicsListAdapter = new CharacteristicsListAdapter(this, mBleWrapper, mListView, mCharDetail, save);
        if (mSampleRateAdapter == null)
            mSampleRateAdapter = new StateSampleRateAdapter(this, mBleWrapper);
        mListView.setAdapter(mServicesListAdapter);
        mListType = ListType.GATT_SERVICES;
        devicename.setText("" + mDeviceName);
        deviceAddress.setText("" + mDeviceAddress);
        // A connection is started on every resume, which matches the disconnect and close done in
        // onPause.
        mBleWrapper.connect(mDeviceAddress);
        connectButton.setText("Connecting..");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Both lists are emptied and the wrapper is disconnected and then closed, so the next
        // onResume starts with empty lists and a new connection.
        mServicesListAdapter.clearList();
        mCharacteristicsListAdapter.clearList();
        mBleWrapper.disconnect();
        mBleWrapper.close();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.peripheral, menu);
        // Shows the connect item or the disconnect item depending on the connection state; the
        // connection callbacks call invalidateOptionsMenu so this runs again.
        if (mBleWrapper.isConnected()) {
            menu.findItem(R.id.device_connect).setVisible(false);
            menu.findItem(R.id.device_disconnect).setVisible(true);
        } else {
            menu.findItem(R.id.device_connect).setVisible(true);
            menu.findItem(R.id.device_disconnect).setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Stays true for the items handled here; other items are passed to the superclass.
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.device_connect:
                mBleWrapper.connect(mDeviceAddress);
                break;
            case R.id.device_disconnect:
                mBleWrapper.disconnect();
                break;
            case android.R.id.home:
                // Before navigating back, the wrapper is disconnected and closed.
                mBleWrapper.disconnect();
                mBleWrapper.close();
                onBackPressed();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    private void connectViewsVariables() {

        // A single editor is kept for the activity, and every write through it is followed by
        // commit.
        prefsEdit = PreferenceManager.getDefaultSharedPreferences(this).edit();
        mListView = (ListView) findViewById(R.id.listView);
        save = ((Button) findViewById(R.id.btnSave));
        // Save and back start hidden; the list callbacks make them visible when there is a level
        // to leave.
        save.setVisibility(View.INVISIBLE);
        back = (ImageButton) findViewById(R.id.back);
        back.setVisibility(View.INVISIBLE);
        devicename = (TextView) findViewById(R.id.devicename);
        deviceAddress = (TextView) findViewById(R.id.devadd);
        connectButton = (Button) findViewById(R.id.connectc);
        headView = (TextView) findViewById(R.id.headview);
        backbtn = (ImageView) findViewById(R.id.backimage);
        connectStatus = (TextView) findViewById(R.id.textView1);

    }


}
