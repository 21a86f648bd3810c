/*
 * Stand-in for the Zephyr BioHarness SDK, which no registry serves; see ZephyrProtocol for the wire
 * layout it reads.
 */
package zephyr.android.BioHarnessBT;

public class GeneralPacketInfo extends PacketInfo {

	public GeneralPacketInfo() {
	}

	/** The listener that reads with it; not used. */
	public GeneralPacketInfo(ConnectListenerImpl listener) {
	}

	public int GetHeartRate(byte[] payload) {
		return read(payload, HEADER);
	}

	public double GetRespirationRate(byte[] payload) {
		return read(payload, HEADER + 2) / 10.0;
	}

	public int GetPosture(byte[] payload) {
		return (short) read(payload, HEADER + 4);
	}

	public double GetECGAmplitude(byte[] payload) {
		return read(payload, HEADER + 6) / 1000.0;
	}

	public double GetBreathingWaveAmplitude(byte[] payload) {
		return read(payload, HEADER + 8) / 1000.0;
	}
}
