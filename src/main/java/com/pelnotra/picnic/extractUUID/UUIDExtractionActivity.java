/*
 * Activity that connects to one BLE device named by its intent extras and lets the user go from
 * its services to their characteristics to a configuration row. It then stores the chosen service
 * UUID and characteristics in UserPrefs. The BleWrapper reports back through the
 * ConnectionCallbacks ui* methods, which swap the ListView's adapter and set mListType. The click
 * listener reads mListType to decide what a tap means. onResume creates the wrapper and adapters
 * lazily and connects, and onPause clears both lists and disconnects and closes the wrapper.
 */
package com.pelnotra.picnic.extractUUID;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnotra.picnic.BluetoothConnections.ConnectionPrefString;
import com.pelnotra.picnic.components.R;
import com.pelnotra.picnic.ui.BaseScreen;
import com.pelnotra.picnic.ui.UserPrefs;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class UUIDExtractionActivity extends BaseScreen implements ConnectionCallbacks {
	
	/**
	 * Tracks which level the shared ListView is showing, so list clicks can be read correctly.
	 */
	public enum ListType {GATT_SERVICES, GATT_CHARACTERISTICS, GATT_CHARACTERISTIC_DETAILS};
	
	/**
	 * Keys read in onCreate to get the device name and address to connect to.
	 */
	public static final String EXTRAS_DEVICE_NAME = "BLE_DEVICE_NAME";
	public static final String EXTRAS_DEVICE_ADDRESS = "BLE_DEVICE_ADDRESS";
	public static final String EXTRAS_DEVICE_RSSI = "BLE_DEVICE_RSSI";
	
	private String mDeviceName;
	private String mDeviceAddress;
	private ListView mListView;
	
    private TextView devicename, deviceAddress;
    private Button connectButton,save;
    private ImageButton back;
    private BleWrapper mBleWrapper;
    
    private ListType mListType = ListType.GATT_SERVICES;
    private ServicesListAdapter mServicesListAdapter = null;
    private CharacteristicsListAdapter mCharacteristicsListAdapter = null;
    private StateSampleRateAdapter mSampleRateAdapter = null;
    
    // click listener for List Item
	private AdapterView.OnItemClickListener listClickListener = new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> parent, 
								View view, 
								int position,
								long id) {
			
			// The nested if applies only to negative positions; for them, each list level returns
			// early, and at the characteristic level the services are redisplayed first.
			if (position < 0)
				// invalid id for a list item -> for now return 
				if (mListType.equals(ListType.GATT_SERVICES)) {
					return;
				} else if (mListType.equals(ListType.GATT_CHARACTERISTICS)) {
					// seems like user pressed back button => refresh services list
					uiAvailableServices(mBleWrapper.getGatt(), mBleWrapper.getDevice(), mBleWrapper.getCachedServices());
					mCharacteristicsListAdapter.clearList();
					return;
				} else if (mListType.equals(ListType.GATT_CHARACTERISTIC_DETAILS)) {
					// seems like user pressed back button => update characteristic screen
					mBleWrapper.getCharacteristicsForService(mBleWrapper.getCachedService());
					return;
				}
			
			// normal operation
			if (mListType.equals(ListType.GATT_SERVICES)) {
				// request characteristics for service selected
					BluetoothGattService service = mServicesListAdapter.getService(position);
					mBleWrapper.getCharacteristicsForService(service);
					return;
	
			} else if (mListType.equals(ListType.GATT_CHARACTERISTICS)) {
				// Taps on characteristic rows are not handled here.
				return;
				}
			}			
	};

    @Override
    public void uiDeviceConnected(final BluetoothGatt gatt,
                                  final BluetoothDevice device) 
    {
        // update UI
    	runOnUiThread(new Runnable() {
			@Override
			public void run() {
				connectButton.setText("Disconnect");
				// The connect button is rebound on each state change, so one button toggles
				// between disconnecting and reconnecting.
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
    public void uiDeviceDisconnected(final BluetoothGatt gatt,
                                     final BluetoothDevice device) {
        // update UI
    	runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A disconnect resets the screen to an empty service level.
				mServicesListAdapter.clearList();
				mCharacteristicsListAdapter.clearList();
				invalidateOptionsMenu();
				mListType = ListType.GATT_SERVICES;
				mListView.setAdapter(mServicesListAdapter);
				connectButton.setText("Connect");
				connectButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// A reconnect uses the address of the device that just disconnected.
						mBleWrapper.connect(device.getAddress());
						connectButton.setText("Connecting..");
					}
				});
			}
		});
    }

	@Override
	public void uiDeviceFound(final BluetoothDevice device, final int rssi, final byte[] record) {
	}

	@Override
	public void uiAvailableServices(BluetoothGatt gatt, BluetoothDevice device, 
									final List<BluetoothGattService> services) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The list is cleared before refilling so that repeated service callbacks do not
				// add the same services twice.
				mServicesListAdapter.clearList();
				mListType = ListType.GATT_SERVICES;
				back.setVisibility(View.VISIBLE);
				mListView.setAdapter(mServicesListAdapter);
				// The services come from the wrapper's cache, not from the services argument.
				for (BluetoothGattService service : mBleWrapper.getCachedServices()) {
					mServicesListAdapter.addService(service);
				}
				mServicesListAdapter.notifyDataSetChanged();
			}
		});
		
	}

	@Override
	public void uiCharacteristicForService(BluetoothGatt gatt, BluetoothDevice device, final BluetoothGattService service, 
			final List<BluetoothGattCharacteristic> chars) 
	{
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mCharacteristicsListAdapter.clearList();
		        back.setVisibility(View.VISIBLE);
		        save.setVisibility(View.VISIBLE);
				mListType = ListType.GATT_CHARACTERISTICS;
				mListView.setAdapter(mCharacteristicsListAdapter);
				for (BluetoothGattCharacteristic ch : chars){
					mCharacteristicsListAdapter.addCharacteristic(ch);
				}
				mCharacteristicsListAdapter.notifyDataSetChanged();
			}
		});
		// Everything from here down runs directly in the callback, not inside the posted Runnable.
		back.setBackgroundResource(android.R.drawable.ic_menu_revert);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The back button returns to the service level, hides save, and restores the
				// normal back icon.
				mListView.setAdapter(mServicesListAdapter);
				mListType = ListType.GATT_SERVICES;
				for (BluetoothGattService cachedService : mBleWrapper.getCachedServices()) {
					mServicesListAdapter.addService(cachedService);
				}
				mServicesListAdapter.notifyDataSetChanged();
				save.setVisibility(View.INVISIBLE);
				back.setBackgroundResource(R.drawable.bt);
				back.setVisibility(View.VISIBLE);
			}
		});
		// Any selection left in the configuration row from an earlier service is cleared.
		mSampleRateAdapter.clearCharacteristic();
		mSampleRateAdapter.notifyDataSetChanged();
		save.setText("Config Device");
		save.setCompoundDrawablesWithIntrinsicBounds(android.R.drawable.ic_menu_edit,0,0,0);
		save.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// At the first stage, save shows the configuration row for this service, using the
				// names currently selected in the characteristics adapter.
				mSampleRateAdapter.setServiceName(service,mCharacteristicsListAdapter.selectedListString());
				mListView.setAdapter(mSampleRateAdapter);
				save.setCompoundDrawablesWithIntrinsicBounds(android.R.drawable.ic_menu_add,0,0,0);
				save.setText("Add Device");
				// Save is then rebound to a second stage, so the next press stores the selection
				// instead.
				save.setOnClickListener(new View.OnClickListener() {
					
					@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
					@Override
					public void onClick(View v) {
						// The selected set is copied into an ArrayList because that is the type
						// UserPrefs.setArrayList takes; the service is stored by its UUID string.
						Set<String> selectedchar = mCharacteristicsListAdapter.getSet();
						ArrayList<String> arrayListofSC = new ArrayList<String>(selectedchar);
						UserPrefs.setArrayList(ConnectionPrefString.SELECTED_CHARS_STRING,arrayListofSC);
						UserPrefs.setString(ConnectionPrefString.SELECTED_SERVICE_STRING,service.getUuid().toString());
						Toast.makeText(UUIDExtractionActivity.this, "Device Added.", Toast.LENGTH_SHORT).show();
					}
				});
				
			}
		});
	}

	@Override
	public void uiNewValueForCharacteristic(BluetoothGatt gatt,
											BluetoothDevice device, BluetoothGattService service,
											BluetoothGattCharacteristic ch, final String strValue, 
											final int intValue, final byte[] rawValue, final String timestamp) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
			}
		});
	}

	@Override
	public void uiGotNotification(BluetoothGatt gatt,
								  BluetoothDevice device, 
								  BluetoothGattService service,
								  BluetoothGattCharacteristic ch) 
	{
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
			}
		});
	}

    /*
     * lifecycle events
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	// Set contents view
    	setContentView(R.layout.activity_peripheral);
    	
    	// Views must be bound before the list listener is set and before onResume uses them.
    	connectViewsVariables();

        // read intent values
        final Intent intent = getIntent();
        mDeviceName = intent.getStringExtra(EXTRAS_DEVICE_NAME);
        mDeviceAddress = intent.getStringExtra(EXTRAS_DEVICE_ADDRESS);

		// initialize the options list
		mListView.setOnItemClickListener(listClickListener);

    }
    
	@Override
	public void onResume() {
		super.onResume();
		// create ble wrapper instance
		if (mBleWrapper == null) {
			// The wrapper is created once and kept across resumes; if initialize fails, the
			// activity finishes.
			mBleWrapper = new BleWrapper(this, this);
		}
		// initialize BleWrapper object
		if (!mBleWrapper.initialize()) {
			finish();
		}
		// initialize services list adapter
		if (mServicesListAdapter == null) {
			mServicesListAdapter = new ServicesListAdapter(this);
		}
		// initialize characteristics list adapater
		if (mCharacteristicsListAdapter == null) {
			mCharacteristicsListAdapter = 
					new CharacteristicsListAdapter(this, mBleWrapper);
		}
		if(mSampleRateAdapter==null){
			mSampleRateAdapter = new StateSampleRateAdapter(this,mBleWrapper);
		}
		// start with services view
		mListView.setAdapter(mServicesListAdapter);
		mListType = ListType.GATT_SERVICES;
		devicename.setText(""+mDeviceName);
		deviceAddress.setText(""+mDeviceAddress);
		// connect to the device
		mBleWrapper.connect(mDeviceAddress);			
			connectButton.setText("Connecting..");
	}

	@Override
	protected void onPause() {
		super.onPause();
		// remove all the services and characteristics listed
		mServicesListAdapter.clearList();
		mCharacteristicsListAdapter.clearList();

		// disconnect from GATT device and close
		mBleWrapper.disconnect();
		mBleWrapper.close();
	}
    
    /*
     * private helper fuctions
     */

	// load resources and connect to UI elements
	private void connectViewsVariables() {
		mListView = (ListView) findViewById(R.id.listView);
		save = (Button)findViewById(R.id.btnSave);
		// Save and back stay hidden until a service or characteristic list is shown.
		save.setVisibility(View.INVISIBLE);
		back = (ImageButton) findViewById(R.id.back);
        back.setVisibility(View.INVISIBLE);
        devicename = (TextView) findViewById(R.id.devicename);
        deviceAddress = (TextView) findViewById(R.id.devadd);
        connectButton = (Button) findViewById(R.id.connectc);
	}

}
