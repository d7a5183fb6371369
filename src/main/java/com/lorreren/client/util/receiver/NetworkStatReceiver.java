/*
 * On each connectivity-change broadcast, recomputes CoreUtil.IS_ONLINE from the active network.
 * Other actions are ignored, and the broadcast's extras are not read.
 */
package com.lorreren.client.util.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.lorreren.client.util.https.NetworkHttpUtils;
import com.lorreren.client.util.tools.CoreUtil;

/**
 * 网络变化广播：更新 CoreUtil.IS_ONLINE
 */
@SuppressWarnings("deprecation")
public class NetworkStatReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
			CoreUtil.IS_ONLINE = NetworkHttpUtils.isNetworkAvailable(context);
		}
	}
}
