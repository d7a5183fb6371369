/*
 * Offers a form to compose a news-type mass message with title, content, an uploaded image and an
 * optional link, sent to chosen fan groups. onCreate clears the image value held in mbwUser and
 * saves it. It then loads the group list through ContentTasks into datalist, which the
 * group-choice button passes to DialogUtilIfance.radioButtonDialog. The OK button validates the
 * form and runs ContentTask, which posts the fields with Constant.types as the group ids and
 * mbwUser.data as the image. On success it clears the image and closes. Both tasks write the
 * shared message and code fields that their onPostExecute reads.
 */
package com.lorreren.client.ibossfree.activity.ifance;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lorreren.client.ibossfree.BaseApplication;
import com.lorreren.client.ibossfree.BasesActivity;
import com.lorreren.client.ibossfree.R;
import com.lorreren.client.ibossfree.activity.AppBWUser;
import com.lorreren.client.ibossfree.config.Constant;
import com.lorreren.client.ibossfree.entity.ifance.Group;
import com.lorreren.client.ibossfree.utils.DialogUtilIfance;
import com.lorreren.client.util.https.NetworkService;
import com.lorreren.client.util.multithread.AsyncTaskExecutor;
import com.lorreren.client.util.toast.ToastUtil;
import com.lorreren.client.util.tools.CoreUtil;
import com.lorreren.client.util.tools.StringUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 
 * @describe 群发消息
 */

public class GroupMessageActivity extends BasesActivity {

	
	@ViewInject(R.id.group_title)
	private EditText group_title;                // 消息标题

	@ViewInject(R.id.group_room)
	private EditText group_room;                 // 消息内容

	@ViewInject(R.id.group_id)
	private EditText group_id;                   // 跳转链接

	@ViewInject(R.id.choose_group)
	private Button choose_group;                 // 选择群组

	@ViewInject(R.id.message_record)
	private Button message_record;               //消息记录 

	@ViewInject(R.id.send_image)
	private Button send_image;                  // 上传图片

	@ViewInject(R.id.choose_num)
	private TextView choose_num;                // 可选粉丝群数量

	@ViewInject(R.id.choose_time)
	private TextView choose_time;               //群发剩余机会
	
	/**
	 * Loaded from and saved to local properties; its data field is what ContentTask sends as
	 * imgUrl, and it is cleared on create and after a successful send.
	 */
	private AppBWUser mbwUser ;  
	public ProgressDialog progressDialog;
	
