/*
 * Stand-in for the app's HTTP server (section 6 of the project's design), used by the tests and the
 * start command: a small JDK HttpServer on 127.0.0.1 with its state in memory, seeded from
 * seed.json. Pages are form posts answering JSON or plain text; each area's pages are in its *Api
 * class.
 */
package com.dalsavio.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class StubServer {

	/** One page of the server: answers the posted form. */
	public interface Page {
		String answer(Form form) throws Exception;
	}

	/** The fields of a posted form; a file field keeps its bytes. */
	public static final class Form {
		final Map<String, String> fields = new HashMap<String, String>();
		final Map<String, byte[]> files = new HashMap<String, byte[]>();

		public String get(String name) {
			String v = fields.get(name);
			return v == null ? "" : v;
		}

		public byte[] file(String name) {
			return files.get(name);
		}
	}

	private final HttpServer http;
	private final Map<String, byte[]> uploads = new ConcurrentHashMap<String, byte[]>();
	/** The server's data: say, users, saishi, faxian, comments, forum, forum_comments, pifu, welcome_img. */
	public final JSONObject data;
	/** What /version.php answers: the app's versionName unless set otherwise. */
	public volatile String version;
	/** When set, each page asked for is printed (the start command shows what the app asks). */
	public volatile boolean log;

	public StubServer() throws Exception {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// pictures in the seed are served by this server: {host} stands for its address
		try (InputStream in = StubServer.class.getResourceAsStream("seed.json")) {
			data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("{host}", url()));
		}
		String manifest = new String(Files.readAllBytes(Paths.get("src/main/AndroidManifest.xml")), StandardCharsets.UTF_8);
		Matcher m = Pattern.compile("versionName=\"([^\"]*)\"").matcher(manifest);
		version = m.find() ? m.group(1) : "";
		http.createContext("/img/", ex -> {
			try (InputStream in = StubServer.class.getResourceAsStream(ex.getRequestURI().getPath().substring(1))) {
				reply(ex, in == null ? 404 : 200, in == null ? new byte[0] : in.readAllBytes());
			}
		});
		http.createContext("/upload/", ex -> {
			byte[] body = uploads.get(ex.getRequestURI().getPath());
			reply(ex, body == null ? 404 : 200, body == null ? new byte[0] : body);
		});
		page("/version.php", f -> new JSONObject().put("version", version).put("say", data.getString("say"))
				.put("img", data.getJSONArray("welcome_img")).toString());
		AccountApi.register(this);
		StepApi.register(this);
		EventApi.register(this);
		DiscoverApi.register(this);
		ProfileApi.register(this);
		http.start();
	}

	/** The address the app's Global.Host points at. */
	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	public void page(String path, Page page) {
		http.createContext(path, ex -> {
			int status = 200;
			String out;
			try {
				Form form = parse(ex);
				if (log) {
					System.out.println("server: " + path + " " + form.fields);
				}
				out = page.answer(form);
			} catch (Exception e) {
				e.printStackTrace();
				status = 500;
				out = String.valueOf(e);
			}
			reply(ex, status, out.getBytes(StandardCharsets.UTF_8));
		});
	}

	/** Keeps an uploaded file and gives the URL it is served at. */
	public String keepUpload(byte[] body, String name) {
		String path = "/upload/" + uploads.size() + "_" + name;
		uploads.put(path, body);
		return url() + path;
	}

	/** The user of that username, or null. */
	public synchronized JSONObject user(String username) {
		return find("users", "username", username);
	}

	/** The first row of the list whose key holds that value, or null. */
	public synchronized JSONObject find(String list, String key, String value) {
		JSONArray rows = data.optJSONArray(list);
		for (int i = 0; i < rows.length(); i++) {
			if (rows.optJSONObject(i).optString(key).equals(value)) {
				return rows.optJSONObject(i);
			}
		}
		return null;
	}

	/** One more than the largest id of the list. */
	public synchronized String nextId(String list, String key) {
		JSONArray rows = data.optJSONArray(list);
		int max = 0;
		for (int i = 0; i < rows.length(); i++) {
			max = Math.max(max, Integer.parseInt(rows.optJSONObject(i).optString(key)));
		}
		return String.valueOf(max + 1);
	}

	private static void reply(HttpExchange ex, int status, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private static Form parse(HttpExchange ex) throws IOException {
		Form form = new Form();
		byte[] body = ex.getRequestBody().readAllBytes();
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
		if (type.startsWith("multipart/form-data") && boundary.find()) {
			parseMultipart(form, body, ("--" + boundary.group(1)).getBytes(StandardCharsets.ISO_8859_1));
			return form;
		}
		String query = ex.getRequestURI().getRawQuery();
		String text = new String(body, StandardCharsets.UTF_8) + (query == null ? "" : "&" + query);
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
						URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return form;
	}

	private static void parseMultipart(Form form, byte[] body, byte[] boundary) {
		int start = indexOf(body, boundary, 0);
		while (start >= 0) {
			int headStart = start + boundary.length + 2;
			int next = indexOf(body, boundary, headStart);
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headStart);
			if (next < 0 || headEnd < 0 || headEnd > next) {
				break;
			}
			String head = new String(body, headStart, headEnd - headStart, StandardCharsets.UTF_8);
			Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
			byte[] value = Arrays.copyOfRange(body, headEnd + 4, next - 2);
			if (name.find()) {
				if (head.contains("filename=")) {
					form.files.put(name.group(1), value);
				} else {
					form.fields.put(name.group(1), new String(value, StandardCharsets.UTF_8));
				}
			}
			start = next;
		}
	}

	private static int indexOf(byte[] data, byte[] part, int from) {
		outer: for (int i = from; i <= data.length - part.length; i++) {
			for (int j = 0; j < part.length; j++) {
				if (data[i + j] != part[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
