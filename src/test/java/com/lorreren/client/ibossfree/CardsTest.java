/*
 * Drives the app's member-card screens end to end under Robolectric: tests create, grant, search,
 * recharge, cancel, scan and pay with cards by clicking through real activities, then check
 * toasts, visible texts and the back-end's JSON answers. Setup such as adding card types, sending
 * cards or recharging goes straight to the back-end through ask, and values reads its answers by
 * JSON pointer. open, item and follow walk from an activity to the one its click started, while
 * rows and texts flatten a list or view tree into its visible strings for comparison. camera
 * stores a QR image path in a system property that the after-method clears, so each scan test sets
 * it before the scan is triggered.
 */
package com.lorreren.client.ibossfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.lorreren.client.ibossfree.activity.card.CardAdministrationActivity;
import com.lorreren.client.ibossfree.activity.card.CardCaptureActivity;
import com.lorreren.client.ibossfree.activity.card.CardHelpActivity;
import com.lorreren.client.ibossfree.activity.card.CreateCardSubmit1Activity;
import com.lorreren.client.ibossfree.activity.card.GrantCard1Activity;
import com.lorreren.client.ibossfree.activity.card.GrantCardSuccessActivity;
import com.lorreren.client.ibossfree.activity.card.ModifyCardTypeActivity;
import com.lorreren.client.ibossfree.activity.card.ModifyRechargeCardTypeActivity;
import com.lorreren.client.ibossfree.activity.card.CreateCardSubmitActivity;
import com.lorreren.client.ibossfree.activity.pos.PayAlipay2Activity;
import com.lorreren.client.ibossfree.activity.pos.PayBaiduActivity;
import com.lorreren.client.ibossfree.activity.pos.PayBondActivity;
import com.lorreren.client.ibossfree.activity.pos.PayCenterActivity;
import com.lorreren.client.ibossfree.activity.pos.PayWeixin2Activity;
import com.lorreren.client.ibossfree.entity.card.CardType;
import com.lorreren.client.ibossfree.entity.pos.SellOK;
import com.lorreren.client.ibossfree.fragmentactivity.ConsumerCardFragmentActivity;
import com.lorreren.client.ibossfree.fragmentactivity.DiscountCardFragmentActivity;
import com.lorreren.client.ibossfree.fragmentactivity.IntegralCardFragmentActivity;
import com.lorreren.client.ibossfree.fragmentactivity.RechargeableCardFragmentActivity;
import com.lorreren.client.util.tools.TimeUtil;

import stubserver.StubServer;

/**
 * Robolectric runs activities, dialogs, toasts and the main looper inside the JVM; the helpers
 * here use the merchant and server fields from AppHarness for every back-end call.
 */
@RunWith(RobolectricTestRunner.class)
public class CardsTest extends AppHarness {

	/**
	 * Runs after every test and removes the image path that camera sets, so a QR code from one
	 * test does not carry into the next.
	 */
	@After
	public void putTheCameraAway() {
		System.clearProperty("ibossfree.camera");
	}

	/** Card types of the four kinds made through the card centre show in the type list. */
	@Test
	public void createCardTypesOfTheFourKinds() throws Exception {
		Activity tabbar = open(mainScreen(), R.id.icon4);
		Activity center = open(tabbar, R.id.mainlay1);
		// form fills the name and picks the first real-name option, which the form requires before
		// it moves on (see 请选择实名制设置 in the refusal test).
		Activity submit = form(open(center, R.id.card1_img), "金卡");
		type(submit, R.id.edit_txt1, "100");
		type(submit, R.id.edit_txt2, "20");
		Activity confirm = open(submit, R.id.card1_img);
		// The rule "recharge 100, gift 20" is listed as rule 1 on the confirm screen.
		assertTrue(visibleTexts(confirm).contains("1，充100.00送20.00"));
		click(confirm, R.id.save_btn);
		assertEquals("充值卡制卡成功", toast());
		// Saving finishes both the confirm screen and the form, so center is still the screen in
		// front and is reused for the next kind.
		assertTrue(confirm.isFinishing() && submit.isFinishing());

		submit = form(open(center, R.id.card2_img), "银卡");
		type(submit, R.id.edit_integral1, "85");
		type(submit, R.id.edit_sell1, "0");
		// discount_issued switches validity to a period counted from issue; the 30 typed next
		// shows as 下发后30日内有效.
		click(submit, R.id.discount_issued);
		type(submit, R.id.discount_time_editText, "30");
		confirm = open(submit, R.id.card1Img);
		assertTrue(visibleTexts(confirm).containsAll(Arrays.asList("85%", "免费发放", "下发后30日内有效")));
		click(confirm, R.id.save_btn);
		assertEquals("打折卡制卡成功", toast());

		submit = form(open(center, R.id.card3_img), "积分卡");
		type(submit, R.id.edit_integral, "2");
		type(submit, R.id.edit_sell, "10");
		click(open(submit, R.id.card1Img), R.id.save_btn);
		assertEquals("积分卡制卡成功", toast());

		submit = form(open(center, R.id.card4_img), "消费卡");
		type(submit, R.id.edit_integral, "50");
		type(submit, R.id.edit_sell, "45");
		// With exerience_co chosen, the confirm screen shows a validity that ends today.
		click(submit, R.id.exerience_co);
		confirm = open(submit, R.id.card1_img);
		assertTrue(visibleTexts(confirm).contains("有效期至" + TimeUtil.GetTodayDate()));
		click(confirm, R.id.save_btn);
		assertEquals("消费卡制卡成功", toast());

		JsonNode types = ask("getCardTypeList", "merchantId", merchant.merchantId);
		// Types come back in creation order: recharge total 100 + 20 = 120.0, discount 85, points
		// rule 2 sold at 10.0, consumer card with 50.0 starting money sold at 45.0.
		assertEquals("120.0 85 2 10.0 50.0 45.0", values(types, "/data/0/rechargeRuleList/0/totalMoney", "/data/1/consumeDiscount",
				"/data/2/scoreRule", "/data/2/saleMoney", "/data/3/initMoney", "/data/3/saleMoney"));
		Activity list = open(tabbar, R.id.mainlay4);
		// Each row gives three texts, issued count, name and validity, and every type starts with
		// zero cards issued.
		assertEquals("[已发0张, 金卡, 长期有效, 已发0张, 银卡, 下发后30日内有效, 已发0张, 积分卡, 长期有效, 已发0张, 消费卡, 有效期至"
				+ TimeUtil.GetTodayDate() + "]", rows(list, R.id.card_administration_listView).toString());
	}

