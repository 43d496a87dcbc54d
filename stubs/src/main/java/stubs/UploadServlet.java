/*
 * Stand-in for the upload servlet on the server (clipboardAppletServlet), which is not part of this
 * project: an HTTP server on 127.0.0.1 that reads the Attachment XML that ClipBoardApplet posts,
 * decodes its Base64 content and description, stores the content in a folder as a file named by the
 * uuid, prints what it stored and answers 200. A body it can't read, or one without content, gets
 * 400. Any other path gets 404.
 */
package stubs;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class UploadServlet implements HttpHandler {

	public static final String PATH = "/clipboardAppletServlet";

	private final File folder;

	public UploadServlet(File folder) {
		this.folder = folder;
	}

	/**
	 * Starts the stand-in on 127.0.0.1; port 0 takes any free port.
	 */
	public static HttpServer start(int port, File folder) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext(PATH, new UploadServlet(folder));
		server.start();
		return server;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		int status;
		String answer;
		try (InputStream in = exchange.getRequestBody()) {
			Element attachment = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
			String content = text(attachment, "content");
			if (content == null || content.isEmpty()) {
				status = 400;
				answer = "no content in the attachment";
			} else {
				byte[] data = Base64.getMimeDecoder().decode(content);
				String contentType = text(attachment, "contentType");
				File file = new File(folder, text(attachment, "uuid") + "." + extension(contentType));
				Files.write(file.toPath(), data);
				String description = new String(Base64.getMimeDecoder().decode(String.valueOf(text(attachment, "description"))),
						StandardCharsets.UTF_8);
				status = 200;
				answer = "stored " + file + " (" + data.length + " bytes, " + contentType + ") for "
						+ text(attachment, "objectType") + " " + text(attachment, "objectId") + ", JSESSIONID "
						+ sessionCookie(exchange.getRequestHeaders().getFirst("Cookie")) + ", description: " + description;
			}
		} catch (Exception e) {
			status = 400;
			answer = "unreadable attachment: " + e;
		}
		System.out.println(answer);
		byte[] body = answer.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static String text(Element parent, String name) {
		NodeList nodes = parent.getElementsByTagName(name);
		return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent().trim();
	}

	private static String extension(String contentType) {
		if (contentType == null) {
			return "bin";
		}
		return contentType.equals("text/plain") ? "txt" : contentType.substring(contentType.indexOf('/') + 1);
	}

	private static String sessionCookie(String cookies) {
		if (cookies != null) {
			for (String cookie : cookies.split(";")) {
				if (cookie.trim().startsWith("JSESSIONID=")) {
					return cookie.trim().substring("JSESSIONID=".length());
				}
			}
		}
		return null;
	}
}
