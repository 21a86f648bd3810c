/*
 * Adds no behavior of its own; its constructor passes both arguments on unchanged, so it connects,
 * caches and reports exactly as the base wrapper does.
 */
package com.pelnotra.picnic.extractUUID;

import android.app.Activity;

/**
 * The library's name for com.ixrivik.extractUUID.BleWrapper.
 */
public class BleWrapper extends com.ixrivik.extractUUID.BleWrapper {

	public BleWrapper(Activity parent, ConnectionCallbacks callback) {
		super(parent, callback);
	}
}
