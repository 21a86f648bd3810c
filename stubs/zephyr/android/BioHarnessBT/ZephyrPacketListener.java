/*
 * Stand-in for the Zephyr BioHarness SDK, which no registry serves; see ZephyrProtocol for the wire
 * layout it reads.
 */
package zephyr.android.BioHarnessBT;

public interface ZephyrPacketListener {
	void ReceivedPacket(ZephyrPacketEvent eventArgs);
}
