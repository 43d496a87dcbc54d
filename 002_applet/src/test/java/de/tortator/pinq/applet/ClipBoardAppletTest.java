/*
 * Runs ClipBoardApplet end to end: AppletViewer loads it in a real Swing window with the given
 * parameters and a code base on a local HTTP server started through UploadServlet, which writes
 * each upload into a temporary folder. Tests press the applet's buttons by position on the event
 * thread, put data on the system clipboard and read the preview label and the status line back.
 * System.out is teed into printed, so the tests can see what the server and the JavaScript bridge
 * print. The server and the folder are shared by all tests.
 */
package de.tortator.pinq.applet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import stubs.AppletViewer;
import stubs.UploadServlet;

/** ClipBoardApplet as the viewer stand-in hosts it, posting to the upload servlet stand-in. */
public class ClipBoardAppletTest {

	/**
	 * Expected texts come from the English bundle, which the applet shows when no languageCode is
	 * given.
	 */
	private static final Messages ENGLISH = new Messages(java.util.Locale.ENGLISH);

	private static HttpServer server;
	private static File store;
	/**
	 * Static because System.out is replaced once for the class; it grows across tests unless
	 * reset.
	 */
	private static final ByteArrayOutputStream printed = new ByteArrayOutputStream();

	private ClipBoardApplet applet;

	@BeforeClass
	public static void startUploadServlet() throws Exception {
		store = Files.createTempDirectory("uploads").toFile();
		// Port 0 picks a free port; show reads the real one back from the server's address.
		server = UploadServlet.start(0, store);
		final PrintStream out = System.out;
		// Each byte goes to the capture buffer and to the old console, so output stays visible
		// while it is recorded.
		System.setOut(new PrintStream(new OutputStream() {
			public void write(int b) {
				printed.write(b);
				out.write(b);
			}
		}, true));
	}

	@AfterClass
	public static void stopUploadServlet() {
		server.stop(0);
	}

	@After
	public void closeWindow() {
		SwingUtilities.getWindowAncestor(applet).dispose();
	}

	private void show(String codeBasePath, String... parameters) throws Exception {
		Map<String, String> map = new HashMap<String, String>();
		for (String parameter : parameters) {
			map.put(parameter.split("=")[0], parameter.split("=")[1]);
		}
		// A test can pick a deeper code base path so that the applet's upload address misses the
		// server's path.
		URL codeBase = new URL("http", "127.0.0.1", server.getAddress().getPort(), codeBasePath);
		applet = (ClipBoardApplet) AppletViewer.show(ClipBoardApplet.class.getName(), map, codeBase);
	}

	private Component component(int index) {
		JPanel panel = (JPanel) applet.getContentPane().getComponent(0);
		// Negative indexes count from the end, so -1 is the panel's last component, the status
		// label.
		return panel.getComponent(index < 0 ? panel.getComponentCount() + index : index);
	}

	private JLabel preview() {
		return (JLabel) ((JScrollPane) component(1)).getViewport().getView();
	}

	private String status() {
		return ((JLabel) component(-1)).getText();
	}

	/** Components in the order that createUI lays them out. */
	private static final int PASTE = 2, CLEAR = 3, DESCRIPTION = 5, UPLOAD = 6;

	private void click(int button) throws Exception {
		// invokeAndWait returns once the click's listeners have run on the event thread; work they
		// start elsewhere may still be running.
		SwingUtilities.invokeAndWait(() -> ((JButton) component(button)).doClick());
	}

	private void paste(Transferable contents) throws Exception {
		// This replaces the real system clipboard of the machine running the tests.
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(contents, null);
		click(PASTE);
	}

	private static Transferable transferable(final DataFlavor flavor, final Object data) {
		// Offers one flavor and returns the same object whatever flavor is asked for.
		return new Transferable() {
			public DataFlavor[] getTransferDataFlavors() {
				return new DataFlavor[] { flavor };
			}

			public boolean isDataFlavorSupported(DataFlavor f) {
				return flavor.equals(f);
			}

			public Object getTransferData(DataFlavor f) {
				return data;
			}
		};
	}

