/*
 * Serial Bluetooth connection built on BTConnection, which runs Bluetooth3Service as returned by
 * getServiceClass. Broadcasts that pass getUpdateIntentFilter arrive in processReceivedData. There
 * they set the connected state or store the latest text payload, and getCurrentData returns that
 * payload.
 */
package com.pelnotra.connection;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.pelnotra.bluetooth.Bluetooth3Service;
import com.pelnotra.bluetooth.BluetoothService;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SPPConnection extends BTConnection {

    /**
     * Holds only the latest payload. Every data broadcast replaces it.
     */
    private String sppCurrentData = "";

    public SPPConnection(Context context, String mDeviceName, String mDeviceAddress) {
        super(context, mDeviceName, mDeviceAddress,"SPP_KEY");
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
            // getStringExtra returns null when the extra is absent, so the stored data can become
            // null.
            sppCurrentData = intent.getStringExtra(Bluetooth3Service.EXTRA_DATA);
            Date timestamp = new Date();
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS",Locale.getDefault());
            Log.i("2. SPP - Data - ",formatter.format(timestamp)+" "+sppCurrentData);
        }
    }

    @Override
    protected IntentFilter getUpdateIntentFilter() {
        // Intent filter for receiving BT updates
        final IntentFilter intentFilter = new IntentFilter();
        // These actions must match the ones handled in processReceivedData, or those broadcasts
        // are never received.
        intentFilter.addAction(Bluetooth3Service.ACTION_CONNECTED);
        intentFilter.addAction(Bluetooth3Service.ACTION_DISCONNECTED);
        intentFilter.addAction(Bluetooth3Service.ACTION_DATA_AVAILABLE);
        return intentFilter;
    }

    @Override
    public void readData() {

    }

    /**
     * Ignores timestamp and precision and returns whatever the last data broadcast delivered, or
     * an empty string before any broadcast has arrived.
     */
    @Override
    public String getCurrentData(Date timestamp, int precision) {
        return sppCurrentData;
    }
}
