/*
 * Static helpers for common dialogs: one shared, non-cancelable spinner dialog for loading, a
 * three-button confirm dialog, and number or text input dialogs with a single field. The loading
 * dialog lives in static fields, so showProgressDialog and dismissProgressDialog work as a pair
 * across every caller. Only the context the dialog was built with is kept, and it is held weakly.
 * The other helpers each build a new dialog and send every button press to the one listener given.
 * Each helper picks the light holo theme on API 11 and later.
 */
package com.lorreren.client.util.dialog;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.text.InputType;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.lang.ref.WeakReference;

/**
 * 
 * Dialog utility class
 * 
 */
public class DialogUtil {
	
	public static final int ID_ROOT_VIEW = 1000;
	/**
	 * The single shared loading dialog. It is null before first use and after
	 * dismissProgressDialog.
	 */
	private static ProgressDialog sLoadingDialog = null;
	/**
	 * Compared by identity with the caller's context to decide whether the dialog can be reused. A
	 * cleared reference counts as a different context, which forces a rebuild.
	 */
	private static WeakReference<Context> sLoadingContext = null;
	
	/**
	 * Only one loading dialog exists at a time. If one is already open for the same context, its message stays as first
	 * set and msg is ignored; the dialog is only shown again.
	 */
	public static void showProgressDialog(Context context, String msg) {
		
		if (msg == null) msg="";
		
		// Context is captured only on creation, so the dialog stays bound to the first caller's
		// context until dismissed or shown from another context.
		if (sLoadingDialog != null && (sLoadingContext == null || sLoadingContext.get() != context)) {
			// If the old dialog's window was already torn down, dismiss throws
			// IllegalArgumentException. That exception is swallowed so a new dialog can still be
			// built.
			try {
				sLoadingDialog.dismiss();
			} catch (IllegalArgumentException e) {
				// the previous window is already gone
			}
			// The field is cleared whether or not dismiss succeeded, so the next block always
			// builds a dialog bound to the new context.
			sLoadingDialog = null;
		}
		// Example: a call from activity A with "Loading" builds the dialog. A later call from
		// activity B with "Saving" dismisses it and builds a new one that reads "Saving". A second
		// call from B with "Done" keeps "Saving".
		if(sLoadingDialog == null) {
			sLoadingDialog = new ProgressDialog(context);
			sLoadingContext = new WeakReference<Context>(context);
			sLoadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			sLoadingDialog.setMessage(msg);
			// The back key cannot close it, so only dismissProgressDialog or a call from another
			// context removes it.
			sLoadingDialog.setCancelable(false);
		} 
		
		sLoadingDialog.show();
	}
	
	
	/**
	 * Does nothing when no dialog exists, so calling it twice is harmless.
	 */
	public static void dismissProgressDialog() {
		if(sLoadingDialog != null) {
			
			sLoadingDialog.dismiss();
			sLoadingDialog = null;
		}
	}
	
	
	/**
	 * The three buttons share one listener, so it must switch on the which argument
	 * (BUTTON_POSITIVE, BUTTON_NEUTRAL or BUTTON_NEGATIVE). With both setCancelable(false) and
	 * setCanceledOnTouchOutside(false), pressing a button is the only way to close the dialog.
	 */
	public static void showConfirmDialog(Context context, String title, String msg, String positiveBtnText, String neutralBtnText, String negativeBtnText, DialogInterface.OnClickListener listener) {
		
		// Android 3.0 and later
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)  {
			AlertDialog alertDialog =  new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT)
				.setTitle(title)
				.setMessage(msg)
				.setPositiveButton(positiveBtnText,listener)
				.setNeutralButton(neutralBtnText, listener)
				.setNegativeButton(negativeBtnText, listener)
				.setCancelable(false) 
				.create();      
			
			alertDialog.setInverseBackgroundForced(false);
			alertDialog.setCanceledOnTouchOutside(false);// no cancel dialog when touching outside
			alertDialog.show();
		} else {
			AlertDialog alertDialog = new AlertDialog.Builder(context)
			.setTitle(title)
			.setMessage(msg)
			.setPositiveButton(positiveBtnText,listener)
			.setNeutralButton(neutralBtnText, listener)
			.setNegativeButton(negativeBtnText, listener)
			.setCancelable(false) 
			.create();
			alertDialog.setInverseBackgroundForced(false);
			alertDialog.setCanceledOnTouchOutside(false);// no cancel dialog when touching outside
			alertDialog.show();

		}
	
	}
	
	/**
	 * defText must not be null, because its length places the cursor at the end. For example, "42"
	 * puts the cursor at index 2. Both buttons use fixed labels and the same listener. The field
	 * is reachable only through the dialog passed to that listener, since this method returns
	 * nothing.
	 */
	public static void showEditNumberDialog(Context context, String title, String msg, String defText, DialogInterface.OnClickListener listener) {		
		EditText editText = new EditText(context);	
		editText.setText(defText);		
		// TYPE_CLASS_NUMBER brings up the numeric keyboard.
		editText.setInputType(InputType.TYPE_CLASS_NUMBER);		
		editText.setSelection(defText.length());		
		editText.requestFocus();
		
		// Requests the soft keyboard for the field before the dialog is shown.
		InputMethodManager   imm = (InputMethodManager)editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	  	imm.showSoftInput(editText, 0);   
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)  {
			// Only the themed branch forces black text, which stays readable on the light holo
			// background.
			editText.setTextColor(Color.BLACK);
			AlertDialog alertDialog =   new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT).setTitle(title)
			        .setMessage(msg).setView(editText)
					.setPositiveButton("验证", listener)
			        .setNegativeButton("返回", listener)
			        .create();
			alertDialog.setCanceledOnTouchOutside(false);// no cancel dialog when touching outside
			alertDialog.show();
		} else {
			AlertDialog alertDialog =   new AlertDialog.Builder(context).setTitle(title)
			        .setMessage(msg).setView(editText)
					.setPositiveButton("验证", listener)
			        .setNegativeButton("返回", listener)
			        .create();
			alertDialog.setCanceledOnTouchOutside(false);// no cancel dialog when touching outside
			alertDialog.show();
		}
	}
	
	/**
	 * Works like showEditNumberDialog but accepts free text, and it does not call
	 * setCanceledOnTouchOutside. defText must also be non-null here.
	 */
	public static void showEditTextDialog(Context context, String title, String msg, String defText, DialogInterface.OnClickListener listener) {
		EditText editText = new EditText(context);	
		editText.setText(defText);
		editText.setInputType(InputType.TYPE_CLASS_TEXT);		
		editText.setSelection(defText.length());		
		editText.requestFocus();
		
		InputMethodManager   imm = (InputMethodManager)editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	  	imm.showSoftInput(editText, 0);   
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			editText.setTextColor(Color.BLACK);
			AlertDialog alertDialog =   new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT).setTitle(title)
					.setMessage(msg).setView(editText)
					.setPositiveButton("验证", listener).setNegativeButton("返回", listener)
					.create();
			alertDialog.show();
		} else {
			AlertDialog alertDialog =   new AlertDialog.Builder(context).setTitle(title)
					.setMessage(msg).setView(editText)
					.setPositiveButton("验证", listener).setNegativeButton("返回", listener)
					.create();
			alertDialog.show();
		}
	}
}
