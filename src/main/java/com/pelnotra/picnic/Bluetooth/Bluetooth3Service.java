/*
 * Connects to a device over RFCOMM with the standard Serial Port Profile UUID and turns its byte
 * stream into broadcasts. connect returns at once while a worker thread opens the socket, reads
 * chunks and hands each one to the parser, whose values are broadcast one by one. The socket is
 * shared between that thread and disconnect, whose close ends the read loop. Connected, data and
 * disconnected are sent as separate intent actions for BTConnection subclasses to filter on.
 */
package com.pelnotra.picnic.Bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.pelnotra.picnic.BluetoothConnections.BasicDataParser;
import com.pelnotra.picnic.BluetoothConnections.DataParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

/**
 * Serial-port (SPP) link over RFCOMM: reads the device's stream on a thread of its own, parses it
 * with BasicDataParser and broadcasts connected, disconnected and each new value.
 */
public class Bluetooth3Service extends BluetoothService {

	/**
	 * A client's IntentFilter must use these exact strings to receive the updates.
	 */
	public static final String ACTION_CONNECTED = "com.st.serialportmonitor.bt3.ACTION_CONNECTED";
	public static final String ACTION_DISCONNECTED = "com.st.serialportmonitor.bt3.ACTION_DISCONNECTED";
	public static final String ACTION_DATA_AVAILABLE = "com.st.serialportmonitor.bt3.ACTION_DATA_AVAILABLE";
	/**
	 * The key under which each parsed value travels in an ACTION_DATA_AVAILABLE intent.
	 */
	public static final String EXTRA_DATA = "com.example.bluetooth.le.EXTRA_DATA";
	private static final String TAG = Bluetooth3Service.class.getSimpleName();
	private static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");

	/**
	 * What a DataParser hands each parsed value to.
	 */
	public interface MyCallable {
		/**
		 * Called once for each value the parser finds in a chunk.
		 */
		void call(String value);
	}

	private BluetoothAdapter mBluetoothAdapter;
	private BluetoothSocket mSocket;
	/**
	 * One parser instance serves every connect of this service.
	 */
	private final DataParser mParser = new BasicDataParser();

	@Override
	public boolean initialize() {
		BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		mBluetoothAdapter = manager == null ? null : manager.getAdapter();
		return mBluetoothAdapter != null;
	}

	@Override
	public boolean connect(final String address) {
		if (mBluetoothAdapter == null || address == null) return false;
		final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
		// The socket connect and the reads block, so they run on a named thread of their own
		// instead of the caller's.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					mSocket = device.createRfcommSocketToServiceRecord(SERIAL_PORT);
					// Blocks until the link is up or throws IOException, which skips straight to
					// the disconnected broadcast.
					mSocket.connect();
					broadcastUpdate(ACTION_CONNECTED, null);
					InputStream in = mSocket.getInputStream();
					// The buffer is reused for every read, so parse must use only the first bytes
					// entries.
					byte[] buffer = new byte[1024];
					int bytes;
					// Ends when read returns -1 at the end of the stream or throws because the
					// socket was closed.
					while ((bytes = in.read(buffer)) > 0) {
						mParser.parse(buffer, bytes, new MyCallable() {
							@Override
							public void call(String value) {
								broadcastUpdate(ACTION_DATA_AVAILABLE, value);
							}
						});
					}
				} catch (IOException e) {
					Log.i(TAG, "Serial link closed - " + e);
				}
				// Sent after every exit from the loop or failure, so each run ends with exactly
				// one disconnected broadcast.
				broadcastUpdate(ACTION_DISCONNECTED, null);
			}
		}, TAG).start();
		// Only means the thread was started; success or failure arrives by broadcast.
		return true;
	}

	@Override
	public void disconnect() {
		try {
			// Closing from another thread makes the blocked read throw, which ends the worker and
			// sends ACTION_DISCONNECTED.
			if (mSocket != null) mSocket.close();
		} catch (IOException e) {
			Log.i(TAG, "Closing the serial link - " + e);
		}
	}

	private void broadcastUpdate(String action, String value) {
		Intent intent = new Intent(action);
		// Connected and disconnected broadcasts carry no extra.
		if (value != null) intent.putExtra(EXTRA_DATA, value);
		sendBroadcast(intent);
	}
}
