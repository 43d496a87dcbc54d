/*
 * Abstract base for JSF beans that take files from an ICEfaces ace:fileEntry component and
 * register for push in their constructor. uploadAttachmentListenser walks every reported file.
 * Each saved file gets a sanitized name and an AttachmentWrapper filled from the subclass's
 * getObjectType and getObjectId, then a simulated 4 to 17 second delay. Its temporary file is then
 * deleted and the wrapper goes to the UploadHandler. Each unsaved file logs a message key chosen
 * by its status. The listener sets uploadComplete false and initUpload true on entry and
 * uploadComplete true on exit, so the next isUploadComplete call runs removeUploadProgress() in
 * the browser once. The class also keeps the iframe dialog URL and a clipboard applet visibility
 * flag.
 */
package util;

import java.io.File;
import java.io.Serializable;

import javax.faces.application.FacesMessage;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.event.ActionEvent;
import javax.faces.event.AjaxBehaviorEvent;
import javax.faces.event.ValueChangeEvent;

import org.icefaces.ace.component.fileentry.FileEntry;
import org.icefaces.ace.component.fileentry.FileEntryEvent;
import org.icefaces.ace.component.fileentry.FileEntryResults;
import org.icefaces.ace.component.fileentry.FileEntryStatus;
import org.icefaces.ace.component.fileentry.FileEntryStatuses;
import org.icefaces.util.JavaScriptRunner;

public  abstract class UploadController extends RenderableController implements IUploadableObject, Serializable 
{

	public static final String BEAN_NAME = "fileEntryCallback";
	private static final long serialVersionUID = 1L;
	

	
	// upload bean
	public UploadHandler uploadHandler;
	
	
	protected boolean copyPasteAppletEnabled;

	public UploadController() 
	{
		super(true); // init rendererId for push
		// If setup throws, only the message is printed and the handler may stay null;
		// getUploadHandler recreates it on demand.
		try
		{
			this.successMsg = "Global.Msg.Upload.Success";
			this.uploadHandler = new UploadHandler();
			this.uploadHandler.setDefaultFileNameText("Global.Msg.Upload.NoFileSelected");
			this.copyPasteAppletEnabled = false;
		}
		catch (Exception e)
		{
			System.out.println(e.getMessage());
		}
	}

	/**
	 * 
	 * @return the attachment upload handler
	 */
	public UploadHandler getUploadHandler()
	{
		// The listener calls this before using the uploadHandler field directly, so those later
		// uses see a non-null handler.
		if (this.uploadHandler==null)
			this.uploadHandler = new UploadHandler();
		
		return uploadHandler;
	}	

	public static long getSerialVersionUID()
	{
			return serialVersionUID;
	}

	@Override
	public void dispose()
	{
		super.dispose();
	}

	protected String getUIRessourceBySessionMandator(String strID, Object[] oParams)
	{
		return "";
	}

	public void updateAttachmentDesc(ValueChangeEvent vce)
	{
		
	}

	public void updateAttachmentDescAce(AjaxBehaviorEvent event)
	{
		
	}

	public void downloadAttachment(ActionEvent event)
	{

	}

	public void downloadAttachmentAce(AjaxBehaviorEvent event)
	{

	}
	
	
	private boolean validFile = true;
	private String iFrameDialogSrc;
	private String successMsg;
	private boolean uploadComplete = true;
	private boolean initUpload = false; 

