// Stand-in for the Bluetooth printer service (com.example.bluetoothprinter), a device: no radio; a valid address always connects, and printed bytes are appended to the file named by the system property ibossfree.printer
package com.example.bluetoothprinter;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BlueToothService {

	// States, sent to the caller's handler as message what 1 (state change) with arg1 = state
	private static final int STATE_NONE = 0;
	private static final int STATE_CONNECTING = 2;
	private static final int STATE_CONNECTED = 3;
	private static final int MESSAGE_STATE_CHANGE = 1;

	private final Handler mHandler;
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private volatile int mState = STATE_NONE;
	private int mConnection;

	public BlueToothService(Context context, Handler handler) {
		mHandler = handler;
	}

	public int getState() {
		return mState;
	}

	/** Goes to connecting at once and, on the main thread afterwards, to connected (not connected for a bad address). */
	public void ConnectToDevice(final String address) {
		final int connection = ++mConnection;
		setState(STATE_CONNECTING);
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (connection == mConnection) {
					setState(BluetoothAdapter.checkBluetoothAddress(address) ? STATE_CONNECTED : STATE_NONE);
				}
			}
		});
	}

	public void DisConnected() {
		mConnection++;
		setState(STATE_NONE);
	}

	/** Prints the bytes while connected: appends them to the printer file. */
	public void write(byte[] out) {
		if (mState != STATE_CONNECTED) {
			return;
		}
		String path = System.getProperty("ibossfree.printer");
		File file = path != null ? new File(path) : new File(System.getProperty("java.io.tmpdir"), "ibossfree-printer.bin");
		FileOutputStream stream = null;
		try {
			stream = new FileOutputStream(file, true);
			stream.write(out);
		} catch (IOException e) {
			Log.e("BlueToothService", "打印失败", e);
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
					Log.e("BlueToothService", "打印失败", e);
				}
			}
		}
	}

	private void setState(int state) {
		mState = state;
		if (mHandler != null) {
			mHandler.obtainMessage(MESSAGE_STATE_CHANGE, state, -1).sendToTarget();
		}
	}
}
