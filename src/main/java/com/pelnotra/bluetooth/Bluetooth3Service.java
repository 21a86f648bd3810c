package com.pelnotra.bluetooth;

/**
 * The app's name for the library's serial-port service, com.pelnotra.picnic.Bluetooth.Bluetooth3Service.
 */
public class Bluetooth3Service extends com.pelnotra.picnic.Bluetooth.Bluetooth3Service {
}
