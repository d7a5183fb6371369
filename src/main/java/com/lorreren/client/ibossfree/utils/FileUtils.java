/*
 * Saves a bitmap as a JPEG at quality 90 in an ibossfree folder under external storage. It returns
 * the absolute path, or null when the bitmap is null or writing fails.
 */
package com.lorreren.client.ibossfree.utils;

import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * SD卡文件工具
 */
public class FileUtils {

	private static final String TAG = "FileUtils";

	/**
	 * 把图片以 JPEG 存到 SD 卡 ibossfree/fileName.jpg，返回文件路径；失败时返回 null
	 */
	public static String saveBitToSD(Bitmap bm, String fileName) {
		if (bm == null) {
			return null;
		}
		File dir = new File(Environment.getExternalStorageDirectory(), "ibossfree");
		if (!dir.exists()) {
			// If the folder cannot be created, opening the stream below throws and the method
			// returns null.
			dir.mkdirs();
		}
		// An existing file with the same name is overwritten.
		File f = new File(dir, fileName + ".jpg");
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(f);
			bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
			return f.getAbsolutePath();
		} catch (IOException e) {
			Log.e(TAG, e.getMessage(), e);
			return null;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					Log.e(TAG, e.getMessage(), e);
				}
			}
		}
	}
}
