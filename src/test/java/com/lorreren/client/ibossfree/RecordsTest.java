/*
 * Seeds the stub server with till sales through the till's own api methods, then opens the till's
 * record screens to check their totals, rows, details and printed slips. sale builds each call on
 * form, creates the order, pays it by the chosen method and closes it. till opens the main screen
 * through TillTest.mainScreen, makes four sales and follows into the till area. Every test
 * therefore starts from 35.50 paid in three sales plus one unpaid order of 8.00. printer and
 * printed from TillTest capture what the print buttons write.
 */
package com.lorreren.client.ibossfree;

import static com.lorreren.client.ibossfree.TillTest.printed;
import static com.lorreren.client.ibossfree.TillTest.printer;
import static com.lorreren.client.ibossfree.TillTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.lorreren.client.ibossfree.activity.acct.BillActivity;

/** Acquiring records, the monthly bill with a bill's detail, and the totals over a time span, from what the till stored. */
@RunWith(RobolectricTestRunner.class)
public class RecordsTest extends AppHarness {

	private static Map<String, String> form(String method, String no) {
		Map<String, String> f = new HashMap<String, String>();
		f.put("method", method);
		f.put("merchantId", merchant.merchantId);
		f.put("storeId", merchant.storeId);
		f.put("adminName", merchant.adminName);
		// no is null on the create call, before the order has a number, and names the order on
		// every later call.
		f.put("totalOrderSerialNbr", no);
		return f;
	}

	/** A sale at the merchant's till: the order, paid (payType 2 Alipay, 3 WeChat, 5 cash, 6 Baidu wallet; null: not paid) and closed. */
	private static String sale(String cost, String payType) {
		Map<String, String> f = form("bawo.ipos.api.tradeGeneral.saveIposTotalOrder", null);
		f.put("totalOrderCost", cost);
		// The serial number is read from data.totalOrderSerialNbr of the create reply, and every
		// later step uses it.
		String no = server.answer(f).get("data").get("totalOrderSerialNbr").asText();
		if (payType == null) {
			return no;
		}
		// Type 5 goes to saveIposBargain, 2 to precreate and 6 to imgapi. Any other type goes to
		// nativepay, which here means 3.
		f = form(payType.equals("5") ? "bawo.ipos.api.tradeGeneral.saveIposBargain"
				: payType.equals("2") ? "bawo.ipos.api.trade.precreate" : payType.equals("6") ? "bawo.ipos.api.bfbpay.imgapi"
				: "bawo.ipos.api.wtrade.nativepay", no);
		f.put("totalFee", cost);
		f.put("amount", cost);
		f.put("otherpayType", payType);
		// A payment the server accepts answers code 000000.
		assertEquals("000000", server.answer(f).get("code").asText());
		// For cash, saveIposBargain settles the payment itself. Every other type is marked paid on
		// the server before the order is closed.
		if (!payType.equals("5")) {
			server.markPaid(no, "buyer@example.com");
		}
		assertEquals("SUCCESS", server.answer(form("bawo.ipos.api.tradeGeneral.updateIposTotalOrder", no)).get("data").asText());
		return no;
	}

