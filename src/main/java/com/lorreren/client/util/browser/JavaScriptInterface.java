/*
 * Exposes actions that page scripts can trigger in the host app: finishing the activity, opening a
 * URL in another app, showing a long toast with a custom view, and opening an email chooser. The
 * context starts the intents and builds the toasts, and the activity is used only for closing.
 */
package com.lorreren.client.util.browser;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Methods for interaction from JavaScript to Java.
 */
public class JavaScriptInterface {
	private Context context;
	private Activity activity;	
	View toastLayout;
	TextView toastTextView;
	MediaPlayer mediaPlayer;
		
	JavaScriptInterface (Context context, WebView webview, Activity activity) {
		this.context = context;
		this.activity = activity;		
	}	
		
	public void close() {
		this.activity.finish();
	}
	
	public void openWebPage(String website) {
		final Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(website));
        	context.startActivity(browserIntent);
	}
	
	public void toast(String text) {
		// The text goes into toastTextView, which should sit inside toastLayout. Both fields must
		// be assigned before the first call, or this line throws NullPointerException.
		this.toastTextView.setText(text);
		Toast toast = new Toast(context);
        	toast.setDuration(Toast.LENGTH_LONG);
        	toast.setView(this.toastLayout);
        	toast.show();
	}
	
	public void sendEmail(String email) {
		final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        	emailIntent.setType("plain/text");
        	// EXTRA_EMAIL takes an array of recipients, so the single address is wrapped in a
        	// one-element array.
        	emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { email });
        	context.startActivity(Intent.createChooser(emailIntent, null));
	}
	
}
