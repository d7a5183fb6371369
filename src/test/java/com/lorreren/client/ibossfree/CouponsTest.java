/*
 * Drives the coupon screens of the app end to end under Robolectric against a local HTTP server
 * whose Coupons model the assertions read back. Each test signs a merchant in or opens the coupons
 * area, seeds coupon types and coupons by posting API form fields straight to the server, then
 * clicks through the activities and checks their texts, toasts and the server's stored state. The
 * helpers at the end build those requests and the inputs that the scan screens read: a QR picture
 * file named by a system property, or a scanner broadcast. Static state (the camera property,
 * BSUser.scanGear and BaseApplication.ok/type) is set by some tests and reset after each one, so
 * no test depends on another's run.
 */
package com.lorreren.client.ibossfree;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lorreren.client.ibossfree.activity.Tabbar3Activity;
import com.lorreren.client.ibossfree.activity.coupon.DisplayCardActivity;
import com.lorreren.client.ibossfree.activity.coupon.HelpActivity;
import com.lorreren.client.ibossfree.activity.coupon.MakeSuccessActivity;
import com.lorreren.client.ibossfree.activity.coupon.QuanAdministrationActivity;
import com.lorreren.client.ibossfree.activity.coupon.RefundActivity;
import com.lorreren.client.ibossfree.activity.coupon.SeeDetailsActivity;
import com.lorreren.client.ibossfree.activity.coupon.ScanActivity;
import com.lorreren.client.ibossfree.activity.coupon.SendPhoneActivity;
import com.lorreren.client.ibossfree.activity.coupon.SendSuccseeActivity;
import com.lorreren.client.ibossfree.activity.pos.PayCenterActivity;
import com.lorreren.client.util.config.BSUser;
import com.nostra13.universalimageloader.core.ImageLoader;

import stubserver.Coupons;

/**
 * Inherits the server, merchant, sign-in and screen-driving helpers (click, follow, type, toast,
 * settle and others) from AppHarness; every test here runs in the Robolectric environment.
 */
@RunWith(RobolectricTestRunner.class)
public class CouponsTest extends AppHarness {

	/** Leaves no picture before the camera, the camera as scanner and no payment behind. */
	@After
	public void putBack() {
		// These four values are static or singleton state that outlives one test; resetting them
		// keeps a camera picture, a scanner mode or a finished payment from leaking into the next
		// test's screens.
		System.clearProperty("ibossfree.camera");
		BSUser.getInstance(RuntimeEnvironment.getApplication()).scanGear = "";
		BaseApplication.ok = false;
		BaseApplication.type = null;
	}

	// jobs

	/** Each kind of coupon is made through its form and the preview, and then shows in the list. */
	@Test
	public void makeEachKind() throws Exception {
		// An empty scanGear leaves the area without the hardware scanner mode used in useRefused.
		Activity area = couponsArea("");
		Activity form = form(area, R.id.experience_come);
		type(form, R.id.exerience_name_editText, "免费试吃");
		type(form, R.id.exerience_num_editText, "0");
		type(form, R.id.exerience_remarks_editText, "每桌一张");
		click(form, R.id.exerience_ok_btn);
		Activity preview = follow(form);
		// The experience coupon was made with count "0" and no validity chosen, which the preview
		// shows as unlimited and long-term; it shows no face value line.
		assertTrue(visibleTexts(preview).containsAll(asList("免费试吃", "体验券", "长期有效", "无限发放", "每桌一张")));
		assertFalse(visibleTexts(preview).contains("面值"));
		click(preview, R.id.submit_btn);
		Activity done = follow(preview);
		click(done, R.id.submit_btn);
		// Pressing submit on the success screen closes it together with the preview and form, so
		// the next form is opened from the same area.
		assertTrue(done.isFinishing() && preview.isFinishing() && form.isFinishing());

		form = form(area, R.id.voucher_come);
		type(form, R.id.voucher_money_editText, "50");
		type(form, R.id.voucher_price_editText, "45");
		type(form, R.id.voucher_number_editText, "100");
		click(form, R.id.voucher_issued);
		type(form, R.id.voucher_time_editText, "30");
		type(form, R.id.voucher_num_editText, "100");
		type(form, R.id.voucher_remarks_editText, "满100可用");
		click(form, R.id.voucher_redo1);
		click(form, R.id.submit_btn);
		preview = follow(form);
		// Amounts typed as integers come back formatted as doubles: 50 becomes "50.0元代金券" and
		// "￥50.0", 45 becomes "￥45.0", and the minimum spend 100 becomes "￥100.0"; validity 30
		// after voucher_issued reads as issued-plus-30-days.
		assertTrue(visibleTexts(preview).containsAll(asList("50.0元代金券", "代金券", "￥50.0", "￥45.0", "￥100.0",
				"下发30天有效", "100张", "支持期限内退款")));
		click(preview, R.id.submit_btn);
		click(follow(preview), R.id.submit_btn);

		form = form(area, R.id.discount_come);
		type(form, R.id.discount_name_editText, "九折");
		type(form, R.id.discount_proportion_editText, "90");
		click(form, R.id.discount_co);
		// Months passed to pickDate count from 0, so (2030, 0, 1) and (2030, 11, 31) show as
		// 2030-01-01 and 2030-12-31.
		pickDate(form, R.id.discount_left_time, 2030, 0, 1);
		pickDate(form, R.id.discount_righ_time, 2030, 11, 31);
		type(form, R.id.discount_num_editText, "10");
		type(form, R.id.discount_remarks_editText, "周末不可用");
		click(form, R.id.submit_btn);
		preview = follow(form);
		assertTrue(visibleTexts(preview).containsAll(asList("九折", "90%", "2030-01-01到2030-12-31内有效", "10张")));
		click(preview, R.id.submit_btn);
		done = follow(preview);
		assertEquals(MakeSuccessActivity.class, done.getClass());
		click(done, R.id.back_btn);
		Activity list = follow(done);
		assertEquals(QuanAdministrationActivity.class, list.getClass());
		// Row 2 is the third type in the list, the discount made last, so the list shows types in
		// creation order.
		assertEquals("九折", row(list, R.id.administration_listView, 2, R.id.administration_itme_name));
		assertEquals("2030-01-01到2030-12-31内有效", row(list, R.id.administration_listView, 2, R.id.administration_itme_time));

		List<Coupons.CouponType> types = coupons().typesOf(merchant.merchantId);
		// The server files the three forms under sorts "1", "2" and "3" in the order they were
		// made, and keeps the voucher's 30 days as validityDay.
		assertEquals(asList("1", "2", "3"), asList(types.get(0).sort, types.get(1).sort, types.get(2).sort));
		assertEquals(Integer.valueOf(30), types.get(1).validityDay);
	}

