/*
 * A base Activity that app screens extend: onCreate records the screen as the shared static
 * context, creates the shared UIHelper and a fresh RestClient, picks a content layout and then
 * lets the subclass's ScreenInfo replace it. The static get/post helpers store the response mode,
 * request body and listener in static fields and on the shared client, then build an AsyncTask
 * that copies them at construction, so each request keeps its own. The result comes back on the UI
 * thread and goes to the listener as a JSONObject or as raw text. The class also holds static
 * helpers for dialogs, list and array conversion, date formatting, database setup, a Bluetooth
 * prompt and version lookup.
 */
package com.pelnotra.picnic.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnMultiChoiceClickListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pelnotra.picnic.components.R;
import com.pelnotra.picnic.db.DataRecord;
import com.pelnotra.picnic.db.DatabaseManager;
import com.pelnotra.picnic.db.ui.CrudManager;
import com.pelnotra.picnic.model.ScreenInfo;
import com.pelnotra.picnic.sharing.EIDelegate;
import com.pelnotra.picnic.sharing.FileEIManager;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.MethodNotSupportedException;
import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public abstract class BaseScreen extends Activity 
{
	/**
	 * Reassigned in every onCreate, so the static dialog helpers use the helper of whichever
	 * screen was created last.
	 */
	private static UIHelper uiHelper; // Per-process variable. 
	public FileEIManager fm;
	private ScreenInfo info;
	/**
	 * Set in both onCreate and onResume, so static dialogs open on the screen most recently
	 * brought to the front.
	 */
	public static Context context;
	private CrudManager manager;
	private static RestClient rs;
	/**
	 * These five statics only pass the next request's mode and body to the task constructor; the
	 * task copies them into its own final fields, so later changes do not reach a task already
	 * built.
	 */
	private static boolean isJsonformat=false;
	private static String jsonString;
	private static String fieldName;
	private static String data;
	private static List<NameValuePair> nameValu;
	/**
	 * Request code passed to startActivityForResult when asking to turn on Bluetooth; the
	 * activity's onActivityResult sees this value.
	 */
	private static int REQUEST_ENABLE_BT = 1;
	/**
	 * Holds the answer of the most recent isDatabaseExist call.
	 */
	private static boolean CheckDB=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseScreen.context=this;
		uiHelper = new UIHelper(this);	
		fm=FileEIManager.getSingleton();
		// Each new screen replaces the shared client. Tasks take rs when they are started.
		rs=new RestClient();
		try {
			// If the subclass does not override getScreenInfo, the exception is printed and info
			// stays null, so initScreen keeps the layout chosen below.
			info=getScreenInfo();
		} catch (MethodNotSupportedException e) {
			e.printStackTrace();
		}
		
		// initScreen below replaces this content view with the ScreenInfo layout, where there is one.
		manager = new CrudManager(this);
	 // The split layout preference selects the split layout. Any other value selects the
	 // single-pane layout.
	 if (manager.getLayoutPreferences() == CrudManager.SPLIT_LAYOUT) {
		  setContentView(R.layout.activity_isdblib_split);
		 }
	 else
	 {
		 setContentView(R.layout.activity_isdblib);
	 }
		// Runs after the setContentView above, so a ScreenInfo layout replaces the CrudManager
		// layout rather than the other way round.
		initScreen();
	 
		getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		// The detail container is looked up in whichever layout was set last; when it is found,
		// CrudManager is switched to detail mode.
		if (findViewById(R.id.isdblib_detail) != null) {
		manager.setDetailPage(true);
		}
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// Coming back to this screen points the static context at it again, after another screen
		// has taken it over.
		BaseScreen.context=this;
	}
	
	
	
	protected void initScreen(){
		if(info!=null){
			setContentView(info.getView_id());
			getActionBar().setTitle(info.getTitle());
		}
	}
	
	protected ScreenInfo getScreenInfo() throws MethodNotSupportedException{
		// Subclasses override this to return the layout id and title that initScreen applies.
		throw new MethodNotSupportedException("Override method in derived classes");
	}
	
	public UIHelper getUIHelper(){
		return uiHelper;
	}
	
	/**
	 * findViewById returns null when the id is absent; the typed helpers below cast without
	 * checking, so a view of another type throws ClassCastException.
	 */
	public View findView(int id){
		return findViewById(id);
	}
	
	public TextView findTextView(int id){
		return (TextView) findView(id);
	}
	
	public Button findButton(int id){
		return (Button) findView(id);
	}
	
	public void toast(String message){
		uiHelper.toast(message);
	}
	
	public void alert(String title, String message){
		uiHelper.alert(title, message);
	}
	
	public void launchScreen(Class<? extends BaseScreen> target, UIHelper.LaunchScreenDelegate delegate){
		uiHelper.launchScreen(target, delegate);
	}
	
	public void launchScreen(Class<? extends BaseScreen> target){
		launchScreen(target, null);
	}
	
	/**
	 * The delegate puts the extra on the Intent before UIHelper launches the screen.
	 */
	public void launchScreen(Class<? extends BaseScreen> targetActivity, final String key, final int value) {
		launchScreen(targetActivity, new UIHelper.LaunchScreenDelegate() {
			@Override
			public void willLauchScreen(Intent intent) {
				intent.putExtra(key, value);
			}
		});
	}
	
	public void launchScreen(Class<? extends BaseScreen> targetActivity, final String key, final String value) {
		launchScreen(targetActivity, new UIHelper.LaunchScreenDelegate() {
			@Override
			public void willLauchScreen(Intent intent) {
				intent.putExtra(key, value);
			}
		});
	}
	
	
	/**
	 * Level is a single letter: i, v, d, w, e or a (assert). Any other value, for example "x",
	 * logs nothing.
	 */
	public static void log(String Tag,String message,String level)
	{
		if(level.equals("i"))
		{
			Log.i(Tag, message);
		}
		else if(level.equals("v"))
		{
			Log.v(Tag, message);
		}
		else if(level.equals("d"))
		{
			Log.d(Tag, message);
		}
		else if(level.equals("w"))
		{
			Log.w(Tag, message);
		}
		else if(level.equals("e"))
		{
			Log.e(Tag, message);
		}
		else if(level.equals("a"))
		{
			Log.println(Log.ASSERT, Tag, message);
		}
		
	}
	
	public static void log(String Tag,String message)
	{
		Log.i(Tag, message);
	}
	
	/*FileExchange*/
