/*
 * Loads one fan's record by the ID passed in the intent, shows the name or remark, phone, group
 * and avatar, and lists that fan's cards and coupons in an expandable list. The remark can be
 * edited through a text dialog, and the group can be changed by picking from a group list the
 * server returns. Each network call runs in its own AsyncTask that posts form fields to the same
 * service. The tasks share the activity's code and message fields: a background step writes them
 * and onPostExecute reads them, where the code "000000" means success. The actions only run once
 * datalist has been filled by the first load.
 */
package com.lorreren.client.ibossfree.activity.ifance;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorreren.client.ibossfree.BaseApplication;
import com.lorreren.client.ibossfree.BasesActivity;
import com.lorreren.client.ibossfree.R;
import com.lorreren.client.ibossfree.adapter.IfanceListDialogIndustryAdapter;
import com.lorreren.client.ibossfree.entity.ifance.Fans;
import com.lorreren.client.ibossfree.entity.ifance.FansMes;
import com.lorreren.client.ibossfree.entity.ifance.Group;
import com.lorreren.client.ibossfree.entity.ifance.Group.Groups;
import com.lorreren.client.ibossfree.entity.ifance.GroupInfo;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class FansMessageSettingActivity extends BasesActivity {
	/**
	 * These views are bound by ViewUtils.inject, some from the main layout and some from the list
	 * header view.
	 */
	@ViewInject(R.id.fans_message_name)
	private TextView fans_message_name;
	@ViewInject(R.id.fans_message_expandableListView)
	private ExpandableListView fans_message_expandableListView;
	@ViewInject(R.id.fans_message_type)
	private ImageView fans_message_type;
	@ViewInject(R.id.fans_message_group)
	private Button fans_message_group;
	@ViewInject(R.id.fans_message_setting)
	private Button fans_message_setting;
	@ViewInject(R.id.fans_message_ok)
	private Button fans_message_ok;
	@ViewInject(R.id.fans_message_phone)
	private TextView fans_message_phone;
	@ViewInject(R.id.fans_message_more)
	private TextView fans_message_more;
	
	/**
	 * code and message hold the result of whichever task wrote them last, and that task's
	 * onPostExecute reads them. ids is the fan ID taken from the intent.
	 */
	String message,code,ids;
	/**
	 * Holds the group list from ContentTasks. The item click in the group dialog indexes into it
	 * by list position.
	 */
	ArrayList<Groups> groups;
	/**
	 * Filled by sss with exactly two entries, cards first and coupons second. ExpandableAdapter
	 * reads this field directly.
	 */
	private List<GroupInfo> mGroupArray;
	/**
	 * Stays null until ContentTask succeeds. The click handlers check it and do nothing while it
	 * is null.
	 */
	Fans.Fanss datalist;
	/**
	 * A new dialog is created for each remark or group update, so a task dismisses whatever dialog
	 * this field holds when it finishes.
	 */
	public ProgressDialog progressDialog;
	LayoutInflater minflater;
	/**
	 * Values saved before an update request starts, so they can be shown once the server confirms
	 * success.
	 */
	String groupnames,nams;
	/**
	 * Only one dialog is kept at a time. Both listDialog overloads dismiss the previous one before
	 * building a new one.
	 */
	AlertDialog alertDialog = null;
	private IfanceListDialogIndustryAdapter listDialogIndustryAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fans_seting_message);
		ViewUtils.inject(this);
		minflater = LayoutInflater.from(this);
		// The header is inflated on its own and injected in a second pass so its views get bound
		// too. It is added here because ContentTask sets the adapter later, and older ListView
		// versions need header views added before setAdapter.
		LinearLayout  headerView = (LinearLayout) minflater.inflate(R.layout.fans_setting_head, null);
		ViewUtils.inject(this,headerView);
		fans_message_expandableListView.addHeaderView(headerView);
		
		// The extra is kept only when it is non-empty. Otherwise ids stays null and is still sent
		// as fansId.
		if(StringUtils.isNotEmpty(getIntent().getStringExtra("ID"))){
			ids=getIntent().getStringExtra("ID");
		}
		// ContentTask.onPostExecute dismisses this dialog on both success and failure. The offline
		// branch dismisses it at once.
		progressDialog = new ProgressDialog(this,ProgressDialog.THEME_HOLO_LIGHT);
		progressDialog.setMessage("正在获取数据");
		progressDialog.show();
		if (CoreUtil.IS_ONLINE) {
			try {
				AsyncTaskExecutor.executeConcurrently(
						new ContentTask(String.valueOf(System.currentTimeMillis())), "");
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
		} else {
			progressDialog.dismiss();
			ToastUtil.showShortMsg("请检查网络！！！");
		}
	}
	
	@OnClick(R.id.fans_message_more)
	public void moreViewClick(View v){
		// Opens another fan screen with the same fan ID.
		startActivity(new Intent(FansMessageSettingActivity.this, FansWMessageActivity.class).putExtra("ID", ids));
	}
	
	@OnClick(R.id.back_btn)
	public void backbtnViewClick(View v){
		this.finish();
	}
	
	@OnClick(R.id.fans_message_ok)
	public void okViewClick(View v){
		if (datalist == null) return;
		// Passes the loaded fan object along with the "FUN" flag "s".
		startActivity(new Intent(FansMessageSettingActivity.this, TalkPeopleActivity.class).putExtra("DATA", datalist).putExtra("FUN", "s"));
	}
	
	@OnClick(R.id.fans_message_setting)
	public void settingViewClick(View v){
		if (datalist == null) return;
		  // The edit box is prefilled with the current remark.
		  listDialog(datalist.remark);
	}
	
	@OnClick(R.id.fans_message_group)
	public void groupViewClick(View v){
		// Only fetches the groups here. The picker dialog is opened by ContentTasks.onPostExecute
		// once the list arrives.
		if (datalist == null) return;
		if (CoreUtil.IS_ONLINE) {
			try {
				AsyncTaskExecutor.executeConcurrently(
						new ContentTasks(String.valueOf(System.currentTimeMillis())), "");
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
		} else {
			ToastUtil.showShortMsg("请检查网络！！！");
		}
	}
	
	/**
	 * Turns datalist into mGroupArray. Each card and coupon becomes a map with "title" and "id"
	 * keys. For example, three cards and a null coupon list give "他/她卡(3)" with three children and
	 * "他/她券(0)" with no child list.
	 */
	private void sss() {
		List<Map<String, Object>> childList1;
		List<Map<String, Object>> childList2;
		childList2 = new ArrayList<Map<String, Object>>();
		childList1 = new ArrayList<Map<String, Object>>();

		if(datalist!=null&&datalist.icouponList!=null)
		for (int i = 0; i < datalist.icouponList.size(); i++) {
			Map<String, Object> mChildArray2 = new HashMap<String, Object>();
			mChildArray2.put("title", datalist.icouponList.get(i).name);
			mChildArray2.put("id", datalist.icouponList.get(i).icouponId);
			childList2.add(mChildArray2);
		}

		if(datalist!=null&&datalist.cardList!=null)
		for (int j = 0; j < datalist.cardList.size(); j++) {
			Map<String, Object> mChildArray1 = new HashMap<String, Object>();
			mChildArray1.put("title", datalist.cardList.get(j).name);
			mChildArray1.put("id", datalist.cardList.get(j).cardId);
			childList1.add(mChildArray1);
		}
		mGroupArray = new ArrayList<GroupInfo>();
        GroupInfo groupInfo=null;
        if(datalist!=null&&datalist.cardList!=null){
        groupInfo = new GroupInfo("他/她卡("+datalist.cardList.size()+")",
                R.drawable.ifans_fans_card);
        groupInfo.setChildList(childList1);
        }else{
        	groupInfo = new GroupInfo("他/她卡(0)",
                    R.drawable.ifans_fans_card);
        }
        mGroupArray.add(groupInfo);
        GroupInfo groupInfo1=null;
        if(datalist!=null&&datalist.icouponList!=null){
        groupInfo1 = new GroupInfo("他/她券("+datalist.icouponList.size()+")",
                R.drawable.ifans_fans_quan);
        groupInfo1.setChildList(childList2);
        }else{
        	groupInfo1 = new GroupInfo("他/她券(0)",
                    R.drawable.ifans_fans_quan);
        }       
        mGroupArray.add(groupInfo1);
        
	}
	
	@SuppressLint("ResourceAsColor")
	public void listDialog(String st) {
		if (alertDialog != null) {
			alertDialog.dismiss();
		}
		final EditText editText=new EditText(this);
		editText.setTextColor(R.color.black);
		if(StringUtils.isNotEmpty(st))
		editText.setText(st);
		// 构造对话框
		alertDialog = new AlertDialog.Builder(this,AlertDialog.THEME_HOLO_LIGHT)

				// 标题
				.setTitle("备注")
				// 按钮
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {	
						
						 // Empty input only shows the toast. AlertDialog buttons close the dialog
						 // after the click, so the user has to open it again.
						 if(StringUtils.isEmpty(editText.getText())){
							ToastUtil.showLongMsg("内容不能为空");
						}else{
							// Saved so AddTask can put the trimmed text into the name view after
							// success.
							nams=editText.getText().toString().trim();
							if (CoreUtil.IS_ONLINE) {
								try {
									 progressDialog = new ProgressDialog(FansMessageSettingActivity.this,ProgressDialog.THEME_HOLO_LIGHT);
									 progressDialog.setMessage("正在操作");
									 progressDialog.show();
									AsyncTaskExecutor.executeConcurrently(
											new AddTask(String.valueOf(System.currentTimeMillis()),editText.getText().toString().trim()), "");
								} catch (Exception e) {
									LogUtils.e(e.getMessage(), e);
								}
							} else {
								ToastUtil.showShortMsg("请检查网络！！！");
							}
						}						
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						alertDialog.dismiss();
					}
				})
				.setView(editText)
				.show();
	}
	
	/**
	 * Shows the server's groups as a tappable list. Tapping one sends AddGroup with that group's
	 * ID. ContentTasks passes the same list object it stores in groups, so removing the "-1"
	 * entries here also removes them from groups. That keeps the click position i in step with the
	 * rows shown.
	 */
	public void listDialog(ArrayList<Group.Groups> arrayList) {
		for(int i=0;i<arrayList.size();i++){
			if(arrayList.get(i).groupId.equals("-1"))
			  arrayList.remove(i);
		}
		if (alertDialog != null) {
			alertDialog.dismiss();
		}
		ListView listView = new ListView(this);
			listDialogIndustryAdapter = new IfanceListDialogIndustryAdapter(
					this, arrayList);
		listView.setAdapter(listDialogIndustryAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int i, long l) {
								if (CoreUtil.IS_ONLINE) {
									try {
									    progressDialog = new ProgressDialog(FansMessageSettingActivity.this,ProgressDialog.THEME_HOLO_LIGHT);
										progressDialog.setMessage("正在操作");
										progressDialog.show();
										// The name is saved for the success handler, and the ID is
										// sent to the server.
										groupnames=groups.get(i).groupName;
										AsyncTaskExecutor.executeConcurrently(
												new AddGroup(String.valueOf(System.currentTimeMillis()),groups.get(i).groupId), "");
									} catch (Exception e) {
										LogUtils.e(e.getMessage(), e);
									}
								} else {
									ToastUtil.showShortMsg("请检查网络！！！");
								}
				// The picker closes after any tap, whether or not the request started.
				alertDialog.dismiss();
			}
		});
		listView.setItemsCanFocus(false);
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		// 构造对话框
		alertDialog = new AlertDialog.Builder(this,AlertDialog.THEME_HOLO_LIGHT)
				.setView(listView)
				.show();
	}
	
	/**
	 * Posts searchGroup with the merchant ID and groupType "0". It returns the groups only when
	 * the code is "000000", and null otherwise.
	 */
	private class ContentTasks extends AsyncTask<String, Void, ArrayList<Groups>> {
		private String name;

		public ContentTasks(String name) {
			this.name = name;
		}

		@Override
		protected ArrayList<Groups> doInBackground(String... params) {
			ArrayList<Groups> datalists = null;
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("method",
					"bawo.ifans.api.searchGroup"));
			nameValuePairs.add(new BasicNameValuePair("merchantId", BaseApplication.merchantId));			
			nameValuePairs.add(new BasicNameValuePair("groupType", "0"));
			try {
				String st = NetworkService.post("http://203.0.113.10:7070/api/service?", nameValuePairs);
				if (StringUtils.isNotEmpty(st)) {
					Group data = CoreUtil.getObjectMapper().readValue(st, Group.class);
					if (data != null) {
						message = data.message;
						code = data.code;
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
		protected void onPostExecute(ArrayList<Groups> data) {
			try {
				// groupViewClick shows no progress dialog, so the dismiss here hits the most
				// recent one created, if there is one. On failure the server's message is shown in
				// a toast.
				if(code.equals("000000")){
					groups=data;
					listDialog(data);
					if(progressDialog!=null){
						progressDialog.dismiss();
					}
				}else{
					Toast.makeText(FansMessageSettingActivity.this, message, Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
		}
	}
	
	/**
	 * Sends updateFans with the new remark, the merchant ID, and the fan's fansId and openId.
	 * Despite its name, the second constructor argument carries the remark text.
	 */
	private class AddTask extends AsyncTask<String, Void, ArrayList<Groups>> {
		private String name,groupname;

		public AddTask(String name,String mgroupname) {
			this.name = name;
			this.groupname=mgroupname;
		}

		@Override
		protected ArrayList<Groups> doInBackground(String... params) {
			ArrayList<Groups> datalists = null;
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("method",
					"bawo.ifans.api.updateFans"));
			nameValuePairs.add(new BasicNameValuePair("merchantId", BaseApplication.merchantId));
			nameValuePairs.add(new BasicNameValuePair("remark", groupname));
			// The code is reset and a fallback message is set before the request. An empty
			// response or an IOException then leaves code null, which sends onPostExecute to the
			// failure branch with that message.
			code = null;
			message = "请检查网络！！！";
			nameValuePairs.add(new BasicNameValuePair("fansId", datalist.fansId));
			nameValuePairs.add(new BasicNameValuePair("openId", datalist.openId));
			try {
				String st = NetworkService.post("http://203.0.113.10:7070/api/service?", nameValuePairs);
				if (StringUtils.isNotEmpty(st)) {
					Group data = CoreUtil.getObjectMapper().readValue(st, Group.class);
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
		protected void onPostExecute(ArrayList<Groups> data) {
			try {
				// Calling equals on the literal means a null code counts as failure without
				// throwing.
				if("000000".equals(code)){
					fans_message_name.setText(nams);
					progressDialog.dismiss();
				}else{
					progressDialog.dismiss();
					Toast.makeText(FansMessageSettingActivity.this, message, Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
		}
	}
	
	/**
	 * Same request as AddTask, but it sends groupId instead of remark. Here groupname holds the
	 * chosen group's ID.
	 */
	private class AddGroup extends AsyncTask<String, Void, ArrayList<Groups>> {
		private String name,groupname;
		public AddGroup(String name,String groupname) {
			this.name = name;
			this.groupname=groupname;
		}
		@Override
		protected ArrayList<Groups> doInBackground(String... params) {
			ArrayList<Groups> datalists = null;
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("method",
					"bawo.ifans.api.updateFans"));
			nameValuePairs.add(new BasicNameValuePair("merchantId", BaseApplication.merchantId));
			nameValuePairs.add(new BasicNameValuePair("groupId", groupname));
			code = null;
			message = "请检查网络！！！";
			nameValuePairs.add(new BasicNameValuePair("fansId", datalist.fansId));
			nameValuePairs.add(new BasicNameValuePair("openId", datalist.openId));
			try {
				String st = NetworkService.post("http://203.0.113.10:7070/api/service?", nameValuePairs);
				if (StringUtils.isNotEmpty(st)) {
					Group data = CoreUtil.getObjectMapper().readValue(st, Group.class);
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
		protected void onPostExecute(ArrayList<Groups> data) {
			try {
				if("000000".equals(code)){
					// The label comes from groupnames, which was stored when the item was tapped.
					ToastUtil.showLongMsg("修改组成功");
					fans_message_group.setText(groupnames);
					if(progressDialog!=null){
						progressDialog.dismiss();
					}
				}else{
					progressDialog.dismiss();
					Toast.makeText(FansMessageSettingActivity.this, message, Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
		}
	}
	
	/**
	 * Posts getFans with fansId set to ids. It returns the fans record only when the code is
	 * "000000".
	 */
	private class ContentTask extends AsyncTask<String, Void, Fans.Fanss> {
		private String name;

		public ContentTask(String name) {
			this.name = name;
		}

		@Override
		protected Fans.Fanss doInBackground(String... params) {
			Fans.Fanss datalists = null;
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("method",
					"bawo.ifans.api.getFans"));
			nameValuePairs.add(new BasicNameValuePair("fansId", ids));
			try {
				String st = NetworkService.post("http://203.0.113.10:7070/api/service?", nameValuePairs);
				if (StringUtils.isNotEmpty(st)) {
					FansMes data = CoreUtil.getObjectMapper().readValue(st, FansMes.class);
					if (data != null) {
						message = data.message;
						code = data.code;
						if (code.equals("000000")) {
							datalists = data.fansmess;
						}
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			return datalists;
		}

		@Override
		protected void onPostExecute(Fans.Fanss data) {
			try {
				// On success the record is stored in datalist, which unlocks the click actions.
				// The remark is shown if present, otherwise the nickname. The phone is set only
				// when it is non-empty.
				if("000000".equals(code)){
					datalist=data;
					if(StringUtils.isNotEmpty(data.remark))
					   fans_message_name.setText(data.remark);
					else
						fans_message_name.setText(data.nickName);
					if(StringUtils.isNotEmpty(data.phone))
					   fans_message_phone.setText(data.phone);
					fans_message_group.setText(data.groupName);
					// imageLoader, options and animateFirstListener are not declared in this
					// class, so they come from the inherited activity.
					imageLoader.displayImage(data.headImgUrl, fans_message_type, options, animateFirstListener);
					// sss must run before setAdapter, because the adapter reads mGroupArray
					// directly and does not copy it.
					sss();
					fans_message_expandableListView.setAdapter(new ExpandableAdapter(FansMessageSettingActivity.this,FansMessageSettingActivity.this));
					progressDialog.dismiss();
				}else{
					progressDialog.dismiss();
					Toast.makeText(FansMessageSettingActivity.this, message, Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
		}
	}
	
	/**
	 * Shows mGroupArray as two expandable rows, each with an icon and a count label, and one row
	 * per card or coupon underneath.
	 */
	private class ExpandableAdapter extends BaseExpandableListAdapter {
		Activity activity;
		LayoutInflater layoutInflater;

		public ExpandableAdapter(Activity a, Context context) {
			activity = a;
			layoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		// 重写ExpandableListAdapter中的各个方法
		@Override
		public Object getChild(int groupPosition, int childPosition) {
			// A group without a child list gives null here, just as getChildrenCount gives 0.
			return mGroupArray.get(groupPosition).getChildList() != null ? mGroupArray
					.get(groupPosition).getChildList().get(childPosition) : null;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// Positions serve as IDs, which is why hasStableIds returns true while the list stays
			// fixed.
			return childPosition;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return mGroupArray.get(groupPosition).getChildList() != null ? mGroupArray
					.get(groupPosition).getChildList().size() : 0;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {

			TextView title;
			// The list only asks for positions below getChildrenCount, so the child list is
			// non-null whenever this runs.
			final Map<String, Object> childMap = mGroupArray
					.get(groupPosition).getChildList().get(childPosition);

			// A new row is inflated on every call, and convertView is not reused.
			View view = layoutInflater.inflate(R.layout.message_itme2, null);
		    title = (TextView) view.findViewById(R.id.message_itme2_text1);
			TextView title1 = (TextView) view
					.findViewById(R.id.message_itme2_text2);
			// Titles longer than six characters are cut and marked, so "ABCDEFGH" becomes
			// "ABCDEF...". The ID text is only set when a title exists.
			if(StringUtils.isNotEmpty(childMap.get("title"))){
				if(childMap.get("title").toString().length()>6){
					title.setText(childMap.get("title").toString().substring(0, 6)+"...");
				}else{
					title.setText(childMap.get("title").toString());
				}
			title1.setText(childMap.get("id").toString());
			}
			return view;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return mGroupArray.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return mGroupArray.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			GroupInfo groupInfo = mGroupArray.get(groupPosition);

			// The group row shows the icon resource and the label with the count, both built by
			// sss.
			View view = layoutInflater.inflate(R.layout.message_itme1, null);
			ImageView iconView = (ImageView) view
					.findViewById(R.id.message_itme1_mage);
			iconView.setImageResource(groupInfo.getIcon());

			TextView tv = (TextView) view.findViewById(R.id.message_itme1_text);
			tv.setText(groupInfo.getName());
			return view;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}

}
