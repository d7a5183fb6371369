/*
 * Blocking HTTP GET helpers built on HttpURLConnection. loadJSON uses a 5-second connect timeout,
 * reads the whole body as text and parses it as a JSON array. It returns null on an I/O or parse
 * failure and closes the stream and the connection afterwards. loadImage uses a 15-second connect
 * timeout and returns the open buffered response stream, or null on failure. Its caller must close
 * that stream.
 */
package com.lorreren.client.util.http;

import com.lidroid.xutils.util.LogUtils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;

public class HttpHelper {
	
	/**
	 * Reads line by line and adds "\n" after every line, including the last. On a read error it
	 * logs the error and returns the text read so far.
	 */
	private static String convertStreamToString (InputStream is) {
		final BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		final StringBuilder sb = new StringBuilder();	
		String line = null;
		try	{
			while ((line = reader.readLine()) != null)	{
				sb.append(line + "\n");
			}
		}	catch (IOException e)	{
			LogUtils.e(e.getMessage(), e);
		}	
		return sb.toString();
	}
	
	public static JSONArray loadJSON (String url) {
		HttpURLConnection urlConnection = null;
		InputStream is = null;	
		JSONArray jArray = null;
		try	{
			URL httpUrl = new URL(url);
			urlConnection = (HttpURLConnection) httpUrl.openConnection();
			urlConnection.setConnectTimeout(5*1000);
			is = new BufferedInputStream(urlConnection.getInputStream());
			jArray = new JSONArray(convertStreamToString(is));
		}	catch (IOException e)	{
			LogUtils.e(e.getMessage(), e);
		}	catch (JSONException e)	{
			e.printStackTrace();
		} finally {
			if (is != null)	{
				try	{
					is.close();
				}	catch (IOException e)	{
					LogUtils.e(e.getMessage(), e);
				}
			} 
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
		return jArray;	
	}
	
	public static InputStream loadImage(String url) {
		InputStream is = null;	
		HttpURLConnection urlConnection;
		try {
			URL httpUrl = new URL(url);
			urlConnection = (HttpURLConnection) httpUrl.openConnection();	
			urlConnection.setConnectTimeout(15*1000);
			is = new BufferedInputStream(urlConnection.getInputStream());
		} catch (IOException e) {
			LogUtils.e(e.getMessage(), e);
		}
		
		return is;
	}

}
