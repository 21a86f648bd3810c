/*
 * Holds shared constants for Bluetooth screens: four int codes, 0 to 3, and string keys for intent
 * extras or stored values. The class has no methods or state of its own. None of the fields is
 * final, so any code can reassign them.
 */
package com.pelnotra.smartbluetooth;

public class MainDeviceListactivity {
	
	/**
	 * The four int codes are distinct, so they can be compared to tell those cases apart.
	 */
	public static int BT_CONNECTED_DEVICE_LIST = 0;
	public static int BT_TYPES = 1;
	public static int BT_DEVICE_SERVICES = 2;
	public static int BT_DEVICE_CHAR = 3;
	public static String BT_CONNECT = "connect";
	public static String BT_DISCONNECT = "disconnect";
	public static String BT_START = "start";
	public static String BT_ADD_CONNECTION = "addbutton";
	public static  String BT_DEVICE_ADDRESS = "device_address";
	public static String BT_DEVICE_NAME = "device_name";
	public static String BT_DEVICE_PAIR = "pair_device";
	public static String BT_DEVICE_UUID= "device_uuid";
	public static String BT_DEVICE_UUID_SERVICE_ARRAY= "device_uuid_array";
	public static String BT_DEVICE_UUID_CHAR_ARRAY= "device_uuid_char";
	public static String BT_SELECTION = "select_bt";
	public static  String BT_DEVICE_CHECK = "device_check";
	public static String BT_CHECKBOX_VALUE = "check_box";
	public static String BT_SAMPLE_RATE = "sample_rate";
	public static String BT_STATE = "state";
	public static String BT_MY_INTENT = "intent";
	public static String BT_SESSION_START_TIME = "start_time"; 
	public static String BT_DEVICE_IS_ENABLED = "check_is_enabled_device"; 
	/**
	 * This is the standard Bluetooth GATT Client Characteristic Configuration descriptor UUID
	 * (0x2902 in the Bluetooth base UUID). Writing to it turns a characteristic's notifications or
	 * indications on or off.
	 */
	public static String CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";
	public static String SELECTED_CHARS_STRING = "selected_chars";
	public static String SELECTED_SERVICE_STRING = "selected_service";
	public static String DATA_TYPE = "data_type";
}
