/*
 * Stand-in for the Zephyr BioHarness SDK, which no registry serves; see ZephyrProtocol for the wire
 * layout it reads.
 */
package zephyr.android.BioHarnessBT;

public class ConnectedEvent<T> {

	private final T source;

	public ConnectedEvent(T source) {
		this.source = source;
	}

	public T getSource() {
		return source;
	}
}
