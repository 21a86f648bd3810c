/*
 * Lets the user browse Dropbox folders and upload one file, supplied by the EIDelegate, into the
 * folder on screen. Each folder load runs a DropboxThread that fetches metadata off the UI thread;
 * its onPostExecute fills Entries, makes the loaded folder SelectedEntry and updates the title and
 * back button. The done button turns SelectedEntry's path into DropboxPath and starts an
 * UploadThread, which writes the file there, stores that folder in shared preferences and finishes
 * the activity. While either task runs, isSaving makes refreshUI show the spinner and block done.
 */
package com.pelnotra.picnic.sharing;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.DropboxAPI.Entry;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.exception.DropboxUnlinkedException;
import com.pelnotra.picnic.components.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;

public class DropboxActivity extends Activity  {
	private ArrayList<Entry> Entries = null;
	private ListView DropboxList = null;
	/**
	 * Static, so the last API object fetched from FileEIManager is shared by every instance;
	 * onCreate replaces it each time.
	 */
	private static DropboxAPI<AndroidAuthSession> mDBApi = null;
	/**
	 * After each folder load this holds the loaded folder's own metadata, not the tapped row, so
	 * it names the folder on screen.
	 */
	private Entry SelectedEntry = null;
	private static String PATH = "path";
	private DropboxListAdapter DropboxAdapter;
	private TextView dropboxTitle;
	private Button back,done;
	private Button Login;
	private ProgressBar progress;
	private FileEIManager EImanager;
	private DropboxThread thread;
	private Context context;
	private SharedPreferences pref;
	private EIDelegate delegate;
	private String DropboxPath = null;
	/**
	 * Folder metadata keyed by path, filled in each DropboxThread's onPostExecute and created on
	 * first use in onPreExecute.
	 */
	private HashMap<String,Entry> dirHashMap = null;
	private boolean isSaving = false;
	/**
	 * Folder to open first: the value saved under the "path" preference by the last upload, or "/"
	 * when none is saved.
	 */
	String Pathpref = "/";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		EImanager = FileEIManager.getSingleton();
		delegate = EImanager.getDelegate();
		mDBApi = FileEIManager.getDropboxApi();
		setContentView(R.layout.dropbox_list);
		DropboxList = (ListView) this.findViewById(R.id.dropboxList);
		back = (Button) this.findViewById(R.id.back);
		progress = (ProgressBar) this.findViewById(R.id.db_progress);
		progress.setVisibility(View.INVISIBLE);
		dropboxTitle = (TextView) this.findViewById(R.id.dropbox_title);
		done = (Button) this.findViewById(R.id.done);
		Button cancel = (Button) this.findViewById(R.id.cancel);
		Login = (Button) this.findViewById(R.id.login);
		dropboxTitle.setText("Dropbox");
		back.setVisibility(View.GONE);
		
		context = this;
		pref = PreferenceManager.getDefaultSharedPreferences(this);
		Pathpref = pref.getString(PATH, Pathpref);
		
		
		
		thread = new DropboxThread();
		// Loads the start folder in the background; the list stays empty until onPostExecute fills
		// Entries.
		thread.execute(Pathpref);
		
