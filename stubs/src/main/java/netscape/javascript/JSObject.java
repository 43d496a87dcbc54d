/*
 * Stand-in for the JSObject of the browser's Java Plug-in, which bridged an applet's calls to the
 * JavaScript of its page. It is not the plug-in: a window object only prints the name of each
 * function it is asked to call. It is seen only in a JVM started with --limit-modules java.se, which
 * leaves out the JDK's jdk.jsobject module.
 */
package netscape.javascript;

import java.applet.Applet;

public class JSObject {

	public static JSObject getWindow(Applet applet) {
		return new JSObject();
	}

	public Object call(String methodName, Object[] args) {
		System.out.println("JavaScript call: " + methodName);
		return null;
	}
}
