/*
 * Stand-in for the Zephyr BioHarness SDK, which no registry serves; see ZephyrProtocol for the wire
 * layout it reads.
 */
package zephyr.android.BioHarnessBT;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Opens an RFCOMM socket to the strap when made; start tells the listeners it is connected.
 */
public class BTClient {

	private static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");
	private final CopyOnWriteArrayList<ConnectListenerImpl> listeners = new CopyOnWriteArrayList<ConnectListenerImpl>();
	private final BluetoothDevice device;
	private BluetoothSocket socket;
	private boolean connected = false;

	public BTClient(BluetoothAdapter adapter, String macAddress) {
		device = adapter.getRemoteDevice(macAddress);
		try {
			socket = device.createRfcommSocketToServiceRecord(SERIAL_PORT);
			socket.connect();
			connected = true;
		} catch (IOException e) {
			connected = false;
		}
	}

	public boolean IsConnected() {
		return connected;
	}

	public BluetoothDevice getDevice() {
		return device;
	}

	public BluetoothSocket getComms() {
		return socket;
	}

	public void addConnectedEventListener(ConnectListenerImpl listener) {
		listeners.add(listener);
	}

	public void removeConnectedEventListener(ConnectListenerImpl listener) {
		listeners.remove(listener);
	}

	public void start() {
		for (ConnectListenerImpl listener : listeners) {
			listener.Connected(new ConnectedEvent<BTClient>(this));
		}
	}

	public void Close() {
		connected = false;
		try {
			socket.close();
		} catch (IOException e) {
			// already closed
		}
	}
}
