// Stand-in for the app's back-end: till orders and payment channels.
package stubserver;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;


/**
 * Till orders and their bargains (payments received), and the channel orders of Alipay, WeChat and
 * Baidu wallet. A channel order stays unpaid until markPaid, the customer's side, is called.
 */
public class Till implements StubServer.Handler {

	/** A till order: what the customer owes, and the bargains that paid it. */
	public static class Order {
		public String no, merchantId, storeId, adminName, deviceType, deviceId;
		public double cost;
		public String state = "0";
		public Date created = new Date(), finished;
		public final List<Bargain> bargains = new ArrayList<Bargain>();
		/** The account the customer paid ahead from (null: none): the order's next channel order is made paid. */
		String paidAhead;
	}

	/** One payment received for an order. */
	public static class Bargain {
		public String no, payType, payAcct, incomeAcct, serialId;
		public double cost;
		public Date time = new Date();
		Order order;
	}

	/** An order made with a payment channel (payType 2 Alipay, 3 WeChat, 6 Baidu). */
	static class Payment {
		String no, payType, buyer, incomeAcct, qrCode;
		double fee;
		Date created = new Date(), paid;
		Order order;
	}

	static final String[] PAY_TYPES = { "1", "银联", "2", "支付宝", "3", "微信支付", "4", "卡券支付", "5", "现金", "6", "百度钱包" };

	private final StubServer s;
	final List<Order> orders = new ArrayList<Order>();
	private final List<Payment> payments = new ArrayList<Payment>();
	private int count;

	Till(StubServer s) {
		this.s = s;
		for (String m : new String[] { "tradeGeneral.saveIposTotalOrder", "tradeGeneral.saveIposBargain",
				"tradeGeneral.updateIposTotalOrder", "tradeGeneral.getSingleAcquirsInfo", "trade.precreate",
				"trade.createandpay", "trade.queryPayStatus", "wtrade.nativepay", "wtrade.micropay",
				"wtrade.queryWxPayStatus", "bfbpay.imgapi", "bfbpay.bfbwappay", "bfbpay.queryCodeOrder" }) {
			s.register("bawo.ipos.api." + m, this);
		}
	}

	@Override
	public ObjectNode handle(String method, Map<String, String> f) throws StubServer.Refused {
		switch (method.substring("bawo.ipos.api.".length())) {
		case "tradeGeneral.saveIposTotalOrder":
			return saveOrder(f);
		case "tradeGeneral.saveIposBargain":
			return saveBargain(f);
		case "tradeGeneral.updateIposTotalOrder":
			return closeOrder(f);
		case "tradeGeneral.getSingleAcquirsInfo":
			return orderInfo(f);
		case "trade.precreate":
		case "wtrade.nativepay":
			return precreate(f, method.contains(".trade.") ? "2" : "3", null);
		case "trade.createandpay":
			return precreate(f, "2", StubServer.need(f, "dynamicId"));
		case "wtrade.micropay":
			return precreate(f, "3", StubServer.need(f, "authCode"));
		case "trade.queryPayStatus":
		case "wtrade.queryWxPayStatus":
			return payStatus(s.ok("查询成功"), payment(StubServer.need(f, "outTradeNo"), null));
		case "bfbpay.imgapi":
			return baiduQr(f);
		case "bfbpay.bfbwappay":
			return baiduPay(f);
		case "bfbpay.queryCodeOrder":
			return baiduQuery(f);
		default:
			throw new StubServer.Refused("999999", "不支持的方法: " + method);
		}
	}

	/** The customer pays from the account payer: the channel order with this number, or the till order's latest unpaid one (its next one if none is open). */
	void markPaid(String orderId, String payer) {
		for (int i = payments.size() - 1; i >= 0; i--) {
			Payment p = payments.get(i);
			if (p.paid == null && (p.no.equals(orderId) || p.order.no.equals(orderId))) {
				pay(p, payer);
				return;
			}
		}
		if (order(orderId) == null) {
			throw new IllegalArgumentException("no order " + orderId);
		}
		order(orderId).paidAhead = payer;
	}

