/*
 * Sends messages to android.util.Log under one shared tag, skipping nulls; only info output also
 * checks DEBUG, a static switch that setDebug flips for all callers.
 */
package com.teltetec.battery.util;

import android.util.Log;

public class LogUtil {

	public static final String TAG = "SuperBattery";

	public static boolean DEBUG = true;

	public final static void setDebug(boolean isDebug) {
		DEBUG = isDebug;
	}

	public final static void i(String message) {
		if (message != null && DEBUG)
			Log.i(TAG, message);
	}

	public final static void e(String message) {
		if (message != null)
			Log.e(TAG, message);
	}

	public final static void d(String message) {
		if (message != null)
			Log.d(TAG, message);
	}
}
