/*
 * Turns phone motion-sensor events into timestamped text rows for the shared Connection queue.
 * startConnection looks up the sensor service and keeps the accelerometer; readData, res and
 * resumeConnection register one listener for each sensor held, and pauseConnection or
 * destroyConnection unregister it. Each accelerometer event is gravity-filtered into
 * linear_acceleration and formatted as text. A row is queued only when more than getSampleRate()
 * milliseconds have passed since the last queued one, and WriteToDB is raised at a twentyfold
 * longer interval. The connected flag lives here and is set by each lifecycle call.
 */
package com.pelnotra.connection;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SensorConnection extends Connection{

	/**
	 * Looked up in startConnection and used by every register and unregister call below.
	 */
	private SensorManager mSensorManager;
	/**
	 * Held only when the device has a default accelerometer; the null checks below skip
	 * registration otherwise.
	 */
	private Sensor mAccelerometer;
	/**
	 * Like mMagnetometer, registered only when non-null; these two feed the gyroscope and magnetic
	 * branches of the listener.
	 */
	private Sensor mGyroscope;
	private Sensor mMagnetometer;
	
	/**
	 * Latest gravity-removed acceleration, overwritten in place by each accelerometer event and
	 * handed out as the same array by getAcceleration.
	 */
	float[] linear_acceleration = new float[3];
	private float axisX;
	private float axisY;
	private float axisZ;
	private float uTX;
	private float uTY;
	private float uTZ;
	/**
	 * Becomes non-null on the first accelerometer event and stays so; from then on any sensor
	 * event may queue a row.
	 */
	private String accStr = null;
	/**
	 * Written by the gyroscope and magnetometer branches but reset to "-" just before each row is
	 * built, so queued rows carry "-" in these places.
	 */
	private String gyroStr = null;
	private String magStr = null;
    /**
     * Wall-clock millis of the last queued row; starting at 0 means the first row is queued.
     */
    private long OldtimeInMillis = 0;
    /**
     * Wall-clock millis when WriteToDB was last raised, also starting at 0 so the first row raises
     * it.
     */
    private long oldDBRecordedTimeInMillis = 0;
	
	/**
	 * Blank comma-separated placeholder that Workspace puts into a combined row when this
	 * connection returns no reading.
	 */
	public static final String EMPTY_DATA = " , , , , , , , , , ";
	private static String TAG = "com.inneractive";	
	int range = 0;

	private boolean mConnected = false;
	
		
	public SensorConnection(Context context) {
		super(context, "MOB_KEY");
	}

	@Override
	public void startConnection() {
		Log.i(TAG,"Starting Sensor Connection...");
		mSensorManager = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);

		// Only the accelerometer is taken; without one the connection stays unconnected and no
		// observer update is sent.
		if(mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)!=null){
			mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    		this.setConnected(true);
    		// A null data object falls to the last branch of Workspace.updateObserver, which
    		// reports it as a connection update.
    		observer.updateObserver(this, null, null, "", null);
		}
	}

	@Override
	public void destroyConnection() {
		// The manager is null before startConnection, and the flag stops a second call from
		// unregistering again.
		if(mSensorManager!=null && isConnected()) {
			mSensorManager.unregisterListener(sensorEventListener);
			this.setConnected(false);
		}
	}
	
	@Override
	public void res() {
		
		// Registers the accelerometer only, unlike resumeConnection, and marks connected only when
		// one is held.
		if (mAccelerometer != null) {
			mSensorManager.registerListener(sensorEventListener, mAccelerometer, SensorManager.SENSOR_DELAY_FASTEST);
			this.setConnected(true);
		}
	}

	@Override
	public void resumeConnection() {
		clearQueues();
		
		if (mAccelerometer != null) {
		    mSensorManager.registerListener(sensorEventListener, mAccelerometer, SensorManager.SENSOR_DELAY_FASTEST);
		}
		
		if (mGyroscope != null) {
		    mSensorManager.registerListener(sensorEventListener, mGyroscope, SensorManager.SENSOR_DELAY_FASTEST);
		}
		
		if (mMagnetometer != null) {
		    mSensorManager.registerListener(sensorEventListener, mMagnetometer, SensorManager.SENSOR_DELAY_FASTEST);
		}	
		// The flag is set even when no sensor was registered.
		this.setConnected(true);
	}

	@Override
	public void pauseConnection() {
		if(isConnected()) {
			// Unregistering the listener stops it for every sensor it was registered with.
			mSensorManager.unregisterListener(sensorEventListener);
			this.setConnected(false);
		}
	}	


	/**
	 * Returns the live array, so callers see later events' values without calling again.
	 */
	public float[] getAcceleration() {
		return linear_acceleration;
	}

	@Override
	public boolean isConnected() {
		return this.mConnected;
	}

	@Override
	public void setConnected(boolean connected) {
		this.mConnected = connected;
	}

	@Override
	public void readData() {

		// Called on each Workspace timer tick, so registration is repeated on every call rather
		// than done once.
		if (mAccelerometer != null) {					
		    mSensorManager.registerListener(sensorEventListener, mAccelerometer, SensorManager.SENSOR_DELAY_FASTEST);
		}
		
		if (mGyroscope != null) {	
		    mSensorManager.registerListener(sensorEventListener, mGyroscope, SensorManager.SENSOR_DELAY_FASTEST);
		}
		
		if (mMagnetometer != null) {
		    mSensorManager.registerListener(sensorEventListener, mMagnetometer, SensorManager.SENSOR_DELAY_FASTEST);
		}
		Date regstime= new Date();
		Log.i("com.IAD.TimeDelayTest", "Registed the Listener- "+formatter.format(regstime)+ " Reg for cal-" +regstime.getTime() );
	}
	SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());
	private SensorEventListener sensorEventListener = new SensorEventListener() {

		// Filter weight: each event keeps 80% of the previous gravity estimate and takes 20% of
		// the new reading.
		final float alpha = 0.8f; 
		// low-pass filtered gravity, kept across events
		float[] gravity = new float[3];
		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {}

		@Override
		public void onSensorChanged(SensorEvent event) {
			
			Date regstime= new Date();
			Log.i("com.IAD.TimeDelayTest", "sensor call back "+formatter.format(regstime)+ " Reg for cal-" +regstime.getTime() );

			Sensor sensor = event.sensor;
			if(sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			    // From a zero start, a steady Z reading of 9.8 gives gravity 1.96 and linear 7.84
			    // after one event, then 3.528 and 6.272, so linear values start high and decay as
			    // gravity converges.
			    gravity[0] = alpha * gravity[0] + (1 - alpha) * event.values[0];
			    gravity[1] = alpha * gravity[1] + (1 - alpha) * event.values[1];
			    gravity[2] = alpha * gravity[2] + (1 - alpha) * event.values[2];			    
			    linear_acceleration[0] = event.values[0] - gravity[0];
			    linear_acceleration[1] = event.values[1] - gravity[1];
			    linear_acceleration[2] = event.values[2] - gravity[2];
			    accStr =  String.format(Locale.US, "%f,  %f, %f", linear_acceleration[0], linear_acceleration[1], linear_acceleration[2]);
			}
			else if (sensor.getType() == Sensor.TYPE_GYROSCOPE){
				
				// Gyroscope readings are stored raw, with no filtering.
				axisX = event.values[0]; 
	            axisY = event.values[1]; 
	            axisZ = event.values[2];
				gyroStr = String.format(Locale.US, "%f,  %f, %f", axisX, axisY, axisZ);			
			}
			
			else if (sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD){
				
				uTX = event.values[0]; 
	            uTY = event.values[1]; 
	            uTZ = event.values[2];
	            magStr = String.format(Locale.US, "%f,  %f, %f", uTX, uTY, uTZ);			
			}
			
			
			// Rows wait for the first accelerometer event, but after that a gyroscope or magnetic
			// event can also queue one, reusing the latest accelerometer text.
			if(accStr != null) {
				
				gyroStr = magStr ="-";
				Date timestamp = new Date();
				// convert the event's nanosecond timestamp to wall-clock milliseconds
			    long timeInMillis = timestamp.getTime() + (event.timestamp - System.nanoTime()) / 1000000L;
			    timestamp.setTime(timeInMillis);
			    String data = String.format("%s,%s,%s",accStr,gyroStr,magStr);
			    
			    // With getSampleRate() at 20, an event 15 ms after the last queued row is skipped
			    // and one 21 ms after is queued; exactly 20 is skipped because the test is strict.
			    long timeDelay = timeInMillis - OldtimeInMillis;
    			int collectionrate =(int)getSampleRate();   
			    if( timeDelay > collectionrate ){
    			    addToQueue("", data, timestamp, "", "");
    			    OldtimeInMillis = timeInMillis;
    			    
    			    Date regstime1= new Date();
    				Log.i("com.IAD.TimeDelayTest", "comapare delay- "+formatter.format(regstime1)+ " Reg for cal-" +regstime.getTime() );
      			}
			    
		   
		    	// The database flag uses twenty times that interval, 400 ms at a rate of 20, and
		    	// keeps its own last time apart from the queue's.
		    	if((timeInMillis - oldDBRecordedTimeInMillis) > (collectionrate*20) ){
		   		      
		   		  		WriteToDB=true;			   
		   		  		oldDBRecordedTimeInMillis= timeInMillis;
		   		  		
		   		  	Date regstime1= new Date();
		   			Log.i("com.IAD.TimeDelayTest", "Adding to DB- "+formatter.format(regstime1)+ " Reg for cal-" +regstime.getTime() );
    	   		}
			}
			
		}
	};
}
