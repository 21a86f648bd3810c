/*
 * Decodes packets from a BioHarness Bluetooth link into Android messages. When the base listener
 * reports a connection, Connected sets which packet types to request, builds a ZephyrProtocol over
 * the client's comms and attaches a packet listener. Each packet is routed by its message ID to a
 * decoder field. Its fields become strings or arrays, are packed into a Bundle and are sent to
 * _aNewHandler with the same ID as Message.what. Consumers read the results with the ID and key
 * constants declared here.
 */
package com.pelnotra.picnic.BluetoothConnections;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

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
 * The CSV strings rely on commas as separators, so their numbers are formatted in Locale.US,
 * whatever the device locale.
 */
@SuppressLint("DefaultLocale")
public class NewConnectedListener extends ConnectListenerImpl {
	/**
	 * Receives every decoded packet message; the first constructor handler goes only to the base
	 * class.
	 */
	private Handler _aNewHandler;
	/**
	 * These IDs are matched against each packet's message ID in the switch and reused as
	 * Message.what, so a consumer switching on them sees the same values the device protocol uses.
	 */
	public static final int GP_MSG_ID = 0x20;
	public static final int BREATHING_MSG_ID = 0x21;
	public static final int ECG_MSG_ID = 0x22;
	public static final int RtoR_MSG_ID  = 0x24;
	public static final int ACCEL_MSG_ID  = 0x25;
	public static final int	ACCEL_100mg_MSG_ID	 =0x2A;
	public static final int	SUMMARY_MSG_ID	 =0x2B;
	/**
	 * Bundle keys for the ECG, breathing and 0x25 accelerometer messages; the general and 0x2A
	 * messages use the literal keys "GPMsgCsv", "timestamp" and "ACCMsgCsv" instead.
	 */
	public static final String ECG_SEQ_NUM = "EcgSeqNum";
	public static final String ECG_TIME = "EcgTime";
	public static final String ECG_RAWDATA = "EcgSamples";

	public static final String BREATHING_RAWDATA = "BPSamples";
	public static final String BREATHING_SEQ_NUM = "BpSeqNum";
	public static final String BREATHING_TIME = "BPTime";
	
	public static final String ACCEL_X= "Accel_X";
	public static final String ACCEL_Y= "Accel_Y";
	public static final String ACCEL_Z= "Accel_Z";
	public static final String ACCEL_TIME = "AccelTime";
	public static final String ACCEL_SEQ_NUM ="AccelSeqNum";
	/**
	 * One decoder per packet type, each bound to this listener and reused for every packet of its
	 * type.
	 */
	private GeneralPacketInfo GPInfo = new GeneralPacketInfo(this);
	private BreathingPacketInfo BPInfo = new BreathingPacketInfo(this);
	private AccelerometerPacketInfo AccInfoPacket = new AccelerometerPacketInfo(this);
	/**
	 * Holds the enable flags that Connected sets before handing this object to ZephyrProtocol.
	 */
	private PacketTypeRequest RqPacketType = new PacketTypeRequest();
        private ECGPacketInfo ecgInfo = new ECGPacketInfo(this);
        /**
         * A second accelerometer decoder for 0x25 packets, separate from AccInfoPacket used for
         * 0x2A, so the two packet types do not unpack into the same object.
         */
        private AccelerometerPacketInfo Accel25 =new AccelerometerPacketInfo(this);

	/**
	 * handler is passed to the base class; _NewHandler is kept as the target for decoded packets.
	 */
	public NewConnectedListener(Handler handler, Handler _NewHandler, Context context) {
		super(handler, null);
		_aNewHandler = _NewHandler;

	}

