/*
 * Shows a list of nearby Bluetooth devices and stores the user's pick. Scanning starts in onResume
 * when the adapter is on and stops in onPause and on a pick; the mScanning flag keeps start and
 * stop paired. Found devices go into mDevices and the adapter in the same order, so a row position
 * indexes mDevices. The pick is written to shared preferences, and for BLE also to the DEVICE
 * table, before the activity finishes with RESULT_OK.
 */
package com.pelnotra.bluetooth;

import android.app.ListActivity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.ixrivik.extractUUID.UUIDExtractionActivity;
import com.pelnotra.picnic.ui.BaseScreen;
import com.pelnotra.smartbluetooth.IADSettingsActivity;
import com.pelnotra.smartbluetooth.MainDeviceListactivity;
import com.pelnotra.smartbluetooth.MySQLiteHelper;
import com.pelnotra.smartbluetooth.R;

import java.util.ArrayList;

/**
 * Lists nearby devices by name and address: BLE devices when the scanV4Device extra is true,
 * classic Bluetooth devices (bonded and discovered) when it is false. A BLE pick becomes the
 * configured IAD device and opens UUIDExtractionActivity for it; a classic pick is the BH3 strap.
 */
public class DeviceScanActivity extends ListActivity {

	/**
	 * Null only when the device has no Bluetooth, in which case onCreate finishes the activity.
	 */
	private BluetoothAdapter mBluetoothAdapter;
	private boolean mScanV4Device;
	/**
	 * Guards scanDevices, so start and stop run only on a real change and the receiver is never
	 * registered or unregistered twice.
	 */
	private boolean mScanning = false;
	/**
	 * Kept in step with mDeviceListAdapter; both are appended only in addDevice.
	 */
	private ArrayList<BluetoothDevice> mDevices = new ArrayList<BluetoothDevice>();
	private ArrayAdapter<String> mDeviceListAdapter;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// A missing extra means BLE scanning.
		mScanV4Device = getIntent().getBooleanExtra(IADSettingsActivity.SCAN_V4_DEVICE, true);
		setTitle(mScanV4Device ? "BLE devices" : "Bluetooth devices");
		mBluetoothAdapter = ((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		if (mBluetoothAdapter == null) {
			Toast.makeText(this, R.string.error_bluetooth_not_supported, Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		// Rows are plain strings of the form name, newline, address.
		mDeviceListAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		setListAdapter(mDeviceListAdapter);
	}

	@Override
	public void onResume() {
		super.onResume();
		BaseScreen.isBluetoothEnabled(this);
		// No scan starts while the adapter is off.
		if (mBluetoothAdapter.isEnabled()) scanDevices(true);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops the scan or discovery whenever the screen leaves the foreground.
		scanDevices(false);
	}

	private void scanDevices(boolean enable) {
		// Makes repeated calls harmless, for example onPause after a pick has already stopped the
		// scan.
		if (enable == mScanning) return;
		mScanning = enable;
		if (mScanV4Device) {
			// The LE scanner reports through mLeScanCallback until the matching stopScan with the
			// same callback object.
			if (enable) mBluetoothAdapter.getBluetoothLeScanner().startScan(mLeScanCallback);
			else mBluetoothAdapter.getBluetoothLeScanner().stopScan(mLeScanCallback);
		} else if (enable) {
			// Bonded devices are listed at once, since discovery only reports devices that are
			// advertising nearby.
			for (BluetoothDevice device : mBluetoothAdapter.getBondedDevices()) addDevice(device);
			// The receiver must be registered before discovery starts, or early results are
			// missed.
			registerReceiver(mFoundReceiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
			mBluetoothAdapter.startDiscovery();
		} else {
			mBluetoothAdapter.cancelDiscovery();
			// Reached only after a matching register, because the flag check above blocks a stop
			// without a start.
			unregisterReceiver(mFoundReceiver);
		}
	}

	private void addDevice(BluetoothDevice device) {
		// BluetoothDevice equality is by address, so the repeated reports of one device add a
		// single row.
		if (!mDevices.contains(device)) {
			mDevices.add(device);
			mDeviceListAdapter.add(device.getName() + "\n" + device.getAddress());
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Valid because rows and mDevices grow together in addDevice.
		BluetoothDevice device = mDevices.get(position);
		// Scanning is stopped before leaving, because discovery and LE scanning keep the radio
		// busy.
		scanDevices(false);
		if (mScanV4Device) {
			// commit writes synchronously, so the stored name and address are in place before the
			// next activity reads them.
			PreferenceManager.getDefaultSharedPreferences(this).edit()
					.putString(MainDeviceListactivity.BT_DEVICE_NAME, device.getName())
					.putString(IADSettingsActivity.PREF_IAD_DEV_ADDR, device.getAddress()).commit();
			saveDevice(device);
			Intent characteristics = new Intent(this, UUIDExtractionActivity.class);
			characteristics.putExtra(UUIDExtractionActivity.EXTRAS_DEVICE_NAME, device.getName());
			characteristics.putExtra(UUIDExtractionActivity.EXTRAS_DEVICE_ADDRESS, device.getAddress());
			startActivity(characteristics);
		} else {
			PreferenceManager.getDefaultSharedPreferences(this).edit()
					.putString(IADSettingsActivity.PREF_BH3_DEV_ADDR, device.getAddress()).commit();
		}
		// Both modes finish with RESULT_OK; the caller reads the choice from shared preferences.
		setResult(RESULT_OK);
		finish();
	}

	/**
	 * The DEVICE table holds the one configured device.
	 */
	private void saveDevice(BluetoothDevice device) {
		MySQLiteHelper helper = new MySQLiteHelper(this);
		SQLiteDatabase db = helper.getWritableDatabase();
		// Every existing row is deleted before the insert, so the table ends with exactly the
		// picked device.
		db.delete("DEVICE", null, null);
		ContentValues values = new ContentValues();
		values.put("name", device.getName());
		values.put("address", device.getAddress());
		db.insert("DEVICE", null, values);
		helper.close();
	}

	private final ScanCallback mLeScanCallback = new ScanCallback() {
		@Override
		public void onScanResult(int callbackType, ScanResult result) {
			// Called for every advertisement seen; addDevice drops the repeats.
			addDevice(result.getDevice());
		}
	};

	private final BroadcastReceiver mFoundReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The found device arrives as a parcelable extra of the ACTION_FOUND broadcast.
			addDevice((BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE));
		}
	};
}
