/*
 * Displays one Bluetooth LE reading as a single list row: device name, address, resolved service
 * name, service UUID and a multi-line text block. The constructor stores the first read string and
 * the default SharedPreferences. value() must run before the row is drawn, because getView parses
 * the stored service string as a UUID. Each time getView draws the row, it sets the static
 * updateRead flag and reads the stored data type.
 */
package com.pelnotra.smartbluetooth;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixrivik.extractUUID.BleNamesResolver;

import java.util.Arrays;
import java.util.Date;
import java.util.UUID;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class ReadingdetailsAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private String StrRaw;
    SharedPreferences prefs;
    /**
     * Picks which of mStrValue and StrRaw getView labels "Read" and which "Notify".
     */
    private boolean isNotify = false;
    private String DeviceName;
    private String DeviceAddr;
    private String mStrValue = "";
    private String rawValue="";
    public static boolean updateRead=false;
	public static boolean readingadapterItemClick=false;
    private String service;
    private Date mLastUpdateTime = null;
    FieldReferences fields;
	public Date SessionStartTime;




    public ReadingdetailsAdapter(final Context context, final String dataString)
    {
        // The context is cast to Activity, so any other Context type fails here with
        // ClassCastException.
        mInflater = ((Activity) context).getLayoutInflater();

            mStrValue = dataString;
            prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public void clearList()
    {
    }


    /**
     * Only stores its arguments; the row shows them the next time the list redraws. The byte array
     * is rendered with Arrays.toString, so {1, 2} becomes "[1, 2]" and a null array becomes
     * "null".
     */
    public void value(final String strValue, final String service, final String DevName, final String DevAddr, final Date mSessionstarttime, final Date lastUpdateTime, final byte[] values, final boolean isNotifyVal)
    {
        StrRaw = strValue;
        DeviceName = DevName;
        DeviceAddr = DevAddr;
        mLastUpdateTime = lastUpdateTime;
        this.service = service;
		this.SessionStartTime= mSessionstarttime;


            this.rawValue = Arrays.toString(values);

        isNotify = isNotifyVal;
    }

    public int getCount()
    {
        // The adapter always shows exactly one row, whatever data it holds.
        return 1;
    }

    public Object getItem(int position)
    {
        return 0;
    }

    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        // A static flag, so every instance shares it and other classes can see that a draw
        // happened.
        updateRead=true;
        // Views are inflated once, and the looked-up TextViews are cached in the view's tag for
        // reuse.
        if (convertView == null)
        {
            convertView = mInflater.inflate(R.layout.readingdetails, null);

            fields = new FieldReferences();

            fields.Devicename = (TextView) convertView.findViewById(R.id.devicenameview);
            fields.Deviceaddress = (TextView) convertView.findViewById(R.id.deviceaddrView);
            fields.deviceService= (TextView) convertView.findViewById(R.id.servicenameView);
            fields.serviceUUID= (TextView) convertView.findViewById(R.id.serviceUUID);
            fields.reading = (TextView) convertView.findViewById(R.id.readingview);

            convertView.setTag(fields);
        }
        else
        {
            fields = (FieldReferences) convertView.getTag();
        }
        // throws if the service string is not a valid UUID
        UUID.fromString(service);

        // Falls back to 0 when no data type has been saved; the number is turned into text by
        // BleNamesResolver.
        int datatype=prefs.getInt(MainDeviceListactivity.DATA_TYPE,0);

        fields.Devicename.setText(DeviceName);
        fields.Deviceaddress.setText(DeviceAddr);
          fields.deviceService.setText(BleNamesResolver.resolveServiceName(service));
     fields.serviceUUID.setText(service+"");
        // With notify on, the constructor's string is labelled Read and the latest string Notify;
        // otherwise the labels swap. Unset dates print as "null".
        if(isNotify)
        {
            fields.reading.setText(" SessionStartedTime : " + SessionStartTime + '\n'+ " RawValue : " + rawValue + '\n' + " Read : "+ mStrValue+ '\n'  +" Notify : " + StrRaw + '\n'+" DataType : "+ BleNamesResolver.resolveValueTypeDescription(datatype)+ '\n' +" TimeStamp : "+mLastUpdateTime);

        }
        else {
            fields.reading.setText(" SessionStartedTime : " + SessionStartTime +'\n' +" RawValue : " + rawValue + '\n'+ " Notify : "+mStrValue+'\n'+" Read : " +StrRaw +'\n'+" DataType : "+ BleNamesResolver.resolveValueTypeDescription(datatype)+'\n'+" TimeStamp : "+mLastUpdateTime);
        }
        return convertView;
    }

    /**
     * Holder for the row's TextViews, so each is looked up only once.
     */
    private class FieldReferences {
        TextView Devicename;
        TextView Deviceaddress;
        TextView deviceService;
        TextView serviceUUID;
        TextView reading;
    }

    public Date getSessionStartTime() {
        return SessionStartTime;
    }

    public void setSessionStartTime(Date sessionStartTime) {
        SessionStartTime = sessionStartTime;
    }
}
