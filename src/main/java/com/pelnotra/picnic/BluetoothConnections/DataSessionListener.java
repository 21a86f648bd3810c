package com.pelnotra.picnic.BluetoothConnections;

import java.util.Date;

/**
 * Receives a session's messages with the sample's value as text, its time and the raw bytes.
 */
public interface DataSessionListener {
    void updateSessionListener(String message, Data data, String value, Date timestamp, byte[] rawData);
    void updateReadSession(String message, Data data, String value, byte[] rawData, Date timestamp);
}