	/** The forms refuse bad input with their messages and stay; the back-end refuses what they let through wrong. */
	@Test
	public void createCardTypeRefusesBadInput() throws Exception {
		signIn();
		Activity submit = launch(CreateCardSubmitActivity.class, new Intent().putExtra("CARDTYPE", "0"));
		// Each step types a name and clicks next; the expected messages show the checks run in
		// order: empty name, name format, then empty amount once the name passes.
		String[][] steps = { { "", "卡名称不能为空" }, { "金卡!", "卡名格式不正确" }, { "金卡", "充值金额不能为空" } };
		for (String[] step : steps) {
			type(submit, R.id.edit_name, step[0]);
			click(submit, R.id.card1_img);
			assertEquals(step[1], toast());
		}
		// 0 passes the empty check but fails the amount format check.
		type(submit, R.id.edit_txt1, "0");
		click(submit, R.id.card1_img);
		assertEquals("充值金额格式错误", toast());
		type(submit, R.id.edit_txt1, "100");
		type(submit, R.id.edit_txt2, "20");
		click(submit, R.id.card1_img);
		// With valid amounts, the missing real-name choice is the next refusal.
		assertEquals("请选择实名制设置", toast());
		form(submit, "金卡");
		// After the choice, switching to an issue-based validity without days gives the empty-date
		// refusal.
		click(submit, R.id.discount_issued);
		click(submit, R.id.card1_img);
		assertEquals("有效日期不能为空", toast());
		// No attempt above got as far as starting the confirm screen.
		assertNull(shadowOf(submit).getNextStartedActivity());

		Activity discount = launch(CreateCardSubmit1Activity.class, new Intent().putExtra("CARDTYPE", "1"));
		form(discount, "银卡");
		type(discount, R.id.edit_integral1, "0");
		click(discount, R.id.card1Img);
		assertEquals("折扣比例不能为0", toast());

		// A baseline request the back-end accepts; each with() below appends pairs whose later
		// values replace these in ask's map.
		String[] type = { "merchantId", merchant.merchantId, "name", "金卡", "sort", "0", "isRealName", "0", "validityType", "0",
				"rechargeRule", "100.0:20.0" };
		assertEquals(StubServer.OK, values(ask("addCardType", type), "/code"));
		// "100" lacks the ":gift" part, so the rule is refused.
		assertEquals("充值规则格式有误", refusal(ask("addCardType", with(type, "rechargeRule", "100"))));
		assertEquals("有效期截止日期有误", refusal(ask("addCardType", with(type, "validityType", "2", "validityEndDay", "2000-01-01"))));
		assertEquals("折扣比例格式有误", refusal(ask("addCardType", with(type, "sort", "1", "consumeDiscount", "100", "saleMoney", "0"))));
		assertEquals("商户不存在", refusal(ask("addCardType", with(type, "merchantId", "M0"))));
		// Only the baseline type was stored; the refused requests added nothing.
		assertEquals(1, ask("getCardTypeList", "merchantId", merchant.merchantId).path("data").size());
	}

	/** A type's preview shows its rules; it can be stopped and resumed, and changed with either form. */
	@Test
	public void previewStopAndChangeCardTypes() throws Exception {
		Activity tabbar = open(mainScreen(), R.id.icon4);
		// The discount type is added first, so it is row 0 of the type list and the recharge type
		// row 1.
		String discount = addType("银卡", "1", "consumeDiscount", "85", "saleMoney", "5");
		String recharge = addType("金卡", "0", "rechargeRule", "100:20");
		Activity list = open(tabbar, R.id.mainlay4);
		Activity preview = item(list, R.id.card_administration_listView, 0);
		// ￥5.00 is the saleMoney 5 and 85% the consumeDiscount.
		assertEquals(Arrays.asList("应用返回", "打折卡", "折扣:", "85%", "￥5.00", "非实名制", "银卡", "正常", "长期有效", "已发卡会员", "停发", "编辑"),
				visibleTexts(preview));
		// One button toggles: the first click stops the type (status "0") and the second resumes
		// it.
		click(preview, R.id.cdisplays_yes_btn);
		assertEquals("停发成功", toast());
		assertEquals("0", values(ask("getCardTypeDetail", "cardTypeId", discount), "/data/status"));
		click(preview, R.id.cdisplays_yes_btn);
		assertEquals("恢复成功", toast());

		Activity modify = open(preview, R.id.displays_card_break);
		assertEquals(ModifyCardTypeActivity.class, modify.getClass());
		type(modify, R.id.modiy_sedit_integral, "80");
		type(modify, R.id.modiy_sedit_name, "白银卡");
		// Saving opens the card administration list and finishes both the edit screen and the
		// preview.
		assertEquals(CardAdministrationActivity.class, open(modify, R.id.modiyok).getClass());
		assertTrue(modify.isFinishing() && preview.isFinishing());
		// Name and discount changed, saleMoney kept at 5.0, status back to 1 after the resume.
		assertEquals("白银卡 80 5.0 1", values(ask("getCardTypeDetail", "cardTypeId", discount), "/data/name", "/data/consumeDiscount",
				"/data/saleMoney", "/data/status"));

		preview = item(open(tabbar, R.id.mainlay4), R.id.card_administration_listView, 1);
		assertTrue(visibleTexts(preview).containsAll(Arrays.asList("充值卡", "金卡", "1，充100.00送20.00")));
		modify = open(preview, R.id.displays_card_break);
		assertEquals(ModifyRechargeCardTypeActivity.class, modify.getClass());
		ListView rules = (ListView) modify.findViewById(R.id.list_addlays);
		assertEquals("[100.00, 20.00]", texts(rules.getChildAt(0)).toString());
		// type looks the id up from the activity, which reaches row 0's gift field; the rule
		// becomes 100 + 30 = 130.
		type(modify, R.id.edit_txt2, "30");
		// img_adds appends a second rule row; its fields are set directly because a lookup from
		// the activity would hit row 0 first.
		click(modify, R.id.img_adds);
		((TextView) rules.getChildAt(1).findViewById(R.id.edit_txt1)).setText("200");
		((TextView) rules.getChildAt(1).findViewById(R.id.edit_txt2)).setText("50");
		open(modify, R.id.modify_ok_views);
		// 100 + 30 = 130.0 for rule 0 and 200 + 50 = 250.0 for the new rule 1.
		assertEquals("130.0 250.0", values(ask("getCardTypeDetail", "cardTypeId", recharge), "/data/rechargeRuleList/0/totalMoney",
				"/data/rechargeRuleList/1/totalMoney"));
	}

