/*
 * Logs two lines through InfinitLog, exports them with LogDelegate to a CSV file, and checks that
 * the export empties the INFINITLOG table. The activity is set up first and logging is then
 * switched on by a static flag. That flag outlives a single test, so off() clears it after each
 * one.
 */
package com.pelnotra.log.InfinitLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelnotra.Played;
import com.pelnotra.smartbluetooth.SerialPortMonitorActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InfinitLogTest {

	@After
	public void off() {
		InfinitLog.EnableInfinitLog = false;
	}

	@Test
	public void loggedLinesComeBackAsTheDelegatesCsvAndTheTableEmpties() throws Exception {
		Played.freshSingletons();
		SerialPortMonitorActivity activity = Robolectric.buildActivity(SerialPortMonitorActivity.class).setup().get();
		InfinitLog.EnableInfinitLog = true;
		// The two-argument call is stored with level i. In the CSV, the comma inside the message
		// becomes a dash so it cannot split the field.
		InfinitLog.L("Session", "started, with HRM");
		InfinitLog.L("Session", "ended", "w");
		final LogDBHelper logDB = InfinitLog.getLogDB();
		// Rows are written away from the test thread, so the test waits until both exist before
		// exporting.
		Played.until(() -> android.database.DatabaseUtils.queryNumEntries(logDB.getReadableDatabase(), "INFINITLOG") == 2);

		LogDelegate delegate = new LogDelegate(activity);
		delegate.setLogdb(logDB);
		File csv = delegate.getFileForDropbox();
		List<String> lines = Files.readAllLines(csv.toPath());
		assertEquals(2, lines.size());
		// Each line holds the index, tag, message, level, a timestamp to the millisecond, a dash,
		// and at least one more character.
		assertTrue(lines.get(0), lines.get(0).matches("0 , Session, started- with HRM, i, \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3}, -, .+"));
		assertTrue(lines.get(1), lines.get(1).startsWith("1 , Session, ended, w, "));
		assertEquals(0, android.database.DatabaseUtils.queryNumEntries(logDB.getReadableDatabase(), "INFINITLOG"));
	}
}
