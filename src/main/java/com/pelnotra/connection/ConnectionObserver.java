/*
 * Callback contract through which a connection pushes new data, bpm or read state with raw bytes.
 */
package com.pelnotra.connection;

import java.util.Date;

public interface ConnectionObserver {

	public void updateObserver(Connection connection, Object data, Date timestamp, String bpm, byte[] rawData);

	void updateRead(Connection connection, Object data, String read,
			byte[] rawData, Date timestamp);

}
