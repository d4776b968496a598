/*
 * Stand-in for the app's backend (not the real server): the 16 endpoints on server.example:8083,
 * the status document on status.example:80 and crash reports on crashreports.example:80.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A small HTTP/1.1 server on plain sockets. Like HTTP servers, it refuses (400) a request whose
 * target holds a raw space.
 * <p>
 * Host names are resolved with InetAddress, so {@code -Djdk.net.hosts.file=stubs/hosts} decides
 * the address each part binds to. A port already bound (by this or another JVM) is left alone.
 */
public final class BackendServer {
	public static final int SERVER_PORT = 8083;
	public static final int STATUS_PORT = 80;

	private static final List<Map<String, String>> CRASH_REPORTS = Collections.synchronizedList(new ArrayList<>());
	private static volatile int statusCode = Integer.getInteger("standin.status", 1);
	private static volatile String statusReason = System.getProperty("standin.reason");
	private static volatile int statusEta = Integer.getInteger("standin.etaMinutes", 0);
	private static boolean started;
	private static final ExecutorService WORKERS = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "standin-http");
		t.setDaemon(true);
		return t;
	});

	/** Starts the stand-in and blocks. System properties standin.status/.reason/.etaMinutes set the status. */
	public static void main(String[] args) throws InterruptedException {
		ensureStarted();
		System.out.println("Stand-in backend running; data " + Network.dataFile().getAbsolutePath());
		Thread.currentThread().join();
	}

	/**
	 * Binds the three host names (idempotent). Ports that are already served, or that cannot be
	 * bound (e.g. port 80 without privileges), are skipped with a note on stderr.
	 */
	public static synchronized void ensureStarted() {
		if (started)
			return;
		Network.get(); // fails here when the data file cannot be read
		started = true;
		Set<InetSocketAddress> endpoints = new LinkedHashSet<>();
		endpoints.add(new InetSocketAddress(resolve("server.example"), SERVER_PORT));
		endpoints.add(new InetSocketAddress(resolve("status.example"), STATUS_PORT));
		endpoints.add(new InetSocketAddress(resolve("crashreports.example"), STATUS_PORT));
		for (InetSocketAddress endpoint : endpoints) {
			try {
				ServerSocket socket = new ServerSocket();
				socket.setReuseAddress(true);
				socket.bind(endpoint, 50);
				Thread t = new Thread(() -> accept(socket), "standin-accept-" + endpoint.getPort());
				t.setDaemon(true);
				t.start();
			} catch (BindException e) {
				System.err.println("stand-in: " + endpoint + " not bound (" + e.getMessage() + "), assuming it is served already");
			} catch (IOException e) {
				System.err.println("stand-in: " + endpoint + " not bound: " + e);
			}
		}
	}

	private static InetAddress resolve(String host) {
		try {
			return InetAddress.getByName(host);
		} catch (UnknownHostException e) {
			System.err.println("stand-in: " + host + " unknown (no -Djdk.net.hosts.file?), using 127.0.0.1");
			return InetAddress.getLoopbackAddress();
		}
	}

	// Switches and kept data for tests
	/** The status document's answer: status 1 is available, anything else unavailable. */
	public static void setStatus(int status, String reason, int etaMinutes) {
		statusCode = status;
		statusReason = reason;
		statusEta = etaMinutes;
	}

	public static void setAvailable() { setStatus(1, null, 0); }

	/** Crash reports received so far: maps with androidId, stacktrace and received (ISO time). */
	public static List<Map<String, String>> crashReports() {
		synchronized (CRASH_REPORTS) {
			return new ArrayList<>(CRASH_REPORTS);
		}
	}

	/** Feedback, things-to-do comments and suggestions received so far, as their JSON bodies. */
	public static List<JsonObject> feedback() { return Answers.snapshot(Answers.FEEDBACK); }
	public static List<JsonObject> comments() { return Answers.snapshot(Answers.COMMENTS); }
	public static List<JsonObject> suggestions() { return Answers.snapshot(Answers.SUGGESTIONS); }

	/** Forgets everything kept and makes the status available again. */
	public static void reset() {
		CRASH_REPORTS.clear();
		Answers.FEEDBACK.clear();
		Answers.COMMENTS.clear();
		Answers.SUGGESTIONS.clear();
		setAvailable();
	}

	/** The status document: {status, version, reason, etaMinutes}. */
	private static String statusDocument() {
		JsonObject o = new JsonObject();
		o.addProperty("status", statusCode);
		o.addProperty("version", Network.get().statusVersion);
		o.addProperty("reason", statusReason);
		o.addProperty("etaMinutes", statusEta);
		return new Gson().toJson(o);
	}

	// HTTP
	private static void accept(ServerSocket server) {
		while (!server.isClosed()) {
			try {
				Socket socket = server.accept();
				WORKERS.execute(() -> serve(socket));
			} catch (IOException e) {
				// keep accepting
			}
		}
	}

	private static void serve(Socket socket) {
		try (Socket s = socket) {
			s.setSoTimeout(30000);
			InputStream in = s.getInputStream();
			String requestLine = readLine(in);
			if (requestLine == null || requestLine.isEmpty())
				return;
			int length = 0;
			for (String line = readLine(in); line != null && !line.isEmpty(); line = readLine(in))
				if (line.toLowerCase(Locale.ROOT).startsWith("content-length:"))
					length = Integer.parseInt(line.substring(15).trim());
			int space = requestLine.indexOf(' ');
			int version = requestLine.lastIndexOf(" HTTP/");
			String method = requestLine.substring(0, Math.max(space, 0));
			String target = space < 0 ? "/" : requestLine.substring(space + 1, version > space ? version : requestLine.length());
			String body = new String(in.readNBytes(length), StandardCharsets.UTF_8);
			respond(s.getOutputStream(), s.getLocalPort(), method, target, body);
		} catch (IOException | RuntimeException e) {
			System.err.println("stand-in: request failed: " + e);
		}
	}

	/** Reads a CRLF line; bytes are taken as UTF-8 (the app may send raw non-ASCII). */
	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		int b;
		while ((b = in.read()) != -1 && b != '\n')
			if (b != '\r')
				buf.write(b);
		if (b == -1 && buf.size() == 0)
			return null;
		return buf.toString(StandardCharsets.UTF_8);
	}

	private static void respond(OutputStream out, int port, String method, String target, String body) throws IOException {
		int q = target.indexOf('?');
		String path = q < 0 ? target : target.substring(0, q);
		Map<String, String> params = parseQuery(q < 0 ? "" : target.substring(q + 1), false);
		int code = 200;
		String type = "application/json; charset=UTF-8";
		String answer;
		if (target.indexOf(' ') >= 0) {
			code = 400;
			type = "text/plain; charset=UTF-8";
			answer = "Bad request";
		} else if (port == STATUS_PORT && path.equals("/getme2/anywherestatus.txt")) {
			answer = statusDocument();
		} else if (port == STATUS_PORT && path.equals("/getme2/stacktrace.php") && "POST".equals(method)) {
			Map<String, String> form = parseQuery(body, true);
			Map<String, String> report = new LinkedHashMap<>();
			report.put("androidId", form.get("androidId"));
			report.put("stacktrace", form.get("stacktrace"));
			report.put("received", java.time.Instant.now().toString());
			CRASH_REPORTS.add(report);
			type = "text/plain; charset=UTF-8";
			answer = "OK";
		} else if (port == SERVER_PORT && path.startsWith("/GetMe2OnlineServer/")) {
			JsonElement json = Answers.answer(path.substring("/GetMe2OnlineServer/".length()), params, body);
			if (json == null) {
				code = 404;
				answer = "{\"errorMessage\":\"Unknown endpoint " + path.replace("\"", "") + "\"}";
			} else {
				answer = new Gson().toJson(json);
			}
		} else {
			code = 404;
			type = "text/plain; charset=UTF-8";
			answer = "Not found";
		}
		byte[] bytes = asciiJson(answer).getBytes(StandardCharsets.UTF_8);
		String head = "HTTP/1.1 " + code + (code == 200 ? " OK" : code == 400 ? " Bad Request" : " Not Found") + "\r\nContent-Type: " + type
				+ "\r\nContent-Length: " + bytes.length + "\r\nConnection: close\r\n\r\n";
		out.write(head.getBytes(StandardCharsets.US_ASCII));
		out.write(bytes);
		out.flush();
	}

	/** Non-ASCII characters as \\u escapes (they only occur inside JSON strings), whatever charset the reader assumes. */
	private static String asciiJson(String s) {
		StringBuilder sb = new StringBuilder(s.length());
		for (char c : s.toCharArray())
			sb.append(c < 128 ? String.valueOf(c) : String.format("\\u%04x", (int) c));
		return sb.toString();
	}

	/**
	 * Splits a query or form body at each '&'. Values are percent-decoded ('+' is a space only in
	 * forms); a piece without '=' is a key with an empty value.
	 */
	static Map<String, String> parseQuery(String query, boolean form) {
		Map<String, String> params = new LinkedHashMap<>();
		for (String piece : query.split("&")) {
			int eq = piece.indexOf('=');
			String key = decode(eq < 0 ? piece : piece.substring(0, eq), form);
			// A repeated key (the planner sends timezone_offset twice) keeps its first value
			if (!params.containsKey(key))
				params.put(key, eq < 0 ? "" : decode(piece.substring(eq + 1), form));
		}
		return params;
	}

	private static String decode(String s, boolean form) {
		try {
			return URLDecoder.decode(form ? s : s.replace("+", "%2B"), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}
}