	private static BufferedImage picture() {
		BufferedImage image = new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB);
		// One coloured pixel lets the pixel compare after the PNG round trip tell a faithful copy
		// from a blank image.
		image.setRGB(3, 4, 0xff3366);
		return image;
	}

	private void upload(String description) throws Exception {
		SwingUtilities.invokeAndWait(() -> ((JTextField) component(DESCRIPTION)).setText(description));
		click(UPLOAD);
		// The upload finishes after the click returns, so the status is polled until it leaves the
		// uploading text.
		waitFor(() -> status() != null && !status().equals(ENGLISH.getString("applet.uploading")));
	}

	private static void waitFor(java.util.function.BooleanSupplier condition) throws Exception {
		// At most 100 polls of 100 ms, about ten seconds; on timeout it returns quietly and the
		// next assertion fails.
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			Thread.sleep(100);
		}
	}

	@Test
	public void pasteShowsTextAndImagesAndClearEmptiesThePreview() throws Exception {
		show("/applet/lib/");
		// A newline in the text shows as a br tag inside an html label.
		paste(new StringSelection("line one\nline two"));
		assertEquals("<html>line one<br>line two</html>", preview().getText());

		File png = new File(store, "shot.png");
		ImageIO.write(picture(), "png", png);
		// The file-list flavor shows the PNG's image, 30 pixels wide; the image flavor then shows
		// its own 12-pixel image.
		paste(transferable(DataFlavor.javaFileListFlavor, Collections.singletonList(png)));
		assertEquals(30, preview().getIcon().getIconWidth());

		paste(transferable(DataFlavor.imageFlavor, new BufferedImage(12, 8, BufferedImage.TYPE_INT_ARGB)));
		assertEquals(12, preview().getIcon().getIconWidth());

		click(CLEAR);
		assertNull(preview().getIcon());
		assertNull(preview().getText());
	}

	@Test
	public void uploadStoresTextAndImagesAndClosesTheApplet() throws Exception {
		// sessionId reaches the server as the JSESSIONID cookie, which the server prints.
		show("/applet/lib/", "uuid=text-1", "objectId=7", "objectType=Inquiry", "sessionId=ABC.node1");
		paste(new StringSelection("line one\nline two"));
		upload("Minutes");
		assertEquals(ENGLISH.getString("applet.success"), status());
		// The stored text has CRLF line ends although the clipboard held a bare LF.
		assertEquals("line one\r\nline two", new String(Files.readAllBytes(new File(store, "text-1.txt").toPath()), "UTF-8"));
		waitFor(() -> printed.toString().contains("applet stopped."));
		String output = printed.toString("UTF-8");
		assertTrue(output, output.contains("for Inquiry 7, JSESSIONID ABC.node1, description: Minutes"));
		// On success hideClipboardDialog is called, and only then does the applet stop.
		assertTrue(output, output.contains("JavaScript call: hideClipboardDialog\napplet stopped."));

		show("/applet/lib/", "uuid=image-1");
		File png = new File(store, "shot.png");
		ImageIO.write(picture(), "png", png);
		paste(transferable(DataFlavor.javaFileListFlavor, Collections.singletonList(png)));
		// An empty description still uploads, and the stored PNG must have the same pixels as the
		// pasted one.
		upload("");
		BufferedImage stored = ImageIO.read(new File(store, "image-1.png"));
		assertArrayEquals(picture().getRGB(0, 0, 30, 20, null, 0, 30), stored.getRGB(0, 0, 30, 20, null, 0, 30));
	}

	@Test
	public void errorsShowTheirMessageAndKeepTheAppletOpen() throws Exception {
		show("/a/b/c/", "uuid=error-1");
		// Clears earlier output so the check for hideClipboardDialog below sees only this test.
		printed.reset();
		// Uploading with nothing pasted only shows the nodata message.
		click(UPLOAD);
		assertEquals(ENGLISH.getString("applet.nodata"), status());

		// A .txt file is refused as no supported image; a name of 64 characters, 60 plus .png,
		// gets the too-long message formatted with 64.
		paste(transferable(DataFlavor.javaFileListFlavor, Collections.singletonList(new File("notes.txt"))));
		assertTrue(status(), status().contains(ENGLISH.getString("applet.error.image.notsupported")));
		paste(transferable(DataFlavor.javaFileListFlavor, Collections.singletonList(new File("n".repeat(60) + ".png"))));
		assertEquals(ENGLISH.getString("applet.error.data.filenametoolong", 64), status());

		// the code base lies one folder deeper, so the stand-in has no such path
		paste(new StringSelection("text"));
		upload("");
		// The status shows the upload error and the HTTP status on a second line; the preview
		// keeps its text, and the bridge is asked for enableAppletCloseButton and never for
		// hideClipboardDialog.
		assertEquals("<html>" + ENGLISH.getString("applet.error.upload") + "<br>404</html>", status());
		assertNotNull(preview().getText());
		waitFor(() -> printed.toString().contains("enableAppletCloseButton"));
		assertFalse(printed.toString("UTF-8").contains("hideClipboardDialog"));
	}

	@Test
	public void languageCodeDeGivesGermanTexts() throws Exception {
		// de gives German texts, while fr falls back to English.
		show("/applet/lib/", "languageCode=de");
		assertEquals("Einfügen", ((JButton) component(PASTE)).getText());
		// The German window is disposed here, as the @After closes only the applet shown last.
		closeWindow();
		show("/applet/lib/", "languageCode=fr");
		assertEquals("Paste", ((JButton) component(PASTE)).getText());
	}
}
