/*
 * Settings screen for a Bluetooth receipt printer, built around the shared connection object
 * Variable.mBTService. One switch turns the default adapter on and off, and two switches store the
 * VibratorOn and BeepOn flags as "YES" or "NO" through BS. The scan row opens
 * BluetoothScanActivity. Its returned address is saved as CAddress and handed to ServiceOne under
 * the extra "mmm". The print test restarts ServiceOne from the saved address while the state is
 * not 3; once the state is 3, it builds a receipt and writes it as GBK bytes.
 */
package com.lorreren.client.ibossfree.activity.print;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.lorreren.client.ibossfree.R;
import com.lorreren.client.ibossfree.bluetooth.PosPrint;
import com.lorreren.client.ibossfree.bluetooth.ServiceOne;
import com.lorreren.client.ibossfree.bluetooth.Variable;
import com.lorreren.client.ibossfree.config.BS;
import com.lorreren.client.util.BaseActivity;
import com.lorreren.client.util.toast.ToastUtil;
import com.lorreren.client.util.tools.StringUtils;
import com.leaking.slideswitch.SlideSwitch;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.UnsupportedEncodingException;

public class BluetoothPrintActivity extends BaseActivity {

	@ViewInject(R.id.app_left_corner)
	private View leftView;
	@ViewInject(R.id.swit)
	private SlideSwitch slide;
	@ViewInject(R.id.swit1)
	private SlideSwitch slide1;
	@ViewInject(R.id.swit2)
	private SlideSwitch slide2;
	@ViewInject(R.id.scanBluetooth_lay)
	private View scanBluetooth_lay;
	@ViewInject(R.id.volume_lay)
	private View volume_lay;

