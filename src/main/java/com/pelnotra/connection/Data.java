/*
 * Holds one immutable sample that a connection produces: the value text, when it was taken, the
 * source key and an optional raw reading.
 */
package com.pelnotra.connection;

import java.util.Date;

/**
 * One timestamped sample: its value, the key (characteristic or queue name) it came from and,
 * where the source gives one, the raw reading (bpm for heart rate).
 */
public class Data {

	private String data;
	private Date timestamp;
	private String key;
	/**
	 * Null when the object was built with the three-argument constructor.
	 */
	private String bpm;

	public Data(String data, Date timestamp, String key) {
		// Delegates so that both constructors set the fields in one place, leaving bpm null.
		this(data, timestamp, key, null);
	}

	public Data(String data, Date timestamp, String key, String bpm) {
		this.data = data;
		this.timestamp = timestamp;
		this.key = key;
		this.bpm = bpm;
	}

	public String getData() {
		return data;
	}

	public Date getTimestamp() {
		return timestamp;
	}

	public String getKey() {
		return key;
	}

	public String getBpm() {
		return bpm;
	}
}
