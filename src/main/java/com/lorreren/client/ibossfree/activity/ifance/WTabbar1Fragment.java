/*
 * Shows a swipeable list of groups loaded from a remote service and lets the user add, rename or
 * delete a group through dialogs. On creation a progress dialog is shown and ContentTasks posts a
 * search request in the background. Its onPostExecute replaces datalist and attaches a new
 * FansAdapter, which reads that list directly. Swiping a row offers two menu items: one opens
 * listDialog to rename the group and the other opens listDialogs to delete it. The header view
 * opens listDialog with no group, to add one. AddTask and DeteleTask post their change and, when
 * the reply code is "000000", start a fresh ContentTasks so the list reloads.
 */
package com.lorreren.client.ibossfree.activity.ifance;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.lorreren.client.ibossfree.BaseApplication;
import com.lorreren.client.ibossfree.BasesActivity;
import com.lorreren.client.ibossfree.R;
import com.lorreren.client.ibossfree.entity.ifance.Group;
import com.lorreren.client.ibossfree.entity.ifance.SeccGroup;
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
 * Activity that holds the group list state; datalist stays null until the first successful load,
 * and the adapter and both click listeners index into it.
 */
public class WTabbar1Fragment extends BasesActivity {
	/**
	 * Replaced by a new adapter on each successful load rather than refreshed in place.
	 */
	FansAdapter cardAdapter;
	@ViewInject(R.id.w_group_listView)
	private SwipeMenuListView w_group_listView;
	/**
	 * Row positions in the list view map one-to-one onto indexes of this list, which the item and
	 * menu click handlers rely on.
	 */
	ArrayList<Group.Groups> datalist;
	@ViewInject(R.id.w_group_real)
	private View w_group_real;

	/**
	 * Replaced by a new dialog before each reload in AddTask and DeteleTask; ContentTasks
	 * dismisses whichever one is current when it finishes.
	 */
	public ProgressDialog progressDialog;

