/*
 * A dialog built from the progressbar_dialog layout with the Dialog style, centered on screen with
 * no dimming behind it and a fully opaque window. Its loading_text label starts out hidden (GONE).
 * setLoadText only changes the label's text and does not change its visibility.
 */
package com.lorreren.client.util.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.lorreren.client.util.R;

public class LoadingProcessDialog extends Dialog{
	 private Context mContext = null;
	 private LayoutInflater inflater = null;
	 private TextView loadtext = null;
	 private android.view.WindowManager.LayoutParams lp; 
	 
	 
	@SuppressLint("InflateParams")
	public LoadingProcessDialog(Context context) {
		super(context, R.style.Dialog);
		mContext = context;
		
		inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.progressbar_dialog, null);
		loadtext=(TextView)view.findViewById(R.id.loading_text);
		loadtext.setVisibility(View.GONE); 
		setContentView(view); 
		// The window attributes are read, changed and then written back. The changes to lp take
		// effect only through setAttributes.
		lp = getWindow().getAttributes();       
		lp.gravity = Gravity.CENTER; // center on screen
		lp.dimAmount = 0.0f;// no dimming behind the dialog
		lp.alpha=1.0f;// opaque value  
		getWindow().setAttributes(lp);  
	}
	
	/** 
     * 设置提示信息内容 
     */  
	public void setLoadText(String content){
		loadtext.setText(content); 
	}

}
