/*
 * Holds fixed UUID constants, built once at class load, that BleWrapper compares with equals
 * against a characteristic's UUID to choose how to decode its value.
 */
package com.ixrivik.extractUUID;

import java.util.UUID;

/**
 * The Bluetooth SIG characteristic UUIDs the app decodes by name, and a few extra ones it treats
 * apart.
 */
public class BleDefinedUUIDs {

	/**
	 * Each is a 16-bit assigned number placed inside the standard Bluetooth base UUID, written in
	 * lowercase as UUID.toString produces it.
	 */
	public static class Characteristic {
		public static final UUID HEART_RATE_MEASUREMENT = UUID.fromString("00002a37-0000-1000-8000-00805f9b34fb");
		public static final UUID BODY_SENSOR_LOCATION = UUID.fromString("00002a38-0000-1000-8000-00805f9b34fb");
		public static final UUID MODEL_NUMBER_STRING = UUID.fromString("00002a24-0000-1000-8000-00805f9b34fb");
		public static final UUID FIRMWARE_REVISION_STRING = UUID.fromString("00002a26-0000-1000-8000-00805f9b34fb");
		public static final UUID APPEARANCE = UUID.fromString("00002a01-0000-1000-8000-00805f9b34fb");
		public static final UUID BATTERY_LEVEL = UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb");
		public static final UUID CURRENT_TIME = UUID.fromString("00002a2b-0000-1000-8000-00805f9b34fb");
	}

	/**
	 * BleWrapper's decoding compares none of these, so a value read from one of them reaches its
	 * last branch and is shown as text, with its first byte as the number.
	 */
	public static class Characteristicextra {
		public static final UUID SYSTEM_ID = UUID.fromString("00002a23-0000-1000-8000-00805f9b34fb");
		public static final UUID PERIPHERAL_PREFERRED_CONNECTION_PARAMETERS = UUID.fromString("00002a04-0000-1000-8000-00805f9b34fb");
		/** The vendor characteristic of Polar straps, which the app neither reads nor subscribes to. */
		public static final UUID POLAR_UUID = UUID.fromString("6217ff4c-c8ec-b1fb-1380-3ad986708e2d");
	}
}
