/*
 * Lets the user cancel a card after phone verification. It reads the card passed in the intent
 * under "ID" and shows its id and phone. One button asks the server for a verification code for
 * that phone and starts a 30-second lock on itself. Submit is only allowed once the latest code
 * request came back with status "000000"; it then posts a logoutCard request with the typed code.
 * On success, or when the back corner is tapped, it opens the card screen matching the card's sort
 * value and finishes. The static code and the messages field are written by background tasks and
 * read on the main thread.
 */
package com.lorreren.client.ibossfree.activity.card;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lorreren.client.ibossfree.R;
import com.lorreren.client.ibossfree.entity.card.Card;
import com.lorreren.client.ibossfree.entity.card.Success;
import com.lorreren.client.ibossfree.fragmentactivity.ConsumerCardFragmentActivity;
import com.lorreren.client.ibossfree.fragmentactivity.DiscountCardFragmentActivity;
import com.lorreren.client.ibossfree.fragmentactivity.IntegralCardFragmentActivity;
import com.lorreren.client.ibossfree.fragmentactivity.RechargeableCardFragmentActivity;
import com.lorreren.client.util.BaseActivity;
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

public class CabcellationActivity extends BaseActivity {

	protected static final int MESSAGE = 0;

	protected static final int MESSAGES = 1;

	@ViewInject(R.id.cabcellation_num)
	private TextView num;

	@ViewInject(R.id.cabcellation_name)
	private TextView names;

	@ViewInject(R.id.cabcellation_code)
	private EditText codes;

	@ViewInject(R.id.cabcellation_code_btns)
	private Button codeBtn;

	@ViewInject(R.id.submit_btn)
	private Button search;

	@ViewInject(R.id.app_left_corner)
	private View leftView;

	private TimeCount time;

