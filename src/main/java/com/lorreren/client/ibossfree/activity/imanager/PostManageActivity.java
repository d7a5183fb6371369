/*
 * Shows the merchant's job positions, fetched from a remote service, in a swipe-menu list and lets
 * the user add, edit, search and delete them. onCreate shows the loading dialog and runs
 * ContentTask, whose onPostExecute builds a fresh postList and ListsAdapter and installs the swipe
 * menu and its click handling. Add, edit and search screens are opened with
 * startActivityForResult, and onActivityResult reloads the list when they report success. Deleting
 * runs delPostTask, which drops the row locally and then reloads through ContentTask again. The
 * tasks, adapter and listeners all share the postList and adapter fields.
 */
package com.lorreren.client.ibossfree.activity.imanager;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.baoyz.swipemenulistview.SwipeMenuListView.OnMenuItemClickListener;
import com.baoyz.swipemenulistview.SwipeMenuListView.OnSwipeListener;
import com.lorreren.client.ibossfree.BaseApplication;
import com.lorreren.client.ibossfree.R;
import com.lorreren.client.ibossfree.entity.SuccessJs;
import com.lorreren.client.ibossfree.entity.imanager.PostLists;
import com.lorreren.client.ibossfree.entity.imanager.PostLists.Posts;
import com.lorreren.client.util.BaseActivity;
import com.lorreren.client.util.dialog.DialogUtil;
import com.lorreren.client.util.dialog.LoadingProcessDialog;
import com.lorreren.client.util.https.NetworkHttpUtils;
import com.lorreren.client.util.https.NetworkService;
import com.lorreren.client.util.multithread.AsyncTaskExecutor;
import com.lorreren.client.util.toast.ToastUtil;
import com.lorreren.client.util.tools.CoreUtil;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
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
 * 岗位管理
 */
public class PostManageActivity extends BaseActivity {

	@ViewInject(R.id.app_left_corner)
	private View leftView; // 返回按钮
	@ViewInject(R.id.app_right_corner)
	private View rightView; // 增加岗位按钮
	@ViewInject(R.id.listview)
	private SwipeMenuListView mListView;
	
	/**
	 * Backing data for ListsAdapter and the swipe-menu handlers; stays null until a load returns
	 * at least one post, and each such load replaces it with a new list.
	 */
	public ArrayList<Posts> postList;

	private ListsAdapter adapter;

	private View mHeaderview;
	private View mFooterview;

