package com.st.EILibraryProject;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.exception.DropboxUnlinkedException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lets the user browse Dropbox folders and upload the file given by the delegate into the folder
 * currently open.
 */
public class DropboxActivity extends Activity {

	

    private ArrayList<DropboxAPI.Entry> Entries = null;
    /**
     * Static, so every instance shares the API object taken from FileEIManager.
     */
    private static DropboxAPI<AndroidAuthSession> mDBApi = null;
    private ListView DropboxList = null;
    private TextView dropboxTitle = null; 
    private Button back = null;
    private Button done = null;
    private Button Login ;
    private ProgressBar progress = null;
    private DropboxListAdapter DropboxAdapter = null;
    private DropboxAPI.Entry SelectedEntry = null;
    private Context context = null;
    private String DropboxPath = null;
    private HashMap<String,DropboxAPI.Entry> dirHashMap = null;
    private boolean isSaving = false;
    private FileEIManager EImanager = null;
    private EIDelegate delegate = null;
    private DropboxThread thread = null;
    String Pathpref = "/";
    private  static String PATH="path";
    
    private SharedPreferences pref;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		EImanager = FileEIManager.getSingleton();
		delegate = EImanager.getDelegate();
		mDBApi = FileEIManager.getDropboxApi();
		
	
	    /*××××× Initialize layout objects  ×××××*/
	    
	    setContentView(R.layout.dropbox_list);
		DropboxList = (ListView) findViewById(R.id.dropboxList);
		back = (Button) findViewById(R.id.back);
		progress = (ProgressBar) findViewById(R.id.db_progress);
		progress.setVisibility(View.INVISIBLE);
		dropboxTitle = (TextView) findViewById(R.id.dropbox_title);
		done = (Button) findViewById(R.id.done);
		Button cancel = (Button) findViewById(R.id.cancel);
		Login= (Button)findViewById(R.id.login);
		dropboxTitle.setText("Dropbox");
		back.setVisibility(View.GONE);
		
		/*××××××××××××××××××××××××*/
	
	    /*×××××× Get information ××××××*/
		
		context = this;
		
		pref = PreferenceManager.getDefaultSharedPreferences(this);
	    // Browsing starts in the last folder uploaded to, or "/" the first time.
	    Pathpref = pref.getString(PATH, Pathpref);
	    /*××××××××××××××××××××××××*/
		
		/*we start wih separate thread to get the dropbox content*/		
		thread = new DropboxThread();
		// The listing loads in the background. Until onPostExecute, Entries stays null and the
		// adapter sees zero rows through getDropboxContentCount.
		thread.execute(Pathpref);
		
		/*initialize adapter and assign it to listview*/	
		DropboxAdapter = new DropboxListAdapter(this,context,getDropboxContentArray());
		DropboxList.setAdapter(DropboxAdapter);
		
		DropboxList.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
				