	public void uploadAttachmentListenser(FileEntryEvent entryEvent){
		try {
		      uploadComplete = false;
		      initUpload = true;
		      this.getUploadHandler().setProgressVisible(false);
		      // Any source other than a FileEntry makes this cast throw, which ends in the outer
		      // catch.
		      FileEntry fe = (FileEntry)entryEvent.getComponent();

		      FileEntryResults result = fe.getResults();
		      // Each file is handled separately; a failure inside the saved-file branch affects
		      // only that file.
		      for (FileEntryResults.FileInfo i : result.getFiles()) {
		        String fileName = sanitizeFilename(i.getFileName());
		        boolean error = false;
		        this.getUploadHandler().setFileName(fileName);
		        if(i.isSaved()){
		          if (error) {
		        	  uploadHandler.setProgressVisible(false);
		        	uploadHandler.setFileName(fileName);
		        	uploadHandler.clearUploadFields();
		        	uploadHandler.setProgressVisible(false);
		        	uploadHandler.setReadonly(false);
		          } else{
		        	File file = i.getFile();
		        	String contentType = i.getContentType();
		        	uploadHandler. setFileName(fileName);
		        	try{
		        		
		        		System.out.println("UPLOAD of "+uploadHandler.getFileName() +" started... ");
		        		
		        		AttachmentWrapper attachmentWrapper = new AttachmentWrapper();
	        			
	        			// first simulate service call
						int zufallszahl = ((int) (Math.random() * 14 + 1) * 1000);
						// (int)(Math.random() * 14 + 1) ranges from 1 to 14, so zufallszahl is
						// 1000 to 14000 and the pause is 4000 to 17000 ms. An interrupt jumps to
						// the catch below.
						Thread.sleep(zufallszahl + 3000);
		            	
						attachmentWrapper.setContentType(contentType);
		        		attachmentWrapper.setDescription(uploadHandler.getDescriptionValue());
		        		// For CountryBean this sets "Inquiry", and the id below parses to -1.
		        		attachmentWrapper.setEntityType(getObjectType());
		        		// A non-numeric id throws here and jumps to the catch, so update does not run.
		        		attachmentWrapper.setEntityInstanceId(Integer.parseInt(getObjectId()));
		        		attachmentWrapper.setFilename(fileName);		    
		            
		        		// Permissions are widened before the delete; only the wrapper's metadata,
		        		// not the file's bytes, reaches the handler.
		        		file.setExecutable(true);
		        		file.setWritable(true);
		        		file.setReadable(true);
		        		file.delete();
		            

		        		// Reached only if both the sleep and the id parsing succeed.
		        		uploadHandler.update(attachmentWrapper);
		            	System.out.println("Global.Msg.Upload.Success");
		        		
		        	}
		        	catch(Exception e){
		        		System.out.println("Global.Error.666");
		        		// Reports the file as failed and deletes its temporary file.
		        		i.updateStatus(new InvalidFileStatus(), true, true);
		        	}
		        	finally {
		        		
		        		try{
		        			// Runs after each saved file, whether it succeeded or not; a failure
		        			// here is only printed.
		        			uploadHandler.clearUploadFields();
		        		}
		        		catch(Exception e){
		        			System.out.println(e.getMessage());
		        		}
		        		
		        	}
		        	

		        }
		        } else {
		        	uploadHandler.setProgressVisible(true);
		        	uploadHandler.setFileName(fileName);
		        	// The size limit and unknown size each get their own message key, and any
		        	// other status is reported as an invalid file. All of them are only printed to
		        	// standard output.
		        	if(i.getStatus() == FileEntryStatuses.MAX_FILE_SIZE_EXCEEDED){
		        		System.out.println("Global.Msg.Upload.FileLimitExceeded");
		            } else if(i.getStatus() == FileEntryStatuses.UNKNOWN_SIZE) {
		            	System.out.println("Global.Msg.Upload.UnknownSize");
		            } else {
		            	System.out.println("Global.Msg.Upload.InvalidFile");
		            }
		        	uploadHandler.clearUploadFields();
		        	uploadHandler.setProgressVisible(false);
		        }
		      }
		    }catch(Exception e){
		    	System.out.println(e.getMessage());
		    } finally {	    	
		    	// Runs even when the loop throws, so the progress script always fires and
		    	// uploadComplete returns to true.
		    	JavaScriptRunner.runScript(FacesContext.getCurrentInstance(), "removeUploadProgress();");
		    	uploadComplete = true;
		    	uploadHandler.clearUploadFields();
		    	uploadHandler.hideApplet(null);
		    }
	}

	public boolean isUploadComplete()
	{
		// Fires the script only on the first poll after an upload has finished, then clears
		// initUpload; later calls just return the flag.
		if (this.initUpload && this.uploadComplete) { 
			JavaScriptRunner.runScript(FacesContext.getCurrentInstance(), "removeUploadProgress();");
			this.initUpload = false;	
		}
		return uploadComplete;
	}

	public void setUploadComplete(boolean uploadComplete)
	{
		this.uploadComplete = uploadComplete;
	}

	public void downloadAttachment(int rowIndex)
	{

	}

	public void deleteAttachmentAce(ActionEvent event)
	{

	}

	
	public void deleteAttachment(ActionEvent event)
	{

	}

