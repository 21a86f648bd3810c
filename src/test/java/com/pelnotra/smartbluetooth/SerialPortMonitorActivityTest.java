/*
 * Drives SerialPortMonitorActivity from a new user through sessions with a configured heart-rate
 * device: connecting, receiving values, storing rows in DATATABLE, and sharing the session as CSV.
 * It also covers the refusals while a session runs. Played.configured stores the device setup
 * before the activity is built, Played.connect completes the connection, and Played.send delivers
 * a value. Workspace.getSingleton returns the same session state the activity uses.
 */
package com.pelnotra.smartbluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.database.Cursor;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrivik.extractUUID.BleDefinedUUIDs;
import com.pelnotra.Played;
import com.pelnotra.connection.Workspace;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class SerialPortMonitorActivityTest {

	@Before
	public void returningUser() {
		Played.freshSingletons();
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
	}

	/**
	 * Lays the list out at 480 by 2000 so row 0 exists and is tall enough to include its inner
	 * readings list.
	 */
	private static View deviceRow(SerialPortMonitorActivity activity) {
		ListView list = activity.findViewById(R.id.data_listView);
		list.measure(0, 0);
		list.layout(0, 0, 480, 2000);
		return list.getChildAt(0);
	}

	@Test
	public void aNewUserSeesConfigureDeviceAndConnectAsksForADevice() {
		SerialPortMonitorActivity activity = Robolectric.buildActivity(SerialPortMonitorActivity.class).setup().get();
		assertEquals("Configure Device", ((TextView) deviceRow(activity).findViewById(R.id.Devicename)).getText().toString());
		activity.findViewById(R.id.connect).performClick();
		// With no configured device, connect shows a dialog rather than connecting.
		assertEquals("No Device Found", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
	}

	private static final String MEASUREMENT = BleDefinedUUIDs.Characteristic.HEART_RATE_MEASUREMENT.toString();

	@Test
	public void connectRecordsHeartRateIntoTheSessionUntilDisconnect() {
		Played.configured(MEASUREMENT);
		ActivityController<SerialPortMonitorActivity> controller = Robolectric.buildActivity(SerialPortMonitorActivity.class).setup();
		SerialPortMonitorActivity activity = controller.get();
		assertEquals("HRM", ((TextView) deviceRow(activity).findViewById(R.id.Devicename)).getText().toString());

		activity.findViewById(R.id.connect).performClick();
		BluetoothGatt gatt = Played.connect();
		Workspace workspace = Workspace.getSingleton(activity, activity);
		assertEquals(Workspace.SessionStatus.Running, workspace.getStatus());
		String session = workspace.getSessionName();
		// Only the prefix is checked, because the rest of the session name varies between runs.
		assertTrue(session, session.startsWith("-1hz-HRM-"));

		// A first byte of 0 means an 8-bit rate follows, so the 72 is shown as "72 bpm".
		Played.send(gatt, BleDefinedUUIDs.Characteristic.HEART_RATE_MEASUREMENT, new byte[] { 0, 72 }, true);
		View row = deviceRow(activity);
		assertEquals("Heart Rate :", ((TextView) row.findViewById(R.id.textView1)).getText().toString());
		assertEquals("72 bpm", ((TextView) row.findViewById(R.id.reading)).getText().toString());
		Cursor rows = new MySQLiteHelper(activity).getReadableDatabase().rawQuery("SELECT Data, raw FROM DATATABLE WHERE Session = ?", new String[] { session });
		assertEquals(1, rows.getCount());
		rows.moveToFirst();
		// The stored Data column holds the bytes as Arrays.toString gives them.
		assertEquals("[0, 72]", rows.getString(0));
		rows.close();

		shadowOf(activity).clickMenuItem(R.id.share);
		// Sharing is refused while the session is running and becomes available after
		// disconnecting.
		assertEquals("Cannot Share when a session is running", ShadowToast.getTextOfLatestToast());
		activity.findViewById(R.id.disconnect).performClick();
		assertEquals(Workspace.SessionStatus.Idle, workspace.getStatus());

		shadowOf(activity).clickMenuItem(R.id.share);
		AlertDialog options = (AlertDialog) ShadowDialog.getLatestDialog();
		// The share dialog offers two options. Item 0 starts a chooser that wraps an ACTION_SEND
		// intent with the CSV attached.
		assertEquals(2, options.getListView().getAdapter().getCount());
		shadowOf(options).clickOnItem(0);
		android.content.Intent email = shadowOf(activity).getNextStartedActivity().getParcelableExtra(android.content.Intent.EXTRA_INTENT);
		assertEquals(android.content.Intent.ACTION_SEND, email.getAction());
		assertEquals("HRM-Data File", email.getStringExtra(android.content.Intent.EXTRA_SUBJECT));
		java.io.File csv = new java.io.File(((android.net.Uri) email.getParcelableExtra(android.content.Intent.EXTRA_STREAM)).getPath());
		String[] lines = readLines(csv);
		assertTrue(lines[0], lines[0].startsWith("Session ID: ," + session + ", , , Start Time:, "));
		assertEquals("#,Device,Timestamp,Data_Seq#, Count =1", lines[2]);
		assertTrue(lines[4], lines[4].startsWith("0 , HRM - Heart Rate Measurement , "));
		assertTrue(lines[4], lines[4].endsWith(" , [0, 72]"));
	}

	private static String[] readLines(java.io.File file) {
		try {
			return new String(java.nio.file.Files.readAllBytes(file.toPath()), "UTF-8").split("\n");
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void sixteenBitHeartRatesInARowAndTheAppearanceDecodeUnsigned() {
		String appearance = BleDefinedUUIDs.Characteristic.APPEARANCE.toString();
		Played.configured(MEASUREMENT, appearance);
		SerialPortMonitorActivity activity = Robolectric.buildActivity(SerialPortMonitorActivity.class).setup().get();
		activity.findViewById(R.id.connect).performClick();
		BluetoothGatt gatt = Played.connect(new BluetoothGattCharacteristic(BleDefinedUUIDs.Characteristic.APPEARANCE,
				BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ));
		// The appearance arrives low byte first. As a signed byte 0xC1 is negative, so the
		// expected "Sports Watch" requires unsigned decoding.
		Played.send(gatt, BleDefinedUUIDs.Characteristic.APPEARANCE, new byte[] { (byte) 0xC1, 0 }, false);
		BluetoothGattCharacteristic measurement = gatt.getServices().get(0).getCharacteristic(BleDefinedUUIDs.Characteristic.HEART_RATE_MEASUREMENT);
		// Flags 1 marks a 16-bit rate sent low byte first: 0x2C + 1 × 256 = 44 + 256 = 300, which
		// is the "300 bpm" expected below.
		measurement.setValue(new byte[] { 1, 0x2C, 1 });
		// Both notifications go straight to the GATT callback before idling, so two rates arrive
		// back to back.
		shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, measurement);
		measurement.setValue(new byte[] { 0, 72 });
		shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, measurement);
		Played.idle();

		Cursor rows = new MySQLiteHelper(activity).getReadableDatabase().rawQuery("SELECT key, Data, raw FROM DATATABLE WHERE Session = ? ORDER BY Id",
				new String[] { Workspace.getSingleton(activity, activity).getSessionName() });
		// Ordered by Id, the rows are the appearance, then 300, then 72.
		assertEquals(3, rows.getCount());
		rows.moveToFirst();
		assertEquals("HRM - Appearance", rows.getString(0));
		assertEquals("Sports Watch", rows.getString(1));
		rows.moveToNext();
		assertEquals("300 bpm", rows.getString(2));
		rows.moveToNext();
		assertEquals("72 bpm", rows.getString(2));
		rows.close();
	}

	@Test
	public void aTapOnAReadingShowsItsDetails() {
		Played.configured(MEASUREMENT, BleDefinedUUIDs.Characteristic.BODY_SENSOR_LOCATION.toString());
		SerialPortMonitorActivity activity = Robolectric.buildActivity(SerialPortMonitorActivity.class).setup().get();
		activity.findViewById(R.id.connect).performClick();
		BluetoothGatt gatt = Played.connect();
		Played.send(gatt, BleDefinedUUIDs.Characteristic.BODY_SENSOR_LOCATION, new byte[] { 1 }, false);
		ListView readings = deviceRow(activity).findViewById(R.id.listchars);
		assertEquals(1, readings.getAdapter().getCount());
		// More readings than chosen characteristics, each redrawn more than once, keep one label each.
		Played.send(gatt, BleDefinedUUIDs.Characteristic.BODY_SENSOR_LOCATION, new byte[] { 1 }, false);
		Played.send(gatt, BleDefinedUUIDs.Characteristic.BODY_SENSOR_LOCATION, new byte[] { 1 }, false);
		deviceRow(activity);
		((android.widget.BaseAdapter) ((ListView) activity.findViewById(R.id.data_listView)).getAdapter()).notifyDataSetChanged();
		readings = deviceRow(activity).findViewById(R.id.listchars);
		assertEquals(3, readings.getAdapter().getCount());
		String first = (String) readings.getAdapter().getItem(0);
		// The first reading carries its label exactly once, while position 2 holds only the value.
		assertTrue(first, first.endsWith("  :  Chest") && first.indexOf(" : ") == first.lastIndexOf(" : "));
		assertEquals("Chest", readings.getAdapter().getItem(2));
		shadowOf(readings).performItemClick(0);

		Played.send(gatt, BleDefinedUUIDs.Characteristic.BODY_SENSOR_LOCATION, new byte[] { 2 }, false);
		ListView list = activity.findViewById(R.id.data_listView);
		// The tap on a reading switches the main list to ReadingdetailsAdapter, and a later
		// reading leaves it in place.
		assertTrue(list.getAdapter() instanceof ReadingdetailsAdapter);
		View details = deviceRow(activity);
		assertEquals("HRM", ((TextView) details.findViewById(R.id.devicenameview)).getText().toString());
		assertEquals("Heart Rate", ((TextView) details.findViewById(R.id.servicenameView)).getText().toString());
	}

	@Test
	public void aScreenBuiltAgainShowsTheNextSessionsReadings() {
		Played.configured(MEASUREMENT);
		ActivityController<SerialPortMonitorActivity> controller = Robolectric.buildActivity(SerialPortMonitorActivity.class).setup();
		// The activity is recreated before connecting, and readings must reach the rebuilt screen.
		controller.recreate();
		SerialPortMonitorActivity activity = controller.get();
		activity.findViewById(R.id.connect).performClick();
		BluetoothGatt gatt = Played.connect();
		Played.send(gatt, BleDefinedUUIDs.Characteristic.HEART_RATE_MEASUREMENT, new byte[] { 0, 72 }, true);
		assertEquals("72 bpm", ((TextView) deviceRow(activity).findViewById(R.id.reading)).getText().toString());
	}

	@Test
	public void closingTheScreenDuringASessionLetsTheCpuSleep() {
		Played.configured(MEASUREMENT);
		ActivityController<SerialPortMonitorActivity> controller = Robolectric.buildActivity(SerialPortMonitorActivity.class).setup();
		controller.get().findViewById(R.id.connect).performClick();
		Played.connect();
		// A wake lock is held while the session runs, and tearing the activity down must release
		// it.
		assertTrue(org.robolectric.shadows.ShadowPowerManager.getLatestWakeLock().isHeld());
		controller.pause().stop().destroy();
		assertEquals(false, org.robolectric.shadows.ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	public void aSessionFileThatCannotBeWrittenStillLeavesTheShareWorking() {
		Played.configured(MEASUREMENT);
		SerialPortMonitorActivity activity = Robolectric.buildActivity(SerialPortMonitorActivity.class).setup().get();
		activity.findViewById(R.id.connect).performClick();
		Played.connect();
		activity.findViewById(R.id.disconnect).performClick();
		// The CSV name is the session name with '.', ' ' and ':' replaced by '_'.
		String name = Workspace.getSingleton(activity, activity).getSessionName().replace('.', '_').replace(' ', '_').replace(':', '_');
		// Creating a directory at the CSV's path makes writing the file fail, and the share must
		// still start the chooser.
		assertTrue(new java.io.File(activity.getExternalFilesDir(null), "SmartBLEMonitor/" + name + ".csv").mkdirs());
		shadowOf(activity).clickMenuItem(R.id.share);
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		assertEquals(android.content.Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
	}

	@Test
	public void theSampleRateIsRefusedWhileASessionRuns() {
		Played.configured(MEASUREMENT);
		SerialPortMonitorActivity activity = Robolectric.buildActivity(SerialPortMonitorActivity.class).setup().get();
		shadowOf(activity).clickMenuItem(R.id.samplerate);
		// Before connecting, the menu item opens sampleRateActivity. Once a session runs, it only
		// shows a toast and starts nothing.
		assertEquals(sampleRateActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		activity.findViewById(R.id.connect).performClick();
		Played.connect();
		shadowOf(activity).clickMenuItem(R.id.samplerate);
		assertEquals("Cannot change Sample Rate when a session is running", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
	}
}
