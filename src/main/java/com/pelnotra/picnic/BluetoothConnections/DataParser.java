/*
 * Base parser whose default `parse` ignores its input; subclasses override it.
 */
package com.pelnotra.picnic.BluetoothConnections;

import com.pelnotra.picnic.Bluetooth.Bluetooth3Service;

public abstract class DataParser {
	
	public void parse(byte[] data, int bytes, final Bluetooth3Service.MyCallable myCallable){}
	
}
