/*
 * Adds nothing to the base services adapter; it only names it in this package.
 */
package com.pelnotra.picnic.extractUUID;

import android.app.Activity;

/**
 * The library's name for com.ixrivik.extractUUID.ServicesListAdapter.
 */
public class ServicesListAdapter extends com.ixrivik.extractUUID.ServicesListAdapter {

	public ServicesListAdapter(Activity parent) {
		super(parent);
	}
}
