/*
 * Static dialog helpers. One shared progress dialog is shown and dismissed through a static field.
 * A group picker lists groups and writes the choice into views supplied by the caller and into
 * Constant. Three builders show confirm, number-entry and text-entry dialogs, using a Holo light
 * theme on API 11 and above. State is kept in static fields, so it outlasts any one dialog.
 */
package com.lorreren.client.ibossfree.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorreren.client.ibossfree.R;
import com.lorreren.client.ibossfree.adapter.RadioButtonDialogListViewAdapter;
import com.lorreren.client.ibossfree.config.Constant;
import com.lorreren.client.ibossfree.entity.ifance.Group;

import java.util.ArrayList;
import java.util.List;

public class DialogUtilIfance {

    public static final int ID_ROOT_VIEW = 1000;
    /**
     * Holds at most one progress dialog; the context and message from the call that created it
     * stay until dismissProgressDialog clears it.
     */
    private static ProgressDialog sLoadingDialog = null;

    /**
     * 显示进度框
     * @param mContext Context
     * @param msg 消息 
     */
    public static void showProgressDialog(Context mContext, String msg) {

        if (msg == null) {
            msg = "";
        }
        // An existing dialog is shown again unchanged, so a second call with a different message
        // keeps the first one, e.g. "Loading" then "Saving" still shows "Loading".
        if (sLoadingDialog == null) {
            sLoadingDialog = new ProgressDialog(mContext);
            sLoadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            sLoadingDialog.setMessage(msg);
            sLoadingDialog.setCancelable(false);
        }

        sLoadingDialog.show();
    }

