// Stand-in for the app's back-end: member card types and cards (types, granting, members, records, recharge, cancelling, and the till's scanning, pricing and paying with cards and coupons).
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class Cards implements StubServer.Handler {

	private static final String P = "bawo.icard.api.";
	private static final String DAY = "yyyy-MM-dd";
	private static final String TIME = "yyyy-MM-dd HH:mm:ss";
	private static final List<String> SORTS = Arrays.asList("0", "1", "2", "3"); // 充值卡、打折卡、消费卡、积分卡
	private static final List<String> PAY_TYPES = Arrays.asList("0", "1", "2", "3"); // 支付宝、微信、现金、百度

	/** A card type (JSON names of entity.card.CardType.Datas). */
	static class Type {
		String id, merchantId, name, sort, remark, isRealName, validityType, status = "1";
		int validityDay, consumeDiscount, scoreRule;
		Double initMoney, saleMoney = 0.0;
		Date validityEndDay, createTime = new Date();
		List<Rule> rules = new ArrayList<Rule>();
	}

	static class Rule {
		String id;
		double rechargeMoney, sendMoney;
	}

	/** A card given to a phone (JSON names of entity.card.Card.DataPage.CardNew). */
	static class Card {
		String cardId, typeId, merchantId, memberId, phone, identityName, identityCard, status = "1";
		double balance;
		Date sendTime = new Date(), logoutTime, validityEndDay;
	}

	static class Member {
		String memberId, merchantId, phone, identityName, identityCard;
		Date createTime = new Date();
	}

	/** A recharge (recordType "1") or consumption ("0") of a card. */
	static class Record {
		String cardId, recordType, rechargeType, details;
		double money;
		Date createTime = new Date();
	}

	private final StubServer s;
	private final List<Type> types = new ArrayList<Type>();
	private final List<Card> cards = new ArrayList<Card>();
	private final List<Member> members = new ArrayList<Member>();
	private final List<Record> records = new ArrayList<Record>();
	/** The scanned QR text of each coupon met at the till, by coupon id. */
	private final Map<String, String> couponCodes = new HashMap<String, String>();
	private final Set<String> paidOrders = new HashSet<String>();
	private int count;

	Cards(StubServer s) {
		this.s = s;
		for (String m : new String[] { "addCardType", "updateCardType", "getCardTypeList", "getCardTypeDetail", "sendCard",
				"getCardDetail", "searchCard", "searchMember", "searchRecord", "rechargeCard", "getVerificationCode",
				"logoutCard", "scanCode", "calculatePrice", "consume" }) {
			s.register(P + m, this);
		}
	}

	@Override
	public ObjectNode handle(String method, Map<String, String> f) throws StubServer.Refused {
		switch (method.substring(P.length())) {
		case "addCardType":
			return addType(f);
		case "updateCardType":
			return updateType(f);
		case "getCardTypeList":
			return typeList(f);
		case "getCardTypeDetail":
			return withData(s.ok("查询成功"), typeJson(type(StubServer.need(f, "cardTypeId"))));
		case "sendCard":
			return send(f);
		case "getCardDetail":
			return withData(s.ok("查询成功"), cardJson(card(StubServer.need(f, "cardId"), f.get("merchantId"))));
		case "searchCard":
			return searchCards(f);
		case "searchMember":
			return searchMembers(f);
		case "searchRecord":
			return searchRecords(f);
		case "rechargeCard":
			return recharge(f);
		case "getVerificationCode":
			return sendCode(f);
		case "logoutCard":
			return logout(f);
		case "scanCode":
			return scan(f);
		case "calculatePrice":
			return settle(f, false);
		case "consume":
			return settle(f, true);
		default:
			throw new StubServer.Refused("999999", "不支持的方法: " + method);
		}
	}

	// card types

	private ObjectNode addType(Map<String, String> f) throws StubServer.Refused {
		Merchant m = s.merchantById(StubServer.need(f, "merchantId"));
		if (m == null) {
			throw new StubServer.Refused("商户不存在");
		}
		Type t = new Type();
		t.merchantId = m.merchantId;
		t.sort = StubServer.need(f, "sort");
		if (!SORTS.contains(t.sort)) {
			throw new StubServer.Refused("卡类型有误");
		}
		apply(t, f, true);
		t.id = "T" + (++count);
		types.add(t);
		return withData(s.ok("添加成功"), typeJson(t));
	}

	/** Status alone stops or resumes issuing; other fields can change only while no card was issued. */
	private ObjectNode updateType(Map<String, String> f) throws StubServer.Refused {
		Type t = type(StubServer.need(f, "cardTypeId"));
		String merchantId = f.get("merchantId");
		if (merchantId != null && merchantId.length() > 0 && !merchantId.equals(t.merchantId)) {
			throw new StubServer.Refused("卡类型不存在");
		}
		String status = f.get("status");
		if (status != null && !status.equals("0") && !status.equals("1")) {
			throw new StubServer.Refused("状态有误");
		}
		if (f.containsKey("name")) {
			if (issued(t) > 0) {
				throw new StubServer.Refused("卡已经发售不能修改");
			}
			apply(t, f, false);
		}
		if (status != null) {
			t.status = status;
		}
		return withData(s.ok("修改成功"), typeJson(t));
	}

	/** Checks the fields of the form (all of them when adding), then sets them on t. */
	private void apply(Type t, Map<String, String> f, boolean adding) throws StubServer.Refused {
		String name = StubServer.need(f, "name");
		String isRealName = adding ? StubServer.need(f, "isRealName") : value(f, "isRealName", t.isRealName);
		if (!isRealName.equals("0") && !isRealName.equals("1")) {
			throw new StubServer.Refused("实名制设置有误");
		}
		String validityType = adding ? StubServer.need(f, "validityType") : value(f, "validityType", t.validityType);
		int validityDay = 0;
		Date validityEndDay = null;
		if (validityType.equals("1")) {
			validityDay = integer(StubServer.need(f, "validityDay"), "有效天数");
		} else if (validityType.equals("2")) {
			validityEndDay = day(StubServer.need(f, "validityEndDay"));
			if (validityEndDay == null || format(DAY, validityEndDay).compareTo(format(DAY, new Date())) < 0) {
				throw new StubServer.Refused("有效期截止日期有误");
			}
		} else if (!validityType.equals("0")) {
			throw new StubServer.Refused("有效期类型有误");
		}
		List<Rule> rules = t.rules;
		int consumeDiscount = t.consumeDiscount, scoreRule = t.scoreRule;
		Double initMoney = t.initMoney, saleMoney = t.saleMoney;
		if (t.sort.equals("0")) {
			rules = adding || f.containsKey("rechargeRule") ? rules(t, StubServer.need(f, "rechargeRule")) : rules;
		} else {
			if (adding || f.containsKey("saleMoney")) {
				saleMoney = number(StubServer.need(f, "saleMoney"), "卡售价", false);
			}
			if (t.sort.equals("1") && (adding || f.containsKey("consumeDiscount"))) {
				consumeDiscount = integer(StubServer.need(f, "consumeDiscount"), "折扣比例");
				if (consumeDiscount >= 100) {
					throw new StubServer.Refused("折扣比例格式有误");
				}
			} else if (t.sort.equals("2") && (adding || f.containsKey("initMoney"))) {
				initMoney = number(StubServer.need(f, "initMoney"), "面值", true);
			} else if (t.sort.equals("3") && (adding || f.containsKey("scoreRule"))) {
				scoreRule = integer(StubServer.need(f, "scoreRule"), "积分规则");
			}
		}
		t.name = name;
		if (adding || f.containsKey("remark")) {
			t.remark = f.get("remark") == null || f.get("remark").trim().length() == 0 ? null : f.get("remark").trim();
		}
		t.isRealName = isRealName;
		t.validityType = validityType;
		t.validityDay = validityDay;
		t.validityEndDay = validityEndDay;
		t.rules = rules;
		t.consumeDiscount = consumeDiscount;
		t.scoreRule = scoreRule;
		t.initMoney = initMoney;
		t.saleMoney = saleMoney;
	}

	/** Recharge rules as the app sends them: "rechargeMoney:sendMoney" pairs, comma separated. */
	private List<Rule> rules(Type t, String text) throws StubServer.Refused {
		List<Rule> list = new ArrayList<Rule>();
		for (String pair : text.split(",")) {
			String[] p = pair.split(":");
			if (p.length != 2) {
				throw new StubServer.Refused("充值规则格式有误");
			}
			Rule r = new Rule();
			r.id = "R" + (++count);
			r.rechargeMoney = number(p[0].trim(), "充值金额", true);
			r.sendMoney = number(p[1].trim(), "赠送金额", false);
			list.add(r);
		}
		return list;
	}

	private ObjectNode typeList(Map<String, String> f) throws StubServer.Refused {
		String merchantId = StubServer.need(f, "merchantId");
		String status = f.get("status");
		ObjectNode n = s.ok("查询成功");
		ArrayNode data = n.putArray("data");
		for (Type t : types) {
			if (t.merchantId.equals(merchantId) && (status == null || status.length() == 0 || status.equals(t.status))) {
				data.add(typeJson(t));
			}
		}
		return n;
	}

	private Type type(String id) throws StubServer.Refused {
		for (Type t : types) {
			if (t.id.equals(id)) {
				return t;
			}
		}
		throw new StubServer.Refused("卡类型不存在");
	}

	private int issued(Type t) {
		int n = 0;
		for (Card c : cards) {
			if (c.typeId.equals(t.id)) {
				n++;
			}
		}
		return n;
	}

	// cards

	/** Gives a card of the type to a phone; a card that costs money needs the payment's type. */
	private ObjectNode send(Map<String, String> f) throws StubServer.Refused {
		Type t = type(StubServer.need(f, "cardTypeId"));
		if (!t.status.equals("1")) {
			throw new StubServer.Refused("该卡已停发");
		}
		String phone = StubServer.need(f, "phone");
		if (!phone.matches("1\\d{10}")) {
			throw new StubServer.Refused("手机号码格式有误");
		}
		Card c = new Card();
		if (t.isRealName.equals("1")) {
			c.identityName = StubServer.need(f, "identityName");
			c.identityCard = StubServer.need(f, "identityCard");
			if (!c.identityCard.matches("\\d{15}|\\d{17}[\\dXx]")) {
				throw new StubServer.Refused("身份证号码格式有误");
			}
		}
		Rule rule = null;
		if (t.sort.equals("0")) {
			rule = rule(t, StubServer.need(f, "ruleId"));
		}
		double price = rule != null ? rule.rechargeMoney : t.saleMoney;
		String rechargeType = f.get("rechargeType");
		if (!empty(rechargeType) && !PAY_TYPES.contains(rechargeType)) {
			throw new StubServer.Refused("支付方式有误");
		}
		if (price > 0 && empty(rechargeType)) {
			throw new StubServer.Refused("请先完成付款");
		}
		c.cardId = String.valueOf(880000000000L + (++count));
		c.typeId = t.id;
		c.merchantId = t.merchantId;
		c.phone = phone;
		if (rule != null) {
			c.balance = rule.rechargeMoney + rule.sendMoney;
		} else if (t.sort.equals("2")) {
			c.balance = t.initMoney;
		}
		if (t.validityType.equals("1")) {
			Calendar end = Calendar.getInstance();
			end.add(Calendar.DAY_OF_MONTH, t.validityDay);
			c.validityEndDay = day(format(DAY, end.getTime()));
		} else if (t.validityType.equals("2")) {
			c.validityEndDay = t.validityEndDay;
		}
		c.memberId = member(c).memberId;
		cards.add(c);
		if (rule != null) {
			record(c, "1", rule.rechargeMoney, rechargeType, "开卡充" + money(rule.rechargeMoney) + "送" + money(rule.sendMoney));
		}
		return withData(s.ok("发卡成功"), cardJson(c));
	}

	private Rule rule(Type t, String ruleId) throws StubServer.Refused {
		for (Rule r : t.rules) {
			if (r.id.equals(ruleId)) {
				return r;
			}
		}
		throw new StubServer.Refused("充值规则不存在");
	}

	/** The member of the card's merchant with the card's phone, made on its first card. */
	private Member member(Card c) {
		Member m = null;
		for (Member each : members) {
			if (each.merchantId.equals(c.merchantId) && each.phone.equals(c.phone)) {
				m = each;
			}
		}
		if (m == null) {
			m = new Member();
			m.memberId = "U" + (++count);
			m.merchantId = c.merchantId;
			m.phone = c.phone;
			members.add(m);
		}
		if (c.identityName != null) {
			m.identityName = c.identityName;
			m.identityCard = c.identityCard;
		}
		return m;
	}

	/** The card with that id; merchantId, when given, must be its merchant's. */
	private Card card(String cardId, String merchantId) throws StubServer.Refused {
		for (Card c : cards) {
			if (c.cardId.equals(cardId) && (merchantId == null || merchantId.length() == 0 || merchantId.equals(c.merchantId))) {
				return c;
			}
		}
		throw new StubServer.Refused("会员卡不存在");
	}

	/** A card that can be used now: not cancelled, not past its last day. */
	private Card usable(Card c) throws StubServer.Refused {
		if (!c.status.equals("1")) {
			throw new StubServer.Refused("该卡已注销");
		}
		if (c.validityEndDay != null && format(DAY, new Date()).compareTo(format(DAY, c.validityEndDay)) > 0) {
			throw new StubServer.Refused("该卡已过期");
		}
		return c;
	}

	private ObjectNode searchCards(Map<String, String> f) throws StubServer.Refused {
		String merchantId = StubServer.need(f, "merchantId");
		String phone = f.get("phone"), typeId = f.get("cardTypeId");
		List<ObjectNode> found = new ArrayList<ObjectNode>();
		for (Card c : cards) {
			if (c.merchantId.equals(merchantId) && (empty(phone) || phone.equals(c.phone)) && (empty(typeId) || typeId.equals(c.typeId))) {
				found.add(cardJson(c));
			}
		}
		return page(found, f);
	}

	/** The merchant's cards given to a phone, oldest first, as the app reads them. */
	List<ObjectNode> held(String merchantId, String phone) throws StubServer.Refused {
		List<ObjectNode> out = new ArrayList<ObjectNode>();
		for (Card c : cards) {
			if (c.merchantId.equals(merchantId) && c.phone.equals(phone)) {
				out.add(cardJson(c));
			}
		}
		return out;
	}

	private ObjectNode searchMembers(Map<String, String> f) throws StubServer.Refused {
		String merchantId = StubServer.need(f, "merchantId");
		String phone = f.get("phone");
		List<ObjectNode> found = new ArrayList<ObjectNode>();
		for (Member m : members) {
			if (m.merchantId.equals(merchantId) && (empty(phone) || phone.equals(m.phone))) {
				ObjectNode o = s.mapper.createObjectNode();
				o.put("memberId", m.memberId);
				o.put("phone", m.phone);
				o.put("identityName", m.identityName);
				o.put("identityCard", m.identityCard);
				o.put("merchantId", m.merchantId);
				o.put("createTime", m.createTime.getTime());
				int n = 0;
				for (Card c : cards) {
					if (c.memberId.equals(m.memberId)) {
						n++;
					}
				}
				o.put("cardCount", n);
				found.add(o);
			}
		}
		return page(found, f);
	}

	private ObjectNode searchRecords(Map<String, String> f) throws StubServer.Refused {
		Card c = card(StubServer.need(f, "cardId"), f.get("merchantId"));
		String recordType = f.get("recordType");
		List<ObjectNode> found = new ArrayList<ObjectNode>();
		for (int i = records.size() - 1; i >= 0; i--) {
			Record r = records.get(i);
			if (r.cardId.equals(c.cardId) && (empty(recordType) || recordType.equals(r.recordType))) {
				ObjectNode o = s.mapper.createObjectNode();
				o.put("cardId", r.cardId);
				o.put("money", r.money);
				o.put("details", r.details);
				o.put("rechargeType", r.rechargeType);
				o.put("recordType", r.recordType);
				o.put("createTime", r.createTime.getTime());
				found.add(o);
			}
		}
		return page(found, f);
	}

	private void record(Card c, String recordType, double amount, String rechargeType, String details) {
		Record r = new Record();
		r.cardId = c.cardId;
		r.recordType = recordType;
		r.money = amount;
		r.rechargeType = rechargeType;
		r.details = details;
		records.add(r);
	}

	/** Adds the rule's recharge and gift to a recharge card's balance, after the payment. */
	private ObjectNode recharge(Map<String, String> f) throws StubServer.Refused {
		Card c = usable(card(StubServer.need(f, "cardId"), null));
		Type t = type(c.typeId);
		if (!t.sort.equals("0")) {
			throw new StubServer.Refused("该卡不能充值");
		}
		Rule r = rule(t, StubServer.need(f, "ruleId"));
		String rechargeType = StubServer.need(f, "rechargeType");
		if (!PAY_TYPES.contains(rechargeType)) {
			throw new StubServer.Refused("支付方式有误");
		}
		c.balance = round(c.balance + r.rechargeMoney + r.sendMoney);
		record(c, "1", r.rechargeMoney, rechargeType, "充" + money(r.rechargeMoney) + "送" + money(r.sendMoney));
		ObjectNode n = s.ok("充值成功，卡内余额￥" + money(c.balance));
		n.put("data", c.cardId);
		return n;
	}

	private ObjectNode sendCode(Map<String, String> f) throws StubServer.Refused {
		String phone = StubServer.need(f, "phone");
		boolean holder = false;
		for (Card c : cards) {
			holder |= c.phone.equals(phone);
		}
		if (!holder) {
			throw new StubServer.Refused("该手机号没有会员卡");
		}
		s.newCode(phone);
		return s.ok("验证码已发送至" + phone);
	}

	/** Cancels a card with the code sent to its holder's phone. */
	private ObjectNode logout(Map<String, String> f) throws StubServer.Refused {
		Card c = card(StubServer.need(f, "cardId"), null);
		String phone = StubServer.need(f, "phone");
		String code = StubServer.need(f, "verificationCode");
		if (!phone.equals(c.phone)) {
			throw new StubServer.Refused("手机号与持卡人不符");
		}
		if (!c.status.equals("1")) {
			throw new StubServer.Refused("该卡已注销");
		}
		if (s.lastCode(phone) == null || !s.lastCode(phone).equals(code)) {
			throw new StubServer.Refused("验证码错误");
		}
		s.dropCode(phone);
		c.status = "0";
		c.logoutTime = new Date();
		return s.ok("注销成功");
	}

	// the till: scanning, pricing and paying

	/** A card of the merchant by its number, else a coupon by its QR code (asked of the coupons' back-end). */
	private ObjectNode scan(Map<String, String> f) throws StubServer.Refused {
		String merchantId = StubServer.need(f, "merchantId");
		String qrcode = StubServer.need(f, "qrcode");
		for (Card c : cards) {
			if (c.cardId.equals(qrcode) && c.merchantId.equals(merchantId)) {
				return withData(s.ok("扫描成功"), cardJson(usable(c)));
			}
		}
		JsonNode coupon = coupon(qrcode, merchantId);
		if (coupon == null) {
			throw new StubServer.Refused("无效的二维码");
		}
		couponCodes.put(coupon.path("icouponId").asText(), qrcode);
		return withData(s.ok("扫描成功"), (ObjectNode) coupon);
	}

	/**
	 * Works out the price (discount card or discount coupon, then vouchers), what a recharge or
	 * consumer card pays of it (its balance at most; the rest is paid by other means) and the
	 * points for a points card. consume then charges the card, uses the coupons and records it.
	 */
	private ObjectNode settle(Map<String, String> f, boolean consume) throws StubServer.Refused {
		String merchantId = StubServer.need(f, "merchantId");
		double money = number(StubServer.need(f, "money"), "消费金额", false);
		String order = f.get("totalOrderSerialNbr");
		if (consume && !empty(order) && paidOrders.contains(order)) {
			throw new StubServer.Refused("该订单已结算");
		}
		if (consume && !empty(order) && s.till.order(order) == null) {
			throw new StubServer.Refused("订单不存在");
		}
		Card pay = payCard(f, "consumeCardId", merchantId, "0", "2");
		Card discount = payCard(f, "discountCardId", merchantId, "1", null);
		Card score = payCard(f, "scoreCardId", merchantId, "3", null);
		List<String> couponIds = new ArrayList<String>();
		if (!empty(f.get("discountIcouponId"))) {
			couponIds.add(f.get("discountIcouponId"));
		}
		if (!empty(f.get("voucherIcouponIds"))) {
			couponIds.addAll(Arrays.asList(f.get("voucherIcouponIds").split(",")));
		}
		if (pay == null && discount == null && score == null && couponIds.isEmpty()) {
			throw new StubServer.Refused("请选择会员卡或优惠券");
		}
		double price = money;
		if (discount != null) {
			price = price * type(discount.typeId).consumeDiscount / 100;
		}
		for (int i = 0; i < couponIds.size(); i++) {
			String sort = i == 0 && !empty(f.get("discountIcouponId")) ? "3" : "2";
			JsonNode c = coupon(couponIds.get(i), merchantId);
			if (c == null || !sort.equals(c.path("sort").asText())) {
				throw new StubServer.Refused(sort.equals("3") ? "折扣券不存在" : "代金券不存在");
			}
			if (c.path("minConsumeMoney").asDouble() > money) {
				throw new StubServer.Refused("消费金额未达到该券最低消费");
			}
			price = sort.equals("3") ? price * c.path("consumeDiscount").asInt() / 100 : price - c.path("initMoney").asDouble();
		}
		price = round(Math.max(0, price));
		double cardPay = 0;
		if (pay != null) {
			if (pay.balance <= 0) {
				throw new StubServer.Refused("卡内余额不足");
			}
			cardPay = round(Math.min(pay.balance, price));
		}
		int points = score != null ? (int) Math.floor(price * type(score.typeId).scoreRule + 0.000001) : 0;
		ObjectNode n = s.ok(consume ? "消费成功" : "应付金额￥" + money(price));
		ObjectNode d = n.putObject("data");
		d.put("money", money);
		d.put("price", price);
		d.put("cardPay", cardPay);
		d.put("payMoney", round(price - cardPay));
		d.put("score", points);
		if (consume) {
			for (String id : couponIds) {
				Map<String, String> q = new HashMap<String, String>();
				q.put("method", "bawo.icoupon.api.useIcoupon");
				q.put("qrcode", couponCodes.containsKey(id) ? couponCodes.get(id) : id);
				q.put("merchantId", merchantId);
				JsonNode used = s.answer(q);
				if (!StubServer.OK.equals(used.path("code").asText())) {
					throw new StubServer.Refused(used.path("message").asText());
				}
			}
			if (pay != null) {
				pay.balance = round(pay.balance - cardPay);
				record(pay, "0", cardPay, null, "消费￥" + money(money) + "，卡内支付￥" + money(cardPay));
			}
			if (discount != null) {
				record(discount, "0", price, null, "折扣消费￥" + money(price) + "，原价￥" + money(money));
			}
			if (score != null) {
				score.balance += points;
				record(score, "0", price, null, "消费￥" + money(price) + "，积分+" + points);
			}
			if (!empty(order)) {
				paidOrders.add(order);
				s.till.cardPaid(order, cardPay, pay != null ? pay.cardId : discount != null ? discount.cardId : null);
			}
			d.put("balance", pay != null ? pay.balance : score != null ? score.balance : 0);
		}
		return n;
	}

	/** The usable card named by the field, if the form has it, of one of the given kinds. */
	private Card payCard(Map<String, String> f, String field, String merchantId, String sort, String sort2) throws StubServer.Refused {
		if (empty(f.get(field))) {
			return null;
		}
		Card c = usable(card(f.get(field).trim(), merchantId));
		String kind = type(c.typeId).sort;
		if (!kind.equals(sort) && !kind.equals(sort2)) {
			throw new StubServer.Refused("该卡不能用于此支付方式");
		}
		return c;
	}

	/** An unused coupon of the merchant as the coupons' back-end details it (by QR code, or by id), else null. */
	private JsonNode coupon(String code, String merchantId) throws StubServer.Refused {
		Map<String, String> q = new HashMap<String, String>();
		q.put("method", "bawo.icoupon.api.getIcouponDetail");
		q.put("qrcode", couponCodes.containsKey(code) ? couponCodes.get(code) : code);
		q.put("merchantId", merchantId);
		JsonNode a = s.answer(q);
		JsonNode c = a.path("data");
		if (!StubServer.OK.equals(a.path("code").asText()) || !c.isObject()
				|| (c.hasNonNull("merchantId") && !merchantId.equals(c.path("merchantId").asText()))) {
			return null;
		}
		if (c.path("status").asText().equals("1")) {
			throw new StubServer.Refused("该券已使用");
		}
		if (c.path("status").asText().equals("2")) {
			throw new StubServer.Refused("该券已退");
		}
		return c;
	}

	// answers

	private ObjectNode typeJson(Type t) {
		ObjectNode o = s.mapper.createObjectNode();
		o.put("id", t.id);
		o.put("name", t.name);
		o.put("sort", t.sort);
		o.put("createTime", t.createTime.getTime());
		o.put("remark", t.remark);
		o.put("isRealName", t.isRealName);
		o.put("validityType", t.validityType);
		o.put("validityDay", t.validityDay);
		if (t.validityEndDay != null) {
			o.put("validityEndDay", t.validityEndDay.getTime());
		}
		o.put("consumeDiscount", t.consumeDiscount);
		o.put("initMoney", t.initMoney);
		o.put("saleMoney", t.saleMoney);
		o.put("merchantId", t.merchantId);
		o.put("merchantName", s.merchantById(t.merchantId).organizeName);
		o.put("status", t.status);
		o.put("scoreRule", t.scoreRule);
		o.set("rechargeRuleList", rulesJson(t));
		o.put("count", issued(t));
		o.put("validityStr", t.validityType.equals("1") ? "下发后" + t.validityDay + "日内有效"
				: t.validityType.equals("2") ? "有效期至" + format(DAY, t.validityEndDay) : "长期有效");
		return o;
	}

	private ArrayNode rulesJson(Type t) {
		ArrayNode a = s.mapper.createArrayNode();
		for (Rule r : t.rules) {
			ObjectNode o = a.addObject();
			o.put("id", r.id);
			o.put("cardTypeId", t.id);
			o.put("rechargeMoney", r.rechargeMoney);
			o.put("sendMoney", r.sendMoney);
			o.put("totalMoney", r.rechargeMoney + r.sendMoney);
		}
		return a;
	}

	private ObjectNode cardJson(Card c) throws StubServer.Refused {
		Type t = type(c.typeId);
		ObjectNode o = typeJson(t);
		o.remove(Arrays.asList("id", "createTime", "rechargeRuleList", "count", "validityType", "validityDay"));
		o.put("cardId", c.cardId);
		o.put("cardTypeId", t.id);
		o.put("status", c.status);
		o.set("ruleList", rulesJson(t));
		o.put("balance", c.balance);
		o.put("phone", c.phone);
		o.put("identityName", c.identityName);
		o.put("identityCard", c.identityCard);
		o.put("memberId", c.memberId);
		o.put("sendTime", c.sendTime.getTime());
		o.put("sendTimeStr", format(TIME, c.sendTime));
		o.put("validityStartDay", day(format(DAY, c.sendTime)).getTime());
		o.put("validityStartDayStr", format(DAY, c.sendTime));
		o.remove("validityEndDay");
		if (c.validityEndDay != null) {
			o.put("validityEndDay", c.validityEndDay.getTime());
			o.put("validityEndDayStr", format(DAY, c.validityEndDay));
		}
		if (c.logoutTime != null) {
			o.put("logoutTime", c.logoutTime.getTime());
			o.put("logoutTimeStr", format(TIME, c.logoutTime));
		}
		return o;
	}

	private ObjectNode withData(ObjectNode n, ObjectNode data) {
		n.set("data", data);
		return n;
	}

	/** The page of items that the form's currentPage and pageSize ask for. */
	private ObjectNode page(List<ObjectNode> items, Map<String, String> f) throws StubServer.Refused {
		int current = integer(value(f, "currentPage", "1"), "页码");
		int size = integer(value(f, "pageSize", "10"), "每页条数");
		int total = items.size();
		int pageTotal = (total + size - 1) / size;
		ObjectNode n = s.ok("查询成功");
		ObjectNode d = n.putObject("data");
		d.put("total", total);
		d.put("pageSize", size);
		d.put("currentPage", current);
		d.put("pageTotal", pageTotal);
		d.put("end", current >= pageTotal);
		ArrayNode a = d.putArray("data");
		for (int i = (current - 1) * size; i < Math.min(total, current * size); i++) {
			a.add(items.get(i));
		}
		return n;
	}

	// values

	private static boolean empty(String v) {
		return v == null || v.trim().length() == 0;
	}

	private static String value(Map<String, String> f, String name, String otherwise) {
		return empty(f.get(name)) ? otherwise : f.get(name).trim();
	}

	/** A number of the form, not negative (above zero when positive is set). */
	private static double number(String v, String what, boolean positive) throws StubServer.Refused {
		double d;
		try {
			d = Double.parseDouble(v);
		} catch (NumberFormatException e) {
			throw new StubServer.Refused(what + "格式有误");
		}
		if (Double.isNaN(d) || Double.isInfinite(d) || d < 0 || (positive && d <= 0)) {
			throw new StubServer.Refused(what + "格式有误");
		}
		return d;
	}

	/** A whole number of the form, above zero. */
	private static int integer(String v, String what) throws StubServer.Refused {
		try {
			int i = Integer.parseInt(v.trim());
			if (i > 0) {
				return i;
			}
		} catch (NumberFormatException e) {
			// refused below
		}
		throw new StubServer.Refused(what + "格式有误");
	}

	private static double round(double d) {
		return Math.round(d * 100) / 100.0;
	}

	private static String money(double d) {
		return String.format("%.2f", d);
	}

	private static String format(String pattern, Date d) {
		return new SimpleDateFormat(pattern).format(d);
	}

	private static Date day(String text) {
		try {
			SimpleDateFormat f = new SimpleDateFormat(DAY);
			f.setLenient(false);
			return f.parse(text);
		} catch (ParseException e) {
			return null;
		}
	}
}
