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
		byte[] stream = "xx\r0072.50\r0072.50\r0073.25\r".getBytes("US-ASCII");
		new BasicDataParser().parse(stream, stream.length, new Bluetooth3Service.MyCallable() {
			@Override
			public void call(String value) {
				values.add(value);
			}
		});
		assertEquals(Arrays.asList("\r0072.50", "\r0073.25"), values);
	}
}
