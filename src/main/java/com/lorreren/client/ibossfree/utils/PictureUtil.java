/*
 * Prepares images for upload. bitmapToString decodes a file shrunk to fit 480x800, recompresses it
 * as a JPEG at quality 40 and returns Base64 text, using calculateInSampleSize, which ImageUtils
 * also uses.
 */
package com.lorreren.client.ibossfree.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * 上传前的图片压缩
 */
public class PictureUtil {

	/**
	 * 读取图片，缩到 480x800 以内后压成 JPEG，返回 Base64 文本；读不到图片时返回 null
	 */
	public static String bitmapToString(String filePath) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, opts);
		opts.inSampleSize = calculateInSampleSize(opts, 480, 800);
		opts.inJustDecodeBounds = false;
		Bitmap bm = BitmapFactory.decodeFile(filePath, opts);
		if (bm == null) {
			return null;
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.JPEG, 40, baos);
		// The bitmap is recycled once its bytes are in the buffer and must not be used after this.
		bm.recycle();
		return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
	}

	/**
	 * 使宽高都不超过 reqWidth x reqHeight 的最小缩小倍数（2 的幂）
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		// Doubles the factor until both scaled sides fit. For example, 2000x3000 against 480x800
		// goes 1, 2, 4, 8: at 4 the width is 500, which exceeds 480, and at 8 the result is
		// 250x375, which fits.
		int inSampleSize = 1;
		while (options.outWidth / inSampleSize > reqWidth
				|| options.outHeight / inSampleSize > reqHeight) {
			inSampleSize *= 2;
		}
		return inSampleSize;
	}
}
