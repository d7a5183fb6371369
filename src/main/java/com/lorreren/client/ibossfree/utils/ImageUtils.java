/*
 * Loads an image from a content Uri, scaled down by a power of two to fit the given width and
 * height. It returns null for a null Uri or when reading fails.
 */
package com.lorreren.client.ibossfree.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

/**
 * 图片读取工具
 */
public class ImageUtils {

	private static final String TAG = "ImageUtils";

	/**
	 * 按不超过 maxWidth x maxHeight 的尺寸缩小读取 uri 指向的图片，读不到时返回 null
	 */
	public static Bitmap getUriBitmap(Context context, Uri uri, int maxWidth, int maxHeight) {
		if (uri == null) {
			return null;
		}
		InputStream in = null;
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// The stream is read twice. The first pass, with inJustDecodeBounds, learns only the
			// image size; the stream is then reopened, because a consumed stream cannot be
			// rewound, and decoded with the computed sample size.
			opts.inJustDecodeBounds = true;
			in = context.getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(in, null, opts);
			in.close();

			opts.inSampleSize = PictureUtil.calculateInSampleSize(opts, maxWidth, maxHeight);
			opts.inJustDecodeBounds = false;
			in = context.getContentResolver().openInputStream(uri);
			// decodeStream can itself return null when it cannot decode the data.
			return BitmapFactory.decodeStream(in, null, opts);
		} catch (IOException e) {
			Log.e(TAG, e.getMessage(), e);
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					Log.e(TAG, e.getMessage(), e);
				}
			}
		}
	}
}
