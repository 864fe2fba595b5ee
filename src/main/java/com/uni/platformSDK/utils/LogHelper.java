/*
 * Wraps android.util.Log at the error, warn and info levels, skipping null or empty messages and
 * logging only while DEBUG is true. The one-argument and Throwable forms use the fixed tag posLog;
 * the two-string forms take their tag as the first argument.
 */
package com.uni.platformSDK.utils;

import android.text.TextUtils;
import android.util.Log;

public class LogHelper {
	// ==============Log Filter==============
	private static final String TAG = "posLog";
	/**
	 * Compile-time constant; setting it to false turns every method here into a no-op.
	 */
	private static final boolean DEBUG = true;

	/**
	 * Private constructor, since the class is meant to be used only through its static methods.
	 */
	private LogHelper() {

	}

	public static void e(String str) {
		if (DEBUG && !TextUtils.isEmpty(str)) {
			Log.e(TAG, str);
		}
	}

	public static void e(String str, Throwable e) {
		if (DEBUG && !TextUtils.isEmpty(str)) {
			Log.e(TAG, str, e);
		}
	}

	public static void e(String tag, String str) {
		if (DEBUG && !TextUtils.isEmpty(str)) {
			Log.e(tag, str);
		}
	}

	public static void w(String str) {
		if (DEBUG && !TextUtils.isEmpty(str)) {
			Log.w(TAG, str);
		}
	}

	public static void w(String str, Throwable e) {
		if (DEBUG && !TextUtils.isEmpty(str)) {
			Log.w(TAG, str, e);
		}
	}

	public static void w(String tag, String str) {
		if (DEBUG && !TextUtils.isEmpty(str)) {
			Log.w(tag, str);
		}
	}

	public static void i(String str) {
		if (DEBUG && !TextUtils.isEmpty(str)) {
			Log.i(TAG, str);
		}
	}

	public static void i(String str, Throwable e) {
		if (DEBUG && !TextUtils.isEmpty(str)) {
			Log.i(TAG, str, e);
		}
	}

	public static void i(String tag, String str) {
		if (DEBUG && !TextUtils.isEmpty(str)) {
			Log.i(tag, str);
		}
	}
}
