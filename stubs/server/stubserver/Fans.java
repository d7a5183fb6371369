// Stand-in for the app's back-end: WeChat fans, groups and messages.
package stubserver;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Fans implements StubServer.Handler {

	/** A fan of a merchant's account; fans come from WeChat (or Alipay), so only tests add them. */
	public static class Fan {
		public String fansId;
		public String openId;
		public String merchantId;
		/** "0" WeChat, "1" Alipay */
		public String fansType = "0";
		public String nickName;
		public String remark;
		/** "0" unknown, "1" man, "2" woman */
		public String sex = "0";
		public String language = "zh_CN";
		public String country = "中国";
		public String province;
		public String city;
		public String headImgUrl;
		public String phone;
		/** null: in no group */
		public String groupId;
		/** "1" following, "0" unfollowed */
		public String isAttention = "1";
		public Date subscribeTime = new Date();
	}

	public static class Group {
		public String groupId;
		public String merchantId;
		public String groupName;
	}

	/** One message between a merchant and a fan. */
	public static class Message {
		public String messageId;
		public String fansId;
		/** "0" the merchant, "1" the fan */
		public String senderType;
		/** "0" text, "1" coupon, "2" card */
		public String messageType;
		public String content;
		public String title;
		public String cardTypeId;
		public String sort;
		/** "0" unread, "1" read (only a fan's messages are ever unread) */
		public String status;
		public boolean deleted;
		public Date time = new Date();
	}

	/** A mass message to a group of fans. */
	public static class Mass {
		public String messageId;
		public String merchantId;
		public String groupId;
		public String messageType;
		public String title;
		public String content;
		public String imgUrl;
		public String chainedUrl;
		public String cardTypeId;
		public String sort;
		public int successCount;
		public int failCount;
		public Date time = new Date();
	}

	/** WeChat lets an account send 4 mass messages to a fan a month. */
	static final int MASS_PER_MONTH = 4;
	static final String ALL = "-1";

	private final StubServer s;
	private final List<Fan> fans = new ArrayList<Fan>();
	private final List<Group> groups = new ArrayList<Group>();
	private final List<Message> messages = new ArrayList<Message>();
	private final List<Mass> masses = new ArrayList<Mass>();
	private final Map<String, byte[]> logos = new HashMap<String, byte[]>();
	private int ids;

	Fans(StubServer s) {
		this.s = s;
		for (String m : new String[] { "addGroup", "updateGroup", "deleteGroup", "searchGroup", "searchFans", "getFans",
				"updateFans", "searchNewMessage", "deleteMessage", "searchMessage", "getUnreadMessage", "addMessage",
				"addMassMessage", "searchMassMessage", "getFansCount", "getFansMessageCount", "uploadLogo" }) {
			s.register("bawo.ifans.api." + m, this);
		}
	}

	/** The fans part of a server, for tests to seed and read. */
	public static Fans of(StubServer s) {
		return s.fans;
	}

	// seeding and reading, for tests

	/** A WeChat user follows the merchant's account. */
	public synchronized Fan addFan(String merchantId, String nickName) {
		Fan f = new Fan();
		f.fansId = "F" + (++ids);
		f.openId = "o" + Integer.toHexString(f.fansId.hashCode()) + ids;
		f.merchantId = merchantId;
		f.nickName = nickName;
		fans.add(f);
		return f;
	}

	/** A fan sends the merchant a text message; it stays unread until the merchant opens the talk. */
	public synchronized Message fanSays(Fan f, String text) {
		return add(f, "1", "0", text, null, null, null);
	}

	public synchronized Fan fan(String fansId) {
		for (Fan f : fans) {
			if (f.fansId.equals(fansId)) {
				return f;
			}
		}
		return null;
	}

	/** The messages between a merchant and a fan, oldest first (deleted ones too). */
	public synchronized List<Message> talk(Fan f) {
		List<Message> out = new ArrayList<Message>();
		for (Message m : messages) {
			if (m.fansId.equals(f.fansId)) {
				out.add(m);
			}
		}
		return out;
	}

	public synchronized List<Group> groups(String merchantId) {
		List<Group> out = new ArrayList<Group>();
		for (Group g : groups) {
			if (g.merchantId.equals(merchantId)) {
				out.add(g);
			}
		}
		return out;
	}

	public synchronized List<Mass> masses(String merchantId) {
		List<Mass> out = new ArrayList<Mass>();
		for (Mass m : masses) {
			if (m.merchantId.equals(merchantId)) {
				out.add(m);
			}
		}
		return out;
	}

	/** The picture uploaded under this address, or null. */
	public synchronized byte[] logo(String url) {
		return logos.get(url);
	}

	@Override
	public ObjectNode handle(String method, Map<String, String> f) throws StubServer.Refused {
		switch (method.substring("bawo.ifans.api.".length())) {
		case "addGroup":
			return addGroup(f);
		case "updateGroup":
			return updateGroup(f);
		case "deleteGroup":
			return deleteGroup(f);
		case "searchGroup":
			return searchGroup(f);
		case "searchFans":
			return searchFans(f);
		case "getFans":
			return getFans(f);
		case "updateFans":
			return updateFans(f);
		case "searchNewMessage":
			return searchNewMessage(f);
		case "deleteMessage":
			return deleteMessage(f);
		case "searchMessage":
			return searchMessage(f, false);
		case "getUnreadMessage":
			return searchMessage(f, true);
		case "addMessage":
			return addMessage(f);
		case "addMassMessage":
			return addMassMessage(f);
		case "searchMassMessage":
			return searchMassMessage(f);
		case "getFansCount":
			return getFansCount(f);
		case "getFansMessageCount":
			return getFansMessageCount(f);
		case "uploadLogo":
			return uploadLogo(f);
		default:
			throw new StubServer.Refused("999999", "不支持的方法: " + method);
		}
	}

	// groups

	private ObjectNode addGroup(Map<String, String> f) throws StubServer.Refused {
		String merchantId = merchant(f);
		String name = groupName(f, merchantId, null);
		Group g = new Group();
		g.groupId = "G" + (++ids);
		g.merchantId = merchantId;
		g.groupName = name;
		groups.add(g);
		return s.ok("添加分组成功");
	}

	private ObjectNode updateGroup(Map<String, String> f) throws StubServer.Refused {
		String merchantId = merchant(f);
		Group g = group(merchantId, StubServer.need(f, "groupId"));
		g.groupName = groupName(f, merchantId, g);
		return s.ok("修改分组成功");
	}

	private ObjectNode deleteGroup(Map<String, String> f) throws StubServer.Refused {
		String merchantId = merchant(f);
		Group g = group(merchantId, StubServer.need(f, "groupId"));
		groups.remove(g);
		for (Fan fan : fans) {
			if (g.groupId.equals(fan.groupId)) {
				fan.groupId = null;
			}
		}
		ObjectNode n = s.ok("删除分组成功");
		n.put("data", true);
		return n;
	}

	private ObjectNode searchGroup(Map<String, String> f) throws StubServer.Refused {
		String merchantId = merchant(f);
		StubServer.need(f, "groupType");
		ObjectNode n = s.ok("查询成功");
		ArrayNode data = n.putArray("data");
		putGroup(data.addObject(), merchantId, ALL, "全部粉丝");
		for (Group g : groups(merchantId)) {
			putGroup(data.addObject(), merchantId, g.groupId, g.groupName);
		}
		return n;
	}

	private void putGroup(ObjectNode o, String merchantId, String groupId, String name) {
		o.put("groupId", groupId);
		o.put("groupName", name);
		o.put("count", members(merchantId, groupId, "0").size());
		o.put("messageCount", massesThisMonth(merchantId, groupId));
	}

	/** The new name of a group: given, and not the name of another group of the merchant. */
	private String groupName(Map<String, String> f, String merchantId, Group self) throws StubServer.Refused {
		String name = StubServer.need(f, "groupName");
		StubServer.need(f, "groupType");
		if (name.equals("全部粉丝")) {
			throw new StubServer.Refused("分组名称已存在");
		}
		for (Group g : groups(merchantId)) {
			if (g != self && g.groupName.equals(name)) {
				throw new StubServer.Refused("分组名称已存在");
			}
		}
		return name;
	}

	private Group group(String merchantId, String groupId) throws StubServer.Refused {
		for (Group g : groups(merchantId)) {
			if (g.groupId.equals(groupId)) {
				return g;
			}
		}
		throw new StubServer.Refused("分组不存在");
	}

	/** The following fans of a group ("-1": all) of the given type (null: any). */
	private List<Fan> members(String merchantId, String groupId, String fansType) {
		List<Fan> out = new ArrayList<Fan>();
		for (Fan fan : fans) {
			if (fan.merchantId.equals(merchantId) && fan.isAttention.equals("1")
					&& (fansType == null || fan.fansType.equals(fansType))
					&& (groupId == null || groupId.equals(ALL) || groupId.equals(fan.groupId))) {
				out.add(fan);
			}
		}
		return out;
	}

	// fans

	private ObjectNode searchFans(Map<String, String> f) throws StubServer.Refused {
		String merchantId = merchant(f);
		String screen = f.get("screen");
		List<Fan> found = new ArrayList<Fan>();
		int withPhone = 0;
		for (Fan fan : members(merchantId, f.get("groupId"), empty(f.get("fansType")) ? null : f.get("fansType"))) {
			if (empty(screen) || contains(fan.nickName, screen) || contains(fan.remark, screen) || contains(fan.phone, screen)) {
				found.add(fan);
				if (!empty(fan.phone)) {
					withPhone++;
				}
			}
		}
		int[] page = page(f, found.size());
		ObjectNode n = s.ok("查询成功");
		ObjectNode data = n.putObject("data");
		data.put("memberCount", withPhone);
		ArrayNode rows = putPage(data.putObject("pageResult"), page, found.size());
		for (int i = page[2]; i < page[3]; i++) {
			putFan(rows.addObject(), found.get(i));
		}
		return n;
	}

	private ObjectNode getFans(Map<String, String> f) throws StubServer.Refused {
		Fan fan = fan(StubServer.need(f, "fansId"));
		if (fan == null) {
			throw new StubServer.Refused("粉丝不存在");
		}
		ObjectNode n = s.ok("查询成功");
		putFan(n.putObject("data"), fan);
		return n;
	}

	private ObjectNode updateFans(Map<String, String> f) throws StubServer.Refused {
		Fan fan = fan(merchant(f), f);
		String remark = f.get("remark");
		String groupId = f.get("groupId");
		if (empty(remark) && empty(groupId)) {
			throw new StubServer.Refused("100001", "缺少参数: remark");
		}
		if (!empty(groupId)) {
			fan.groupId = group(fan.merchantId, groupId.trim()).groupId;
		}
		if (!empty(remark)) {
			fan.remark = remark.trim();
		}
		return s.ok("修改成功");
	}

	/** The merchant's fan named by fansId, whose openId (when sent) must match. */
	private Fan fan(String merchantId, Map<String, String> f) throws StubServer.Refused {
		Fan fan = fan(StubServer.need(f, "fansId"));
		if (fan == null || !fan.merchantId.equals(merchantId)) {
			throw new StubServer.Refused("粉丝不存在");
		}
		if (!empty(f.get("openId")) && !fan.openId.equals(f.get("openId"))) {
			throw new StubServer.Refused("粉丝openId不符");
		}
		return fan;
	}

	private void putFan(ObjectNode o, Fan fan) throws StubServer.Refused {
		o.put("fansId", fan.fansId);
		o.put("openId", fan.openId);
		o.put("merchantId", fan.merchantId);
		o.put("fansType", fan.fansType);
		o.put("nickName", fan.nickName);
		o.put("remark", fan.remark);
		o.put("sex", fan.sex);
		o.put("language", fan.language);
		o.put("country", fan.country);
		o.put("province", fan.province);
		o.put("city", fan.city);
		o.put("headImgUrl", fan.headImgUrl);
		o.put("phone", fan.phone);
		o.put("isAttention", fan.isAttention);
		o.put("groupId", fan.groupId);
		String groupName = "未分组";
		for (Group g : groups) {
			if (g.groupId.equals(fan.groupId)) {
				groupName = g.groupName;
			}
		}
		o.put("groupName", groupName);
		o.put("subscribeTime", format(fan.subscribeTime, "yyyy-MM-dd HH:mm:ss"));
		o.put("subscribeTimeStr", format(fan.subscribeTime, "yyyy-MM-dd HH:mm"));
		// the merchant's cards and coupons held by the fan's phone
		ArrayNode cards = o.putArray("cardList");
		ArrayNode coupons = o.putArray("icouponList");
		if (!empty(fan.phone)) {
			cards.addAll(s.cards.held(fan.merchantId, fan.phone));
			coupons.addAll(s.coupons.held(fan.merchantId, fan.phone));
		}
	}

	// talks

	private ObjectNode searchNewMessage(Map<String, String> f) throws StubServer.Refused {
		String merchantId = merchant(f);
		String screen = f.get("screen");
		List<Message> last = new ArrayList<Message>();
		for (int i = messages.size() - 1; i >= 0; i--) {
			Message m = messages.get(i);
			Fan fan = fan(m.fansId);
			if (m.deleted || !fan.merchantId.equals(merchantId) || lastOf(last, fan) != null) {
				continue;
			}
			if (empty(screen) || contains(fan.nickName, screen) || contains(fan.remark, screen)) {
				last.add(m);
			}
		}
		int[] page = page(f, last.size());
		ObjectNode n = s.ok("查询成功");
		ArrayNode rows = putPage(n.putObject("data"), page, last.size());
		for (int i = page[2]; i < page[3]; i++) {
			Message m = last.get(i);
			ObjectNode o = putMessage(rows.addObject(), m);
			for (Message other : talk(fan(m.fansId))) {
				if (!other.deleted && "0".equals(other.status)) {
					o.put("status", "0");
				}
			}
		}
		return n;
	}

	private static Message lastOf(List<Message> last, Fan fan) {
		for (Message m : last) {
			if (m.fansId.equals(fan.fansId)) {
				return m;
			}
		}
		return null;
	}

	private ObjectNode deleteMessage(Map<String, String> f) throws StubServer.Refused {
		Fan fan = fan(merchant(f), f);
		boolean any = false;
		for (Message m : talk(fan)) {
			any |= !m.deleted;
			m.deleted = true;
		}
		if (!any) {
			throw new StubServer.Refused("没有可删除的消息");
		}
		return s.ok("删除成功");
	}

	/**
	 * A talk, newest first: the last 10 messages, or the 10 before messageId, or (unread) the fan's
	 * messages not read yet. What is answered counts as read; opening the talk (the last 10) reads
	 * all the fan's messages.
	 */
	private ObjectNode searchMessage(Map<String, String> f, boolean unread) throws StubServer.Refused {
		Fan fan = fan(merchant(f), f);
		String before = unread ? null : f.get("messageId");
		List<Message> talk = talk(fan);
		int end = talk.size();
		if (!empty(before)) {
			end = -1;
			for (int i = 0; i < talk.size(); i++) {
				if (talk.get(i).messageId.equals(before)) {
					end = i;
				}
			}
			if (end < 0) {
				throw new StubServer.Refused("消息不存在");
			}
		}
		ObjectNode n = s.ok("查询成功");
		ArrayNode rows = n.putArray("data");
		int taken = 0;
		for (int i = end - 1; i >= 0 && (unread || taken < 10); i--) {
			Message m = talk.get(i);
			if (m.deleted || (unread && !"0".equals(m.status))) {
				continue;
			}
			putMessage(rows.addObject(), m);
			if ("0".equals(m.status)) {
				m.status = "1";
			}
			taken++;
		}
		if (!unread && empty(before)) {
			for (Message m : talk) {
				if ("0".equals(m.status)) {
					m.status = "1";
				}
			}
		}
		return n;
	}

	private ObjectNode addMessage(Map<String, String> f) throws StubServer.Refused {
		Fan fan = fan(merchant(f), f);
		if (!"0".equals(f.get("senderType"))) {
			throw new StubServer.Refused("发送者类型错误");
		}
		if (!fan.isAttention.equals("1")) {
			throw new StubServer.Refused("该粉丝已取消关注，无法发送消息");
		}
		String type = StubServer.need(f, "messageType");
		if (type.equals("0")) {
			add(fan, "0", type, StubServer.need(f, "content"), null, null, null);
		} else if (type.equals("1") || type.equals("2")) {
			String title = StubServer.need(f, "title");
			add(fan, "0", type, null, title, sendable(fan.merchantId, type, StubServer.need(f, "cardTypeId")), f.get("sort"));
		} else {
			throw new StubServer.Refused("消息类型错误");
		}
		return s.ok("发送成功");
	}

	private Message add(Fan fan, String sender, String type, String content, String title, String cardTypeId, String sort) {
		Message m = new Message();
		m.messageId = "MSG" + (++ids);
		m.fansId = fan.fansId;
		m.senderType = sender;
		m.messageType = type;
		m.content = content;
		m.title = title;
		m.cardTypeId = cardTypeId;
		m.sort = sort;
		m.status = sender.equals("1") ? "0" : "1";
		messages.add(m);
		return m;
	}

	private ObjectNode putMessage(ObjectNode o, Message m) {
		Fan fan = fan(m.fansId);
		o.put("messageId", m.messageId);
		o.put("merchantId", fan.merchantId);
		o.put("fansId", fan.fansId);
		o.put("openId", fan.openId);
		o.put("fansType", fan.fansType);
		o.put("nickName", fan.nickName);
		o.put("remark", fan.remark);
		o.put("headImgUrl", fan.headImgUrl);
		o.put("senderType", m.senderType);
		o.put("messageType", m.messageType);
		o.put("content", m.content);
		o.put("title", m.title);
		o.put("cardTypeId", m.cardTypeId);
		o.put("status", m.status);
		o.put("isGroup", "0");
		o.put("isDeleted", m.deleted ? "1" : "0");
		o.put("messageTime", format(m.time, "yyyy-MM-dd HH:mm:ss"));
		o.put("messageTimeStr", format(m.time, "yyyy-MM-dd HH:mm"));
		return o;
	}

	// mass messages

	private ObjectNode addMassMessage(Map<String, String> f) throws StubServer.Refused {
		String merchantId = merchant(f);
		String groupId = StubServer.need(f, "wechatGroupIds");
		if (!groupId.equals(ALL)) {
			group(merchantId, groupId);
		}
		Mass m = new Mass();
		m.merchantId = merchantId;
		m.groupId = groupId;
		m.messageType = StubServer.need(f, "messageType");
		m.title = StubServer.need(f, "title");
		m.content = StubServer.need(f, "content");
		if (m.messageType.equals("0")) {
			m.imgUrl = StubServer.need(f, "imgUrl");
			if (!logos.containsKey(m.imgUrl)) {
				throw new StubServer.Refused("图片不存在，请重新上传");
			}
			m.chainedUrl = f.get("chainedUrl");
		} else if (m.messageType.equals("1") || m.messageType.equals("2")) {
			m.cardTypeId = sendable(merchantId, m.messageType, StubServer.need(f, "cardTypeId"));
			m.sort = f.get("sort");
		} else {
			throw new StubServer.Refused("消息类型错误");
		}
		if (massesThisMonth(merchantId, groupId) >= MASS_PER_MONTH) {
			throw new StubServer.Refused("本月对该分组的群发次数已用完");
		}
		List<Fan> to = new ArrayList<Fan>();
		for (Fan fan : fans) {
			if (fan.merchantId.equals(merchantId) && fan.fansType.equals("0")
					&& (groupId.equals(ALL) || groupId.equals(fan.groupId))) {
				to.add(fan);
			}
		}
		if (to.isEmpty()) {
			throw new StubServer.Refused("该分组没有粉丝");
		}
		for (Fan fan : to) {
			if (fan.isAttention.equals("1")) {
				m.successCount++;
			} else {
				m.failCount++;
			}
		}
		m.messageId = "MASS" + (++ids);
		masses.add(m);
		return s.ok("群发成功");
	}

	/** A coupon type ("1") or card type ("2") of the merchant that is being issued. */
	private String sendable(String merchantId, String messageType, String typeId) throws StubServer.Refused {
		String owner;
		String status;
		if (messageType.equals("1")) {
			Coupons.CouponType t = s.coupons.type(typeId);
			owner = t.merchantId;
			status = t.status;
		} else {
			Map<String, String> q = new HashMap<String, String>();
			q.put("cardTypeId", typeId);
			ObjectNode t = (ObjectNode) s.cards.handle("bawo.icard.api.getCardTypeDetail", q).get("data");
			owner = t.get("merchantId").asText();
			status = t.get("status").asText();
		}
		if (!owner.equals(merchantId)) {
			throw new StubServer.Refused(messageType.equals("1") ? "优惠券类型不存在" : "卡类型不存在");
		}
		if (!status.equals("1")) {
			throw new StubServer.Refused(messageType.equals("1") ? "该优惠券已停止发放" : "该会员卡已停止发放");
		}
		return typeId;
	}

	/** Mass messages sent this month that reached the group: sent to it, or to all (any, for all). */
	private int massesThisMonth(String merchantId, String groupId) {
		Calendar now = Calendar.getInstance();
		Calendar c = Calendar.getInstance();
		int n = 0;
		for (Mass m : masses(merchantId)) {
			c.setTime(m.time);
			if (c.get(Calendar.YEAR) == now.get(Calendar.YEAR) && c.get(Calendar.MONTH) == now.get(Calendar.MONTH)
					&& (groupId.equals(ALL) || m.groupId.equals(ALL) || m.groupId.equals(groupId))) {
				n++;
			}
		}
		return n;
	}

	private ObjectNode searchMassMessage(Map<String, String> f) throws StubServer.Refused {
		String merchantId = merchant(f);
		String type = StubServer.need(f, "messageType");
		List<Mass> found = new ArrayList<Mass>();
		List<Mass> all = masses(merchantId);
		for (int i = all.size() - 1; i >= 0; i--) {
			if (all.get(i).messageType.equals(type)) {
				found.add(all.get(i));
			}
		}
		int[] page = page(f, found.size());
		ObjectNode n = s.ok("查询成功");
		ArrayNode rows = putPage(n.putObject("data"), page, found.size());
		for (int i = page[2]; i < page[3]; i++) {
			Mass m = found.get(i);
			ObjectNode o = rows.addObject();
			o.put("messageId", m.messageId);
			o.put("merchantId", m.merchantId);
			o.put("messageType", m.messageType);
			o.put("title", m.title);
			o.put("content", m.content);
			o.put("imgUrl", m.imgUrl);
			o.put("chainedUrl", m.chainedUrl);
			o.put("cardTypeId", m.cardTypeId);
			o.put("isGroup", "1");
			o.put("wechatCount", m.successCount + m.failCount);
			o.put("alipayCount", 0);
			o.put("wechatSuccessCount", m.successCount);
			o.put("wechatFailCount", m.failCount);
			if (!m.messageType.equals("0")) {
				int[] taken = taken(m);
				o.put(m.messageType.equals("1") ? "wechatCouponCount" : "wechatCardCount", taken[0]);
				o.put("wechatUseCouponCount", taken[1]);
			}
			o.put("messageTime", format(m.time, "yyyy-MM-dd HH:mm:ss"));
			o.put("messageTimeStr", format(m.time, "yyyy-MM-dd HH:mm"));
		}
		return n;
	}

	/** {held, used}: the coupons ("1") or cards ("2") of the mass message's type that its group's fans got since it was sent. */
	private int[] taken(Mass m) throws StubServer.Refused {
		Set<String> phones = new HashSet<String>();
		for (Fan fan : members(m.merchantId, m.groupId, "0")) {
			if (!empty(fan.phone)) {
				phones.add(fan.phone);
			}
		}
		int[] n = new int[2];
		for (String phone : phones) {
			List<ObjectNode> got = m.messageType.equals("1") ? s.coupons.held(m.merchantId, phone) : s.cards.held(m.merchantId, phone);
			for (ObjectNode c : got) {
				if (m.cardTypeId.equals(c.path(m.messageType.equals("1") ? "typeId" : "cardTypeId").asText())
						&& c.path("sendTime").asLong() >= m.time.getTime()) {
					n[0]++;
					if (m.messageType.equals("1") && c.path("status").asText().equals("1")) {
						n[1]++;
					}
				}
			}
		}
		return n;
	}

	// statistics

	private ObjectNode getFansCount(Map<String, String> f) throws StubServer.Refused {
		String merchantId = merchant(f);
		ObjectNode n = s.ok("查询成功");
		ObjectNode data = n.putObject("data");
		data.put("allCount", members(merchantId, null, null).size());
		data.put("wechatCount", members(merchantId, null, "0").size());
		data.put("alipayCount", members(merchantId, null, "1").size());
		return n;
	}

	/** Fans, text mass messages, and coupons and cards sent to fans (one by one or by mass). */
	private ObjectNode getFansMessageCount(Map<String, String> f) throws StubServer.Refused {
		String merchantId = merchant(f);
		int[] sent = new int[3];
		for (Mass m : masses(merchantId)) {
			sent[Integer.parseInt(m.messageType)] += m.messageType.equals("0") ? 1 : m.successCount;
		}
		for (Message m : messages) {
			if (m.senderType.equals("0") && !m.messageType.equals("0") && fan(m.fansId).merchantId.equals(merchantId)) {
				sent[Integer.parseInt(m.messageType)]++;
			}
		}
		ObjectNode n = s.ok("查询成功");
		ObjectNode data = n.putObject("data");
		data.put("fansCount", members(merchantId, null, null).size());
		data.put("commonCount", sent[0]);
		data.put("couponCount", sent[1]);
		data.put("cardCount", sent[2]);
		return n;
	}

	// pictures

	private ObjectNode uploadLogo(Map<String, String> f) throws StubServer.Refused {
		String name = StubServer.need(f, "organizeLogoName");
		byte[] b;
		try {
			b = Base64.getMimeDecoder().decode(StubServer.need(f, "organizeLogo"));
		} catch (IllegalArgumentException e) {
			throw new StubServer.Refused("图片格式错误");
		}
		boolean jpeg = b.length > 2 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8;
		boolean png = b.length > 4 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G';
		if (!jpeg && !png) {
			throw new StubServer.Refused("图片格式错误");
		}
		String url = "http://127.0.0.1:" + s.port() + "/upload/logo/" + (++ids) + "/" + name;
		logos.put(url, b);
		ObjectNode n = s.ok("上传成功");
		n.put("data", url);
		return n;
	}

	// helpers

	private String merchant(Map<String, String> f) throws StubServer.Refused {
		String merchantId = StubServer.need(f, "merchantId");
		if (s.merchantById(merchantId) == null) {
			throw new StubServer.Refused("商户不存在");
		}
		return merchantId;
	}

	/** {page, size, from, to} of the rows asked for by currentPage and pageSize. */
	private static int[] page(Map<String, String> f, int total) throws StubServer.Refused {
		int page;
		int size;
		try {
			page = Integer.parseInt(StubServer.need(f, "currentPage"));
			size = Integer.parseInt(StubServer.need(f, "pageSize"));
		} catch (NumberFormatException e) {
			throw new StubServer.Refused("分页参数错误");
		}
		if (page < 1 || size < 1) {
			throw new StubServer.Refused("分页参数错误");
		}
		int from = Math.min(total, (page - 1) * size);
		return new int[] { page, size, from, Math.min(total, from + size) };
	}

	private static ArrayNode putPage(ObjectNode o, int[] page, int total) {
		int pages = (total + page[1] - 1) / page[1];
		o.put("currentPage", page[0]);
		o.put("pageSize", page[1]);
		o.put("total", total);
		o.put("count", total);
		o.put("pageTotal", pages);
		o.put("end", page[0] >= pages);
		return o.putArray("data");
	}

	private static boolean empty(String v) {
		return v == null || v.trim().length() == 0;
	}

	private static boolean contains(String v, String part) {
		return v != null && v.contains(part.trim());
	}

	private static String format(Date d, String pattern) {
		return new SimpleDateFormat(pattern).format(d);
	}
}