	/** Cards of each kind go to a phone: free ones at once, paid ones after the laser scanner till's pay centre reports the payment. */
	@Test
	public void grantCardsOfEachKind() throws Exception {
		// The flag is set false here and checked after the paid consumer-card grant, showing that
		// grant leaves it false.
		BaseApplication.ok = false;
		// This main screen pays by laser scan (see TillTest.laserScan below).
		Activity tabbar = open(TillTest.mainScreen("urovo"), R.id.icon4);
		// isRealName 1 makes the silver grant form ask for name and identity number as well as
		// phone.
		addType("银卡", "1", "consumeDiscount", "85", "saleMoney", "0", "isRealName", "1");
		addType("积分卡", "3", "scoreRule", "2", "saleMoney", "0");
		addType("消费卡", "2", "initMoney", "50", "saleMoney", "45");
		// Center rows: 0 silver free, 1 points free, 2 consumer card sold at 45, 3 gold with two
		// rules.
		addType("金卡", "0", "rechargeRule", "100:20,200:50");
		Activity center = open(tabbar, R.id.mainlay2);
		// The first three texts belong to silver: name, issued count, validity.
		assertEquals("[银卡, 已发放  :0张, 长期有效]", rows(center, R.id.listview).subList(0, 3).toString());

		Activity grant = item(center, R.id.listview, 0);
		Intent silver = grant.getIntent();
		// A second grant screen is opened with the same intent while the back-end gives no answer;
		// its grant fails and the real grant below still succeeds.
		unreachable(() -> {
			Activity offline = launch(GrantCard1Activity.class, silver);
			type(offline, R.id.edit_userphone, "13800000001");
			type(offline, R.id.edit_username, "张三");
			type(offline, R.id.edit_identitycard, "11010519491231002X");
			click(offline, R.id.recharge_btn);
		});
		assertEquals("折扣卡发放失败", toast());
		type(grant, R.id.edit_userphone, "13800000001");
		type(grant, R.id.edit_username, "张三");
		type(grant, R.id.edit_identitycard, "11010519491231002X");
		// A free type grants at once without the pay centre.
		Activity done = open(grant, R.id.recharge_btn);
		assertEquals("折扣卡发放成功", toast());
		assertTrue(visibleTexts(done).containsAll(Arrays.asList("银卡", "13800000001", "张三", "11010519491231002X")));
		grant = item(center, R.id.listview, 1);
		// Points is free and not real-name, so only the phone is filled.
		assertTrue(visibleTexts(grant).containsAll(Arrays.asList("非实名制卡", "免费发放", "确认发放")));
		type(grant, R.id.edit_userphone, "13800000001");
		open(grant, R.id.recharge_btn);
		assertEquals("积分卡发放成功", toast());

		// grantPaid returns the controller so the grant screen can be cycled as when the pay
		// screens close.
		ActivityController<?> paid = grantPaid(center, 2, "45.0");
		Activity till = follow(paid.get());
		click(till, R.id.bw_pay_alipay);
		PayAlipay2Activity alipay = (PayAlipay2Activity) follow(till);
		// The buyer's code is scanned, the order marked paid on the server, and poll lets the pay
		// screen see the payment.
		TillTest.laserScan("286543210987654321");
		server.markPaid(alipay.pto.totalOrderSerialNbr, "buyer@example.com");
		TillTest.poll();
		click(alipay, R.id.app_right_corner);
		// Cycling the grant screen through pause, stop, restart and resume brings it back from the
		// pay screens; the grant completes there.
		paid.pause().stop().restart().resume();
		settle();
		assertEquals("消费卡发放成功", toast());
		assertFalse(BaseApplication.ok);
		// The gold card's price is its first rule's 100.0.
		paid = grantPaid(center, 3, "100.0");
		till = follow(paid.get());
		click(till, R.id.bw_pay_weixin);
		PayWeixin2Activity weixin = (PayWeixin2Activity) follow(till);
		// The Weixin screen is driven through grcode_scan rather than the laser scanner.
		click(weixin, R.id.grcode_scan);
		server.markPaid(weixin.pto.totalOrderSerialNbr, "wx-buyer");
		TillTest.poll();
		click(weixin, R.id.app_right_corner);
		paid.pause().stop().restart().resume();
		settle();
		// The completed paid grant starts the grant success screen.
		assertEquals(GrantCardSuccessActivity.class.getName(), shadowOf(paid.get()).getNextStartedActivity().getComponent().getClassName());

		JsonNode cards = ask("searchCard", "merchantId", merchant.merchantId, "phone", "13800000002");
		// The consumer card holds its 50.0 starting money, not its 45 price; gold holds 100 + 20 =
		// 120.0.
		assertEquals("消费卡 50.0 金卡 120.0", values(cards, "/data/data/0/name", "/data/data/0/balance", "/data/data/1/name", "/data/data/1/balance"));
		// The gold card's opening record has rechargeType 1 and money 100.0, the amount paid
		// without the gift.
		assertEquals("1 100.0", values(ask("searchRecord", "cardId", values(cards, "/data/data/1/cardId")), "/data/data/0/rechargeType",
				"/data/data/0/money"));
		// 13800000001 holds silver and points; the failed grant with no answer added no card.
		assertEquals("2", values(ask("searchCard", "merchantId", merchant.merchantId, "phone", "13800000001"), "/data/total"));
	}

