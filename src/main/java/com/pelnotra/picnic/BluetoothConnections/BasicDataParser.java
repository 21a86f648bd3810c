package com.pelnotra.picnic.BluetoothConnections;

import com.pelnotra.picnic.Bluetooth.Bluetooth3Service;

/**
 * Parses a stream of fixed 8-byte records, each starting with a carriage return (0x0d).
 */
public class BasicDataParser extends DataParser {

	private String lastvalue = "";
	private String initialValue = new String(new byte[8]);
	// The record being collected is kept from one read to the next.
	private byte[] receivedBytes = new byte[8];
	private int startPos = -1; // -1 (none), else bytes index

	// Collects 8-byte records starting at a carriage return and reports each new value once
	@Override
	public void parse(byte[] data, int len, final Bluetooth3Service.MyCallable myCallable) {

			for (int i = 0; i < len; i++) {
				// A new record starts only when none has started yet or the previous 8 bytes are
				// full.
				if ((startPos > 7) || (startPos < 0)) {
					if (data[i] == 0x0d)
						startPos = 0;
				}
				if ((startPos >= 0) && (startPos < 8)) {
					receivedBytes[startPos++] = data[i];
				}

				// A record is reported as soon as its eighth byte arrives.
				if (startPos == 8) {

					String value = new String(receivedBytes);

					// A value equal to the last reported one is not reported again. The buffer is
					// reset either way.
					if (!(lastvalue.equals(value) || value.equals(initialValue))) {
						lastvalue = value;
						myCallable.call(value);
						receivedBytes = new byte[8];
					} else {
						receivedBytes = new byte[8];
					}
				}
			}
		}

}
