/*
 * Converts between byte arrays and upper-case hex strings, and checks that a string is whole-byte
 * hex, so card data can be passed as text.
 */
package com.uni.platformSDK.utils;

/**
 * Hex helpers for card data: APDUs, ATRs, UIDs, M1 keys and blocks.
 */
public class Funs {

	/** The len bytes of src from offset as upper-case hex, two digits a byte. */
	public static String bytesToHexString(byte[] src, int offset, int len) {
		StringBuilder sb = new StringBuilder();
		for (int i = offset; i < offset + len; i++) {
			// & 0xFF turns a negative byte such as (byte) 0xA1 = -95 into 161, so it prints as A1.
			// offset + len must not pass src.length.
			sb.append(String.format("%02X", src[i] & 0xFF));
		}
		return sb.toString();
	}

	public static String bytesToHexString(byte[] src, int len) {
		return bytesToHexString(src, 0, len);
	}

	/** Expects a string that passes isHexAnd16Byte. */
	public static byte[] hexStringToByteArray(String hex) {
		// An odd last digit is dropped by the division, and a non-hex pair throws
		// NumberFormatException. "FF" parses to 255 and is cast to (byte) -1.
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return bytes;
	}

	/** A hexadecimal string of whole bytes: not empty, of even length, only 0-9, a-f, A-F. */
	public static boolean isHexAnd16Byte(String hex) {
		// Length is only checked for evenness: 12 digits for an M1 key pass just as 32 digits for
		// a block do.
		return hex != null && hex.length() % 2 == 0 && hex.matches("[0-9a-fA-F]+");
	}
}
