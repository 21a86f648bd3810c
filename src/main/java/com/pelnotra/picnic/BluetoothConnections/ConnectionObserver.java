package com.pelnotra.picnic.BluetoothConnections;

import java.util.Date;

/**
 * Receives a connection's parsed value together with its time, given both as a Date and as a
 * string, and the raw bytes.
 */
public interface ConnectionObserver {
    void updateObserver(Connection connection, Object obj, Date date, String timestamp, byte[] rawData);
    void updateRead(Connection connection, Object obj, String timestamp, byte[] rawData, Date date);
    void dbdata(Connection connection, Object obj, Date date, String timestamp, byte[] rawData);
}
