// Stand-in for the camera QR scanner (com.dtr.zxing.scan), a device: no camera; while "on" and spotting it reads the picture named by the system property ibossfree.camera and hands the code to the ResultHandler
package com.dtr.zxing.scan;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.io.File;

public abstract class QRCodeView extends FrameLayout {

	public interface ResultHandler {
		void handleResult(String result);

		void handleCameraError();
	}

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private ResultHandler mResultHandler;
	private boolean mCameraOn;
	private boolean mSpotting;
	private boolean mPending;

	public QRCodeView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public QRCodeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setBackgroundColor(Color.BLACK);
	}

	public void setResultHandler(ResultHandler resultHandler) {
		mResultHandler = resultHandler;
	}

	public void startCamera() {
		mCameraOn = true;
		scan();
	}

	public void stopCamera() {
		mCameraOn = false;
	}

	/** Looks for one code; after a result is handed over, call again to look for the next one. */
	public void startSpot() {
		mSpotting = true;
		scan();
	}

	private void scan() {
		if (!mCameraOn || !mSpotting || mPending) {
			return;
		}
		mPending = true;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mPending = false;
				if (!mCameraOn || !mSpotting || mResultHandler == null) {
					return;
				}
				String path = System.getProperty("ibossfree.camera");
				if (path == null || !new File(path).isFile()) {
					return;
				}
				String result = decode(new File(path));
				if (result != null) {
					mSpotting = false;
					mResultHandler.handleResult(result);
				}
			}
		});
	}

	/** Returns the text of the code in the picture, or null when there is none. */
	protected abstract String decode(File picture);
}