	/** A type's detail: sending is stopped and resumed, and its terms are changed in its form. */
	@Test
	public void seeAndChangeAType() throws Exception {
		Activity area = couponsArea("");
		// Seeds a discount type with fixed dates directly on the server, so the list opened below
		// holds just this one type at position 0.
		String id = addType("3", "九折", "consumeDiscount", "90", "validityType", "2", "validityStartDay", "2030-01-01",
				"validityEndDay", "2030-12-31", "initNum", "10");
		click(area, R.id.mainlay3);
		Activity list = follow(area);
		Activity detail = pick(list, R.id.administration_listView, 0);
		assertTrue(visibleTexts(detail).containsAll(asList("查看详情", "九折", "折扣券", "90%", "2030-01-01到2030-12-31内有效",
				"10张", "停发", "修改信息", "查看已售券")));
		// The same button toggles sending: the first click stores status "0" and relabels it, the
		// second stores "1" and restores the labels.
		click(detail, R.id.cdisplay_yes_btn);
		assertEquals("停发成功", toast());
		assertEquals("0", coupons().typesOf(merchant.merchantId).get(0).status);
		assertEquals(asList("已停发", "恢复"), texts(detail, R.id.cdisplay_yes_text, R.id.cdisplay_yes_btn));
		click(detail, R.id.cdisplay_yes_btn);
		assertEquals("恢复成功", toast());
		assertEquals("1", coupons().typesOf(merchant.merchantId).get(0).status);
		assertEquals(asList("正常", "停发"), texts(detail, R.id.cdisplay_yes_text, R.id.cdisplay_yes_btn));

		click(detail, R.id.display_card_break);
		Activity form = follow(detail);
		assertTrue(visibleTexts(form).containsAll(asList("修改劵", "九折", "90", "2030-01-01", "2030-12-31")));
		type(form, R.id.discount_proportion_editText, "85");
		click(form, R.id.submit_btn);
		assertEquals(QuanAdministrationActivity.class, follow(form).getClass());
		Coupons.CouponType t = coupons().typesOf(merchant.merchantId).get(0);
		// Editing keeps the same icouponTypeId and the validity type while the discount changes
		// from 90 to 85.
		assertEquals(id, t.icouponTypeId);
		assertEquals(Integer.valueOf(85), t.consumeDiscount);
		assertEquals("2", t.validityType);
	}

