/*
 * Checks that SPPConnection binds Bluetooth3Service, connects, and reports only the newest of
 * several records read from the socket. On destroy it must give back every receiver and its
 * service binding. Records are written one at a time, and the test waits for the socket input to
 * drain after each, so each write is parsed as its own read.
 */
package com.pelnotra.connection;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothSocket;

import com.pelnotra.Played;
import com.pelnotra.bluetooth.Bluetooth3Service;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class SPPConnectionTest {

	@Test
	public void bindsTheServiceConnectsAndKeepsTheLatestOfRecordsSentOnePerWrite() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Bluetooth3Service service = Played.bound(Bluetooth3Service.class);
		final SPPConnection spp = new SPPConnection(app, "SerialPortProfile", "00:07:80:00:00:09");
		// Counts receivers before connecting, so the test can check that destroyConnection removes
		// exactly what startConnection added.
		int receivers = shadowOf(app).getRegisteredReceivers().size();
		spp.startConnection();
		Played.until(() -> spp.isConnected());

		BluetoothSocket socket = Played.field(service, "mSocket");
		OutputStream device = shadowOf(socket).getInputStreamFeeder();
		for (String record : new String[] { "\r0130.10", "\r0131.20", "\r0132.30" }) {
			device.write(record.getBytes("US-ASCII"));
			// Waiting for the input to drain keeps each record in its own read instead of merging
			// it with the next.
			Played.until(() -> socket.getInputStream().available() == 0);
		}
		// Polled because parsing runs away from the test thread. getCurrentData must settle on the
		// last record written.
		Played.until(() -> "\r0132.30".equals(spp.getCurrentData(new Date(), 20)));
		spp.destroyConnection();
		assertEquals(receivers, shadowOf(app).getRegisteredReceivers().size());
		assertEquals(0, shadowOf(app).getBoundServiceConnections().size());
	}
}
