/*
 * Checks UploadHandler's rules for adding an attachment, reading the description and clearing the
 * form, with a real HtmlInputText bound as the description input.
 */
package util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.icesoft.faces.component.ext.HtmlInputText;

public class UploadHandlerTest {

	@Test
	public void updateAddsTheAttachmentSelectedAndClosesTheApplet() {
		UploadHandler handler = new UploadHandler();
		handler.setAppletVisible(true);
		// A null attachment changes nothing: the list stays empty and the applet stays visible.
		handler.update(null);
		assertTrue(handler.getAttachmentList().isEmpty());
		assertTrue(handler.isAppletVisible());

		AttachmentWrapper attachment = new AttachmentWrapper();
		// An attachment is added already selected, so the list reads as all selected, and the
		// applet is hidden.
		handler.update(attachment);
		assertEquals(1, handler.getAttachmentList().getSelectedItems().size());
		assertEquals(attachment, handler.getAttachmentList().getSelectedItems().get(0));
		assertTrue(handler.getAttachmentList().isAllItemsSelected());
		assertFalse(handler.isAppletVisible());
	}

	@Test
	public void descriptionComesFromSubmittedValueThenValueThenField() {
		UploadHandler handler = new UploadHandler();
		handler.setDescription("field");
		assertEquals("field", handler.getDescriptionValue());
		// Precedence from lowest to highest is the description field, the bound input's value,
		// then its submitted value; each step sets the next source and expects it to win.
		HtmlInputText input = new HtmlInputText();
		handler.setDescriptionBinding(input);
		assertEquals("field", handler.getDescriptionValue());
		input.setValue("value");
		assertEquals("value", handler.getDescriptionValue());
		input.setSubmittedValue("submitted");
		assertEquals("submitted", handler.getDescriptionValue());
	}

	@Test
	public void clearingGoesBackToTheDefaultFileName() {
		UploadHandler handler = new UploadHandler();
		handler.setDefaultFileNameText("none selected");
		handler.setFileName("picture.png");
		handler.setDescription("a picture");
		// Clearing puts the default text back as file name and nulls the description.
		handler.clearUploadFields();
		assertEquals("none selected", handler.getFileName());
		assertNull(handler.getDescription());
	}
}
