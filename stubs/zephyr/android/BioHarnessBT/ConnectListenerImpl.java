/*
 * Stand-in for the Zephyr BioHarness SDK, which no registry serves; see ZephyrProtocol for the wire
 * layout it reads.
 */
package zephyr.android.BioHarnessBT;

import android.os.Handler;

/**
 * Told by BTClient.start that the strap is connected; the app's listener builds its ZephyrProtocol
 * there.
 */
public class ConnectListenerImpl {

	public ConnectListenerImpl(Handler handler, Handler newHandler) {
	}

	public void Connected(ConnectedEvent<BTClient> eventArgs) {
	}
}
