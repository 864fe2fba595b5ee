/*
 * Turns an image given as base64 text or as a file path into raw bytes for image decoding, using
 * Android's Base64 and java.nio file reading.
 */
package com.uni.platformSDK.print.paint;

import android.util.Base64;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Image bytes for printing, from base64 text or from a file.
 */
public class PictureTool {

	public static byte[] base64ToBytes(String base64) {
		// Text that is not valid base64 throws IllegalArgumentException rather than returning
		// null.
		return Base64.decode(base64, Base64.DEFAULT);
	}

	/** The file's bytes, or null when it can't be read. */
	public static byte[] getImageBytesByPath(String path) {
		try {
			return Files.readAllBytes(new File(path).toPath());
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