	/**
	 * Card handed over by the launching screen; its cardId, phone and sort feed every request and
	 * the return navigation.
	 */
	Card.DataPage.CardNew str;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.card_cancellation_activity);
		ViewUtils.inject(this);

		// Expects a parcelable under "ID"; if it is absent, str is null and the next line throws.
		str = getIntent().getParcelableExtra("ID");
		num.setText(str.cardId);
		names.setText(str.phone);

		// 30 000 ms countdown ticking every 1 000 ms; created once here and restarted on each code
		// request.
		time = new TimeCount(30000, 1000);

	}

	// 返回对应的卡页面
	@OnClick(R.id.app_left_corner)
	public void titleLeftViewClick(View v) {

		// The sort value picks which card screen to reopen. A value outside "0" to "3" opens
		// nothing, and the activity still finishes.
		if ("0".equals(str.sort)) {

			startActivity(new Intent(this, RechargeableCardFragmentActivity.class).putExtra("ID", str.cardId));

		} else if ("1".equals(str.sort)) {

			startActivity(new Intent(this, DiscountCardFragmentActivity.class).putExtra("ID", str.cardId));


		} else if ("2".equals(str.sort)) {

			startActivity(new Intent(this, ConsumerCardFragmentActivity.class).putExtra("ID", str.cardId));

		} else if ("3".equals(str.sort)) {

			startActivity(new Intent(this, IntegralCardFragmentActivity.class).putExtra("ID", str.cardId));

		}
		
		
		this.finish();

	}

	/**
	 * Static, so the latest code-request response outlives this activity instance; submitViewClick
	 * reads its status to decide whether a code was issued.
	 */
	static Success code;

	// 获取验证码
	@OnClick(R.id.cabcellation_code_btns)
	public void codeBtnViewClick(View v) {
		// 启动倒计时
		time.start();

		// The countdown is already running, so the button stays locked for 30 seconds even when
		// offline.
		if (CoreUtil.IS_ONLINE) {

			try {
				AsyncTaskExecutor.executeConcurrently(new ContentTasks(String.valueOf(System.currentTimeMillis())), "");

			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}

		} else {
			ToastUtil.showShortMsg("请检查网络");
		}

	}

	// 提交
	@OnClick(R.id.submit_btn)
	public void submitViewClick(View v) {
		if (StringUtils.isNotEmpty(codes.getText())) {

			// This checks the status of the last code request, not the typed text; the typed text
			// is only sent inside the logout request.
			if (code != null && "000000".equals(code.code)) {

				// Blocks repeated submits while the request runs; ContentTask's onPostExecute
				// makes it clickable again.
				search.setClickable(false);

				if (CoreUtil.IS_ONLINE) {

					try {
						AsyncTaskExecutor.executeConcurrently(new ContentTask(String.valueOf(System.currentTimeMillis())), "");

					} catch (Exception e) {
						LogUtils.e(e.getMessage(), e);
					}

				} else {
					ToastUtil.showShortMsg("请检查网络");
				}

			} else {
				ToastUtil.showShortMsg("请输入正确的验证码");
			}
		} else {
			ToastUtil.showShortMsg("验证码不能为空");
		}

	}

	/**
	 * Server message from the most recent response, set in doInBackground and shown from
	 * onPostExecute.
	 */
	String messages;

	private class ContentTasks extends AsyncTask<String, Void, Success> {

		private String name;

		public ContentTasks(String name) {
			this.name = name;
		}

		@Override
		protected Success doInBackground(String... params) {

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("method", "bawo.icard.api.getVerificationCode"));
			nameValuePairs.add(new BasicNameValuePair("phone", str.phone));

			Success result = null;
			try {
				String st = NetworkService.post("http://203.0.113.10:7070/api/service?", nameValuePairs);

				if (StringUtils.isNotEmpty(st)) {
					// A read failure throws IOException, caught below, so the task returns null.
					Success data = CoreUtil.getObjectMapper().readValue(st, Success.class);
					if (data != null) {
						messages = data.message;
						code = data;
						result = data;
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			return result;
		}

		protected void onPostExecute(Success data) {

			try {

				// A null result covers an empty response, an unreadable one or an I/O error, and
				// shows the network prompt; otherwise the server's message is shown.
				if (data != null && "000000".equals(data.code)) {

					Toast.makeText(CabcellationActivity.this, messages, Toast.LENGTH_LONG).show();

				} else {

					Toast.makeText(CabcellationActivity.this, data != null ? messages : "请检查网络", Toast.LENGTH_LONG).show();

				}

			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}

		}
	}

	private class ContentTask extends AsyncTask<String, Void, Success> {

		private String name;

		public ContentTask(String name) {
			this.name = name;
		}

		@Override
		protected Success doInBackground(String... params) {

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			// Sends the card id, the typed code and the phone together in one form post.
			nameValuePairs.add(new BasicNameValuePair("method", "bawo.icard.api.logoutCard"));
			nameValuePairs.add(new BasicNameValuePair("cardId", str.cardId));
			nameValuePairs.add(new BasicNameValuePair("verificationCode", codes.getText().toString()));
			nameValuePairs.add(new BasicNameValuePair("phone", str.phone));

			Success result = null;
			try {
				String st = NetworkService.post("http://203.0.113.10:7070/api/service?", nameValuePairs);

				if (StringUtils.isNotEmpty(st)) {
					Success data = CoreUtil.getObjectMapper().readValue(st, Success.class);
					if (data != null) {
						messages = data.message;
						result = data;
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

			return result;
		}

		protected void onPostExecute(Success data) {

			try {

				// Only the "000000" status counts as success: it returns to the matching card
				// screen and closes this one.
				if (data != null && "000000".equals(data.code)) {

					ToastUtil.showShortMsg(messages);

					if ("0".equals(str.sort)) {

						startActivity(new Intent(CabcellationActivity.this, RechargeableCardFragmentActivity.class).putExtra("ID", str.cardId));

					} else if ("1".equals(str.sort)) {

						startActivity(new Intent(CabcellationActivity.this, DiscountCardFragmentActivity.class).putExtra("ID", str.cardId));


					} else if ("2".equals(str.sort)) {

						startActivity(new Intent(CabcellationActivity.this, ConsumerCardFragmentActivity.class).putExtra("ID", str.cardId));

					} else if ("3".equals(str.sort)) {

						startActivity(new Intent(CabcellationActivity.this, IntegralCardFragmentActivity.class).putExtra("ID", str.cardId));

					}
					
					
					CabcellationActivity.this.finish();

				} else {

					Toast.makeText(CabcellationActivity.this, data != null ? messages : "请检查网络", Toast.LENGTH_LONG).show();

				}

				// Runs on success and on failure, so a rejected attempt can be retried.
				search.setClickable(true);

			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}

		}
	}

	/**
	 * Locks the code button while counting and shows the whole seconds left; onFinish unlocks it
	 * with retry text.
	 */
	class TimeCount extends CountDownTimer {

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);

		}

		@Override
		public void onFinish() {

			codeBtn.setText("重新验证");
			codeBtn.setClickable(true);

		}

		@Override
		public void onTick(long millisUntilFinished) {
			codeBtn.setClickable(false);
			// Integer division truncates, so 29 400 ms left shows "29秒".
			codeBtn.setText((millisUntilFinished / 1000) + "秒");
		}
	}

}