	/** The texts of a list row by id. */
	private static String row(ListView list, int position, int id) {
		// getView without a view to reuse builds the row from the adapter, so it works for rows
		// not laid out on screen.
		View v = list.getAdapter().getView(position, null, list);
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The till's screen, with a cash, an Alipay, a WeChat and an unpaid sale made today. */
	private static Activity till() throws Exception {
		Activity main = TillTest.mainScreen("camera");
		// Paid total: 10.00 + 20.50 + 5.00 = 35.50. The 8.00 sale is left unpaid.
		sale("10.00", "5");
		sale("20.50", "2");
		sale("5.00", "3");
		sale("8.00", null);
		click(main, R.id.icon2);
		return follow(main);
	}

	@Test
	public void acquiringRecordsListTheTillsPayments() throws Exception {
		Activity till = till();
		click(till, R.id.bs_record);
		Activity records = follow(till);
		// The total is 35.50, the three paid sales, and leaves out the unpaid 8.00.
		assertEquals("收单总金额 ￥ 35.50", text(records, R.id.totalamount_txt));
		assertEquals("支付宝支付： ￥ 20.50", text(records, R.id.alipayamount_txt));
		assertEquals("微支付： ￥ 5.00", text(records, R.id.weixinamount_txt));
		assertEquals("现金支付： ￥ 10.00", text(records, R.id.cashamount_txt));
		ListView list = (ListView) records.findViewById(R.id.listview);
		// Rows run newest first: row 3 is the first sale, in cash, row 2 the 20.50 one and row 1
		// the third.
		assertEquals(4, list.getAdapter().getCount());
		assertEquals("微信支付", row(list, 1, R.id.paytype_txt));
		assertEquals("支付金额：￥ 20.5", row(list, 2, R.id.strbargaincost_txt));

		// Yesterday has no sales, so the total reads 0.00.
		click(records, R.id.record_yesterday_txt);
		assertEquals("收单总金额 ￥ 0.00", text(records, R.id.totalamount_txt));
		assertEquals(1, list.getAdapter().getCount());
		// Today is typed into both date fields in the unpadded form yyyy-M-d, giving back the four
		// rows.
		String today = new SimpleDateFormat("yyyy-M-d").format(new Date());
		((TextView) records.findViewById(R.id.start_date_txt)).setText(today);
		((TextView) records.findViewById(R.id.end_date_txt)).setText(today);
		click(records, R.id.search_btn);
		assertEquals(4, list.getAdapter().getCount());

		list.performItemClick(null, 3, 3);
		Activity detail = follow(records);
		assertEquals("付款方式 :现金支付", text(detail, R.id.pay_type));
		assertEquals("￥ 10.00", text(detail, R.id.strBargainCost_txt));
		// The printer file is taken before the print button is clicked, so printed reads this
		// slip.
		File paper = printer();
		click(detail, R.id.p);
		assertTrue(printed(paper).contains("金额 ： ￥10.00"));
		assertTrue(printed(paper).contains("支付方式 ： 现金支付"));

		// A sale made after the search shows up only after searching again, and it lands at row 1.
		sale("6.60", "6");
		click(records, R.id.search_btn);
		assertEquals("百度钱包", row(list, 1, R.id.paytype_txt));
		list.performItemClick(null, 1, 1);
		detail = follow(records);
		assertEquals("付款方式 :百度钱包", text(detail, R.id.pay_type));
		click(detail, R.id.p);
		assertTrue(printed(paper).contains("支付方式 ： 百度钱包"));
	}

	@Test
	public void monthlyBillDetailAndTotals() throws Exception {
		Activity till = till();
		click(till, R.id.bs_amount);
		Activity bill = follow(till);
		ListView list = (ListView) bill.findViewById(R.id.bill_listView);
		assertEquals(4, list.getAdapter().getCount());
		// The unpaid order reads as still being processed. Row 1 is the 5.00 sale, shown as done
		// today.
		assertEquals("正在处理中", row(list, 0, R.id.bargainMoney_txt1));
		assertEquals("交易完成", row(list, 1, R.id.bargainMoney_txt1));
		assertEquals("5.00元", row(list, 1, R.id.bargain_txt1));
		assertEquals("微信支付", row(list, 1, R.id.paytype_txt1));
		assertTrue(row(list, 1, R.id.bargainTime_txt1).startsWith("今天"));

		// Picking the type filter leaves only the 20.50 sale in the list.
		click(bill, R.id.head_accounts1);
		click(bill, R.id.zfbLayout);
		assertEquals("支付宝", text(bill, R.id.mouth_txt));
		assertEquals(1, list.getAdapter().getCount());
		list.getAdapter().getView(0, null, list).findViewById(R.id.diaj).performClick();
		Activity detail = follow(bill);
		assertEquals("20.50元", text(detail, R.id.with_all_money));
		assertEquals("支付宝", text(detail, R.id.with_methods1));
		assertEquals("交易完成", text(detail, R.id.with_z));
		File paper = printer();
		click(detail, R.id.print_lay);
		assertTrue(printed(paper).contains("实付金额 ： ￥ 20.50"));
		click(detail, R.id.pq_lay);
		assertEquals("交易完成", text(detail, R.id.with_z));

		click(bill, R.id.summary);
		Activity totals = follow(bill);
		// The totals count three paid sales, 35.5 in all. One of them, for 10.00, is cash.
		assertEquals("￥35.5", text(totals, R.id.confluence_money));
		assertEquals("3笔", text(totals, R.id.confluence_num));
		assertEquals("￥20.50", text(totals, R.id.confluence_itme_name_zf));
		assertEquals("1笔", text(totals, R.id.confluence_itme_num_xj));
		click(totals, R.id.head_account1);
		assertEquals("￥35.5", text(totals, R.id.confluence_money));
		// The cash link closes the bill screen and opens the bill again, filtered to cash.
		click(totals, R.id.latou_xj);
		assertTrue(bill.isFinishing());
		Activity cash = follow(totals);
		assertEquals("现金", text(cash, R.id.mouth_txt));
		assertEquals("10.00元", row((ListView) cash.findViewById(R.id.bill_listView), 0, R.id.bargain_txt1));
	}

	/** A page of the monthly bill that gets no answer says so and is asked for again on the next scroll. */
	@Test
	public void monthlyBillPageWithoutAnswer() throws Exception {
		Activity till = till();
		// Eight more sales make 12 orders, so the first page of 10 leaves 2 for the next page.
		for (int i = 0; i < 8; i++) {
			sale("1.00", "5");
		}
		click(till, R.id.bs_amount);
		final ListView list = (ListView) follow(till).findViewById(R.id.bill_listView);
		assertEquals(10, list.getAdapter().getCount());
		unreachable(() -> scrollToEnd(list));
		assertEquals("请检查网络", toast());
		scrollToEnd(list);
		assertEquals(12, list.getAdapter().getCount());
	}

	@Test
	public void unpaidOrderAndWrongSpanAreRefused() throws Exception {
		Activity till = till();
		click(till, R.id.bs_amount);
		BillActivity bill = (BillActivity) follow(till);
		ListView list = (ListView) bill.findViewById(R.id.bill_listView);
		// Row 0 is the unpaid 8.00 order, with no discount.
		list.getAdapter().getView(0, null, list).findViewById(R.id.diaj).performClick();
		Activity detail = follow(bill);
		assertEquals("正在处理中", text(detail, R.id.with_z));
		assertEquals("8.00元", text(detail, R.id.with_should_money));
		assertEquals("0.00元", text(detail, R.id.with_discount));
		// This button refuses an order that has not been paid.
		click(detail, R.id.pq_lay);
		assertEquals("订单尚未支付", toast());

		click(till, R.id.bs_record);
		Activity records = follow(till);
		((TextView) records.findViewById(R.id.start_date_txt)).setText("2030-1-2");
		((TextView) records.findViewById(R.id.end_date_txt)).setText("2030-1-1");
		// The span ends before it starts, so the search hides the list.
		click(records, R.id.search_btn);
		assertEquals(View.GONE, records.findViewById(R.id.listview).getVisibility());
	}
}
