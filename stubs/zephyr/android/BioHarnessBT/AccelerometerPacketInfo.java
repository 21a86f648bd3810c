/*
 * Stand-in for the Zephyr BioHarness SDK, which no registry serves; see ZephyrProtocol for the wire
 * layout it reads.
 */
package zephyr.android.BioHarnessBT;

/**
 * UnpackAccelerationData decodes a packet; the axis getters return what it decoded last.
 */
public class AccelerometerPacketInfo extends PacketInfo {

	public AccelerometerPacketInfo() {
	}

	/** The listener that reads with it; not used. */
	public AccelerometerPacketInfo(ConnectListenerImpl listener) {
	}

	private double[] x = new double[21];
	private double[] y = new double[21];
	private double[] z = new double[21];

	public void UnpackAccelerationData(byte[] payload) {
		short[] values = samples(payload, HEADER, 63);
		x = new double[21];
		y = new double[21];
		z = new double[21];
		for (int i = 0; i < 21; i++) {
			x[i] = values[3 * i] / 100.0;
			y[i] = values[3 * i + 1] / 100.0;
			z[i] = values[3 * i + 2] / 100.0;
		}
	}

	public double[] GetX_axisAccnData() {
		return x;
	}

	public double[] GetY_axisAccnData() {
		return y;
	}

	public double[] GetZ_axisAccnData() {
		return z;
	}
}
