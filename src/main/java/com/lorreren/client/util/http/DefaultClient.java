/*
 * Lazily creates one shared HttpClient with 15-second connect and read timeouts over a pooling
 * connection manager, so several threads can share it. The synchronized getter makes sure only one
 * client is built.
 */
package com.lorreren.client.util.http;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * 共用的HttpClient，可在多个线程中使用
 */
@SuppressWarnings("deprecation")
public class DefaultClient {

	/**
	 * 15 * 1000 ms, i.e. 15 seconds, used for both the connect and the socket timeout.
	 */
	private static final int TIMEOUT = 15 * 1000;
	private static HttpClient defaultClient = null;

	public static synchronized HttpClient getDefaultClientInstance() {
		if (defaultClient == null) {
			HttpParams params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(params, TIMEOUT);
			HttpConnectionParams.setSoTimeout(params, TIMEOUT);
			defaultClient = new DefaultHttpClient(new PoolingClientConnectionManager(), params);
		}
		return defaultClient;
	}
}