	/** Member cards or coupons settled the till order: what the card paid of it is kept as a card and coupon bargain. */
	void cardPaid(String orderNo, double cardPay, String cardId) {
		Order o = order(orderNo);
		if (o != null) {
			addBargain(o, "4", cardPay, cardId, s.merchantById(o.merchantId).organizeName, null);
		}
	}

	/** The till order with this number; null when there is none. */
	Order order(String no) {
		for (Order o : orders) {
			if (o.no.equals(no)) {
				return o;
			}
		}
		return null;
	}

	/** The payment is made from the payer's account, which the channel then reports as its buyer. */
	private void pay(Payment p, String payer) {
		p.paid = new Date();
		p.buyer = payer;
		p.order.paidAhead = null;
		addBargain(p.order, p.payType, p.fee, p.buyer, p.incomeAcct, p.no);
	}

	private void addBargain(Order o, String payType, double cost, String payAcct, String incomeAcct, String serialId) {
		Bargain b = new Bargain();
		b.no = "B" + String.format("%06d", ++count);
		b.order = o;
		b.payType = payType;
		b.cost = cost;
		b.payAcct = payAcct;
		b.incomeAcct = incomeAcct;
		b.serialId = serialId;
		o.bargains.add(b);
	}

	private ObjectNode saveOrder(Map<String, String> f) throws StubServer.Refused {
		Merchant m = merchant(f);
		Order o = new Order();
		o.cost = money(f, "totalOrderCost");
		o.no = new SimpleDateFormat("yyyyMMddHHmmss").format(o.created) + String.format("%04d", ++count);
		o.merchantId = m.merchantId;
		o.storeId = f.get("storeId");
		o.adminName = f.get("adminName");
		o.deviceType = f.get("deviceType");
		o.deviceId = f.get("deviceId");
		orders.add(o);
		ObjectNode n = s.ok("订单已生成");
		ObjectNode d = n.putObject("data");
		d.put("totalOrderSerialNbr", o.no);
		d.put("totalCreateTime", time(o.created));
		d.put("totalOrderState", o.state);
		d.put("totalOrderCost", o.cost);
		d.put("merchantId", o.merchantId);
		d.put("deviceType", o.deviceType);
		d.put("deviceId", o.deviceId);
		return n;
	}

	private ObjectNode saveBargain(Map<String, String> f) throws StubServer.Refused {
		Order o = openOrder(f);
		String payType = StubServer.need(f, "otherpayType");
		if (!"5".equals(payType)) {
			// the channels' bargains come from their own payments, not from the till
			throw new StubServer.Refused("不支持的支付方式");
		}
		double fee = money(f, "totalFee");
		Merchant m = merchant(f);
		addBargain(o, payType, fee, name(payType), m.organizeName, null);
		return s.ok("交易已保存");
	}

	private ObjectNode closeOrder(Map<String, String> f) throws StubServer.Refused {
		Order o = myOrder(f);
		if (o.bargains.isEmpty()) {
			throw new StubServer.Refused("订单尚未支付");
		}
		if (o.finished == null) {
			o.state = "1";
			o.finished = new Date();
		}
		ObjectNode n = s.ok("订单已完成");
		n.put("data", "SUCCESS");
		return n;
	}