	/** A voucher's form, opened from its detail, changes its price and keeps its refund rule. */
	@Test
	public void changeAVoucher() throws Exception {
		signIn();
		String id = voucher("1");
		// Extra "ST" "2" with the type id opens the type's detail screen; the form opened from it
		// is prefilled with the voucher's name, face value and price.
		Activity detail = launch(DisplayCardActivity.class, new Intent().putExtra("ST", "2").putExtra("ID", id));
		click(detail, R.id.display_card_break);
		Activity form = follow(detail);
		assertTrue(visibleTexts(form).containsAll(asList("修改卡劵", "50元代金券", "50.0", "45.0")));
		type(form, R.id.voucher_price_editText, "40");
		click(form, R.id.submit_btn);
		assertEquals(QuanAdministrationActivity.class, follow(form).getClass());
		Coupons.CouponType t = coupons().typesOf(merchant.merchantId).get(0);
		assertEquals(Double.valueOf(40), t.saleMoney);
		// Only the price was retyped, so the refund flag given at creation stays "1" and no
		// minimum spend is stored.
		assertEquals("1", t.isBack);
		assertNull(t.minConsumeMoney);
	}

	/** A coupon is sent to a phone from the list of types being sent. */
	@Test
	public void sendToAPhone() throws Exception {
		Activity area = couponsArea("");
		String id = free("免费试吃");
		String stopped = free("停发的券");
		// Stopping the second type before the list opens leaves one sendable type, which the count
		// below checks.
		post("method", "bawo.icoupon.api.updateIcouponType", "icouponTypeId", stopped, "status", "0");
		click(area, R.id.mainlay1);
		Activity list = follow(area);
		assertTrue(visibleTexts(list).contains("发放优惠券"));
		assertEquals(1, count(list, R.id.administration_listView));
		Activity send = pick(list, R.id.administration_listView, 0);
		type(send, R.id.phne, "13812345678");
		click(send, R.id.submit_btn);
		assertEquals("发券成功", toast());
		Activity done = follow(send);
		assertTrue(visibleTexts(done).contains("您成功发放“免费试吃”一张给13812345678"));
		// The success screen prefixes the coupon number with "卡号:"; stripping it gives the id to
		// look the coupon up on the server.
		Coupons.Coupon c = coupons().coupon(texts(done, R.id.send_snum).get(0).replace("卡号:", ""));
		assertEquals(id, c.type.icouponTypeId);
		assertEquals("13812345678", c.member.phone);
		// A freshly sent coupon has status "0"; the scanning and refund tests see it turn "1" when
		// used and "2" when refunded.
		assertEquals("0", c.status);
	}

	/** The merchant's QR code: the stand-in answers a picture address that the screen hands to the image loader. */
	@Test
	public void merchantQrCode() throws Exception {
		Activity area = couponsArea("");
		click(area, R.id.mainlay3);
		Activity list = follow(area);
		click(list, R.id.ddadm_titleScan);
		Activity code = follow(list);
		// Reads the address the image loader was asked to load into the code view rather than any
		// loaded picture.
		String shown = ImageLoader.getInstance().getLoadingUriForView((ImageView) code.findViewById(R.id.code_img));
		// startsWith lets the address carry anything after the .png path; the shown address is the
		// failure message.
		assertTrue(shown, shown.startsWith("http://127.0.0.1:" + server.port() + "/qrcode/merchant/" + merchant.merchantId + ".png"));
	}

	/** A coupon is used by scanning it with the camera; its detail then shows it used. */
	@Test
	public void useByScanning() throws Exception {
		Activity area = couponsArea("");
		Coupons.Coupon c = send(free("免费试吃"), "13812345678");
		// Must run before the scan screen opens so the encoded coupon code is the picture that
		// screen gets.
		camera(c.qrcode);
		click(area, R.id.btn2_scanImg);
		Activity scan = follow(area);
		assertTrue(visibleTexts(scan).contains("核销"));
		// The scan screen starts the result screen on its own once the picture is read, with no
		// click in between.
		Activity used = follow(scan);
		assertTrue(visibleTexts(used).containsAll(asList("券号:" + c.icouponId, "券名:免费试吃")));
		// c is the server's record, so its status reads the change the scan made.
		assertEquals("1", c.status);

		click(area, R.id.btn2_searchImg);
		Activity search = follow(area);
		click(search, R.id.titleScan);
		// The title button starts one screen, which in turn starts the detail, hence the two
		// follows.
		Activity detail = follow(follow(search));
		assertTrue(visibleTexts(detail).containsAll(asList("免费试吃", c.icouponId, "13812345678", "长期有效", "已使用")));
	}