	/** Opens the paid card type at the row, asks for phone 13800000002 and checks that the pay centre is asked for the price (left to follow). */
	private static ActivityController<?> grantPaid(Activity center, int row, String price) throws Exception {
		ListView list = (ListView) center.findViewById(R.id.listview);
		// Clicks the row with a view its own adapter builds.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		// peek leaves the intent queued so next can still start it; its CARDDATA gives the type id
		// checked below.
		Intent next = shadowOf(center).peekNextStartedActivity();
		ActivityController<?> c = next(center);
		type(c.get(), R.id.edit_userphone, "13800000002");
		click(c.get(), R.id.recharge_btn);
		Intent pay = shadowOf(c.get()).peekNextStartedActivity();
		assertEquals(PayCenterActivity.class.getName(), pay.getComponent().getClassName());
		// For the consumer card this is "45.0 OUT".
		assertEquals(price + " OUT", pay.getStringExtra("MONEY") + " " + pay.getStringExtra("FORM"));
		// A pay centre opened for a card sale hides the bond payment option.
		assertEquals(View.GONE, launch(PayCenterActivity.class, pay).findViewById(R.id.bw_pay_bond).getVisibility());
		// Before payment no card of this type exists for the phone, so the grant waits on the pay
		// centre.
		assertEquals("0", values(ask("searchCard", "merchantId", merchant.merchantId, "phone", "13800000002", "cardTypeId",
				((CardType.Datas) next.getParcelableExtra("CARDDATA")).id), "/data/total"));
		return c;
	}

	/** Cards are found by phone, members list their cards, and a type lists the members who got it. */
	@Test
	public void cardMembersAndSearch() throws Exception {
		Activity tabbar = open(mainScreen(), R.id.icon4);
		String discount = addType("银卡", "1", "consumeDiscount", "85", "saleMoney", "0");
		String recharge = addType("金卡", "0", "rechargeRule", "100:20");
		String first = sendCard(discount, "13800000001");
		// The gold card is sent with its first rule, 100:20.
		String second = sendCard(recharge, "13800000001", "ruleId", ruleId(recharge), "rechargeType", "2");
		String third = sendCard(discount, "13800000002");

		Activity search = open(tabbar, R.id.btn2_searchImg);
		// An empty search is refused with a toast.
		click(search, R.id.card_member_management_search_btn);
		assertEquals("请输入您要查询的号码", toast());
		// Five digits fail the phone format check.
		type(search, R.id.card_member_management_search_edt, "12345");
		click(search, R.id.card_member_management_search_btn);
		assertEquals("输入的手机号格式有误", toast());
		type(search, R.id.card_member_management_search_edt, "13800000001");
		click(search, R.id.card_member_management_search_btn);
		// 13800000001 holds first (silver) and second (gold), in that order.
		assertEquals("[卡号：" + first + ", 银卡, 长期有效, 卡号：" + second + ", 金卡, 长期有效]",
				rows(search, R.id.card_member_management_listView).toString());
		// A discount card's row opens the discount detail screen.
		assertEquals(DiscountCardFragmentActivity.class, item(search, R.id.card_member_management_listView, 0).getClass());
		type(search, R.id.card_member_management_search_edt, "13800000002");
		// A search with no answer leaves the list empty rather than keeping the earlier results.
		unreachable(() -> click(search, R.id.card_member_management_search_btn));
		assertEquals(0, ((ListView) search.findViewById(R.id.card_member_management_listView)).getCount());

		Activity members = open(tabbar, R.id.mainlay5);
		assertTrue(visibleTexts(members).contains("截至当前会员数量 :2"));
		// Two members: 13800000001 with two cards, 13800000002 with one.
		assertEquals("[13800000001, 卡2张, 13800000002, 卡1张]", rows(members, R.id.card_member_management_listView).toString());
		Activity held = item(members, R.id.card_member_management_listView, 0);
		assertTrue(visibleTexts(held).containsAll(Arrays.asList("13800000001", "总共2张")));
		// Row 1 of the member's cards is the gold card, which opens the recharge-card detail.
		assertEquals(RechargeableCardFragmentActivity.class, item(held, R.id.card_administration_package_listView, 1).getClass());
		type(members, R.id.card_member_management_search_edt, "13800000002");
		unreachable(() -> click(members, R.id.card_member_management_search_btn));
		assertEquals(0, ((ListView) members.findViewById(R.id.card_member_management_listView)).getCount());
		// Clicking again with the same phone once the back-end answers shows only that member.
		click(members, R.id.card_member_management_search_btn);
		assertEquals("[13800000002, 卡1张]", rows(members, R.id.card_member_management_listView).toString());

		// Row 0 is the discount type, added first.
		Activity preview = item(open(tabbar, R.id.mainlay4), R.id.card_administration_listView, 0);
		Activity holders = open(preview, R.id.submits_btn);
		assertTrue(visibleTexts(holders).contains("已发2张"));
		// The discount type's holders are first and third, one per phone.
		assertEquals("[卡号：" + first + ", 13800000001, 卡号：" + third + ", 13800000002]",
				rows(holders, R.id.member_management_listView).toString());
		click(preview, R.id.displays_card_break);
		assertEquals("卡已经发售不能修改", toast());
		// A type with issued cards cannot be edited, either on screen or through the back-end.
		assertEquals("卡已经发售不能修改", refusal(ask("updateCardType", "cardTypeId", discount, "name", "白银卡", "isRealName", "0")));
	}