	@SuppressLint("InflateParams")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.post_manage);
		ViewUtils.inject(this);

		loading = new LoadingProcessDialog(this);

		// Inflated with a null parent, which is why the method carries the InflateParams
		// suppression.
		mHeaderview = getLayoutInflater().inflate(R.layout.listheader1, null);
		mFooterview = getLayoutInflater().inflate(R.layout.listfooter1, null);
		// Header and footer are attached here, before ContentTask later calls setAdapter, because
		// older ListView versions reject addHeaderView after an adapter is set.
		mListView.addHeaderView(mHeaderview);
		mListView.addFooterView(mFooterview);

		// When offline no task runs; the network dialog is shown instead and the list stays empty.
		if (CoreUtil.IS_ONLINE) {
			if (loading != null) {
				loading.show();
			}
			try {
				// The task is labelled with the current time in milliseconds.
				AsyncTaskExecutor.executeConcurrently(new ContentTask(String.valueOf(System.currentTimeMillis())));
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
		} else {
			NetworkHttpUtils.showNetworkDialog(this);
		}
	}

	/**
	 * Converts density-independent pixels to pixels for the current display, truncating; for
	 * example 90 dp at density 2.0 gives 180 px.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}

	@OnClick(R.id.app_left_corner)
	public void leftViewClick(View v) {
		finish();
	}

	/**
	 * Request codes that tie each launched screen to its branch in onActivityResult.
	 */
	public static final int ADDPOST_CODE = 1;
	public static final int UPDATEPOST_CODE = 2;
	public static final int SEARCHPOST_CODE = 5;
	/**
	 * All three known request codes behave alike: the list is reloaded only when the result is
	 * RESULT_OK and the "SET" extra equals "OK"; any other code goes to the superclass.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == ADDPOST_CODE && resultCode == RESULT_OK) {
			if (data.getStringExtra("SET").equals("OK")) {
				if (CoreUtil.IS_ONLINE) {
					if (loading != null) {
						loading.show();
					}
					try {
						AsyncTaskExecutor.executeConcurrently(new ContentTask(String.valueOf(System.currentTimeMillis())));
					} catch (Exception e) {
						LogUtils.e(e.getMessage(), e);
					}
				} else {
					NetworkHttpUtils.showNetworkDialog(this);
				}
			}
		} else if (requestCode == UPDATEPOST_CODE && resultCode == RESULT_OK) {
			if (data.getStringExtra("SET").equals("OK")) {
				if (CoreUtil.IS_ONLINE) {
					if (loading != null) {
						loading.show();
					}
					try {
						AsyncTaskExecutor.executeConcurrently(new ContentTask(String.valueOf(System.currentTimeMillis())));
					} catch (Exception e) {
						LogUtils.e(e.getMessage(), e);
					}
				} else {
					NetworkHttpUtils.showNetworkDialog(this);
				}
			}
		} else if (requestCode == SEARCHPOST_CODE && resultCode == RESULT_OK) {
			if (data.getStringExtra("SET").equals("OK")) {
				if (CoreUtil.IS_ONLINE) {
					if (loading != null) {
						loading.show();
					}
					try {
						AsyncTaskExecutor.executeConcurrently(new ContentTask(String.valueOf(System.currentTimeMillis())));
					} catch (Exception e) {
						LogUtils.e(e.getMessage(), e);
					}
				} else {
					NetworkHttpUtils.showNetworkDialog(this);
				}
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@OnClick(R.id.app_right_corner)
	public void rightViewClick(View v) {
		// Opens the add screen; its result comes back under ADDPOST_CODE and triggers a reload.
		startActivityForResult(new Intent(this, PostAddActivity.class), ADDPOST_CODE);
	}

	/**
	 * 获取岗位列表
	 */
	private class ContentTask extends AsyncTask<String, Integer, PostLists> {

		private String name;

		public ContentTask(String name) {
			this.name = name;
		}

		/**
		 * Sends the "method" and "merchantId" form fields and maps the JSON reply to PostLists; a
		 * null reply or any parse failure is logged and yields null.
		 */
		@Override
		protected PostLists doInBackground(String... arg) {
			PostLists obj = null;
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("method", "bawo.imanage.api.getPositionList"));
			nameValuePairs.add(new BasicNameValuePair("merchantId", BaseApplication.storeId));
			String result = NetworkService.post("http://203.0.113.69:7070/api/service?", nameValuePairs);
			if (result != null) {
				try {
					obj = CoreUtil.getObjectMapper().readValue(result, PostLists.class);
				} catch (JsonParseException e) {
					LogUtils.e(e.getMessage(), e);
				} catch (JsonMappingException e) {
					LogUtils.e(e.getMessage(), e);
				} catch (IOException e) {
					LogUtils.e(e.getMessage(), e);
				} catch (Exception e) {
					LogUtils.e(e.getMessage(), e);
				}
			}
			return obj;
		}

		@Override
		protected void onPostExecute(PostLists result) {
			super.onPostExecute(result);
			// The dialog is dismissed before the result is checked, so a null result leaves the
			// screen unchanged without a spinner.
			if (loading != null) {
				loading.dismiss();
			}
			if (result != null) {
				// "000000" is the success code; a success with an empty list toasts the server
				// message, and any other code toasts a fixed notice that no positions have been
				// added.
				if (result.code.equals("000000")) {
					if (result.postList.size() > 0) {
						// A new list and adapter on every load make reloads replace the rows
						// rather than append to them; postList must be assigned before setAdapter
						// because the adapter reads the field directly.
						postList = new ArrayList<Posts>();
						adapter = new ListsAdapter();
						mListView.setAdapter(adapter);
						adapter.addItems(result.postList);
						adapter.notifyDataSetChanged();

						// step 1. create a MenuCreator
						SwipeMenuCreator creator = new SwipeMenuCreator() {
							// Builds two actions per row, in this order: index 0 is edit ("修改")
							// and index 1 is delete ("删除"), each 90 dp wide; the click listener
							// below depends on that order.
							@Override
							public void create(SwipeMenu menu) {
								// create "open" item
								SwipeMenuItem openItem = new SwipeMenuItem(getApplicationContext());
								// set item background
								openItem.setBackground(new ColorDrawable(Color.parseColor("#DFDFDF")));
								// set item width
								openItem.setWidth(dp2px(90));
								// set item title
								openItem.setTitle("修改");
								// set item title fontsize
								openItem.setTitleSize(18);
								// set item title font color
								openItem.setTitleColor(Color.parseColor("#3AB9E7"));
								// add to menu
								menu.addMenuItem(openItem);

								// create "delete" item
								SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
								// set item background
								deleteItem.setBackground(new ColorDrawable(Color.parseColor("#FD3A31")));
								// set item width
								deleteItem.setWidth(dp2px(90));
								// set item title
								deleteItem.setTitle("删除");
								// set item title fontsize
								deleteItem.setTitleSize(18);
								// set item title font color
								deleteItem.setTitleColor(Color.WHITE);
								// add to menu
								menu.addMenuItem(deleteItem);
							}
						};
						// set creator
						mListView.setMenuCreator(creator);

						// The index argument selects the action from the creator above, and
						// position selects the post in postList.
						mListView.setOnMenuItemClickListener(new OnMenuItemClickListener() {
							@Override
							public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
								switch (index) {
								case 0:
									// The edit screen receives the position's id and name as
									// extras; its result returns under UPDATEPOST_CODE.
									startActivityForResult(new Intent(PostManageActivity.this, PostUpdateActivity.class).putExtra("POSITIONID", postList.get(position).positionId).putExtra("POSITIONNAME", postList.get(position).positionName), UPDATEPOST_CODE);

									break;
								case 1:
									// One listener handles both dialog buttons; only the positive
									// button can lead to a delete request.
									DialogUtil.showConfirmDialog(PostManageActivity.this, "删除提示", "确定要删除岗位？", "确定", null, "取消", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											switch (which) {
											case DialogInterface.BUTTON_NEGATIVE:
												dialog.cancel();
												break;
											case DialogInterface.BUTTON_POSITIVE:
												dialog.cancel();
												// A position whose count is above zero still has
												// employees, so deletion is refused locally and no
												// request is sent.
												if (postList.get(position).count > 0) {
													ToastUtil.showLongMsg("该岗位有员工不能删除");
												} else {
													if (CoreUtil.IS_ONLINE) {
														try {
															// The row index is passed to the constructor as a
															// string so onPostExecute can remove that row, while
															// positionId goes in as the execute argument that
															// doInBackground reads as arg[0].
															AsyncTaskExecutor.executeConcurrently(new delPostTask(String.valueOf(System.currentTimeMillis()), String.valueOf(position)), postList.get(position).positionId);
														} catch (Exception e) {
															LogUtils.e(e.getMessage(), e);
														}
													} else {
														NetworkHttpUtils.showNetworkDialog(PostManageActivity.this);
													}
												}
												break;
											}
										}
									});
									break;
								}
								// Returning false lets the list close the swipe menu after the
								// action.
								return false;
							}
						});

						// set SwipeListener
						mListView.setOnSwipeListener(new OnSwipeListener() {
							@Override
							public void onSwipeStart(int position) {
								// swipe start
							}

							@Override
							public void onSwipeEnd(int position) {
								// swipe end
							}
						});
					} else {
						ToastUtil.showLongMsg(result.message);
					}
				} else {
					ToastUtil.showLongMsg("您还没有添加岗位");
				}
			}
		}
	}

	/**
	 * ListView的适配器
	 */
	class ListsAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Counts come straight from the activity's postList field, so the adapter always
			// reflects whatever list that field currently holds.
			return postList.size();
		}

		@Override
		public Object getItem(int position) {
			return postList.get(position);
		}

		@Override
		public long getItemId(int id) {
			// Uses the row position as the id.
			return id;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row through the holder stored in its tag; only new rows are
			// inflated and injected.
			ListViewHolder holder = null;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.post_manage_listitem, null);
				holder = new ListViewHolder();
				ViewUtils.inject(holder, convertView);
				convertView.setTag(holder);
			} else {
				holder = (ListViewHolder) convertView.getTag();
			}

			// Both the name and the count open the search screen with the whole Posts object under
			// "POSTS"; its result returns under SEARCHPOST_CODE.
			final Posts ps = postList.get(position);
			holder.txt_postname.setText(ps.positionName);
			holder.txt_nums.setText(String.valueOf(ps.count));

			holder.txt_postname.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivityForResult(new Intent(PostManageActivity.this, PostSearchActivity.class).putExtra("POSTS", ps), SEARCHPOST_CODE);
				}
			});

			holder.txt_nums.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivityForResult(new Intent(PostManageActivity.this, PostSearchActivity.class).putExtra("POSTS", ps), SEARCHPOST_CODE);
				}
			});

			return convertView;
		}

		public void addItem(Posts item) {
			postList.add(item);
		}

		/**
		 * Appends to postList; ContentTask calls this on a freshly created list, so rows are not
		 * duplicated.
		 */
		public void addItems(ArrayList<Posts> items) {
			postList.addAll(items);
		}

		/**
		 * Fields are filled by ViewUtils.inject from the row layout's view ids.
		 */
		private final class ListViewHolder {
			@ViewInject(R.id.txt_postname)
			TextView txt_postname;
			@ViewInject(R.id.txt_nums)
			TextView txt_nums;
		}
	}

	/**
	 * 删除岗位(提交数据)
	 */
	private class delPostTask extends AsyncTask<String, Integer, SuccessJs> {

		private String name;
		/**
		 * Row index of the deleted post, kept as a string and parsed back when the reply arrives.
		 */
		private String position;

		public delPostTask(String name, String position) {
			this.name = name;
			this.position = position;
		}

		/**
		 * Sends the "method" and "positionId" fields, with the id taken from arg[0]; a null reply
		 * or any parse failure is logged and yields null.
		 */
		@Override
		protected SuccessJs doInBackground(String... arg) {
			SuccessJs obj = null;
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("method", "bawo.imanage.api.deletePosition"));
			nameValuePairs.add(new BasicNameValuePair("positionId", arg[0]));
			String result = NetworkService.post("http://203.0.113.69:7070/api/service?", nameValuePairs);
			if (result != null) {
				try {
					obj = CoreUtil.getObjectMapper().readValue(result, SuccessJs.class);
				} catch (JsonParseException e) {
					LogUtils.e(e.getMessage(), e);
				} catch (JsonMappingException e) {
					LogUtils.e(e.getMessage(), e);
				} catch (IOException e) {
					LogUtils.e(e.getMessage(), e);
				} catch (Exception e) {
					LogUtils.e(e.getMessage(), e);
				}
			}
			return obj;
		}

		@Override
		protected void onPostExecute(SuccessJs result) {
			super.onPostExecute(result);
			if (loading != null) {
				loading.dismiss();
			}
			if (result != null) {
				if (result.code.equals("000000")) {
					// Removes the row at the recorded index; for example "2" removes the third
					// entry, and the adapter is refreshed at once.
					postList.remove(Integer.parseInt(position));
					adapter.notifyDataSetChanged();
					ToastUtil.showLongMsg(result.message);
					// After the local removal the full list is fetched again, so the rows end up
					// matching what the server holds.
					if (CoreUtil.IS_ONLINE) {
						try {
							AsyncTaskExecutor.executeConcurrently(new ContentTask(String.valueOf(System.currentTimeMillis())));
						} catch (Exception e) {
							LogUtils.e(e.getMessage(), e);
						}
					} else {
						NetworkHttpUtils.showNetworkDialog(PostManageActivity.this);
					}
				} else {
					// On a failure code the server's message is shown and the list is left as it
					// was.
					ToastUtil.showLongMsg(result.message);
				}
			}
		}
	}
}
