/*
 * Holds one immutable log entry whose six string fields are kept exactly as given, with no parsing
 * or validation.
 */
package com.pelnotra.log.InfinitLog;

/**
 * One log line as InfinitLog.L captures it, in the INFINITLOG column order.
 */
public class LogData {

	private String tag;
	private String message;
	private String level;
	private String timestamp;
	private String data;
	private String thread;

	/**
	 * The arguments are positional and all are Strings, so a swapped order compiles but stores
	 * values in the wrong fields.
	 */
	public LogData(String tag, String message, String level, String timestamp, String data, String thread) {
		this.tag = tag;
		this.message = message;
		this.level = level;
		this.timestamp = timestamp;
		this.data = data;
		this.thread = thread;
	}

	public String getTag() {
		return tag;
	}

	public String getMessage() {
		return message;
	}

	public String getLevel() {
		return level;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public String getData() {
		return data;
	}

	public String getThread() {
		return thread;
	}
}
