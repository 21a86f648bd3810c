/*
 * Receives a BioHarness connection and sets up a ZephyrProtocol on it, choosing the packet types
 * from shared preferences. Each packet received is decoded and sent as an Android Message to the
 * second handler, with its what code equal to the packet ID. General packets become a CSV line
 * plus a timestamp. Breathing, ECG and 25 accelerometer packets carry a sequence number, a
 * timestamp and raw sample arrays under the public key constants. The 100mg accelerometer packets
 * carry only the first x, y, z sample as CSV.
 */
package com.pelnotra.bluetooth;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;

import com.pelnotra.smartbluetooth.BH3OptionsActivity;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import zephyr.android.BioHarnessBT.AccelerometerPacketInfo;
import zephyr.android.BioHarnessBT.BreathingPacketInfo;
import zephyr.android.BioHarnessBT.ECGPacketInfo;
import zephyr.android.BioHarnessBT.GeneralPacketInfo;
import zephyr.android.BioHarnessBT.BTClient;
import zephyr.android.BioHarnessBT.ConnectListenerImpl;
import zephyr.android.BioHarnessBT.ConnectedEvent;
import zephyr.android.BioHarnessBT.PacketTypeRequest;
import zephyr.android.BioHarnessBT.ZephyrPacketArgs;
import zephyr.android.BioHarnessBT.ZephyrPacketEvent;
import zephyr.android.BioHarnessBT.ZephyrPacketListener;
import zephyr.android.BioHarnessBT.ZephyrProtocol;

/**
 * this is the class to get handle all the responses from the zephyr sensor 
 * and this is the key class to get all the responses
 *
 */
@SuppressLint("DefaultLocale")
public class NewConnectedListener extends ConnectListenerImpl {

	/**
	 * Used only in the constructor to look up the default shared preferences.
	 */
	private Context context;
	/**
	 * Read on each Connected call, so preference changes take effect on the next connection; a
	 * missing key counts as false.
	 */
	private SharedPreferences sp;

	/**
	 * initialize all the packets required 
	 */
	private GeneralPacketInfo GPInfo = new GeneralPacketInfo();
	/**
	 * Each helper is reused for every packet of its type. The two accelerometer packet types
	 * unpack into separate objects, AccInfoPacket and Accel25, so they do not share unpacked
	 * state.
	 */
	private BreathingPacketInfo BPInfo = new BreathingPacketInfo();
	private AccelerometerPacketInfo AccInfoPacket = new AccelerometerPacketInfo();
	/**
	 * Filled in by Connected before it is handed to the ZephyrProtocol constructor.
	 */
	private PacketTypeRequest RqPacketType = new PacketTypeRequest();
	private ECGPacketInfo ecgInfo = new ECGPacketInfo();
	private AccelerometerPacketInfo Accel25 = new AccelerometerPacketInfo();

	/**
	 * Target of every decoded-packet message; each handled case calls obtainMessage on it, so it
	 * must not be null.
	 */
	private Handler _aNewHandler;

	/**
	 * Bundle keys that the receiving handler must read with these same constants.
	 */
	public static final String BREATHING_RAWDATA = "BPSamples";
	public static final String ECG_RAWDATA = "EcgSamples";
	public static final String ACCEL_X = "Accel_X";
	public static final String ACCEL_Y = "Accel_Y";
	public static final String ACCEL_Z = "Accel_Z";
	public static final String BREATHING_TIME = "BPTime";
	public static final String ECG_TIME = "EcgTime";
	public static final String ACCEL_TIME = "AccelTime";
	public static final String BREATHING_SEQ_NUM = "BpSeqNum";
	public static final String ECG_SEQ_NUM = "EcgSeqNum";
	public static final String ACCEL_SEQ_NUM = "AccelSeqNum";

	/**
	 * Packet message IDs compared against msg.getMsgID(), and also reused as Message.what codes.
	 */
	public static final int GP_MSG_ID = 0x20;
	public static final int BREATHING_MSG_ID = 0x21;
	public static final int ECG_MSG_ID = 0x22;
	public static final int RtoR_MSG_ID = 0x24;
	public static final int ACCEL_MSG_ID = 0x25;
	public static final int SUMMARY_MSG_ID = 0x2B;
	public static final int ACCEL_100mg_MSG_ID = 0x2A;

	public NewConnectedListener(Handler handler, Handler _NewHandler,
			Context _context) {
		// The first handler goes straight to the superclass with a null second argument; this
		// class never uses it itself.
		super(handler, null);
		this.context = _context;
		_aNewHandler = _NewHandler;
		sp = PreferenceManager.getDefaultSharedPreferences(this.context);

	}

