/*
 * Runs a Bluetooth printer connection and shows its state in a text view on the print activity.
 * onCreate builds a handler that turns state-change messages into judge calls, passes it to a new
 * BlueToothService stored in Variable.mBTService, and starts a thread that polls that service's
 * state every 200 ms. onStart reconnects to the device given in the "mmm" extra, and onDestroy
 * clears the flag so the polling loop ends. The polling and judge need
 * BluetoothPrintActivity.txttips to be set.
 */
package com.lorreren.client.ibossfree.bluetooth;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.lorreren.client.ibossfree.R;
import com.lorreren.client.ibossfree.activity.print.BluetoothPrintActivity;
import com.example.bluetoothprinter.BlueToothService;

public class ServiceOne extends Service {

	private Thread tv_update;
	/**
	 * This is volatile so the polling thread sees the write from onDestroy on its next loop check.
	 */
	private volatile boolean tvFlag = true;

	@Override
	public void onCreate() {
		mhandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Only MESSAGE_STATE_CHANGE is handled, with the state in arg1: 3 maps to judge(1), 2
			// to judge(2), and 1 or 0 to judge(3).
			switch (msg.what) {
				case MESSAGE_STATE_CHANGE:
					switch (msg.arg1) {
						case 3://已连接
							judge(1);
							break;
						case 2://连接中
							judge(2);
							break;
						case 1://监听
						case 0://未连接
							judge(3);
							break;
						default:
							break;
					}
					break;
			}
			}
		};
		Variable.mBTService = new BlueToothService(this, mhandler);
		tv_update = new Thread() {
			@Override
			public void run() {

				while (tvFlag) {
					
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					
					// The state is read and the text is set inside post, so the view changes on
					// its UI thread. This thread only sleeps and schedules the work.
					BluetoothPrintActivity.txttips.post(new Runnable() {
						public void run() {
							if (Variable.mBTService != null) {

								if (Variable.mBTService.getState() == 3) {
									judge(1);
								} else {
									if (Variable.mBTService.getState() == 2)
										judge(2);
									else
										judge(3);
								}
							}
						}

					});
				}
			}
		};

		/* 开新线程 */
		tv_update.start();
	}


	@Override
	public void onDestroy() {
		tvFlag = false;
	}

	@Override
	public void onStart(Intent instant, int startid) {
		// The intent can be null, for example when the service is restarted. Then no device is
		// given and no reconnect is tried.
		String m = instant == null ? null : instant.getStringExtra("mmm");
		Log.e("device", String.valueOf(m));
		
		if (!(m==null)) {
			Variable.mBTService.DisConnected();
			Variable.mBTService.ConnectToDevice(m);
		}
	}

	/**
	 * 1 shows connected, 2 shows connecting, and any other value shows not connected.
	 */
	public void judge(int state) {
		if(state == 1){
			BluetoothPrintActivity.txttips.setText(R.string.title_connected_to);
		}else if(state == 2){
			BluetoothPrintActivity.txttips.setText(R.string.title_connecting);
		}else {
			BluetoothPrintActivity.txttips.setText(R.string.title_not_connected);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is refused, so the service can only be started.
		return null;
	}

	public Handler mhandler;
	public Handler handler = null;

	// Message types of the Bluetooth service handler
	public static final int MESSAGE_STATE_CHANGE = 1;
	public static final int MESSAGE_READ = 2;
	public static final int MESSAGE_WRITE = 3;
	public static final int MESSAGE_DEVICE_NAME = 4;
	public static final int MESSAGE_TOAST = 5;

}
