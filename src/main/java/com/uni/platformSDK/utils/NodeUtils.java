/*
 * Switches two scanner LEDs by writing one ASCII character to files under sysfs: '1' turns a node
 * on and '0' turns it off. openLED and closeLED write the UV node first and the IR node second,
 * returning false as soon as either write fails. A failure on the IR node therefore leaves the UV
 * node already changed. The public controlNode overload lets callers write any string to any path.
 */
package com.uni.platformSDK.utils;

import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;

public class NodeUtils {

	private static String TAG = NodeUtils.class.getSimpleName();

	private static final String uv_led = "/sys/kernel/kobject_scanner_led/uv_led";
	private static final String ir_led = "/sys/kernel/kobject_scanner_led/ir_led";

	private static byte[] OFF_VALUE = new byte[] { '0' };
	private static byte[] ON_VALUE = new byte[] { '1' };

	public static boolean openLED() {
		boolean isSet = controlNode(uv_led, ON_VALUE);
		if (!isSet) {
			return false;
		}
		isSet = controlNode(ir_led, ON_VALUE);
		if (!isSet) {
			return false;
		}
		return true;
	}

	public static boolean closeLED() {
		boolean isSet = controlNode(uv_led, OFF_VALUE);
		if (!isSet) {
			return false;
		}
		isSet = controlNode(ir_led, OFF_VALUE);
		if (!isSet) {
			return false;
		}
		return true;
	}

	/**
	 * Opens the path fresh for each call and returns true only if both opening and writing
	 * succeed. Any Throwable, such as a missing node or lacking permission, is logged and gives
	 * false. The stream is closed in finally either way, and a close error does not change the
	 * result.
	 */
	private static boolean controlNode(String nodes, byte[] values) {
		Log.i(TAG, "controlNode()    node:" + nodes + "    ");
		FileOutputStream fs = null;
		try {
			fs = new FileOutputStream(nodes);
			fs.write(values);
			Log.i(TAG, "controlNode()    write    success.");
			return true;
		} catch (Throwable e) {
			e.printStackTrace();
			Log.e(TAG, "controlNode()    Exception:" + e.getMessage());
			return false;
		} finally {
			if (fs != null) {
				try {
					fs.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				fs = null;
			}
		}
	}

	public static boolean controlNode(String nodes, String values) {
		Log.i(TAG, "controlNode()    node:" + nodes + "    value:" + values);
		FileOutputStream fs = null;
		try {
			fs = new FileOutputStream(nodes);
			// getBytes uses the platform default charset; a null value throws here, which the
			// catch below turns into false.
			fs.write(values.getBytes());
			Log.i(TAG, "controlNode()    write    success.");
			return true;
		} catch (Throwable e) {
			e.printStackTrace();
			Log.e(TAG, "controlNode()    Exception:" + e.getMessage());
			return false;
		} finally {
			if (fs != null) {
				try {
					fs.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				fs = null;
			}
		}
	}
}
