/*
 * Shows a centred confirmation dialog with one message and two buttons. Outside code can only
 * reach it through showSelectDialog, because the constructor is private, and the dialog is shown
 * at once. Either button first dismisses the dialog and then calls confirm or cancel on the
 * listener, which may be null.
 */
package com.lorreren.client.ibossfree.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.lorreren.client.ibossfree.R;

/**
 * 确认对话框：显示一句提示，点“确定”或“取消”后关闭并回调
 */
public class Dialog extends android.app.Dialog {

	/**
	 * Callback for the two buttons: one method runs per press, and only after the dialog has
	 * already been dismissed.
	 */
	public interface DialogClickListener {
		void confirm();

		void cancel();
	}

	@SuppressLint("InflateParams")
	private Dialog(Context context, String msg, final DialogClickListener listener) {
		super(context, R.style.Dialog);
		View layout = LayoutInflater.from(context).inflate(R.layout.select_confirm_dialog, null);
		super.setContentView(layout);
		((TextView) layout.findViewById(R.id.select_dialog_msg)).setText(msg);

		layout.findViewById(R.id.select_dialog_confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (listener != null) {
					listener.confirm();
				}
			}
		});

		layout.findViewById(R.id.select_dialog_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (listener != null) {
					listener.cancel();
				}
			}
		});

		// A touch outside does not close the dialog. The back key still can, and then neither
		// listener method is called.
		setCanceledOnTouchOutside(false);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.gravity = Gravity.CENTER;
		getWindow().setAttributes(lp);
	}

	public static void showSelectDialog(Context context, String msg, DialogClickListener listener) {
		new Dialog(context, msg, listener).show();
	}
}
