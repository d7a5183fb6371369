/*
 * Shows a chat thread with one fan, loads its messages from a remote API and sends text, card or
 * coupon messages to that fan. onCreate takes the fan from the intent extra "DATA" and starts
 * ContentTask for the history. Pulling down reruns it with the stored messageid to page back, and
 * a one-minute Timer reruns it to fetch unread messages. ContentTask.onPostExecute routes the
 * results into initData (first build of the adapter) or initDatas (prepend an older page or append
 * new messages); all of these share mDataArrays and mAdapter. Sending goes through
 * sendMessageTask, which reads the static Constant.cardMessages and Constant.vouchMessages to
 * choose card, coupon or text, and clears both after the reply. The unread and loadMore fields are
 * read by the background task, so they must be set before each task starts.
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
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorreren.client.ibossfree.BaseApplication;
import com.lorreren.client.ibossfree.BasesActivity;
import com.lorreren.client.ibossfree.R;
import com.lorreren.client.ibossfree.adapter.ChatMsgViewAdapter;
import com.lorreren.client.ibossfree.config.Constant;
import com.lorreren.client.ibossfree.entity.ifance.ChatMsgEntity;
import com.lorreren.client.ibossfree.entity.ifance.Fans;
import com.lorreren.client.ibossfree.entity.ifance.TalkMessage;
import com.lorreren.client.util.https.NetworkService;
import com.lorreren.client.util.multithread.AsyncTaskExecutor;
import com.lorreren.client.util.toast.ToastUtil;
import com.lorreren.client.util.tools.CoreUtil;
import com.lorreren.client.util.tools.StringUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class TalkPeopleActivity extends BasesActivity {
	@ViewInject(R.id.talk_people_listview)
	private PullToRefreshListView mListView;
	@ViewInject(R.id.talk_people_name)
	private TextView talk_people_name;
	@ViewInject(R.id.btn_send)
	private Button mBtnSend;// 发送按钮
	@ViewInject(R.id.et_sendmessage)
	private EditText mEditTextContent;// 编辑框
	@ViewInject(R.id.btn_send_card)
	private Button btn_send_card;
	@ViewInject(R.id.btn_send_quan)
	private Button btn_send_quan;
	@ViewInject(R.id.ll_anniu_ss)
	private View ll_anniu_ss;
	@ViewInject(R.id.chatting_voice_btn)
	private ImageButton voiceBtn; // 添加卡券按钮
	boolean cardAndQuan = true; // true 时卡券按钮栏隐藏
	AlertDialog alertDialog = null;// 发卡 发券 确认框
	/**
	 * onCreate sets exactly one of fans or messages, depending on typ; every later read of fansId
	 * or openId repeats the same typ check.
	 */
	Fans.Fanss fans;
	com.lorreren.client.ibossfree.entity.ifance.Message.DataPage.Messages messages;// 消息实体
	private Context mCon;
	String typ;// 发送类型
	/**
	 * Result of the latest accepted ContentTask response, replaced each time and consumed by
	 * initData or initDatas.
	 */
	ArrayList<TalkMessage.TalkMessages> talkMessages;
	/**
	 * Together with loadMore this picks the request: unread false means the first history load;
	 * unread and loadMore means an older page; unread without loadMore means the timer's unread
	 * poll.
	 */
	boolean unread;// 是否获取的 增量的 拉弹刷新调用
	public ProgressDialog progressDialog;// 进度框
	protected static final int LIST = 1;
	/**
	 * Backs the chat adapter: older pages are pushed to the front with addFirst, while polled and
	 * sent messages are appended at the end.
	 */
	private LinkedList<ChatMsgEntity> mDataArrays = new LinkedList<ChatMsgEntity>();
	private ChatMsgViewAdapter mAdapter;
	/**
	 * Taken from the element at the end of each history page and sent as messageId when paging
	 * further back.
	 */
	String messageid;// 分页用的消息id
	Timer timer;// 定时器
	int count;
	/**
	 * message and code are written by both tasks on their background threads and read back in
	 * onPostExecute to decide between rendering and a toast.
	 */
	String message;
	String code;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.talk_people_activity);
		mCon = this;
		ViewUtils.inject(this);
		// The "FUN" extra must be present; "f" means DATA holds a Messages item, anything else
		// means a Fans.Fanss item. In both cases a non-empty remark is shown in place of the
		// nickname.
		if (getIntent().getStringExtra("FUN").equals("f")) {
			typ = getIntent().getStringExtra("FUN");
			messages = getIntent().getParcelableExtra("DATA");
			if (StringUtils.isNotEmpty(messages.remark))
				talk_people_name.setText(messages.remark);
			else
				talk_people_name.setText(messages.nickName);
		} else {
			typ = getIntent().getStringExtra("FUN");
			fans = getIntent().getParcelableExtra("DATA");
			if (StringUtils.isNotEmpty(fans.remark))
				talk_people_name.setText(fans.remark);
			else
				talk_people_name.setText(fans.nickName);
		}
		// This dialog stays up until ContentTask.onPostExecute dismisses it; when offline it is
		// dismissed at once.
		progressDialog = new ProgressDialog(this,
				AlertDialog.THEME_HOLO_LIGHT);
		progressDialog.setMessage("正在获取数据");
		progressDialog.show();
		if (CoreUtil.IS_ONLINE) {
			try {
				// First load: with unread false, ContentTask calls searchMessage without a
				// messageId, and onPostExecute builds the adapter through initData.
				loadMore = false;
				unread = false;
				AsyncTaskExecutor.executeConcurrently(new ContentTask(
						String.valueOf(System.currentTimeMillis())), "");
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
		} else {
			ToastUtil.showShortMsg("请检查网络！！！");
			progressDialog.dismiss();
		}
		// Pulling down pages back through the history; pulling up only ends the refresh animation.
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Once a history page has returned fewer than 10 items, no further request is
				// made; the handler message still ends the refresh animation on the UI thread.
				if(noMoreHistory){
					Message message = handler.obtainMessage();
					message.what = LIST;
					message.sendToTarget();
					return;
				}
				if (CoreUtil.IS_ONLINE) {
					try {
						// Both flags true selects searchMessage with the stored messageid and
						// makes initDatas prepend the returned page.
						loadMore = true;
						unread = true;
						AsyncTaskExecutor
								.executeConcurrently(new ContentTask(String
										.valueOf(System.currentTimeMillis())),
										"");
					} catch (Exception e) {
						LogUtils.e(e.getMessage(), e);
					}
				} else {
					ToastUtil.showShortMsg("请检查网络！！！");
				}
			}

			@SuppressWarnings("deprecation")
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				mListView.onRefreshComplete();
				if (mAdapter != null)
					mAdapter.notifyDataSetChanged();
			}
		});

	}
	boolean  loadMore;
	boolean noMoreHistory;// 无更多历史消息
	/**
	 * Finishes the MainWeixinI instance held in its static ints field and starts a fresh one
	 * before closing this screen.
	 */
	@OnClick(R.id.where_back)
	public void backbtnViewClick(View v) {
		MainWeixinI.ints.finish();
		startActivity(new Intent(this, MainWeixinI.class));
		this.finish();
	}

	@OnClick(R.id.btn_send_quan)
	public void sendQuanViewClick(View v) {
		// After the picker returns, onStart opens the confirm dialog whenever
		// Constant.vouchMessages or Constant.cardMessages is set.
		startActivity(new Intent(this, IfanceAdministrationActivity.class)
				.putExtra("SEND", "s"));
		ll_anniu_ss.setVisibility(View.GONE);
		cardAndQuan = true;
	}

	@OnClick(R.id.chatting_voice_btn)
	public void voiceViewClick(View v) {
		// Toggles the card and coupon button bar; cardAndQuan true means the bar is hidden.
		if (cardAndQuan) {
			cardAndQuan = false;
			ll_anniu_ss.setVisibility(View.VISIBLE);
		} else {
			cardAndQuan = true;
			ll_anniu_ss.setVisibility(View.GONE);
		}

	}

	@OnClick(R.id.btn_send)
	public void sendViewClick(View v) {
		String contString = mEditTextContent.getText().toString();
		if (StringUtils.isEmpty(contString))
			ToastUtil.showShortMsg("发送信息不能为空格");
		else if (contString.length() > 0) {
			progressDialog = new ProgressDialog(this,
					AlertDialog.THEME_HOLO_LIGHT);
			progressDialog.setMessage("正在发送消息");
			progressDialog.show();
			if (CoreUtil.IS_ONLINE) {
				try {
					// sendMessageTask reads the edit box again, both in the background and in
					// onPostExecute. It takes the plain-text path only while neither
					// Constant.cardMessages nor Constant.vouchMessages is set.
					AsyncTaskExecutor
							.executeConcurrently(new sendMessageTask(String
									.valueOf(System.currentTimeMillis())), "");
				} catch (Exception e) {
					LogUtils.e(e.getMessage(), e);
				}
			} else {
				ToastUtil.showShortMsg("请检查网络！！！");
				progressDialog.dismiss();
			}
		} else {
			Toast.makeText(mCon, "不能发送空消息", Toast.LENGTH_LONG).show();
		}
	}

	@OnClick(R.id.btn_send_card)
	public void sendCardViewClick(View v) {
		startActivity(new Intent(this, GrantCardCenterActivity.class).putExtra(
				"SEND", "s"));
		ll_anniu_ss.setVisibility(View.GONE);
		cardAndQuan = false;
	}

	@Override
	protected void onStart() {// 开启定时器
		// Only one Timer exists per visible period, because onStop cancels and nulls it. The first
		// poll runs one minute after start and then repeats every minute, delegating to the shared
		// task field.
		if (timer == null) {
			timer = new Timer();
			timer.schedule(new TimerTask() {// 一个TimerTask只能调度一次，每次开启都新建
				@Override
				public void run() {
					task.run();
				}
			}, 1 * 60 * 1000, 1 * 60 * 1000);
		}
		// When the user returns from the card or coupon picker with a selection, the confirmation
		// dialog is shown.
		if(Constant.cardMessages!=null||Constant.vouchMessages!=null){
			listDialogs();
		}
		super.onStart();
	}
	@Override
	protected void onStop() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		super.onStop();
	}

	TimerTask task = new TimerTask() {// 定时器

		@Override
		public void run() {
			// Poll mode: unread true and loadMore false selects getUnreadMessage, and initDatas
			// appends only items whose status is "0".
			unread = true;
			loadMore = false;
			AsyncTaskExecutor.executeConcurrently(new ContentTask(String
					.valueOf(System.currentTimeMillis())), "");
		}
	};

	@SuppressLint("ResourceAsColor")
	public void listDialogs() {
		// Dismisses the previous dialog so that repeated onStart calls never stack two
		// confirmations.
		if (alertDialog != null) {
			alertDialog.dismiss();
		}
		String titl = null;
		TextView editText = new TextView(this);
		editText.setTextColor(R.color.black);
		if (Constant.cardMessages != null){
			titl = "发卡";
			editText.setText("您发送一张“" +  Constant.cardMessages.name + "”卡给"
					+ talk_people_name.getText().toString());
		}
		// If both selections are set, the coupon wording set here replaces the card wording.
		if (Constant.vouchMessages != null){
			titl = "发券";
			editText.setText("您发送一张“" + Constant.vouchMessages.name + "”券给"
					+ talk_people_name.getText().toString());
		}
		alertDialog = new AlertDialog.Builder(this,
				AlertDialog.THEME_HOLO_LIGHT)
				.setTitle(titl)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Confirming sends through sendMessageTask, which reads the same Constant
						// fields to build the card or coupon request.
						progressDialog = new ProgressDialog(
								TalkPeopleActivity.this,AlertDialog.THEME_HOLO_LIGHT);
						progressDialog.setMessage("正在发送卡券");
						progressDialog.show();
						if (CoreUtil.IS_ONLINE) {
							try {
								AsyncTaskExecutor
										.executeConcurrently(new sendMessageTask(
												String.valueOf(System
														.currentTimeMillis())),
												"");
							} catch (Exception e) {
								LogUtils.e(e.getMessage(), e);
							}
						} else {
							ToastUtil.showShortMsg("请检查网络！！！");
							progressDialog.dismiss();
						}
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Clearing both selections stops the next onStart from reopening the
						// dialog and makes the next send plain text.
						if (Constant.cardMessages != null)
							Constant.cardMessages = null;
						if (Constant.vouchMessages != null)
							Constant.vouchMessages = null;
						alertDialog.dismiss();
					}
				}).setView(editText).show();
	}

	/**
	 * Created on the activity's thread, so its messages are handled on the UI thread; the
	 * pull-down path uses it to end the refresh when no history remains.
	 */
	Handler handler = new Handler() {
		@SuppressWarnings("deprecation")
		@Override
		public void handleMessage(Message msg) {
			// 处理UI
			super.handleMessage(msg);
			switch (msg.what) {
			case LIST:
				mListView.onRefreshComplete();
				mAdapter.notifyDataSetChanged();
				break;
			}
		};
	};

	/**
	 * Builds the list on the first load. It walks the response from last to first and appends each
	 * item, so the display order is the reverse of the server's order. messageid comes from the
	 * server list's final element, which is the first one added. It then creates the adapter that
	 * initDatas later relies on.
	 */
	private void initData() {
		for (int i = talkMessages.size() - 1; i >= 0; i--) {
			ChatMsgEntity entity = new ChatMsgEntity();
			entity.setDate(talkMessages.get(i).messageTimeStr);
			entity.setTitleUrl(talkMessages.get(i).headImgUrl);
			entity.setImgUrl(talkMessages.get(i).imgUrl);
			entity.setTiele(talkMessages.get(i).title);
			entity.setSour(talkMessages.get(i).messageType);
			entity.setText(talkMessages.get(i).content);
			if (i == talkMessages.size() - 1) {
				messageid = talkMessages.get(i).messageId;
			}
			// senderType "0" is the value sendMessageTask posts for this side, and those local
			// entries also get setMsgType(false).
			if (talkMessages.get(i).senderType.equals("0")) {
				entity.setMsgType(false);
			} else {
				entity.setMsgType(true);
			}
			mDataArrays.add(entity);

		}
		mAdapter = new ChatMsgViewAdapter(this, mDataArrays,imageLoader,options,animateFirstListener);
		mListView.setAdapter(mAdapter);
	}

	/**
	 * Merges results into the existing list and needs mAdapter to have been created by initData.
	 */
	private void initDatas() {
		if (loadMore) {
			// Walking forward with addFirst yields the same reversed order as initData: a page [A,
			// B, C] ends up at the front as C, B, A.
			for (int i = 0; i < talkMessages.size(); i++) {
				if (i == talkMessages.size() - 1) {
					messageid = talkMessages.get(i).messageId;
				}
				ChatMsgEntity entity = new ChatMsgEntity();
				entity.setDate(talkMessages.get(i).messageTimeStr);
				entity.setTitleUrl(talkMessages.get(i).headImgUrl);
				entity.setText(talkMessages.get(i).content);
				entity.setImgUrl(talkMessages.get(i).imgUrl);
				entity.setTiele(talkMessages.get(i).title);
				entity.setSour(talkMessages.get(i).messageType);
				if (talkMessages.get(i).senderType.equals("0")) {
					entity.setMsgType(false);
				} else {
					entity.setMsgType(true);
				}
				mDataArrays.addFirst(entity);
			}
			mAdapter.notifyDataSetChanged();
		} else {
			// Appends only the polled items with status "0", newest last; these entities carry no
			// image, title or type fields.
			for (int i = talkMessages.size() - 1; i >= 0; i--) {
				if (talkMessages.get(i).status.equals("0")) {
					ChatMsgEntity entity = new ChatMsgEntity();
					entity.setDate(talkMessages.get(i).messageTimeStr);
					entity.setTitleUrl(talkMessages.get(i).headImgUrl);
					entity.setText(talkMessages.get(i).content);
					if (talkMessages.get(i).senderType.equals("0")) {
						entity.setMsgType(false);
					} else {
						entity.setMsgType(true);
					}
					mDataArrays.add(entity);
				}
			}
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Time label for a locally sent message. MONTH gets +1 because Calendar months start at 0.
	 * Fields are not zero-padded, so minute 5 appears as "5", not "05".
	 */
	private String getDate() {
		Calendar c = Calendar.getInstance();
		String year = String.valueOf(c.get(Calendar.YEAR));
		String month = String.valueOf(c.get(Calendar.MONTH) + 1);
		String day = String.valueOf(c.get(Calendar.DAY_OF_MONTH));
		String hour = String.valueOf(c.get(Calendar.HOUR_OF_DAY));
		String mins = String.valueOf(c.get(Calendar.MINUTE));
		StringBuffer sbBuffer = new StringBuffer();
		sbBuffer.append(String.valueOf(year) + "-" + month + "-" + day + " "
				+ hour + ":" + mins);
		return sbBuffer.toString();
	}

	/**
	 * Reads unread, loadMore, typ and messageid from the activity at run time, so those fields
	 * must be set before the task is executed.
	 */
	private class ContentTask extends
			AsyncTask<String, Void, ArrayList<TalkMessage.TalkMessages>> {
		private String name;

		public ContentTask(String name) {
			this.name = name;
		}

		@Override
		protected ArrayList<TalkMessage.TalkMessages> doInBackground(
				String... params) {
			ArrayList<TalkMessage.TalkMessages> datalists = null;
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("merchantId",
					BaseApplication.merchantId));
			// Request choice: unread and loadMore give searchMessage with messageId; unread alone
			// gives getUnreadMessage; the first load gives searchMessage with no messageId.
			if (unread) {
				if (loadMore) {
					nameValuePairs.add(new BasicNameValuePair("method",
							"bawo.ifans.api.searchMessage"));
					nameValuePairs.add(new BasicNameValuePair("messageId",
							messageid));
				} else {
					nameValuePairs.add(new BasicNameValuePair("method",
							"bawo.ifans.api.getUnreadMessage"));
				}
			} else {
				nameValuePairs.add(new BasicNameValuePair("method",
						"bawo.ifans.api.searchMessage"));
			}
			if (typ.equals("f")) {
				nameValuePairs
						.add(new BasicNameValuePair("fansId", messages.fansId));
			} else {
				nameValuePairs.add(new BasicNameValuePair("fansId", fans.fansId));
			}
			try {
				// If the post throws an IOException, the error is logged and datalists stays null.
				String st = NetworkService.post("http://203.0.113.10:7070/api/service?", nameValuePairs);
				if (StringUtils.isNotEmpty(st)) {
					TalkMessage data = CoreUtil.getObjectMapper().readValue(st,
							TalkMessage.class);
					if (data != null) {
						message = data.message;
						code = data.code;
						// The list is taken only when code is "000000"; otherwise message is kept
						// for the toast in onPostExecute.
						if (code.equals("000000")) {
							datalists = data.messages;
						}
					}
				}
			} catch (IOException e) {
				LogUtils.e(e.getMessage(), e);
			}
			return datalists;
		}

		@Override
		protected void onPostExecute(ArrayList<TalkMessage.TalkMessages> data) {
			try {
				// code is a shared field, so this reads whatever value the most recently finished
				// request wrote.
				if ("000000".equals(code)) {
					talkMessages = data;
					// noMoreHistory is updated only for history requests, never for polls: a page
					// of 7 items sets it true, while a page of 10 leaves it false.
					if (!unread || loadMore)
						noMoreHistory = talkMessages != null && talkMessages.size() < 10;
					// An empty list is still processed on the first load, so initData creates the
					// adapter even for an empty chat; an empty poll or page is skipped.
					if (talkMessages != null && (talkMessages.size() > 0 || !unread)) {
						if (unread)
							initDatas();
						else
							initData();
					}
					if (loadMore) {
						mListView.onRefreshComplete();
					}
				} else {
					Toast.makeText(TalkPeopleActivity.this, message,
							Toast.LENGTH_LONG).show();
				}
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				if (loadMore) {
					mListView.onRefreshComplete();
				}
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
		}
	}

	/**
	 * Posts one outgoing message and, when the reply carries code "000000", appends a matching
	 * local entry instead of reloading the thread.
	 */
	private class sendMessageTask extends
			AsyncTask<String, Void, ArrayList<TalkMessage.TalkMessages>> {
		private String name;

		public sendMessageTask(String name) {
			this.name = name;
		}

		@Override
		protected ArrayList<TalkMessage.TalkMessages> doInBackground(
				String... params) {
			ArrayList<TalkMessage.TalkMessages> datalists = null;
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("method",
					"bawo.ifans.api.addMessage"));
			nameValuePairs.add(new BasicNameValuePair("merchantId",
					BaseApplication.merchantId));
			// senderType "0" marks messages sent by this side, matching the setMsgType(false)
			// branch used when rendering.
			nameValuePairs.add(new BasicNameValuePair("senderType", "0"));
			// 判断发送类型
			if (Constant.cardMessages != null) {
				// 发卡
				nameValuePairs.add(new BasicNameValuePair("msgtype", "news"));
				// The card path sends messageType "2" with the card id, name and sort. The coupon
				// path sends "1" with icouponTypeId, and text sends "0" with the content.
				// onPostExecute repeats these values through setSour.
				nameValuePairs
						.add(new BasicNameValuePair("messageType", "2"));
				nameValuePairs.add(new BasicNameValuePair("cardTypeId",
						Constant.cardMessages.id));
				nameValuePairs.add(new BasicNameValuePair("title",
						Constant.cardMessages.name));
				nameValuePairs.add(new BasicNameValuePair("sort",
						Constant.cardMessages.sort));
			} else if (Constant.vouchMessages != null) {
				// 发优惠券
				nameValuePairs.add(new BasicNameValuePair("msgtype", "news"));
				nameValuePairs
						.add(new BasicNameValuePair("messageType", "1"));
				nameValuePairs.add(new BasicNameValuePair("cardTypeId",
						Constant.vouchMessages.icouponTypeId));
				nameValuePairs.add(new BasicNameValuePair("title",
						Constant.vouchMessages.name));
				nameValuePairs.add(new BasicNameValuePair("sort",
						Constant.vouchMessages.sort));
			} else {
				// 普通信息
				nameValuePairs.add(new BasicNameValuePair("msgtype", "text"));
				nameValuePairs.add(new BasicNameValuePair("messageType", "0"));
				// The text is trimmed here, and onPostExecute reads the edit box again to build
				// the displayed entry before clearing it.
				nameValuePairs.add(new BasicNameValuePair("content",mEditTextContent.getText().toString().trim()));
			}
			if (typ.equals("f")) {
				nameValuePairs
						.add(new BasicNameValuePair("fansId", messages.fansId));
				nameValuePairs.add(new BasicNameValuePair("openId",
						messages.openId));
			} else {
				nameValuePairs.add(new BasicNameValuePair("fansId", fans.fansId));
				nameValuePairs.add(new BasicNameValuePair("openId", fans.openId));
			}
			// Resetting code means an empty or failed response leaves it null, so onPostExecute
			// shows the toast instead of reusing an earlier result.
			code = null;
			try {
				String st = NetworkService.post("http://203.0.113.10:7070/api/service?", nameValuePairs);
				if (StringUtils.isNotEmpty(st)) {
					com.lorreren.client.ibossfree.entity.ifance.Message data = CoreUtil
							.getObjectMapper().readValue(st,
									com.lorreren.client.ibossfree.entity.ifance.Message.class);
					if (data != null) {
						message = data.message;
						code = data.code;
					}
				}
			} catch (IOException e) {
				LogUtils.e(e.getMessage(), e);
			}
			return datalists;
		}

		@Override
		protected void onPostExecute(ArrayList<TalkMessage.TalkMessages> data) {
			try {
				// On an accepted reply the entry is built locally with the current time from
				// getDate, and the edit box is cleared.
				if ("000000".equals(code)) {
					ChatMsgEntity entity;
					entity = new ChatMsgEntity();
					entity.setDate(getDate());
					entity.setMsgType(false);
					// 判断显示的消息类型
					if (Constant.cardMessages != null) {
						entity.setTiele(Constant.cardMessages.name);
						entity.setSour("2");
						entity.setType(Constant.cardMessages.sort);
					} else if (Constant.vouchMessages != null) {
						entity.setTiele(Constant.vouchMessages.name);
						entity.setSour("1");
						entity.setType(Constant.vouchMessages.sort);
					} else {
						entity.setText(mEditTextContent.getText().toString().trim());
						entity.setSour("0");
					}
					mDataArrays.add(entity);
					mEditTextContent.setText("");
					mAdapter.notifyDataSetChanged();
				} else {
					Toast.makeText(TalkPeopleActivity.this,
							message, Toast.LENGTH_LONG).show();
				}
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				// Both selections are cleared whether the send succeeded or not, so the next send
				// defaults to text and onStart does not reopen the dialog.
				if (Constant.cardMessages != null)
					Constant.cardMessages = null;
				if (Constant.vouchMessages != null)
					Constant.vouchMessages = null;
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
		}
	}
}
