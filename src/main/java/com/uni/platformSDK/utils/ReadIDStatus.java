/*
 * Maps ID card reader status codes to English messages. SUCCESS is 0 and the failure codes run
 * from -1 to -9. A static block fills one shared HashMap with a message per code when the class
 * loads, and getMapMsg looks codes up in it.
 */
package com.uni.platformSDK.utils;

import android.text.TextUtils;

import java.util.HashMap;

public class ReadIDStatus {

	private static HashMap<Integer, String> hashMap = new HashMap<Integer, String>();

	public static final int SUCCESS = 0;
	public static final int NOT_FILE_PERMISSIONS = -1;
	public static final int NOT_INIT = -2;
	public static final int NOT_POWER_ON = -3;
	public static final int NOT_CONNECT = -4;
	public static final int READING_ID = -5;
	public static final int PARAMETER_EMPTY = -6;
	public static final int CARD_AUTH_FAIL = -7;
	public static final int READ_ID_FAIL = -8;
	public static final int PLEASE_PUT_CARD= -9;

	static {
		hashMap.put(SUCCESS, "success.");
		hashMap.put(NOT_FILE_PERMISSIONS, "No read and write permission.");
		hashMap.put(NOT_INIT, "Initialization failed.");
		hashMap.put(NOT_POWER_ON, "The device is not powered on.");
		hashMap.put(NOT_CONNECT, "The device is not connect.");
		hashMap.put(READING_ID, "Automatic card reading.");
		hashMap.put(PARAMETER_EMPTY, "parameters is empty.");
		hashMap.put(CARD_AUTH_FAIL, " Card auth fail.");
		hashMap.put(READ_ID_FAIL, "Read the card fail.");
		hashMap.put(PLEASE_PUT_CARD, "Please put the card.");
	}

	/**
	 * For example, getMapMsg(-7) returns " Card auth fail." with its leading space, while
	 * getMapMsg(-10) or getMapMsg(1) finds no entry, leaves msg null and returns "unknown error".
	 */
	public static String getMapMsg(int key) {
		String msg = null;
		try {
			if (hashMap != null) {
				msg = hashMap.get(key);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		if (TextUtils.isEmpty(msg)) {
			msg = "unknown error";
		}
		return msg;
	}
}