				HandleDropboxItemSelection(pos,v);			
			}
		});
		
		back.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
			
				restorePreviousDropboxList();
				refreshDropboxList();
				DropboxList.invalidateViews();
			}
			
		});
		
		done.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				
				setDropboxUploadPath();
				uploadFiles();		
			}
		});
		
		cancel.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
			
		});
		
		Login.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				logOut();
				
			}
			
		});
	}

	
	public void endActivity() {
		finish();
	}
	
	/**
	 * Handle list item selection and call the Thread on non-blocking UI
	 * @param pos: the position of selected item
	 * @param v: the selected item view
	 */
	protected void HandleDropboxItemSelection(int pos, View v) {
		
		// A folder opens itself. A file reloads its parent folder, so the current folder stays the
		// upload target.
		SelectedEntry = getDropboxContentArray().get(pos);
		if(SelectedEntry.isDir) {
			
			new DropboxThread().execute(SelectedEntry.path);
		} else {
			
			new DropboxThread().execute(SelectedEntry.parentPath());
		}
	}
	
	/**
	 * Start the upload file thread
	 */
	public void uploadFiles() {

    	new UploadThread().execute();
	}

	/**
	 * Fill the content list, folders first, then files
	 * @param dbEntry the folder Entry from Dropbox API
	 */
	public void setDropboxContentArray(DropboxAPI.Entry dbEntry) {

		// A null entry means the metadata call failed. The screen shows an error and closes.
		if(dbEntry != null) {
			
			Entries = new ArrayList<DropboxAPI.Entry>();
			ArrayList<DropboxAPI.Entry> fileEntry = new ArrayList<DropboxAPI.Entry>();
			
			// Folders come first and files after, each in the order Dropbox returned. For example
			// [f1, d1, f2, d2] becomes [d1, d2, f1, f2].
			ArrayList<DropboxAPI.Entry> EntryArray = (ArrayList<DropboxAPI.Entry>) dbEntry.contents;
			for(int i=0;i<EntryArray.size();i++){
				if(EntryArray.get(i).isDir)
					Entries.add(EntryArray.get(i));
				else
				fileEntry.add(EntryArray.get(i));
			}
			
			for(int k=0;k<fileEntry.size();k++)
				Entries.add(fileEntry.get(k));
		
			
		} else {
			Toast.makeText(this, "Error while Connecting to Dropbox", Toast.LENGTH_LONG).show();
			// The next visit starts from the root again.
			pref.edit().remove(PATH).commit();
			finish();
		}
		
	}
	
	/**
	 * 
	 * @return ArrayList<DropboxAPI.Entry> The current list of Files and Folders in Dropbox
	 */
	public ArrayList<DropboxAPI.Entry> getDropboxContentArray() {
		return Entries;
	}
	
	/**
	 * Show the progress bar and disable Done while a transfer is running
	 */
	protected void refreshUI() {
		
		// isSaving is set by both the folder loader and the upload task. Done stays unclickable
		// while either runs.
		if(isSaving) {
			
			progress.setVisibility(View.VISIBLE);
			done.setClickable(false);
		
		} else {
			progress.setVisibility(View.INVISIBLE);
			done.setClickable(true);
		}
		
	}
	
	/**
	 * when changing Dropbox folder this method is used
	 */
	public void refreshDropboxList () {
	
		if(SelectedEntry!=null) {
			
			if(SelectedEntry.isDir) {
				
				// At the root, the title reverts to "Dropbox" and back is hidden.
				if(SelectedEntry.path.equals("/")) {
					dropboxTitle.setText("Dropbox");
					back.setVisibility(View.GONE);
				} else {
					dropboxTitle.setText(SelectedEntry.fileName());
					back.setVisibility(View.VISIBLE);
				}
				DropboxList.invalidateViews();
		
			}
		}
	}
	
	/**
	 * Load the parent folder of the current selection
	 */
	public void restorePreviousDropboxList() {
		
		String ParentPath;
		if(SelectedEntry == null) {
			ParentPath=" ";
		} else {
			ParentPath = SelectedEntry.parentPath();
		}
		new DropboxThread().execute(ParentPath);
	}
	
	
	/**
	 * Set the Dropbox current location path (upload path)
	 */
	public void setDropboxUploadPath () {
		
		// Uploads go to the root when no folder has been loaded.
		if(SelectedEntry == null) {
			DropboxPath = "/";
		} else {
			DropboxPath = SelectedEntry.path;
		}
	}
	
	/**
	 * Get what user selected in the File CHooser view
	 * @return SelectedEntry
	 */
	public DropboxAPI.Entry getSelectedentry() {
		return SelectedEntry;
	}
	
	public void setSelectedentry(DropboxAPI.Entry e) {
		SelectedEntry = e;
	}
	
	/**
	 * Remove File manager session from User Credential and close current activity
	 */
	public void logOut() {
		EImanager.clearSession();
		finish();
	}
	
	/**
	 * Loads the metadata of one folder path and makes it the current folder. On a DropboxException
	 * the result is null, which closes the screen.
	 */
	private class DropboxThread extends AsyncTask<String,Void,DropboxAPI.Entry>{
		@Override
		protected void onPreExecute() {	//Initial load
			isSaving = true;
			/*Initialize HashMap for the dropbox*/
			if(dirHashMap == null){
				dirHashMap = new HashMap<String,DropboxAPI.Entry>();
			}
			
			mEntry = dirHashMap.get(path);
			refreshUI();
		}
		DropboxAPI.Entry mEntry = null;
		String path = "";
		@Override
		protected DropboxAPI.Entry doInBackground(String... params) {
			path = params[0];
			try {
				// Passing true asks Dropbox to include the folder's children in contents.
				mEntry = mDBApi.metadata(path, 0, null, true, null);
			} catch (DropboxException e) {
				e.printStackTrace();
			}
			
			return mEntry;
		}
		
		@Override
		protected void onPostExecute(DropboxAPI.Entry res) {
			
			// Results are cached by the requested path.
			dirHashMap.put(path, mEntry);
    		setDropboxContentArray(res);
    		// The loaded folder becomes SelectedEntry, which drives the title, back, the upload
    		// path and the parent lookup.
    		setSelectedentry(res);
    		isSaving = false;
    		refreshDropboxList();
    		refreshUI();
		}
	}
	
	
	/**
	 * Uploads the delegate's file into DropboxPath, then closes the activity.
	 */
	private class UploadThread extends AsyncTask<Void,Void,DropboxAPI.Entry>{

		
		@Override
		protected void onPreExecute(){
			
			isSaving = true;
			Toast.makeText(DropboxActivity.this, "Uploading file...", Toast.LENGTH_SHORT).show();
			/*××× Build upload file path ×××××*/
			file = delegate.getFileForDropbox();
			// For example, DropboxPath "/Data" and file "log.xml" give "/Data/log.xml". "/Data/"
			// is stored as the next starting folder. A path that already ends in "/" gets none.
			String pathprefstr = DropboxPath.endsWith("/") ? "" : "/";
			filePath = DropboxPath + pathprefstr + file.getName();
			pref.edit().putString(PATH, DropboxPath + pathprefstr).commit();
			/*××××××××××××××××××××××××××*/
			
			try {
				inputStream = new FileInputStream(file);
				
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			refreshUI();
		}

		DropboxAPI.Entry newEntry = null;
		String filePath = "";
		FileInputStream inputStream = null;
		private File file = null;
		@Override
		protected DropboxAPI.Entry doInBackground(Void... params) {
	
			
			try {
				// putFileOverwrite replaces any file already at filePath. Failures are only
				// logged, and newEntry stays null.
				newEntry = mDBApi.putFileOverwrite(filePath, inputStream, file.length(), null);
			} catch (DropboxUnlinkedException e) {
				Log.e("DbExampleLog", "User has unlinked.");
			}
			catch (DropboxException e) {
				Log.e("DbExampleLog", "Something went wrong while uploading.");
			}
			finally {
				try { if (inputStream != null) inputStream.close(); } catch (java.io.IOException e) { }
			}
	
			return newEntry;
		}
		
		@Override
		protected void onPostExecute(DropboxAPI.Entry res) {
			// The activity ends here whether the upload returned an entry or null.
			isSaving = false;
			Toast.makeText(DropboxActivity.this, res != null ? "Upload Complete" : "Upload Failed", Toast.LENGTH_SHORT).show();
			refreshUI();
			endActivity();
		}
		
	}
	

    /**
     * Return 0 if no content is loaded, otherwise the number of entries
     * @return count of Entry
     */
    public int getDropboxContentCount(){
    	// Zero until the first folder has loaded.
    	if(Entries==null)
    		return 0;
    	else
    		return Entries.size();
    }
    
    
    /**
     * Return the Entry at position in adapter
     * @param pos
     * @return Entry
     */
	public DropboxAPI.Entry getDropboxContentItem(int pos) {
		
		return Entries.get(pos);
	}
}