	public static BluetoothDevice bluetoothDevice;
	@ViewInject(R.id.txttips)
	public static TextView txttips;
	/**
	 * Request code for the scan screen, matched again in onActivityResult.
	 */
	public static final int BLUETEETHSCAN = 0X0042;// 蓝牙扫描
	public BS bs;
	/**
	 * Taken once when the class loads. It is null on a device without Bluetooth, which is why
	 * every use checks it first.
	 */
	public static BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.bluetooth_print);
		ViewUtils.inject(BluetoothPrintActivity.this);

		// Makes the switch match the adapter's current state when the screen opens.
		if (bluetoothAdapter != null) {
			if (bluetoothAdapter.isEnabled()) {
				slide.setState(true);
			} else {
				slide.setState(false);
			}
		}

		slide.setSlideListener(new SlideSwitch.SlideListener() {

			@Override
			public void open() {

				if (bluetoothAdapter != null) {
					if (!bluetoothAdapter.isEnabled()) {
						// enable() only asks the system to turn the adapter on, and the radio
						// comes up later; it is skipped if the adapter is already enabled.
						bluetoothAdapter.enable();
					}
				}

			}

			@Override
			public void close() {

				if (bluetoothAdapter != null) {
					bluetoothAdapter.disable();
				}

			}
		});

		slide1.setSlideListener(new SlideSwitch.SlideListener() {

			@Override
			public void open() {

				// Each flag change re-reads the stored properties, sets a single field, then
				// saves.
				bs = BS.getInstance(BluetoothPrintActivity.this);
				bs.readLocalProperties(BluetoothPrintActivity.this);
				bs.VibratorOn = "YES";
				bs.saveInstance(BluetoothPrintActivity.this);

			}

			@Override
			public void close() {

				bs = BS.getInstance(BluetoothPrintActivity.this);
				bs.readLocalProperties(BluetoothPrintActivity.this);
				bs.VibratorOn = "NO";
				bs.saveInstance(BluetoothPrintActivity.this);

			}
		});

		slide2.setSlideListener(new SlideSwitch.SlideListener() {

			@Override
			public void open() {

				bs = BS.getInstance(BluetoothPrintActivity.this);
				bs.readLocalProperties(BluetoothPrintActivity.this);
				bs.BeepOn = "YES";
				bs.saveInstance(BluetoothPrintActivity.this);

			}

			@Override
			public void close() {

				bs = BS.getInstance(BluetoothPrintActivity.this);
				bs.readLocalProperties(BluetoothPrintActivity.this);
				bs.BeepOn = "NO";
				bs.saveInstance(BluetoothPrintActivity.this);

			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Syncs the switch again on return, because the adapter may have been turned on or off in
		// another screen.
		if (bluetoothAdapter != null) {
			if (bluetoothAdapter.isEnabled()) {
				slide.setState(true);
			} else {
				slide.setState(false);
			}
		}

	}

	@OnClick(R.id.app_left_corner)
	public void leftViewClick(View v) {
		finish();
	}

	@OnClick(R.id.scanBluetooth_lay)
	public void scanBluetoothLayClick(View v) {
		// Shows the switch as on before scanning. The chosen device arrives in onActivityResult
		// under BLUETEETHSCAN.
		slide.setState(true);
		Intent intent = new Intent(BluetoothPrintActivity.this, BluetoothScanActivity.class);
		startActivityForResult(intent, BLUETEETHSCAN);
	}

	@OnClick(R.id.volume_lay)
	public void volumeLayClick(View v) {
		startActivity(new Intent(Settings.ACTION_SOUND_SETTINGS));
	}

	@OnClick(R.id.printTest_lay)
	public void printTestLayClick(View v) {

		if (Variable.mBTService == null) {
			ToastUtil.showLongMsg("调用远程蓝牙打印机失败，设备未连接");
		} else {
			// When the state is not 3 and an address was saved, ServiceOne is started with that
			// address. With no saved address, nothing happens.
			if (Variable.mBTService.getState() != 3) {

				bs = BS.getInstance(this);
				bs.readLocalProperties(this);
				if (StringUtils.isNotEmpty(bs.CAddress)) {
					Intent intent = new Intent(BluetoothPrintActivity.this, ServiceOne.class);
					intent.putExtra("mmm", bs.CAddress);
					// 开启连接Service
					startService(intent);
				}
			}

			// This is a separate check, not an else. The same click prints only if the state
			// already reads 3 at this point.
			if (Variable.mBTService.getState() == 3) {

				bs = BS.getInstance(this);
				bs.readLocalProperties(this);
				// Vibration here is controlled by BeepOn; VibratorOn is not read in this method.
				if (StringUtils.isNotEmpty(bs.BeepOn) && bs.BeepOn.equals("YES")) {
					// 振动
					vibrate();
				}

				ToastUtil.showLongMsg("正在调用远程蓝牙打印机......");
				startPrintDemo();
			}
		}

	}

	private void vibrate() {
		Vibrator volator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		// A single 500 ms vibration.
		volator.vibrate(500);
	}

	/**
	 * Splits on "/" and sends each piece followed by a newline, one sendMessage call per piece.
	 * For example, "A//B/" becomes "A", "", "B", because String.split drops trailing empty
	 * strings, so it sends "A\n", "\n", "B\n". Every piece is dropped unless the state is 3.
	 */
	public void startPrint(String printStrings) {

		String[] printStringsList = printStrings.split("/");
		for (int i = 0; printStrings.split("/").length > i; i++) {

			String message = printStringsList[i];
			sendMessage(message + "\n");

		}
	}

	/**
	 * 后台打印提交数据演示数据
	 */
	public void startPrintDemo() {
		// Fills a PosPrint with fixed literal values and lays them out as a receipt: leading
		// feeds, a rule line, a heading, label/value lines separated by blank lines, a closing
		// rule and a hotline line. The whole receipt goes out in one sendMessage call.
		PosPrint mData = new PosPrint();

		mData.adminName = "张三";
		mData.MerchantId = "708176878";
		mData.phone = "13800000000";
		mData.organizeName = "示例商户";
		mData.totalOrderCost = "1000000";
		mData.orderMoney = "1000000";
		mData.bargainCost = "888888";
		mData.sendMoney = "111112";
		mData.otherpayType = "支付宝";
		mData.bargainSerialNbr = "2015041314140614289056460000647";
		mData.incomeAcct = "merchant@mail.example";
		mData.payAcct = "pay***@mail.example";
		mData.bargainTime = "2015-08-18 18:18:06";

		StringBuffer sb = new StringBuffer();

		sb.append("\n\n\n");
		sb.append("================================\n");
		sb.append("\n\n");
		// ESC/POS commands: ESC ! sets the print mode bits (8|32|16 = 56), and ESC a 1 centres the
		// text, for the merchant name line only.
		sb.append((char) 0x1B);
		sb.append('!');
		sb.append((char) (8 | 32 | 16));
		sb.append((char) 0x1B);
		sb.append('a');
		sb.append((char) 1);

		sb.append(mData.organizeName + "\n");

		// The same two commands with argument 0 restore the default print mode and left alignment
		// for the lines that follow.
		sb.append((char) 0x1B);
		sb.append('!');
		sb.append((char) 0);
		sb.append((char) 0x1B);
		sb.append('a');
		sb.append((char) 0);

		sb.append("\n\n");

		sb.append("商户编号 ： " + mData.MerchantId + "\n");
		sb.append("\n");
		sb.append("收银员 ： " + mData.adminName + "\n");
		sb.append("\n");
		sb.append("订单金额 ： ￥ " + mData.totalOrderCost + "\n");
		sb.append("\n");
		sb.append("应收金额 ： ￥ " + mData.orderMoney + "\n");
		sb.append("\n");
		sb.append("折扣金额 ： ￥ " + mData.sendMoney + "\n");
		sb.append("\n");
		sb.append("实付金额 ： ￥ " + mData.bargainCost + "\n");
		sb.append("\n");
		sb.append("支付方式 ： " + mData.otherpayType + "\n");
		sb.append("\n");
		// The order number is printed two lines below its label rather than beside it.
		sb.append("订单编号 ： " + "\n\n" + mData.bargainSerialNbr + "\n");
		sb.append("\n");
		sb.append("收款账户 ： " + mData.incomeAcct + "\n");
		sb.append("\n");

		sb.append("付款账户 ： " + mData.payAcct + "\n");
		sb.append("\n");
		sb.append("交易时间 ： " + mData.bargainTime + "\n");
		sb.append("\n\n");
		sb.append("================================\n");
		sb.append("\n");
		sb.append("服务热线 ： 400-000-0000\n");
		// The trailing line feeds advance the paper after the last printed line.
		sb.append("\n\n\n\n\n\n\n\n");
		sb.append("\n\n\n");

		sendMessage(sb.toString());
	}

	private void sendMessage(String message) {
		// 判断是否已经连接
		if (Variable.mBTService.getState() != 3) {
			return;
		}

		// An empty string sends nothing.
		if (message.length() > 0) {
			byte[] send;
			try {
				// GBK encoding gives the Chinese labels multi-byte codes. The platform default
				// charset is used only if GBK is unsupported.
				send = message.getBytes("GBK");
			} catch (UnsupportedEncodingException e) {
				send = message.getBytes();
			}
			Variable.mBTService.write(send);
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the scan result is handled. A cancelled scan (any result other than RESULT_OK) and
		// all other request codes do nothing.
		switch (requestCode) {

		case BLUETEETHSCAN:

			// The chosen address is saved so a later print test can
			// reconnect to it, then a connection is started.
			if (resultCode == RESULT_OK) {

				// Get the device MAC address
				String address = data.getExtras().getString(BluetoothScanActivity.EXTRA_DEVICE_ADDRESS);
				bs = BS.getInstance(BluetoothPrintActivity.this);
				bs.readLocalProperties(BluetoothPrintActivity.this);
				bs.CAddress = address;
				bs.saveInstance(BluetoothPrintActivity.this);
				// Uses the same "mmm" extra key as the print test, so ServiceOne receives the
				// address the same way from both paths.
				Intent intent = new Intent(BluetoothPrintActivity.this, ServiceOne.class);
				intent.putExtra("mmm", address);
				// 开启连接Service
				startService(intent);

			}

			break;

		}
	}
}
