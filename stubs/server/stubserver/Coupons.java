// Stand-in for the app's back-end: coupon types, the coupons sent from them, and the members (phones) that hold them.
package stubserver;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class Coupons implements StubServer.Handler {

	static final long DAY = 24L * 60 * 60 * 1000;

	/** A kind of coupon that a merchant makes and sends; the fields carry the app's names and codes. */
	public static class CouponType {
		public String icouponTypeId;
		public String merchantId;
		public String name;
		/** "1" experience, "2" voucher (sold at saleMoney, worth initMoney), "3" discount. */
		public String sort;
		/** "1" being sent, "0" stopped. */
		public String status = "1";
		public Double initMoney;
		public Double saleMoney;
		public Integer consumeDiscount;
		public Double minConsumeMoney;
		/** Vouchers: "0" no refund, "1" refund while valid, "2" refund also when expired. */
		public String isBack;
		/** "0" no limit, "1" validityDay days from sending, "2" from validityStartDay to the end of validityEndDay. */
		public String validityType;
		public Integer validityDay;
		public Date validityStartDay;
		public Date validityEndDay;
		/** How many may be sent, 0 for no limit. */
		public int initNum;
		/** How many have been sent. */
		public int totalCount;
		public String remark;
		public Date createTime;
	}

	/** A coupon sent to a member; qrcode is the code its picture carries. */
	public static class Coupon {
		public String icouponId;
		public String qrcode;
		public CouponType type;
		public Member member;
		/** "0" unused, "1" used, "2" refunded. */
		public String status = "0";
		public Date sendTime;
		public Date usedTime;
		public Date moneyBackTime;
		/** Null when the coupon has no limit. */
		public Date validityStartDay;
		public Date validityEndDay;
	}

	/** A merchant's member, known by phone; qrcode is the code of the member's own picture. */
	public static class Member {
		public String memberId;
		public String merchantId;
		public String phone;
		public String qrcode;
		public Date createTime;
	}

	private final StubServer s;
	private final List<CouponType> types = new ArrayList<CouponType>();
	private final List<Coupon> coupons = new ArrayList<Coupon>();
	private final List<Member> members = new ArrayList<Member>();
	private final Random random = new Random();

	Coupons(StubServer s) {
		this.s = s;
		s.register("bawo.icoupon.api.addIcouponType", this);
		s.register("bawo.icoupon.api.updateIcouponType", this);
		s.register("bawo.icoupon.api.getIcouponTypeDetail", this);
		s.register("bawo.icoupon.api.getIcouponTypeList", this);
		s.register("bawo.icoupon.api.sendIcoupon", this);
		s.register("bawo.icoupon.api.getIcouponDetail", this);
		s.register("bawo.icoupon.api.useIcoupon", this);
		s.register("bawo.icoupon.api.backIcoupon", this);
		s.register("bawo.icoupon.api.searchIcoupon", this);
		s.register("bawo.icoupon.api.getMemberList", this);
		s.register("bawo.icoupon.api.getMerchantQrcode", this);
	}

	/** The coupons part of a server (for tests). */
	public static Coupons of(StubServer s) {
		return s.coupons;
	}

	@Override
	public ObjectNode handle(String method, Map<String, String> f) throws StubServer.Refused {
		switch (method) {
		case "bawo.icoupon.api.addIcouponType":
			return addType(f);
		case "bawo.icoupon.api.updateIcouponType":
			return updateType(f);
		case "bawo.icoupon.api.getIcouponTypeDetail":
			return withData(s.ok("查询成功"), typeJson(type(StubServer.need(f, "icouponTypeId"))));
		case "bawo.icoupon.api.getIcouponTypeList":
			return typeList(f);
		case "bawo.icoupon.api.sendIcoupon":
			return sendCoupon(f);
		case "bawo.icoupon.api.getIcouponDetail":
			return withData(s.ok("查询成功"), couponJson(couponOf(f)));
		case "bawo.icoupon.api.useIcoupon":
			return useCoupon(f);
		case "bawo.icoupon.api.backIcoupon":
			return backCoupon(f);
		case "bawo.icoupon.api.searchIcoupon":
			return searchCoupons(f);
		case "bawo.icoupon.api.getMemberList":
			return memberList(f);
		case "bawo.icoupon.api.getMerchantQrcode":
			return merchantQrcode(f);
		default:
			throw new StubServer.Refused("999999", "不支持的方法: " + method);
		}
	}

	// coupon types

	private ObjectNode addType(Map<String, String> f) throws StubServer.Refused {
		merchant(StubServer.need(f, "merchantId"));
		CouponType t = new CouponType();
		t.merchantId = StubServer.need(f, "merchantId");
		t.sort = StubServer.need(f, "sort");
		if (!t.sort.equals("1") && !t.sort.equals("2") && !t.sort.equals("3")) {
			throw new StubServer.Refused("券类型不正确");
		}
		t.name = StubServer.need(f, "name");
		fill(t, f);
		t.icouponTypeId = "T" + (types.size() + 1);
		t.createTime = new Date();
		types.add(t);
		return withData(s.ok("添加成功"), typeJson(t));
	}

	/** Either stops or resumes sending (status), or changes the type's terms while none has been sent. */
	private ObjectNode updateType(Map<String, String> f) throws StubServer.Refused {
		CouponType t = type(StubServer.need(f, "icouponTypeId"));
		String status = opt(f, "status");
		if (status != null && !status.equals("0") && !status.equals("1")) {
			throw new StubServer.Refused("状态不正确");
		}
		if (opt(f, "validityType") != null) {
			if (t.totalCount > 0) {
				throw new StubServer.Refused("该券已发放，不能修改");
			}
			fill(t, f);
			if (opt(f, "name") != null) {
				t.name = opt(f, "name");
			}
		}
		if (status != null) {
			t.status = status;
		}
		return withData(s.ok("修改成功"), typeJson(t));
	}

	/** Sets the terms that add and update send, once they all pass the back-end's checks. */
	private void fill(CouponType t, Map<String, String> f) throws StubServer.Refused {
		Double initMoney = null, saleMoney = null, minConsumeMoney = null;
		Integer consumeDiscount = null, validityDay = null;
		String isBack = null;
		Date start = null, end = null;
		if (t.sort.equals("2")) {
			initMoney = money(f, "initMoney");
			saleMoney = money(f, "saleMoney");
			if (initMoney <= 0 || saleMoney <= 0) {
				throw new StubServer.Refused("面值和售价必须大于0");
			}
			isBack = opt(f, "isBack") == null ? "0" : opt(f, "isBack");
			if (!isBack.equals("0") && !isBack.equals("1") && !isBack.equals("2")) {
				throw new StubServer.Refused("退款方式不正确");
			}
		}
		if (t.sort.equals("3")) {
			consumeDiscount = number(f, "consumeDiscount");
			if (consumeDiscount < 0 || consumeDiscount > 100) {
				throw new StubServer.Refused("折扣比例应在0到100之间");
			}
		}
		if (!t.sort.equals("1") && opt(f, "minConsumeMoney") != null) {
			minConsumeMoney = money(f, "minConsumeMoney");
		}
		String v = StubServer.need(f, "validityType");
		if (v.equals("1")) {
			validityDay = number(f, "validityDay");
			if (validityDay <= 0) {
				throw new StubServer.Refused("有效天数必须大于0");
			}
		} else if (v.equals("2")) {
			start = day(f, "validityStartDay");
			end = day(f, "validityEndDay");
			if (end.before(start)) {
				throw new StubServer.Refused("结束日期不能早于开始日期");
			}
		} else if (!v.equals("0")) {
			throw new StubServer.Refused("有效期类型不正确");
		}
		int initNum = number(f, "initNum");
		if (initNum < 0) {
			throw new StubServer.Refused("发券数量不能小于0");
		}
		t.initMoney = initMoney;
		t.saleMoney = saleMoney;
		t.isBack = isBack;
		t.consumeDiscount = consumeDiscount;
		t.minConsumeMoney = minConsumeMoney;
		t.validityType = v;
		t.validityDay = validityDay;
		t.validityStartDay = start;
		t.validityEndDay = end;
		t.initNum = initNum;
		t.remark = f.get("remark");
	}

	private ObjectNode typeList(Map<String, String> f) throws StubServer.Refused {
		String merchantId = StubServer.need(f, "merchantId");
		String status = opt(f, "status");
		ObjectNode n = s.ok("查询成功");
		ArrayNode data = n.putArray("data");
		for (CouponType t : types) {
			if (t.merchantId.equals(merchantId) && (status == null || status.equals(t.status))) {
				data.add(typeJson(t));
			}
		}
		return n;
	}

	/** The merchant's coupon types, oldest first. */
	public List<CouponType> typesOf(String merchantId) {
		List<CouponType> out = new ArrayList<CouponType>();
		for (CouponType t : types) {
			if (t.merchantId.equals(merchantId)) {
				out.add(t);
			}
		}
		return out;
	}

	/** The type with this id; refuses an unknown one. */
	CouponType type(String id) throws StubServer.Refused {
		for (CouponType t : types) {
			if (t.icouponTypeId.equals(id)) {
				return t;
			}
		}
		throw new StubServer.Refused("优惠券类型不存在");
	}

	// coupons

	/** Sends a coupon of typeId to a phone, or to the member whose code (qrcode) was scanned. */
	private ObjectNode sendCoupon(Map<String, String> f) throws StubServer.Refused {
		CouponType t = type(StubServer.need(f, "typeId"));
		String qrcode = opt(f, "qrcode");
		Member m = null;
		if (qrcode != null) {
			for (Member x : members) {
				if (x.qrcode.equals(qrcode) && x.merchantId.equals(t.merchantId)) {
					m = x;
				}
			}
			if (m == null) {
				throw new StubServer.Refused("会员不存在");
			}
		} else {
			m = member(t.merchantId, StubServer.need(f, "phone"));
		}
		return withData(s.ok("发券成功"), couponJson(send(t, m)));
	}

	/** Sends one coupon of the type to the member, within the type's terms. */
	Coupon send(CouponType t, Member m) throws StubServer.Refused {
		if (!t.status.equals("1")) {
			throw new StubServer.Refused("该券已停发");
		}
		if (t.initNum > 0 && t.totalCount >= t.initNum) {
			throw new StubServer.Refused("该券已发完");
		}
		Coupon c = new Coupon();
		c.sendTime = new Date();
		if (t.validityType.equals("1")) {
			c.validityStartDay = c.sendTime;
			c.validityEndDay = new Date(c.sendTime.getTime() + t.validityDay * DAY);
		} else if (t.validityType.equals("2")) {
			c.validityStartDay = t.validityStartDay;
			c.validityEndDay = new Date(t.validityEndDay.getTime() + DAY - 1000);
		}
		if (c.validityEndDay != null && c.validityEndDay.before(c.sendTime)) {
			throw new StubServer.Refused("该券已过期");
		}
		if (m.memberId == null) {
			m.memberId = "U" + (members.size() + 1);
			m.qrcode = newCode();
			m.createTime = c.sendTime;
			members.add(m);
		}
		c.icouponId = String.valueOf(10000001 + coupons.size());
		c.qrcode = newCode();
		c.type = t;
		c.member = m;
		t.totalCount++;
		coupons.add(c);
		return c;
	}

	/** The merchant's member with this phone, or a new one that send() keeps with its first coupon. */
	Member member(String merchantId, String phone) {
		for (Member m : members) {
			if (m.merchantId.equals(merchantId) && m.phone.equals(phone)) {
				return m;
			}
		}
		Member m = new Member();
		m.merchantId = merchantId;
		m.phone = phone;
		return m;
	}

	private String newCode() {
		while (true) {
			String code = String.format("%06d%06d", random.nextInt(1000000), random.nextInt(1000000));
			boolean taken = false;
			for (Coupon c : coupons) {
				taken |= c.qrcode.equals(code);
			}
			for (Member m : members) {
				taken |= m.qrcode.equals(code);
			}
			if (!taken) {
				return code;
			}
		}
	}

	/** The merchant's coupons sent to a phone, oldest first, as the app reads them. */
	List<ObjectNode> held(String merchantId, String phone) {
		List<ObjectNode> out = new ArrayList<ObjectNode>();
		for (Coupon c : coupons) {
			if (c.type.merchantId.equals(merchantId) && c.member.phone.equals(phone)) {
				out.add(couponJson(c));
			}
		}
		return out;
	}

	/** The coupon with this id (for tests), or null. */
	public Coupon coupon(String icouponId) {
		for (Coupon c : coupons) {
			if (c.icouponId.equals(icouponId)) {
				return c;
			}
		}
		return null;
	}

	/** The coupon named by the request's qrcode, else by its icouponId; refuses an unknown one. */
	private Coupon couponOf(Map<String, String> f) throws StubServer.Refused {
		String qrcode = opt(f, "qrcode");
		String id = qrcode == null ? StubServer.need(f, "icouponId") : null;
		for (Coupon c : coupons) {
			if (qrcode != null ? c.qrcode.equals(qrcode) : c.icouponId.equals(id)) {
				return c;
			}
		}
		throw new StubServer.Refused("券不存在");
	}

	/** The coupon of the request's qrcode, which must belong to the request's merchant. */
	private Coupon merchantCoupon(Map<String, String> f) throws StubServer.Refused {
		String merchantId = StubServer.need(f, "merchantId");
		StubServer.need(f, "qrcode");
		Coupon c = couponOf(f);
		if (!c.type.merchantId.equals(merchantId)) {
			throw new StubServer.Refused("此券不是本店的券");
		}
		return c;
	}

	private ObjectNode useCoupon(Map<String, String> f) throws StubServer.Refused {
		Coupon c = merchantCoupon(f);
		refuseUnlessUnused(c);
		Date now = new Date();
		if (c.validityStartDay != null && now.before(c.validityStartDay)) {
			throw new StubServer.Refused("此券还未到使用时间");
		}
		if (expired(c, now)) {
			throw new StubServer.Refused("此券已过期");
		}
		c.status = "1";
		c.usedTime = now;
		return withData(s.ok("核销成功"), couponJson(c));
	}

	private ObjectNode backCoupon(Map<String, String> f) throws StubServer.Refused {
		Coupon c = merchantCoupon(f);
		refuseUnlessUnused(c);
		if (!canBack(c)) {
			throw new StubServer.Refused("此券不能退款");
		}
		c.status = "2";
		c.moneyBackTime = new Date();
		return withData(s.ok("退款成功"), couponJson(c));
	}

	private static void refuseUnlessUnused(Coupon c) throws StubServer.Refused {
		if (c.status.equals("1")) {
			throw new StubServer.Refused("此券已使用");
		}
		if (c.status.equals("2")) {
			throw new StubServer.Refused("此券已退款");
		}
	}

	private static boolean expired(Coupon c, Date now) {
		return c.validityEndDay != null && now.after(c.validityEndDay);
	}

	/** Only an unused voucher can be refunded: isBack "1" while it is valid, "2" also once it has expired. */
	private static boolean canBack(Coupon c) {
		String isBack = c.type.isBack;
		return c.status.equals("0") && ("2".equals(isBack) || "1".equals(isBack) && !expired(c, new Date()));
	}

	/** The merchant's coupons, newest first, filtered by the fields given, one page of them. */
	private ObjectNode searchCoupons(Map<String, String> f) throws StubServer.Refused {
		String merchantId = StubServer.need(f, "merchantId");
		String phone = opt(f, "phone");
		String qrcode = opt(f, "qrcode");
		String typeId = opt(f, "typeId");
		String memberId = opt(f, "memberId");
		String status = opt(f, "status");
		Date from = opt(f, "usedStartTime") == null ? null : day(f, "usedStartTime");
		Date to = opt(f, "usedEndTime") == null ? null : new Date(day(f, "usedEndTime").getTime() + DAY);
		List<ObjectNode> found = new ArrayList<ObjectNode>();
		for (int i = coupons.size() - 1; i >= 0; i--) {
			Coupon c = coupons.get(i);
			// the search box takes a phone or a coupon number
			if (c.type.merchantId.equals(merchantId)
					&& (phone == null || phone.equals(c.member.phone) || phone.equals(c.icouponId))
					&& (qrcode == null || qrcode.equals(c.qrcode))
					&& (typeId == null || typeId.equals(c.type.icouponTypeId))
					&& (memberId == null || memberId.equals(c.member.memberId))
					&& (status == null || status.equals(c.status))
					&& (from == null || c.usedTime != null && !c.usedTime.before(from))
					&& (to == null || c.usedTime != null && c.usedTime.before(to))) {
				found.add(couponJson(c));
			}
		}
		return page(found, f);
	}

	// members

	private ObjectNode memberList(Map<String, String> f) throws StubServer.Refused {
		String merchantId = StubServer.need(f, "merchantId");
		String phone = opt(f, "phone");
		List<ObjectNode> found = new ArrayList<ObjectNode>();
		for (Member m : members) {
			if (m.merchantId.equals(merchantId) && (phone == null || phone.equals(m.phone))) {
				ObjectNode o = s.mapper.createObjectNode();
				o.put("memberId", m.memberId);
				o.put("merchantId", m.merchantId);
				o.put("phone", m.phone);
				o.put("qrcodesUrl", picture(m.qrcode));
				o.put("createTime", m.createTime.getTime());
				int count = 0;
				for (Coupon c : coupons) {
					if (c.member == m) {
						count++;
					}
				}
				o.put("icouponCount", count);
				found.add(o);
			}
		}
		return page(found, f);
	}

	private ObjectNode merchantQrcode(Map<String, String> f) throws StubServer.Refused {
		Merchant m = merchant(StubServer.need(f, "merchantId"));
		ObjectNode n = s.ok("查询成功");
		n.put("data", picture("merchant/" + m.merchantId));
		return n;
	}

	// answers

	private ObjectNode typeJson(CouponType t) {
		ObjectNode o = s.mapper.createObjectNode();
		o.put("icouponTypeId", t.icouponTypeId);
		o.put("totalCount", t.totalCount);
		o.put("name", t.name);
		o.put("merchantId", t.merchantId);
		o.put("merchantName", merchantName(t.merchantId));
		o.put("sort", t.sort);
		o.put("status", t.status);
		o.put("initMoney", t.initMoney);
		o.put("saleMoney", t.saleMoney);
		o.put("consumeDiscount", t.consumeDiscount);
		o.put("minConsumeMoney", t.minConsumeMoney);
		o.put("isBack", t.isBack);
		o.put("validityType", t.validityType);
		o.put("validityDay", t.validityDay);
		putDate(o, "validityStartDay", t.validityStartDay, "yyyy-MM-dd");
		putDate(o, "validityEndDay", t.validityEndDay, "yyyy-MM-dd");
		o.put("initNum", t.initNum);
		if (t.initNum > 0) {
			o.put("stockNum", t.initNum - t.totalCount);
		}
		o.put("remark", t.remark);
		putDate(o, "createTime", t.createTime, null);
		if (t.validityType.equals("1")) {
			o.put("validityStr", "下发" + t.validityDay + "天有效");
		} else if (t.validityType.equals("2")) {
			o.put("validityStr", o.get("validityStartDayStr").asText() + "到" + o.get("validityEndDayStr").asText() + "内有效");
		} else {
			o.put("validityStr", "长期有效");
		}
		return o;
	}

	private ObjectNode couponJson(Coupon c) {
		CouponType t = c.type;
		ObjectNode o = s.mapper.createObjectNode();
		o.put("icouponId", c.icouponId);
		o.put("typeId", t.icouponTypeId);
		o.put("name", t.name);
		o.put("merchantId", t.merchantId);
		o.put("merchantName", merchantName(t.merchantId));
		o.put("sort", t.sort);
		o.put("status", c.status);
		o.put("initMoney", t.initMoney);
		o.put("saleMoney", t.saleMoney);
		o.put("consumeDiscount", t.consumeDiscount);
		o.put("minConsumeMoney", t.minConsumeMoney);
		o.put("isBack", t.isBack);
		o.put("isCanBack", canBack(c) ? "1" : "0");
		o.put("remark", t.remark);
		o.put("memberId", c.member.memberId);
		o.put("phone", c.member.phone);
		o.put("qrcodesUrl", picture(c.qrcode));
		putDate(o, "validityStartDay", c.validityStartDay, "yyyy-MM-dd");
		putDate(o, "validityEndDay", c.validityEndDay, "yyyy-MM-dd");
		o.put("validityStr", c.validityEndDay == null ? "长期有效"
				: o.get("validityStartDayStr").asText() + "到" + o.get("validityEndDayStr").asText() + "有效");
		putDate(o, "sendTime", c.sendTime, null);
		putDate(o, "usedTime", c.usedTime, null);
		putDate(o, "moneyBackTime", c.moneyBackTime, null);
		return o;
	}

	/** Puts a date as epoch millis, and as text under name + "Str" ("yyyy-MM-dd HH:mm:ss" unless a format is given). */
	private static void putDate(ObjectNode o, String name, Date d, String format) {
		if (d != null) {
			o.put(name, d.getTime());
			o.put(name + "Str", new SimpleDateFormat(format != null ? format : "yyyy-MM-dd HH:mm:ss").format(d));
		}
	}

	/** The address of the QR picture of a code, on this back-end's own host. */
	private String picture(String code) {
		return "http://127.0.0.1:" + s.port() + "/qrcode/" + code + ".png";
	}

	private String merchantName(String merchantId) {
		Merchant m = s.merchantById(merchantId);
		return m == null ? null : m.organizeName;
	}

	private static ObjectNode withData(ObjectNode n, ObjectNode data) {
		n.set("data", data);
		return n;
	}

	/** One page (currentPage from 1, pageSize) of the items, with the counts the app reads. */
	private ObjectNode page(List<ObjectNode> items, Map<String, String> f) throws StubServer.Refused {
		int page = opt(f, "currentPage") == null ? 1 : Math.max(1, number(f, "currentPage"));
		int size = opt(f, "pageSize") == null ? 10 : Math.max(1, number(f, "pageSize"));
		int pages = (items.size() + size - 1) / size;
		ObjectNode n = s.ok("查询成功");
		ObjectNode d = n.putObject("data");
		ArrayNode list = d.putArray("data");
		for (int i = (page - 1) * size; i < Math.min(items.size(), page * size); i++) {
			list.add(items.get(i));
		}
		d.put("count", list.size());
		d.put("currentPage", page);
		d.put("pageSize", size);
		d.put("pageTotal", pages);
		d.put("total", items.size());
		d.put("end", page >= pages);
		return n;
	}

	// fields

	/** A field's trimmed value, or null when it is missing, empty or "null" (the app sends that text for no filter). */
	private static String opt(Map<String, String> f, String name) {
		String v = f.get(name);
		return v == null || v.trim().length() == 0 || v.trim().equals("null") ? null : v.trim();
	}

	private static int number(Map<String, String> f, String name) throws StubServer.Refused {
		try {
			return Integer.parseInt(StubServer.need(f, name));
		} catch (NumberFormatException e) {
			throw new StubServer.Refused("100002", "参数格式错误: " + name);
		}
	}

	private static double money(Map<String, String> f, String name) throws StubServer.Refused {
		try {
			return Double.parseDouble(StubServer.need(f, name));
		} catch (NumberFormatException e) {
			throw new StubServer.Refused("100002", "参数格式错误: " + name);
		}
	}

	private static Date day(Map<String, String> f, String name) throws StubServer.Refused {
		SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
		fmt.setLenient(false);
		try {
			return fmt.parse(StubServer.need(f, name));
		} catch (ParseException e) {
			throw new StubServer.Refused("100002", "日期格式错误: " + name);
		}
	}

	private Merchant merchant(String merchantId) throws StubServer.Refused {
		Merchant m = s.merchantById(merchantId);
		if (m == null) {
			throw new StubServer.Refused("商户不存在");
		}
		return m;
	}
}
