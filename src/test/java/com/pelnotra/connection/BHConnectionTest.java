/*
 * Runs a main-screen session against a BH3 strap and checks that every packet type lands in
 * DATATABLE with one timestamp per sample. The preferences turn on ECG, breathing, accelerometer
 * and the BH3 link; then the connect click and Played.connect bring up the Workspace singleton and
 * its bh3Connection. The packet helper builds framed byte packets, which are written into the
 * socket's input feeder. The await helper polls the database until enough rows exist for the
 * session and key, then reads them back in insertion order.
 */
package com.pelnotra.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.database.Cursor;
import android.preference.PreferenceManager;

import com.ixrivik.extractUUID.BleDefinedUUIDs;
import com.pelnotra.Played;
import com.pelnotra.smartbluetooth.BH3OptionsActivity;
import com.pelnotra.smartbluetooth.IADSettingsActivity;
import com.pelnotra.smartbluetooth.MySQLiteHelper;
import com.pelnotra.smartbluetooth.R;
import com.pelnotra.smartbluetooth.SerialPortMonitorActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

@RunWith(RobolectricTestRunner.class)
public class BHConnectionTest {

	private static final String STRAP = "00:07:80:00:00:01";

	@Before
	public void fresh() {
		Played.freshSingletons();
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
	}

	/** A packet in the stand-in's layout, stamped 2026-12-15 at 01:02:03.045. */
	private static byte[] packet(int msgId, int... values) {
		// The payload is a leading byte, then the fixed stamp bytes, then the millisecond count,
		// then two bytes per value.
		ByteArrayOutputStream payload = new ByteArrayOutputStream();
		payload.write(7);
		payload.write(0xEA);
		payload.write(0x07);
		payload.write(12);
		payload.write(15);
		long ms = 3723045;
		// The millisecond count is written least significant byte first: shifts of 0, 8, 16 and 24
		// bits, each masked to a byte.
		for (int i = 0; i < 4; i++) payload.write((int) (ms >> (8 * i)) & 0xff);
		for (int value : values) {
			// Each value goes out as 16 bits, low byte first. Negative numbers keep their
			// two's-complement form: -3 gives 0xFD, then 0xFF.
			payload.write(value & 0xff);
			payload.write((value >> 8) & 0xff);
		}
		// The frame is 0x02, the message id, the payload length in a single byte, the payload,
		// then 0x03. A single byte caps the payload at 255 bytes. The largest packet here, the
		// accelerometer one, is 9 + 63 * 2 = 135 bytes.
		ByteArrayOutputStream frame = new ByteArrayOutputStream();
		frame.write(0x02);
		frame.write(msgId);
		frame.write(payload.size());
		frame.write(payload.toByteArray(), 0, payload.size());
		frame.write(0x03);
		return frame.toByteArray();
	}

	/**
	 * Builds an arithmetic run. For example, series(19, 100, 5) gives 100, 105, … 190, which is
	 * why the last breathing row holds 190.
	 */
	private static int[] series(int count, int start, int step) {
		int[] values = new int[count];
		for (int i = 0; i < count; i++) values[i] = start + i * step;
		return values;
	}

	/**
	 * Set once the session has started. await uses it to count and read only this run's rows.
	 */
	private String session;

	private Cursor await(final MySQLiteHelper db, final String key, final int count) throws Exception {
		String[] args = { session, key };
		// Rows are stored away from the test thread, so the test waits on the count instead of
		// reading right after a write.
		Played.until(() -> android.database.DatabaseUtils.queryNumEntries(db.getReadableDatabase(), "DATATABLE", "Session = ? AND key = ?", args) >= count);
		// ORDER BY Id returns rows in insertion order, so cursor positions follow sample order.
		return db.getReadableDatabase().rawQuery("SELECT Data, Timestamp FROM DATATABLE WHERE Session = ? AND key = ? ORDER BY Id", args);
	}

