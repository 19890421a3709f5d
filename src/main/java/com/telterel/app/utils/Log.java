package com.telterel.app.utils;

/**
 * Wrapper of android.util.Log with a level gate: a message goes out only when its level is at
 * least LOG_LEVEL. A tag that is not a String logs as the simple name of its class.
 */
public class Log {

	/**
	 * One of the android.util.Log levels; the application sets it at start-up.
	 */
	public static int LOG_LEVEL = android.util.Log.DEBUG;

	public static void d(Object tag, String msg) {
		if (android.util.Log.DEBUG >= LOG_LEVEL) {
			android.util.Log.d(tagOf(tag), String.valueOf(msg));
		}
	}

	public static void i(Object tag, String msg) {
		if (android.util.Log.INFO >= LOG_LEVEL) {
			android.util.Log.i(tagOf(tag), String.valueOf(msg));
		}
	}

	public static void w(Object tag, String msg) {
		if (android.util.Log.WARN >= LOG_LEVEL) {
			android.util.Log.w(tagOf(tag), String.valueOf(msg));
		}
	}

	public static void e(Object tag, String msg) {
		e(tag, msg, null);
	}

	public static void e(Object tag, Throwable t) {
		e(tag, t != null ? t.getMessage() : null, t);
	}

	public static void e(Object tag, String msg, Throwable t) {
		if (android.util.Log.ERROR >= LOG_LEVEL) {
			android.util.Log.e(tagOf(tag), String.valueOf(msg), t);
		}
	}

	static String tagOf(Object tag) {
		if (tag == null || tag instanceof String) {
			return String.valueOf(tag);
		}
		// Anonymous classes have an empty simple name.
		String name = tag.getClass().getSimpleName();
		return name.isEmpty() ? tag.getClass().getName() : name;
	}
}
