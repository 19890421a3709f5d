package com.telterel.app.utils;

/**
 * Logger of the base library classes. Same calls as {@link Log} and the same level gate,
 * Log.LOG_LEVEL.
 */
public class LogP {

	public static void d(Object tag, String msg) {
		Log.d(tag, msg);
	}

	public static void i(Object tag, String msg) {
		Log.i(tag, msg);
	}

	public static void w(Object tag, String msg) {
		Log.w(tag, msg);
	}

	public static void e(Object tag, Throwable t) {
		Log.e(tag, t);
	}

	public static void e(Object tag, String msg, Throwable t) {
		Log.e(tag, msg, t);
	}
}
