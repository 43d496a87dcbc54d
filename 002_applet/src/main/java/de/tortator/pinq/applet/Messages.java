package de.tortator.pinq.applet;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The applet's texts from the message bundle: English by default, German for Locale.GERMAN.
 */
public class Messages {

	private static final String BUNDLE_NAME = "de.tortator.pinq.applet.messages";

	private final ResourceBundle bundle;

	public Messages(Locale locale) {
		// No fallback to the JVM's default locale: English is asked for by name.
		this.bundle = ResourceBundle.getBundle(BUNDLE_NAME, locale,
				ResourceBundle.Control.getNoFallbackControl(ResourceBundle.Control.FORMAT_PROPERTIES));
	}

	/**
	 * @return the text of the key, or <code>null</code> if the bundle lacks it.
	 */
	public String getString(String key) {
		try {
			return this.bundle.getString(key);
		} catch (MissingResourceException e) {
			return null;
		}
	}

	/**
	 * @return the text of the key with the argument in place of {0}, or <code>null</code> if the
	 *         bundle lacks it. The argument is inserted as is, without digit grouping.
	 */
	public String getString(String key, Object argument) {
		String pattern = getString(key);
		return pattern == null ? null : MessageFormat.format(pattern, String.valueOf(argument));
	}
}
