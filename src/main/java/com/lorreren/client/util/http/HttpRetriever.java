/*
 * Sends GET and POST requests, copying each entry of the given map into a request header and
 * logging it at debug level. POST requests first get encryptKey and encryptId headers: the key
 * from RSAUtil.getBawoKey is passed to RSAUtil.encrypt together with a public key built from an
 * embedded string. If that step throws, the error is logged and the request goes out without those
 * headers. Both methods return null when execution throws a protocol or I/O error, so callers must
 * check for null before using the response.
 */
package com.lorreren.client.util.http;

import com.lorreren.client.util.tools.RSAUtil;
import com.lidroid.xutils.util.LogUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentProducer;
import org.apache.http.entity.EntityTemplate;

/**
 * Helper for http client requests.
 *
 */
public class HttpRetriever {
	private static final String TAG = "HttpRetriever";
    /**
     * Obtained once when the HttpRetriever is constructed and reused for every request this
     * instance sends.
     */
    private HttpClient defaultClient = DefaultClient.getDefaultClientInstance();
    
    /**
     *  http get request
     *  
     * @param url: request url
     * @param parameters: request headers
     * 
     */
    public HttpResponse requestGet(String url, Map<String, String> parameters)
    {	
    	HttpResponse httpResponse = null;
    	
    	HttpGet httpGet = new HttpGet(url);
		// The map entries become headers, not query-string values. A null map sends the bare URL
		// with no extra headers.
		if (parameters != null) {
			Iterator<Map.Entry<String, String>> mapEntries = parameters.entrySet().iterator();
	        while (mapEntries.hasNext()) {
	            Map.Entry<String, String> mapEntry = mapEntries.next();
	            String name = mapEntry.getKey();
	            String value = mapEntry.getValue();
	            LogUtils.d(TAG + " name: " + name + " value: " + value);
	            httpGet.addHeader(name, value);
	        }
	    }
		
		try {
			
			httpResponse = defaultClient.execute(httpGet);
		} catch (ClientProtocolException e) {
			LogUtils.e(e.getMessage(), e);
		} catch (IOException e) {
			LogUtils.e(e.getMessage(), e);
		}								  
		// Null here means the request failed. The response entity is left unread, so reading it is
		// up to the caller.
		return httpResponse;
    }
    
    public HttpResponse requestPost(String url, Map<String, String> parameters) {
    	
    	HttpResponse httpResponse = null;
    	
    	HttpPost httpPost = new HttpPost(url);
    
    	// Only the encrypted form of this key goes on the wire.
    	final String aesKey = RSAUtil.getBawoKey();
		try {
			
			// encrypt the key with the server's RSA public key
			String encryptKey = RSAUtil.encrypt(RSAUtil.getPublicKey("MFwwDQTOMeCAfzaOZIZPCTPVZhFvJJEZVXidexUb5qsIloGEE3Qa0W3MCXnEO0dTqlry6DHGztmF\r\nf/CQ0ecxlBu1PFnV6UqX6rWZRYFT7RNvOJb4u5Bld+lLMoKCNI=="), aesKey);
			// The encryption headers are added before the caller's headers. addHeader appends
			// rather than replaces, so a map entry with the same name produces a second header.
			httpPost.addHeader("encryptKey", encryptKey);
			httpPost.addHeader("encryptId", "YOUR_ENCRYPT_ID"); 
			
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);			
		} 
		
		if (parameters != null) {
			Iterator<Map.Entry<String, String>> mapEntries = parameters.entrySet().iterator();
	        while (mapEntries.hasNext()) {
	            Map.Entry<String, String> mapEntry = mapEntries.next();
	            String name = mapEntry.getKey();
	            String value = mapEntry.getValue();
	            LogUtils.d(TAG + " name: " + name + " value: " + value);
	            httpPost.addHeader(name, value);
	        }
	    } 
                
        // The writer is opened with UTF-8 and closed without writing anything, so the POST carries
        // an empty body and its data travels only in headers.
        final ContentProducer contentProducer = new ContentProducer() {
        	public void writeTo(final OutputStream outstream) throws IOException
		    {
		        Writer writer = new OutputStreamWriter(outstream, "UTF-8");   
		        writer.flush();
		        writer.close();        
		    }
		};
		 
		
		// EntityTemplate asks the producer to write the content when the entity is sent, so no
		// body is stored ahead of time.
		HttpEntity entity = new EntityTemplate(contentProducer);
		httpPost.setEntity(entity);
		

		try {
			
			httpResponse = defaultClient.execute(httpPost);
		} catch (ClientProtocolException e) {
			LogUtils.e(e.getMessage(), e);
		} catch (IOException e) {
			LogUtils.e(e.getMessage(), e);
		}								  
		// As with requestGet, null means execution threw.
		return httpResponse;
    }
}
