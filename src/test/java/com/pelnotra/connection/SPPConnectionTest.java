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
	public void bindsTheServiceConnectsAndKeepsTheLatestValue() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Bluetooth3Service service = Played.bound(Bluetooth3Service.class);
		final SPPConnection spp = new SPPConnection(app, "SerialPortProfile", "00:07:80:00:00:09");
		spp.startConnection();
		Played.until(() -> spp.isConnected());

		OutputStream device = shadowOf((BluetoothSocket) Played.field(service, "mSocket")).getInputStreamFeeder();
		device.write("\r0072.50\r0073.25\r".getBytes("US-ASCII"));
		Played.until(() -> "\r0073.25".equals(spp.getCurrentData(new Date(), 20)));
		spp.destroyConnection();
	}
}