	/** A voucher is refunded after scanning it: the screen shows what is paid back. */
	@Test
	public void refund() throws Exception {
		Activity area = couponsArea("");
		Coupons.Coupon c = send(voucher("1"), "13812345678");
		camera(c.qrcode);
		click(area, R.id.mainlay6);
		Activity scan = follow(area);
		assertTrue(visibleTexts(scan).contains("退款"));
		// peek reads the refund intent without taking it, so follow(scan) below can still open the
		// same screen.
		Intent toRefund = shadowOf(scan).peekNextStartedActivity();
		// A first launch made while the server can't be reached must end in the network error
		// toast checked next; the real refund screen is opened afterwards.
		unreachable(() -> launch(RefundActivity.class, toRefund));
		assertEquals("请检查网络！！！", toast());
		Activity refund = follow(scan);
		// The refund amount is the 45 sale price, not the 50 face value.
		assertEquals(asList("45.0", "13812345678", "50元代金券"), texts(refund, R.id.refund_money, R.id.refund_phone, R.id.refund_name));
		click(refund, R.id.submit_btn);
		Activity done = follow(refund);
		assertTrue(visibleTexts(done).containsAll(asList("退款金额为  : ￥45.0", "券名：50元代金券", "券号:" + c.icouponId)));
		// Status "2" marks the coupon refunded on the server.
		assertEquals("2", c.status);
	}

	/** The records of used coupons, a type's sold coupons, a phone's coupons and the members with theirs. */
	@Test
	public void recordsAndMembers() throws Exception {
		Activity area = couponsArea("");
		String id = free("免费试吃");
		Coupons.Coupon used = send(id, "13812345678");
		Coupons.Coupon other = send(id, "13987654321");
		// Only the first coupon is used, so today's records hold exactly one row with its phone.
		post("method", "bawo.icoupon.api.useIcoupon", "qrcode", used.qrcode, "merchantId", merchant.merchantId);

		click(area, R.id.mainlay4);
		Activity records = follow(area);
		click(records, R.id.record_today_txt);
		assertEquals(1, count(records, R.id.pay_listview));
		assertEquals("13812345678", row(records, R.id.pay_listview, 0, R.id.list1_phone));

		// The sold-coupons list of a type is reached from its detail's submit button and counts
		// both coupons sent.
		Activity sold = launch(DisplayCardActivity.class, new Intent().putExtra("ST", "2").putExtra("ID", id));
		click(sold, R.id.submit_btn);
		sold = follow(sold);
		assertTrue(visibleTexts(sold).contains("已经发售2张"));
		type(sold, R.id.member_management_search_edt, "13987654321");
		click(sold, R.id.member_management_search_btn);
		// Searching by the second phone narrows the list to that phone's single coupon.
		assertEquals("券号：" + other.icouponId, row(sold, R.id.member_management_listView, 0, R.id.member_details_itme_num));
		assertEquals(1, count(sold, R.id.member_management_listView));

		click(area, R.id.btn2_searchImg);
		Activity search = follow(area);
		type(search, R.id.sss, "13812345678");
		click(search, R.id.sss_ook);
		assertEquals("券号：" + used.icouponId, row(search, R.id.sss_listView, 0, R.id.member_details_itme_num));

		click(area, R.id.mainlay5);
		Activity members = follow(area);
		// Two distinct phones were sent coupons, so the member count is 2 and the first row is the
		// first phone.
		assertTrue(visibleTexts(members).contains("截止当前会员数量:2"));
		assertEquals("13812345678", row(members, R.id.member_management_listView, 0, R.id.member_management_itme_name));
		Activity member = pick(members, R.id.member_management_listView, 0);
		assertTrue(visibleTexts(member).contains("会员账户：13812345678"));
		assertEquals("券号：" + used.icouponId, row(member, R.id.member_management_details_listView, 0, R.id.member_details_itme_num));
	}

