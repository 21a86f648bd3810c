/*
 * Stand-in for the Zephyr BioHarness SDK, which no registry serves; see ZephyrProtocol for the wire
 * layout it reads.
 */
package zephyr.android.BioHarnessBT;

/**
 * Which packet kinds a ZephyrProtocol hands on.
 */
public class PacketTypeRequest {
	public boolean GP_ENABLE;
	public boolean BREATHING_ENABLE;
	public boolean LOGGING_ENABLE;
	public boolean ACCELEROMETER_ENABLE;
	public boolean ECG_ENABLE;
}
