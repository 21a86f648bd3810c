package com.pelnotra.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.preference.PreferenceManager;

import com.pelnotra.Played;
import com.pelnotra.smartbluetooth.BH3OptionsActivity;
import com.pelnotra.smartbluetooth.MySQLiteHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

@RunWith(RobolectricTestRunner.class)
public class BHConnectionTest {

	private static final String STRAP = "00:07:80:00:00:01";

	@After
	public void queuesOff() {
		Workspace.EnableQueues = false;
	}

	/** A packet in the stand-in's layout, stamped 2026-12-15 at 01:02:03.045. */
	private static byte[] packet(int msgId, int... values) {
		ByteArrayOutputStream payload = new ByteArrayOutputStream();
		payload.write(7);
		payload.write(0xEA);
		payload.write(0x07);
		payload.write(12);
		payload.write(15);
		long ms = 3723045;
		for (int i = 0; i < 4; i++) payload.write((int) (ms >> (8 * i)) & 0xff);
		for (int value : values) {
			payload.write(value & 0xff);
			payload.write((value >> 8) & 0xff);
		}
		ByteArrayOutputStream frame = new ByteArrayOutputStream();
		frame.write(0x02);
		frame.write(msgId);
		frame.write(payload.size());
		frame.write(payload.toByteArray(), 0, payload.size());
		frame.write(0x03);
		return frame.toByteArray();
	}

	private static int[] series(int count, int start, int step) {
		int[] values = new int[count];
		for (int i = 0; i < count; i++) values[i] = start + i * step;
		return values;
	}

	private static Cursor rows(MySQLiteHelper db, String key) {
		return db.getReadableDatabase().rawQuery("SELECT Data, Timestamp FROM DATATABLE WHERE Session = 'S' AND key = ? ORDER BY Id", new String[] { key });
	}

	private static Cursor await(final MySQLiteHelper db, final String key, final int count) throws Exception {
		Played.until(() -> android.database.DatabaseUtils.queryNumEntries(db.getReadableDatabase(), "DATATABLE", "Session = 'S' AND key = ?", new String[] { key }) >= count);
		return rows(db, key);
	}

	@Test
	public void theStrapsPacketsBecomeSessionRowsWithPerSampleTimes() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean(BH3OptionsActivity.ECG_ENABLE, true)
				.putBoolean(BH3OptionsActivity.BREATHING_ENABLE, true).putBoolean(BH3OptionsActivity.ACC_ENABLE, true).commit();
		MySQLiteHelper db = new MySQLiteHelper(RuntimeEnvironment.getApplication());
		BHConnection bh3 = new BHConnection(RuntimeEnvironment.getApplication(), "Bioharness-3", STRAP);
		bh3.setDbHelper(db);
		bh3.setSessionName("S");
		Workspace.EnableQueues = true;
		bh3.startConnection();
		assertTrue(bh3.isConnected());
		bh3.resumeConnection();

		OutputStream strap = shadowOf(bh3._bt.getComms()).getInputStreamFeeder();
		strap.write(packet(0x20, 72, 155, -3, 1500, 250));
		Cursor general = await(db, "", 1);
		general.moveToFirst();
		assertEquals("7, 2026-12-15 01:02:03.45, 72, 15.500000, -3, 1.500000, 0.250000", general.getString(0));

		strap.write(packet(0x21, series(19, 100, 5)));
		Cursor breathing = await(db, "BREATHING_QUEUE", 19);
		breathing.moveToPosition(18);
		assertEquals("190", breathing.getString(0));
		long last = breathing.getLong(1);
		breathing.moveToFirst();
		assertEquals(18 * 56, last - breathing.getLong(1));

		strap.write(packet(0x22, series(10, -20, 4)));
		Cursor ecg = await(db, "ECG_QUEUE", 10);
		ecg.moveToPosition(9);
		assertEquals("16", ecg.getString(0));
		last = ecg.getLong(1);
		ecg.moveToFirst();
		assertEquals(9 * 4, last - ecg.getLong(1));

		strap.write(packet(0x25, series(63, 1, 1)));
		Cursor accel = await(db, "ACCEL_QUEUE", 21);
		accel.moveToPosition(20);
		assertEquals("X0.61Y0.62Z0.63", accel.getString(0));
		last = accel.getLong(1);
		accel.moveToFirst();
		assertEquals(20 * 20, last - accel.getLong(1));

		bh3.destroyConnection();
	}
}
