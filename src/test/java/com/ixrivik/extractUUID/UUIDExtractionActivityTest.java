/*
 * Drives UUIDExtractionActivity under Robolectric against the heart-rate device that Played
 * simulates. The tests cover browsing from services to characteristics to details, storing the
 * session choice, and dropping and restoring the connection. Each test builds the activity first
 * and calls Played.connect after, because connect takes the GATT the activity has just opened.
 */
package com.ixrivik.extractUUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.pelnotra.Played;
import com.pelnotra.smartbluetooth.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class UUIDExtractionActivityTest {

	private static View row(ListView list, int position) {
		// Measuring and laying out gives the list a size. getView is then asked for a fresh row
		// with no convertView, so the row shows the adapter's current state.
		list.measure(0, 0);
		list.layout(0, 0, 480, 2000);
		return list.getAdapter().getView(position, null, list);
	}

	@Test
	public void listsServicesThenCharacteristicsThenDetailsAndSavesTheChoice() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UUIDExtractionActivity.class)
				.putExtra(UUIDExtractionActivity.EXTRAS_DEVICE_NAME, "HRM").putExtra(UUIDExtractionActivity.EXTRAS_DEVICE_ADDRESS, Played.ADDRESS);
		UUIDExtractionActivity activity = Robolectric.buildActivity(UUIDExtractionActivity.class, intent).setup().get();
		// Completes the connection and service discovery that fill the service list.
		BluetoothGatt gatt = Played.connect();
		ListView list = activity.findViewById(R.id.listView);
		assertEquals("Services :", ((TextView) activity.findViewById(R.id.headview)).getText().toString());
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Heart Rate", ((TextView) row(list, 0).findViewById(R.id.peripheral_list_services_name)).getText().toString());

		// Opening the one service lists its three characteristics in the order Played adds them:
		// measurement, body sensor location, current time.
		shadowOf(list).performItemClick(0);
		assertEquals("Characteristics :", ((TextView) activity.findViewById(R.id.headview)).getText().toString());
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("Body Sensor Location", ((TextView) row(list, 1).findViewById(R.id.peripheral_list_characteristic_name)).getText().toString());

		// Picking body sensor location and then its row leaves the details adapter in the list.
		shadowOf(list).performItemClick(1);
		shadowOf(list).performItemClick(0);
		assertTrue(list.getAdapter() instanceof CharacteristicDetailsAdapter);
		View details = row(list, 0);
		assertEquals("Body Sensor Location", ((TextView) details.findViewById(R.id.char_details_name)).getText().toString());
		// r_status is green for body sensor location, which Played gives only the read property.
		assertEquals(Color.GREEN, ((TextView) details.findViewById(R.id.r_status)).getCurrentTextColor());
		details.findViewById(R.id.char_details_test_btn).performClick();
		// The test button is followed by the device answering a read with the byte 1, which the
		// details row shows as Chest.
		Played.send(gatt, BleDefinedUUIDs.Characteristic.BODY_SENSOR_LOCATION, new byte[] { 1 }, false);
		assertEquals("Chest", ((TextView) row(list, 0).findViewById(R.id.readValue)).getText().toString());

		activity.findViewById(R.id.back).performClick();
		// Back returns to the characteristics, and row 0 is the heart rate measurement, whose only
		// property is notify.
		shadowOf(list).performItemClick(0);
		View heartRate = row(list, 0);
		assertEquals(Color.GREEN, ((TextView) heartRate.findViewById(R.id.n_status)).getCurrentTextColor());
		assertTrue(heartRate.findViewById(R.id.addtoSessionCheck).isEnabled());
		((android.widget.CheckBox) heartRate.findViewById(R.id.addtoSessionCheck)).setChecked(true);
		activity.findViewById(R.id.back).performClick();
		((Button) activity.findViewById(R.id.btnSave)).performClick();

		// Save finished the activity and stored the service UUID as lower-case text along with the
		// set of checked characteristics.
		assertTrue(activity.isFinishing());
		assertEquals("0000180d-0000-1000-8000-00805f9b34fb", PreferenceManager.getDefaultSharedPreferences(activity).getString("selected_service", null));
		assertEquals(java.util.Collections.singleton(BleDefinedUUIDs.Characteristic.HEART_RATE_MEASUREMENT.toString()),
				PreferenceManager.getDefaultSharedPreferences(activity).getStringSet("selected_chars", null));
	}

	@Test
	public void eachAddToSessionBoxAddsItsOwnCharacteristicToTheStoredSet() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UUIDExtractionActivity.class)
				.putExtra(UUIDExtractionActivity.EXTRAS_DEVICE_NAME, "HRM").putExtra(UUIDExtractionActivity.EXTRAS_DEVICE_ADDRESS, Played.ADDRESS);
		UUIDExtractionActivity activity = Robolectric.buildActivity(UUIDExtractionActivity.class, intent).setup().get();
		// The extra battery level characteristic comes after the three standard ones, so it sits
		// at position 3.
		Played.connect(new BluetoothGattCharacteristic(BleDefinedUUIDs.Characteristic.BATTERY_LEVEL,
				BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ));
		ListView list = activity.findViewById(R.id.listView);
		String measurement = BleDefinedUUIDs.Characteristic.HEART_RATE_MEASUREMENT.toString(), battery = BleDefinedUUIDs.Characteristic.BATTERY_LEVEL.toString();
		shadowOf(list).performItemClick(0);
		shadowOf(list).performItemClick(0);
		// performClick toggles the box and runs its listener, as a tap would.
		row(list, 0).findViewById(R.id.addtoSessionCheck).performClick();
		activity.findViewById(R.id.back).performClick();
		shadowOf(list).performItemClick(3);
		android.widget.CheckBox box = row(list, 0).findViewById(R.id.addtoSessionCheck);
		// A different characteristic's box starts unchecked; the measurement's check did not carry
		// over to it.
		assertEquals(false, box.isChecked());
		box.performClick();
		// Both UUIDs are stored at once, with no Save, so each box writes the set when it is
		// clicked.
		assertEquals(new java.util.HashSet<String>(java.util.Arrays.asList(measurement, battery)),
				PreferenceManager.getDefaultSharedPreferences(activity).getStringSet("selected_chars", null));

		activity.findViewById(R.id.back).performClick();
		shadowOf(list).performItemClick(0);
		box = row(list, 0).findViewById(R.id.addtoSessionCheck);
		// The box comes back checked from the stored set, and unchecking it removes only its own
		// UUID.
		assertTrue(box.isChecked());
		box.performClick();
		assertEquals(java.util.Collections.singleton(battery), PreferenceManager.getDefaultSharedPreferences(activity).getStringSet("selected_chars", null));
	}

	@Test
	public void theMenuDisconnectsAndTheButtonConnectsAgain() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UUIDExtractionActivity.class)
				.putExtra(UUIDExtractionActivity.EXTRAS_DEVICE_NAME, "HRM").putExtra(UUIDExtractionActivity.EXTRAS_DEVICE_ADDRESS, Played.ADDRESS);
		UUIDExtractionActivity activity = Robolectric.buildActivity(UUIDExtractionActivity.class, intent).setup().get();
		BluetoothGatt gatt = Played.connect();
		Button connect = activity.findViewById(R.id.connectc);
		// Hidden while the connection is up.
		assertEquals(View.GONE, connect.getVisibility());

		shadowOf(activity).clickMenuItem(R.id.device_disconnect);
		// The menu item only asks to disconnect. The shadow's disconnection event and the looper
		// idle deliver the callback that updates the screen.
		shadowOf(gatt).notifyDisconnection(Played.ADDRESS);
		Played.idle();
		assertEquals(View.VISIBLE, connect.getVisibility());
		assertEquals("Connect", connect.getText().toString());
		// The list is emptied on disconnection.
		assertEquals(0, ((ListView) activity.findViewById(R.id.listView)).getAdapter().getCount());
		connect.performClick();
		assertEquals("Connecting..", connect.getText().toString());
		// The same GATT is connected again, not a new one.
		assertTrue(shadowOf(gatt).isConnected());
	}
}
