/*
 * Shows the BH3 options screen as a four-row list built by BH3OptionsListAdapter, and holds the
 * preference keys and intent extra name that the adapter reads and writes. The selection listener
 * set here does nothing; each row acts through its own Scan button or toggle.
 */
package com.pelnotra.smartbluetooth;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

public class BH3OptionsActivity extends Activity {
	/**
	 * Intent extra name; the adapters here put a boolean under it when they start
	 * DeviceScanActivity.
	 */
	public static String SCAN_V4_DEVICE = "scanV4Device";
	/**
	 * Keys in the default SharedPreferences for the three toggles; the adapter reads them with
	 * false as the default when a key is absent.
	 */
	public static final String ECG_ENABLE = "ecg_enable";
	public static final String BREATHING_ENABLE = "breathing_enable";
	public static final String ACC_ENABLE = "acc_enable";
	public static final String ECG_ADDR = "ecg_addr";
	public static final String BREATHING_ADDR = "breathing_addr";
	public static final String ACC_ADDR = "acc_addr";
	
	
	/**
	 * Row labels by position: index 0 is the Scan row, and 1 to 3 are the ECG, breathing and acc
	 * toggles.
	 */
	String[] bh3values = {"BH3-Device Option","ECG","Breathing","Acc"};
	private ListView listbh3;
	private ListAdapter BH3ListAdapter;
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.bh3options);
		listbh3 = (ListView) findViewById(R.id.bhoptionslist);
		BH3ListAdapter =  new BH3OptionsListAdapter(this,bh3values);
		
		listbh3.setAdapter(BH3ListAdapter);

		listbh3.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

		
		
	}
}