	/** A page of the member list that gets no answer is asked for again at the next scroll to the end. */
	@Test
	public void memberListPageWithNoAnswer() throws Exception {
		Activity tabbar = open(mainScreen(), R.id.icon4);
		String type = addType("银卡", "1", "consumeDiscount", "85", "saleMoney", "0");
		// Phones 13800000010 to 13800000020: eleven members, more than the first page holds.
		for (int i = 10; i <= 20; i++) {
			sendCard(type, "138000000" + i);
		}
		Activity members = open(tabbar, R.id.mainlay5);
		ListView list = (ListView) members.findViewById(R.id.card_member_management_listView);
		unreachable(() -> scrollToEnd(list));
		scrollToEnd(list);
		// The failed scroll loads nothing; the retry brings all eleven members, with none repeated
		// or missed.
		assertEquals(11, list.getAdapter().getCount());
	}

	/** A card's detail shows its balance and state, and its tabs its recharges and consumptions. */
	@Test
	public void cardDetailWithItsHistory() throws Exception {
		signIn();
		String recharge = addType("金卡", "0", "rechargeRule", "100:20");
		// The card opens with rule 100:20, so its balance is 120.
		String card = sendCard(recharge, "13800000001", "ruleId", ruleId(recharge), "rechargeType", "2");
		// A recharge by the same rule adds 120 more: 240.
		ask("rechargeCard", "cardId", card, "ruleId", ruleId(recharge), "rechargeType", "0");
		ask("consume", "merchantId", merchant.merchantId, "money", "30", "consumeCardId", card);
		Activity detail = launch(RechargeableCardFragmentActivity.class, new Intent().putExtra("ID", card));
		// 240 - 30 = 210.00.
		assertTrue(visibleTexts(detail).containsAll(Arrays.asList("基本信息", "充值记录", "消费记录", "余额（元）", "210.00", card, "金卡", "正常",
				"13800000001", "长期有效", "充值", "注销")));
		page(detail, 1);
		// Both the opening recharge and the later one appear on the recharge tab.
		assertTrue(visibleTexts(detail).containsAll(Arrays.asList("￥ +100.00", "充100.00送20.00", "开卡充100.00送20.00")));
		page(detail, 2);
		assertTrue(visibleTexts(detail).containsAll(Arrays.asList("￥ 30.00", "消费￥30.00，卡内支付￥30.00")));

		String consumer = sendCard(addType("消费卡", "2", "initMoney", "50", "saleMoney", "0"), "13800000001");
		ask("consume", "merchantId", merchant.merchantId, "money", "80", "consumeCardId", consumer);
		detail = launch(ConsumerCardFragmentActivity.class, new Intent().putExtra("ID", consumer));
		// A 50 card charged 80 pays its whole 50, leaving 0.00; 50.00 is its starting money.
		assertTrue(visibleTexts(detail).containsAll(Arrays.asList("消费卡详情", "余额（元）", "0.00", "50.00", "消费卡", "注销")));
		assertFalse(visibleTexts(detail).contains("充值"));
		page(detail, 1);
		assertTrue(visibleTexts(detail).contains("消费￥80.00，卡内支付￥50.00"));
		// The stand-in gives every recharge card its opening recharge: a card with none yet is one of another kind.
		Activity none = launch(RechargeableCardFragmentActivity.class, new Intent().putExtra("ID", consumer));
		// The consumer card's id opened in the recharge-card detail has no recharge records.
		page(none, 1);
		// The loading dialog is closed once the empty list is known.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(visibleTexts(none).contains("没有充值记录"));

		// the system makes the screen again, as when the device turns: its tabs come back with the card
		ActivityController<RechargeableCardFragmentActivity> again = Robolectric.buildActivity(RechargeableCardFragmentActivity.class,
				new Intent().putExtra("ID", card)).setup();
		// Tab 2 is loaded before the recreate and tab 0 after it; both the balance and tab 2's
		// consumption are shown again.
		page(again.get(), 2);
		again.recreate();
		page(again.get(), 0);
		assertTrue(visibleTexts(again.get()).containsAll(Arrays.asList("210.00", card, "￥ 30.00")));
	}

	/** A card's detail and its tabs that get no answer say 请检查网络 and close their dialogs; the detail offers no recharge of a card it could not load. */
	@Test
	public void cardDetailWithNoAnswer() throws Exception {
		signIn();
		String recharge = addType("金卡", "0", "rechargeRule", "100:20");
		String card = sendCard(recharge, "13800000001", "ruleId", ruleId(recharge), "rechargeType", "2");
		unreachable(() -> {
			// The detail's own load gets no answer, so its dialog closes, the network toast shows
			// and recharge is hidden.
			Activity detail = launch(RechargeableCardFragmentActivity.class, new Intent().putExtra("ID", card));
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
			assertEquals("请检查网络", toast());
			assertFalse(detail.findViewById(R.id.card_informations_recharge).isShown());
			for (int tab = 1; tab <= 2; tab++) {
				// Resetting toasts makes each tab's message its own rather than the detail's
				// earlier one.
				ShadowToast.reset();
				page(detail, tab);
				assertFalse(ShadowDialog.getLatestDialog().isShowing());
				assertEquals("请检查网络", toast());
			}
		});
	}

