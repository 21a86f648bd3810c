/*
 * Reads the phone's motion sensors and queues accelerometer readings with the gravity component
 * removed. startConnection looks up the SensorManager and accelerometer and marks the connection
 * up, but listeners are registered only in res, resumeConnection or readData, so startConnection
 * must run first for those to register anything. sensorEventListener filters each accelerometer
 * event, builds a CSV row and queues it at most once per sample interval via addToQueue. A
 * separate timer copies enableDB into WriteToDB every 20 intervals. pauseConnection and
 * destroyConnection unregister the listener.
 */
package com.pelnotra.picnic.BluetoothConnections;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SensorConnection extends Connection {

//	values
	private float axisX;
	private float axisY;
	private float axisZ;
	private float uTX;
	private float uTY;
	private float uTZ;
	private static String TAG = "com.inneractive";
	public static final String EMPTY_DATA = " , , , , , , , , , ";
	/**
	 * Shared between the listener, which overwrites it on each accelerometer event, and
	 * getAcceleration, which returns this same array.
	 */
	float[] linear_acceleration = new float[3];
	
	
	private SensorManager mSensorManager;
	private Sensor mAccelerometer;
	private Sensor mGyroscope;
	private Sensor mMagnetometer;
	
	private String accStr = null;
	private String  gyroStr = null;
	private String magStr = null;
	
	/**
	 * Wall-clock times of the last queued row and the last WriteToDB update; both start at 0, so
	 * the first accelerometer event normally passes each gate.
	 */
	private long OldtimeInMillis=0;
	private long oldDBRecordedTimeInMillis=0;
	int range =0;
	private boolean mConnected = false;
	
	SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault() );
		
	public SensorConnection(Context context){
		super(context, "MOB_KEY");
	}

	/**
	 * If no accelerometer exists, the connection stays down and the observer is not notified.
	 */
	public void startConnection() {
		Log.i(TAG, "Starting Sensor Connection...");
		mSensorManager = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
		if(mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null){
			mAccelerometer  = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			
			setConnected(true);
			observer.updateObserver(this, null, null, "", null);
		}
		
	}

	public void destroyConnection() {
		// The null check lets this run before startConnection has set the manager.
		if (mSensorManager != null && isConnected()) {
			mSensorManager.unregisterListener(sensorEventListener);
			setConnected(false);
		}
	}
	
	public void res(){
		if (mAccelerometer != null) {
			mSensorManager.registerListener(sensorEventListener, mAccelerometer,
					SensorManager.SENSOR_DELAY_FASTEST); 
		}
	}
	/**
	 * Queues are cleared before the listeners are registered, and the flag is set to true even if
	 * no sensor was available.
	 */
	public void resumeConnection() {
		
		clearQueues();
		if (mAccelerometer != null) {
			mSensorManager.registerListener(sensorEventListener, mAccelerometer,
					SensorManager.SENSOR_DELAY_FASTEST); 
		}
		if (mGyroscope != null) {
			mSensorManager.registerListener(sensorEventListener, mGyroscope,
					SensorManager.SENSOR_DELAY_FASTEST);
		}
		if (mMagnetometer != null) {
			mSensorManager.registerListener(sensorEventListener, mMagnetometer, SensorManager.SENSOR_DELAY_FASTEST);
		}
		
		setConnected(true);
	}

	/**
	 * Unregistering with only the listener removes it from every sensor it was registered for.
	 */
	public void pauseConnection() {
		if (isConnected()) {
			mSensorManager.unregisterListener(sensorEventListener);
			setConnected(false);
		}
	}

	private SensorEventListener sensorEventListener = new SensorEventListener() {
		// low-pass filtered gravity, kept across events
		float gravity[] =  new float[3];
		public void onAccuracyChanged(Sensor arg0, int arg1) {}
		public void onSensorChanged(SensorEvent event) {
			Date st = new Date();
			Log.i("com.IAD.TimeDelayTest", "sensor call back "+formatter.format(st)+ " Reg for cal-"+st.getTime());
			
			Sensor sensor = event.sensor;
			
			if (sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
		      // Each event keeps 80% of the gravity estimate and takes 20% of the new reading. From
		      // zero, a first reading of 9.81 gives gravity 1.962 and linear 7.848.
		      final float alpha = (float) 0.8;

		      // Isolate the force of gravity with the low-pass filter.
		      gravity[0] = alpha * gravity[0] + (1 - alpha) * event.values[0];
		      gravity[1] = alpha * gravity[1] + (1 - alpha) * event.values[1];
		      gravity[2] = alpha * gravity[2] + (1 - alpha) * event.values[2];

		      // Remove the gravity contribution with the high-pass filter.
		      linear_acceleration[0] = event.values[0] - gravity[0];
		      linear_acceleration[1] = event.values[1] - gravity[1];
		      linear_acceleration[2] = event.values[2] - gravity[2];
				accStr = String.format(Locale.US, "%f,  %f, %f",
						linear_acceleration[0],
						linear_acceleration[1],
						linear_acceleration[2]);
			} 
			
			else if (sensor.getType() == Sensor.TYPE_GYROSCOPE) { 
				axisX = event.values[0];
				axisY = event.values[1];
				axisZ = event.values[2];
				
				gyroStr = String.format(Locale.US, "%f,  %f, %f",
						axisX,
						axisY,
						axisZ);
			} 
			else if (sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) { 
				uTX = event.values[0];
				uTY = event.values[1];
				uTZ = event.values[2];
				
				magStr = String.format(Locale.US, "%f,  %f, %f",
						uTX, uTY, uTZ);
			} 
			// Once accelerometer data has arrived, every later event of any type reaches this
			// block. gyroStr and magStr are set to "-" first, so queued rows always carry "-" in
			// those two columns.
			if (accStr != null ) {
				gyroStr = "-";
				magStr = "-";
				Date timeDrawing = new Date();
				
				// Convert the event's nanosecond timestamp to wall-clock milliseconds
				long timeInMillis = (timeDrawing.getTime()
			            + (event.timestamp - System.nanoTime()) / 1000000L);
				
				// For an event stamped 5,000,000 ns before System.nanoTime, the offset is -5, so
				// the row is dated 5 ms before now.
				timeDrawing.setTime(timeInMillis);
				
				// Row layout is the three filtered accelerometer values, then "-" and "-".
				String data = String.format("%s,%s,%s",accStr,gyroStr,magStr);
			// Rows are rate-limited strictly. With a 20 ms rate, a row queued at time T blocks
			// events until after T+20, so an event at T+15 is dropped and one at T+21 is queued
			// and becomes the new reference.
			long minusIntInMillis = timeInMillis - OldtimeInMillis;
			int	SensorRateInMillis = (int) getSampleRate();
			/**
			 *	minusIntInMillis>SensorRateInMillis is a condition
			 *	which ensures that the Adding data to queue only happens in sample rate.
			 */
				if(minusIntInMillis>SensorRateInMillis){
				addToQueue("MOB-KEY", data,timeDrawing, "", "");
				OldtimeInMillis=timeInMillis;	
				Date st1 = new Date();
				Log.i("com.IAD.TimeDelayTest", "comapare delay- "+formatter.format(st1)+ " Reg for cal-"+st.getTime());
					}	
				/**
				 *	Enables writing to DB every 20 sample intervals.
				 */
			if((timeInMillis-oldDBRecordedTimeInMillis)>SensorRateInMillis*20){
			// With a 20 ms rate, this runs once more than 400 ms have passed since the last
			// update, copying enableDB into WriteToDB.
			WriteToDB = enableDB;
			oldDBRecordedTimeInMillis=timeInMillis;
			Date st1 = new Date();
			Log.i("com.IAD.TimeDelayTest", "Adding to DB- "+formatter.format(st1)+ " Reg for cal-"+st.getTime());
				}
			}
		}
	};
	
	/**
	 * Returns the live array, not a copy, so its values change as new accelerometer events arrive.
	 */
	public float[] getAcceleration(){
		return linear_acceleration;
		
	}

	@Override
	public boolean isConnected() {
		return mConnected;
	}
	
	public void setConnected(boolean connected){
		mConnected = connected;
	}

	@Override
	public void readData() {
		// Same registration as resumeConnection, but the queues are not cleared and the connected
		// flag is left unchanged.
		if (mAccelerometer != null) {
			mSensorManager.registerListener(sensorEventListener, mAccelerometer,
					SensorManager.SENSOR_DELAY_FASTEST); 
		}
		if (mGyroscope != null) {
			mSensorManager.registerListener(sensorEventListener, mGyroscope,
					SensorManager.SENSOR_DELAY_FASTEST);
		}
		if (mMagnetometer != null) {
			mSensorManager.registerListener(sensorEventListener, mMagnetometer, SensorManager.SENSOR_DELAY_FASTEST);
		}
		
		Date date = new Date();
		Log.i("com.IAD.TimeDelayTest", "Registed the Listener- "+formatter.format(date)+ " Reg for cal-"+date.getTime());
	}
	
	
}
