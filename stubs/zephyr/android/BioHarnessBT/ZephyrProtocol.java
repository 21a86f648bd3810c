/*
 * Stand-in for the Zephyr BioHarness SDK, which no registry serves: only what the app calls.
 *
 * Wire layout (the stand-in's own): each packet is STX (0x02), message id, payload length N,
 * N payload bytes, ETX (0x03). Every payload starts with a 9-byte header: sequence number (1),
 * year (2, little-endian), month (1), day (1), milliseconds of the day (4, little-endian).
 * After it, values are little-endian:
 *   0x20 general:       heart rate (2), respiration rate in tenths (2), posture (2, signed),
 *                       ECG amplitude in thousandths (2), breathing-wave amplitude in thousandths (2)
 *   0x21 breathing:     19 samples (2 each, signed)
 *   0x22 ECG:           the rest of the payload, samples of 2 bytes each (signed)
 *   0x25, 0x2A accel:   21 samples of x, y, z (2 each, signed, hundredths of g)
 */
package zephyr.android.BioHarnessBT;

import android.bluetooth.BluetoothSocket;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Reads packets from the strap's socket on a thread of its own and hands the kinds the request
 * enables to its listeners.
 */
public class ZephyrProtocol {

	private final CopyOnWriteArrayList<ZephyrPacketListener> listeners = new CopyOnWriteArrayList<ZephyrPacketListener>();
	private final PacketTypeRequest request;

	public ZephyrProtocol(final BluetoothSocket comms, PacketTypeRequest request) {
		this.request = request;
		Thread reader = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					DataInputStream in = new DataInputStream(comms.getInputStream());
					while (true) {
						if (in.readUnsignedByte() != 0x02) continue;
						int msgId = in.readUnsignedByte();
						byte[] payload = new byte[in.readUnsignedByte()];
						in.readFully(payload);
						if (in.readUnsignedByte() == 0x03 && enabled(msgId)) {
							for (ZephyrPacketListener listener : listeners) {
								listener.ReceivedPacket(new ZephyrPacketEvent(new ZephyrPacketArgs(msgId, payload)));
							}
						}
					}
				} catch (IOException e) {
					// the socket was closed
				}
			}
		}, "ZephyrProtocol");
		reader.setDaemon(true);
		reader.start();
	}

	private boolean enabled(int msgId) {
		switch (msgId) {
		case 0x20: return request.GP_ENABLE;
		case 0x21: return request.BREATHING_ENABLE;
		case 0x22: return request.ECG_ENABLE;
		case 0x25:
		case 0x2A: return request.ACCELEROMETER_ENABLE;
		default: return false;
		}
	}

	public void addZephyrPacketEventListener(ZephyrPacketListener listener) {
		listeners.add(listener);
	}
}
