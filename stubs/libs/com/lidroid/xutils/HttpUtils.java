// Stand-in for the xUtils 2 library: HttpUtils.download over HttpURLConnection, callbacks on the main thread (written from this app's callers)
package com.lidroid.xutils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

public class HttpUtils {

	/**
	 * Downloads url into the file target on a background thread. autoResume asks the server for the
	 * rest of a file already there; autoRename gives the file the name the server sends in
	 * Content-Disposition. The callback hears onStart, onLoading, then onSuccess or onFailure.
	 */
	public void download(final String url, final String target, final boolean autoResume,
			final boolean autoRename, final RequestCallBack<File> callBack) {
		// This stub returns nothing, while xUtils's download returns an HttpHandler through which
		// the caller can cancel the request.
		final Handler main = new Handler(Looper.getMainLooper());
		main.post(new Runnable() {
			@Override
			public void run() {
				callBack.onStart();
			}
		});
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					final File file = fetch(url, new File(target), autoResume, autoRename, callBack, main);
					main.post(new Runnable() {
						@Override
						public void run() {
							callBack.onSuccess(new ResponseInfo<File>(file));
						}
					});
				} catch (Exception e) {
					final HttpException error = e instanceof HttpException ? (HttpException) e : new HttpException(e);
					main.post(new Runnable() {
						@Override
						public void run() {
							callBack.onFailure(error, error.getMessage());
						}
					});
				}
			}
		}, "HttpUtils-download").start();
	}

	private static File fetch(String url, File file, boolean autoResume, boolean autoRename,
			final RequestCallBack<File> callBack, Handler main) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(serverUrl(url)).openConnection();
		try {
			long have = autoResume && file.exists() ? file.length() : 0;
			if (have > 0) {
				conn.setRequestProperty("Range", "bytes=" + have + "-");
			}
			int code = conn.getResponseCode();
			if (code == 416 && have > 0) {
				return file;
			}
			if (code >= 300) {
				throw new HttpException(code, conn.getResponseMessage());
			}
			if (code != 206) {
				have = 0;
			}
			final long total = conn.getContentLength() < 0 ? -1 : have + conn.getContentLength();
			File dir = file.getAbsoluteFile().getParentFile();
			if (dir != null) {
				dir.mkdirs();
			}
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file, have > 0);
			try {
				byte[] buffer = new byte[8192];
				long current = have;
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
					current += n;
					final long loaded = current;
					main.post(new Runnable() {
						@Override
						public void run() {
							callBack.onLoading(total, loaded, false);
						}
					});
				}
			} finally {
				out.close();
				in.close();
			}
			String name = autoRename ? fileName(conn.getHeaderField("Content-Disposition")) : null;
			if (name != null) {
				File renamed = new File(file.getAbsoluteFile().getParentFile(), name);
				if (file.renameTo(renamed)) {
					return renamed;
				}
			}
			return file;
		} finally {
			conn.disconnect();
		}
	}

	/** The file name in a Content-Disposition header, or null. */
	private static String fileName(String disposition) {
		if (disposition == null) {
			return null;
		}
		int i = disposition.indexOf("filename=");
		if (i < 0) {
			return null;
		}
		String name = disposition.substring(i + "filename=".length());
		int end = name.indexOf(';');
		if (end >= 0) {
			name = name.substring(0, end);
		}
		name = new File(name.trim().replace("\"", "")).getName();
		return name.length() == 0 ? null : name;
	}

	/** With the ibossfree.server property set, sends the back-end's URLs to that server instead. */
	private static String serverUrl(String url) throws Exception {
		String server = System.getProperty("ibossfree.server");
		if (server == null || server.length() == 0 || !"203.0.113.10".equals(new URL(url).getHost())) {
			return url;
		}
		int rest = url.indexOf("://") + 3;
		while (rest < url.length() && "/?#".indexOf(url.charAt(rest)) < 0) {
			rest++;
		}
		return server + url.substring(rest);
	}
}
