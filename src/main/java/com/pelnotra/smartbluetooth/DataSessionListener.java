/*
 * Callback contract for session data. Two overloads deliver updates with either an Object or a
 * Data payload, and a third delivers a value read back along with its time.
 */
package com.pelnotra.smartbluetooth;

import com.pelnotra.connection.Data;

import java.util.Date;

public interface DataSessionListener {
	
	public void updateSessionListener(String source,Object data,String text, Date timestamp, byte[] rawdata);
	public void updateSessionListener(String source, Data data, String text, Date timestamp, byte[] rawdata);
	public void updateReadSession(String source,Data data,String text,byte[] rawdata,Date currentmillis);
}
