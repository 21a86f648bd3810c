/*
 * Stand-in for the Zephyr BioHarness SDK, which no registry serves; see ZephyrProtocol for the wire
 * layout it reads.
 */
package zephyr.android.BioHarnessBT;

/**
 * One packet: its message id and payload.
 */
public class ZephyrPacketArgs {

	private final int msgId;
	private final byte[] bytes;

	public ZephyrPacketArgs(int msgId, byte[] bytes) {
		this.msgId = msgId;
		this.bytes = bytes;
	}

	public int getMsgID() {
		return msgId;
	}

	public byte[] getBytes() {
		return bytes;
	}
}
