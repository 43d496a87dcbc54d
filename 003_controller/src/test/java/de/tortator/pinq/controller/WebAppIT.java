/*
 * Tests the web app running in Jetty on it.port, default 8080, as the ICEfaces bridge would use
 * it: it fetches a page, copies the hidden ice.window, ice.view and ViewState fields out of the
 * HTML, posts them back as form or Ajax requests and matches the answers with regular expressions.
 * One HttpClient with a CookieManager per test instance keeps the session cookie, so each post
 * reaches the session of its page.
 */
package de.tortator.pinq.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.CookieManager;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpRequest.BodyPublisher;
import java.net.http.HttpRequest.BodyPublishers;
import java.net.http.HttpResponse.BodyHandlers;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * The pages in the Jetty that the build starts, sent the requests that a browser with the ICEfaces
 * bridge sends.
 */
public class WebAppIT {

	private static final String BASE = "http://localhost:" + System.getProperty("it.port", "8080") + "/";

	private final HttpClient client = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();

	private String send(HttpRequest.Builder request) throws Exception {
		return client.send(request.build(), BodyHandlers.ofString()).body();
	}

	private String get(String page) throws Exception {
		return send(HttpRequest.newBuilder(URI.create(BASE + page)));
	}

	private String post(String page, Map<String, String> fields) throws Exception {
		StringBuilder body = new StringBuilder();
		for (Map.Entry<String, String> field : fields.entrySet()) {
			// Names and values are URL-encoded as UTF-8 and joined by & in the map's insertion
			// order.
			body.append(body.length() == 0 ? "" : "&").append(URLEncoder.encode(field.getKey(), StandardCharsets.UTF_8)).append('=')
					.append(URLEncoder.encode(field.getValue(), StandardCharsets.UTF_8));
		}
		HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(BASE + page)).header("Content-Type", "application/x-www-form-urlencoded");
		// Only Ajax posts carry the Faces-Request header, which asks JSF for a partial response.
		if (fields.containsKey("javax.faces.partial.ajax")) {
			request.header("Faces-Request", "partial/ajax");
		}
		return send(request.POST(BodyPublishers.ofString(body.toString())));
	}

	private static String find(String text, String regex) {
		Matcher matcher = Pattern.compile(regex, Pattern.DOTALL).matcher(text);
		// On no match the test fails with the pattern and the whole text; the first group is the
		// result.
		assertTrue(regex + " in " + text, matcher.find());
		return matcher.group(1);
	}

	/** The hidden fields of the page's forms, as the bridge serialises them. */
	private static Map<String, String> form(String page, String formId) {
		Map<String, String> fields = new LinkedHashMap<String, String>();
		// The form's id as a field name tells JSF which form was submitted; LinkedHashMap keeps
		// the field order.
		fields.put(formId, formId);
		fields.put("ice.window", find(page, "name=\"ice.window\" type=\"hidden\" value=\"([^\"]+)\""));
		fields.put("ice.view", find(page, "name=\"ice.view\" type=\"hidden\" value=\"([^\"]+)\""));
		fields.put("javax.faces.ViewState", find(page, "name=\"javax.faces.ViewState\" id=\"javax.faces.ViewState\" value=\"([^\"]+)\""));
		return fields;
	}

	private static Map<String, String> ajax(Map<String, String> fields, String source, String event) {
		fields.put("javax.faces.source", source);
		fields.put("javax.faces.partial.execute", source);
		// @all renders the whole view into the partial response, so any element can be matched.
		fields.put("javax.faces.partial.render", "@all");
		fields.put("javax.faces.behavior.event", event);
		fields.put("javax.faces.partial.ajax", "true");
		return fields;
	}

	@Test
	public void clickButtonChangesTheTextAndOpensAWindow() throws Exception {
		String page = get("");
		// The label shows either its first text or the one the bean's constructor sets.
		find(page, "<span id=\"clickForm:click\">(hello|Constructor 0\\.\\d+)</span>");
		// The bean's own thread sets the click text 300 ms after it is made; a click before that
		// would see its text overwritten.
		Thread.sleep(500);

		String answer = post("index.xhtml", ajax(form(page, "clickForm"), "clickForm:clickButton", "action"));
		String click = find(answer, "<span id=\"clickForm:click\">(click 0\\.\\d+)</span>");
		// The click text doubles as the window name in the window.open call of the answer.
		assertTrue(answer, answer.contains("window.open('index.xhtml','" + click + "','width=300, height=300')"));
	}

	@Test
	public void uploadedFileShowsInTheAttachmentTable() throws Exception {
		String page = get("index.xhtml");
		Map<String, String> fields = ajax(form(page, "uploadForm"), "uploadForm", "");
		// The file post carries no behavior event but marks its answer as an Ajax file-entry
		// response.
		fields.remove("javax.faces.behavior.event");
		fields.put("ice.fileEntry.ajaxResponse", "true");
		fields.put("uploadForm:description", "Minutes of Monday");
		fields.put("uploadForm:upload", "Upload");
		// A nanoTime suffix makes it unlikely that the boundary occurs inside a field value.
		String boundary = "----pinq" + System.nanoTime();
		StringBuilder body = new StringBuilder();
		for (Map.Entry<String, String> field : fields.entrySet()) {
			body.append("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + field.getKey() + "\"\r\n\r\n" + field.getValue() + "\r\n");
		}
		// The file input's name carries a generated suffix, so it is read from the page.
		body.append("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + find(page, "name=\"(uploadForm:file::[^\"]+)\"")
				+ "\"; filename=\"minutes.txt\"\r\nContent-Type: text/plain\r\n\r\nWe met.\r\n--" + boundary + "--\r\n");
		BodyPublisher multipart = BodyPublishers.ofString(body.toString());
		String answer = send(HttpRequest.newBuilder(URI.create(BASE + "index.xhtml"))
				.header("Content-Type", "multipart/form-data; boundary=" + boundary).POST(multipart));

		// Non-greedy, so only the first attachments tbody is taken; its row must show the file
		// name, the description and the content type.
		String row = find(answer, "<tbody id=\"attachmentForm:attachments:tbody\">(.*?)</tbody>");
		assertTrue(row, row.contains(">minutes.txt<") && row.contains(">Minutes of Monday<") && row.contains(">text/plain<"));
	}

	private static int checked(String html, String list) {
		// Counts matches by splitting; -1 keeps trailing empty parts, so two matches give three
		// parts, hence minus one.
		return html.split("checked=\"true\" id=\"testForm:" + list + ":", -1).length - 1;
	}

	@Test
	public void aChangedEntryShowsInFiveEntriesOfEachList() throws Exception {
		String page = get("testCase.xhtml");
		// Two lists of ten entries give 20 checkboxes, five of each list checked at first.
		assertEquals(20, page.split("type=\"checkbox\"", -1).length - 1);
		assertEquals(5, checked(page, "list1"));
		assertEquals(5, checked(page, "list2"));

		// check the second entry of the first list: the page sends that checkbox alone
		Map<String, String> fields = ajax(form(page, "testForm"), "testForm:list1:1:value", "valueChange");
		fields.put("testForm:list1:1:value", "on");
		String answer = post("testCase.xhtml", fields);
		// Changing one entry of list1 is expected to raise both lists from 5 to 10 checked
		// entries.
		assertEquals(answer, 10, checked(answer, "list1"));
		assertEquals(10, checked(answer, "list2"));

		// the submit button sends every entry as the page now shows it
		fields = form(page, "testForm");
		// Indexes 0 to 9 of both lists give 20 fields sent as on.
		for (int i = 0; i < 10; i++) {
			fields.put("testForm:list1:" + i + ":value", "on");
			fields.put("testForm:list2:" + i + ":value", "on");
		}
		fields.put("testForm:submit", "Submit");
		page = post("testCase.xhtml", fields);
		// After the full submit each list still shows 10 checked entries.
		assertEquals(10, checked(page, "list1"));
		assertEquals(10, checked(page, "list2"));
	}
}
