/*
 * Drives the app's settings screens under Robolectric and checks what each control writes to the
 * default SharedPreferences and which screen it starts. Each test builds an activity, reaches list
 * rows through row, acts on spinners, toggles and buttons, then reads prefs back or takes the next
 * started intent with nextStarted. Spinner changes are followed by Played.idle before any read,
 * while toggles and clicks are checked at once. The last test reads the activity table through
 * MySQLiteHelper to follow adding, renaming and deleting.
 */
package com.pelnotra.smartbluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.pelnotra.Played;
import com.pelnotra.bluetooth.DeviceScanActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

	/**
	 * The default preferences of the test application, which the screens under test write;
	 * assertions read them directly.
	 */
	private SharedPreferences prefs;

	@Before
	public void fresh() {
		Played.freshSingletons();
		prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/**
	 * A ListView has no child views until it is measured and laid out, so this forces a layout
	 * 4000 pixels tall, enough for every row to exist; getChildAt counts from the first visible
	 * row, which matches the adapter position only because the list is never scrolled.
	 */
	private static View row(ListView list, int position) {
		list.measure(0, 0);
		list.layout(0, 0, 480, 4000);
		return list.getChildAt(position);
	}

	/**
	 * Robolectric removes the intent it returns, so each call gives the next start in order, and a
	 * second call for the same click gives null.
	 */
	private static Intent nextStarted(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void sampleRateIsStoredWhenPickedAndTheStateOnSave() {
		sampleRateActivity activity = Robolectric.buildActivity(sampleRateActivity.class).setup().get();
		((Spinner) activity.findViewById(R.id.sampleRate)).setSelection(4);
		// setSelection only requests a layout, and the listener that stores the rate fires after
		// it, so pending work is run before reading; position 4 must store 50.
		Played.idle();
		assertEquals(50, prefs.getInt(MainDeviceListactivity.BT_SAMPLE_RATE, 0));
		((EditText) activity.findViewById(R.id.state)).setText("Walk");
		// Typing alone stores nothing: the state is written only by the save button, which also
		// finishes the screen.
		assertEquals("", prefs.getString(MainDeviceListactivity.BT_STATE, ""));
		activity.findViewById(R.id.savebtn).performClick();
		assertEquals("Walk", prefs.getString(MainDeviceListactivity.BT_STATE, ""));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void theSettingsScreenShowsActivitiesAndRatesAndKeepsToggles() {
		// The device address is stored before the screen is built so that the IAD row, row 3, can
		// show it.
		prefs.edit().putString(IADSettingsActivity.PREF_IAD_DEV_ADDR, Played.ADDRESS).commit();
		IADSettingsActivity activity = Robolectric.buildActivity(IADSettingsActivity.class).setup().get();
		ListView list = activity.getListView();
		// Rows are fixed by position: 0 activities, 1 sub-activities, 2 rate, 3 the IAD device, 4
		// the BH3 row, 5 the sensor toggle.
		Spinner activities = row(list, 0).findViewById(R.id.value);
		assertEquals(2, activities.getAdapter().getCount());
		assertEquals("Running", activities.getAdapter().getItem(1));
		activities.setSelection(1);
		Played.idle();
		assertEquals("Running", prefs.getString(IADSettingsActivity.PREF_SESS_STATE, null));
		assertEquals("Sprint", ((Spinner) row(list, 1).findViewById(R.id.value)).getAdapter().getItem(0));
		((Spinner) row(list, 2).findViewById(R.id.value)).setSelection(3);
		Played.idle();
		// Position 3 of the rate spinner must store 25.
		assertEquals(25, prefs.getInt(IADSettingsActivity.PREF_SESS_RATE, 0));

		View iad = row(list, 3);
		assertEquals(Played.ADDRESS, ((TextView) iad.findViewById(R.id.label_address)).getText().toString());
		((ToggleButton) iad.findViewById(R.id.toggleb)).setChecked(true);
		// setChecked fires the checked-change listener at once, so the toggle is stored without an
		// idle step.
		assertTrue(prefs.getBoolean(IADSettingsActivity.PREF_IAD_ENABLED, false));
		((ToggleButton) row(list, 5).findViewById(R.id.toggleb)).setChecked(true);
		assertTrue(prefs.getBoolean(IADSettingsActivity.PREF_SENSOR_ENABLED, false));
		iad.findViewById(R.id.sbutton).performClick();
		Intent scan = nextStarted(activity);
		assertEquals(DeviceScanActivity.class.getName(), scan.getComponent().getClassName());
		assertTrue(scan.getBooleanExtra(IADSettingsActivity.SCAN_V4_DEVICE, false));
		row(list, 4).findViewById(R.id.sbutton).performClick();
		assertEquals(BH3OptionsActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
	}

	@Test
	public void bh3OptionsKeepTheirTogglesAndScanForAClassicDevice() {
		BH3OptionsActivity activity = Robolectric.buildActivity(BH3OptionsActivity.class).setup().get();
		ListView list = activity.findViewById(R.id.bhoptionslist);
		((ToggleButton) row(list, 1).findViewById(R.id.togglebhoption)).setChecked(true);
		((ToggleButton) row(list, 3).findViewById(R.id.togglebhoption)).setChecked(true);
		// Rows 1 and 3 are the ECG and accelerometer toggles; BREATHING_ENABLE reads false, though
		// with a false default this would hold even if it were never written.
		assertTrue(prefs.getBoolean(BH3OptionsActivity.ECG_ENABLE, false));
		assertFalse(prefs.getBoolean(BH3OptionsActivity.BREATHING_ENABLE, false));
		assertTrue(prefs.getBoolean(BH3OptionsActivity.ACC_ENABLE, false));
		row(list, 0).findViewById(R.id.scanbutton).performClick();
		Intent scan = nextStarted(activity);
		assertEquals(DeviceScanActivity.class.getName(), scan.getComponent().getClassName());
		// The default passed is true, so reading false proves the intent carries SCAN_V4_DEVICE
		// set to false rather than lacking it.
		assertFalse(scan.getBooleanExtra(BH3OptionsActivity.SCAN_V4_DEVICE, true));
	}

	@Test
	public void theBluetoothTypeRowsOpenTheClassicOrTheBleScan() {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		ListView list = new ListView(host);
		host.setContentView(list);
		list.setAdapter(new BluetoohNameServiceListAdapter(host, list));
		assertEquals("Bluetooth-3", ((TextView) row(list, 0).findViewById(R.id.textView1)).getText().toString());
		row(list, 0).findViewById(R.id.textView1).performClick();
		// Each default is the opposite of the expected value, so both checks prove the extra is
		// set: false from row 0, true from row 1.
		assertFalse(nextStarted(host).getBooleanExtra(IADSettingsActivity.SCAN_V4_DEVICE, true));
		row(list, 1).findViewById(R.id.textView1).performClick();
		assertTrue(nextStarted(host).getBooleanExtra(IADSettingsActivity.SCAN_V4_DEVICE, false));
	}

	/**
	 * Reads through a new MySQLiteHelper the names of the rows stored under parent; parent 0 gives
	 * the top-level activities in stored order.
	 */
	private static java.util.List<String> activityNames(int parent) {
		return java.util.Arrays.asList(State.getNames(new MySQLiteHelper(RuntimeEnvironment.getApplication()).getSubActivityDataArray(parent)));
	}

	@Test
	public void activitiesAreAddedRenamedDeletedAndTheirSubActivitiesOpened() {
		IADSettingsActivity settings = Robolectric.buildActivity(IADSettingsActivity.class).setup().get();
		row(settings.getListView(), 0).findViewById(R.id.EditActivity).performClick();
		IADEditSettingsActivity editor = Robolectric.buildActivity(IADEditSettingsActivity.class, nextStarted(settings)).setup().get();
		editor.findViewById(R.id.addSubactivity).performClick();
		Intent add = nextStarted(editor);
		CRUDActivity crud = Robolectric.buildActivity(CRUDActivity.class, add).setup().get();
		crud.findViewById(R.id.buttonok).performClick();
		// OK with an empty name only shows this toast; the list checked below proves nothing was
		// added.
		assertEquals("Enter Name", ShadowToast.getTextOfLatestToast());
		((EditText) crud.findViewById(R.id.getValue)).setText("Cycling");
		crud.findViewById(R.id.buttonok).performClick();
		assertEquals(java.util.Arrays.asList("Walking", "Running", "Cycling"), activityNames(0));

		// Built without an intent, the editor lists the top-level activities; options position 1
		// on a row opens CRUDActivity filled with that row's name.
		editor = Robolectric.buildActivity(IADEditSettingsActivity.class).setup().get();
		ListView list = editor.findViewById(R.id.editList);
		((Spinner) row(list, 2).findViewById(R.id.options)).setSelection(1);
		Played.idle();
		crud = Robolectric.buildActivity(CRUDActivity.class, nextStarted(editor)).setup().get();
		assertEquals("Cycling", ((EditText) crud.findViewById(R.id.getValue)).getText().toString());
		((EditText) crud.findViewById(R.id.getValue)).setText("Biking");
		crud.findViewById(R.id.buttonok).performClick();
		assertEquals(java.util.Arrays.asList("Walking", "Running", "Biking"), activityNames(0));

		((Spinner) row(list, 0).findViewById(R.id.options)).setSelection(3);
		Played.idle();
		Intent sub = nextStarted(editor);
		// Options position 3 on row 0 opens the sub-activity editor, passing 1 for Walking in the
		// Activity extra.
		assertEquals(1, sub.getIntExtra("Activity", 0));
		IADEditSettingsActivity subEditor = Robolectric.buildActivity(IADEditSettingsActivity.class, sub).setup().get();
		assertEquals("Sub-Activities of Walking", ((TextView) subEditor.findViewById(R.id.editTextview)).getText().toString());
		assertEquals(1, ((ListView) subEditor.findViewById(R.id.editList)).getAdapter().getCount());

		((Spinner) row(list, 2).findViewById(R.id.options)).setSelection(2);
		Played.idle();
		// Options position 2 deletes the row, so Biking is gone.
		assertEquals(java.util.Arrays.asList("Walking", "Running"), activityNames(0));

		((Spinner) row(list, 1).findViewById(R.id.options)).setSelection(2);
		Played.idle();
		// A newly built settings screen offers only Walking once Running is deleted.
		settings = Robolectric.buildActivity(IADSettingsActivity.class).setup().get();
		Spinner activities = row(settings.getListView(), 0).findViewById(R.id.value);
		assertEquals(1, activities.getAdapter().getCount());
		assertEquals("Walking", activities.getAdapter().getItem(0));
	}
}
