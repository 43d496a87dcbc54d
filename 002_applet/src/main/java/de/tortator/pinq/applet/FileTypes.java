package de.tortator.pinq.applet;

import java.util.HashSet;
import java.util.Set;

/**
 * Auxiliary class to handle common tasks around file types used by the applet,
 * especially to check for supported formats.
 *
 */
public final class FileTypes {

	/**
	 * The default type of images sent to the server.
	 */
	public static final String DEFAULT_IMAGE_TYPE = "jpg";

	/**
	 * Internal set of known image file types.
	 */
	private static Set<String> imageFileTypes = new HashSet<String>();

	/**
	 * Internal set of known document file types.
	 */
	private static Set<String> documentFileTypes;

	/**
	 * Static initializer. Initializes the internal file type sets.
	 */
	static {
		// Entries are lower case; lookups lower-case the input first, so "PNG" matches. "jpeg" is
		// not listed.
		imageFileTypes.add("jpg");
		imageFileTypes.add("gif");
		imageFileTypes.add("png");
		imageFileTypes.add("bmp");

		documentFileTypes = new HashSet<String>();
		documentFileTypes.add("pdf");
	}

	/**
	 * This is a helper method that extracts extensions from file names.
	 * 
	 * @param fileName
	 *            The file name from which to extract an extension.
	 * @return The extension following the last occurrence of "." or
	 *         <code>null</code>, if there is no such extension.
	 */
	private static String getFileType(String fileName) {
		if (fileName != null) {
			// Only the last dot counts: "a.tar.gz" gives "gz", "name." gives an empty type that no
			// set contains, ".png" gives "png".
			int index = fileName.lastIndexOf(".");
			if (index >= 0) {
				return fileName.substring(index + 1);
			}
		}
		// Null for null input or a name without a dot; every check treats null as unsupported.
		return null;
	}

	/**
	 * Checks, if a given file type refers to a supported document format.
	 * 
	 * @param fileType
	 *            The file type to check.
	 * @return <code>true</true>, if the given file type refers to a supported
	 *         file type, <code>false</code> otherwise. Documents are all images
	 *         supported by {@link #isSupportedImage(String)} as well as the
	 *         following document file types: "pdf"
	 */
	private static boolean isSupportedDocument(String fileType) {
		if (fileType != null) {
			// Image types count as documents too, so "scan.JPG" passes.
			if (imageFileTypes.contains(fileType.toLowerCase()) || documentFileTypes.contains(fileType.toLowerCase())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Checks, if a given file type refers to a supported image format.
	 * 
	 * @param fileType
	 *            The file type to check.
	 * @return <code>true</true>, if the given file type refers to a supported
	 *         file type, <code>false</code> otherwise. Image file types are
	 *         "jpg", "gif", "png", "bmp".
	 */
	private static boolean isSupportedImage(String fileType) {
		if (fileType != null) {
			return imageFileTypes.contains(fileType.toLowerCase());
		}
		return false;
	}

	/**
	 * Checks, if a given file type refers to a JPG image
	 * 
	 * @param fileType
	 *            The file type to check.
	 * @return <code>true</true>, if the given file type refers to JPG
	 */
	public static boolean isJpgImage(String fileType) {
    if (fileType != null) {
      // Accepts "jpeg", but the image set does not, so getImageType never reaches this with
      // "jpeg".
      if (fileType.equalsIgnoreCase("jpg") ||
          fileType.equalsIgnoreCase("jpeg")) {
        return true;
      }
    }
    return false;
  }

  /**
	 * Checks, if a given file name has a supported image format.
	 * 
	 * @param fileName
	 *            The file name to check.
	 * @return <code>true</true>, if the given file name refers to a supported
	 *         image file type, <code>false</code> otherwise. Image file types are
	 *         "jpg", "gif", "png", "bmp".
	 * @see #isSupportedImage(String)
	 */
	public static boolean isSupportedImageType(String fileName) {
		return isSupportedImage(getFileType(fileName));
	}

	/**
	 * Checks, if a given file has a supported document format.
	 * 
	 * @param fileName
	 *            The file to check.
	 * @return <code>true</true>, if the given file refers to a supported file
	 *         type, <code>false</code> otherwise. Document file types are all
	 *         image file types as well as "pdf".
	 */
	public static boolean isSupportedDocumentType(String fileName) {
		return isSupportedDocument(getFileType(fileName));
	}
	
	/**
	 * Gets the type of an image file.
	 * 
	 * @param fileName
	 * 			The file name to get the image type for.
	 * @return The image type of the given file name if the format is supported, "jpg" otherwise.
	 */
	public static String getImageType(String fileName) {
		String fileExtension = getFileType(fileName);
		if (isSupportedImage(fileExtension)) {
			// Turns "JPG" into "jpg"; other supported types keep their case, e.g. "a.PNG" gives
			// "PNG".
			return isJpgImage(fileExtension) ? "jpg" : fileExtension ;
		} else {
			// Also covers null names, names without a dot and "jpeg" files.
			return DEFAULT_IMAGE_TYPE;
		}
	}
}
