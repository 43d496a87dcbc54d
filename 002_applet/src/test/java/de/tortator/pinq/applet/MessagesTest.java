/*
 * Checks the English and German bundles against every key ClipBoardApplet uses, collected by
 * reading the applet's source, and checks Messages' null and formatting rules.
 */
package de.tortator.pinq.applet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

public class MessagesTest {

	/** Every key that ClipBoardApplet asks for by name, and the one status-specific key. */
	private static Set<String> keysOfTheApplet() throws Exception {
		// The path is relative to the working directory, so the source is found only when the test
		// runs from the applet module's folder.
		String source = new String(Files.readAllBytes(Paths.get("src/main/java/de/tortator/pinq/applet/ClipBoardApplet.java")), "UTF-8");
		Set<String> keys = new TreeSet<String>();
		// Only literal keys of word characters and dots passed first to getString match; keys
		// built at run time are missed, hence the status key added below.
		Matcher matcher = Pattern.compile("getString\\(\"([\\w.]+)\"\\s*[,)]").matcher(source);
		while (matcher.find()) {
			keys.add(matcher.group(1));
		}
		keys.add("applet.error.upload.413");
		return keys;
	}

	@Test
	public void everyKeyIsPresentInEnglishAndGerman() throws Exception {
		Messages english = new Messages(Locale.ENGLISH);
		Messages german = new Messages(Locale.GERMAN);
		Set<String> keys = keysOfTheApplet();
		// Guards against the pattern matching nothing, which would let the loop pass empty.
		assertTrue(keys.size() > 10);
		for (String key : keys) {
			assertNotNull(key, english.getString(key));
			assertNotNull(key, german.getString(key));
		}
		assertEquals("Paste", english.getString("applet.paste"));
		assertNotEquals(english.getString("applet.paste"), german.getString("applet.paste"));
	}

	@Test
	public void formattedMessagesCarryTheirNumber() {
		// 5242880 must appear without digit grouping, since the argument is passed in as a string.
		assertTrue(new Messages(Locale.ENGLISH).getString("applet.error.upload.maximumfilesizeexceeded", 5242880).contains("5242880"));
		assertTrue(new Messages(Locale.GERMAN).getString("applet.error.data.filenametoolong", 64).contains("64"));
	}

	@Test
	public void aMissingKeyGivesNull() {
		assertNull(new Messages(Locale.ENGLISH).getString("applet.error.upload.404"));
		assertNull(new Messages(Locale.GERMAN).getString("applet.missing", 1));
	}
}
