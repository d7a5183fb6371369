/*
 * Runs payments through the till screens under Robolectric and checks what the server inherited
 * from AppHarness records for each order. payCenter keys an amount in fen on the till and opens
 * the pay centre, where each test picks a channel; the tests expect the camera variant of a
 * channel screen for scan gear "camera" and the numbered variant for "urovo". Customer codes reach
 * the app either as a QR image whose path is put in the ibossfree.camera property before the
 * ZXingView starts spotting, or as the broadcast the laser scanner sends. Payments are completed
 * from the test with server.markPaid, and the screens see it only once poll advances the clock;
 * receipts are read back from the file named in ibossfree.printer.
 */
package com.lorreren.client.ibossfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.dtr.zxing.scan.ZXingView;
import com.example.bluetoothprinter.BlueToothService;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lorreren.client.ibossfree.activity.Tabbar1Activity;
import com.lorreren.client.ibossfree.activity.pos.PayAlipay2Activity;
import com.lorreren.client.ibossfree.activity.pos.PayAlipayActivity;
import com.lorreren.client.ibossfree.activity.pos.PayBaidu2Activity;
import com.lorreren.client.ibossfree.activity.pos.PayBaiduActivity;
import com.lorreren.client.ibossfree.activity.pos.PayBond2Activity;
import com.lorreren.client.ibossfree.activity.pos.PayBondActivity;
import com.lorreren.client.ibossfree.activity.pos.PayCashActivity;
import com.lorreren.client.ibossfree.activity.pos.PayCenterActivity;
import com.lorreren.client.ibossfree.activity.pos.PayWeixin2Activity;
import com.lorreren.client.ibossfree.activity.pos.PayWeixinActivity;
import com.lorreren.client.ibossfree.activity.print.BluetoothPrintActivity;
import com.lorreren.client.ibossfree.bluetooth.Variable;
import com.lorreren.client.ibossfree.entity.pos.PosOrders;
import com.lorreren.client.util.config.BSUser;

import stubserver.Till;

/** Taking payments at the till: cash, Alipay, WeChat and Baidu wallet, and the pay centre for cards and coupons. */
@RunWith(RobolectricTestRunner.class)
public class TillTest extends AppHarness {

	/** Signs in an approved merchant whose till reads codes with the camera or, with "urovo", the laser scanner. */
	static Activity mainScreen(String scanGear) {
		// The user settings are changed after sign-in and saved, so screens opened later read this
		// audit status and scan gear.
		Activity main = mainScreen();
		BSUser u = BSUser.getInstance(RuntimeEnvironment.getApplication());
		u.auditStatus = "4";
		u.scanGear = scanGear;
		u.saveInstance(RuntimeEnvironment.getApplication());
		return main;
	}

	/** Signs in a merchant whose till reads codes with scanGear, then keys the amount (in fen) in: the pay centre. */
	static Activity payCenter(String scanGear, String fen) throws Exception {
		return payCenter(mainScreen(scanGear), fen);
	}