	/**
	 * Shared by both tasks; each onPostExecute reads whatever its own doInBackground last wrote
	 * here.
	 */
	String message,code;
	/**
	 * Null until the group list loads with the success code.
	 */
	ArrayList<Group.Groups> datalist;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_message_activity);
		ViewUtils.inject(this); // 注解view和事件

		mbwUser = AppBWUser.getInstance(this);
		mbwUser.readLocalProperties(this);	
		// Clears any image value left from earlier and saves it, so a new message cannot be sent
		// until mbwUser.data is set again.
		mbwUser.data = "";
		mbwUser.Imgchange = false;
		mbwUser.saveInstance(this);
		
		choose_num.setText("请选着群发的粉丝组");
		choose_time.setText("注：微信每月只能群发4次，您本月还有"+4+"次机会");
		
		progressDialog = new ProgressDialog(GroupMessageActivity.this,ProgressDialog.THEME_HOLO_LIGHT);
		progressDialog.setMessage("正在获取数据");
		progressDialog.show();
		
		if (CoreUtil.IS_ONLINE) {
			try {
				AsyncTaskExecutor.executeConcurrently(
						new ContentTasks(String.valueOf(System
								.currentTimeMillis())), "");
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}

		} else {
			progressDialog.dismiss();
			ToastUtil.showShortMsg("请检查网络！！！");
		}
		
	}
	
	@OnClick(R.id.button_back)
	public void backbtnViewClick(View view) {
		finish(); // 结束当前Activity,返回上一个Activity
	}
	
	/**
	 * 按钮(完成btn)点击事件处理
	 * @param view
	 * 
	 */
	@OnClick(R.id.button_ok)
	public void okViewClick(View view) {
		// Checks run in order and only the first failing one shows its toast; e.g. Constant.num of
		// 4 gives 4-4=0, which blocks sending before any field is checked.
		if((4-Constant.num)<=0){
			ToastUtil.showShortMsg("您选择的群组群发已经用完");
		}else if(StringUtils.isEmpty(group_title.getText().toString())) {
			ToastUtil.showShortMsg("标题不能为空");
		}else if(StringUtils.isEmpty(group_room.getText().toString())) {
			ToastUtil.showShortMsg("内容不能为空");
		}else if(StringUtils.isEmpty(mbwUser.data)){
			ToastUtil.showShortMsg("请上传图片");
		}else if((group_id.getText().toString().trim().length()>6)&&!((group_id.getText().toString().trim().startsWith("http://"))||(group_id.getText().toString().trim().startsWith("https://")))){
			ToastUtil.showShortMsg("链接地址格式错误");

		}else{
			// Replaces the field's dialog, so ContentTask's onPostExecute dismisses this sending
			// dialog.
			progressDialog = new ProgressDialog(GroupMessageActivity.this,ProgressDialog.THEME_HOLO_LIGHT);
			progressDialog.setMessage("正在群发消息请稍等");
			progressDialog.show();
			if (CoreUtil.IS_ONLINE) {
				try {
					AsyncTaskExecutor.executeConcurrently(
							new ContentTask(String.valueOf(System
									.currentTimeMillis())), "");
				} catch (Exception e) {
					LogUtils.e(e.getMessage(), e);
				}

			} else {
				progressDialog.dismiss();
				ToastUtil.showShortMsg("请检查网络！！！");
			}
		}
	}
	/**
	 * True only when the external storage state equals MEDIA_MOUNTED.
	 */
	public static boolean hasSDCard() {
		return Environment.MEDIA_MOUNTED.equals(android.os.Environment
				.getExternalStorageState());
	}
	

	/**
	 * 按钮(消息记录)点击事件处理
	 * @param view
	 * 
	 */
	@OnClick(R.id.message_record)
	public void recordViewClick(View view) {
		startActivity(new Intent(this,GroupMessageCountActivity.class));	
		
	}


	/**
	 * 按钮(图片)点击事件处理
	 * @param view
	 * 
	 */
	@OnClick(R.id.send_image)
	public void imageViewClick(View view) {
		if (hasSDCard()) {//SD카드가 장작되어잇는지 확인
			startActivity(new Intent(this,BWUploadActivity.class));	
		} else {
			Toast.makeText(GroupMessageActivity.this, "无SD卡", Toast.LENGTH_LONG)
					.show();
		}
		
	}
	
	/**
	 * 按钮(选择群组)点击事件处理
	 * @param view
	 * 
	 */
	@OnClick(R.id.choose_group)
	public void chooseGroupViewClick(View view) {
		DialogUtilIfance.radioButtonDialog(this, datalist, choose_num, choose_time, null, choose_group);
	}
	

	/**
	    * 群发消息(title,content)  post 联网返回消息
	    * 
	 */
   private class ContentTask extends AsyncTask<String, Void, ArrayList<Group.Groups>> {

		private String name;

		public ContentTask(String name) {
			this.name = name;
		}

		@Override
		protected ArrayList<Group.Groups> doInBackground(String... params) {
			// Never assigned, so ContentTask always returns null and onPostExecute judges the
			// result by code alone.
			ArrayList<Group.Groups>datalists = null;
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("method",
					"bawo.ifans.api.addMassMessage"));
			nameValuePairs.add(new BasicNameValuePair("merchantId",
					BaseApplication.merchantId));
			// The group ids come from Constant.types, not from any field of this activity.
			nameValuePairs.add(new BasicNameValuePair("wechatGroupIds",
					Constant.types));
			nameValuePairs.add(new BasicNameValuePair("title",
					group_title.getText().toString()));
			nameValuePairs.add(new BasicNameValuePair("content",
					group_room.getText().toString()));
			nameValuePairs.add(new BasicNameValuePair("messageType",
					"0"));//  消息类型
			nameValuePairs.add(new BasicNameValuePair("msgtype", "news"));
			nameValuePairs.add(new BasicNameValuePair("imgUrl", mbwUser.data));
			nameValuePairs.add(new BasicNameValuePair("chainedUrl", group_id.getText().toString()));
			// Preset so that an empty response or an IOException leaves a non-success code and
			// this network message for onPostExecute to show.
			code = "";
			message = "请检查网络！！！";
			try {
				String response = NetworkService.post(
						"http://203.0.113.10:7070/api/service?",
						nameValuePairs);
				if (StringUtils.isNotEmpty(response)) {
					Group data = CoreUtil.getObjectMapper().readValue(response,
							Group.class);
					if (data != null) {
						message = data.message;
						code = data.code;
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			return datalists;
		}

		@Override
		protected void onPostExecute(ArrayList<Group.Groups> data) {
			try {
				// On success the stored image value is cleared and saved before the screen closes,
				// so the next compose starts without an image.
				if (code.equals("000000")) {			
					mbwUser.data = "";
					mbwUser.Imgchange = false;
					mbwUser.saveInstance(GroupMessageActivity.this);
					ToastUtil.showShortMsg("群发消息成功");
					finish();
				} else {
					Toast.makeText(GroupMessageActivity.this, message, Toast.LENGTH_LONG)
							.show();
				}
				// Runs in both branches; finish() only schedules closing, so the dialog is still
				// dismissed here.
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
		}

	}
   
   
   /**
    * 获取群组列表 post 联网返回消息
    * 
 */
private class ContentTasks extends AsyncTask<String, Void, ArrayList<Group.Groups>> {

	private String name;

	public ContentTasks(String name) {
		this.name = name;
	}

	@Override
	protected ArrayList<Group.Groups> doInBackground(String... params) {
		ArrayList<Group.Groups>datalists = null;
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("method",
				"bawo.ifans.api.searchGroup"));
		nameValuePairs.add(new BasicNameValuePair("merchantId",
				BaseApplication.merchantId));
		nameValuePairs.add(new BasicNameValuePair("groupType", "0"));
		try {
			String response = NetworkService.post(
					"http://203.0.113.10:7070/api/service?",
					nameValuePairs);
			if (StringUtils.isNotEmpty(response)) {
				Group data = CoreUtil.getObjectMapper().readValue(response,
						Group.class);
				if (data != null) {
					message = data.message;
					code = data.code;
					// The group list is taken only when the code matches; otherwise the task
					// returns null.
					if (code.equals("000000")) {
						datalists = data.groups;
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return datalists;
	}

	@Override
	protected void onPostExecute(ArrayList<Group.Groups> data) {
		try {
			// Dismissed before the result is checked, so the loading dialog closes on success and
			// failure alike.
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			// On success datalist becomes the returned groups, ready for the group-choice dialog.
			if ("000000".equals(code)) {
				datalist = data;

			} else {
				Toast.makeText(GroupMessageActivity.this, message, Toast.LENGTH_LONG)
						.show();
			}
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}
	}

}

/**
 * Only delegates to the superclass; nothing is stopped or saved here.
 */
@Override
protected void onStop() {
	super.onStop();
}
}
