/*
 * Records a heart-rate session through the library Workspace and checks where the readings are
 * stored. The setup saves a configured heart-rate device in UserPrefs and builds a Host screen.
 * The record helper connects, starts a session and fires two notifications from a separate thread,
 * before the main looper has run. The two tests differ only in the database name given to
 * getSingleton, and that name decides whether readings go to DATATABLE or to the library's hrmlog
 * table.
 */
package com.pelnotra.picnic.BluetoothConnections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.ixrivik.extractUUID.BleDefinedUUIDs;
import com.pelnotra.Played;
import com.pelnotra.picnic.ui.BaseScreen;
import com.pelnotra.picnic.ui.UserPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WorkspaceTest {

	/** A library user's screen. */
	public static class Host extends BaseScreen {
	}

	private Host host;
	private final List<String> heartRates = new ArrayList<String>();

	/**
	 * Both session callbacks are left empty. Readings are observed through the database listener
	 * set in record instead.
	 */
	private final DataSessionListener session = new DataSessionListener() {
		@Override
		public void updateSessionListener(String SessionID, Data data, String timestamp, Date date, byte[] rawData) {
		}

		@Override
		public void updateReadSession(String SessionID, Data data, String timestamp, byte[] rawData, Date date) {
		}
	};

	@Before
	public void aConfiguredHeartRateDevice() {
		Played.freshSingletons();
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		host = Robolectric.buildActivity(Host.class).setup().get();
		UserPrefs.setBoolean(ConnectionPrefString.BT_DEVICE_IS_ENABLED, true);
		UserPrefs.setString(ConnectionPrefString.PREF_IAD_DEV_ADDR, Played.ADDRESS);
		UserPrefs.setString(ConnectionPrefString.BT_DEVICE_NAME, "HRM");
		UserPrefs.setString(ConnectionPrefString.SELECTED_SERVICE_STRING, Played.HEART_RATE);
		UserPrefs.setArrayList(ConnectionPrefString.SELECTED_CHARS_STRING,
				new ArrayList<String>(Collections.singletonList(BleDefinedUUIDs.Characteristic.HEART_RATE_MEASUREMENT.toString())));
	}

	/**
	 * Kept from record so a test can send further characteristic values over the same connection.
	 */
	private BluetoothGatt gatt;

	/** Connects, starts a session and plays an 8-bit and a 16-bit heart-rate notification before the main thread runs. */
	private Workspace record(Workspace workspace) throws InterruptedException {
		workspace.enableDatabase(true, null);
		workspace.setDbListner((status, data, text, time, raw) -> heartRates.add(text));
		workspace.ConnectDevice();
		// Connects with an extra readable APPEARANCE characteristic, for which the first test
		// later sends a value.
		gatt = Played.connect(new BluetoothGattCharacteristic(BleDefinedUUIDs.Characteristic.APPEARANCE,
				BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ));
		assertTrue(workspace.getPolarconnected());
		workspace.startSession();
		// Only the start of the session name is checked.
		assertTrue(workspace.getSessionName(), workspace.getSessionName().startsWith("null-0hz-HRM-"));
		BluetoothGattCharacteristic measurement = gatt.getServices().get(0).getCharacteristic(BleDefinedUUIDs.Characteristic.HEART_RATE_MEASUREMENT);
		// The notifications are fired off the main thread and the thread is joined before idling.
		// Both are therefore queued before any main-thread handling runs.
		Thread binder = new Thread(() -> {
			// Flags byte 0 means the rate fits in one byte: 72.
			measurement.setValue(new byte[] { 0, 72 });
			shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, measurement);
			// Flag bit 0 set means the rate is a little-endian 16-bit value: 0x2C + 1 * 256 = 300.
			measurement.setValue(new byte[] { 1, 0x2C, 1 });
			shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, measurement);
		});
		binder.start();
		binder.join();
		Played.idle();
		assertEquals(java.util.Arrays.asList("72 bpm", "300 bpm"), heartRates);
		// The connection's datatype follows the last notification, which was the 16-bit one.
		assertEquals(BluetoothGattCharacteristic.FORMAT_UINT16, ((Connection) Played.field(workspace, "polarConnection")).getDatatype());
		return workspace;
	}

	@Test
	public void withTheAssetDatabaseReadingsLandInTheSessionTable() throws InterruptedException {
		Workspace workspace = record(Workspace.getSingleton(host, session, "iad_db"));
		List<Data> rows = workspace.getSessionData("DATATABLE");
		assertEquals(2, rows.size());
		// In this table, getData holds the raw bytes as text and getBpm holds the formatted rate.
		assertEquals("[0, 72]", rows.get(0).getData());
		assertEquals("72 bpm", rows.get(0).getBpm());
		assertEquals("300 bpm", workspace.getSessionDataAtIndex(1).getBpm());
		// The appearance value is stored as a third row, as a text name rather than raw bytes.
		Played.send(gatt, BleDefinedUUIDs.Characteristic.APPEARANCE, new byte[] { (byte) 0xC1, 0 }, false);
		assertEquals("Sports Watch", workspace.getSessionDataAtIndex(2).getData());
	}

	@Test
	public void withoutItReadingsLandInTheLibrarysOwnTable() throws InterruptedException {
		Workspace workspace = record(Workspace.getSingleton(host, session, "hrmlog"));
		List<Data> rows = workspace.getSessionData("hrmlog");
		assertEquals(2, rows.size());
		// In the library's table, the key is the device name, a dash and the characteristic's
		// name.
		assertEquals("HRM - Heart Rate Measurement", rows.get(0).getKey());
	}
}