	/**
	 * Runs when the link is up. The request flags must be set before the ZephyrProtocol is
	 * constructed with RqPacketType, and the packet listener is attached to that protocol; the
	 * protocol object itself is not kept in a field.
	 */
	public void Connected(ConnectedEvent<BTClient> eventArgs) {
		System.out.println(String.format("Connected to BioHarness %s.",
				eventArgs.getSource().getDevice().getName()));

		// Use this object to enable or disable the different Packet types
		RqPacketType.GP_ENABLE = true;
		RqPacketType.BREATHING_ENABLE = false;
		RqPacketType.LOGGING_ENABLE = true;
		RqPacketType.ACCELEROMETER_ENABLE = false;
                RqPacketType.ECG_ENABLE=false;
		// Create a new Zephyr Protocol object and feed it the bluetooth
		// communication and the packet type object.
		ZephyrProtocol _protocol = new ZephyrProtocol(eventArgs.getSource().getComms(), RqPacketType);
		// Each received packet is decoded here and its result posted with sendMessage, so the
		// handler processes it later on its own looper thread.
		_protocol.addZephyrPacketEventListener(new ZephyrPacketListener() {
			public void ReceivedPacket(ZephyrPacketEvent eventArgs) {
				ZephyrPacketArgs msg = eventArgs.getPacket();

				int MsgID = msg.getMsgID();
				byte[] DataArray = msg.getBytes();

				// IDs with no case, such as RtoR_MSG_ID and SUMMARY_MSG_ID, reach default and are
				// dropped without a message.
				switch (MsgID) {
				case GP_MSG_ID: {
					/*
					 * GP_MSG (0x20) - General packet: heart rate, respiration
					 * rate, posture, ECG and breathing wave amplitudes.
					 */
				    byte SeqNum = GPInfo.GetSeqNum(DataArray);
				    // The timestamp pieces come from the packet header: millisecond of day, day,
				    // month and year.
				    long msOfDay = GPInfo.GetMsofDay(DataArray);
				    byte TSDay = GPInfo.GetTSDay(DataArray);
				    byte TSMonth = GPInfo.GetTSMonth(DataArray);
				    long TSYear = GPInfo.GetTSYear(DataArray);
				    int HRate = GPInfo.GetHeartRate(DataArray);
				    double RespRate = GPInfo.GetRespirationRate(DataArray);
				    int posture = GPInfo.GetPosture(DataArray);
				    double ecgAmp = GPInfo.GetECGAmplitude(DataArray);
				    double bwAmp = GPInfo.GetBreathingWaveAmplitude(DataArray);

				    
				    // Date parts are not zero-padded and, unlike the CSV line, use the default
				    // locale; only the time part is padded, by millisecondsToTime.
				    String timestamp = String.format("%d-%d-%d %s", TSYear, TSMonth, TSDay, millisecondsToTime(msOfDay));
				    // Column order is sequence, timestamp, heart rate, respiration rate, posture,
				    // ECG amplitude, breathing wave amplitude. %f prints six decimals, so a
				    // respiration rate of 12.5 becomes 12.500000. SeqNum is a signed byte, so the
				    // bit pattern for 200 prints as -56.
				    String GPMsgCsv = String.format(Locale.US, "%d, %s, %d, %f, %d, %f, %f", SeqNum, timestamp, HRate, RespRate, posture, ecgAmp, bwAmp);
				    // The what field repeats the packet ID so the handler can tell the message
				    // kinds apart.
				    Message message = _aNewHandler.obtainMessage(NewConnectedListener.GP_MSG_ID);
				    Bundle bundle = new Bundle();
				    bundle.putString("GPMsgCsv", GPMsgCsv);
				    // The timestamp is also stored on its own, so the receiver need not parse it
				    // out of the CSV.
				    bundle.putString("timestamp", timestamp);
				    message.setData(bundle);
				    _aNewHandler.sendMessage(message);
				    break;
				}
				 case BREATHING_MSG_ID: {
				    /*
		            *BREATHING_MSG(0x21) - Breathing waveform samples.
		            */
				     byte BpSeqNum = BPInfo.GetSeqNum(DataArray);
				     long BpmsOfDay = BPInfo.GetMsofDay(DataArray);
				     byte BpTSDay = BPInfo.GetTSDay(DataArray);
				     byte BpTSMonth = BPInfo.GetTSMonth(DataArray);
				     long BpTSYear = BPInfo.GetTSYear(DataArray);
				     
				     // The raw sample array goes into the bundle unchanged, alongside the signed
				     // byte sequence number and the formatted timestamp.
				     short[] BreathingData = BPInfo.GetBreathingSamples(DataArray);
				     String BPTimeStamp = String.format("%d-%d-%d %s", BpTSYear, BpTSMonth, BpTSDay, millisecondsToTime(BpmsOfDay));
				     Message message = _aNewHandler.obtainMessage(NewConnectedListener.BREATHING_MSG_ID);
				     Bundle bundle = new Bundle();
				     bundle.putByte(NewConnectedListener.BREATHING_SEQ_NUM, BpSeqNum);
				     bundle.putString(NewConnectedListener.BREATHING_TIME, BPTimeStamp);
				     bundle.putShortArray(BREATHING_RAWDATA, BreathingData);
				     message.setData(bundle);
				     _aNewHandler.sendMessage(message);				
				     break;
				 }
				 case ACCEL_100mg_MSG_ID: {
					/*
					 * This message contains samples of the x, y and z
					 * accelerometry axes; only the first sample of each is sent.
					 */
				    AccInfoPacket.UnpackAccelerationData(DataArray);
                                         // Add these values to the Bundle to be
                                     // passed to the handler
                                     // To get the individual accerelerometer values, use the corresponding method
                                     
                                     double[] xAccn = AccInfoPacket.GetX_axisAccnData();
                                     double[] yAccn = AccInfoPacket.GetY_axisAccnData();
                                     double[] zAccn = AccInfoPacket.GetZ_axisAccnData();

                                     // Only index 0 of each axis is formatted, so the packet's
                                     // other samples are discarded. For example, 1.2, -0.5 and 9.8
                                     // give "1.200000, -0.500000, 9.800000". An empty axis array
                                     // would throw here.
                                     String ACCMsgCsv = String.format(Locale.US, "%f, %f, %f", xAccn[0], yAccn[0], zAccn[0]);
                                     // This message carries only the CSV, with no sequence number
                                     // or timestamp.
                                     Message message = _aNewHandler.obtainMessage(NewConnectedListener.ACCEL_100mg_MSG_ID);
                                     Bundle bundle = new Bundle();
                                     bundle.putString("ACCMsgCsv", ACCMsgCsv);
                                     message.setData(bundle);
                                     _aNewHandler.sendMessage(message);
                                                       
                                                        
                                                break;
				 }
                            case ECG_MSG_ID: {
                                // Same layout as the breathing case, with the ECG samples under
                                // ECG_RAWDATA.
                                byte ECGSeqNo = ecgInfo.GetSeqNum(DataArray);
                                 long tsyear = ecgInfo.GetTSYear(DataArray);
                                 long msday = ecgInfo.GetMsofDay(DataArray);
                                 byte ecgTSDay = ecgInfo.GetTSDay(DataArray);
                                 byte ecgTSMonth = ecgInfo.GetTSMonth(DataArray);
                                 String EcgtimeStamp =String.format("%d-%d-%d %s",tsyear,ecgTSMonth,ecgTSDay,millisecondsToTime(msday));
                                 short[] ecgsamples = ecgInfo.GetECGSamples(DataArray);
                                 
                                 Message message = _aNewHandler.obtainMessage(NewConnectedListener.ECG_MSG_ID);
                                 Bundle bundle = new Bundle();
                                 bundle.putString(NewConnectedListener.ECG_TIME,EcgtimeStamp);
                                 bundle.putByte(ECG_SEQ_NUM, ECGSeqNo);
                                 bundle.putShortArray(ECG_RAWDATA,ecgsamples);
                                 message.setData(bundle);
                                 _aNewHandler.sendMessage(message);
                                 
                                break;
                            }
				 case ACCEL_MSG_ID: {
			            /* (0x25) - This message contains samples of the x, y and z accelerometry axes.
			             */		                 
				      Accel25.UnpackAccelerationData(DataArray);
				      // UnpackAccelerationData runs first because the axis getters below take no
				      // arguments and return what it unpacked; the header getters here read
				      // DataArray directly.
				      byte ACCELSeqNum = Accel25.GetSeqNum(DataArray);
				      long AccelTsyear = Accel25.GetTSYear(DataArray);
				      long AccelMsday = Accel25.GetMsofDay(DataArray);
				      byte AccelTSDay = Accel25.GetTSDay(DataArray);
				      byte AccelTSMonth = Accel25.GetTSMonth(DataArray);
				      String AccelTimeStamp = String.format("%d-%d-%d %s", AccelTsyear, AccelTSMonth, AccelTSDay, millisecondsToTime(AccelMsday));
				     // These getters read the samples just unpacked from DataArray.
				     double[] AccelX = Accel25.GetX_axisAccnData();
				     double[] AccelY = Accel25.GetY_axisAccnData();
				     double[] AccelZ = Accel25.GetZ_axisAccnData();
				      
                                      Message message = _aNewHandler.obtainMessage(NewConnectedListener.ACCEL_MSG_ID);
                                     Bundle bundle=new Bundle();
                                     // Unlike the 0x2A case, every sample of each axis is sent.
                                     bundle.putDoubleArray(NewConnectedListener.ACCEL_X, AccelX);
                                     bundle.putDoubleArray(NewConnectedListener.ACCEL_Y, AccelY);
                                     bundle.putDoubleArray(NewConnectedListener.ACCEL_Z, AccelZ);
                                     bundle.putString(NewConnectedListener.ACCEL_TIME, AccelTimeStamp);
                                     bundle.putByte(ACCEL_SEQ_NUM, ACCELSeqNum);
                                     message.setData(bundle);
                                     _aNewHandler.sendMessage(message);
                                break;
				 }
				default:
                    break;
				}
			}
		});
	}
	
	/**
	 * Formats a millisecond count as H:M:S.ms. For example, 3,723,045 gives "01:02:03.045".
	 * Hours are not wrapped at 24.
	 */
	protected String millisecondsToTime(long milliseconds) {
	    // Each field takes the total in its unit and subtracts the whole larger units already
	    // shown, using truncating division. So 90,061,001 ms gives 25, 1, 1 and 1, printed as
	    // "25:01:01.001".
	    return String.format("%02d:%02d:%02d.%03d", TimeUnit.MILLISECONDS.toHours(milliseconds),
	                TimeUnit.MILLISECONDS.toMinutes(milliseconds) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(milliseconds)),
	                TimeUnit.MILLISECONDS.toSeconds(milliseconds) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(milliseconds)),
	                milliseconds - TimeUnit.SECONDS.toMillis(TimeUnit.MILLISECONDS.toSeconds(milliseconds)));
	}
}
