/*
 * Backs a list view of Bluetooth LE device rows, each showing a device name and address, a heading
 * reading, a nested list of received values, a connect icon, an LED and a menu button. Callers
 * push state through SetDeviceName, setCharacteristic, updateBpm and updateread, and getView
 * renders whatever those setters left behind. On every render, getView also writes the joined raw
 * values and the last value time to the default SharedPreferences. The menu opens device scanning
 * only while the workspace session is not running. Characteristic UUIDs saved in preferences are
 * read back to label the values.
 */
package com.pelnotra.smartbluetooth;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrivik.extractUUID.BleNamesResolver;
import com.pelnotra.bluetooth.DeviceScanActivity;
import com.pelnotra.connection.Workspace;
import com.pelnotra.picnic.db.DataRecord;
import com.pelnotra.picnic.ui.BaseScreen;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

@SuppressLint("SimpleDateFormat")
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class MainScrAdapter extends BaseAdapter  {
	ListView list;

	/**
	 * Stays null until setCharacteristic runs. getItem returns this whole list for every position.
	 */
	private ArrayList<BluetoothGattCharacteristic> mCharacteristic = null;
	
	/**
	 * When true, each getView call sends READING_UPDATE to the workspace, so the workspace is
	 * notified once per bound row.
	 */
	public boolean updateReading = false;
	/**
	 * An empty string means no heading reading. A non-empty value shows "Heart Rate :" and leaves
	 * the nested values unlabelled.
	 */
	private String mStrValue = "";
	
	/**
	 * Starts at construction time, so getView saves a start time even before updateread runs. It
	 * is only skipped if updateread passes null.
	 */
	private Date time = new Date();
	public Date SessionID;
	/**
	 * Chooses between the configured row look and the empty "add device" look in getView.
	 */
	private boolean mNotificationEnabled = false;
	
    /**
     * While true, every getView call flashes the LED through Updateview.
     */
    public boolean isReadData = false;
	
    private LayoutInflater mInflater;

	private Context context;
	private Workspace workspace;

	/**
	 * Set to true when any nested value is tapped. Nothing in this class sets it back to false.
	 */
	public boolean fromread = false;
	
	public boolean Checkboxinitialize = false;

	/**
	 * Collects each value passed to updateread, in arrival order. getView clears it when
	 * SerialPortMonitorActivity.Cleararray is set.
	 */
	public ArrayList<String> multipleChars = new ArrayList<String>();
	private SharedPreferences prefs;
	/**
	 * Starts empty, so getCount gives one placeholder row until a record list is set.
	 */
	private List<DataRecord> deviceList = new ArrayList<DataRecord>();

	/**
	 * parent must be an Activity, because getView and Updateview cast context back to Activity for
	 * startActivityForResult and runOnUiThread.
	 */
	public MainScrAdapter(Activity parent, Workspace workspace) { 
		this.workspace = workspace;
		mInflater = parent.getLayoutInflater();
		this.context =  parent;
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
	}
	
	public ArrayList<BluetoothGattCharacteristic> getCharacteristic() {
		return mCharacteristic;
	}

	String devicename = "";
	String deviceaddr = "";
	/**
	 * Only the labels change here. deviceList is left as it is, so getCount still follows whatever
	 * list was set last.
	 */
	public void SetDeviceName(String name , String address){
		devicename = name;
		deviceaddr = address ;
		mNotificationEnabled = true;
	}
	
	/**
	 * The first record supplies the labels, and an empty list shows "Configure Device". If reading
	 * "address" throws, devicename is already new, deviceaddr keeps its old value and
	 * mNotificationEnabled is left unchanged.
	 */
	public void SetDeviceName(List<DataRecord> data) {
		deviceList = data;
		try {
			if(deviceList.size() != 0){
				devicename = data.get(0).getString("name");
				deviceaddr = data.get(0).getString("address");
				mNotificationEnabled = true;
			}else{
				devicename = "Configure Device";
				deviceaddr = "";
				mNotificationEnabled = false;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clears mStrValue, so the next render shows the labelled nested values again instead of a
	 * heading reading.
	 */
	public void setCharacteristic(ArrayList<BluetoothGattCharacteristic> selectedCharcteristics, ListView mListView) {
		mCharacteristic = selectedCharcteristics;
		mStrValue = "";
		
		mNotificationEnabled = true;
		this.list = mListView;
	}
	
	/**
	 * Redraws only when ch is one of the selected characteristics and the configured look is
	 * currently off.
	 */
	public void setNotificationEnabledForService(BluetoothGattCharacteristic ch) {
		if (mCharacteristic != null && mCharacteristic.contains(ch)) {
			if (!mNotificationEnabled) {
				notifyDataSetChanged();
			}
		}
	}

	private boolean isConnect = false;

	public void isConnected(boolean con) {
		this.isConnect = con;
	}
		
	/**
	 * Only stores the value for the next render. It does not redraw.
	 */
	public void updateBpm(String strVal, String read) {
	    mStrValue = strVal;
	}

	/**
	 * Appends the value and stores its time. Nothing is redrawn until the list next calls getView.
	 */
	public void updateread(String read, byte[] rawdata, Date time) {
		multipleChars.add(read);
		this.time = time;
	}
	
	public void clearsession() {
		SessionID = null;
	}
		
	/**
	 * Resets only the heading reading. multipleChars keeps its values.
	 */
	public void clearList() {
		mStrValue = "";
	 }
    
	@Override
	public int getCount() {
		
	  // One row per record. An empty list still gives one placeholder row.
	  if(deviceList.size() != 0){
		return deviceList.size()	; 
		}else{
	  return 1;
	  }
	}

	@Override
	public Object getItem(int position) {
		return mCharacteristic;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * A single Timer shared by all rows. Its tasks run on the timer's own background thread.
	 */
	Timer timer = new Timer();	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		final FieldReferences fields;
		 // The holder pattern: view lookups happen once per inflated row and are reused when the
		 // view is recycled.
		 if (convertView == null) 
		    {
				convertView = mInflater.inflate(R.layout.deviceconnect, null);
				 fields = new FieldReferences();
				fields.head = (RelativeLayout) convertView.findViewById(R.id.head);
				fields.deviceName = (TextView) convertView.findViewById(R.id.Devicename);
				fields.Reading = (TextView) convertView.findViewById(R.id.reading);
				fields.connectdisconnect = (ImageView) convertView.findViewById(R.id.connectdisconnectIcon);
				fields.led = (ImageButton) convertView.findViewById(R.id.led);
				fields.checkbox = (CheckBox) convertView.findViewById(R.id.checkBox1);
				fields.deviceAddress = (TextView) convertView.findViewById(R.id.devaddress);
				fields.listchars = (ListView) convertView.findViewById(R.id.listchars);
				fields.devicemenu = (ImageView) convertView.findViewById(R.id.devicemenu);
				fields.readingLabel  = (TextView) convertView.findViewById(R.id.textView1);
				
				convertView.setTag(fields);
		     } else {
			     fields = (FieldReferences) convertView.getTag();
		       }
		     String joined = "";
		     // shown is the same list object as multipleChars, so the clear below empties shown
		     // too.
		     ArrayList<String> shown = multipleChars;
		    
		     // The clear happens before the join, so joined becomes "" and the saved value string
		     // is emptied. The flag is not reset here.
		     if(SerialPortMonitorActivity.Cleararray){
			     multipleChars.clear();
			   }	
		     // For values "12" and "34", joined is "12\t,34".
		     joined=  TextUtils.join("\t,", multipleChars);
		    
		    if(mStrValue.equals("")){
		  		  fields.Reading.setText("");
		  		  fields.readingLabel.setText("");
		  		  if(multipleChars.size() != 0){
		  			  // The row shows "name : value" labels; multipleChars keeps the raw values.
		  			  shown = getCharswithName(multipleChars);
		  		  }
		  	      }else{
		  	   	  fields.readingLabel.setText("Heart Rate :");
		  	      fields.Reading.setText(""+mStrValue);
		  	      }

		  	     ViewGroup.LayoutParams params = fields.listchars.getLayoutParams();
		  	     // 35 px per entry. For example, 4 values give a nested list 140 px tall.
		  	     params.height = shown.size()*35;
		  	     fields.listchars.setLayoutParams(params);
		  	     fields.listchars.requestLayout();
		  	
		  	   // A fresh adapter is built on every bind, so the nested list always mirrors the
		  	   // current values.
		  	   ArrayAdapter<String> adapter =   new ArrayAdapter<String>(context  ,
		  			   R.layout.customviewoflist , BaseScreen.ConvertArrayListToStringArray(shown));
		  	   
		  	   fields.listchars.setAdapter(adapter);
		  	  
		  	     fields.listchars.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> adapterView, View view,
							int itemPosition, long id) {
						fromread = true;
					}
				});
		  	     
		  	  	fields.deviceName.setText(devicename);
		    	fields.deviceAddress.setText(deviceaddr);
		    	if(time != null){
		    	String t = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss.SSS").format(time);
		    	 // commit writes synchronously, and this repeats on every bind.
		    	 prefs.edit().putString(MainDeviceListactivity.BT_SESSION_START_TIME, t).commit();
		    	}
		    	// Holds the raw values, without the labels.
		    	prefs.edit().putString(MainDeviceListactivity.BT_MY_INTENT,joined).commit();
		    	fields.devicemenu.setOnClickListener(new View.OnClickListener() {
		 			
		 			@Override
		 			public void onClick(View v) {
		 			
		 		  		// A running session blocks the change. Otherwise DeviceScanActivity starts
		 		  		// with request code 0, and its result goes to the hosting activity.
		 		  		if (workspace.getStatus().equals(
		 		  				Workspace.SessionStatus.Running)) {
		 		  			Toast.makeText(context, "Cannot change settings when a session is running", Toast.LENGTH_LONG).show();
		 		  	    } else {
		 		  			Intent i = new Intent(context, DeviceScanActivity.class);
		 		  			i.putExtra(IADSettingsActivity.SCAN_V4_DEVICE, true);
		 		  			((Activity)context).startActivityForResult(i, 0);
		 		  		}
		 			}
		 		});
		  	    if(mNotificationEnabled){
				fields.head.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.innerlayoutbg));
				fields.connectdisconnect.setVisibility(View.VISIBLE);
				fields.led.setVisibility(View.VISIBLE);
				fields.Reading.setVisibility(View.VISIBLE);
				fields.readingLabel.setVisibility(View.VISIBLE);
				// The checkbox is hidden in both looks.
				fields.checkbox.setVisibility(View.GONE);
				fields.devicemenu.setBackgroundResource(android.R.drawable.ic_menu_edit);
			  }else{
				fields.head.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.innnerlay));
				fields.connectdisconnect.setVisibility(View.GONE);
				fields.led.setVisibility(View.GONE);
				fields.checkbox.setVisibility(View.GONE);
				fields.Reading.setVisibility(View.GONE);
				fields.readingLabel.setVisibility(View.GONE);
				fields.devicemenu.setBackgroundResource(android.R.drawable.ic_menu_add);
			    // The listener from an earlier bind is still attached to a recycled checkbox.
			    // Unchecking it here can therefore fire initializeCheckBox(false) before the new
			    // listener is set below.
			    fields.checkbox.setChecked(false);
			  }

		  	      // Passing this.isConnect writes the same value back, so the call's effect is the
		  	      // LED flash.
		  	      Updateview(fields,this.isConnect);  	
		  	      if(updateReading){
		  	    	workspace.updateListener(Workspace.READING_UPDATE);
		  	      }
		  	      
		  	     // The listener is replaced on each bind. Any row's checkbox writes the same
		  	     // shared preference key.
		  	     fields.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						MainScrAdapter.this.initializeCheckBox(isChecked);
					}
				});
		    
		     if(isConnect){
			     fields.connectdisconnect.setBackground(context.getResources().getDrawable(R.drawable.connectedbt));
		      }else{
				 fields.connectdisconnect.setBackground(context.getResources().getDrawable(R.drawable.disconnectedbt));
		      }
		     
		 		
		return convertView;
	}
	
	/**
	 * Pairs the i-th value with the i-th stored UUID. The stored set has no guaranteed order, so
	 * the pairing follows its iteration order. For example, name "N" and value "V" give "N  :  V".
	 * Values past the last stored UUID are shown as they are.
	 */
	private ArrayList<String> getCharswithName(ArrayList<String> values) {
		ArrayList<String> nameValues = new ArrayList<String>();
		int size = values.size();
		String name = "";
		String value = "";
		ArrayList<String> uuids = getcharUUIDfromSP();
		for(int i= 0 ; i < size  ; i++){
			value =  values.get(i);
			if (i >= uuids.size()) { nameValues.add(value); continue; }
			name =   BleNamesResolver.resolveCharacteristicName(uuids.get(i));
			nameValues.add(name+" "+" : "+ " " +  value);
		}
		return nameValues;
	}

	/**
	 * Returns an empty list when the set is missing or empty. Otherwise the list follows the set's
	 * iteration order.
	 */
	public ArrayList<String> getcharUUIDfromSP(){
		ArrayList<String> al = new ArrayList<String>();
     	Set<String> sc = prefs.getStringSet(MainDeviceListactivity.SELECTED_CHARS_STRING,null);
    	  if (sc != null){
     		  if(sc.size() != 0){
         	  al = new ArrayList<String>(sc);
     		  }else{
     			al = new ArrayList<String>(0);
     		  }
     	   }
     	return al;
     }
	
	/**
	 * The write is synchronous, so the value is stored before the listener returns.
	 */
	private void initializeCheckBox(boolean enabled) {
		prefs.edit().putBoolean(MainDeviceListactivity.BT_DEVICE_IS_ENABLED, enabled).commit();
		}
	
	/**
	 * Each flash schedules its own 100 ms task on the shared timer. The reset goes back through
	 * runOnUiThread because views may only be changed on the main thread.
	 */
	private void Updateview(final FieldReferences fields , boolean check) {
		this.isConnect = check;
		
	 	if(this.isReadData){
	 		// Flash the LED green, then switch it back to black after 100 ms
	 		fields.led.setImageResource(R.drawable.led_green);
	 		timer.schedule(new TimerTask() {
				@Override
		         public void run() {
					((Activity) context).runOnUiThread(new Runnable() {
						public void run() {
			    	fields.led.setImageResource(R.drawable.led_black);
		         	}
		         });
		        }
		       }, 100);
	      }
	}
	
	private class FieldReferences {
		RelativeLayout head;
		TextView deviceName;
		TextView Reading;
		ImageView connectdisconnect;
		ImageButton led;
		CheckBox checkbox;
		TextView deviceAddress;
		ListView listchars;
		ImageView devicemenu;
		TextView readingLabel;
	}
	

	public Date getSessionID() {
		return SessionID;
	}

	public void setSessionID(Date sessionID) {
		this.SessionID = sessionID;
	}

	/**
	 * The loop keeps overwriting chars, so it returns the last element in the set's iteration
	 * order, or "" when no set is stored.
	 */
	public String getSelectedcharsFromSP(){
		String chars = "";
		ArrayList<String> al = new ArrayList<String>();
     	Set<String> sc = prefs.getStringSet(MainDeviceListactivity.SELECTED_CHARS_STRING,null);
     	  if (sc != null){
     	  al = new ArrayList<String>(sc);
     	   }
     	  
     	     for(int i = 0 ; i < al.size() ; i++){
     	    	  chars = al.get(i);
     	     }
     	     return chars;
     	}
		
	/**
	 * The first two characters are skipped before parsing, and input shorter than two characters
	 * throws StringIndexOutOfBoundsException. An odd-length remainder drops its last character,
	 * since length / 2 rounds down: 5 characters give 2 bytes. Each pair is parsed in base 16 and
	 * narrowed to a byte, so "ff" becomes -1.
	 */
	public byte[] parseHexStringToBytes(final String hex) {
	    String tmp = hex.substring(2).replaceAll("[^[0-9][a-f]]", "");
	    byte[] bytes = new byte[tmp.length() / 2];
	    for(int i = 0; i < bytes.length; i++) {
	        bytes[i] = (byte) Long.parseLong(tmp.substring(i * 2, i * 2 + 2), 16);
	    }
	    return bytes;
	} 
}