	private ObjectNode orderInfo(Map<String, String> f) throws StubServer.Refused {
		Order o = order(StubServer.need(f, "totalOrderSerialNbr"));
		if (o == null) {
			throw new StubServer.Refused("订单不存在");
		}
		double paid = 0;
		StringBuilder types = new StringBuilder(), payAcct = new StringBuilder(), incomeAcct = new StringBuilder();
		for (Bargain b : o.bargains) {
			paid += b.cost;
			join(types, name(b.payType));
			join(payAcct, b.payAcct);
			join(incomeAcct, b.incomeAcct);
		}
		ObjectNode n = s.ok("查询成功");
		ObjectNode d = n.putObject("data");
		d.put("totalOrderSerialNbr", o.no);
		d.put("totalOrderState", o.state);
		d.put("totalOrderCost", String.format("%.2f", o.cost));
		d.put("totalCreateTime", time(o.created));
		d.put("adminName", o.adminName);
		d.put("payType", types.toString());
		d.put("payAcct", payAcct.toString());
		d.put("incomeAcct", incomeAcct.toString());
		// the discount is what a finished order was paid less than it cost; an open order has none yet
		double discount = o.finished == null ? 0 : Math.max(0, Math.round((o.cost - paid) * 100) / 100.0);
		d.put("orderMoney", o.cost - discount);
		d.put("bargainCost", paid);
		d.put("realMoney", paid);
		d.put("sendMoney", discount);
		return n;
	}

	/** Alipay precreate / WeChat nativepay (buyer null: a QR code for the customer to scan), or pay by the customer's code. */
	private ObjectNode precreate(Map<String, String> f, String payType, String buyer) throws StubServer.Refused {
		Payment p = newPayment(f, payType, money(f, "totalFee"), buyer);
		return payStatus(s.ok(buyer == null ? "二维码已生成" : "已提交支付"), p);
	}

	private ObjectNode payStatus(ObjectNode n, Payment p) {
		ObjectNode d = n.putObject("data");
		d.put("resultCode", p.paid != null ? "SUCCESS" : p.payType.equals("2") ? "WAIT_BUYER_PAY" : "NOTPAY");
		d.put("outTradeNo", p.no);
		d.put("tradeNo", p.no);
		d.put("orderTime", time(p.created));
		d.put("alipayAcct", p.incomeAcct);
		d.put("totalFee", String.format("%.2f", p.fee));
		d.put("qrCode", p.qrCode);
		d.put("smallPicUrl", picture(p));
		d.put("buyerLogonId", p.buyer);
		return n;
	}

	private ObjectNode baiduQr(Map<String, String> f) throws StubServer.Refused {
		Payment p = newPayment(f, "6", money(f, "amount"), null);
		ObjectNode n = s.ok("二维码已生成");
		ObjectNode d = n.putObject("data");
		d.put("order_no", p.no);
		d.put("bargainCost", String.format("%.2f", p.fee));
		d.put("create_order_time", new SimpleDateFormat("yyyyMMddHHmmss").format(p.created));
		d.put("ul", picture(p));
		return n;
	}

	/** Pay by the customer's Baidu wallet code: answered at once, so the customer must have paid already. */
	private ObjectNode baiduPay(Map<String, String> f) throws StubServer.Refused {
		String code = StubServer.need(f, "pay_code");
		double fee = money(f, "amount");
		if (openOrder(f).paidAhead == null) {
			throw new StubServer.Refused("顾客尚未确认付款");
		}
		Payment p = newPayment(f, "6", fee, code);
		ObjectNode n = s.ok("支付成功");
		ObjectNode d = n.putObject("data");
		d.put("ret", "0");
		d.put("msg", "支付成功");
		d.put("order_no", p.no);
		d.put("bargainCost", String.format("%.2f", p.fee));
		d.put("order_time", time(p.paid));
		ObjectNode c = d.putObject("content");
		c.put("order_no", p.no);
		c.put("sp_no", p.incomeAcct);
		c.put("pay_result", "1");
		c.put("total_amount", String.format("%.2f", p.fee));
		c.put("pay_time", time(p.paid));
		return n;
	}

