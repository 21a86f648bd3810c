package com.pelnotra.picnic.BluetoothConnections;

import java.util.Date;

/**
 * Receives a connection's message with the parsed value as text, its time and the raw bytes.
 */
public interface ConnectionObserver {
    void updateObserver(Connection connection, Object data, Date timestamp, String value, byte[] rawData);
    void updateRead(Connection connection, Object data, String value, byte[] rawData, Date timestamp);
    void dbdata(Connection connection, Object data, Date timestamp, String value, byte[] rawData);
}
