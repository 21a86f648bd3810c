/*
 * Stand-in for the Zephyr BioHarness SDK, which no registry serves; see ZephyrProtocol for the wire
 * layout it reads.
 */
package zephyr.android.BioHarnessBT;

/**
 * The header every payload starts with, and little-endian reads after it.
 */
class PacketInfo {

	static final int HEADER = 9;

	public byte GetSeqNum(byte[] payload) {
		return payload[0];
	}

	public long GetTSYear(byte[] payload) {
		return read(payload, 1);
	}

	public byte GetTSMonth(byte[] payload) {
		return payload[3];
	}

	public byte GetTSDay(byte[] payload) {
		return payload[4];
	}

	public long GetMsofDay(byte[] payload) {
		return (read(payload, 5) | ((long) read(payload, 7) << 16)) & 0xffffffffL;
	}

	/** The unsigned 16-bit value at offset. */
	static int read(byte[] payload, int offset) {
		return (payload[offset] & 0xff) | ((payload[offset + 1] & 0xff) << 8);
	}

	/** count signed 16-bit values from offset. */
	static short[] samples(byte[] payload, int offset, int count) {
		short[] samples = new short[count];
		for (int i = 0; i < count; i++) samples[i] = (short) read(payload, offset + 2 * i);
		return samples;
	}
}