	/** A page of a card's recharges or consumptions that gets no answer is asked for again at the next scroll to the end. */
	@Test
	public void cardHistoryPageWithNoAnswer() throws Exception {
		signIn();
		String recharge = addType("金卡", "0", "rechargeRule", "100:20");
		String card = sendCard(recharge, "13800000001", "ruleId", ruleId(recharge), "rechargeType", "2");
		// Eleven rounds: 1 opening + 11 = 12 recharge records and 11 consumptions; each round adds
		// 120 and spends 10, so the balance never runs short.
		for (int i = 0; i < 11; i++) {
			ask("rechargeCard", "cardId", card, "ruleId", ruleId(recharge), "rechargeType", "0");
			ask("consume", "merchantId", merchant.merchantId, "money", "10", "consumeCardId", card);
		}
		RechargeableCardFragmentActivity detail = launch(RechargeableCardFragmentActivity.class, new Intent().putExtra("ID", card));
		for (int tab = 1; tab <= 2; tab++) {
			page(detail, tab);
			// fragmentList is indexed by tab, so tab 1 is recharges and tab 2 consumptions.
			ListView list = (ListView) detail.fragmentList[tab].getView().findViewById(R.id.recharge_history_listView);
			// the end shown and scrolled away from again asks for no page
			shadowOf(list).getOnScrollListener().onScroll(list, 0, 10, 10);
			shadowOf(list).getOnScrollListener().onScroll(list, 0, 5, 10);
			// Going idle after leaving the end asks for no page, so the first page of 10 stays.
			shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
			settle();
			assertEquals(10, list.getAdapter().getCount());
			unreachable(() -> scrollToEnd(list));
			scrollToEnd(list);
			// The failed scroll adds nothing; the retry loads the second page: 12 recharges or 11
			// consumptions.
			assertEquals(tab == 1 ? 12 : 11, list.getAdapter().getCount());
		}
	}

