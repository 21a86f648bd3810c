/*
 * Supplies a fixed two-row list whose rows each open DeviceScanActivity when tapped. The
 * "Bluetooth-3" row passes false under the SCAN_V4_DEVICE extra and starts the scan plainly. The
 * "Bluetooth-4" row passes true and starts it for a result with request code 0. Labels and click
 * listeners are set only when a row is freshly inflated.
 */
package com.pelnotra.smartbluetooth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelnotra.bluetooth.DeviceScanActivity;

public class BluetoohNameServiceListAdapter extends BaseAdapter {
	
	
	private Context context;
	private LayoutInflater mInflater;
	public boolean mScanning=false;
	public boolean deviceFoundScanBtn=false;
	private class FieldReferences {
		TextView BluetoothName;
	}

	/**
	 * par must be an Activity. It is stored as a Context and cast back to Activity when a result
	 * is needed.
	 */
	public BluetoohNameServiceListAdapter(Activity par,ListView mListView) {
		
		mInflater = par.getLayoutInflater();
		context = par;
		
	}
	
	@Override
	public int getCount() {
		
		// Two fixed rows, position 0 and position 1.
		return 2;
	}

	@Override
	public Object getItem(int arg0) {
		return 0;
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}
	

	@Override
	public View getView(final int position, View convertView, ViewGroup pv) {
		View searchView = convertView;

			if (searchView == null) {
				FieldReferences fields;
				searchView = mInflater.inflate(R.layout.bluetoothservice, null);
				
				fields = new FieldReferences();
				fields.BluetoothName = (TextView) searchView
						.findViewById(R.id.textView1);
				
				searchView.setTag(fields);

				if(position == 0)
				{
					fields.BluetoothName.setText("Bluetooth-3");
					fields.BluetoothName.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent i = new Intent(context, DeviceScanActivity.class);
							i.putExtra(IADSettingsActivity.SCAN_V4_DEVICE, false);
					
							context.startActivity(i);
						}
					});
				}
				else if(position == 1)
				{
					fields.BluetoothName.setText("Bluetooth-4");
					fields.BluetoothName.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent i = new Intent(context, DeviceScanActivity.class);
							// True selects the v4 scan, and the result returns to the Activity's
							// onActivityResult with request code 0, which is why the context is
							// cast.
							i.putExtra(IADSettingsActivity.SCAN_V4_DEVICE, true);
							
							((Activity) context).startActivityForResult(i, 0);
						}
					});
				}

			
			}
	
		return searchView;

	

	}

	public void clearList() {
		
	}

}
