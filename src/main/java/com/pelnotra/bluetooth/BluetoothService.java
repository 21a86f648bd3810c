/*
 * Base for services that hold one Bluetooth link and are reached by binding. A bound client gets
 * the instance through LocalBinder, then calls initialize and connect in that order and disconnect
 * at the end.
 */
package com.pelnotra.bluetooth;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * A bound service that keeps one Bluetooth link; BTConnection binds it, initializes it and
 * connects it to the device's address.
 */
public abstract class BluetoothService extends Service {

	/**
	 * Lets a client in the same process reach the service object directly.
	 */
	public class LocalBinder extends Binder {
		public BluetoothService getService() {
			return BluetoothService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Each bind gets a fresh binder, and all of them point at this one instance.
		return new LocalBinder();
	}

	/** Returns false where the device has no Bluetooth. */
	public abstract boolean initialize();

	/** Starts connecting; the outcome arrives as a broadcast. */
	public abstract boolean connect(String address);

	/**
	 * Ends the link started by connect.
	 */
	public abstract void disconnect();
}
