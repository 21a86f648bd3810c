/*
 * Tracks a serial-port Bluetooth link through broadcast intents from Bluetooth3Service.
 * processReceivedData sets the connected flag on connect and disconnect intents, and on data
 * intents it replaces sppCurrentData and logs it; getCurrentData hands that string back. The
 * filter lists exactly the three actions processReceivedData tests.
 */
package com.pelnotra.picnic.BluetoothConnections;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.pelnotra.picnic.Bluetooth.BTConnection;
import com.pelnotra.picnic.Bluetooth.Bluetooth3Service;
import com.pelnotra.picnic.Bluetooth.BluetoothService;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SPPConnection extends BTConnection {

	/**
	 * Starts empty, so getCurrentData returns "" until the first data intent. Each data intent
	 * replaces it rather than appending, and it becomes null if that intent lacks EXTRA_DATA.
	 */
	private String sppCurrentData = "";
	
	public SPPConnection(Context context, String deviceName, String deviceAddr) {
		super(context, deviceName, deviceAddr, "SPP_KEY");
	}
	
	@Override
	protected Class<? extends BluetoothService> getServiceClass() {
		return Bluetooth3Service.class;
	}

	@Override
	protected void processReceivedData(Context context, Intent intent) {
		final String action = intent.getAction();
		if (Bluetooth3Service.ACTION_CONNECTED.equals(action)) {
			setConnected(true);
		} else if (Bluetooth3Service.ACTION_DISCONNECTED.equals(action)) {
			setConnected(false);
		} else if (Bluetooth3Service.ACTION_DATA_AVAILABLE.equals(action)) {
			sppCurrentData = intent.getStringExtra(Bluetooth3Service.EXTRA_DATA);

			Date date = new Date();
			// The time is the moment of receipt on the phone and is used only in the log line.
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault() );
	      
					
			Log.i("2. SPP - Data - ", formatter.format(date)+" "+sppCurrentData);
			
		}
		
		
	}

	@Override
	protected IntentFilter getUpdateIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Bluetooth3Service.ACTION_CONNECTED);
		intentFilter.addAction(Bluetooth3Service.ACTION_DISCONNECTED);
		intentFilter.addAction(Bluetooth3Service.ACTION_DATA_AVAILABLE);
		
		return intentFilter;
	}
	
	@Override
	public String getCurrentData(Date timeDrawing, int precisMillis) {
		// Both arguments are ignored; every call returns the last received string, even if it was
		// returned before.
		return sppCurrentData;
		
	}

	@Override
	public void readData() {
		
	}

}
