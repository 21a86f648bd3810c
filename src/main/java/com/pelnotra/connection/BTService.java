/*
 * Long-running local service that takes the Workspace singleton when it is created, returns
 * START_STICKY so the system recreates it after it is killed, and hands in-process clients the
 * same instance through LocalBinder.
 */
package com.pelnotra.connection;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

public class BTService extends Service {
	private final static String TAG = BTService.class.getSimpleName();

	
	private Workspace workspace;

	
	private final IBinder mbinder = new LocalBinder();

	@Override
	public void onCreate() {
		super.onCreate();
		 workspace = Workspace.getSingleton(getBaseContext(), null);	 
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i("LocalService", "Received start id " + startId + ": " + intent);
		// We want this service to continue running until it is explicitly
		// stopped, so return sticky.
		Toast.makeText(this, "Starting the Demo Service", Toast.LENGTH_SHORT).show();
		return START_STICKY;
	}

	@Override
	public void onDestroy() {


	}

	@Override
	public IBinder onBind(Intent intent) {
		return mbinder;
	}

	public class LocalBinder extends Binder {
		/**
		 * Package-private, so only classes in this package can reach the instance through the
		 * binder.
		 */
		BTService getService() {
			return BTService.this;
		}
	}

	@Override
	public boolean onUnbind(Intent intent) {

		// Returning false means onRebind is not called when clients bind again.
		return false;
	}
}
