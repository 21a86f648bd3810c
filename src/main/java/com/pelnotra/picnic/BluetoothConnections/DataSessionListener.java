package com.pelnotra.picnic.BluetoothConnections;

import java.util.Date;

/**
 * Receives samples for a session, with the time given both as a string and as a Date, plus the raw
 * bytes.
 */
public interface DataSessionListener {
    void updateSessionListener(String SessionID, Data data, String timestamp, Date date, byte[] rawData);
    void updateReadSession(String SessionID, Data data, String timestamp, byte[] rawData, Date date);
}
