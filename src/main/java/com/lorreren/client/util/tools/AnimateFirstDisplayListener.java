package com.lorreren.client.util.tools;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Fades an image in the first time its URI is shown; later displays of the same URI (list rows
 * being recycled, screens opened again) show it at once.
 */
public class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

	private static final int FADE_MILLIS = 500;

	// Shared by every listener, so a URI faded in on one screen is not faded again on another.
	private static final Set<String> sShownUris = Collections.synchronizedSet(new HashSet<String>());

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		// add() is true only for a URI not yet recorded, so the check and the record are one step
		// even across threads. The set is never cleared, so it grows by one entry per distinct
		// URI.
		if (loadedImage != null && view instanceof ImageView && sShownUris.add(imageUri)) {
			FadeInBitmapDisplayer.animate((ImageView) view, FADE_MILLIS);
		}
	}
}