	/** The help screen loads the page that the code names. */
	@Test
	public void help() {
		Activity help = launch(HelpActivity.class);
		// The URL is an asset packaged with the app; the shadow's last loaded URL is the one
		// checked, so no page is fetched.
		assertEquals("file:///android_asset/questions.html", shadowOf((WebView) help.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	// rules and error paths

	/** The forms refuse missing or bad input with their messages; the stand-in refuses terms out of range. */
	@Test
	public void makeRefusesBadInput() throws Exception {
		Activity area = couponsArea("");
		Activity form = form(area, R.id.experience_come);
		// The experience form checks its fields in a fixed order, name, count, remarks, then
		// dates, so each click reports the first still missing.
		click(form, R.id.exerience_ok_btn);
		assertEquals("创建的劵名不能为空！！", toast());
		type(form, R.id.exerience_name_editText, "试吃");
		click(form, R.id.exerience_ok_btn);
		assertEquals("发券数量不能为空！！", toast());
		type(form, R.id.exerience_num_editText, "1");
		click(form, R.id.exerience_ok_btn);
		assertEquals("说明不能为空！！", toast());
		// Choosing issued validity without a day count, then custom validity without dates, each
		// gives its own message.
		click(form, R.id.exerience_issued);
		click(form, R.id.exerience_ok_btn);
		assertEquals("有效日期不能为空！！", toast());
		click(form, R.id.exerience_co);
		click(form, R.id.exerience_ok_btn);
		assertEquals("请选着正确的有效时间！！", toast());

		form = form(area, R.id.voucher_come);
		click(form, R.id.submit_btn);
		assertEquals("创建的劵名不能为空！！", toast());
		type(form, R.id.voucher_name_editText, "代金券");
		click(form, R.id.submit_btn);
		assertEquals("面值金额不能为空！！", toast());
		type(form, R.id.voucher_money_editText, "50");
		click(form, R.id.submit_btn);
		assertEquals("售价不能为空！！", toast());
		// "0" as price passes the empty check but fails a separate zero check.
		type(form, R.id.voucher_price_editText, "0");
		click(form, R.id.submit_btn);
		assertEquals("售价不能为0", toast());
		// a lone "." is no amount: the price and face value count as missing, the minimum spend is left out
		type(form, R.id.voucher_price_editText, ".");
		click(form, R.id.submit_btn);
		assertEquals("售价不能为空！！", toast());
		type(form, R.id.voucher_money_editText, ".");
		assertEquals("", ((TextView) form.findViewById(R.id.voucher_name_editText)).getText().toString());
		type(form, R.id.voucher_name_editText, "代金券");
		click(form, R.id.submit_btn);
		assertEquals("面值金额不能为空！！", toast());
		type(form, R.id.voucher_money_editText, "50");
		type(form, R.id.voucher_price_editText, "45");
		type(form, R.id.voucher_number_editText, ".");
		type(form, R.id.voucher_num_editText, "1");
		type(form, R.id.voucher_remarks_editText, "说明");
		click(form, R.id.submit_btn);
		// The preview hides the minimum spend row, since the "." spend is left out.
		assertFalse(follow(form).findViewById(R.id.display_consumption_type).isShown());

		form = form(area, R.id.discount_come);
		type(form, R.id.discount_name_editText, "折扣");
		click(form, R.id.submit_btn);
		assertEquals("折扣比例不能为空！！", toast());
		// The form accepts 120, so the out-of-range discount is refused by the server at the
		// preview's submit, not by the form.
		type(form, R.id.discount_proportion_editText, "120");
		type(form, R.id.discount_num_editText, "0");
		type(form, R.id.discount_remarks_editText, "说明");
		click(form, R.id.submit_btn);
		Activity preview = follow(form);
		click(preview, R.id.submit_btn);
		assertEquals("折扣比例应在0到100之间", toast());
		type(form, R.id.discount_proportion_editText, "80");
		click(form, R.id.discount_co);
		// Start 2030-06-01 after end 2030-01-01 also passes the form; the server answers with the
		// date-order message.
		pickDate(form, R.id.discount_left_time, 2030, 5, 1);
		pickDate(form, R.id.discount_righ_time, 2030, 0, 1);
		click(form, R.id.submit_btn);
		preview = follow(form);
		click(preview, R.id.submit_btn);
		assertEquals("结束日期不能早于开始日期", toast());
		// A refused submit starts no success screen.
		assertNull(shadowOf(preview).getNextStartedActivity());
		// Every attempt above was refused, so the merchant has no types at all.
		assertEquals(0, coupons().typesOf(merchant.merchantId).size());
	}

	/** A type with coupons out can't be changed any more; an unknown type is refused. */
	@Test
	public void changeRefusedOnceSent() throws Exception {
		signIn();
		String id = free("免费试吃");
		send(id, "13812345678");
		Activity detail = launch(DisplayCardActivity.class, new Intent().putExtra("ST", "2").putExtra("ID", id));
		// Once a coupon of the type is out, the detail hides its edit entry.
		assertFalse(visibleTexts(detail).contains("修改信息"));
		// The server itself refuses the edit too, and the stored name is unchanged.
		ObjectNode n = post("method", "bawo.icoupon.api.updateIcouponType", "icouponTypeId", id, "name", "新名字",
				"validityType", "0", "initNum", "0");
		assertEquals("该券已发放，不能修改", n.get("message").asText());
		assertEquals("免费试吃", coupons().typesOf(merchant.merchantId).get(0).name);

		// An id that no type has makes the detail screen report a missing type.
		launch(DisplayCardActivity.class, new Intent().putExtra("ST", "2").putExtra("ID", "T999"));
		assertEquals("优惠券类型不存在", toast());
	}

	/** Sending checks the phone; a stopped or used-up type is refused, and a stopped one is sent once resumed; a voucher is sent once paid at the till. */
	@Test
	public void sendRules() throws Exception {
		signIn();
		// initNum "1" caps the type at one coupon, so the send at 403 uses it up.
		String one = addType("1", "限量券", "validityType", "0", "initNum", "1");
		Activity send = launch(SendPhoneActivity.class, new Intent().putExtra("ID", one));
		click(send, R.id.submit_btn);
		assertEquals("输入的手机号不能为空！！！", toast());
		// A five-digit number is refused as a phone before any request is made.
		type(send, R.id.phne, "12345");
		click(send, R.id.submit_btn);
		assertEquals("请输入正确的手机号！！！", toast());
		send(one, "13812345678");
		type(send, R.id.phne, "13987654321");
		click(send, R.id.submit_btn);
		assertEquals("该券已发完", toast());
		post("method", "bawo.icoupon.api.updateIcouponType", "icouponTypeId", one, "status", "0");
		send = launch(SendPhoneActivity.class, new Intent().putExtra("ID", one));
		type(send, R.id.phne, "13987654321");
		click(send, R.id.submit_btn);
		assertEquals("该券已停发", toast());
		String stopped = free("免费试吃");
		post("method", "bawo.icoupon.api.updateIcouponType", "icouponTypeId", stopped, "status", "0");
		send = launch(SendPhoneActivity.class, new Intent().putExtra("ID", stopped));
		type(send, R.id.phne, "13987654321");
		// This click is made while the type is stopped; after it is resumed, the same screen sends
		// on the next click without being relaunched.
		click(send, R.id.submit_btn);
		post("method", "bawo.icoupon.api.updateIcouponType", "icouponTypeId", stopped, "status", "1");
		click(send, R.id.submit_btn);
		assertEquals("发券成功", toast());
		assertEquals("13987654321", coupons().coupon(texts(follow(send), R.id.send_snum).get(0).replace("卡号:", "")).member.phone);

		// With no finished payment, a voucher's send goes to the till first, carrying the 45 sale
		// price as MONEY.
		BaseApplication.ok = false;
		ActivityController<SendPhoneActivity> paying = Robolectric.buildActivity(SendPhoneActivity.class,
				new Intent().putExtra("ID", voucher("1"))).setup();
		type(paying.get(), R.id.phne, "13987654321");
		click(paying.get(), R.id.submit_btn);
		// getNextStartedActivity takes this intent, so follow after the payment returns the
		// success screen instead.
		Intent till = shadowOf(paying.get()).getNextStartedActivity();
		assertEquals(PayCenterActivity.class.getName(), till.getComponent().getClassName());
		assertEquals("45.0", till.getStringExtra("MONEY"));
		BaseApplication.ok = true;
		BaseApplication.type = "Xianjin";
		// Pausing and resuming after ok and type are set stands for coming back from the till with
		// a cash payment; the screen then sends the coupon.
		paying.pause().stop().restart().start().resume();
		settle();
		Activity done = follow(paying.get());
		assertEquals(SendSuccseeActivity.class, done.getClass());
		assertEquals("13987654321", coupons().coupon(texts(done, R.id.send_snum).get(0).replace("卡号:", "")).member.phone);
	}

	/** Using a coupon twice (back on the scan screen from the success screen), an unknown one, another shop's or one not yet valid is refused; the screen closes. */
	@Test
	public void useRefused() throws Exception {
		// scanGear "urovo" puts the scan screen in the mode that reads the broadcasts sent by
		// scanGun.
		Activity area = couponsArea("urovo");
		Coupons.Coupon c = send(free("免费试吃"), "13812345678");
		Coupons.Coupon later = send(addType("1", "明年的券", "validityType", "2", "validityStartDay", "2099-01-01",
				"validityEndDay", "2099-12-31", "initNum", "0"), "13812345678");
		click(area, R.id.btn2_scanImg);
		// Building the scan screen from the area's started intent gives a controller, so it can be
		// paused and resumed as if the success screen were closed.
		ActivityController<ScanActivity> scan = Robolectric.buildActivity(ScanActivity.class, shadowOf(area).getNextStartedActivity()).setup();
		scanGun(c.qrcode);
		assertTrue(visibleTexts(follow(scan.get())).contains("券名:免费试吃"));
		// Returning to the scan screen from the success screen lets the same code be read a second
		// time.
		scan.pause().stop().restart().resume();
		scanGun(c.qrcode);
		assertEquals("此券已使用", toast());
		// A code that no coupon was sent with is refused as unknown.
		scanGun("000000000000");
		assertEquals("券不存在", toast());
		scanGun(later.qrcode);
		assertEquals("此券还未到使用时间", toast());
		// Signing in again before rescanning the not-yet-valid coupon yields the other-shop
		// message.
		signIn();
		scanGun(later.qrcode);
		assertEquals("此券不是本店的券", toast());
		// The submit button closes the scan screen; the controller is then taken through destroy.
		click(scan.get(), R.id.submit_btn);
		scan.pause().stop().destroy();
	}

	/** Only an unused voucher that allows it can be refunded; the stand-in refuses the others. */
	@Test
	public void refundRefused() throws Exception {
		signIn();
		Coupons.Coupon free = send(free("免费试吃"), "13812345678");
		Coupons.Coupon noBack = send(voucher("0"), "13812345678");
		// A free coupon and a voucher made with isBack "0" are each refused in the same way.
		for (Coupons.Coupon c : asList(free, noBack)) {
			Activity refund = launch(RefundActivity.class, new Intent().putExtra("CODE", c.qrcode));
			assertEquals("此券不能退款", toast());
			// The refund screen disables its button once refused, and a click anyway gives the
			// same message.
			assertFalse(refund.findViewById(R.id.submit_btn).isClickable());
			click(refund, R.id.submit_btn);
			assertEquals("此券不能退款", toast());
			// No refund happened, so the coupon stays unused.
			assertEquals("0", c.status);
		}
	}

	/** The records and lists check their input, say when nothing is found, and show one page at a time. */
	@Test
	public void listRules() throws Exception {
		Activity area = couponsArea("");
		click(area, R.id.mainlay4);
		Activity records = follow(area);
		click(records, R.id.search_btn);
		assertEquals("请获取开始时间", toast());
		// End 2030-01-01 before start 2030-01-02 triggers the date-order message.
		pickDate(records, R.id.start_date_txt, 2030, 0, 2);
		pickDate(records, R.id.end_date_txt, 2030, 0, 1);
		click(records, R.id.search_btn);
		assertEquals("结束时间大于开始时间！！！", toast());

		click(area, R.id.btn2_searchImg);
		Activity search = follow(area);
		click(search, R.id.sss_ook);
		assertEquals("输入的手机号或券号不能为空！！！", toast());

		click(area, R.id.mainlay5);
		Activity members = follow(area);
		// Opening the members screen with no coupons sent yet reports that the account has no
		// members.
		assertEquals("此账号没有会员", toast());
		click(members, R.id.member_management_search_btn);
		assertEquals("请输入您要查询的号码", toast());

		String id = free("免费试吃");
		// TOT "0" opens a type's sold list with nothing sold.
		launch(SeeDetailsActivity.class, new Intent().putExtra("ID", id).putExtra("TOT", "0"));
		assertEquals("此劵还没有发售", toast());
		for (int i = 0; i < 12; i++) {
			// Phones 13800000010 to 13800000021 make 12 distinct members.
			send(id, "138000000" + (10 + i));
		}
		click(area, R.id.mainlay5);
		members = follow(area);
		assertTrue(visibleTexts(members).contains("截止当前会员数量:12"));
		// The first page holds 10 rows; scrolling to the end loads the remaining 2, so row 11 is
		// the last phone.
		assertEquals(10, count(members, R.id.member_management_listView));
		scrollToEnd((ListView) members.findViewById(R.id.member_management_listView));
		assertEquals(12, count(members, R.id.member_management_listView));
		assertEquals("13800000021", row(members, R.id.member_management_listView, 11, R.id.member_management_itme_name));

		// a new search by phone starts again at the first page
		for (int i = 0; i < 12; i++) {
			// Twelve more coupons to one phone give that phone 12 coupons, more than one page.
			send(id, "13812345678");
		}
		type(search, R.id.sss, "13812345678");
		click(search, R.id.sss_ook);
		scrollToEnd((ListView) search.findViewById(R.id.sss_listView));
		assertEquals(12, count(search, R.id.sss_listView));
		// Searching again drops the loaded second page, leaving the first 10 rows.
		click(search, R.id.sss_ook);
		assertEquals(10, count(search, R.id.sss_listView));
	}

	// helpers

	private static Coupons coupons() {
		// Reads the server's coupon model fresh on each call, so assertions see the state after
		// the latest request.
		return Coupons.of(server);
	}

	/** Signs a merchant in with the scanner setting and opens the coupons area from the main screen. */
	private static Activity couponsArea(String scanGear) throws Exception {
		// scanGear must be set before mainScreen, so the screens opened from it see it.
		BSUser.getInstance(RuntimeEnvironment.getApplication()).scanGear = scanGear;
		Activity main = mainScreen();
		click(main, R.id.icon1);
		Activity area = follow(main);
		assertEquals(Tabbar3Activity.class, area.getClass());
		return area;
	}

	/** Opens the form of one kind of coupon from the coupons area. */
	private static Activity form(Activity area, int kind) throws Exception {
		// mainlay2 opens the kind chooser; the kind's id then opens that kind's form.
		click(area, R.id.mainlay2);
		Activity kinds = follow(area);
		click(kinds, kind);
		return follow(kinds);
	}

	/** Picks a date in the date dialog that the view opens (month from 0). */
	private static void pickDate(Activity a, int id, int year, int month, int day) {
		click(a, id);
		// Takes the dialog opened by the click, sets the date on it and confirms with the positive
		// button; settle runs the screen's date handler.
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		d.updateDate(year, month, day);
		d.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		settle();
	}

	/** Clicks an item of a list and opens what it starts. */
	private static Activity pick(Activity a, int listId, int position) throws Exception {
		ListView v = (ListView) a.findViewById(listId);
		// The row view passed to the list is built fresh from the adapter, and the position
		// doubles as the item id.
		v.performItemClick(v.getAdapter().getView(position, null, v), position, position);
		settle();
		return follow(a);
	}

	private static int count(Activity a, int listId) {
		// Counts the adapter's items, including rows not laid out on screen.
		return ((ListView) a.findViewById(listId)).getAdapter().getCount();
	}

	/** The text of a view of a list's row. */
	private static String row(Activity a, int listId, int position, int textId) {
		ListView v = (ListView) a.findViewById(listId);
		// Builds a fresh row from the adapter, so rows past the visible part, like row 11 in
		// listRules, can be read.
		View row = v.getAdapter().getView(position, null, v);
		return ((TextView) row.findViewById(textId)).getText().toString();
	}

	/**
	 * Answers the texts in the order of the ids given.
	 */
	private static List<String> texts(Activity a, int... ids) {
		List<String> out = new java.util.ArrayList<String>();
		for (int id : ids) {
			out.add(((TextView) a.findViewById(id)).getText().toString());
		}
		return out;
	}

	/** Puts a QR picture of the code before the camera stand-in. */
	private static void camera(String code) throws Exception {
		// Encodes the code as a 200 by 200 QR matrix; each set module becomes a black pixel (0)
		// and each unset one white (0xFFFFFF).
		BitMatrix m = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, 200, 200);
		BufferedImage img = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 200; x++) {
			for (int y = 0; y < 200; y++) {
				img.setRGB(x, y, m.get(x, y) ? 0 : 0xFFFFFF);
			}
		}
		// A temp file deleted when the JVM exits; the property naming it is cleared by putBack
		// after each test.
		File f = File.createTempFile("coupon", ".png");
		f.deleteOnExit();
		ImageIO.write(img, "png", f);
		System.setProperty("ibossfree.camera", f.getPath());
	}

	/** The till's hardware scanner reads a code. */
	private static void scanGun(String code) {
		// The code travels as bytes under "barocode" with its length under "length", on the action
		// read in the "urovo" scanner mode.
		Intent i = new Intent("urovo.rcv.message");
		i.putExtra("barocode", code.getBytes());
		i.putExtra("length", code.length());
		RuntimeEnvironment.getApplication().sendBroadcast(i);
		settle();
	}

	/** Sends a request to the stand-in by its form fields, as the app does. */
	private static ObjectNode post(String... nameValues) {
		Map<String, String> form = new HashMap<String, String>();
		// Values come in name, value pairs; an odd count throws at nameValues[i + 1], and a
		// repeated name keeps its last value.
		for (int i = 0; i < nameValues.length; i += 2) {
			form.put(nameValues[i], nameValues[i + 1]);
		}
		return server.answer(form);
	}

	/** Adds a type for the signed-in merchant as DisplayCardActivity does; answers its id. */
	private static String addType(String sort, String name, String... terms) {
		// The first ten entries are five fixed pairs: method, merchantId, sort, name and remark;
		// the terms follow, so free("x") posts seven pairs.
		String[] f = new String[terms.length + 10];
		System.arraycopy(new String[] { "method", "bawo.icoupon.api.addIcouponType", "merchantId", merchant.merchantId,
				"sort", sort, "name", name, "remark", "每人限用一张" }, 0, f, 0, 10);
		System.arraycopy(terms, 0, f, 10, terms.length);
		ObjectNode n = post(f);
		// Fails with the whole answer as its message unless the server answers code "000000".
		assertEquals(n.toString(), "000000", n.get("code").asText());
		return n.get("data").get("icouponTypeId").asText();
	}

	/** An experience coupon with no limits. */
	private static String free(String name) {
		// validityType "0" and initNum "0" give long-term validity and unlimited sending, as the
		// preview in makeEachKind shows for these values.
		return addType("1", name, "validityType", "0", "initNum", "0");
	}

	/** A 50 yuan voucher sold for 45, with the refund rule given. */
	private static String voucher(String isBack) {
		// Sort "2" with face value 50 and price 45; isBack "1" lets refund succeed and "0" is
		// refused in refundRefused.
		return addType("2", "50元代金券", "initMoney", "50", "saleMoney", "45", "isBack", isBack, "validityType", "0",
				"initNum", "0");
	}

	/** Sends a coupon of the type to the phone as SendPhoneActivity does. */
	private static Coupons.Coupon send(String typeId, String phone) {
		// Posts straight to the server, bypassing the send screen, and answers the server's record
		// of the new coupon by its icouponId.
		ObjectNode n = post("method", "bawo.icoupon.api.sendIcoupon", "typeId", typeId, "phone", phone);
		assertEquals(n.toString(), "000000", n.get("code").asText());
		return coupons().coupon(n.get("data").get("icouponId").asText());
	}
}