	/** A recharge card's recharge, paid at the pay centre by Baidu wallet, adds the chosen rule's money and gift to the balance once, however often the screen restarts before the answer. */
	@Test
	public void rechargeACard() throws Exception {
		// Sets up the main screen for a camera-scanning till; the returned activity is not used.
		TillTest.mainScreen("camera");
		String type = addType("金卡", "0", "rechargeRule", "100:20,200:50");
		String card = sendCard(type, "13800000001", "ruleId", ruleId(type), "rechargeType", "2");
		Activity detail = launch(RechargeableCardFragmentActivity.class, new Intent().putExtra("ID", card));
		// A cash sale of 12.50 goes through the pay centre first; the card balances checked below
		// do not include it.
		Activity sale = launch(PayCenterActivity.class, new Intent().putExtra("MONEY", "12.50").putExtra("FORM", "OUT"));
		click(sale, R.id.bw_pay_cash);
		click(follow(sale), R.id.submit_btn);
		click(detail, R.id.card_informations_recharge);
		ActivityController<?> recharge = next(detail);
		// The default rule is the first, 100:20, so 100.00 is due.
		assertTrue(visibleTexts(recharge.get()).containsAll(Arrays.asList(card, "13800000001", "充100.00送20.00", "应收金额￥100.00")));
		click(recharge.get(), R.id.recharge_money);
		ListView rules = (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		assertEquals("[充100.00送20.00, 充200.00送50.00]", rows(rules).toString());
		// Row 1 picks 200:50, so 200.00 is due.
		rules.performItemClick(rules.getAdapter().getView(1, null, rules), 1, 1);
		assertTrue(visibleTexts(recharge.get()).contains("应收金额￥200.00"));
		click(recharge.get(), R.id.submit_btn);
		// Submitting sends 200.00 to the pay centre as an OUT payment.
		Intent pay = shadowOf(recharge.get()).getNextStartedActivity();
		assertEquals(PayCenterActivity.class.getName() + " 200.00 OUT", pay.getComponent().getClassName() + " "
				+ pay.getStringExtra("MONEY") + " " + pay.getStringExtra("FORM"));
		// Until payment the balance is still the opening 120.0.
		assertEquals("120.0", values(ask("getCardDetail", "cardId", card), "/data/balance"));

		Activity center = launch(PayCenterActivity.class, pay);
		click(center, R.id.bw_pay_baidu);
		PayBaiduActivity baidu = (PayBaiduActivity) follow(center);
		click(baidu, R.id.grcode_scan);
		server.markPaid(baidu.pto.totalOrderSerialNbr, "13800000009");
		TillTest.poll();
		assertEquals("百度钱包订单支付成功", toast());
		click(baidu, R.id.app_right_corner);
		// Two restarts before the result; the balance below shows the credit is added once: 120 +
		// 200 + 50 = 370.
		recharge.pause().stop().restart().resume();
		recharge.pause().stop().restart().resume();
		settle();
		assertEquals("充值成功，卡内余额￥370.00", toast());
		// After the recharge the card's detail screen is started.
		assertEquals(RechargeableCardFragmentActivity.class.getName(), shadowOf(recharge.get()).getNextStartedActivity().getComponent().getClassName());
		assertEquals("370.0", values(ask("getCardDetail", "cardId", card), "/data/balance"));
		// The newest recharge record has rechargeType 3 and money 200.0, the amount paid without
		// the gift.
		assertEquals("3 200.0", values(ask("searchRecord", "cardId", card, "recordType", "1"), "/data/data/0/rechargeType", "/data/data/0/money"));
	}

	/** A card is cancelled with the code sent to its holder's phone; a wrong code is refused. */
	@Test
	public void cancelACardWithTheCodeSentToThePhone() throws Exception {
		signIn();
		String card = sendCard(addType("银卡", "1", "consumeDiscount", "85", "saleMoney", "0"), "13800000001");
		Activity detail = launch(DiscountCardFragmentActivity.class, new Intent().putExtra("ID", card));
		Activity cancel = open(detail, R.id.card_information_cancellation);
		assertTrue(visibleTexts(cancel).containsAll(Arrays.asList(card, "13800000001")));
		// Submitting without a code is refused before any request.
		click(cancel, R.id.submit_btn);
		assertEquals("验证码不能为空", toast());
		click(cancel, R.id.cabcellation_code_btns);
		assertEquals("验证码已发送至13800000001", toast());
		// A second send with no answer shows the network toast; lastCode below still gives the
		// code sent to the phone.
		unreachable(() -> click(cancel, R.id.cabcellation_code_btns));
		assertEquals("请检查网络", toast());
		String code = server.lastCode("13800000001");
		// Picks whichever of 000000 and 111111 differs from the sent code, so the typed code is
		// wrong.
		type(cancel, R.id.cabcellation_code, code.equals("000000") ? "111111" : "000000");
		click(cancel, R.id.submit_btn);
		assertEquals("验证码错误", toast());
		// The refused code leaves the card in status 1.
		assertEquals("1", values(ask("getCardDetail", "cardId", card), "/data/status"));
		assertEquals("验证码错误", refusal(ask("logoutCard", "cardId", card, "phone", "13800000001", "verificationCode", "x")));
		type(cancel, R.id.cabcellation_code, code);
		// With the right code the submit opens a fresh discount detail showing 85% as 8.5折 and the
		// cancelled state, with no cancel button.
		Activity after = open(cancel, R.id.submit_btn);
		assertEquals("注销成功", toast());
		assertEquals(DiscountCardFragmentActivity.class, after.getClass());
		assertTrue(visibleTexts(after).containsAll(Arrays.asList("8.5折", "注销")));
		assertFalse(after.findViewById(R.id.card_information_cancellation).isShown());
		assertEquals("0", values(ask("getCardDetail", "cardId", card), "/data/status"));
		// A second cancel of the same card is refused.
		assertEquals("该卡已注销", refusal(ask("logoutCard", "cardId", card, "phone", "13800000001", "verificationCode", code)));
	}

	/** Scanning a member card's QR code opens the card; an unknown code or a cancelled card is refused. */
	@Test
	public void scanAMemberCard() throws Exception {
		Activity tabbar = open(mainScreen(), R.id.icon4);
		String card = sendCard(addType("积分卡", "3", "scoreRule", "2", "saleMoney", "0"), "13800000001");
		Activity offline = open(tabbar, R.id.mainlay3);
		camera(card);
		// With the card's QR code set, a rescan with no answer closes its dialog and shows the
		// network toast.
		unreachable(() -> click(offline, R.id.capture_restart_scan));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("请检查网络", toast());
		Activity scan = open(tabbar, R.id.mainlay3);
		assertEquals(CardCaptureActivity.class, scan.getClass());
		// The capture screen reads the code and goes straight to the points card's detail.
		Activity detail = follow(scan);
		assertEquals(IntegralCardFragmentActivity.class, detail.getClass());
		assertTrue(visibleTexts(detail).containsAll(Arrays.asList("积分卡详情", "积分", card, "正常")));

		camera("880000999999");
		scan = open(tabbar, R.id.btn2_scanImg);
		assertEquals("无效的二维码", toast());
		// An unknown code gives a toast and starts no screen.
		assertNull(shadowOf(scan).getNextStartedActivity());
		// Cancels the card through the back-end with the code just sent to the phone.
		ask("getVerificationCode", "phone", "13800000001");
		ask("logoutCard", "cardId", card, "phone", "13800000001", "verificationCode", server.lastCode("13800000001"));
		camera(card);
		click(scan, R.id.capture_restart_scan);
		assertEquals("该卡已注销", toast());
	}

	/** At the till a scanned discount card prices the bill and a points card joins it; the back-end charges and refuses as it should. */
	@Test
	public void payWithCards() throws Exception {
		signIn();
		String discount = sendCard(addType("银卡", "1", "consumeDiscount", "85", "saleMoney", "0"), "13800000001");
		String points = sendCard(addType("积分卡", "3", "scoreRule", "2", "saleMoney", "0"), "13800000001");
		// The discount card's code is set before the till opens, and settle lets its first scan
		// finish.
		camera(discount);
		PayBondActivity till = launch(PayBondActivity.class, new Intent().putExtra("MONEY", "100"));
		settle();
		camera(points);
		// app_right_corner1 scans again, now reading the points card.
		click(till, R.id.app_right_corner1);
		// 100 at 85% gives ￥85.00 to pay.
		assertEquals("[折扣卡, 删除, 卡号  :  " + discount + ", 银卡, 8.5折, 积分卡, 删除, 卡号  :  " + points + ", 积分卡, 积分比例:1 : 2, ￥ 100, ￥ 85.00, 去支付]",
				rows(till, R.id.listview).toString());
		click(till, R.id.submits_btn);
		Intent pay = shadowOf(till).getNextStartedActivity();
		// The SellOK extra carries both scanned card numbers on to the pay centre.
		assertEquals("85.00 " + discount + " " + points, pay.getStringExtra("MONEY") + " " + ((SellOK) pay.getParcelableExtra("SCANINFOS")).c2str
				+ " " + ((SellOK) pay.getParcelableExtra("SCANINFOS")).c3str);

		String[] bill = { "merchantId", merchant.merchantId, "money", "100", "discountCardId", discount, "scoreCardId", points,
				"totalOrderSerialNbr", till.pto.totalOrderSerialNbr };
		// Price 100 × 85% = 85.0; score 85 × 2 = 170.
		assertEquals("85.0 170", values(ask("consume", bill), "/data/price", "/data/score"));
		// The same order serial number cannot be settled twice.
		assertEquals("该订单已结算", refusal(ask("consume", bill)));
		String recharge = addType("金卡", "0", "rechargeRule", "100:20");
		String card = sendCard(recharge, "13800000002", "ruleId", ruleId(recharge), "rechargeType", "2");
		// The gold card holds 120, so a 150 bill takes all of it (as the 50 consumer card paid 50
		// of 80) and a 10 bill is then refused.
		ask("consume", "merchantId", merchant.merchantId, "money", "150", "consumeCardId", card);
		assertEquals("卡内余额不足", refusal(ask("calculatePrice", "merchantId", merchant.merchantId, "money", "10", "consumeCardId", card)));
		// A points card cannot be the card that pays.
		assertEquals("该卡不能用于此支付方式", refusal(ask("consume", "merchantId", merchant.merchantId, "money", "10", "consumeCardId", points)));
	}

	/** Help loads the app's own page of questions. */
	@Test
	public void helpShowsItsPage() throws Exception {
		Activity help = launch(CardHelpActivity.class);
		assertEquals("file:///android_asset/questions.html", shadowOf((WebView) help.findViewById(R.id.webview)).getLastLoadedUrl());
		// The \A delimiter makes next() return the whole file as one token.
		Scanner page = new Scanner(help.getAssets().open("questions.html"), "UTF-8").useDelimiter("\\A");
		assertTrue(page.next().contains("<h4>会员卡有哪几种？</h4>"));
		page.close();
	}

	/** Puts a QR code of the text before the camera stand-in. */
	private static void camera(String text) throws Exception {
		// A 200 × 200 module matrix; each set module becomes a black pixel, the rest white.
		BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
		BufferedImage image = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < m.getWidth(); x++) {
			for (int y = 0; y < m.getHeight(); y++) {
				image.setRGB(x, y, m.get(x, y) ? 0x000000 : 0xFFFFFF);
			}
		}
		File file = File.createTempFile("card", ".png");
		// The temporary image is removed when the JVM exits; the after-method removes only the
		// property.
		file.deleteOnExit();
		ImageIO.write(image, "png", file);
		System.setProperty("ibossfree.camera", file.getPath());
	}

