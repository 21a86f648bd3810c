/*
 * Feeds BasicDataParser a byte stream of records that each start with a carriage return, and
 * collects what it passes to the callback.
 */
package com.pelnotra.picnic.BluetoothConnections;

import static org.junit.Assert.assertEquals;

import com.pelnotra.picnic.Bluetooth.Bluetooth3Service;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BasicDataParserTest {

	@Test
	public void recordsStartAtACarriageReturnAndARepeatIsNotReportedAgain() throws Exception {
		final List<String> values = new ArrayList<String>();
		// The leading xx has no carriage return before it and is dropped. The repeated 0072.50 is
		// reported only once.
		byte[] stream = "xx\r0072.50\r0072.50\r0073.25\r".getBytes("US-ASCII");
		Bluetooth3Service.MyCallable heard = new Bluetooth3Service.MyCallable() {
			@Override
			public void call(String value) {
				values.add(value);
			}
		};
		BasicDataParser parser = new BasicDataParser();
		parser.parse(stream, stream.length, heard);
		assertEquals(Arrays.asList("\r0072.50", "\r0073.25"), values);
		// The previous buffer ended with a carriage return, so this buffer completes the record
		// begun there. That is why the result starts with one.
		byte[] alone = "0074.00".getBytes("US-ASCII");
		parser.parse(alone, alone.length, heard);
		assertEquals("\r0074.00", values.get(2));
	}
}
