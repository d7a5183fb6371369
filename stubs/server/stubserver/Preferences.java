// Stand-in for the app's back-end: bill preferences and channel applications.
package stubserver;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class Preferences implements StubServer.Handler {

	/** A merchant's preference for one pay type (0 Alipay, 1 WeChat, 3 Baidu wallet), as entity.SetBill.SetBills reads it. */
	static class Preference {
		public String id;
		public String merchantId;
		public String payType;
		public String isOpen;
		public String isLast;
		public String type;
		public Integer discount;
		public Double orderMoney;
		public Double sendMoney;
		public long createTime;
	}

	private final StubServer s;
	private final List<Preference> preferences = new ArrayList<Preference>();
	/** merchantId + "/" + payType of the channels applied for. */
	private final Set<String> applied = new HashSet<String>();
	private int count;

	Preferences(StubServer s) {
		this.s = s;
		s.register("bawo.ipos.api.getPreferentialList", this);
		s.register("bawo.ipos.api.updatePreferential", this);
		s.register("bawo.ipos.api.tradeGeneral.judgeToPay", this);
	}

	@Override
	public ObjectNode handle(String method, Map<String, String> f) throws StubServer.Refused {
		switch (method) {
		case "bawo.ipos.api.getPreferentialList":
			return list(f);
		case "bawo.ipos.api.updatePreferential":
			return update(f);
		case "bawo.ipos.api.tradeGeneral.judgeToPay":
			return judgeToPay(f);
		default:
			throw new StubServer.Refused("999999", "不支持的方法: " + method);
		}
	}

	/** The merchant's preference for the pay type, or null. */
	private Preference find(String merchantId, String payType) {
		for (Preference p : preferences) {
			if (p.merchantId.equals(merchantId) && p.payType.equals(payType)) {
				return p;
			}
		}
		return null;
	}

	/** What an order of fee charges after the merchant's preference for the pay type, when it is switched on. */
	double charge(String merchantId, String payType, double fee) {
		Preference p = find(merchantId, payType);
		if (p == null || !"1".equals(p.isOpen)) {
			return fee;
		}
		if ("1".equals(p.type)) {
			return Math.round(fee * p.discount) / 100.0;
		}
		return fee >= p.orderMoney ? Math.round((fee - p.sendMoney) * 100) / 100.0 : fee;
	}

	private ObjectNode list(Map<String, String> f) throws StubServer.Refused {
		String merchantId = merchant(f);
		ObjectNode n = s.ok("查询成功");
		ArrayNode data = n.putArray("data");
		for (Preference p : preferences) {
			if (p.merchantId.equals(merchantId)) {
				data.add(s.mapper.valueToTree(p));
			}
		}
		return n;
	}

	private ObjectNode update(Map<String, String> f) throws StubServer.Refused {
		String merchantId = merchant(f);
		String payType = StubServer.need(f, "payType");
		if (!"0".equals(payType) && !"1".equals(payType) && !"3".equals(payType)) {
			throw new StubServer.Refused("不支持的支付方式");
		}
		String isOpen = StubServer.need(f, "isOpen");
		if (!"0".equals(isOpen) && !"1".equals(isOpen)) {
			throw new StubServer.Refused("开关参数不正确");
		}
		Preference p = find(merchantId, payType);
		String id = f.get("id");
		if (id != null && (p == null || !p.id.equals(id))) {
			throw new StubServer.Refused("优惠设置不存在");
		}
		String type = null;
		Integer discount = null;
		Double orderMoney = null, sendMoney = null;
		if ("1".equals(isOpen)) {
			type = StubServer.need(f, "type");
			if ("1".equals(type)) {
				discount = (int) number(f, "discount");
				if (discount < 1 || discount > 100) {
					throw new StubServer.Refused("折扣率须在1到100之间");
				}
			} else if ("2".equals(type)) {
				orderMoney = number(f, "orderMoney");
				sendMoney = number(f, "sendMoney");
				if (orderMoney <= 0 || sendMoney <= 0 || sendMoney > orderMoney) {
					throw new StubServer.Refused("立减金额须大于0且不超过消费金额");
				}
			} else {
				throw new StubServer.Refused("优惠类型不正确");
			}
		}
		if (p == null) {
			p = new Preference();
			p.id = "P" + (++count);
			p.merchantId = merchantId;
			p.payType = payType;
			p.createTime = System.currentTimeMillis();
			preferences.add(p);
		}
		p.isOpen = isOpen;
		if (type != null) {
			p.type = type;
			p.discount = discount;
			p.orderMoney = orderMoney;
			p.sendMoney = sendMoney;
		}
		for (Preference o : preferences) {
			if (o.merchantId.equals(merchantId)) {
				o.isLast = o == p ? "1" : "0";
			}
		}
		ObjectNode n = s.ok("设置成功");
		n.put("data", p.id);
		return n;
	}

	/** The first call for a channel files the merchant's application (FAIL: not open yet); later calls answer SUCCESS. */
	private ObjectNode judgeToPay(Map<String, String> f) throws StubServer.Refused {
		String merchantId = merchant(f);
		String payType = StubServer.need(f, "payType");
		if (!"0".equals(payType) && !"1".equals(payType)) {
			throw new StubServer.Refused("不支持的支付方式");
		}
		ObjectNode n;
		if (applied.add(merchantId + "/" + payType)) {
			n = s.ok("申请已提交");
			n.put("data", "FAIL");
		} else {
			n = s.ok("已经申请");
			n.put("data", "SUCCESS");
		}
		return n;
	}

	private String merchant(Map<String, String> f) throws StubServer.Refused {
		String merchantId = StubServer.need(f, "merchantId");
		if (s.merchantById(merchantId) == null) {
			throw new StubServer.Refused("商户不存在");
		}
		return merchantId;
	}

	private static double number(Map<String, String> f, String name) throws StubServer.Refused {
		try {
			return Double.parseDouble(StubServer.need(f, name));
		} catch (NumberFormatException e) {
			throw new StubServer.Refused("数值格式不正确: " + name);
		}
	}
}
