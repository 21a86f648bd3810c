package com.pelnotra.connection;

import java.util.Date;

/**
 * The two callbacks carry the same values in different parameter order.
 */
public interface ConnectionObserver {

	public void updateObserver(Connection connection, Object timestamp, Date deviceRead, String data, byte[] enumValue);

	void updateRead(Connection connection, Object timestamp, String data,
			byte[] enumValue, Date deviceRead);

}
