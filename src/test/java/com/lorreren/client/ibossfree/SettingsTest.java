package com.lorreren.client.ibossfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import com.fasterxml.jackson.databind.JsonNode;
import com.lorreren.client.ibossfree.activity.SetBillPreferenceActivity;
import com.lorreren.client.ibossfree.activity.SetBillPreferenceBd;
import com.lorreren.client.ibossfree.activity.ToApplyZActivity;
import com.lorreren.client.ibossfree.activity.print.BluetoothPrintActivity;
import com.lorreren.client.ibossfree.bluetooth.ServiceOne;
import com.lorreren.client.ibossfree.bluetooth.Variable;
import com.lorreren.client.ibossfree.config.BS;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppHarness {

	/** The settings screen that the main screen's icon8 opens. */
	private static Activity settings() throws Exception {
		Activity main = mainScreen();
		click(main, R.id.icon8);
		return follow(main);
	}

	/** The merchant's preferences as the stand-in lists them. */
	private static JsonNode stored() {
		Map<String, String> f = new HashMap<String, String>();
		f.put("method", "bawo.ipos.api.getPreferentialList");
		f.put("merchantId", merchant.merchantId);
		return server.answer(f).get("data");
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void billPreferencesAreSetAndKept() throws Exception {
		Activity settings = settings();
		click(settings, R.id.set_preference);
		Activity list = follow(settings);
		// A fresh merchant starts with the first preference switched off.
		assertEquals("关", text(list, R.id.set_zf_off));

		click(list, R.id.set_zf_view);
		Activity zf = follow(list);
		// Switches the preference on, chooses the discount option and saves 90. A successful save
		// toasts and finishes the screen.
		click(zf, R.id.zfb_swit1);
		click(zf, R.id.zfb_radioButton);
		type(zf, R.id.zfb_editText, "90");
		click(zf, R.id.zhekou_save);
		assertEquals("设置成功", toast());
		assertTrue(zf.isFinishing());

		click(list, R.id.set_wz_view);
		Activity wz = follow(list);
		click(wz, R.id.zfb_swit1);
		// The second option takes a threshold (editText2) and an amount taken off (editText3),
		// here 100 and 20.
		click(wz, R.id.wz_radioButton2);
		type(wz, R.id.zfb_editText2, "100");
		type(wz, R.id.zfb_editText3, "20");
		click(wz, R.id.zhekou_tijiao);
		assertTrue(wz.isFinishing());

		list = launch(SetBillPreferenceActivity.class);
		assertEquals("90%", text(list, R.id.set_zf_off));
		assertEquals("满100减20", text(list, R.id.set_wz_off));
		assertEquals("关", text(list, R.id.set_bd_off));

		// the kept preference opens filled in; switched off, it stays stored as closed
		click(list, R.id.set_zf_view);
		zf = follow(list);
		assertEquals("90", text(zf, R.id.zfb_editText));
		click(zf, R.id.zfb_swit1);
		click(zf, R.id.zhekou_save);
		assertTrue(zf.isFinishing());
		assertEquals("关", text(launch(SetBillPreferenceActivity.class), R.id.set_zf_off));
		// Two entries are stored, one per saved screen. The third screen was never saved, so it
		// has none.
		assertEquals(2, stored().size());
		for (JsonNode p : stored()) {
			// payType "0" is the first screen's entry: it is closed but keeps discount 90. Any
			// other payType is taken as the second screen's entry, which is open with orderMoney
			// 100.
			if (p.get("payType").asText().equals("0")) {
				assertEquals("0", p.get("isOpen").asText());
				assertEquals(90, p.get("discount").asInt());
			} else {
				assertEquals("1", p.get("isOpen").asText());
				assertEquals(100.0, p.get("orderMoney").asDouble(), 0);
			}
		}
	}

	@Test
	public void badPreferencesAreRefused() throws Exception {
		signIn();
		Activity bd = launch(SetBillPreferenceBd.class, new Intent().putExtra("Y", "n"));
		click(bd, R.id.zfb_swit1);
		click(bd, R.id.bds_radioButton);
		// Checks run one at a time, in this order: empty rate, a rate of 0, a rate above 100, an
		// empty amount taken off, then a threshold that is not above the amount taken off (10
		// against 20).
		click(bd, R.id.zhekou_tijiao);
		assertEquals("支付宝设置折扣率为空", toast());
		type(bd, R.id.zfb_editText, "0");
		click(bd, R.id.zhekou_tijiao);
		assertEquals("支付宝设置折扣率输入大于0的数", toast());
		type(bd, R.id.zfb_editText, "150");
		click(bd, R.id.zhekou_tijiao);
		assertEquals("折扣率须在1到100之间", toast());

		click(bd, R.id.bds_radioButton2);
		type(bd, R.id.zfb_editText2, "10");
		click(bd, R.id.zhekou_tijiao);
		assertEquals("支付宝消费立减金额不能为空", toast());
		type(bd, R.id.zfb_editText3, "20");
		click(bd, R.id.zhekou_tijiao);
		assertEquals("消费满的金额大于立减金额", toast());
		assertFalse(bd.isFinishing());
		assertEquals(0, stored().size());
	}

	@Test
	public void applyForWeChatAndAlipay() throws Exception {
		Activity settings = settings();
		click(settings, R.id.W_btn);
		Activity w = follow(settings);
		assertEquals("微信支付收单申请成功,我们的客服会尽快联系您,请保持" + merchant.phone + "手机畅通", text(w, R.id.textView));
		click(settings, R.id.W_btn);
		assertEquals("已经申请微支付", text(follow(settings), R.id.textView));
		click(settings, R.id.Z_btn);
		Activity z = follow(settings);
		assertEquals("支付宝支付申请", text(z, R.id.ivTitleName));
		assertEquals("支付宝收单申请成功,我们的客服会尽快联系您,请保持" + merchant.phone + "手机畅通", text(z, R.id.textView));

		BaseApplication.merchantId = "M0";
		z = launch(ToApplyZActivity.class);
		assertEquals("商户不存在", toast());
		assertEquals("", text(z, R.id.textView));
	}

	@Test
	public void pickPrinterConnectAndPrintTest() throws Exception {
		File printer = File.createTempFile("printer", ".bin");
		System.setProperty("ibossfree.printer", printer.getPath());
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:55");
		shadowOf(adapter).setBondedDevices(Collections.singleton(device));
		// Clears the static service left by an earlier test, so the screen starts without a
		// connection.
		Variable.mBTService = null;

		Activity settings = settings();
		click(settings, R.id.Bluetooth_print);
		Activity print = follow(settings);
		click(print, R.id.printTest_lay);
		assertEquals("调用远程蓝牙打印机失败，设备未连接", toast());

		click(print, R.id.scanBluetooth_lay);
		// peek leaves the Intent queued for follow and keeps it to pass to receiveResult as the
		// original request.
		Intent scanIntent = shadowOf(print).peekNextStartedActivityForResult().intent;
		Activity scan = follow(print);
		ListView devices = (ListView) scan.findViewById(R.id.bluetooth_scan_listview);
		// A bonded device with no name is listed as the unknown-device label, a newline and its
		// address.
		assertEquals("未知设备\n00:11:22:33:44:55", devices.getItemAtPosition(0));
		shadowOf(devices).performItemClick(0);
		assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
		// Hands the scan screen's result back to the print screen, as the system would; the chosen
		// address is then saved in BS.
		shadowOf(print).receiveResult(scanIntent, Activity.RESULT_OK, shadowOf(scan).getResultIntent());
		assertEquals("00:11:22:33:44:55", BS.getInstance(print).CAddress);

		// the system starts the connecting service that the screen asked for
		Intent connect = shadowOf(print).getNextStartedService();
		// The service is built from the Intent the screen asked for, then created and given one
		// start command.
		ServiceController<ServiceOne> service = Robolectric.buildService(ServiceOne.class, connect).create().startCommand(0, 1);
		assertEquals("已连接打印机", text(print, R.id.txttips));

		click(print, R.id.printTest_lay);
		assertEquals("正在调用远程蓝牙打印机......", toast());
		// The output is decoded as GBK so that the Chinese receipt lines can be matched.
		String printed = new String(Files.readAllBytes(printer.toPath()), "GBK");
		assertTrue(printed.contains("示例商户\n"));
		assertTrue(printed.contains("支付方式 ： 支付宝\n"));
		service.destroy();
		printer.delete();
	}

	/** A print test while the printer is not connected asks the service to reconnect to the saved printer and prints nothing. */
	@Test
	public void printTestWhileDisconnectedReconnects() throws Exception {
		File printer = File.createTempFile("printer", ".bin");
		System.setProperty("ibossfree.printer", printer.getPath());
		signIn();
		Activity print = launch(BluetoothPrintActivity.class);
		BS bs = BS.getInstance(print);
		bs.CAddress = "00:11:22:33:44:55";
		bs.saveInstance(print);
		// The service is only created; no start command is delivered yet.
		ServiceController<ServiceOne> service = Robolectric.buildService(ServiceOne.class).create();

		click(print, R.id.printTest_lay);
		Intent reconnect = shadowOf(print).getNextStartedService();
		// While disconnected, a print test asks the service to reconnect, passing the saved
		// address in the "mmm" extra, and writes nothing.
		assertEquals("00:11:22:33:44:55", reconnect.getStringExtra("mmm"));
		assertEquals(0, printer.length());

		// Delivering that reconnect Intent connects the service, so the next print test writes to
		// the file.
		service.withIntent(reconnect).startCommand(0, 2);
		click(print, R.id.printTest_lay);
		assertTrue(printer.length() > 0);
		service.destroy();
		printer.delete();
	}
}