public void startSharing(Activity activity,EIDelegate delegate)
{
	// The parent must be set before sharing starts, because FileEIManager is a singleton shared by
	// all screens.
	fm.setParent(activity);
	fm.startSharing(delegate);
		
}
	
	
	public static void dialog(Drawable icon, String title, String msg,
			OnClickListener listener) {
		uiHelper.dialog(context,icon,title, msg,listener);
	}

	public static void dialog(String compositeName, String[] items,String title,
			OnClickListener Itemlistener) {
		uiHelper.dialog(context, compositeName, items, title, Itemlistener);
	}
	
	public static void dialog(String compositeName, ArrayList<String> items,String title,
			OnClickListener Itemlistener) {
		uiHelper.dialog(context, compositeName, items, title, Itemlistener);
	}
	
	public static void dialog(String compositeName, ArrayList<String> items,String title,
			OnClickListener Itemlistener,OnClickListener ItemlistenerForPositiveButton,OnClickListener ItemlistenerForNegativeButton) {
		uiHelper.dialog(context, compositeName, items, title, Itemlistener,ItemlistenerForPositiveButton,ItemlistenerForNegativeButton);
	}
	
	public static void dialog(String compositeName, ArrayList<String> items,String title,
			OnClickListener Itemlistener,OnClickListener ItemlistenerForPositiveButton) {
		uiHelper.dialog(context, compositeName, items, title, Itemlistener,ItemlistenerForPositiveButton);
	}
	
	
	public static void dialog(String compositeName, ArrayList<String> items,String title,
			OnMultiChoiceClickListener Itemlistener,OnClickListener ItemlistenerForPositiveButton,OnClickListener ItemlistenerForNegativeButton) {
		uiHelper.dialog(context, compositeName, items, title, Itemlistener,ItemlistenerForPositiveButton,ItemlistenerForNegativeButton);
	}
	
	public static void dialog(String Message, String editTextHint,String title, OnClickListener oklistener ){
		uiHelper.dialog(context,Message,editTextHint,title,oklistener);
	}
	
	public static void dialog(String Message, String editTextHint,String title, OnClickListener listener, OnClickListener oklistener ){
		uiHelper.dialog(context,Message,editTextHint,title,listener, oklistener);
	}
	
	/**
	 * The dialog must be a CustomDialog, or the cast throws ClassCastException; the text is read
	 * as it stands when the call is made.
	 */
	public static String getDialogEditTextValue(DialogInterface dialog){
		CustomDialog cDialog =(CustomDialog) dialog;
		EditText editText = cDialog.getEditText();
		return editText.getText().toString();
	}

	/**
	 * Hands the shared client, with the listener just set on it, to the task being built, and
	 * leaves a new client for the next request.
	 */
	private static RestClient takeClient() {
		// Example: get() sets listener L on client A, the task takes A, and rs becomes a new
		// client B, so the next request's listener goes on B and never replaces L on A.
		RestClient client = rs;
		rs = new RestClient();
		return client;
	}

	/**
	 * Fetches urls[0]. The listener and the JSON/raw mode are taken when the task is built, so a
	 * request or screen started in the meantime does not change where this result goes.
	 */
	public static class HttpAsyncTask extends AsyncTask<String, Void, String> {
		/**
		 * Field initializers run in the constructor on the calling thread, before execute, which
		 * is why the callers set the mode and listener first.
		 */
		private final RestClient rs = takeClient();
		private final boolean isJsonformat = BaseScreen.isJsonformat;
	    @Override
	    protected String doInBackground(String... urls) {
	    	
	          // Only the first URL is fetched; any further arguments to execute are ignored.
	          return rs.GET(urls[0],null);

	          
	         
	    }
	    // onPostExecute passes the result to the registered listener.
	    @Override
	    protected void onPostExecute(String result) {
	    	
			try {
				// A body that does not parse as JSON in JSON mode, or a request that failed, prints
				// the exception and reaches neither listener. Raw mode hands on the body as it is.
				if (result == null) throw new JSONException("No answer from the server");
				
	        if(isJsonformat)
	        {
	        	// new JSONObject accepts only a JSON object, so a body such as an array fails here
	        	// and is printed instead of delivered.
	        	rs.onResultJson(new JSONObject(result));
	        }
	        else
	        	rs.onResultRaw(result);
	    }  
	    	
	   catch (JSONException e) {
			e.printStackTrace();
		}

	}
	}
	
	public static class HttpPostAsyncTask extends AsyncTask<String, Void, String> {
		// The request's own client, mode and body, taken when the task is built.
		private final RestClient rs = takeClient();
		private final boolean isJsonformat = BaseScreen.isJsonformat;
		private final List<NameValuePair> nameValu = BaseScreen.nameValu;
		private final String data = BaseScreen.data, fieldName = BaseScreen.fieldName, jsonString = BaseScreen.jsonString;
	    @Override
	    protected String doInBackground(String... urls) {
	    	
	    	// The body is chosen in order: name-value pairs, then data with its field name, then
	    	// the JSON string.
	    	String result;
	    	// Each post sets its own body and clears the other two (see body below).
	    	if(nameValu != null)
	    	{
	         result=rs.POST( urls[0],nameValu,null);
	         return result;
	    	}
	         else if(data != null)
	         {
	         result=rs.POST( urls[0],data,fieldName,null);
	         return result;
	         }
	         else 
	        	 result=rs.POST( urls[0],jsonString,null);
	         
	         return result;
	    	  
	    }
	    // onPostExecute passes the result to the registered listener.
	    @Override
	    protected void onPostExecute(String result) {
			try {
				if (result == null) throw new JSONException("No answer from the server");
				
	        if(isJsonformat)
	        {
	        	rs.onResultJson(new JSONObject(result));
	        }
	        else
	        	rs.onResultRaw(result);
	    }  
	    	
	   catch (JSONException e) {
			e.printStackTrace();
		}

	}
	}
	
	/**
	 * Keeps only the body of the post being made, so no earlier post's body is sent again.
	 */
	private static void body(List<NameValuePair> namevaluePair, String data, String jsonString) {
		// Exactly one argument is non-null in every caller, so the other two are cleared and an
		// earlier post's body cannot win the priority check in the task.
		nameValu = namevaluePair;
		BaseScreen.data = data;
		BaseScreen.jsonString = jsonString;
	}

	public static void get(String url,RestListenerJson r) {
		// The mode and listener must be set on the shared client before the task is built, because
		// the task takes them then.
		isJsonformat=true;
		// Listener first, then the task; building the task takes this client and leaves a new one
		// in rs.
		rs.setRest(r);
  	   new HttpAsyncTask().execute(url);
  	    	    
  	}
	
	public static void post(String url, List<NameValuePair> namevaluePair,RestListenerJson r)
 {
    	isJsonformat=true;
    	// Setting the body before the task is built is required, since the task copies the body
    	// fields in its constructor.
    	body(namevaluePair, null, null);
    	rs.setRest(r);
    	new HttpPostAsyncTask().execute(url);
 }
    public static void post(String url, String data,String fieldname, RestListenerJson r)
 {
    	isJsonformat=true;
    	body(null, data, null);
    	// body() leaves fieldName alone; it is read only when data is the chosen body, so a stale
    	// value does no harm to the other post forms.
    	BaseScreen.fieldName=fieldname;
    	rs.setRest(r);
    	new HttpPostAsyncTask().execute(url);
 }
	
  	public static void post(String url, String jsonString,RestListenerJson r) {
  		isJsonformat=true;
  		body(null, null, jsonString);
  		rs.setRest(r);
  	    new HttpPostAsyncTask().execute(url);      
  	}
  	public static void get(String url,RestListenerRaw r) {
  		// Raw mode: the task hands the body string to the raw listener without parsing it.
  		isJsonformat=false;
  		rs.setRestRaw(r);
  	   new HttpAsyncTask().execute(url);
  	    	    
  	}
  	
  	public static void post(String url, List<NameValuePair> namevaluePair,RestListenerRaw r)
     {
        	isJsonformat=false;
        	body(namevaluePair, null, null);
        	rs.setRestRaw(r);
        	new HttpPostAsyncTask().execute(url);
     }
        public static void post(String url, String data,String fieldname, RestListenerRaw r)
     {
        	isJsonformat=false;
        	body(null, data, null);
        	BaseScreen.fieldName=fieldname;
        	rs.setRestRaw(r);
        	new HttpPostAsyncTask().execute(url);
     }
    	
      	public static void post(String url, String jsonString,RestListenerRaw r) {
      		isJsonformat=false;
      		body(null, null, jsonString);
      		rs.setRestRaw(r);
      	    new HttpPostAsyncTask().execute(url);      
      	}
      	
      	
  
      	
      	
      	
      	
      	/**
      	 * @Description : Convert ArrayList To String Array
      	 * @param arraylist
      	 * @return String [] array
      	 */
      	
      	public static String[] ConvertArrayListToStringArray(ArrayList<String> arraylist)
      	{
      		// Storing the data we have in array and returning to the calling function.
      		String[] strarray = new String[arraylist.size()];
      		// The array passed in already has the list's size, so toArray fills and returns that
      		// same array.
      		strarray = arraylist.toArray(strarray);
      		return strarray;
      	}
      	
      	
      	
      	/**
      	 * @Description : Convert String array to ArrayList instance
      	 * @param strarray
      	 * @return ArrayList instance
      	 */
      	
      	public static ArrayList<String> ConvertStringArrayToArrayList(String [] strarray)
      	{
      		// Storing the data we have in array and returning to the calling function.
      		ArrayList<String> arraylist = new ArrayList<String>();
      		// Elements are copied in array order; a null array makes Collections.addAll throw
      		// NullPointerException.
      		Collections.addAll(arraylist, strarray);
      		return arraylist;
      	}
      
      	public static ArrayList<String> getarrayListfromDataRecord(List<DataRecord> data,String fieldName){
      		ArrayList<String> array = new ArrayList<String>();
      		// A record whose get throws JSONException is printed and left out, so the list can be
      		// shorter than data.
      		for(int i = 0;i<data.size();i++){
      			DataRecord d = data.get(i);
      			try {
					Object value = d.get(fieldName);
					array.add(value.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
      		}
      		return array;
      	}
      	
      	public static String DateFormatter(Date date)
      	{
      		// A new formatter is made on each call, with millisecond precision and the device's
      		// default locale.
      		SimpleDateFormat formatter = new SimpleDateFormat(
                      "yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());
      		return formatter.format(date);
      	}
      	
      	public static String DateFormatter(Object date)
      	{
      		SimpleDateFormat formatter = new SimpleDateFormat(
                      "yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());
      		// Format.format accepts a Date or a Number of milliseconds; any other object throws
      		// IllegalArgumentException.
      		return formatter.format(date);
      	}
      	
      	@SuppressLint("SdCardPath")
		private static String Path(Context context) {
      		// The folder the context keeps its databases in, with a trailing slash.
      		return context.getDatabasePath("x").getParent() + "/";
      	}

      	public static DatabaseManager InitializeDB(Context context, String DB_NAME,
      			boolean checkDb) {
      		// The checkDb flag is only passed to getSingleton; creating and opening the database
      		// run the same way as in the two-argument form.
      		DatabaseManager dbHelper = DatabaseManager.getSingleton(context, DB_NAME,
      				checkDb);
      		ContextWrapper contextWrapper = new ContextWrapper(context);
      		try {
      			// A failed copy is printed and the database is opened anyway.
      			dbHelper.createDataBase(contextWrapper, DB_NAME, Path(context));
      		} catch (IOException e1) {
      			
      			e1.printStackTrace();
      		}
      		dbHelper.openDataBase();
      		return dbHelper;
      	}

      	public static DatabaseManager InitializeDB(Context context, String DB_NAME) {
      		DatabaseManager dbHelper = DatabaseManager.getSingleton(context, DB_NAME);
      		ContextWrapper contextWrapper = new ContextWrapper(context);
      		try {
      			dbHelper.createDataBase(contextWrapper, DB_NAME, Path(context));
      		} catch (IOException e1) {
      			e1.printStackTrace();
      		}
      		dbHelper.openDataBase();
      		return dbHelper;
      	}
      	
    	
      	public static void  isBluetoothEnabled(Context context) {
      		    final BluetoothManager bluetoothManager = (BluetoothManager)context.getSystemService(Context.BLUETOOTH_SERVICE);
      		    BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();
      		  
      		    // Asks the user to turn Bluetooth on when the device supports it but it is off.
      		    
      		    if (mBluetoothAdapter != null && !mBluetoothAdapter.isEnabled()) {
      		        // The context must be an Activity, because the request is started through a
      		        // cast to one.
      		        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
      		        ((Activity) context).startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
      		    }
      		}
      	
      	
      	/**
      	 * @Description:To check whether the application is launched for the first time
      	 * @return boolean
      	 */
      	
      	public boolean isFirstTime()
      	   {
      	 
      	      SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
      	        // A missing key reads as true, so a fresh install counts as a first run.
      	        boolean firstRun = pref.getBoolean("First", true);
      	 
      	        if (firstRun) 
      	        {  
      	        	// Only a run that read true clears the flag; the value returned is the one
      	        	// read before clearing.
      	        	UserPrefs.setBoolean("First",false);
      	        }
      	        return firstRun;
      	   }
      	
      	public static boolean isDatabaseExist(String DBName,Context context)
      	{
      				InputStream fis = null;
      				try {
      					// The asset is opened only to test that it exists; an IOException leaves
      					// fis null and the answer false.
      					fis = context.getAssets().open(DBName);
      				} catch (IOException e) {
      					e.printStackTrace();
      				}
      			    CheckDB=fis!=null;
      			    // The stream is closed at once, and an error while closing is ignored.
      			    try { if (fis != null) fis.close(); } catch (IOException e) { }
      				
      					return CheckDB;
      	  
      	}
      	
      	public static String getVersion(Context context)
      	{
      		PackageInfo pkg = null;
      		try {
      			// Looks up this app's own package with no extra flags; versionName is taken from
      			// the result.
      			pkg=context.getPackageManager().getPackageInfo(context.getPackageName(),0);
      		} catch (PackageManager.NameNotFoundException e) {
      			e.printStackTrace();
      		}
      		return pkg.versionName;
      	}
}
