/*
 * Stand-in for the Zephyr BioHarness SDK, which no registry serves; see ZephyrProtocol for the wire
 * layout it reads.
 */
package zephyr.android.BioHarnessBT;

public class ZephyrPacketEvent {

	private final ZephyrPacketArgs packet;

	public ZephyrPacketEvent(ZephyrPacketArgs packet) {
		this.packet = packet;
	}

	public ZephyrPacketArgs getPacket() {
		return packet;
	}
}
