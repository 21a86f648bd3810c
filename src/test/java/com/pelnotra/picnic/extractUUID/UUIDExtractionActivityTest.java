/*
 * Drives the UUID extraction screen through its whole flow under Robolectric. A connected device
 * first lists one service, and picking it lists three characteristics. The first save switches the
 * list to a config step, and the second save stores the chosen service and characteristics in
 * UserPrefs. Shared singletons are reset and the shadow adapter is enabled before the activity is
 * built, so no device or preference state carries over from another test.
 */
package com.pelnotra.picnic.extractUUID;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelnotra.Played;
import com.pelnotra.picnic.BluetoothConnections.ConnectionPrefString;
import com.pelnotra.picnic.components.R;
import com.pelnotra.picnic.ui.UserPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class UUIDExtractionActivityTest {

	/**
	 * Idles through Played before reading the child so the list has laid out rows for its latest
	 * contents. getChildAt only returns attached rows, so a position past them gives null.
	 */
	private static View row(ListView list, int position) {
		Played.idle();
		return list.getChildAt(position);
	}

	@Test
	public void servicesThenCharacteristicsThenConfigAndAddDevice() {
		Played.freshSingletons();
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UUIDExtractionActivity.class)
				.putExtra(UUIDExtractionActivity.EXTRAS_DEVICE_NAME, "HRM").putExtra(UUIDExtractionActivity.EXTRAS_DEVICE_ADDRESS, Played.ADDRESS);
		UUIDExtractionActivity activity = Robolectric.buildActivity(UUIDExtractionActivity.class, intent).setup().get();
		// The activity is built and set up before the connection is played, so its own connection
		// is the one that completes.
		Played.connect();
		ListView list = activity.findViewById(R.id.listView);
		assertEquals(1, list.getAdapter().getCount());
		// Clicking the only service replaces the list's contents with that service's
		// characteristics, which takes the count from 1 to 3.
		shadowOf(list).performItemClick(0);
		assertEquals(3, list.getAdapter().getCount());
		View measurement = row(list, 0);
		assertEquals("Heart Rate Measurement", ((TextView) measurement.findViewById(R.id.peripheral_list_characteristic_name)).getText().toString());
		((CheckBox) measurement.findViewById(R.id.checkChar)).setChecked(true);
		// getView with a null convertView builds a fresh row for position 1. Clicking it twice
		// turns the box on and then off, so only the measurement stays selected, and the final
		// one-element list depends on that.
		CheckBox location = list.getAdapter().getView(1, null, list).findViewById(R.id.checkChar);
		location.performClick();
		location.performClick();

		Button save = activity.findViewById(R.id.btnSave);
		assertEquals("Config Device", save.getText().toString());
		// These values are set before the first save so the assertions below can show that the
		// save leaves them unchanged.
		UserPrefs.setInt(ConnectionPrefString.BT_SAMPLE_RATE, 25);
		UserPrefs.setString(ConnectionPrefString.BT_STATE, "Run");
		save.performClick();
		View config = row(list, 0);
		assertEquals(25, UserPrefs.getInt(ConnectionPrefString.BT_SAMPLE_RATE));
		assertEquals("Run", UserPrefs.getString(ConnectionPrefString.BT_STATE));
		assertEquals("Heart Rate Measurement\n", ((TextView) config.findViewById(R.id.selectedcharvalue)).getText().toString());
		((Spinner) config.findViewById(R.id.sampleRate)).setSelection(2);
		((Spinner) config.findViewById(R.id.state)).setSelection(1);
		// Idling lets the spinners' selection listeners run, and they write the chosen rate and
		// state into the same preferences.
		Played.idle();
		assertEquals(10, UserPrefs.getInt(ConnectionPrefString.BT_SAMPLE_RATE));
		assertEquals("Walk", UserPrefs.getString(ConnectionPrefString.BT_STATE));

		// After the config step the same button is relabelled, and its second click stores the
		// selection and shows the toast.
		assertEquals("Add Device", save.getText().toString());
		save.performClick();
		assertEquals("Device Added.", ShadowToast.getTextOfLatestToast());
		assertEquals(Played.HEART_RATE, UserPrefs.getString(ConnectionPrefString.SELECTED_SERVICE_STRING));
		assertEquals(Collections.singletonList("00002a37-0000-1000-8000-00805f9b34fb"), UserPrefs.getArrayList(ConnectionPrefString.SELECTED_CHARS_STRING));
	}
}