	/** From the main screen's till icon, keys in the amount (in fen) and confirms: the pay centre. */
	static Activity payCenter(Activity main, String fen) throws Exception {
		// icon2 opens the till keypad; num_xh is pressed first to clear any amount left on it, so
		// the digits start from 0.00.
		click(main, R.id.icon2);
		Activity till = follow(main);
		click(till, R.id.num_xh);
		int[] keys = { R.id.num_0, R.id.num_1, R.id.num_2, R.id.num_3, R.id.num_4, R.id.num_5, R.id.num_6, R.id.num_7, R.id.num_8, R.id.num_9 };
		for (char c : fen.toCharArray()) {
			// Each character picks a digit key, so "1250" presses 1, 2, 5, 0 and shows 12.50; a
			// non-digit indexes outside keys and throws.
			click(till, keys[c - '0']);
		}
		// num_bs_on confirms the amount and starts the pay centre, which follow returns.
		click(till, R.id.num_bs_on);
		return follow(till);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static boolean shown(Activity a, int id) {
		// Only VISIBLE counts; INVISIBLE and GONE both read as not shown.
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** A second passes: the pay screens ask the channel about the order once a second. */
	static void poll() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		settle();
	}

	/** Connects the printer stand-in as the printer screen does; returns the file it prints to. */
	static File printer() throws Exception {
		// The file's path goes in the ibossfree.printer property, the connection is made to a
		// fixed device address, and idling the main looper runs what it posts back.
		File f = File.createTempFile("printer", ".bin");
		System.setProperty("ibossfree.printer", f.getPath());
		Variable.mBTService = new BlueToothService(RuntimeEnvironment.getApplication(), null);
		Variable.mBTService.ConnectToDevice("00:11:22:33:44:55");
		shadowOf(Looper.getMainLooper()).idle();
		return f;
	}

	static String printed(File f) throws Exception {
		// Bytes are decoded as GBK so the Chinese receipt labels can be matched.
		return new String(Files.readAllBytes(f.toPath()), Charset.forName("GBK"));
	}

	/** The customer's code shown to the camera for one look: the scanner reads it once, then the app's work finishes. */
	static void showCamera(Activity a, String code) throws Exception {
		aimCamera(a, code);
		shadowOf(Looper.getMainLooper()).idle();
		// Clearing the property after one idle pass leaves the scanner nothing to read on its next
		// look.
		System.clearProperty("ibossfree.camera");
		settle();
	}

	/** The customer's code held in front of the camera until the property is cleared: the scanner reads it, and again whenever it looks. */
	static void holdToCamera(Activity a, String code) throws Exception {
		// Unlike showCamera the property stays set, so the test must clear it itself.
		aimCamera(a, code);
		settle();
	}

	private static void aimCamera(Activity a, String code) throws Exception {
		File f = File.createTempFile("code", ".png");
		// A 200 by 200 QR matrix is drawn with set bits black (0) and clear bits white (0xFFFFFF),
		// then written as PNG.
		BitMatrix m = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, 200, 200);
		BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < m.getWidth(); x++) {
			for (int y = 0; y < m.getHeight(); y++) {
				img.setRGB(x, y, m.get(x, y) ? 0 : 0xFFFFFF);
			}
		}
		ImageIO.write(img, "png", f);
		// The path is set before startSpot, so the scanner's first look already finds the image.
		System.setProperty("ibossfree.camera", f.getPath());
		((ZXingView) a.findViewById(R.id.zxingview)).startSpot();
	}

	/** The till's laser scanner reads the customer's code. */
	static void laserScan(String code) {
		// The extras carry the scanned bytes under "barocode" and the character count under
		// "length"; both agree for the ASCII digit codes used here.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("urovo.rcv.message")
				.putExtra("barocode", code.getBytes()).putExtra("length", code.length()));
		settle();
	}

	/** Waits until the image view shows the picture it was given to load. */
	static void assertPicture(Activity a, int id) throws InterruptedException {
		ImageView v = (ImageView) a.findViewById(id);
		// Up to 100 waits of 50 ms, about five seconds, idling the main looper between them so a
		// load finishing on another thread can post its result.
		for (int i = 0; i < 100 && v.getDrawable() == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertNotNull(v.getDrawable());
	}

	static void assertPaid(String no, String payType, double cost, String payAcct) {
		Till.Order o = server.tillOrder(no);
		// Paid means state "1" and a single bargain carrying the channel's payType, the amount,
		// compared exactly, and the payer account.
		assertEquals("1", o.state);
		assertEquals(1, o.bargains.size());
		assertEquals(payType, o.bargains.get(0).payType);
		assertEquals(cost, o.bargains.get(0).cost, 0);
		assertEquals(payAcct, o.bargains.get(0).payAcct);
	}

	/** A member card of a new card type of the merchant (sort 0 recharge, 1 discount, 2 consumer, 3 points), given through the cards stand-in; its number. */
	static String card(String sort, String... fields) {
		Map<String, String> f = new HashMap<String, String>();
		f.put("method", "bawo.icard.api.addCardType");
		f.put("merchantId", merchant.merchantId);
		f.put("name", "会员卡");
		f.put("sort", sort);
		f.put("isRealName", "0");
		f.put("validityType", "0");
		f.put("saleMoney", "0");
		// Defaults are put first and the pairs after, so a pair such as "initMoney" adds a field
		// or overrides one.
		for (int i = 0; i < fields.length; i += 2) {
			f.put(fields[i], fields[i + 1]);
		}
		String type = server.answer(f).at("/data/id").asText();
		// The map is reused: getCardTypeDetail gets only the type id, then cardTypeId stays while
		// ruleId, from the first recharge rule, is added and the method switched to sendCard.
		f.clear();
		f.put("method", "bawo.icard.api.getCardTypeDetail");
		f.put("cardTypeId", type);
		f.put("ruleId", server.answer(f).at("/data/rechargeRuleList/0/id").asText());
		f.put("method", "bawo.icard.api.sendCard");
		f.put("phone", "13800000001");
		f.put("rechargeType", "2");
		// The reply's data.cardId is the number the app later scans.
		return server.answer(f).at("/data/cardId").asText();
	}

	static double cardBalance(String card) {
		Map<String, String> f = new HashMap<String, String>();
		f.put("method", "bawo.icard.api.getCardDetail");
		f.put("cardId", card);
		return server.answer(f).at("/data/balance").asDouble();
	}

	@Test
	public void cashPaymentSavesAndClosesTheOrder() throws Exception {
		// 1250 fen shows as ￥ 12.50.
		Activity center = payCenter("camera", "1250");
		assertEquals("￥ 12.50", text(center, R.id.money_txt));
		click(center, R.id.bw_pay_cash);
		PayCashActivity cash = (PayCashActivity) follow(center);
		click(cash, R.id.submit_btn);
		assertTrue(cash.isFinishing());
		assertTrue(center.isFinishing());
		// The order total and its single cash bargain, payType "5" with account 现金, are both 12.5.
		assertEquals(12.5, server.tillOrder(cash.pto.totalOrderSerialNbr).cost, 0);
		assertPaid(cash.pto.totalOrderSerialNbr, "5", 12.5, "现金");
	}

	@Test
	public void alipayByQrCodeThenByBarcode() throws Exception {
		Activity center = payCenter("camera", "800");
		click(center, R.id.bw_pay_alipay);
		PayAlipayActivity pay = (PayAlipayActivity) follow(center);
		String no = pay.pto.totalOrderSerialNbr;
		// grcode_scan switches the camera screen to showing a QR code with the amount to pay.
		click(pay, R.id.grcode_scan);
		assertTrue(shown(pay, R.id.grcode_lay));
		assertTrue(text(pay, R.id.zbarmoney_txt).endsWith("实际支付金额:￥ 8.00"));
		assertPicture(pay, R.id.zbar_loadImg);
		// A poll before payment changes nothing: the order is still state "0" and no result shows.
		poll();
		assertFalse(shown(pay, R.id.result_lay));
		assertEquals("0", server.tillOrder(no).state);
		// Marking it paid is seen at the next poll, which toasts success and shows the order
		// number and payer.
		server.markPaid(no, "buyer@example.com");
		poll();
		assertEquals("支付宝结算成功", toast());
		assertTrue(shown(pay, R.id.result_lay));
		assertEquals("订单编号 : " + no, text(pay, R.id.otherpaySerialId_txt));
		assertEquals("付款方 : buyer@example.com", text(pay, R.id.payAcct_txt));
		assertPaid(no, "2", 8, "buyer@example.com");
		assertEquals("Alipay", BaseApplication.type);
		// The printer is connected only after payment; the receipt names the channel, the payer
		// and the order number.
		File paper = printer();
		assertTrue(shown(pay, R.id.print_lay));
		click(pay, R.id.print_btn);
		assertTrue(printed(paper).contains("支付方式 ： 支付宝"));
		assertTrue(printed(paper).contains("付款账户 ： buyer@example.com"));
		assertTrue(printed(paper).contains(no));
		click(pay, R.id.app_right_corner);
		// Closing the result also closes the pay centre behind it.
		assertTrue(pay.isFinishing());
		assertTrue(center.isFinishing());

		center = payCenter("urovo", "1999");
		click(center, R.id.bw_pay_alipay);
		PayAlipay2Activity pay2 = (PayAlipay2Activity) follow(center);
		no = pay2.pto.totalOrderSerialNbr;
		// With the laser scanner the read barcode shows at once as the payer, but the paid tips
		// appear only after markPaid and a poll.
		laserScan("286543210987654321");
		assertTrue(shown(pay2, R.id.result_lay));
		assertEquals("付款方 : 286543210987654321", text(pay2, R.id.payAcct_txt));
		poll();
		assertFalse(shown(pay2, R.id.txt_tips2_lay));
		server.markPaid(no, "buyer@example.com");
		poll();
		assertTrue(shown(pay2, R.id.txt_tips2_lay));
		// 1999 fen is 19.99.
		assertPaid(no, "2", 19.99, "buyer@example.com");
	}

	/** A barcode read while the QR code shows, whose payment gets no answer, is not taken as sent: the screen keeps the QR code, and the customer pays by it. */
	@Test
	public void barcodeWithNoAnswerLeavesTheQrCodeToPay() throws Exception {
		// Four runs: camera and laser scanner, each with Alipay and WeChat.
		for (String gear : new String[] { "camera", "urovo" }) {
			for (int channel : new int[] { R.id.bw_pay_alipay, R.id.bw_pay_weixin }) {
				Activity center = payCenter(gear, "800");
				click(center, channel);
				Activity pay = follow(center);
				// The screen class differs by gear, so pto is read by reflection from the public
				// field both have.
				String no = ((PosOrders.IposTotalOrder) pay.getClass().getField("pto").get(pay)).totalOrderSerialNbr;
				click(pay, R.id.grcode_scan);
				unreachable(() -> {
					try {
						if (gear.equals("urovo")) {
							laserScan("286543210987654321");
						} else {
							showCamera(pay, "286543210987654321");
						}
					} catch (Exception e) {
						throw new AssertionError(e);
					}
				});
				// The unanswered barcode shows no result; the QR code keeps the screen payable,
				// and the next poll after markPaid completes it with the QR payer shown.
				assertFalse(shown(pay, R.id.result_lay));
				server.markPaid(no, "buyer@example.com");
				poll();
				assertTrue(shown(pay, R.id.txt_tips2_lay));
				assertEquals("付款方 : buyer@example.com", text(pay, R.id.payAcct_txt));
			}
		}
	}

	/** A pay screen left while its QR code or a read barcode is still being sent starts nothing when the answer comes: it asks the channel nothing more and reads no more codes. */
	@Test
	public void payScreenLeftBeforeTheAnswerStartsNothing() throws Exception {
		// Twelve runs: two gears, three channels, and a QR code or a barcode as the pending
		// request.
		for (String gear : new String[] { "camera", "urovo" }) {
			for (int channel : new int[] { R.id.bw_pay_alipay, R.id.bw_pay_weixin, R.id.bw_pay_baidu }) {
				for (boolean barcode : new boolean[] { false, true }) {
					Activity center = payCenter(gear, "800");
					click(center, channel);
					Activity pay = follow(center);
					// the back-end answers only once the screen is left
					synchronized (server) {
						if (!barcode) {
							pay.findViewById(R.id.grcode_scan).performClick();
						} else if (gear.equals("urovo")) {
							RuntimeEnvironment.getApplication().sendBroadcast(new Intent("urovo.rcv.message")
									.putExtra("barocode", "286543210987654321".getBytes()).putExtra("length", 18));
						} else {
							aimCamera(pay, "286543210987654321");
						}
						shadowOf(Looper.getMainLooper()).idle();
						pay.findViewById(R.id.app_left_corner).performClick();
					}
					// Tasks are counted once the lock is released; settling, a poll, a laser scan
					// and a still-set camera image must then start none.
					int tasks = tasksStarted();
					settle();
					poll();
					laserScan("286543210987654321");
					System.clearProperty("ibossfree.camera");
					assertEquals(tasks, tasksStarted());
				}
			}
		}
	}

	/** The camera reads the customer's barcode again after its payment got no answer, and sends it once the network is back. */
	@Test
	public void cameraReadsAgainAfterABarcodeWithNoAnswer() throws Exception {
		for (int channel : new int[] { R.id.bw_pay_alipay, R.id.bw_pay_weixin }) {
			Activity center = payCenter("camera", "800");
			click(center, channel);
			Activity pay = follow(center);
			// The held code is read while the network is unreachable, so no result shows yet.
			unreachable(() -> {
				try {
					holdToCamera(pay, "286543210987654321");
				} catch (Exception e) {
					throw new AssertionError(e);
				}
			});
			assertFalse(shown(pay, R.id.result_lay));
			// Settling with the image still set lets the camera read it again and send it, so the
			// result shows once the property is cleared.
			settle();
			System.clearProperty("ibossfree.camera");
			assertTrue(shown(pay, R.id.result_lay));
		}
	}

	@Test
	public void weixinByQrCodeThenByBarcode() throws Exception {
		// The laser-scanner WeChat screen also offers a QR code; the 1500 fen are paid with
		// payType "3".
		Activity center = payCenter("urovo", "1500");
		click(center, R.id.bw_pay_weixin);
		PayWeixin2Activity pay2 = (PayWeixin2Activity) follow(center);
		String no = pay2.pto.totalOrderSerialNbr;
		click(pay2, R.id.grcode_scan);
		assertPicture(pay2, R.id.zbar_loadImg);
		poll();
		assertFalse(shown(pay2, R.id.txt_tips2_lay));
		server.markPaid(no, "wx-buyer");
		poll();
		assertEquals("微信结算成功", toast());
		assertTrue(shown(pay2, R.id.txt_tips2_lay));
		assertPaid(no, "3", 15, "wx-buyer");

		center = payCenter("camera", "2000");
		click(center, R.id.bw_pay_weixin);
		PayWeixinActivity pay = (PayWeixinActivity) follow(center);
		no = pay.pto.totalOrderSerialNbr;
		// The camera barcode shows the result at once; the paid tips wait for markPaid and a poll.
		showCamera(pay, "130123456789012345");
		assertTrue(shown(pay, R.id.result_lay));
		poll();
		assertFalse(shown(pay, R.id.txt_tips2_lay));
		server.markPaid(no, "wx-buyer");
		poll();
		assertTrue(shown(pay, R.id.txt_tips2_lay));
		assertPaid(no, "3", 20, "wx-buyer");
		File paper = printer();
		// This screen's print button is printBtn.
		click(pay, R.id.printBtn);
		assertTrue(printed(paper).contains("支付方式 ： 微信支付"));
	}

	@Test
	public void baiduByQrCodeThenByBarcode() throws Exception {
		// 660 fen is 6.6, paid with Baidu payType "6".
		Activity center = payCenter("camera", "660");
		click(center, R.id.bw_pay_baidu);
		PayBaiduActivity pay = (PayBaiduActivity) follow(center);
		String no = pay.pto.totalOrderSerialNbr;
		click(pay, R.id.grcode_scan);
		assertPicture(pay, R.id.zbar_loadImg);
		poll();
		assertFalse(shown(pay, R.id.txt_tips2_lay));
		server.markPaid(no, "13800000009");
		poll();
		assertEquals("百度钱包订单支付成功", toast());
		assertPaid(no, "6", 6.6, "13800000009");
		File paper = printer();
		click(pay, R.id.print_lay);
		assertTrue(printed(paper).contains("支付方式 ： 百度钱包"));

		center = payCenter("urovo", "300");
		click(center, R.id.bw_pay_baidu);
		PayBaidu2Activity pay2 = (PayBaidu2Activity) follow(center);
		no = pay2.pto.totalOrderSerialNbr;
		// Marked paid before the scan, so the scan's own request finds the order paid and success
		// shows without a poll.
		server.markPaid(no, "13800000009");
		laserScan("31234567890123456");
		assertEquals("百度钱包订单支付成功", toast());
		assertTrue(shown(pay2, R.id.txt_tips2_lay));
		assertPaid(no, "6", 3, "13800000009");
	}

	/** The channel's bill preference, set on the settings screens, lowers what its order charges. */
	@Test
	public void billPreferenceLowersTheChannelCharge() throws Exception {
		Activity main = mainScreen("camera");
		click(main, R.id.icon8);
		Activity settings = follow(main);
		click(settings, R.id.set_preference);
		Activity list = follow(settings);
		click(list, R.id.set_zf_view);
		Activity zf = follow(list);
		// The switch, option and 90 saved on this screen lower the Alipay charge below: 12.50 ×
		// 0.9 = 11.25.
		click(zf, R.id.zfb_swit1);
		click(zf, R.id.zfb_radioButton);
		type(zf, R.id.zfb_editText, "90");
		click(zf, R.id.zhekou_save);
		Activity center = payCenter(main, "1250");
		click(center, R.id.bw_pay_alipay);
		Activity pay = follow(center);
		click(pay, R.id.grcode_scan);
		assertTrue(text(pay, R.id.zbarmoney_txt).endsWith("订单支付金额:￥ 12.50\n实际支付金额:￥ 11.25"));
	}

	/** Member cards pay by their rules: a consumer card pays it all, a recharge card what its balance holds and cash the rest; an empty card is refused, a deleted one is not charged; a points card taken to the pay centre and back leaves the other kinds usable, and the card screen closes once the rest is paid there. */
	@Test
	public void memberCardPaysByItsRules() throws Exception {
		Activity center = payCenter("camera", "3000");
		// A consumer card holding 50 covers the whole 30, leaving ￥ 0.00 due and 20 on the card.
		String consumer = card("2", "initMoney", "50");
		click(center, R.id.bw_pay_bond);
		PayBondActivity bond = (PayBondActivity) follow(center);
		showCamera(bond, consumer);
		assertEquals("￥ 0.00", text(bond, R.id.paybalance_txt));
		click(bond, R.id.submits_btn);
		assertEquals("消费成功", toast());
		assertTrue(bond.isFinishing());
		assertTrue(center.isFinishing());
		assertPaid(bond.pto.totalOrderSerialNbr, "4", 30, consumer);
		assertEquals(20, cardBalance(consumer), 0);

		center = payCenter("urovo", "15000");
		// The recharge card covers 120 of the 150, as the 30 left due shows; the rest is paid in
		// cash on the next screen, the two bargains sum to 150 and the card ends empty.
		String recharge = card("0", "rechargeRule", "100:20");
		click(center, R.id.bw_pay_bond);
		PayBond2Activity bond2 = (PayBond2Activity) follow(center);
		laserScan(recharge);
		assertEquals("￥ 30.00", text(bond2, R.id.paybalance_txt));
		click(bond2, R.id.submits_btn);
		Activity rest = follow(bond2);
		assertEquals("￥ 30.00", text(rest, R.id.money_txt));
		click(rest, R.id.pay_xianjin);
		PayCashActivity cash = (PayCashActivity) follow(rest);
		click(cash, R.id.submit_btn);
		assertTrue(rest.isFinishing());
		Till.Order o = server.tillOrder(cash.pto.totalOrderSerialNbr);
		assertEquals("1", o.state);
		assertEquals(150, o.bargains.get(0).cost + o.bargains.get(1).cost, 0);
		assertEquals(0, cardBalance(recharge), 0);

		center = payCenter("camera", "1000");
		// This card's 5 is spent on the server, so the app finds it empty and keeps 10.00 due.
		String empty = card("2", "initMoney", "5");
		Map<String, String> f = new HashMap<String, String>();
		f.put("method", "bawo.icard.api.consume");
		f.put("merchantId", merchant.merchantId);
		f.put("money", "5");
		f.put("consumeCardId", empty);
		server.answer(f);
		click(center, R.id.bw_pay_bond);
		bond = (PayBondActivity) follow(center);
		showCamera(bond, empty);
		assertEquals("消费卡余额不足", toast());
		assertEquals("￥ 10.00", text(bond, R.id.paybalance_txt));
		// A second card covers the 10 and is deleted from the list, bringing 10.00 back; the kept
		// card then pays alone, leaving 50 on the deleted card and 20 on the kept one.
		String deleted = card("2", "initMoney", "50");
		String kept = card("2", "initMoney", "30");
		showCamera(bond, deleted);
		assertEquals("￥ 0.00", text(bond, R.id.paybalance_txt));
		ListView cards = (ListView) bond.findViewById(R.id.listview);
		cards.getAdapter().getView(0, null, cards).findViewById(R.id.delete_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.select_dialog_confirm).performClick();
		assertEquals("￥ 10.00", text(bond, R.id.paybalance_txt));
		showCamera(bond, kept);
		click(bond, R.id.submits_btn);
		assertEquals("消费成功", toast());
		assertEquals(50, cardBalance(deleted), 0);
		assertEquals(20, cardBalance(kept), 0);

		center = payCenter("camera", "3000");
		String points = card("3", "scoreRule", "1");
		String low = card("2", "initMoney", "10");
		click(center, R.id.bw_pay_bond);
		// next returns the card screen's controller, so the test can stop and restart it as
		// Android does while the rest screen covers it.
		ActivityController<?> paying = next(center);
		// The points card leaves the whole 30 to pay elsewhere; after backing out and resuming, a
		// consumer card with 10 still works, leaving 20 due.
		showCamera(paying.get(), points);
		click(paying.get(), R.id.submits_btn);
		rest = follow(paying.get());
		paying.pause().stop();
		click(rest, R.id.app_left_corner);
		paying.restart().start().resume();
		showCamera(paying.get(), low);
		assertEquals("￥ 20.00", text(paying.get(), R.id.paybalance_txt));
		click(paying.get(), R.id.submits_btn);
		rest = follow(paying.get());
		paying.pause().stop();
		// Paying the rest in cash and then resuming the card screen finds it finishing.
		click(rest, R.id.pay_xianjin);
		click(follow(rest), R.id.submit_btn);
		paying.restart().start().resume();
		assertTrue(paying.get().isFinishing());
	}

	/** Cards and coupons are paid through the pay centre: it pays, sets ok and type, and returns to the screen that sent it; a refused cash save sets no ok. */
	@Test
	public void payCentreReturnsToTheCardOrCouponScreen() throws Exception {
		mainScreen("camera");
		// ok is a static flag, so it is reset before each payment this test checks.
		BaseApplication.ok = false;
		// With FORM set to OUT the member-card button is hidden.
		PayCenterActivity center = launch(PayCenterActivity.class, new Intent().putExtra("MONEY", "50.00").putExtra("FORM", "OUT"));
		assertEquals(View.GONE, center.findViewById(R.id.bw_pay_bond).getVisibility());
		click(center, R.id.bw_pay_cash);
		Activity cash = follow(center);
		click(cash, R.id.submit_btn);
		assertTrue(BaseApplication.ok);
		// The cash payment sets ok and type Xianjin and closes both screens.
		assertEquals("Xianjin", BaseApplication.type);
		assertTrue(cash.isFinishing());
		assertTrue(center.isFinishing());
		assertPaid(((PayCashActivity) cash).pto.totalOrderSerialNbr, "5", 50, "现金");
		BaseApplication.ok = false;
		// Relaunching cash with the now-paid order is refused as already completed, and ok stays
		// false.
		cash = launch(PayCashActivity.class, new Intent().putExtra("MONEY", "50.00").putExtra("POSORDERS", ((PayCashActivity) cash).pto));
		click(cash, R.id.submit_btn);
		assertEquals("订单已完成，不能重复支付", toast());
		assertFalse(BaseApplication.ok);
	}

	@Test
	public void amountKeysAndPermissionAreChecked() throws Exception {
		// Signed in through the harness's mainScreen without the settings the one-argument
		// overload saves; cash is refused at the end with the no-permission toast.
		Activity main = mainScreen();
		click(main, R.id.icon2);
		Tabbar1Activity till = (Tabbar1Activity) follow(main);
		click(till, R.id.num_xh);
		// Confirming with nothing entered, then with only 0, is refused.
		click(till, R.id.num_bs_on);
		assertEquals("请输入金额！", toast());
		click(till, R.id.num_0);
		assertEquals("请输入正确金额！", toast());
		// Eight nines fill 999999.99, eight digits; a ninth is refused and the amount kept.
		for (int i = 0; i < 8; i++) {
			click(till, R.id.num_9);
		}
		click(till, R.id.num_9);
		assertEquals("金额不能大于八位数字！", toast());
		assertEquals("999999.99", text(till, R.id.tv_amount));
		// Backspace drops the last digit, num_xh clears to 0.00, and 5 then reads 0.05, so digits
		// fill from the fen end.
		click(till, R.id.num_backspace1);
		assertEquals("99999.99", text(till, R.id.tv_amount));
		click(till, R.id.num_xh);
		assertEquals("0.00", text(till, R.id.tv_amount));
		click(till, R.id.num_5);
		click(till, R.id.num_bs_on);
		Activity center = follow(till);
		assertEquals("￥ 0.05", text(center, R.id.money_txt));
		click(center, R.id.bw_pay_cash);
		assertEquals("此功能暂时无权限访问", toast());
	}

	@Test
	public void refusedPaymentsAndPrintingWithoutPrinter() throws Exception {
		Activity center = payCenter("urovo", "300");
		click(center, R.id.bw_pay_baidu);
		PayBaidu2Activity baidu = (PayBaidu2Activity) follow(center);
		// The first scan before payment toasts that the customer has not confirmed; a second,
		// unreachable, adds no toast and leaves the order at state "0".
		laserScan("31234567890123456");
		assertEquals("顾客尚未确认付款", toast());
		int toasts = ShadowToast.shownToastCount();
		unreachable(() -> laserScan("31234567890123456"));
		assertEquals(toasts, ShadowToast.shownToastCount());
		assertFalse(shown(baidu, R.id.txt_tips2_lay));
		assertEquals("0", server.tillOrder(baidu.pto.totalOrderSerialNbr).state);

		// Direct calls: completing an unpaid order, precreate with a negative fee, and precreate
		// for an unknown order number each get their refusal message.
		Map<String, String> f = new HashMap<String, String>();
		f.put("method", "bawo.ipos.api.tradeGeneral.updateIposTotalOrder");
		f.put("merchantId", merchant.merchantId);
		f.put("totalOrderSerialNbr", baidu.pto.totalOrderSerialNbr);
		assertEquals("订单尚未支付", server.answer(f).get("message").asText());
		f.put("method", "bawo.ipos.api.trade.precreate");
		f.put("totalFee", "-1");
		assertEquals("金额不正确", server.answer(f).get("message").asText());
		f.put("totalFee", "3.00");
		f.put("totalOrderSerialNbr", "404");
		assertEquals("订单不存在", server.answer(f).get("message").asText());

		// With no printer service the print button toasts that the device is not connected and
		// starts BluetoothPrintActivity.
		Variable.mBTService = null;
		click(baidu, R.id.printBtn);
		assertEquals("调用远程蓝牙打印机失败，设备未连接", toast());
		assertEquals(BluetoothPrintActivity.class.getName(), shadowOf(baidu).getNextStartedActivity().getComponent().getClassName());
		// Once the order is paid, the same scan succeeds.
		server.markPaid(baidu.pto.totalOrderSerialNbr, "13800000009");
		laserScan("31234567890123456");
		assertEquals("百度钱包订单支付成功", toast());
		assertTrue(shown(baidu, R.id.txt_tips2_lay));

		center = payCenter("camera", "300");
		click(center, R.id.bw_pay_baidu);
		PayBaiduActivity camera = (PayBaiduActivity) follow(center);
		// Camera variant: one read toasts not confirmed, an unreachable read adds no toast, a held
		// code toasts again, and after markPaid settling with the code still held reads it once
		// more and succeeds.
		showCamera(camera, "31234567890123456");
		settle();
		assertEquals("顾客尚未确认付款", toast());
		toasts = ShadowToast.shownToastCount();
		unreachable(() -> {
			try {
				showCamera(camera, "31234567890123456");
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
		assertEquals(toasts, ShadowToast.shownToastCount());
		holdToCamera(camera, "31234567890123456");
		assertEquals("顾客尚未确认付款", toast());
		server.markPaid(camera.pto.totalOrderSerialNbr, "13800000009");
		settle();
		System.clearProperty("ibossfree.camera");
		assertEquals("百度钱包订单支付成功", toast());
	}
}
