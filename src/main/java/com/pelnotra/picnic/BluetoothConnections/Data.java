/*
 * Extends the sample with a database row id that the storage code keeps with each record.
 */
package com.pelnotra.picnic.BluetoothConnections;

import java.util.Date;

/**
 * The library's sample: com.pelnotra.connection.Data with the row id DatabaseManager updates and
 * deletes by.
 */
public class Data extends com.pelnotra.connection.Data {

	/**
	 * Stays 0 until setId is called, so a sample not yet stored has id 0.
	 */
	private int id;

	public Data(String data, Date timestamp, String key) {
		super(data, timestamp, key);
	}

	public Data(String data, Date timestamp, String key, String bpm) {
		super(data, timestamp, key, bpm);
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
}
