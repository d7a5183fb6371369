/*
 * Sends a mass message about one card or coupon type to a chosen set of groups. onCreate reads the
 * "CARD" and "DATA" extras into type, id and sendKind, then ContentTasks loads the merchant's
 * groups into datalist. The choose button hands datalist and the count views to
 * DialogUtilIfance.radioButtonDialog. The send button checks the static Constant.num and
 * Constant.types before ContentTask posts the message. Both tasks report through the shared code
 * and message fields, written on the background thread and read in onPostExecute, and onStop
 * clears Constant.types.
 */
package com.lorreren.client.ibossfree.activity.ifance;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lorreren.client.ibossfree.BaseApplication;
import com.lorreren.client.ibossfree.BasesActivity;
import com.lorreren.client.ibossfree.R;
import com.lorreren.client.ibossfree.config.Constant;
import com.lorreren.client.ibossfree.entity.VoucherMessage;
import com.lorreren.client.ibossfree.entity.card.CardType;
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

public class GroupCardActivity extends BasesActivity {
	@ViewInject(R.id.group_card_name)
	private TextView group_card_name;
	@ViewInject(R.id.group_card_nums)
	private TextView group_card_nums;
	@ViewInject(R.id.group_card_choose)
	private Button group_card_choose;
	@ViewInject(R.id.group_card_room)
	private EditText group_card_room;
	@ViewInject(R.id.title_ivTitleName)
	private TextView title_ivTitleName;
	@ViewInject(R.id.group_card_num)
	private TextView group_card_num;
	CardType.Datas datas;
	/**
	 * type is the entry's sort and is sent as "sort"; id is the card type id or the coupon type id
	 * and is sent as "cardTypeId".
	 */
	String type,id;
	VoucherMessage.Datas datass;
	public ProgressDialog progressDialog;
	/**
	 * Last server response from whichever task ran most recently.
	 */
	String message,code;
	/**
	 * 1 for a card and 2 for a coupon, which the send request turns into messageType "2" and "1".
	 */
	int sendKind;
	/**
	 * Null until ContentTasks gets a success code.
	 */
	ArrayList<Group.Groups> datalist;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_card_activity);
		ViewUtils.inject(this);
		// "c" comes with a CardType.Datas, as sent by GrantCardCenterActivity; "q" comes with a
		// VoucherMessage.Datas.
		if (getIntent().getStringExtra("CARD").equals("c")) {
			datas=getIntent().getParcelableExtra("DATA");
			title_ivTitleName.setText("群发卡");
			group_card_name.setText(datas.name);
			type=datas.sort;
			id=datas.id;
			sendKind=1;
		}else if (getIntent().getStringExtra("CARD").equals("q")) {
			datass=getIntent().getParcelableExtra("DATA");
			title_ivTitleName.setText("群发券");
			group_card_name.setText(datass.name);
			type=datass.sort;
			id=datass.icouponTypeId;
			sendKind=2;
		}
		// Dismissed either by ContentTasks.onPostExecute or right away in the offline branch.
		progressDialog = new ProgressDialog(this,AlertDialog.THEME_HOLO_LIGHT);
		progressDialog.setMessage("正在获取数据");
		progressDialog.show();
		if (CoreUtil.IS_ONLINE) {
			try {
				AsyncTaskExecutor.executeConcurrently(new ContentTasks(String.valueOf(System.currentTimeMillis())), "");
			} catch (Exception e) {
				LogUtils.e(e.getMessage(),e);
			}
		}else {
			progressDialog.dismiss();
			ToastUtil.showShortMsg("请检查网络！！！");
		}
	}
	@OnClick(R.id.group_card_ok)
	public void oktnViewClick(View v) {
		// Sending is blocked once Constant.num reaches 4: a num of 3 leaves 1 and goes on, while 4
		// or more leaves 0 or less and only shows a toast.
		if ((4-Constant.num)<=0) {
			ToastUtil.showShortMsg("您选择的群组群发已经用完");
		}else {
			// Needs non-empty message text first and then a non-empty Constant.types, which is
			// sent as the group ids.
			if (StringUtils.isNotEmpty(group_card_room.getText().toString())) {
				if (StringUtils.isNotEmpty(Constant.types)) {
					// Replaces the field's earlier dialog, so the send task dismisses this new
					// one.
					progressDialog = new ProgressDialog(this,AlertDialog.THEME_HOLO_LIGHT);
					progressDialog.setMessage("正在发卡券请稍等");
					progressDialog.show();
					if (CoreUtil.IS_ONLINE) {
						try {
							AsyncTaskExecutor.executeConcurrently(new ContentTask(String.valueOf(System.currentTimeMillis())), "");
						} catch (Exception e) {
							LogUtils.e(e.getMessage(),e);
						}
					}else {
						progressDialog.dismiss();
						ToastUtil.showShortMsg("请检查网络！！！");
					}
				}else {
					ToastUtil.showShortMsg("请选着发的组");
				}
			} else {
				ToastUtil.showShortMsg("请输入内容");
			}
		}
	}
	@OnClick(R.id.app_left_corner)
	public void backbtnViewClick(View v) {
		finish();
	}
	@OnClick(R.id.group_card_choose)
	public void chooseGroupViewClick(View v) {
		// Passes datalist as it stands, which is null if the group load has not finished or did
		// not succeed.
		DialogUtilIfance.radioButtonDialog(this,datalist,null,group_card_nums,group_card_num,group_card_choose);
	}
	/**
	 * Posts the mass message. The returned list is always null, so the outcome reaches
	 * onPostExecute only through code and message.
	 */
	private class ContentTask extends AsyncTask<String, Void,ArrayList<Group.Groups>> {
		@SuppressWarnings("unused")
		private String name;
		public ContentTask(String name) {
			this.name = name;
		}
		@Override
		protected ArrayList<Group.Groups> doInBackground(String... params) {
			ArrayList<Group.Groups>  datalists=null;
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();  
			// Clearing these stops a leftover "000000" from the group load from being taken as a
			// send success when this request fails.
			code=null;
			message=null;
			nameValuePairs.add(new BasicNameValuePair("method", "bawo.ifans.api.addMassMessage"));
			nameValuePairs.add(new BasicNameValuePair("merchantId", BaseApplication.merchantId));
			nameValuePairs.add(new BasicNameValuePair("sort", type));
			nameValuePairs.add(new BasicNameValuePair("wechatGroupIds",Constant.types));
			nameValuePairs.add(new BasicNameValuePair("title", group_card_name.getText().toString()));
			nameValuePairs.add(new BasicNameValuePair("content", group_card_room.getText().toString()));
			if (sendKind==1) {
				nameValuePairs.add(new BasicNameValuePair("messageType", "2"));
			}
			else if (sendKind==2) {
				nameValuePairs.add(new BasicNameValuePair("messageType", "1"));
			}
			nameValuePairs.add(new BasicNameValuePair("cardTypeId", id));
			nameValuePairs.add(new BasicNameValuePair("msgtype", "news"));
			try {
				String value=NetworkService.post("http://203.0.113.10:7070/api/service?", nameValuePairs);
				if (StringUtils.isNotEmpty(value)) {
					 Group data =CoreUtil.getObjectMapper().readValue(value,Group.class);
					 if (data!=null) {
						 message=data.message;
						 code=data.code;
					}
				}
			} catch (IOException e) {
				// Jackson parse errors are IOExceptions too, so a bad reply also lands here and
				// leaves code null, which counts as a failure.
				e.printStackTrace();
			}
			return datalists;
		}
		@Override
		protected void onPostExecute(ArrayList<Group.Groups>  result) {
			try{
				// On success the activity finishes after a short toast; otherwise the server
				// message is shown in a long toast.
				if ("000000".equals(code)) {
					 ToastUtil.showShortMsg("群发卡券成功");
					 finish();
				 }else {
					 Toast.makeText(GroupCardActivity.this, message, Toast.LENGTH_LONG).show();
				 }
				if (progressDialog!=null) {
					progressDialog.dismiss();
				}
			}catch (Exception e) {
				LogUtils.e(e.getMessage(),e);
			}
		}
	}
	/**
	 * Loads the merchant's groups (groupType "0") for the chooser dialog.
	 */
	private class ContentTasks extends AsyncTask<String, Void,ArrayList<Group.Groups>> {
		@SuppressWarnings("unused")
		private String name;
		public ContentTasks(String name) {
			this.name = name;
		}
		@Override
		protected ArrayList<Group.Groups> doInBackground(String... params) {
			ArrayList<Group.Groups>  datalists=null;
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();  
			nameValuePairs.add(new BasicNameValuePair("method", "bawo.ifans.api.searchGroup"));
			nameValuePairs.add(new BasicNameValuePair("merchantId", BaseApplication.merchantId));
			nameValuePairs.add(new BasicNameValuePair("groupType", "0"));
			try {
				String value=NetworkService.post("http://203.0.113.10:7070/api/service?", nameValuePairs);
				if (StringUtils.isNotEmpty(value)) {
					 Group data =CoreUtil.getObjectMapper().readValue(value,Group.class);
					 if (data!=null) {
						 message=data.message;
						 code=data.code;
						 if (code.equals("000000")) {
							 // The group list is taken only when the reply code is "000000";
							 // otherwise null is returned.
							 datalists=data.groups;
						 }
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			return datalists;
		}
		@Override
		protected void onPostExecute(ArrayList<Group.Groups>  result) {
			try{
				 // The dialog is closed before the result is checked, so the screen is never left
				 // blocked by it.
				 if (progressDialog!=null) {
					progressDialog.dismiss();
				 }
				 if ("000000".equals(code)) {
					datalist=result;
				 }else {
					 Toast.makeText(GroupCardActivity.this, message, Toast.LENGTH_LONG).show();
					 }
			}catch (Exception e) {
				LogUtils.e(e.getMessage(),e);
			}
		}
	}
	protected void onStop() {
		// Clears the group selection whenever the activity stops, including when it only goes to
		// the background, so a group must be chosen again afterwards.
		Constant.types=null;
		super.onStop();
	}
}
