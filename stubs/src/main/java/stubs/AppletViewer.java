/*
 * Stand-in for the browser's Java Plug-in, the host that loaded an applet from the page's <applet>
 * tag: it loads the applet class by name, hands it the tag's parameters and a code base, shows it
 * in a window at its preferred size and calls init() and start(). It starts the upload servlet
 * stand-in on 127.0.0.1 and gives the applet a code base two folders below the servlet's path.
 * Settings: -Dupload.port (default: any free port) and -Dupload.dir (default: uploads).
 * Run it with --limit-modules java.se,jdk.httpserver,jdk.localedata,jdk.unsupported so that the
 * JSObject stand-in is the one loaded.
 */
package stubs;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.io.File;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import com.sun.net.httpserver.HttpServer;

public class AppletViewer implements AppletStub {

	private final Map<String, String> parameters;

	private final URL codeBase;

	public AppletViewer(Map<String, String> parameters, URL codeBase) {
		this.parameters = parameters;
		this.codeBase = codeBase;
	}

	/**
	 * Arguments: the applet's class name, then its parameters as name=value.
	 */
	public static void main(String[] args) throws Exception {
		Map<String, String> parameters = new LinkedHashMap<String, String>();
		for (int i = 1; i < args.length; i++) {
			int index = args[i].indexOf('=');
			parameters.put(args[i].substring(0, index), args[i].substring(index + 1));
		}
		File folder = new File(System.getProperty("upload.dir", "uploads"));
		folder.mkdirs();
		HttpServer server = UploadServlet.start(Integer.getInteger("upload.port", 0), folder);
		URL codeBase = new URL("http", "127.0.0.1", server.getAddress().getPort(), "/applet/lib/");
		System.out.println("upload stand-in at " + new URL(codeBase, "../.." + UploadServlet.PATH) + ", storing in "
				+ folder.getAbsolutePath());
		show(args[0], parameters, codeBase);
	}

	/**
	 * Loads, shows and starts the applet. init() runs on the calling thread, not the event thread.
	 */
	public static Applet show(final String className, Map<String, String> parameters, URL codeBase) throws Exception {
		final Applet applet = (Applet) Class.forName(className).getDeclaredConstructor().newInstance();
		applet.setStub(new AppletViewer(parameters, codeBase));
		applet.init();
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				JFrame frame = new JFrame(className);
				frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
				frame.add(applet);
				frame.pack();
				frame.setVisible(true);
			}
		});
		applet.start();
		return applet;
	}

	@Override
	public boolean isActive() {
		return true;
	}

	@Override
	public URL getDocumentBase() {
		return codeBase;
	}

	@Override
	public URL getCodeBase() {
		return codeBase;
	}

	@Override
	public String getParameter(String name) {
		return parameters.get(name);
	}

	@Override
	public AppletContext getAppletContext() {
		return null;
	}

	@Override
	public void appletResize(int width, int height) {
	}
}