	private ObjectNode baiduQuery(Map<String, String> f) throws StubServer.Refused {
		Payment p = payment(StubServer.need(f, "order_no"), "6");
		ObjectNode n = s.ok("查询成功");
		ObjectNode d = n.putObject("data");
		d.put("order_no", p.no);
		d.put("pay_type", "2");
		d.put("pay_result", p.paid != null ? "1" : "2");
		d.put("pay_time", p.paid != null ? time(p.paid) : "");
		d.put("total_amount", String.format("%.2f", p.fee));
		d.put("sp_no", p.incomeAcct);
		d.put("goods_name", f.get("goods_name"));
		return n;
	}

	private Payment newPayment(Map<String, String> f, String payType, double fee, String buyer) throws StubServer.Refused {
		Order o = openOrder(f);
		Merchant m = merchant(f);
		Payment p = new Payment();
		p.no = (payType.equals("2") ? "ALI" : payType.equals("3") ? "WX" : "BFB") + String.format("%06d", ++count);
		p.payType = payType;
		p.order = o;
		// the merchant's bill preference for the channel (0 Alipay, 1 WeChat, 3 Baidu wallet) lowers the charge
		p.fee = s.preferences.charge(m.merchantId, payType.equals("2") ? "0" : payType.equals("3") ? "1" : "3", fee);
		p.buyer = buyer;
		p.incomeAcct = m.phone;
		p.qrCode = "http://127.0.0.1:" + s.port() + "/pay/" + p.no;
		payments.add(p);
		if (o.paidAhead != null) {
			pay(p, o.paidAhead);
		}
		return p;
	}

	private Payment payment(String no, String payType) throws StubServer.Refused {
		for (Payment p : payments) {
			if (p.no.equals(no) && (payType == null || p.payType.equals(payType))) {
				return p;
			}
		}
		throw new StubServer.Refused("交易不存在");
	}

	/** The address of the picture of the payment's QR code, served by the stand-in. */
	private String picture(Payment p) {
		return "http://127.0.0.1:" + s.port() + "/qr/" + p.no + ".png";
	}

	/** The PNG picture of the QR code of a payment, by its number; null when there is none. */
	byte[] qrPicture(String no) throws IOException {
		for (Payment p : payments) {
			if (p.no.equals(no)) {
				return StubServer.qrPicture(p.qrCode);
			}
		}
		return null;
	}

	private Merchant merchant(Map<String, String> f) throws StubServer.Refused {
		Merchant m = s.merchantById(StubServer.need(f, "merchantId"));
		if (m == null) {
			throw new StubServer.Refused("商户不存在");
		}
		return m;
	}

	/** The merchant's order named by the request. */
	private Order myOrder(Map<String, String> f) throws StubServer.Refused {
		Order o = order(StubServer.need(f, "totalOrderSerialNbr"));
		if (o == null || !o.merchantId.equals(merchant(f).merchantId)) {
			throw new StubServer.Refused("订单不存在");
		}
		return o;
	}

	/** The merchant's order named by the request, still to be paid. */
	private Order openOrder(Map<String, String> f) throws StubServer.Refused {
		Order o = myOrder(f);
		if (o.finished != null) {
			throw new StubServer.Refused("订单已完成，不能重复支付");
		}
		return o;
	}

	static double money(Map<String, String> f, String name) throws StubServer.Refused {
		try {
			double v = Double.parseDouble(StubServer.need(f, name));
			if (v > 0) {
				return v;
			}
		} catch (NumberFormatException e) {
			// refused below
		}
		throw new StubServer.Refused("金额不正确");
	}

	static String name(String payType) {
		for (int i = 0; i < PAY_TYPES.length; i += 2) {
			if (PAY_TYPES[i].equals(payType)) {
				return PAY_TYPES[i + 1];
			}
		}
		return null;
	}

	static String time(Date d) {
		return d == null ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(d);
	}

	private static void join(StringBuilder sb, String s) {
		if (s != null && s.length() > 0 && sb.indexOf(s) < 0) {
			sb.append(sb.length() > 0 ? "+" : "").append(s);
		}
	}
}
