/*
 * Narrows the bound service to this library's type: its LocalBinder returns this class, so
 * BTConnection can cast the binder and call the abstract methods.
 */
package com.pelnotra.picnic.Bluetooth;

import android.content.Intent;
import android.os.IBinder;

/**
 * The library's com.pelnotra.bluetooth.BluetoothService, whose binder hands out the library type.
 */
public abstract class BluetoothService extends com.pelnotra.bluetooth.BluetoothService {

	/**
	 * Overrides getService with a narrower return type, so a caller holding this binder needs no
	 * cast.
	 */
	public class LocalBinder extends com.pelnotra.bluetooth.BluetoothService.LocalBinder {
		@Override
		public BluetoothService getService() {
			return BluetoothService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Must return this LocalBinder and not the parent's, or the cast in BTConnection fails.
		return new LocalBinder();
	}
}
