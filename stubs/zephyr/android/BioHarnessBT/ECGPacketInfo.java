/*
 * Stand-in for the Zephyr BioHarness SDK, which no registry serves; see ZephyrProtocol for the wire
 * layout it reads.
 */
package zephyr.android.BioHarnessBT;

public class ECGPacketInfo extends PacketInfo {

	public ECGPacketInfo() {
	}

	/** The listener that reads with it; not used. */
	public ECGPacketInfo(ConnectListenerImpl listener) {
	}

	public short[] GetECGSamples(byte[] payload) {
		return samples(payload, HEADER, (payload.length - HEADER) / 2);
	}
}
