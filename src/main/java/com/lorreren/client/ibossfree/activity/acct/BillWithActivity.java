/*
 * Shows the details of one transaction, identified by the "ID" intent extra, and can print them as
 * a receipt on a Bluetooth printer. onCreate loads the stored user properties into the PosPrint
 * holder pp and starts ContentTask. ContentTask fetches the order from the remote service, then
 * fills the views and the rest of pp on the UI thread. The print buttons call print(), which
 * checks the printer connection before startPrint builds the receipt text and sendMessage writes
 * it. The pq_lay button runs ContentTasks, which asks the server to check the order and, on
 * success, runs ContentTask again to reload the view.
 */
package com.lorreren.client.ibossfree.activity.acct;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorreren.client.ibossfree.BaseApplication;
import com.lorreren.client.ibossfree.R;
import com.lorreren.client.ibossfree.activity.print.BluetoothPrintActivity;
import com.lorreren.client.ibossfree.bluetooth.PosPrint;
import com.lorreren.client.ibossfree.bluetooth.ServiceOne;
import com.lorreren.client.ibossfree.bluetooth.Variable;
import com.lorreren.client.ibossfree.config.BS;
import com.lorreren.client.ibossfree.entity.SuccessJs;
import com.lorreren.client.ibossfree.entity.pos.AcquiRecord2;
import com.lorreren.client.util.BaseActivity;
import com.lorreren.client.util.config.BSUser;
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
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 账单页面
 */
public class BillWithActivity extends BaseActivity {
	LayoutInflater minflater;
	/**
	 * Reloaded from local properties on each print; supplies the saved printer address CAddress
	 * and the BeepOn flag.
	 */
	public BS bs;
	@ViewInject(R.id.with_order_num)
	private TextView with_order_num;// 订单编号
	@ViewInject(R.id.with_order_time)
	private TextView with_order_time;// 交易时间
	@ViewInject(R.id.with_should_ornase_num)
	private TextView with_should_ornase_num;// 收款单位帐号

	@ViewInject(R.id.with_should_ornase_name)
	private TextView with_should_ornase_name;// 收款单位名称

	@ViewInject(R.id.with_payment_num)
	private TextView with_payment_num;// 付款账户

	@ViewInject(R.id.with_receivables_num)
	private TextView with_receivables_num;// 收款账户

	@ViewInject(R.id.with_all_money)
	private TextView with_all_money;// 总金额

	@ViewInject(R.id.with_discount)
	private TextView with_discount;// 优惠金额

	@ViewInject(R.id.with_should_money)
	private TextView with_should_money;// 应收金额

	@ViewInject(R.id.with_actual_money)
	private TextView with_actual_money;// 实付金额

	@ViewInject(R.id.with_methods1)
	private TextView with_methods1;// 支付方式
	@ViewInject(R.id.with_people)
	private TextView with_people;// 收银员

	@ViewInject(R.id.bill_with_listView)
	private ListView bill_with_listView;// 列表数据

	@ViewInject(R.id.pq_lay)
	private View pq_lay;

	@ViewInject(R.id.print_lay)
	private View print_lay;

	@ViewInject(R.id.with_z)
	private TextView with_z;// 状态

	/**
	 * Sent as a request parameter to both tasks and shown as the order number; null if the intent
	 * has no "ID" extra, in which case the view shows "空".
	 */
	String totalOrderSerialNbr;// 订单号

