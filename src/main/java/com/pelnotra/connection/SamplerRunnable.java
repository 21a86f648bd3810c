/*
 * Runnable base that holds the time a sample was taken. The constructor needs a non-null Date and
 * stores a clone of it.
 */
package com.pelnotra.connection;

import java.util.Date;

public abstract class SamplerRunnable implements Runnable  {

	private Date sampleTimestamp;

	public SamplerRunnable(Date sampleTimestamp) {
		this.setSampleTimestamp((Date) sampleTimestamp.clone());
	}

	public Date getSampleTimestamp() {
		return sampleTimestamp;
	}

	/**
	 * Stores the reference as given, so later changes to that Date object are visible here.
	 */
	public void setSampleTimestamp(Date sampleTimestamp) {
		this.sampleTimestamp = sampleTimestamp;
	}
}
