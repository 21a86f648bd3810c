/*
 * Test screen that drives one IADConnection with buttons and shows what it reports. A partial wake
 * lock is taken in onCreate and released in onDestroy, so the CPU stays awake while the screen
 * exists, even with the display off. The connection gets a new MySQLiteHelper and this activity as
 * its observer. The buttons start or tear down the connection, write the epoch time, and read the
 * time characteristic, and results come back through updateObserver and updateRead.
 */
package com.pelnotra.smartbluetooth;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelnotra.connection.Connection;
import com.pelnotra.connection.ConnectionObserver;
import com.pelnotra.connection.IADConnection;

import java.util.Date;

/**
 * Silences lint's wake lock warning; the lock acquired in onCreate is released in onDestroy.
 */
@SuppressLint("Wakelock")
public class ConnectionTester extends Activity implements ConnectionObserver{

	private Button connectButton,disconnectButton,timeSendButton,timeReadButton;
	private IADConnection connection;
	private TextView currentValue,deviceAddressTextView,timeCharTextView,statusTextView;
	PowerManager.WakeLock wl;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
		wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "sessionwl");
		if(!wl.isHeld()){
			// acquire() with no timeout holds the lock until release() in onDestroy.
			wl.acquire();
		}
	
		setContentView(R.layout.testview);
		deviceAddressTextView=(TextView)findViewById(R.id.deviceaddress);
		connectButton = (Button) findViewById(R.id.connectbtn);
		disconnectButton = (Button) findViewById(R.id.disconnectbtn);
		
		timeCharTextView=(TextView)findViewById(R.id.charView);
		timeSendButton=(Button)findViewById(R.id.writetimebtn);
		timeReadButton=(Button)findViewById(R.id.readtimebtn);
		statusTextView=(TextView)findViewById(R.id.statustextview);
		currentValue=(TextView)findViewById(R.id.timevaluetxtview);
		
		connection=new IADConnection(this,"IAD Test","");
		connection.setObserver(this);
		connection.setDbHelper(new MySQLiteHelper(this));
		
		connectButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				connection.startConnection();				
			}
		});

		disconnectButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				connection.destroyConnection();				
			}
		});
		timeSendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				connection.setEpochTime();
				
			}
		});
		timeReadButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				connection.readTimeCharacteristic();
				
			}
		});
		
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The connection is torn down before the lock is released, so the CPU stays awake until
		// teardown finishes.
		connection.destroyConnection();
		wl.release();
	}


	@Override
	public void updateObserver(Connection source, Object data, Date timestamp,
	String bpm, byte[] raw) {
	// data is cast to String, so a non-String payload throws ClassCastException. The address and
	// characteristic UUID are read again on every update.
	statusTextView.setText((String) data);
	deviceAddressTextView.setText(connection.getDeviceAddress());
	timeCharTextView.setText(connection.getTimeCharacteristicUUID());
	currentValue.setText((String) data);

	}
	/**
	 * Shows the value read back from a characteristic.
	 */
	@Override
	public void updateRead(Connection source, Object data, String read,
			byte[] rawdata, Date time) {
		currentValue.setText(read);
	}
}
