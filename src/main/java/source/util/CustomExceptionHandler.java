/*
 * Turns an uncaught exception into a form-encoded POST of its stack trace and the device id, then
 * passes the same exception to the handler that was the default when this one was built. The
 * constructor captures that previous handler and unwraps an earlier CustomExceptionHandler, so
 * chained instances never report twice. uncaughtException builds the trace text and calls
 * sendToServer. Any failure there is swallowed so that delegation still happens. If there was no
 * previous handler, nothing runs after the report.
 */
package source.util;

import android.content.Context;
import android.os.StrictMode;

import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Sends the stack trace of an uncaught exception to the crash report url, then hands the
 * exception to the handler that was the default before this one (normally the platform's, which
 * ends the process).
 */
public class CustomExceptionHandler implements Thread.UncaughtExceptionHandler {

	/** Timeout for connecting and for reading the reply, in milliseconds. */
	private static final int TIMEOUT = 10000;

	private final String url;
	private final String deviceId;
	private final Thread.UncaughtExceptionHandler previousHandler;

	/**
	 * The context is not needed for the report; the url and device id go into each post.
	 */
	public CustomExceptionHandler(Context context, String url, String deviceId) {
		this.url = url;
		this.deviceId = deviceId;

		// Activities install a new handler on every onCreate. Taking over the previous handler of
		// an earlier CustomExceptionHandler keeps a single report per crash instead of one per
		// activity created.
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// Only one level is unwrapped, which is enough because every instance's previousHandler
		// was unwrapped the same way when that instance was built.
		if (current instanceof CustomExceptionHandler) {
			current = ((CustomExceptionHandler) current).previousHandler;
		}
		this.previousHandler = current;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			StringWriter stackTrace = new StringWriter();
			PrintWriter printWriter = new PrintWriter(stackTrace);
			ex.printStackTrace(printWriter);
			printWriter.close();

			sendToServer(stackTrace.toString());
		} catch (Throwable t) {
			// A failed report must not hide the original exception.
		}

		if (previousHandler != null) {
			previousHandler.uncaughtException(thread, ex);
		}
	}

	/**
	 * Posts the report on the crashing thread. The process is about to end, so the main thread's
	 * ban on network access is lifted for this last request.
	 */
	private void sendToServer(String stackTrace) throws Exception {
		// The lax policy stays in force on the crashing thread. Connecting and reading may each
		// wait up to TIMEOUT, so the previous handler can be held back by about 20 seconds.
		StrictMode.setThreadPolicy(StrictMode.ThreadPolicy.LAX);

		String body = "androidId=" + URLEncoder.encode(StringUtil.nullToEmpty(deviceId), "UTF-8")
				+ "&stacktrace=" + URLEncoder.encode(stackTrace, "UTF-8");
		// Fixed-length streaming needs the byte count, which differs from the character count once
		// the trace holds non-ASCII text, so the body is encoded before the connection is opened.
		byte[] bytes = body.getBytes("UTF-8");

		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded; charset=UTF-8");
			connection.setFixedLengthStreamingMode(bytes.length);

			OutputStream out = connection.getOutputStream();
			try {
				out.write(bytes);
			} finally {
				out.close();
			}
			// Reading the status completes the exchange; the reply itself is not used.
			connection.getResponseCode();
		} finally {
			connection.disconnect();
		}
	}
}
