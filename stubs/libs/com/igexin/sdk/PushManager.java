// Stand-in for the Getui push SDK (com.igexin.sdk.PushManager): initialize only records that it ran; nothing is sent
package com.igexin.sdk;

import android.content.Context;

public class PushManager {

	private static final PushManager INSTANCE = new PushManager();

	private boolean mInitialized;

	private PushManager() {
	}

	public static PushManager getInstance() {
		return INSTANCE;
	}

	public void initialize(Context context) {
		mInitialized = true;
	}

	public boolean isInitialized() {
		return mInitialized;
	}
}
