/*
 * Reuses the base characteristics adapter's rows and changes two views on each one after it is
 * built. Everything else a row shows comes from the base class.
 */
package com.pelnotra.picnic.extractUUID;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.pelnotra.picnic.components.R;

/**
 * com.ixrivik.extractUUID.CharacteristicsListAdapter without the details view: each row's check
 * box is shown, and what is checked fills selectedListString and getSet.
 */
public class CharacteristicsListAdapter extends com.ixrivik.extractUUID.CharacteristicsListAdapter {

	public CharacteristicsListAdapter(Activity parent, BleWrapper mBleWrapper) {
		super(parent, mBleWrapper, null, null, null);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Both changes run after super.getView on every call, so a recycled row gets them again.
		// Clearing the name's listener drops any click handler the base row put there.
		View row = super.getView(position, convertView, parent);
		row.findViewById(R.id.checkChar).setVisibility(View.VISIBLE);
		row.findViewById(R.id.peripheral_list_characteristic_name).setOnClickListener(null);
		return row;
	}
}
