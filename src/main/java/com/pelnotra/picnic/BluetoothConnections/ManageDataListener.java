package com.pelnotra.picnic.BluetoothConnections;

import java.util.Date;

/* 
 * Passes data received by the connections on to the service.
 */

public interface ManageDataListener {
	
	/**
	 * Receives one reading: status, decoded text, time and raw bytes.
	 */
	public void onDataReceive(String status, Data recvData,  String recvText, Date datetime, byte[] recvRaw);
}
