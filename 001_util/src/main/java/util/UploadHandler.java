/*
 * Holds the state behind an attachment upload view: the list of uploaded attachments, the bound
 * table columns and input components, and flags that show or hide the upload applet and progress
 * display. New uploads arrive through update, which adds the attachment, hides the applet and
 * refreshes the list's all-selected state. The ActionEvent versions of showApplet and hideApplet
 * toggle the applet, reset the description and file name through clearUploadFields, and queue a
 * client script call with the reset file name. The file name resets to defaultFileNameText, so
 * that default should be set before any clearing.
 */
package util;

import com.icesoft.faces.component.ext.HtmlInputText;
import com.icesoft.faces.component.ext.HtmlPanelGroup;
import com.icesoft.faces.component.ext.UIColumn;
import com.icesoft.faces.context.effects.JavascriptContext;

import java.util.List;
import java.util.UUID;

import javax.faces.context.FacesContext;
import javax.faces.event.ActionEvent;

public class UploadHandler {
    /**
     * Only raises the flag; unlike showApplet(ActionEvent) it neither clears the upload fields nor
     * queues a script call.
     */
    public void showApplet() {
        appletVisible = true;
    }

    /**
     * Starts as an empty list so update and setAttachments work without a prior setter call.
     */
    private SelectionList<AttachmentWrapper> attachmentList =
        new SelectionList<AttachmentWrapper>();
    private UIColumn selectionColumn;
    private UIColumn descriptionColumn;
    private UIColumn deletionColumn;
    private UIColumn previewColumn;
    private String description;
    private HtmlInputText descriptionBinding;
    private String fileName;
    private String defaultFileNameText;
    private HtmlPanelGroup fileNamePanel;
    private boolean appletVisible;
    private boolean progressVisible;
    private boolean disabled;
    private boolean readonly;
    private String fileExtensionFilterPattern;
    private Object data;

    public UploadHandler() {
        
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    /**
     * Builds a new value on every call from the current millisecond time plus a random UUID, so
     * two reads within one request return different strings.
     */
    public String getUuid() {
        return System.currentTimeMillis() + "_" + UUID.randomUUID().toString();
    }

    public SelectionList<AttachmentWrapper> getAttachmentList() {
        return attachmentList;
    }

    public void setAttachmentList(SelectionList<AttachmentWrapper> attachmentList) {
        this.attachmentList = attachmentList;
    }
    
    /**
     * Swaps in a new list instance instead of emptying the current one, so code still holding the
     * old list keeps its items.
     */
    public void resetAttachmentList() {
        this.attachmentList = new SelectionList<AttachmentWrapper>();
    }

    /**
     * Replaces the items inside the current list object; the list reference itself stays the same,
     * unlike setAttachmentList.
     */
    public void setAttachments(List<AttachmentWrapper> attachments){
        attachmentList.setItems(attachments);
    }
    
    public UIColumn getSelectionColumn() {
        return selectionColumn;
    }

    public void setSelectionColumn(UIColumn selectionColumn) {
        this.selectionColumn = selectionColumn;
    }

    public UIColumn getDescriptionColumn() {
        return descriptionColumn;
    }

    public void setDescriptionColumn(UIColumn descriptionColumn) {
        this.descriptionColumn = descriptionColumn;
    }

    public UIColumn getDeletionColumn() {
        return deletionColumn;
    }

    public void setDeletionColumn(UIColumn deletionColumn) {
        this.deletionColumn = deletionColumn;
    }

    public UIColumn getPreviewColumn() {
        return previewColumn;
    }

    public void setPreviewColumn(UIColumn previewColumn) {
        this.previewColumn = previewColumn;
    }

    public HtmlPanelGroup getFileNamePanel() {
        return fileNamePanel;
    }

    public void setFileNamePanel(HtmlPanelGroup fileNamePanel) {
        this.fileNamePanel = fileNamePanel;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Prefers the bound input's raw submitted value, then its stored value, then the description
     * field, so a description typed in the current request can be read before it reaches the
     * model.
     */
    public String getDescriptionValue() {
        if (descriptionBinding != null && descriptionBinding.getSubmittedValue() != null){
            return descriptionBinding.getSubmittedValue().toString();
        }
        else if (descriptionBinding != null && descriptionBinding.getValue() != null){
            return descriptionBinding.getValue().toString();
        }
        else{
            return description;
        }
    }

    public HtmlInputText getDescriptionBinding() {
        return descriptionBinding;
    }

    public void setDescriptionBinding(HtmlInputText descriptionBinding) {
        this.descriptionBinding = descriptionBinding;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getDefaultFileNameText() {
        return defaultFileNameText;
    }

    public void setDefaultFileNameText(String defaultFileNameText) {
        this.defaultFileNameText = defaultFileNameText;
        // Also overwrites the current file name, so setting the default discards any name already
        // chosen.
        setFileName(defaultFileNameText);
    }

    public boolean isDisabled() {
        return disabled;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    public boolean isReadonly() {
        return readonly;
    }

    public void setReadonly(boolean readonly) {
        this.readonly = readonly;
    }

    /**
     * Returns the fixed string "19px,180px,180px,22px,22px", five comma-separated widths with no
     * spaces.
     */
    public String getColumnWidths() {
        StringBuilder columnWidths = new StringBuilder();
        columnWidths.append("19px,");
        columnWidths.append("180px");
        columnWidths.append(",180px");
        columnWidths.append(",22px");
        columnWidths.append(",22px");
        return columnWidths.toString();
    }

    private boolean isRendered(String value) {
        // True only for "true" in any letter case, ignoring surrounding whitespace; null or any
        // other text gives false.
        if (value != null && value.trim().equalsIgnoreCase("true")) {
            return true;
        }
        return false;
    }

    /**
     * A null attachment adds nothing and leaves the applet flag alone, but the all-selected state
     * is still recomputed.
     */
    public void update(AttachmentWrapper attachment) {
        if (attachment != null) {
            this.attachmentList.addObject(attachment);
            // Closing the applet after a successful add returns the view to the list once an
            // upload completes.
            if (appletVisible) {
                appletVisible = false;
            }
        }

        attachmentList.updateAllItemsSelected();
    }

    public boolean isAppletVisible() {
        return appletVisible;
    }

    public void setAppletVisible(boolean appletVisible) {
        this.appletVisible = appletVisible;
    }

    public boolean isProgressVisible() {
        return progressVisible;
    }

    public void setProgressVisible(boolean progressVisible) {
        this.progressVisible = progressVisible;
    }

    public void showApplet(ActionEvent ae) {
        appletVisible = true;
        clearUploadFields();
        // Runs after clearUploadFields, so the script receives the default file name text; if that
        // default is null, the concatenation inserts the literal text null.
        JavascriptContext.addJavascriptCall(FacesContext.getCurrentInstance(),
                                            "clearInputFileName('" +
                                            fileName + "');");
    }

    public void hideApplet(ActionEvent ae) {
        appletVisible = false;
        clearUploadFields();
        // Same reset and script call as showApplet(ActionEvent); only the flag value differs.
        JavascriptContext.addJavascriptCall(FacesContext.getCurrentInstance(),
                                            "clearInputFileName('" +
                                            fileName + "');");
    }

    public void clearUploadFields() {
        this.description = null;
        // Reads the default through its getter, so a null default leaves fileName null.
        this.fileName = getDefaultFileNameText();
    }

    public String getFileExtensionFilterPattern() {
        return fileExtensionFilterPattern;
    }

    public void setFileExtensionFilterPattern(String fileExtensionFilterPattern) {
        this.fileExtensionFilterPattern = fileExtensionFilterPattern;
    }

}
