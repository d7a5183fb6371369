/*
 * Sends form POSTs to the backend, each through a new HttpClient with 15-second timeouts that is
 * shut down when the call ends. The body is returned only for status 200, and any failure gives
 * null. Before sending, serverUrl may replace the URL's scheme, host and port with the
 * ibossfree.server system property.
 */
package com.lorreren.client.util.https;

import com.lidroid.xutils.util.LogUtils;

import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * 后台接口请求
 */
@SuppressWarnings("deprecation")
public class NetworkService {

	/** 系统属性：设置后替换请求地址的 scheme://host:port，例如 http://127.0.0.1:7070 */
	public static final String SERVER_PROPERTY = "ibossfree.server";

	private static final int TIMEOUT = 15 * 1000;
	private static final String CHARSET = "UTF-8";

	/**
	 * 表单方式POST（UTF-8），返回响应内容；失败或状态码不是200时返回null
	 */
	public static String post(String url, List<NameValuePair> pairs) {
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, TIMEOUT);
		DefaultHttpClient client = new DefaultHttpClient(params);
		try {
			HttpPost httpPost = new HttpPost(serverUrl(url));
			httpPost.setEntity(new UrlEncodedFormEntity(pairs, CHARSET));
			HttpResponse response = client.execute(httpPost);
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				return null;
			}
			return EntityUtils.toString(response.getEntity(), CHARSET);
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
			return null;
		} finally {
			// Runs on every path, including the early returns, and releases this call's
			// connections.
			client.getConnectionManager().shutdown();
		}
	}

	/**
	 * 设置了 ibossfree.server 时，用它替换url的 scheme://host:port，否则原样返回
	 */
	public static String serverUrl(String url) {
		String server = System.getProperty(SERVER_PROPERTY);
		if (url == null || server == null || server.trim().length() == 0) {
			return url;
		}
		int start = url.indexOf("://");
		if (start < 0) {
			return url;
		}
		server = server.trim();
		while (server.endsWith("/")) {
			server = server.substring(0, server.length() - 1);
		}
		int end = url.length();
		for (char c : new char[] { '/', '?', '#' }) {
			int i = url.indexOf(c, start + 3);
			if (i >= 0 && i < end) {
				end = i;
			}
		}
		return server + url.substring(end);
	}
}
