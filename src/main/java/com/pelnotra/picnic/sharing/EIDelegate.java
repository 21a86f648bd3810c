/*
 * Callbacks the sharing screens use to ask the host for file formats, sharing options, email
 * content, option dialogs and, for the Dropbox upload, the file to send.
 */
package com.pelnotra.picnic.sharing;

import android.app.Dialog;
import android.content.Context;

import java.io.File;

public interface EIDelegate extends com.st.EILibraryProject.EIDelegate {
	
	public boolean showFileFormat(int index);
	
	public boolean showSharingOption(int index);
	
	public EIMessageContent getEIMessagecontentForEmail(int index);
	
	public void setOptionDialog();
	
	public Dialog getOptionDialog(int type,Context context);
	
	public File getFileForDropbox();

}
