package com.lorreren.client.util.update;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;

import com.fasterxml.jackson.databind.JsonNode;
import com.lidroid.xutils.util.LogUtils;
import com.lorreren.client.util.dialog.DialogUtil;
import com.lorreren.client.util.https.NetworkService;
import com.lorreren.client.util.tools.AppInfoUtils;
import com.lorreren.client.util.tools.CoreUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Automatic update check for the main screens.
 */
public class UpdateUtils {

	/**
	 * On Wi-Fi only (no mobile data is spent), asks the back-end for the latest release of this
	 * app in the background; when its version differs from the installed one, offers to download
	 * it in the browser. Without Wi-Fi, or when the back-end does not answer, nothing is shown.
	 */
	public static void check(final Context context) {
		// The check runs on the calling thread before any task starts, so without Wi-Fi no thread
		// or request is made.
		if (!isWifiConnected(context)) {
			return;
		}
		new AsyncTask<Void, Void, JsonNode>() {
			@Override
			protected JsonNode doInBackground(Void... params) {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("method", "bawo.api.moblie.getAppUpdate"));
				nameValuePairs.add(new BasicNameValuePair("packageName", context.getPackageName()));
				nameValuePairs.add(new BasicNameValuePair("deviceType", "1"));
				// A null result counts as no answer and ends the check with nothing shown.
				String result = NetworkService.post("http://203.0.113.10:7070/api/service?", nameValuePairs);
				if (result == null) {
					return null;
				}
				try {
					JsonNode root = CoreUtil.getObjectMapper().readTree(result);
					// path() gives a missing node, never null. So a reply without "code" reads as
					// "" and fails the comparison instead of throwing.
					if (!"000000".equals(root.path("code").asText())) {
						return null;
					}
					JsonNode data = root.path("data");
					// Only the first element is used. An empty or non-array "data" means there is
					// no release.
					return data.isArray() && data.size() > 0 ? data.get(0) : null;
				} catch (Exception e) {
					// Unreadable JSON ends up here. It is logged, and no dialog follows.
					LogUtils.e(e.getMessage(), e);
					return null;
				}
			}

			@Override
			protected void onPostExecute(JsonNode release) {
				// The result arrives on the main thread, possibly after the screen has closed. A
				// dialog cannot be shown for a finishing Activity.
				if (release == null || (context instanceof Activity && ((Activity) context).isFinishing())) {
					return;
				}
				// asText() gives "" for a missing version, which the length check below rejects.
				String version = release.path("version").asText().trim();
				// textValue() is null for a missing or JSON null link.
				final String pkgUrl = release.path("pkgUrl").textValue();
				// Any difference prompts, not only a higher version. Both sides are trimmed, so
				// surrounding spaces alone never cause a prompt.
				if (version.length() == 0 || version.equals(AppInfoUtils.getVersionName(context).trim())
						|| pkgUrl == null || pkgUrl.length() == 0) {
					return;
				}
				DialogUtil.showConfirmDialog(context, "发现新版本", "ibossFree " + version + " 已发布，是否现在更新？",
						"立即更新", null, "以后再说", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Any other button only closes the dialog.
								if (which == DialogInterface.BUTTON_POSITIVE) {
									Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(pkgUrl));
									// NEW_TASK lets a non-Activity context open the browser.
									intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									context.startActivity(intent);
								}
								dialog.dismiss();
							}
						});
			}
		}.execute();
	}

	private static boolean isWifiConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}
}
