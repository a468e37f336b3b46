/*
 * Gives each logger a tag once, at getLogger or forClass, and passes every message straight to Log
 * at the matching priority. No level is filtered here.
 */
package logging;

import android.util.Log;

/**
 * Tagged logging over android.util.Log. Instances carry their tag; the static methods take one.
 */
public class Logger {
	private final String tag;

	private Logger(String tag) {
		this.tag = tag;
	}

	public static Logger getLogger(String tag) {
		return new Logger(tag);
	}

	public static Logger forClass(Class<?> type) {
		// The tag is the simple class name, e.g. "PurchaseTracker" for tracking.PurchaseTracker.
		return new Logger(type.getSimpleName());
	}

	public void info(String message) {
		Log.i(tag, message);
	}

	public void warn(String message) {
		Log.w(tag, message);
	}

	public void error(String message) {
		Log.e(tag, message);
	}

	public void error(String message, Throwable throwable) {
		Log.e(tag, message, throwable);
	}

	public static void debug(String tag, String message) {
		Log.d(tag, message);
	}

	public static void info(String tag, String message) {
		Log.i(tag, message);
	}

	public static void warn(String tag, String message) {
		Log.w(tag, message);
	}
}