    public static void dismissProgressDialog() {
        if (sLoadingDialog != null) {
            sLoadingDialog.dismiss();
            // Clearing the field lets the next show build a fresh dialog with the new context and
            // message.
            sLoadingDialog = null;
        }
    }
    /**
     * Select-all toggle for radioButtonDialog. Because it is static, it keeps its value between
     * dialogs: after select-all was checked, the first tap in a new dialog takes the else branch
     * and only resets the image.
     */
    public static boolean bool = true;
    
    
    
    
    /**
     * 微信群组单选框弹嵌
     */
    @SuppressWarnings("deprecation")
	public static void radioButtonDialog(final Context context, final List<Group.Groups> userList, final TextView textView1, final TextView textView2, final TextView textView3, final Button button1){
        // Entries with groupId "-1" are kept out of the list and are used only by the select-all
        // row.
        List<Group.Groups> userLists = new ArrayList<Group.Groups>();
        for (int i = 0; i < userList.size(); i++) {
            if (!userList.get(i).groupId.equals("-1")) {
                userLists.add(userList.get(i));
             
            }
        }
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        //构建自定义布局 
       final View view = LayoutInflater.from(context).inflate(R.layout.dialog_layout1, null);
        //设置自定义布局     
        builder.setView(view);   
        // show() builds and displays the dialog; the view was inflated beforehand, so looking up
        // its children and attaching listeners afterwards still works.
        final AlertDialog dialog = builder.show();
        //得到自定义布局的上的组件 
        ListView listView = (ListView) view.findViewById(R.id.listwss);
        final TextView textView = (TextView) view.findViewById(R.id.doalog_num);
        final LinearLayout linearLayout1 = (LinearLayout) view.findViewById(R.id.chocks1);
        final LinearLayout linearLayout2 = (LinearLayout) view.findViewById(R.id.chocks2);
        final ImageView imageView1 = (ImageView) view.findViewById(R.id.chock_img1);
        final ImageView imageView2 = (ImageView) view.findViewById(R.id.chock_img2);
        // This option only switches its image on and shows a toast saying the feature is not
        // available; it records no choice.
        linearLayout1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				imageView1.setImageResource(R.drawable.chock_on);
				Toast.makeText(context, "暂无此功能", Toast.LENGTH_SHORT).show();
			}
		});
        // Built before the select-all listener so that listener can call RadioButtons() on it.
        final RadioButtonDialogListViewAdapter radioButtonDialogListViewAdapter = new RadioButtonDialogListViewAdapter(context, userLists, textView, imageView2, textView1, textView2, textView3, button1);
        //设置listView适配器
        listView.setAdapter(radioButtonDialogListViewAdapter);
        
        linearLayout2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Checking select-all handles each "-1" entry: it shows its count, stores "-1" in
				// Constant.types and fills whichever caller views are non-null. Unchecking only
				// resets the image and the flag and leaves the earlier texts and Constant values.
				if (bool == true) {
					 imageView2.setImageResource(R.drawable.chock_yes);
					 bool = false;
					 for (int i = 0; i < userList.size(); i++) {
						if (userList.get(i).groupId.equals("-1")) {
							textView.setText("共选着("+String.valueOf(userList.get(i).count)+")粉丝");
							Constant.types = "-1";
							if (textView3 != null) {
								textView3.setText("您选择了"+String.valueOf(userList.get(i).count)+"名粉丝进行群发");
							}
							if (button1 != null) {
								// A group name longer than four characters gets ".." appended to
								// the whole name, without shortening it.
								if (userList.get(i).groupName.length() > 4) {
									button1.setText(userList.get(i).groupName + "..");
								}else {
									button1.setText(userList.get(i).groupName);
								}
							}
							if (textView1 != null) {
								textView1.setText("您选择了"+String.valueOf(userList.get(i).count)+"名粉丝进行群发");
							}
								if (textView2 != null) {
									// Remaining sends are 4 minus messageCount, e.g. messageCount
									// 1 shows 3 chances; at 4 or more the zero-chance text is
									// shown instead of a negative number.
									if (4 - userList.get(i).messageCount > 0) {
										textView2.setText("注：微信每月只能群发4次，您本月还有"+String.valueOf(4 - userList.get(i).messageCount)+"次机会");
									}else {
										textView2.setText("注：微信每月只能群发4次，您本月0次机会对本组群发");
									}
									// Constant.num is set only when textView2 is supplied.
									Constant.num = userList.get(i).messageCount;
								}
						  radioButtonDialogListViewAdapter.RadioButtons();
						}
					}
				}else {
					imageView2.setImageResource(R.drawable.chock_on);
					bool = true;
				}
			}
		});
      
        //设置按钮点击事件
        Button button = (Button) view.findViewById(R.id.ok_doalog);
        // The OK button only dismisses; the selections were already written by the listeners as
        // they happened.
        button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View paramView) {
				dialog.dismiss();
			}
		});
	}
	
    /*===============================================弹出框===================================================*/
    
	/**
	 * 显示一个带三个按钮的确认框，用户点击任一按钮时都执行okListener.onClick方法
	 * 
	 * @see android.content.DialogInterface.OnClickListener
	 * @param mContext
	 *            上下文
	 * @param mTitle
	 *            标题
	 * @param mMsg
	 *            显示文本(如提示用户为什么要取消/忽略个密码 或 是否删除)
	 * @param mPosButtonText
	 *            确认按钮文本
	 * @param mNuButtonText
	 *            中间按钮文本
	 * @param mNegButtonText
	 *            取消按钮文本
	 * @param okListener
	 *            用户点击按钮时执行的动作
	 */
	public static void showConfirmDialog(Context mContext, String mTitle,
			String mMsg, String mPosButtonText, String mNuButtonText, 
			String mNegButtonText, DialogInterface.OnClickListener okListener) {

		// The themed Builder constructor exists only from API 11, hence the split. Both branches
		// otherwise build the same dialog, and all three buttons call okListener, which tells them
		// apart by its which argument (BUTTON_POSITIVE, BUTTON_NEUTRAL or BUTTON_NEGATIVE).
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// 注意，Androis3.0(API 11, HONEYCOMB)及以上, Holo主题使用 THEME_HOLO_LIGHT
			AlertDialog dialog = new AlertDialog.Builder(mContext,
					AlertDialog.THEME_HOLO_LIGHT)
					.setTitle(mTitle)
					.setMessage(mMsg)
					.setPositiveButton(mPosButtonText, okListener)
					.setNeutralButton(mNuButtonText, okListener)
					.setNegativeButton(mNegButtonText, okListener)
					.setCancelable(false).create();
			dialog.setInverseBackgroundForced(false);
			// Together with setCancelable(false), neither the back key nor an outside touch closes
			// the dialog, so it ends only through a button.
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		} else {
			AlertDialog dialog = new AlertDialog.Builder(mContext)
					.setTitle(mTitle)
					.setMessage(mMsg)
					.setPositiveButton(mPosButtonText, okListener)
					.setNeutralButton(mNuButtonText, okListener)
					.setNegativeButton(mNegButtonText, okListener)
					.setCancelable(false).create();
			dialog.setInverseBackgroundForced(false);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		}
	}

	/**
	 * 显示一个数字编辑框的对话框，用户可输入数字. 用户点击验证或返回按钮时都执行okListener.onClick方法。
	 * 
	 * @see android.content.DialogInterface.OnClickListener
	 * @param mContext
	 *            上下文
	 * @param title
	 *            标题
	 * @param msg
	 *            显示文本(如提示用户为什么要取消/忽略个密码 或 是否删除)
	 * @param text
	 *            显示用户默认输入内容
	 * @param okListener
	 *            用户点击按钮时执行的动作
	 */
	public static void showEditNumberDialog(Context mContext, String title,
			String msg, String text, DialogInterface.OnClickListener okListener) {
		EditText editText = new EditText(mContext);
		editText.setText(text);
		editText.setInputType(InputType.TYPE_CLASS_NUMBER);
		// text must be non-null, because its length is used to place the cursor after the default
		// input.
		editText.setSelection(text.length());
		editText.requestFocus();
		InputMethodManager inputManager = (InputMethodManager) editText
				.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.showSoftInput(editText, 0);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// Black text is set only in the Holo light branch; older devices keep the default text
			// color.
			editText.setTextColor(Color.BLACK);
			// 注意，Androis3.0(API 11, HONEYCOMB)及以上, Holo主题使用 THEME_HOLO_LIGHT
			AlertDialog dialog = new AlertDialog.Builder(mContext,
					AlertDialog.THEME_HOLO_LIGHT).setTitle(title)
					.setMessage(msg).setView(editText)
					.setPositiveButton("验证", okListener)
					.setNegativeButton("返回", okListener).create();
			// The dialog stays cancelable, so back closes it without calling okListener, while
			// touches outside it are ignored.
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		} else {
			AlertDialog dialog = new AlertDialog.Builder(mContext)
					.setTitle(title).setMessage(msg).setView(editText)
					.setPositiveButton("验证", okListener)
					.setNegativeButton("返回", okListener).create();
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		}
	}

	/**
	 * 显示一个编辑框的对话框，用户可输入文本. 用户点击验证或返回按钮时都执行okListener.onClick方法。
	 * 
	 * @see android.content.DialogInterface.OnClickListener
	 * @param mContext
	 *            上下文
	 * @param title
	 *            标题
	 * @param msg
	 *            显示文本(如提示文本)
	 * @param text
	 *            显示用户默认输入内容
	 * @param okListener
	 *            用户点击按钮时执行的动作
	 */
	public static void showEditTextDialog(Context mContext, String title,
			String msg, String text, DialogInterface.OnClickListener okListener) {
		// Same as showEditNumberDialog except that it accepts any text and does not change how
		// outside touches are handled.
		EditText editText = new EditText(mContext);
		editText.setText(text);
		editText.setInputType(InputType.TYPE_CLASS_TEXT);
		editText.setSelection(text.length());
		editText.requestFocus();
		InputMethodManager inputManager = (InputMethodManager) editText
				.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.showSoftInput(editText, 0);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			editText.setTextColor(Color.BLACK);
			// 注意，Androis3.0(API 11, HONEYCOMB)及以上, Holo主题使用 THEME_HOLO_LIGHT
			AlertDialog dialog = new AlertDialog.Builder(mContext,
					AlertDialog.THEME_HOLO_LIGHT).setTitle(title)
					.setMessage(msg).setView(editText)
					.setPositiveButton("验证", okListener)
					.setNegativeButton("返回", okListener).create();
			// Without a setCanceledOnTouchOutside call, outside touches follow the dialog default,
			// and back also closes it without calling okListener.
			dialog.show();
		} else {
			AlertDialog dialog = new AlertDialog.Builder(mContext)
					.setTitle(title).setMessage(msg).setView(editText)
					.setPositiveButton("验证", okListener)
					.setNegativeButton("返回", okListener).create();
			dialog.show();
		}
	}
	
}