	/** Turns a card detail's pager to the page and lets it load (the recharge page waits a second first). */
	private static void page(Activity detail, int position) {
		((ViewPager) detail.findViewById(R.id.pager)).setCurrentItem(position);
		settle();
		// Settling first lets the pager attach the page; idling 1100 ms covers the recharge page's
		// one-second wait, and the last settle runs the load's answer.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		settle();
	}

	/** Fills the card's name and picks 非实名制 on a card type form. */
	private static Activity form(Activity submit, String name) {
		type(submit, R.id.edit_name, name);
		click(submit, R.id.real_name);
		// Item 0 of the real-name dialog is 非实名制.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		return submit;
	}

	/** Clicks the view and opens the activity that the click started. */
	private static Activity open(Activity a, int id) throws ClassNotFoundException {
		click(a, id);
		// follow opens the activity queued by the click, so the click must start one.
		return follow(a);
	}

	/** The texts of all the rows of a list, as its adapter makes them. */
	private static List<String> rows(Activity a, int listId) {
		// A missing id makes the cast give null and rows fail.
		return rows((ListView) a.findViewById(listId));
	}

	private static List<String> rows(ListView list) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// getView with a null convertView builds every row fresh, so rows off screen count too
			// and the result does not depend on layout.
			out.addAll(texts(list.getAdapter().getView(i, null, list)));
		}
		return out;
	}

	/** The texts shown in a view and its children. */
	private static List<String> texts(View v) {
		List<String> out = new ArrayList<String>();
		// An invisible view adds nothing, and neither do its children; empty texts are left out.
		// Order is depth-first, parent before children.
		if (v.getVisibility() == View.VISIBLE && v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		for (int i = 0; v.getVisibility() == View.VISIBLE && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			out.addAll(texts(((ViewGroup) v).getChildAt(i)));
		}
		return out;
	}

	/** Adds a card type of the signed-in merchant through the stand-in (long valid, no real name); its id. */
	private static String addType(String name, String sort, String... fields) {
		// Defaults come first and fields after them, so a pair such as "isRealName", "1" replaces
		// the default 0 in ask's map.
		String[] type = { "merchantId", merchant.merchantId, "name", name, "sort", sort, "isRealName", "0", "validityType", "0" };
		return values(ask("addCardType", with(type, fields)), "/data/id");
	}

	/** Gives a card of the type to the phone through the stand-in; its number. */
	private static String sendCard(String typeId, String phone, String... fields) {
		// Extra fields such as ruleId and rechargeType are appended after the type and phone.
		return values(ask("sendCard", with(new String[] { "cardTypeId", typeId, "phone", phone }, fields)), "/data/cardId");
	}

	/** The id of the first recharge rule of a type. */
	private static String ruleId(String typeId) {
		// For type 100:20,200:50 this is the 100:20 rule's id.
		return values(ask("getCardTypeDetail", "cardTypeId", typeId), "/data/rechargeRuleList/0/id");
	}

	/** Clicks a row of a list and opens the activity that the click started. */
	private static Activity item(Activity a, int listId, int position) throws ClassNotFoundException {
		ListView list = (ListView) a.findViewById(listId);
		// Position is passed as both position and id, as the list's own click would.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		settle();
		return follow(a);
	}

	/** The fields and more (ask takes a later value of a field over an earlier one). */
	private static String[] with(String[] fields, String... more) {
		// Builds a new array; the input arrays are not changed.
		List<String> out = new ArrayList<String>(Arrays.asList(fields));
		out.addAll(Arrays.asList(more));
		return out.toArray(new String[0]);
	}

	/** The message of a refused answer (fails when it was not refused). */
	private static String refusal(JsonNode answer) {
		// Fails the test when the answer's code equals StubServer.OK.
		assertNotEquals(StubServer.OK, values(answer, "/code"));
		return values(answer, "/message");
	}

	/** The values at the JSON pointers, space separated. */
	private static String values(JsonNode answer, String... pointers) {
		StringBuilder b = new StringBuilder();
		for (String p : pointers) {
			// Jackson's at() gives a missing node for an absent path, whose text is empty, so the
			// joined string then differs from the expected one.
			b.append(b.length() > 0 ? " " : "").append(answer.at(p).asText());
		}
		return b.toString();
	}

	/** Asks the stand-in back-end's card method directly, with the given field names and values. */
	private static JsonNode ask(String method, String... fields) {
		Map<String, String> f = new HashMap<String, String>();
		// Every call is prefixed with the bawo.icard.api. namespace.
		f.put("method", "bawo.icard.api." + method);
		// fields must come in name, value pairs; an odd count throws
		// ArrayIndexOutOfBoundsException, and a repeated name keeps its last value.
		for (int i = 0; i < fields.length; i += 2) {
			f.put(fields[i], fields[i + 1]);
		}
		return server.answer(f);
	}
}