		// Entries is still null here; the adapter does not keep its list argument and reads rows
		// through getDropboxContentCount and getDropboxContentItem, where null counts as zero
		// rows.
		DropboxAdapter = new DropboxListAdapter(this,context, getDropboxContentArray());
		DropboxList.setAdapter(DropboxAdapter);
		DropboxList.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View v, int pos,
					long id) {
				HandleDropboxItemSelection(pos, v);
			}

		});
		back.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// This only starts an asynchronous load, so the refresh and invalidate calls below
				// redraw the current list; the parent folder appears when that load's
				// onPostExecute runs.
				restorePreviousDropboxList();
				refreshDropboxList();
				DropboxList.invalidateViews();
			}
		});
		done.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// Order matters: UploadThread.onPreExecute reads DropboxPath, so it must be set
				// before uploadFiles.
				setDropboxUploadPath();
				uploadFiles();
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				finish();
			}
		});
		Login.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// This button clears the stored session and closes the screen.
				logOut();
			}
		});
		
	}
	
	public void endActivity(){
		
		finish();
	}

	protected void HandleDropboxItemSelection(int position, View v) {
		// Position indexes the folders-first list built by setDropboxContentArray. A folder row
		// opens that folder; a file row reloads its parent, the folder already shown.
		SelectedEntry = getDropboxContentArray().get(position);
		if(SelectedEntry.isDir){
			new DropboxThread().execute(SelectedEntry.path);
		}else{
			new DropboxThread().execute(SelectedEntry.parentPath());
		}
		
	}
	public void uploadFiles(){
		
		new UploadThread().execute();
	}
	public void setDropboxContentArray(Entry dbEntry){
		
		if(dbEntry != null){
			// A fresh list each time, so a load replaces the previous folder's rows instead of
			// adding to them.
			Entries = new ArrayList<Entry>();
			 ArrayList<Entry> fileEntry = new ArrayList<Entry>();
			 ArrayList<Entry> EntryArray = (ArrayList<Entry>) dbEntry.contents;
			 // folders first, then files
			 for(int i=0;i<EntryArray.size();i++){
				if(EntryArray.get(i).isDir){
					Entries.add(EntryArray.get(i));
				}else{
					fileEntry.add(EntryArray.get(i));
				}
			 }
			 // For contents a.txt, Pics, b.txt, Docs the list ends up Pics, Docs, a.txt, b.txt,
			 // each group in its original order.
			 for(int k=0;k< fileEntry.size();k++){
				 Entries.add(fileEntry.get(k));
			 }
		}else{
			// Reached when DropboxThread hands over null, as when its metadata fetch threw and
			// left no entry.
			Toast.makeText(this, "Error while Connecting to Dropbox", Toast.LENGTH_LONG).show();
			// The next visit starts from the root again.
			pref.edit().remove(PATH).commit();
			finish();
		}
	}
	public ArrayList<Entry> getDropboxContentArray(){
		return Entries;
	}
	
	protected void refreshUI() {
		// Called on the UI thread from both tasks' onPreExecute and onPostExecute, so the spinner
		// and done button follow isSaving.
		if (this.isSaving) {
            progress.setVisibility(View.VISIBLE);
            done.setClickable(false);
        } else {
            progress.setVisibility(View.INVISIBLE);
            done.setClickable(true);
        }
	}
	
	public void refreshDropboxList(){
		// Only a folder changes the header; a null or file entry leaves title, back button and
		// rows as they were.
		if(SelectedEntry != null && SelectedEntry.isDir){
			// The root shows the fixed title and hides back, since it has no parent to return to.
			if(SelectedEntry.path.equals("/")){
				dropboxTitle.setText("Dropbox");
				back.setVisibility(View.GONE);
			}else{
				dropboxTitle.setText(SelectedEntry.fileName());
				back.setVisibility(View.VISIBLE);
			}
			DropboxList.invalidateViews();
		}
	}
	public void restorePreviousDropboxList(){
		String ParentPath;
		if(SelectedEntry == null){
			ParentPath = " " ;
		}else{
			// Parent of the folder on screen, since SelectedEntry is the loaded folder.
			ParentPath = SelectedEntry.parentPath();
		}
		
		new DropboxThread().execute(ParentPath);
	}
	public void setDropboxUploadPath(){
		// Uploads go to the root when no folder has loaded yet.
		if(SelectedEntry == null){
			DropboxPath = "/";
		}else{
			DropboxPath = SelectedEntry.path;
		}
	}
	public Entry getSelectedentry() {
		return SelectedEntry;
	}
	public void setSelectedentry(Entry selectedentry) {
		this.SelectedEntry = selectedentry;
	}
	public void logOut() {
        // Remove credentials from the session
		EImanager.clearSession();
		finish();
    }
	public int getDropboxContentCount(){
		return (Entries==null)?0:Entries.size();
	}
	public Entry getDropboxContentItem(int pos){
		// No bounds or null check: callers must pass a position below getDropboxContentCount.
		return Entries.get(pos);
	}
	/**
	 * Fetches one path's metadata with its contents off the UI thread and hands it to the
	 * activity; each load needs a new instance because an AsyncTask runs only once.
	 */
	private class DropboxThread extends AsyncTask<String, Void, Entry> {
		Entry mEntry = null;
		String path = "";
		@Override
		protected void onPreExecute(){
			isSaving = true;
			if(dirHashMap == null){
				dirHashMap = new HashMap<String, Entry>();
			}
			mEntry = dirHashMap.get(path);
			refreshUI();
			
		}
		@Override
		protected Entry doInBackground(String... params) {
			path = params[0];
			try{
				// On DropboxException the stack trace is printed and mEntry keeps the value set in
				// onPreExecute.
				mEntry = mDBApi.metadata(path, 0,
		             null, true, null);
				}catch(DropboxException e){
					e.printStackTrace();
				}	
			return mEntry;
			
		}
		
		@Override
		protected void onPostExecute(Entry res){
			// Cached under the path actually fetched, which stores null too when the fetch failed.
			dirHashMap.put(path, mEntry);
			
			setDropboxContentArray(res);
			// Making the loaded folder the selection is what lets back, done and the title refer
			// to the folder on screen.
			setSelectedentry(res);
			isSaving = false;
			refreshDropboxList();
			refreshUI();
		}
	}
	/**
	 * Uploads the delegate's file to DropboxPath, overwriting a file of the same name, then closes
	 * the activity whether or not it succeeded.
	 */
	private class UploadThread extends AsyncTask<Void, Void, Entry> {
		
		String filePath = "";
		FileInputStream inputStream =  null;
		private File file =  null;
		String pathprefstr = "/";
		
		@Override
		protected void onPreExecute(){
			isSaving = true;
			Toast.makeText(DropboxActivity.this, "Uploading file...", Toast.LENGTH_SHORT).show();
		    // Runs on the UI thread before doInBackground, so the file, target path and stream are
		    // ready before the upload starts.
		    file = delegate.getFileForDropbox();
			// For example, DropboxPath "/Photos" and file "pic.png" give "/Photos/pic.png". A path
			// that already ends in "/" gets none.
			if (DropboxPath.endsWith("/")) pathprefstr = "";
			filePath = DropboxPath + pathprefstr + file.getName();
			// Saved before the upload runs, so the next visit opens this folder even if the upload
			// fails; in the example above it stores "/Photos/".
			pref.edit().putString(PATH, DropboxPath + pathprefstr).commit();
			 try {
		            // If the file cannot be opened the stack trace is printed and inputStream
		            // stays null for doInBackground.
		            inputStream = new FileInputStream(file);
		        } catch (FileNotFoundException e) {
		            
		            e.printStackTrace();
		        }
			refreshUI();
		}
		@Override
		protected Entry doInBackground(Void... arg0) {
			
			Entry newEntry = null;
			try{
				// file.length() gives the byte count declared for the stream.
				newEntry = mDBApi.putFileOverwrite(filePath, inputStream,
	                    file.length(), null);
			}catch(DropboxUnlinkedException e){
				Log.e("DbExampleLog", "User has unlinked.");
			}
			catch(DropboxException e){
				Log.e("DbExampleLog", "Something went wrong while uploading.");
			}
			finally {
				// The stream is closed on success and failure alike; an error while closing is
				// ignored.
				try { if (inputStream != null) inputStream.close(); } catch (java.io.IOException e) { }
			}
			// Null when the upload failed; onPostExecute tells the user so.
			return newEntry;
			
		}
		
		@Override
		protected void onPostExecute(Entry res){
			
			isSaving = false;
			Toast.makeText(DropboxActivity.this, res != null ? "Upload Complete" : "Upload Failed",
                    Toast.LENGTH_SHORT).show();
			refreshUI();
			// Finishes after the toast, on success or failure.
			endActivity();
		}
	}
}
