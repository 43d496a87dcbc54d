/*
 * Pins FileTypes' static checks: the type is read from the text after the last dot in any case,
 * and getImageType falls back to jpg.
 */
package de.tortator.pinq.applet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FileTypesTest {

	@Test
	public void imagesAndDocumentsAreKnownByTheirLastExtensionInAnyCase() {
		assertTrue(FileTypes.isSupportedImageType("shot.PNG"));
		assertTrue(FileTypes.isSupportedImageType("archive.zip.gif"));
		assertFalse(FileTypes.isSupportedImageType("scan.pdf"));
		// jpeg is no image type here, while jpg counts as a document type, so the two lists
		// differ.
		assertFalse(FileTypes.isSupportedImageType("photo.jpeg"));
		assertTrue(FileTypes.isSupportedDocumentType("scan.pdf"));
		assertTrue(FileTypes.isSupportedDocumentType("scan.JPG"));
		assertFalse(FileTypes.isSupportedDocumentType("notes.txt"));
	}

	@Test
	public void namesWithoutADotAreNeitherImagesNorDocuments() {
		assertFalse(FileTypes.isSupportedImageType("png"));
		assertFalse(FileTypes.isSupportedDocumentType("pdf"));
		assertFalse(FileTypes.isSupportedImageType(null));
		// A null name, a name without a dot or one ending in a dot all count as unsupported.
		assertFalse(FileTypes.isSupportedImageType("name."));
	}

	@Test
	public void imageTypeDefaultsToJpg() {
		assertEquals("jpg", FileTypes.getImageType("a.JPG"));
		// JPG comes back as lower-case jpg, while PNG keeps the name's case.
		assertEquals("PNG", FileTypes.getImageType("a.PNG"));
		assertEquals("gif", FileTypes.getImageType("a.gif"));
		assertEquals("jpg", FileTypes.getImageType("a.jpeg"));
		assertEquals("jpg", FileTypes.getImageType("noextension"));
		assertEquals("jpg", FileTypes.getImageType(null));
		assertTrue(FileTypes.isJpgImage("JPEG"));
	}
}