	public void Connected(ConnectedEvent<BTClient> eventArgs) {
		System.out.println(String.format("Connected to BioHarness %s.",
				eventArgs.getSource().getDevice().getName()));
		 /*
		  *  Use this object to enable or disable the different Packet types
		  */

		boolean breathingEnable = sp.getBoolean(BH3OptionsActivity.BREATHING_ENABLE, false);
		boolean accEnable = sp.getBoolean(BH3OptionsActivity.ACC_ENABLE, false);
		boolean ecgEnable = sp.getBoolean(BH3OptionsActivity.ECG_ENABLE, false);

		// General and logging packets are always requested, whatever the preferences say; the
		// other three are requested only when their preference is true.
		RqPacketType.GP_ENABLE = true;
		RqPacketType.BREATHING_ENABLE = breathingEnable;
		RqPacketType.LOGGING_ENABLE = true;
		RqPacketType.ACCELEROMETER_ENABLE = accEnable;
		RqPacketType.ECG_ENABLE = ecgEnable;

		// The protocol is built on the connected client's comms with the request flags just set,
		// and the listener is attached right after.
		ZephyrProtocol _protocol = new ZephyrProtocol(eventArgs.getSource()
				.getComms(), RqPacketType);
		_protocol
				.addZephyrPacketEventListener(new ZephyrPacketListener() {

					// Runs once per received packet; an ID that matches no case falls through the
					// switch and nothing is sent.
					public void ReceivedPacket(ZephyrPacketEvent eventArgs) {
						ZephyrPacketArgs msg = eventArgs.getPacket();

						int MsgID = msg.getMsgID();
						byte[] DataArray = msg.getBytes();

						switch (MsgID) {
						case GP_MSG_ID:
							byte SeqNum = GPInfo.GetSeqNum(DataArray);
							long msOfDay = GPInfo.GetMsofDay(DataArray);
							byte TSDay = GPInfo.GetTSDay(DataArray);
							byte TSMonth = GPInfo.GetTSMonth(DataArray);
							long TSYear = GPInfo.GetTSYear(DataArray);
							int HRate = GPInfo.GetHeartRate(DataArray);
							double RespRate = GPInfo.GetRespirationRate(DataArray);
							int posture = GPInfo.GetPosture(DataArray);
							double ecgAmp = GPInfo.GetECGAmplitude(DataArray);
							double bwAmp  = GPInfo.GetBreathingWaveAmplitude(DataArray);
							// Year, month and day are printed without zero padding, so month 3 and
							// day 7 give "…-3-7 01:02:03.045". This uses the default locale,
							// unlike the CSV line below, which fixes Locale.US so decimals always
							// use a dot.
							String timestamp = String.format("%d-%d-%d %s", TSYear, TSMonth, TSDay, millisecondsToTime(msOfDay));
							// The field order is sequence number, timestamp, heart rate,
							// respiration rate, posture, ECG amplitude and breathing-wave
							// amplitude.
							String GPMsgCsv = String.format(Locale.US, "%d, %s, %d, %f, %d, %f, %f", SeqNum, timestamp, HRate, RespRate, posture, ecgAmp, bwAmp);
							
							// send values to handler
							Message gpMessage = _aNewHandler.obtainMessage(GP_MSG_ID);
							Bundle gpBundle = new Bundle();
							gpBundle.putString("GPMsgCsv", GPMsgCsv);
							gpBundle.putString("timestamp", timestamp);
							gpMessage.setData(gpBundle);
							_aNewHandler.sendMessage(gpMessage);
							break;
						case BREATHING_MSG_ID:

							byte BpSeqNum = BPInfo.GetSeqNum(DataArray);
							long BpmsOfDay = BPInfo.GetMsofDay(DataArray);
							byte BpTSDay = BPInfo.GetTSDay(DataArray);
							byte BpTSMonth = BPInfo.GetTSMonth(DataArray);
							long BpTSYear = BPInfo.GetTSYear(DataArray);
							
							// The raw samples go into the bundle unchanged as a short array,
							// alongside the sequence number for ordering.
							short[] BreathingData = BPInfo.GetBreathingSamples(DataArray);
							String BPTimeStamp = String.format("%d-%d-%d %s", BpTSYear, BpTSMonth, BpTSDay, millisecondsToTime(BpmsOfDay));
							
							Message breathingMessage = _aNewHandler.obtainMessage(BREATHING_MSG_ID);
							Bundle breathingBundle = new Bundle();
							breathingBundle.putByte(BREATHING_SEQ_NUM, BpSeqNum);
							breathingBundle.putString(BREATHING_TIME, BPTimeStamp);
							breathingBundle.putShortArray(BREATHING_RAWDATA, BreathingData);
							breathingMessage.setData(breathingBundle);
							_aNewHandler.sendMessage(breathingMessage);

							break;
						case ECG_MSG_ID:
							byte ECGSeqNo = ecgInfo.GetSeqNum(DataArray);
							long tsyear = ecgInfo.GetTSYear(DataArray);
							long msday = ecgInfo.GetMsofDay(DataArray);
							byte tSDay = ecgInfo.GetTSDay(DataArray);
							byte tSMonth = ecgInfo.GetTSMonth(DataArray);
							String EcgtimeStamp = String.format("%d-%d-%d %s", tsyear, tSMonth, tSDay, millisecondsToTime(msday));
							// The ECG samples are forwarded as a short array under ECG_RAWDATA
							// with the same timestamp format as the other packets.
							short[] ecgsamples = ecgInfo.GetECGSamples(DataArray);
							
							Message ecgMessage = _aNewHandler.obtainMessage(ECG_MSG_ID);
							Bundle ecgBundle = new Bundle();
							ecgBundle.putString(ECG_TIME, EcgtimeStamp);
							ecgBundle.putByte(ECG_SEQ_NUM, ECGSeqNo);
							ecgBundle.putShortArray(ECG_RAWDATA, ecgsamples);
							ecgMessage.setData(ecgBundle);
							_aNewHandler.sendMessage(ecgMessage);
							break;
						case ACCEL_100mg_MSG_ID:
							// Unpacking must come first, because the argument-free axis getters
							// below read what this call stores in AccInfoPacket.
							AccInfoPacket.UnpackAccelerationData(DataArray);
							double[] xAccn = AccInfoPacket.GetX_axisAccnData();
							double[] yAccn = AccInfoPacket.GetY_axisAccnData();
							double[] zAccn = AccInfoPacket.GetZ_axisAccnData();
														
							// Only index 0 of each axis array is sent, so any further samples in
							// the packet are dropped here; an empty array would throw
							// ArrayIndexOutOfBoundsException.
							String ACCMsgCsv = String.format(Locale.US, "%f, %f, %f", xAccn[0], yAccn[0], zAccn[0]);
							
							Message accMessage = _aNewHandler.obtainMessage(ACCEL_100mg_MSG_ID);
							Bundle accBundle = new Bundle();
							accBundle.putString("ACCMsgCsv", ACCMsgCsv);
							accMessage.setData(accBundle);
							_aNewHandler.sendMessage(accMessage);
						   break; 
						case ACCEL_MSG_ID:
							// Unpacks into Accel25 before the axis getters run. Unlike the 100mg
							// case, the full x, y and z arrays are sent along with the sequence
							// number and timestamp.
							Accel25.UnpackAccelerationData(DataArray);
							byte ACCELSeqNum = Accel25.GetSeqNum(DataArray);
							long AccelTsyear = Accel25.GetTSYear(DataArray);
							long AccelMsday = Accel25.GetMsofDay(DataArray);
							byte AccelTSDay = Accel25.GetTSDay(DataArray);
							byte AccelTSMonth = Accel25.GetTSMonth(DataArray);
							String AccelTimeStamp = String.format("%d-%d-%d %s", AccelTsyear, AccelTSMonth, AccelTSDay, millisecondsToTime(AccelMsday));
							
							double[] AccelX = Accel25.GetX_axisAccnData();
							double[] AccelY = Accel25.GetY_axisAccnData();
							double[] AccelZ = Accel25.GetZ_axisAccnData();
							
							Message accelMessage = _aNewHandler.obtainMessage(ACCEL_MSG_ID);
							Bundle accelBundle = new Bundle();
							accelBundle.putDoubleArray(ACCEL_X, AccelX);
							accelBundle.putDoubleArray(ACCEL_Y, AccelY);
							accelBundle.putDoubleArray(ACCEL_Z, AccelZ);
							accelBundle.putString(ACCEL_TIME, AccelTimeStamp);
							accelBundle.putByte(ACCEL_SEQ_NUM, ACCELSeqNum);
							accelMessage.setData(accelBundle);
							_aNewHandler.sendMessage(accelMessage);

							break;

						}
					}
				});
	}
	
	/**
	 * Splits a milliseconds-of-day count into hours, minutes, seconds and leftover milliseconds.
	 * For example, 3723045 gives 1 h, 62 − 60 = 2 min, 3723 − 3720 = 3 s and 3723045 − 3723000 =
	 * 45 ms, printed as "01:02:03.045". Hours are not wrapped at 24.
	 */
	protected String millisecondsToTime(long millis) {
		// Each TimeUnit conversion truncates, so subtracting the whole larger unit leaves only the
		// remainder in the smaller one. Hours above 99 print with more digits, because %02d only
		// sets a minimum width.
		return String.format(
				"%02d:%02d:%02d.%03d",
				TimeUnit.MILLISECONDS.toHours(millis),
				TimeUnit.MILLISECONDS.toMinutes(millis)
						- TimeUnit.HOURS
								.toMinutes(TimeUnit.MILLISECONDS
										.toHours(millis)),
				TimeUnit.MILLISECONDS.toSeconds(millis)
						- TimeUnit.MINUTES
								.toSeconds(TimeUnit.MILLISECONDS
										.toMinutes(millis)), (millis - TimeUnit.SECONDS.toMillis(TimeUnit.MILLISECONDS.toSeconds(millis))));
	}

}
