package com.st.EILibraryProject;

import android.app.Dialog;
import android.content.Context;

import java.io.File;

/**
 * Callbacks the host app implements to choose which sharing options and file formats are shown, to
 * supply dialogs and email attachment content, and to give the file that DropboxActivity uploads
 * when Done is pressed.
 */
public interface EIDelegate {


	/**
	 * @param option 
	 * @return whether the given sharing option should be shown
	 */
	public boolean showSharingOption(int option);
	
	/**
	 * 
	 * @param FileType: 	EIOptionFile 	-> xml
	 * 						EIOptionPhoto	-> png
	 * @return whether the given file format should be shown
	 */
	public boolean showFileFormat(int FileType);
	
	
	/**
	 * You can provide a customed pop-up menu when the user select an option from a sharing option
	 * @param EIOption
	 * @param ctx
	 * @return customed Dialog or null if you are not using the library's Dialog
	 */
	public Dialog getOptionDialog(final int EIOption, final Context ctx);
	
	/**
	 * you can design your layout for the pop-up dialog when FileOption is selected 
	 * For example to change TextView or Edittext and ist content inside your dialog.
	 */
	public void setOptionDialog();
	
	/**
	 * 
	 * @param att_counter: index of the attachment file in email content
	 * @return the message content for the attachment at this index
	 */
	public EIMessageContent getEIMessagecontentForEmail(int att_counter);

	/**
	 * 
	 * @return the file to upload to Dropbox
	 */
	public File getFileForDropbox();
	
}