	public boolean isCopyPasteAppletEnabled()
	{
		return copyPasteAppletEnabled;
	}

	public void showViewer(String url)
	{
		// A null or empty URL changes nothing. Any other URL is stored and the dialog is opened by
		// script.
		if ((url != null) && (!url.isEmpty()))
		{
			iFrameDialogSrc = url;
			JavaScriptRunner.runScript(FacesContext.getCurrentInstance(), "FancyDialog.show();");
		}
	}
	
	
	public void showInlineViewer(String url)
	{
		// Like showViewer but without the script, so only the stored iframe source changes.
		if ((url != null) && (!url.isEmpty()))
		{
			iFrameDialogSrc = url;
		}
	}


	public String getiFrameDialogSrc()
	{
		return iFrameDialogSrc;
	}

	public void setiFrameDialogSrc(String iFrameDialogSrc)
	{
		this.iFrameDialogSrc = iFrameDialogSrc;
	}

	public void hideSourceMessage(ActionEvent ae)
	{
	

	}

	/* Merges a base letter followed by a combining diaeresis (U+0308) into the precomposed character */
	public String sanitizeFilename(String input)
	{
	    // Example: 'a' followed by U+0308 first appends 'a', then replaces it with char 228, so
	    // the two input chars become one. A diaeresis at index 0, or after any character not
	    // listed, is appended unchanged. The check reads the previous char of the input, not of
	    // the builder. A null input throws at input.length().
	    StringBuilder build = new StringBuilder("");
	    for (int i=0;i<input.length();i++)
	    {
	        if (input.charAt(i)=='\u0308' && i>0)
	        {
	            switch(input.charAt(i-1))
	            {
	                case 'A':		build.setCharAt(build.length()-1, (char)(196));  		break;
	                case 'O':		build.setCharAt(build.length()-1, (char)(214));  		break;
	                case 'U':		build.setCharAt(build.length()-1, (char)(220));  		break;
	                case 'a':		build.setCharAt(build.length()-1, (char)(228));  		break;
	                case 'o':		build.setCharAt(build.length()-1, (char)(246));  		break;
	                case 'u':		build.setCharAt(build.length()-1, (char)(252));  		break;
	                case '\u0435':		build.setCharAt(build.length()-1, (char)(0x0451));  	break;
	                case '\u0415':		build.setCharAt(build.length()-1, (char)(0x0401));  	break;
	                default:    build.append(input.charAt(i));	break;
	            }
	        }
	        else
	        {
	            build.append(input.charAt(i));
	        }
	    }
	    return build.toString();
	}	

	/**
	 * Success status whose message has INFO severity, summary "Error2" and the file name as
	 * detail.
	 */
	private static class UploadSuccessStatus implements FileEntryStatus {


    public boolean isSuccess() {
      return true;
    }

    public FacesMessage getFacesMessage(FacesContext facesContext, UIComponent uiComponent, FileEntryResults.FileInfo fileInfo) {
      return new FacesMessage(FacesMessage.SEVERITY_INFO, "Error2",fileInfo.getFileName());
    }
	}
	
	/**
	 * Failure status set in the listener's catch; its message has ERROR severity, summary "Error1"
	 * and the file name as detail.
	 */
	private static class InvalidFileStatus implements FileEntryStatus {


	    public boolean isSuccess() {
	      return false;
	    }

	    public FacesMessage getFacesMessage(FacesContext facesContext, UIComponent uiComponent, FileEntryResults.FileInfo fileInfo) {
	      return new FacesMessage(FacesMessage.SEVERITY_ERROR, "Error1",fileInfo.getFileName());
	    }
	}

	
	
	// SCREENSHOT UND CLIPBOARD
	private boolean clipboardAppletVisible = false;

	public void setClipboardAppletVisible(boolean clipboardAppletVisible)
	{
		this.clipboardAppletVisible = clipboardAppletVisible;
	}

	public boolean isClipboardAppletVisible()
	{
		return clipboardAppletVisible;
	}
	
	public void toggleClipboardAppletVisible()
	{
		clipboardAppletVisible = !clipboardAppletVisible;
	}

	/**
	 * ActionEvent overload so the toggle can be bound as an action listener; the event itself is
	 * ignored.
	 */
	public void toggleClipboardAppletVisible(ActionEvent e)
	{
		toggleClipboardAppletVisible();
	}
}
