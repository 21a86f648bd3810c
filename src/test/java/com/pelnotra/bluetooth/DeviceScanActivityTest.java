/*
 * Drives DeviceScanActivity under Robolectric in its three starting states: a BLE scan, a classic
 * Bluetooth scan and a disabled adapter. The scan helper turns the shared adapter on and builds
 * the activity, and its extra chooses the kind of scan. The device helper makes named shadow
 * devices, which the tests feed in as scan results, bonded devices or ACTION_FOUND broadcasts.
 * Each test then clicks a list row and checks what the pick left behind: preferences, the result
 * code, the next started activity and, for BLE, a row in the DEVICE table.
 */
package com.pelnotra.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.content.SharedPreferences;

import com.ixrivik.extractUUID.UUIDExtractionActivity;
import com.pelnotra.smartbluetooth.IADSettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class DeviceScanActivityTest {

	/**
	 * The activity sees this same default adapter, so whatever its shadow is set to before an
	 * activity is built decides how that activity starts.
	 */
	private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

	/**
	 * The adapter must be enabled before setup(), because setup() runs onCreate through onResume.
	 * The v4 extra asks for a BLE scan when true and a classic scan when false.
	 */
	private DeviceScanActivity scan(boolean v4) {
		shadowOf(adapter).setEnabled(true);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceScanActivity.class).putExtra(IADSettingsActivity.SCAN_V4_DEVICE, v4);
		return Robolectric.buildActivity(DeviceScanActivity.class, intent).setup().get();
	}

	private static BluetoothDevice device(String address, String name) {
		BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
		shadowOf(device).setName(name);
		return device;
	}

	@Test
	public void aBlePickBecomesTheConfiguredDeviceAndOpensItsCharacteristics() {
		DeviceScanActivity activity = scan(true);
		// One scan callback is expected once the BLE scan starts. iterator().next() takes it so
		// results can be pushed to it the way a scanner would.
		ScanCallback callback = shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().iterator().next();
		callback.onScanResult(0, new ScanResult(device("00:11:22:33:44:55", "HRM one"), null, -50, 0));
		callback.onScanResult(0, new ScanResult(device("66:77:88:99:AA:BB", "HRM two"), null, -60, 0));
		assertEquals(2, activity.getListAdapter().getCount());
		// Each row is the name, a newline and the address, in arrival order, so index 1 holds the
		// second result.
		assertEquals("HRM two\n66:77:88:99:AA:BB", activity.getListAdapter().getItem(1));

		// Picking row 1 must store that device's name and address, set RESULT_OK and start
		// UUIDExtractionActivity with its address.
		shadowOf(activity.getListView()).performItemClick(1);

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		assertEquals("HRM two", prefs.getString("device_name", null));
		assertEquals("66:77:88:99:AA:BB", prefs.getString(IADSettingsActivity.PREF_IAD_DEV_ADDR, null));
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(UUIDExtractionActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("66:77:88:99:AA:BB", next.getStringExtra(UUIDExtractionActivity.EXTRAS_DEVICE_ADDRESS));
		// Opens the app's iad_db file read-only to check that the pick wrote exactly one DEVICE
		// row, the chosen one.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(activity.getDatabasePath("iad_db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
		Cursor devices = db.rawQuery("SELECT name, address FROM DEVICE", null);
		assertEquals(1, devices.getCount());
		devices.moveToFirst();
		assertEquals("HRM two", devices.getString(0));
		devices.close();
		db.close();
	}

	@Test
	public void aClassicPickIsSavedAsTheBh3Address() {
		// Bonded devices have to be set before the activity is built, so the bonded strap becomes
		// row 0 and the discovered one row 1.
		shadowOf(adapter).setBondedDevices(Collections.singleton(device("00:07:80:00:00:01", "BH BHT001")));
		DeviceScanActivity activity = scan(false);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
				.putExtra(BluetoothDevice.EXTRA_DEVICE, device("00:07:80:00:00:02", "BH BHT002")));
		// The broadcast is delivered on the main looper. Idling it runs the receiver before the
		// row count is checked.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(2, activity.getListAdapter().getCount());

		shadowOf(activity.getListView()).performItemClick(1);

		// A classic pick is stored under the BH3 address preference and starts no follow-up
		// activity, unlike a BLE pick.
		assertEquals("00:07:80:00:00:02", PreferenceManager.getDefaultSharedPreferences(activity).getString(IADSettingsActivity.PREF_BH3_DEV_ADDR, null));
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void asksToTurnBluetoothOnWhereItIsOff() {
		shadowOf(adapter).setEnabled(false);
		// Built without any extra. With the adapter off, the first intent the activity starts is
		// the system request to enable Bluetooth.
		DeviceScanActivity activity = Robolectric.buildActivity(DeviceScanActivity.class).setup().get();
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(activity).getNextStartedActivity().getAction());
	}
}
