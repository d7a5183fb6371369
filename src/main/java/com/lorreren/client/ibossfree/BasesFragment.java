/*
 * Fragment counterpart of BasesActivity, with the same three members. It exposes the shared
 * ImageLoader singleton and a per-instance AnimateFirstDisplayListener, and builds the display
 * options once per fragment creation.
 */
package com.lorreren.client.ibossfree;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.lorreren.client.util.BaseFragment;
import com.lorreren.client.util.tools.AnimateFirstDisplayListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

public class BasesFragment extends BaseFragment {

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	
	public DisplayImageOptions options;
	public ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate, so options is set for anything that call reaches. The
		// settings match BasesActivity: shanghu drawable for empty or failed loads, memory and
		// disc caching, exact scaling, ARGB_8888.
		options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.shanghu).showImageOnFail(R.drawable.shanghu).cacheInMemory().cacheOnDisc().imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.ARGB_8888).displayer(new SimpleBitmapDisplayer()).build();
		super.onCreate(savedInstanceState);
	}

}