	@SuppressLint("InflateParams")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.w_group);
		ViewUtils.inject(this);
		// The dialog is closed by ContentTasks.onPostExecute, or right away below when offline.
		progressDialog = new ProgressDialog(this, AlertDialog.THEME_HOLO_LIGHT);
		progressDialog.setMessage("正在获取数据");
		progressDialog.show();
		// When offline no request is sent, so datalist stays null and no adapter is attached.
		if (CoreUtil.IS_ONLINE) {
			try {
				// The current time in milliseconds is used as the task's name; the single empty
				// string passed as params is not read by doInBackground.
				AsyncTaskExecutor.executeConcurrently(new ContentTasks(
						String.valueOf(System.currentTimeMillis())),
						new String[] { "" });
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
		} else {
			progressDialog.dismiss();
			ToastUtil.showShortMsg("请检查网络！！！");
		}

		// Each row gets two items in a fixed order, and onMenuItemClick relies on that order:
		// index 0 is modify and index 1 is delete.
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// create "modify" item
				SwipeMenuItem openItem = new SwipeMenuItem(
						WTabbar1Fragment.this);
				// set item width
				openItem.setWidth(dp2px(70));
				// set a icon
				openItem.setIcon(R.drawable.modify);
				// add to menu
				menu.addMenuItem(openItem);

				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						WTabbar1Fragment.this);
				// set item width
				deleteItem.setWidth(dp2px(70));
				// set a icon
				deleteItem.setIcon(R.drawable.delete);
				// add to menu
				menu.addMenuItem(deleteItem);
			}

		};
		// set creator
		w_group_listView.setMenuCreator(creator);
		// Tapping a row opens WeChatFansActivity with that group's id and the type "w".
		w_group_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				startActivity(new Intent(WTabbar1Fragment.this,
						WeChatFansActivity.class).putExtra("ID",
						datalist.get(position).groupId).putExtra("TYPE", "w"));
			}
		});

		// listen for menu item clicks
		w_group_listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu,
					int index) {
				// Any other index falls through and does nothing.
				switch (index) {
				case 0:// 修改
					listDialog(datalist.get(position).groupName,
							datalist.get(position).groupId);
					break;
				case 1:
					listDialogs(datalist.get(position).groupName,
							datalist.get(position).groupId);
					break;
				}
				// false : close the menu; true : not close the menu
				return false;
			}
		});
	}

	/**
	 * Keeps no list of its own; every count, item and row comes from the activity's datalist, so
	 * the view shows new data only once a new adapter is set, as ContentTasks does.
	 */
	public class FansAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private Context mContext;

		public FansAdapter(Context context) {
			mContext = context;
			mInflater = LayoutInflater.from(mContext);
		}

		public void addItem(Group.Groups item) {
			datalist.add(item);
		}

		public void addItems(ArrayList<Group.Groups> items) {
			datalist.addAll(items);
		}

		@Override
		public int getCount() {
			return datalist.size();
		}

		@Override
		public Object getItem(int position) {
			return datalist.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the item id.
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHodler viewHodler;
			// Holder pattern: a new row is inflated once and its child views are cached in the
			// tag, so recycled rows skip findViewById.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.group_itme, null);
				viewHodler = new ViewHodler();
				viewHodler.imageView = (ImageView) convertView
						.findViewById(R.id.group_itme_img);
				viewHodler.name = (TextView) convertView
						.findViewById(R.id.group_itme_text);
				convertView.setTag(viewHodler);
			} else {
				viewHodler = (ViewHodler) convertView.getTag();
			}
			Group.Groups item = datalist.get(position);
			// The icon is hidden on every row; the text joins name and count, for example a group
			// "Friends" with count 12 shows "Friends(12)".
			viewHodler.imageView.setVisibility(View.GONE);
			viewHodler.name.setText(item.groupName + "(" + item.count + ")");
			return convertView;
		}

		class ViewHodler {
			ImageView imageView;
			TextView name;
		}
	}

	/**
	 * applyDimension multiplies dp by the screen density and the cast truncates, so 70 dp at
	 * density 1.5 gives 105 px, and at 2.0 gives 140 px.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}

	/**
	 * A single dialog is shared by listDialogs and listDialog; each one dismisses the previous
	 * dialog before opening its own, so at most one is on screen.
	 */
	AlertDialog alertDialog = null;

	@OnClick(R.id.w_group_real)
	public void realViewClick(View mView) {
		// Passing a null name and id puts listDialog in add mode, and AddTask then sends addGroup
		// instead of updateGroup.
		listDialog(null, null);
	}

	@OnClick(R.id.titlegobackdetail)
	public void cornersViewClick(View mView) {
		finish();
	}

	/**
	 * 删除组
	 */
	@SuppressLint("ResourceAsColor")
	public void listDialogs(final String name, final String id) {
		// Closes any dialog still open before this one replaces it in the shared field.
		if (alertDialog != null) {
			alertDialog.dismiss();
		}
		// A plain TextView is enough here, because deletion needs only a confirmation label and no
		// input.
		TextView editText = new TextView(this);
		editText.setTextColor(R.color.black);
		editText.setText("删除" + name);
		alertDialog = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT)
				.setTitle("删除组")
				.setPositiveButton("确定",
						new android.content.DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (CoreUtil.IS_ONLINE) {
									try {
										// On success, DeteleTask reloads the whole list.
										AsyncTaskExecutor.executeConcurrently(
												new DeteleTask(String
														.valueOf(System
																.currentTimeMillis()),
														id),
												new String[] { "" });
									} catch (Exception e) {
										LogUtils.e(e.getMessage(), e);
									}
								} else {
									ToastUtil.showShortMsg("请检查网络！！！");
								}
							}
						})
				.setNegativeButton("取消",
						new android.content.DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Closes the dialog stored in the shared field.
								alertDialog.dismiss();
							}
						}).setView(editText).show();
	}

	/**
	 * 修改组或者添加新组
	 */
	@SuppressLint("ResourceAsColor")
	public void listDialog(final String groupName, final String id) {
		if (alertDialog != null) {
			alertDialog.dismiss();
		}
		final EditText editText = new EditText(this);
		editText.setTextColor(R.color.black);
		String sts = "";
		// A non-empty name prefills the field and sets a modify title; otherwise the title is for
		// adding. The id is passed through unchanged and decides the request type in AddTask.
		if (StringUtils.isNotEmpty(groupName)) {
			sts = "修改" + groupName;
			editText.setText(groupName);
		} else {
			sts = "添加新组";
		}
		alertDialog = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT)
				.setTitle(sts)
				.setPositiveButton("确定",
						new android.content.DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Empty input shows a toast and sends nothing. The positive button
								// still closes the dialog, as AlertDialog buttons do by default.
								if (StringUtils.isEmpty(editText.getText())) {
									ToastUtil.showLongMsg("内容不能为空");
								} else {
									if (CoreUtil.IS_ONLINE) {
										try {
											AsyncTaskExecutor
													.executeConcurrently(
															new AddTask(
																	String.valueOf(System
																			.currentTimeMillis()),
																	editText
																			.getText()
																			.toString()
																			.trim(),
																	id),
															new String[] { ""
																	});
										} catch (Exception e) {
											LogUtils.e(e.getMessage(), e);
										}
									} else {
										ToastUtil.showShortMsg("请检查网络！！！");
									}
								}
							}
						})
				.setNegativeButton("取消",
						new android.content.DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								alertDialog.dismiss();
							}
						}).setView(editText).show();
	}

	/**
	 * Status of the most recent reply, written on the background thread by AddTask and
	 * ContentTasks and read back in their onPostExecute.
	 */
	String message, code;

	/**
	 * 添加标签组或者修改标签组
	 */
	private class AddTask extends AsyncTask<String, Void, ArrayList<Group.Groups>> {
		private String name;
		String groupname, id;

		public AddTask(String name, String mgroupname, String mid) {
			this.name = name;
			groupname = mgroupname;
			id = mid;
		}

		@Override
		protected ArrayList<Group.Groups> doInBackground(String... params) {
			ArrayList<Group.Groups> datalists = null;
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			// A non-empty id selects updateGroup and sends the groupId; a null or empty id selects
			// addGroup.
			if (StringUtils.isNotEmpty(id)) {// 修改
				nameValuePairs.add(new BasicNameValuePair("method",
						"bawo.ifans.api.updateGroup"));
				nameValuePairs.add(new BasicNameValuePair("groupId", id));
			} else {// 添加新组
				nameValuePairs.add(new BasicNameValuePair("method",
						"bawo.ifans.api.addGroup"));
			}
			nameValuePairs.add(new BasicNameValuePair("merchantId",
					BaseApplication.merchantId));
			// Every request in this class sends groupType "0" together with the application's
			// merchantId.
			nameValuePairs.add(new BasicNameValuePair("groupType", "0"));
			nameValuePairs.add(new BasicNameValuePair("groupName", groupname));
			String st;
			try {
				st = NetworkService.post("http://203.0.113.10:7070/api/service?", nameValuePairs);
				// The reply is parsed with the shared ObjectMapper, and only its message and code
				// are kept.
				Group data = CoreUtil.getObjectMapper().readValue(st,
						Group.class);
				message = data.message;
				code = data.code;
			} catch (IOException e) {
				e.printStackTrace();
			}
			return datalists;
		}

		@Override
		protected void onPostExecute(ArrayList<Group.Groups> data) {
			try {
				// On success, opens a new progress dialog and reloads the list through
				// ContentTasks; on any other code, shows the server's message.
				if (code.equals("000000")) {
					progressDialog = new ProgressDialog(WTabbar1Fragment.this,
							AlertDialog.THEME_HOLO_LIGHT);
					progressDialog.setMessage("正在获取数据");
					progressDialog.show();
					if (CoreUtil.IS_ONLINE) {
						try {
							AsyncTaskExecutor.executeConcurrently(
									new ContentTasks(String.valueOf(System
											.currentTimeMillis())),
									new String[] { "" });
						} catch (Exception e) {
							LogUtils.e(e.getMessage(), e);
						}
					} else {
						progressDialog.dismiss();
						ToastUtil.showShortMsg("请检查网络！！！");
					}
				} else {
					Toast.makeText(WTabbar1Fragment.this, message,
							Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {
				// Any exception here, including one from the code check, is logged and nothing is
				// shown to the user.
				LogUtils.e(e.getMessage(), e);
			}
		}
	}

	/**
	 * 删除标签组
	 */
	private class DeteleTask extends AsyncTask<String, Void, SeccGroup> {
		private String name;
		String id;

		public DeteleTask(String name, String mid) {
			this.name = name;
			id = mid;
		}

		@Override
		protected SeccGroup doInBackground(String... params) {
			// Stays null if the reply is empty or the request throws an IOException.
			SeccGroup datalists = null;
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("method",
					"bawo.ifans.api.deleteGroup"));
			nameValuePairs.add(new BasicNameValuePair("groupId", id));
			nameValuePairs.add(new BasicNameValuePair("merchantId",
					BaseApplication.merchantId));
			nameValuePairs.add(new BasicNameValuePair("groupType", "0"));
			String st;
			try {
				st = NetworkService.post("http://203.0.113.10:7070/api/service?", nameValuePairs);
				if (StringUtils.isNotEmpty(st)) {
					SeccGroup data = CoreUtil.getObjectMapper().readValue(st,
							SeccGroup.class);
					datalists = data;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			return datalists;
		}

		@Override
		protected void onPostExecute(SeccGroup data) {
			try {
				// A null result makes this line throw, and the catch below only logs it.
				if (data.code.equals("000000")) {
					progressDialog = new ProgressDialog(WTabbar1Fragment.this,
							AlertDialog.THEME_HOLO_LIGHT);
					progressDialog.setMessage("正在获取数据");
					progressDialog.show();
					if (CoreUtil.IS_ONLINE) {
						try {
							AsyncTaskExecutor.executeConcurrently(
									new ContentTasks(String.valueOf(System
											.currentTimeMillis())),
									new String[] { "" });
						} catch (Exception e) {
							LogUtils.e(e.getMessage(), e);
						}
					} else {
						progressDialog.dismiss();
						ToastUtil.showShortMsg("请检查网络！！！");
					}
				} else {
					Toast.makeText(WTabbar1Fragment.this, data.message,
							Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
		}
	}

	/**
	 * 获取所有标签组
	 */
	private class ContentTasks extends
			AsyncTask<String, Void, ArrayList<Group.Groups>> {
		private String name;

		public ContentTasks(String name) {
			this.name = name;
		}

		@Override
		protected ArrayList<Group.Groups> doInBackground(String... params) {
			// Returns the groups only when the reply is non-empty, parses to a Group and carries
			// code "000000"; otherwise it returns null.
			ArrayList<Group.Groups> datalists = null;
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("method",
					"bawo.ifans.api.searchGroup"));
			nameValuePairs.add(new BasicNameValuePair("merchantId",
					BaseApplication.merchantId));
			nameValuePairs.add(new BasicNameValuePair("groupType", "0"));
			String st;
			try {
				st = NetworkService.post("http://203.0.113.10:7070/api/service?", nameValuePairs);
				if (StringUtils.isNotEmpty(st)) {
					Group data = CoreUtil.getObjectMapper().readValue(st,
							Group.class);
					if (data != null) {
						// These shared fields are written before the code check, so onPostExecute
						// can report a failure message.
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
		protected void onPostExecute(ArrayList<Group.Groups> data) {
			try {
				// The constant is on the left, so a code that is still null just falls to the
				// failure branch. On success the returned list becomes datalist and a new adapter
				// is set so the view redraws.
				if ("000000".equals(code)) {
					datalist = data;
					cardAdapter = new FansAdapter(WTabbar1Fragment.this);
					w_group_listView.setAdapter(cardAdapter);
					// In both branches the current progress dialog is dismissed before any toast
					// is shown.
					if (progressDialog != null)
						progressDialog.dismiss();
				} else {
					if (progressDialog != null)
						progressDialog.dismiss();
					// Falls back to the generic failure text when the reply carried no message or
					// no reply was parsed.
					Toast.makeText(WTabbar1Fragment.this,
							message != null ? message : "获取数据失败",
							Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
		}
	}
}
