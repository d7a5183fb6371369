// Stand-in for the app's back-end: accounts (login, registration, SMS codes, password and phone changes).
package stubserver;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

class Accounts implements StubServer.Handler {

	private final StubServer s;
	/** Phones whose code was checked by validateverificationcode(Free). */
	private final Set<String> verified = new HashSet<String>();

	Accounts(StubServer s) {
		this.s = s;
		s.register("bawo.oss.api.checkLoginPassword", this);
		s.register("bawo.oss.api.regeditFree", this);
		s.register("bawo.appstore.api.moblie.getVerificationCode", this);
		s.register("bawo.appstore.api.moblie.validateverificationcodeFree", this);
		s.register("bawo.appstore.api.moblie.validateverificationcode", this);
		s.register("bawo.appstore.api.moblie.updateorganizepassword", this);
		s.register("bawo.appstore.api.forgetOrganizePassword", this);
		s.register("bawo.appstore.api.updateOrganizeLoginNameFree", this);
	}

	@Override
	public ObjectNode handle(String method, Map<String, String> f) throws StubServer.Refused {
		switch (method) {
		case "bawo.oss.api.checkLoginPassword":
			return login(f);
		case "bawo.oss.api.regeditFree":
			return register(f);
		case "bawo.appstore.api.moblie.getVerificationCode":
			return sendCode(f);
		case "bawo.appstore.api.moblie.validateverificationcodeFree":
		case "bawo.appstore.api.moblie.validateverificationcode":
			return validateCode(f);
		case "bawo.appstore.api.moblie.updateorganizepassword":
			return updatePassword(f);
		case "bawo.appstore.api.forgetOrganizePassword":
			return forgetPassword(f);
		case "bawo.appstore.api.updateOrganizeLoginNameFree":
			return updatePhone(f);
		default:
			throw new StubServer.Refused("999999", "不支持的方法: " + method);
		}
	}

	private ObjectNode login(Map<String, String> f) throws StubServer.Refused {
		String phone = StubServer.need(f, "loginName");
		String password = StubServer.need(f, "password");
		Merchant m = s.merchantByPhone(phone);
		if (m == null || !m.password.equals(password)) {
			throw new StubServer.Refused("用户名或密码错误");
		}
		return withMerchant(s.ok("登录成功"), m);
	}

	private ObjectNode register(Map<String, String> f) throws StubServer.Refused {
		String phone = StubServer.need(f, "phone");
		String organizeName = StubServer.need(f, "organizeName");
		String password = StubServer.need(f, "password");
		if (s.merchantByPhone(phone) != null) {
			throw new StubServer.Refused("该手机号已注册");
		}
		if (!verified.contains(phone)) {
			throw new StubServer.Refused("手机号未验证，请先获取并验证验证码");
		}
		verified.remove(phone);
		s.dropCode(phone);
		return withMerchant(s.ok("注册成功"), s.addMerchant(phone, password, organizeName));
	}

	private ObjectNode sendCode(Map<String, String> f) throws StubServer.Refused {
		String phone = StubServer.need(f, "phone");
		verified.remove(phone);
		s.newCode(phone);
		return s.ok("验证码已发送至" + phone);
	}

	private ObjectNode validateCode(Map<String, String> f) throws StubServer.Refused {
		String phone = StubServer.need(f, "phone");
		String code = StubServer.need(f, "verificationCode");
		checkCode(phone, code);
		verified.add(phone);
		return s.ok("验证成功");
	}

	private void checkCode(String phone, String code) throws StubServer.Refused {
		String sent = s.lastCode(phone);
		if (sent == null) {
			throw new StubServer.Refused("请先获取验证码");
		}
		if (!sent.equals(code)) {
			throw new StubServer.Refused("验证码错误");
		}
	}

	private ObjectNode updatePassword(Map<String, String> f) throws StubServer.Refused {
		Merchant m = merchant(StubServer.need(f, "organizeId"));
		String oldPwd = StubServer.need(f, "oldPwd");
		String newPwd = StubServer.need(f, "newPwd");
		if (!m.password.equals(oldPwd)) {
			throw new StubServer.Refused("原密码错误");
		}
		m.password = newPwd;
		return s.ok("修改密码成功");
	}

	/** The app has the code checked by validateverificationcode before this call, so the phone must have been verified. */
	private ObjectNode forgetPassword(Map<String, String> f) throws StubServer.Refused {
		String phone = StubServer.need(f, "phone");
		String password = StubServer.need(f, "password");
		Merchant m = s.merchantByPhone(phone);
		if (m == null) {
			throw new StubServer.Refused("该手机号未注册");
		}
		if (!verified.contains(phone)) {
			throw new StubServer.Refused("手机号未验证，请先获取并验证验证码");
		}
		s.dropCode(phone);
		verified.remove(phone);
		m.password = password;
		return s.ok("密码重置成功");
	}

	/** The app sends the code of the new phone with this call. */
	private ObjectNode updatePhone(Map<String, String> f) throws StubServer.Refused {
		String phone = StubServer.need(f, "phone");
		Merchant m = merchant(StubServer.need(f, "organizeId"));
		String oldPhone = StubServer.need(f, "oldPhone");
		if (!m.phone.equals(oldPhone)) {
			throw new StubServer.Refused("原手机号不正确");
		}
		checkCode(phone, StubServer.need(f, "verificationCode"));
		Merchant other = s.merchantByPhone(phone);
		if (other != null && other != m) {
			throw new StubServer.Refused("该手机号已注册");
		}
		s.dropCode(phone);
		verified.remove(phone);
		m.phone = phone;
		return s.ok("修改手机号成功");
	}

	private Merchant merchant(String merchantId) throws StubServer.Refused {
		Merchant m = s.merchantById(merchantId);
		if (m == null) {
			throw new StubServer.Refused("商户不存在");
		}
		return m;
	}

	/** Puts the merchant under "data", the key entity.MerchantJs reads. */
	private ObjectNode withMerchant(ObjectNode n, Merchant m) {
		ObjectNode o = n.putObject("data");
		o.put("merchantId", m.merchantId);
		o.put("storeId", m.storeId);
		o.put("organizeName", m.organizeName);
		o.put("adminName", m.adminName);
		o.put("auditStatus", m.auditStatus);
		return n;
	}
}
