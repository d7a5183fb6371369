// Stand-in for the app's back-end: acquiring records and bills.
package stubserver;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

/** Records, bills and totals, computed from the orders and bargains that the till stand-in stored. */
class Bills implements StubServer.Handler {

	private final StubServer s;

	Bills(StubServer s) {
		this.s = s;
		s.register("bawo.ipos.api.tradeGeneral.getAcquirRecord", this);
		s.register("bawo.ipos.api.getTotalOrderInMonth", this);
		s.register("bawo.ipos.api.getTotalMoneyInTime", this);
		s.register("bawo.ipos.api.checkTotalOrder", this);
	}

	@Override
	public ObjectNode handle(String method, Map<String, String> f) throws StubServer.Refused {
		switch (method) {
		case "bawo.ipos.api.tradeGeneral.getAcquirRecord":
			return records(f);
		case "bawo.ipos.api.getTotalOrderInMonth":
			return monthBill(f);
		case "bawo.ipos.api.getTotalMoneyInTime":
			return totals(f);
		case "bawo.ipos.api.checkTotalOrder":
			return checkOrder(f);
		default:
			throw new StubServer.Refused("999999", "不支持的方法: " + method);
		}
	}

	/** The payments received in a span: 1 today, 2 yesterday, 3 the last 3 days, 4 the last 7 days, 5 begDate to endDate. */
	private ObjectNode records(Map<String, String> f) throws StubServer.Refused {
		String merchantId = merchant(f);
		String kind = StubServer.need(f, "timeKind");
		Date from, to = day(1);
		if (kind.equals("1")) {
			from = day(0);
		} else if (kind.equals("2")) {
			from = day(-1);
			to = day(0);
		} else if (kind.equals("3") || kind.equals("4")) {
			from = day(kind.equals("3") ? -2 : -6);
		} else if (kind.equals("5")) {
			from = date(StubServer.need(f, "begDate"));
			to = new Date(date(StubServer.need(f, "endDate")).getTime() + 24 * 3600 * 1000L);
			if (!from.before(to)) {
				throw new StubServer.Refused("开始日期不能晚于结束日期");
			}
		} else {
			throw new StubServer.Refused("查询类型不正确");
		}
		double total = 0, alipay = 0, wechat = 0, cash = 0, card = 0;
		ObjectNode n = s.ok("查询成功");
		ObjectNode d = n.putObject("data");
		ArrayNode list = d.putArray("iposBargains");
		for (Till.Bargain b : bargains(merchantId, from, to)) {
			total += b.cost;
			alipay += b.payType.equals("2") ? b.cost : 0;
			wechat += b.payType.equals("3") ? b.cost : 0;
			card += b.payType.equals("4") ? b.cost : 0;
			cash += b.payType.equals("5") ? b.cost : 0;
			ObjectNode o = list.addObject();
			o.put("bargainSerialNbr", b.no);
			o.put("businessOrderNbr", b.order.no);
			o.put("bargainTime", Till.time(b.time));
			o.put("bargainCost", b.cost);
			o.put("strBargainCost", String.format("%.2f", b.cost));
			o.put("payAcct", b.payAcct);
			o.put("incomeAcct", b.incomeAcct);
			o.put("otherpayType", b.payType);
			o.put("otherpaySerialId", b.serialId);
			o.put("deviceId", b.order.deviceId);
		}
		d.put("totalAmt", String.valueOf(total));
		d.put("alipayAmt", String.valueOf(alipay));
		d.put("wechatAmt", String.valueOf(wechat));
		d.put("strTotalAmt", String.format("%.2f", total));
		d.put("strAlipayAmt", String.format("%.2f", alipay));
		d.put("strWechatAmt", String.format("%.2f", wechat));
		d.put("strxjAmt", String.format("%.2f", cash));
		d.put("strkqAmt", String.format("%.2f", card));
		return n;
	}

	/** This month's orders, newest first, a page at a time; with payType, only the orders paid that way. */
	private ObjectNode monthBill(Map<String, String> f) throws StubServer.Refused {
		String merchantId = merchant(f);
		String payType = f.get("payType");
		int page = number(f, "currentPage"), size = number(f, "pageSize");
		List<Till.Order> month = new ArrayList<Till.Order>();
		for (int i = s.till.orders.size() - 1; i >= 0; i--) {
			Till.Order o = s.till.orders.get(i);
			if (o.merchantId.equals(merchantId) && !o.created.before(month()) && (payType == null || paidBy(o, payType))) {
				month.add(o);
			}
		}
		ObjectNode n = s.ok("查询成功");
		ObjectNode d = n.putObject("data");
		d.put("count", month.size());
		d.put("currentPage", page);
		d.put("isEnd", page * size >= month.size());
		ArrayNode list = d.putArray("data");
		for (Till.Order o : month.subList(Math.min((page - 1) * size, month.size()), Math.min(page * size, month.size()))) {
			StringBuilder types = new StringBuilder();
			for (Till.Bargain b : o.bargains) {
				if (types.indexOf(Till.name(b.payType)) < 0) {
					types.append(types.length() > 0 ? "+" : "").append(Till.name(b.payType));
				}
			}
			ObjectNode b = list.addObject();
			b.put("totalOrderSerialNbr", o.no);
			b.put("totalOrderState", o.state);
			b.put("totalCreateTime", Till.time(o.created));
			b.put("totalOrderFinishTime", Till.time(o.finished));
			b.put("payTypesStr", types.toString());
			b.put("totalOrderCost", o.cost);
		}
		return n;
	}

