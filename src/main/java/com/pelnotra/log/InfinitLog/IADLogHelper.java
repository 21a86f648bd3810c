/*
 * Writes timestamped log lines for session, data-collection and Bluetooth connection events. The
 * three Timer methods write straight to Android logcat under one tag. Every other method goes
 * through InfinitLog.L, which records only when that logger is enabled. Three static device flags
 * are shared by all instances: the static setters change them, and DeviceStatus, run at the start
 * of each session, logs one line for each flag that is true. The numbered connection messages, 1.A
 * to 4.B, mark the order of steps from binding the service to the GATT disconnect.
 */
package com.pelnotra.log.InfinitLog;

import android.content.Context;
import android.util.Log;

import java.text.DateFormat;
import java.util.Date;

public class IADLogHelper {

	// check the status of the devices
	private static boolean IAD = false;
	private static boolean Sensors = false;
	private static boolean Bh3 = false;

	/**
	 * The context is not kept, and instances hold no state of their own.
	 */
	public IADLogHelper(Context context) {
	}

	public void TimerstartTime() {
		// The date text uses the default locale's date-time style, so its wording differs between
		// devices.
		String date = DateFormat.getDateTimeInstance().format(new Date());
		Log.i("com.IAD.TimeDelayTest", "Timer started - " + date);
	}

	public static void TimerDataAddedToQueue() {
		String date = DateFormat.getDateTimeInstance().format(new Date());
		Log.i("com.IAD.TimeDelayTest", "Data Added To Queue and UnRegister the Listener- " + date);
	}

	public static void TimerAddedDatatoDB() {
		String date = DateFormat.getDateTimeInstance().format(new Date());
		Log.i("com.IAD.TimeDelayTest", "Added Data To Database- " + date);
	}

	public void startnewSession(String sessionName) {
		// The flags are logged before the session line, so device state set through the setters
		// must be in place before this call.
		DeviceStatus();
		String date = DateFormat.getDateTimeInstance().format(new Date());
		// The session name and date are joined with no separator, so name "Run1" gives "Start New
		// Session - Run1" followed directly by the date text.
		InfinitLog.L("com.session_moniter", "Start New Session - " + sessionName + date, "i");

	}

	public void EndCurrentSession() {

		String endtime = DateFormat.getDateTimeInstance().format(new Date());

		InfinitLog.L("com.session_moniter", "end Current Session" + endtime, "i");

	}

	public void startCollectingData() {
		InfinitLog.L("com.session_moniter", "started Collecting data", "i");
	}

	public void StopCollectingData() {
		InfinitLog.L("com.session_moniter", "stop Collecting Data", "i");
	}

	public void getCurrentData(Date date) {
		InfinitLog.L("com.session_moniter", "session-getCurrentData() -" + date.toString(), "i");
	}

	public static void GetSensorDataReceived() {
		InfinitLog.L("com.session_moniter", "Sensor DAta Received", "i");

	}

	public static void GetIADDataReceived() {
		InfinitLog.L("com.session_moniter", "IAD DAta Received", "i");
	}

	public static void GetBH3DataReceived() {
		InfinitLog.L("com.session_moniter", "BH3 DAta Received", "i");
	}

	/**
	 * Logs nothing when all three flags are false, which is their starting value.
	 */
	public static void DeviceStatus() {
		if (IAD)
			InfinitLog.L("com.session_moniter", "IAD is ENabled", "i");
		if (Sensors)
			InfinitLog.L("com.session_moniter", "Mobile-Sensor is Enabled", "i");
		if (Bh3)
			InfinitLog.L("com.session_moniter", "BH3-is Enabled", "i");
	}

	/**
	 * An instance getter over a static field, so every instance reports the same value.
	 */
	public boolean isIAD() {
		return IAD;
	}

	public static void setIAD(boolean iAD) {
		IAD = iAD;
	}

	public boolean isSensors() {
		return Sensors;
	}

	public static void setSensors(boolean sensors) {
		Sensors = sensors;
	}

	public boolean isBh3() {
		return Bh3;
	}

	public static void setBh3(boolean bh3) {
		Bh3 = bh3;
	}

	public static void logStartConnection() {
		InfinitLog.L("com.session_moniter", "1.A BTConnection - startConnection() - Binding to service", "i");
	}

	public static void logBluetoothServiceConnected(String mDeviceName) {
		InfinitLog.L("com.session_moniter", "1.B BTConnection - Bluetooth Service Connected ... " + mDeviceName, "i");
	}

	public static void logConnectToDevice() {
		InfinitLog.L("com.session_moniter", "2.A BluetoothLeService.connect() - calling device.connectGatt()", "i");
	}

	public static void logGatCallbackDeviceConnected() {
		InfinitLog.L("com.session_moniter", "2.B1 BluetoothLeService-gattcallback - Connected to device.", "i");
	}

	public static void logGatCallbackServicesDiscovered() {
		InfinitLog.L("com.session_moniter", "2.B2 BluetoothLeService - gattcallback - Services Discovered.", "i");
	}

	public static void logSetCharNotification() {
		InfinitLog.L("com.session_moniter", "3.A IADConnection - set char notification.", "i");
	}

	public static void logGatCallbackCharacteristicChanged() {
		InfinitLog.L("com.session_moniter", "3.B BluetoothLeService - gattcallback - Char. changed.", "i");
	}

	public static void logGatCallbackDisconnected() {
		InfinitLog.L("com.session_moniter", "4.B BluetoothLeSerive - gattcallback - Disconnected.", "i");
	}

}
