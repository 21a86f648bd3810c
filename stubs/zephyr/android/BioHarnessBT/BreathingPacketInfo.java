/*
 * Stand-in for the Zephyr BioHarness SDK, which no registry serves; see ZephyrProtocol for the wire
 * layout it reads.
 */
package zephyr.android.BioHarnessBT;

public class BreathingPacketInfo extends PacketInfo {

	public BreathingPacketInfo() {
	}

	/** The listener that reads with it; not used. */
	public BreathingPacketInfo(ConnectListenerImpl listener) {
	}

	public short[] GetBreathingSamples(byte[] payload) {
		return samples(payload, HEADER, 19);
	}
}
