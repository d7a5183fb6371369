package com.lorreren.client.util.tools;

import android.os.Environment;

import java.io.File;

public class BitmapTools {

	/**
	 * True when the external storage (SD card) is mounted and writable.
	 */
	public static boolean checkSDCardAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * Deletes the file at the path if there is one; returns whether a file was deleted.
	 */
	public static boolean deleteFileAtPath(String path) {
		File file = new File(path);
		// isFile() runs first, so a directory or a missing path gives false and nothing is
		// deleted.
		return file.isFile() && file.delete();
	}
}