	/**
	 * Holds the last successful pinfo and is kept across runs, so a later failed request returns
	 * the earlier result (null on the first run).
	 */
	AcquiRecord2.PInfo confluences = null;
	/**
	 * Server message from the last ContentTask; shown as a toast when the code is not "000000".
	 */
	String message;
	/**
	 * Static, so every instance of this activity shares it; doInBackground writes it and
	 * onPostExecute reads it to choose between filling the views and showing the toast.
	 */
	static String code = "";
	/**
	 * Each request creates a new dialog here; the task's onPostExecute dismisses whichever dialog
	 * this field holds at that point.
	 */
	public ProgressDialog progressDialog;
	/**
	 * Receipt data read by startPrint; onCreate sets the merchant fields and ContentTask sets the
	 * order fields, so a receipt holds only what has been loaded so far.
	 */
	public PosPrint pp;
	private BSUser mBSUser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bill_with);
		ViewUtils.inject(this);
		this.pp = new PosPrint();
		this.mBSUser = BSUser.getInstance(this);
		this.mBSUser.readLocalProperties(this);
		// Copies the merchant and store ids into application-wide static fields for use outside
		// this screen.
		BaseApplication.merchantId = this.mBSUser.MerchantId;
		BaseApplication.storeId = this.mBSUser.storeId;
		this.pp.MerchantId = this.mBSUser.MerchantId;
		this.pp.organizeName = this.mBSUser.organizeName;
		this.pp.phone = this.mBSUser.phone;
		minflater = LayoutInflater.from(this);
		Intent intent = getIntent();
		totalOrderSerialNbr = intent.getStringExtra("ID");
		LinearLayout view = (LinearLayout) minflater.inflate(
				R.layout.bill_with_title, null);
		// The second injection binds the fields whose ids belong to the inflated header layout.
		// The header is added before setAdapter runs in ContentTask, which older ListView versions
		// require.
		ViewUtils.inject(this, view);
		bill_with_listView.addHeaderView(view);
		if (CoreUtil.IS_ONLINE) {
			try {
				progressDialog = new ProgressDialog(this,
						ProgressDialog.THEME_HOLO_LIGHT);
				progressDialog.setMessage("正在获取数据");
				progressDialog.show();
				// The String argument is unused by doInBackground; the timestamp only sets the
				// task's unused name field.
				AsyncTaskExecutor.executeConcurrently(new ContentTask(
						String.valueOf(System.currentTimeMillis())),
						"");
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
		} else {
			ToastUtil.showShortMsg("请检查网络");
		}

	}

	@OnClick(R.id.head_leftButton)
	public void leftViewClick(View view) {
		finish();
	}

	@OnClick(R.id.print_lay)
	public void printLayClick(View view){
		print();
	}
	

	/**
	 * Starts the server-side order check; the detail reload follows only if that check returns
	 * "000000".
	 */
	@OnClick(R.id.pq_lay)
	public void newyClick(View view) {
		if (CoreUtil.IS_ONLINE) {
			try {
				progressDialog = new ProgressDialog(this,
						ProgressDialog.THEME_HOLO_LIGHT);
				progressDialog.setMessage("正在更新状态");
				progressDialog.show();
				AsyncTaskExecutor.executeConcurrently(new ContentTasks(
						String.valueOf(System.currentTimeMillis())),
						"");
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
		} else {
			ToastUtil.showShortMsg("请检查网络");
		}

	}

	/**
	 * If no service exists, opens the printer setup screen. Otherwise it tries one reconnect by
	 * starting ServiceOne with the saved address in the "mmm" extra, then reads the state again
	 * immediately and prints only if it is now connected.
	 */
	private void print() {
		if (Variable.mBTService == null) {
			ToastUtil.showLongMsg("调用远程蓝牙打印机失败，设备未连接");
			startActivity(new Intent(this,BluetoothPrintActivity.class));
		} else {
			// 3: connected
			if (Variable.mBTService.getState() != 3) {
				this.bs = BS.getInstance(this);
				this.bs.readLocalProperties(this);
				if (StringUtils.isNotEmpty(this.bs.CAddress)) {
					Intent intent = new Intent(this, ServiceOne.class);
					intent.putExtra("mmm", this.bs.CAddress);
					startService(intent);
				}
			}
			if (Variable.mBTService.getState() != 3) {
				ToastUtil.showLongMsg("调用远程蓝牙打印机失败，设备未连接");
				startActivity(new Intent(this,BluetoothPrintActivity.class));
			} else {
				this.bs = BS.getInstance(this);
				this.bs.readLocalProperties(this);
				// The comparison is case-sensitive, so only the exact value "YES" enables the
				// vibration.
				if (StringUtils.isNotEmpty(this.bs.BeepOn)
						&& this.bs.BeepOn.equals("YES")) {
					vibrate();
				}
				ToastUtil.showLongMsg("正在调用远程蓝牙打印机......");
				startPrint();
			}
		}
	}

	@OnClick(R.id.head_rightButton)
	public void printBtnClick(View view) {
		print();
	}

	private void vibrate() {
		Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		// Vibrates for 500 milliseconds as feedback that printing has started.
		vibrator.vibrate(500L);
	}

	/**
	 * Builds the whole receipt as a single string of text and ESC/POS commands, reading each field
	 * from pp, and sends it in one write.
	 */
	public void startPrint() {
		StringBuffer sb = new StringBuffer();
		sb.append("\n\n\n");
		sb.append("================================\n");
		sb.append("\n\n");
		// ESC ! : print mode (large font)
		sb.append('\u001b');
		sb.append('!');
		sb.append('8');
		// ESC a : centre alignment
		sb.append('\u001b');
		sb.append('a');
		sb.append('\01');
		sb.append(pp.organizeName + "\n");
		// These commands switch the print mode and alignment back, so the large, centred style
		// applies only to the organisation name line.
		sb.append('\u001b');
		sb.append('!');
		sb.append('\0');
		sb.append('\u001b');
		sb.append('a');
		sb.append('\0');
		sb.append("\n\n");
		sb.append("商户编号 ： " + pp.MerchantId + "\n");
		sb.append("\n");
		sb.append("收银员 ： " + pp.adminName + "\n");
		sb.append("\n");
		sb.append("订单金额 ： ￥ " + pp.totalOrderCost + "\n");
		sb.append("\n");
		sb.append("应收金额 ： ￥ " + pp.orderMoney + "\n");
		sb.append("\n");
		sb.append("折扣金额 ： ￥ " + pp.sendMoney + "\n");
		sb.append("\n");
		sb.append("实付金额 ： ￥ " + pp.bargainCost + "\n");
		sb.append("\n");
		sb.append("支付方式 ： " + pp.otherpayType + "\n");
		sb.append("\n");
		// The order number goes on its own line after a blank line, apart from its label.
		sb.append("订单编号 ： " + "\n\n" + pp.bargainSerialNbr + "\n");
		sb.append("\n");
		sb.append("收款账户 ： " + pp.incomeAcct + "\n");
		sb.append("\n");
		sb.append("付款账户 ： " + pp.payAcct + "\n");
		sb.append("\n");
		sb.append("交易时间 ： " + pp.bargainTime + "\n");
		sb.append("\n\n");
		sb.append("================================\n");
		sb.append("\n");
		sb.append("服务热线 ： 400-000-0000\n");
		// Blank lines at the end feed the paper past the printed text.
		sb.append("\n\n\n\n\n\n\n\n");
		sb.append("\n\n\n");
		sendMessage(sb.toString());

	}

	/**
	 * Sends a message.
	 * 
	 * @param message
	 *            A string of text to send.
	 */
	private void sendMessage(String message) {
		// Check that we're actually connected before trying anything
		if (Variable.mBTService.getState() != 3) {
			// Checks the connection again because startPrint is public and could be called without
			// going through print().
			return;
		}
		// Check that there's actually something to send
		if (message.length() > 0) {
			// Get the message bytes and tell the BluetoothService to write
			byte[] send;
			try {
				// Uses GBK so the Chinese labels become bytes the printer can render; if that
				// encoding is not available it falls back to the platform default charset.
				send = message.getBytes("GBK");
			} catch (UnsupportedEncodingException e) {
				send = message.getBytes();
			} catch (Exception e) {
				send = message.getBytes();
			}
			// Passes the full receipt to the Bluetooth service as one byte array.
			Variable.mBTService.write(send);

		}
	}

	/**
	 * 账单列表适配器
	 */
	class BillWithAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// With a count of zero the ListView draws only the header view that holds the bill
			// details.
			return 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Holds the row views bound by ViewUtils from the row layout; it is stored in the row's
		 * tag so a recycled row skips the lookup.
		 */
		private final class ListViewHolder {
			@ViewInject(R.id.with_card_num)
			TextView with_card_num;
			@ViewInject(R.id.with_card_type)
			TextView with_card_type;
			@ViewInject(R.id.with_deduction_money)
			TextView with_deduction_money;
			@ViewInject(R.id.with_methods2)
			TextView with_methods2;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Inflates the row and attaches a new holder only when there is no recycled view to
			// reuse.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.bill_with_itme, null);
				ListViewHolder listViewHoder = new ListViewHolder();
				ViewUtils.inject(listViewHoder, convertView);
				convertView.setTag(listViewHoder);
			} else {
				ListViewHolder listViewHoder = (ListViewHolder) convertView
						.getTag();
			}
			return convertView;
		}

	}

	/**
	 * 异步请求
	 */
	private class ContentTask extends
			AsyncTask<String, Void, AcquiRecord2.PInfo> {
		private String name;

		public ContentTask(String name) {
			this.name = name;
		}

		@Override
		protected AcquiRecord2.PInfo doInBackground(String... params) {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			// Parameters are form fields; "method" selects the remote operation and
			// totalOrderSerialNbr selects the order.
			nameValuePairs
					.add(new BasicNameValuePair("method",
							"bawo.ipos.api.tradeGeneral.getSingleAcquirsInfo"));
			nameValuePairs.add(new BasicNameValuePair("totalOrderSerialNbr",
					totalOrderSerialNbr));
			try {
				String st = NetworkService.post(
						"http://203.0.113.10:7070/api/service?", nameValuePairs);
				if (StringUtils.isNotEmpty(st)) {
					// Uses the shared Jackson ObjectMapper to turn the JSON response into an
					// AcquiRecord2.
					AcquiRecord2 data = CoreUtil.getObjectMapper().readValue(st,
							AcquiRecord2.class);
					if (data != null) {
						message = data.message;
						code = data.code;
						// Only "000000" counts as success; any other code leaves confluences
						// unchanged while code and message take the new values.
						if (code.equals("000000")) {
							confluences = data.pinfo;
							return confluences;
						}
					}
				}
			} catch (IOException e) {
				LogUtils.e(e.getMessage(), e);
			}

			// Reached on an empty response, a non-success code or an IOException.
			return confluences;
		}

		@Override
		protected void onPostExecute(AcquiRecord2.PInfo data) {
			try {
				if (StringUtils.isNotEmpty(data)) {
					if (code.equals("000000")) {
						// Each field below follows the same rule: a non-empty value is shown and
						// copied into pp, and a missing one shows "空" in both places.
						if (StringUtils.isNotEmpty(totalOrderSerialNbr)) {
							with_order_num.setText(totalOrderSerialNbr);
							pp.bargainSerialNbr = totalOrderSerialNbr;
						} else {
							with_order_num.setText("空");
							pp.bargainSerialNbr = "空";
						}
						// The payee account and name come from the local user properties, not from
						// the response.
						with_should_ornase_num.setText(mBSUser.MerchantId);
						with_should_ornase_name.setText(mBSUser.organizeName);

						if (StringUtils.isNotEmpty(data.payAcct)) {
							with_payment_num.setText(data.payAcct);
							pp.payAcct = data.payAcct;
						} else {
							with_payment_num.setText("空");
							pp.payAcct = "空";
						}

						if (StringUtils.isNotEmpty(data.incomeAcct)) {
							with_receivables_num.setText(data.incomeAcct);
							pp.incomeAcct = data.incomeAcct;
						} else {
							with_receivables_num.setText("空");
							pp.incomeAcct = "空";
						}
						// State "1" also reveals the print and status-check controls; for any
						// value other than "1" or "0", with_z keeps its current text.
						if (data.totalOrderState.equals("1")) {
							with_z.setText("交易完成");
							print_lay.setVisibility(View.VISIBLE);
							pq_lay.setVisibility(View.VISIBLE);
						}
						if (data.totalOrderState.equals("0")) {
							with_z.setText("正在处理中");
						}
						if (StringUtils.isNotEmpty(data.totalOrderCost)) {
							// Example: totalOrderCost "12.5" is parsed to 12.5 and formatted as
							// "12.50", so the view shows "12.50元" and pp stores "12.50".
							with_all_money.setText(String.format("%.2f",
									Double.parseDouble(data.totalOrderCost)) + "元");
							pp.totalOrderCost = String.format("%.2f",
									Double.parseDouble(data.totalOrderCost));
						} else {
							with_all_money.setText("空");
							pp.totalOrderCost = "空";
						}

						if (StringUtils.isNotEmpty(data.sendMoney)) {
							with_discount.setText(String.format("%.2f",
									data.sendMoney) + "元");
							pp.sendMoney = String.format("%.2f", data.sendMoney);
						} else {
							with_discount.setText("空");
							pp.sendMoney = "空";
						}

						if (StringUtils.isNotEmpty(data.payType)) {
							with_methods1.setText(data.payType);
							pp.otherpayType = data.payType;
						} else {
							with_methods1.setText("空");
							pp.otherpayType = "空";
						}

						if (StringUtils.isNotEmpty(data.adminName)) {
							with_people.setText(data.adminName);
							pp.adminName = data.adminName;
						} else {
							with_people.setText("空");
							pp.adminName = "空";
						}
						if (StringUtils.isNotEmpty(data.orderMoney)) {
							with_should_money.setText(String.format("%.2f",
									data.orderMoney) + "元");
							pp.orderMoney = String.format("%.2f", data.orderMoney);
						} else {
							with_should_money.setText("空");
							pp.orderMoney = "空";
						}

						if (StringUtils.isNotEmpty(data.bargainCost)) {
							with_actual_money.setText(String.format("%.2f",
									data.bargainCost) + "元");
							pp.bargainCost = String.format("%.2f", data.bargainCost);
						} else {
							with_actual_money.setText("空");
							pp.bargainCost ="空";
						}

						if (StringUtils.isNotEmpty(data.totalCreateTime)) {
							with_order_time.setText(data.totalCreateTime);
							pp.bargainTime = data.totalCreateTime;
						} else {
							with_order_time.setText("空");
							pp.bargainTime = "空";
						}

						// Setting the adapter after the header is added makes the list show the
						// filled header.
						BillWithAdapter billWithAdapter = new BillWithAdapter();
						bill_with_listView.setAdapter(billWithAdapter);
					} else {
						// A non-success code shows the server message and leaves the earlier view
						// contents in place.
						Toast.makeText(BillWithActivity.this, message,
								Toast.LENGTH_LONG).show();
					}
				}
				progressDialog.dismiss();
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
		}
	}

	/**
	 * 异步任务
	 */
	private class ContentTasks extends
			AsyncTask<String, Void, SuccessJs> {
		private String name;

		public ContentTasks(String name) {
			this.name = name;
		}

		@Override
		protected SuccessJs doInBackground(String... params) {

			SuccessJs successJs = null;
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			// Asks the server to check the order; only the response's code and message are read
			// here.
			nameValuePairs.add(new BasicNameValuePair("method",
					"bawo.ipos.api.checkTotalOrder"));
			nameValuePairs.add(new BasicNameValuePair("totalOrderSerialNbr",
					totalOrderSerialNbr));
			try {
				String st = NetworkService.post(
						"http://203.0.113.10:7070/api/service?", nameValuePairs);
				if (StringUtils.isNotEmpty(st)) {
					successJs = CoreUtil.getObjectMapper().readValue(st,
							SuccessJs.class);
					return successJs;
				}
			} catch (IOException e) {
				LogUtils.e(e.getMessage(), e);
			}
			return successJs;
		}

		@Override
		protected void onPostExecute(SuccessJs data) {
			try {
				if (StringUtils.isNotEmpty(data)) {
					// On success the detail task runs again without a new dialog, so its
					// onPostExecute dismisses the same, already dismissed, dialog.
					if (data.code.equals("000000")) {
						AsyncTaskExecutor.executeConcurrently(new ContentTask(
								String.valueOf(System.currentTimeMillis())),
								"");
					} else {
						// On failure the server message is shown and the view is not refreshed.
						Toast.makeText(BillWithActivity.this, data.message,
								Toast.LENGTH_LONG).show();
					}
				}
				progressDialog.dismiss();
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
		}
	}
}