	@Test
	public void aMainScreenSessionStoresTheStrapsPacketsWithPerSampleTimes() throws Exception {
		Played.configured(BleDefinedUUIDs.Characteristic.HEART_RATE_MEASUREMENT.toString());
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean(BH3OptionsActivity.ECG_ENABLE, true)
				.putBoolean(BH3OptionsActivity.BREATHING_ENABLE, true).putBoolean(BH3OptionsActivity.ACC_ENABLE, true)
				.putBoolean(IADSettingsActivity.PREF_BH3_ENABLED, true).putString(IADSettingsActivity.PREF_BH3_DEV_ADDR, STRAP).commit();
		// setup() brings the activity to resumed, so it reads the preferences committed just above
		// and its connect button exists.
		SerialPortMonitorActivity activity = Robolectric.buildActivity(SerialPortMonitorActivity.class).setup().get();
		activity.findViewById(R.id.connect).performClick();
		Played.connect();
		Workspace workspace = Workspace.getSingleton(activity, activity);
		session = workspace.getSessionName();
		MySQLiteHelper db = new MySQLiteHelper(activity);
		BHConnection bh3 = Played.field(workspace, "bh3Connection");
		assertTrue(bh3.isConnected());

		// Bytes written here are what the connection reads from its socket input stream, as if the
		// strap had sent them.
		OutputStream strap = shadowOf(bh3._bt.getComms()).getInputStreamFeeder();
		java.util.Locale locale = java.util.Locale.getDefault();
		// The general row's numbers are formatted with the default locale. Switching to GERMANY
		// checks that decimals still come out with a dot. The finally block restores the old
		// default so later tests are not affected.
		java.util.Locale.setDefault(java.util.Locale.GERMANY);
		try {
			strap.write(packet(0x20, 72, 155, -3, 1500, 250));
			// General packets are stored under the empty key, one row per packet.
			Cursor general = await(db, "", 1);
			general.moveToFirst();
			// The second, fourth and fifth values come back scaled: 155 becomes 15.5, 1500 becomes
			// 1.5 and 250 becomes 0.25. The values 72 and -3 are stored unchanged.
			assertEquals("7, 2026-12-15 01:02:03.045, 72, 15.500000, -3, 1.500000, 0.250000", general.getString(0));
		} finally {
			java.util.Locale.setDefault(locale);
		}

		strap.write(packet(0x21, series(19, 100, 5)));
		Cursor breathing = await(db, "BREATHING_QUEUE", 19);
		breathing.moveToPosition(18);
		assertEquals("190", breathing.getString(0));
		long last = breathing.getLong(1);
		breathing.moveToFirst();
		// Samples from one packet get timestamps 56 ms apart, so the nineteenth row is 18 * 56 ms
		// after the first.
		assertEquals(18 * 56, last - breathing.getLong(1));

		strap.write(packet(0x22, series(10, -20, 4)));
		Cursor ecg = await(db, "ECG_QUEUE", 10);
		ecg.moveToPosition(9);
		// series(10, -20, 4) ends at -20 + 9 * 4 = 16. ECG samples are 4 ms apart.
		assertEquals("16", ecg.getString(0));
		last = ecg.getLong(1);
		ecg.moveToFirst();
		assertEquals(9 * 4, last - ecg.getLong(1));

		strap.write(packet(0x25, series(63, 1, 1)));
		// The 63 values become 21 rows of three axes each. The last row takes 61, 62 and 63
		// divided by 100, and rows are 20 ms apart.
		Cursor accel = await(db, "ACCEL_QUEUE", 21);
		accel.moveToPosition(20);
		assertEquals("X0.61Y0.62Z0.63", accel.getString(0));
		last = accel.getLong(1);
		accel.moveToFirst();
		assertEquals(20 * 20, last - accel.getLong(1));

		// Closes, through the UI, the link the test opened the same way.
		activity.findViewById(R.id.disconnect).performClick();
	}
}