	/** The money received and its count, in all and by pay type: type 1 today, 2 this week, 3 this month. */
	private ObjectNode totals(Map<String, String> f) throws StubServer.Refused {
		String merchantId = merchant(f);
		String type = StubServer.need(f, "type");
		Date from;
		if (type.equals("1")) {
			from = day(0);
		} else if (type.equals("2")) {
			Calendar c = Calendar.getInstance();
			c.setTime(day(0));
			c.add(Calendar.DAY_OF_MONTH, -((c.get(Calendar.DAY_OF_WEEK) + 5) % 7));
			from = c.getTime();
		} else if (type.equals("3")) {
			from = month();
		} else {
			throw new StubServer.Refused("查询类型不正确");
		}
		int count = 0;
		double total = 0;
		ObjectNode n = s.ok("查询成功");
		ObjectNode d = n.putObject("data");
		ArrayNode list = d.putArray("list");
		for (int i = 0; i < Till.PAY_TYPES.length; i += 2) {
			int typeCount = 0;
			double typeTotal = 0;
			for (Till.Bargain b : bargains(merchantId, from, day(1))) {
				if (b.payType.equals(Till.PAY_TYPES[i])) {
					typeCount++;
					typeTotal += b.cost;
				}
			}
			if (typeCount > 0) {
				ObjectNode t = list.addObject();
				t.put("payType", Till.PAY_TYPES[i]);
				t.put("count", typeCount);
				t.put("totalMoney", typeTotal);
				count += typeCount;
				total += typeTotal;
			}
		}
		d.put("count", count);
		d.put("totalMoney", Math.round(total * 100) / 100.0);
		return n;
	}

	/** Brings the order's state up to date with its payments. */
	private ObjectNode checkOrder(Map<String, String> f) throws StubServer.Refused {
		Till.Order o = s.till.order(StubServer.need(f, "totalOrderSerialNbr"));
		if (o == null) {
			throw new StubServer.Refused("订单不存在");
		}
		if (o.bargains.isEmpty()) {
			throw new StubServer.Refused("订单尚未支付");
		}
		if (o.finished == null) {
			o.state = "1";
			o.finished = new Date();
		}
		return s.ok("订单状态已更新");
	}

	/** The merchant's bargains made in [from, to), newest first. */
	private List<Till.Bargain> bargains(String merchantId, Date from, Date to) {
		List<Till.Bargain> out = new ArrayList<Till.Bargain>();
		for (Till.Order o : s.till.orders) {
			if (o.merchantId.equals(merchantId)) {
				for (Till.Bargain b : o.bargains) {
					if (!b.time.before(from) && b.time.before(to)) {
						out.add(0, b);
					}
				}
			}
		}
		return out;
	}

	private static boolean paidBy(Till.Order o, String payType) {
		for (Till.Bargain b : o.bargains) {
			if (b.payType.equals(payType)) {
				return true;
			}
		}
		return false;
	}

	private String merchant(Map<String, String> f) throws StubServer.Refused {
		String merchantId = StubServer.need(f, "merchantId");
		if (s.merchantById(merchantId) == null) {
			throw new StubServer.Refused("商户不存在");
		}
		return merchantId;
	}

	private static int number(Map<String, String> f, String name) throws StubServer.Refused {
		try {
			int v = Integer.parseInt(StubServer.need(f, name));
			if (v > 0) {
				return v;
			}
		} catch (NumberFormatException e) {
			// refused below
		}
		throw new StubServer.Refused("分页参数不正确: " + name);
	}

	/** Midnight of today plus the given days. */
	private static Date day(int days) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		c.add(Calendar.DAY_OF_MONTH, days);
		return c.getTime();
	}

	/** The first day of this month. */
	private static Date month() {
		Calendar c = Calendar.getInstance();
		c.setTime(day(0));
		c.set(Calendar.DAY_OF_MONTH, 1);
		return c.getTime();
	}

	private static Date date(String s) throws StubServer.Refused {
		try {
			SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
			f.setLenient(false);
			return f.parse(s);
		} catch (ParseException e) {
			throw new StubServer.Refused("日期格式不正确");
		}
	}
}
