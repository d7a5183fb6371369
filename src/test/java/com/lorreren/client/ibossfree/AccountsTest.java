/*
 * Drives the merchant account screens end to end against the in-process back-end: login and the
 * saved merchant that the next start uses, registration by SMS code, forgotten and changed
 * passwords, changing the bound phone, the discount settings form, and the login broadcast from
 * the other till app. Each test types into views, taps them through the harness (each tap settles
 * the main looper and the background requests), then reads the toast, the next started activity
 * and the merchant record that the server holds. CoreUtil.IS_ONLINE and the server address are
 * switched off around single taps and restored at once, so later steps run online again.
 */
package com.lorreren.client.ibossfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.fasterxml.jackson.databind.JsonNode;
import com.lorreren.client.ibossfree.activity.ForgetPasswordActivity;
import com.lorreren.client.ibossfree.activity.LoginActivity;
import com.lorreren.client.ibossfree.activity.MainActivity;
import com.lorreren.client.ibossfree.activity.NewPasswordActivity;
import com.lorreren.client.ibossfree.activity.PreferenceSettingsActivity;
import com.lorreren.client.ibossfree.activity.RegisterActivity;
import com.lorreren.client.ibossfree.activity.ReplacementPhoneActivity;
import com.lorreren.client.ibossfree.activity.ReplacementPhoneTwoActivity;
import com.lorreren.client.ibossfree.activity.SetPasswordActivity;
import com.lorreren.client.ibossfree.activity.UpdatePwdActivity;
import com.lorreren.client.ibossfree.activity.VerifyActivity;
import com.lorreren.client.ibossfree.activity.coupon.NumReceiver;
import com.lorreren.client.ibossfree.dialog.VerifyDialog;
import com.lorreren.client.util.tools.CoreUtil;

import stubserver.Merchant;

/** Start, login, registration, passwords, phone change and the other till app's login broadcast. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest extends AppHarness {

	/** Types the phone and password on a new login screen and taps 登录. */
	private static LoginActivity login(String phone, String password) {
		// A fresh login screen on each call, so a helper call never carries typed text or a
		// pending start over from an earlier attempt.
		LoginActivity a = launch(LoginActivity.class);
		type(a, R.id.edit_phone, phone);
		type(a, R.id.edit_pwd, password);
		click(a, R.id.login_btn);
		return a;
	}

	/** Taps the view and opens the activity that the tap started. */
	private static Activity open(Activity a, int id) throws ClassNotFoundException {
		// follow returns null when the tap started nothing, so callers that check the type with
		// instanceof fail on a refused step.
		click(a, id);
		return follow(a);
	}

	/**
	 * Gives a six-digit code that is sure to differ from the real one: "111111" for any code but
	 * "111111", which gets "222222".
	 */
	private static String wrong(String code) {
		return code.equals("111111") ? "222222" : "111111";
	}

	/**
	 * Reads what LoginActivity stored in the "bsuser" preferences; a missing key comes back as "",
	 * which is how the tests tell that nothing was saved.
	 */
	private static String saved(String key) {
		return RuntimeEnvironment.getApplication().getSharedPreferences("bsuser", Context.MODE_PRIVATE).getString(key, "");
	}

	/** Logging in saves the merchant, so the next start shows the startup screen and then the main screen. */
	@Test
	public void loginSavesMerchantAndNextStartOpensMainScreen() throws Exception {
		// The server keeps this Merchant object and changes its fields as requests arrive, so
		// later reads of m see the server's current state.
		Merchant m = server.addMerchant("13811112222", "pw1234", "小王便利店");
		LoginActivity a = login(m.phone, "pw1234");
		assertEquals("登录成功", toast());
		assertTrue(a.isFinishing());
		assertTrue(follow(a) instanceof MainActivity);
		assertEquals(m.merchantId, saved("MerchantId"));
		assertEquals("小王便利店", saved("organizeName"));
		assertEquals(m.phone, saved("phone"));

		// With a merchant saved, the startup screen waits instead of leaving at once: nothing is
		// started until the main looper is moved on by one second.
		Activity start = launch(StartupScreenActivity.class);
		assertFalse(start.isFinishing());
		assertNull(shadowOf(start).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(start.isFinishing());
		assertTrue(follow(start) instanceof MainActivity);
		// The start also copies the saved merchant id into the application-wide field, where
		// screens that read BaseApplication.merchantId find it.
		assertEquals(m.merchantId, BaseApplication.merchantId);
	}

	/**
	 * The checks run in this order: empty phone, a phone too short for the format, empty password,
	 * then a password the server refuses. After all four, nothing has been started and no
	 * MerchantId has been saved.
	 */
	@Test
	public void loginRefusesBadInput() {
		Merchant m = server.addMerchant("13811113333", "pw1234", "店");
		LoginActivity a = login("", "x");
		assertEquals("员工手机不能为空", toast());
		a = login("1381111", "x");
		assertEquals("手机号码格式错误", toast());
		a = login(m.phone, "");
		assertEquals("密码不能为空", toast());
		a = login(m.phone, "wrong");
		assertEquals("用户名或密码错误", toast());
		assertNull(shadowOf(a).getNextStartedActivity());
		assertEquals("", saved("MerchantId"));
	}

	/** Register from the login screen: code by SMS, a wrong code refused, name and password; then the merchant logs in. */
	@Test
	public void registerThenLogin() throws Exception {
		String phone = "13722223333";
		// The register button on the login screen opens RegisterActivity; the button with the same
		// id on that screen sends the code and opens VerifyActivity.
		Activity reg = open(launch(LoginActivity.class), R.id.register_btn);
		type(reg, R.id.edit_phone, phone);
		Activity verify = open(reg, R.id.register_btn);
		assertTrue(verify instanceof VerifyActivity);
		// The server records the last code it sent to each phone, which stands in for reading the
		// SMS.
		String code = server.lastCode(phone);
		assertNotNull(code);

		type(verify, R.id.edit_codes, wrong(code));
		click(verify, R.id.submit_btn);
		assertEquals("验证码错误", toast());
		assertNull(shadowOf(verify).getNextStartedActivity());
		type(verify, R.id.edit_codes, code);
		Activity set = open(verify, R.id.submit_btn);
		assertTrue(set instanceof SetPasswordActivity);

		type(set, R.id.edit_name, "新开小店");
		type(set, R.id.edit_password, "newpw1");
		type(set, R.id.edit_password2, "newpw1");
		// The offline flag is set back before the assert, so a failing check cannot leave the next
		// steps offline.
		CoreUtil.IS_ONLINE = false;
		click(set, R.id.save_btn);
		CoreUtil.IS_ONLINE = true;
		assertEquals("请检查网络", toast());
		// After the network refusal the save button still takes taps, so the same form can be sent
		// again without retyping.
		assertTrue(set.findViewById(R.id.save_btn).isClickable());
		Activity success = open(set, R.id.save_btn);
		assertEquals("新开小店", server.merchantByPhone(phone).organizeName);
		// One tap on the success screen finishes the whole chain from the register screen onward,
		// which leaves no step of the flow on the back stack.
		click(success, R.id.anguo_login);
		assertTrue(success.isFinishing() && set.isFinishing() && verify.isFinishing() && reg.isFinishing());

		assertTrue(follow(login(phone, "newpw1")) instanceof MainActivity);
	}

	@Test
	public void registerRefusesBadInput() {
		RegisterActivity reg = launch(RegisterActivity.class);
		click(reg, R.id.register_btn);
		assertEquals("手机手机不能为空", toast());
		type(reg, R.id.edit_phone, "12345");
		click(reg, R.id.register_btn);
		assertEquals("手机号码格式错误", toast());

		// Opening VerifyActivity straight with a PHONE extra skips the SMS step, because only the
		// empty-code check is under test here.
		VerifyActivity verify = launch(VerifyActivity.class, new Intent().putExtra("PHONE", "13722224444"));
		click(verify, R.id.submit_btn);
		assertEquals("验证码不能为空", toast());

		Merchant m = server.addMerchant("13722225555", "pw", "老店");
		// This phone already belongs to a merchant, so the form passes its own checks and the
		// server refuses it. The stored password stays "pw".
		SetPasswordActivity set = launch(SetPasswordActivity.class, new Intent().putExtra("PHONE", m.phone));
		click(set, R.id.save_btn);
		assertEquals("输入商户名为空", toast());
		type(set, R.id.edit_name, "店");
		type(set, R.id.edit_password, "a1");
		type(set, R.id.edit_password2, "a2");
		click(set, R.id.save_btn);
		assertEquals("两次密码不一致", toast());
		type(set, R.id.edit_password2, "a1");
		click(set, R.id.save_btn);
		assertEquals("该手机号已注册", toast());
		assertEquals("pw", m.password);
	}

	/** Forgotten password from the login screen: afterwards the new password logs in, the old one no longer does. */
	@Test
	public void forgottenPasswordIsReplaced() throws Exception {
		Merchant m = server.addMerchant("13933334444", "oldpw", "店");
		Activity forget = open(launch(LoginActivity.class), R.id.forget_pwd_txt);
		assertTrue(forget instanceof ForgetPasswordActivity);
		type(forget, R.id.forget_password_phone, m.phone);
		// Asking for the code is what makes the server store one for this phone; lastCode is read
		// only after that.
		click(forget, R.id.forget_password_code_btn);
		type(forget, R.id.forget_password_code, server.lastCode(m.phone));
		Activity np = open(forget, R.id.forget_password_next);
		assertTrue(np instanceof NewPasswordActivity);
		type(np, R.id.new_password, "newpw");
		type(np, R.id.new_password_ok, "newpw");
		click(np, R.id.new_password_next);
		// Finishing both screens returns the user to the login screen. The password change is seen
		// on the server's merchant object.
		assertTrue(np.isFinishing() && forget.isFinishing());
		assertEquals("newpw", m.password);

		assertNull(shadowOf(login(m.phone, "oldpw")).getNextStartedActivity());
		assertEquals("用户名或密码错误", toast());
		assertTrue(follow(login(m.phone, "newpw")) instanceof MainActivity);
	}

	@Test
	public void forgottenPasswordRefusesBadInput() {
		ForgetPasswordActivity f = launch(ForgetPasswordActivity.class);
		click(f, R.id.forget_password_code_btn);
		assertEquals("输入手机号不能为空", toast());
		// Eleven digits that still fail the format check, so the phone rule tests more than the
		// length.
		type(f, R.id.forget_password_phone, "12345678901");
		click(f, R.id.forget_password_code_btn);
		assertEquals("输入手机号格式错误", toast());
		// Tapping next with the code field empty is refused before any request is sent.
		click(f, R.id.forget_password_next);
		assertEquals("输入验证码不能为空", toast());
		String phone = "13933335555";
		type(f, R.id.forget_password_phone, phone);
		click(f, R.id.forget_password_code_btn);
		type(f, R.id.forget_password_code, wrong(server.lastCode(phone)));
		click(f, R.id.forget_password_next);
		assertEquals("验证码错误", toast());
		assertNull(shadowOf(f).getNextStartedActivity());
		// the back-end resets a password only for a phone whose code it has checked itself
		Merchant m = server.addMerchant("13933336666", "pw", "店");
		type(f, R.id.forget_password_phone, m.phone);
		click(f, R.id.forget_password_code_btn);
		// A code was asked for but never checked, so the new-password screen opened directly with
		// this phone must be refused by the server.
		NewPasswordActivity skipped = launch(NewPasswordActivity.class, new Intent().putExtra("PHONE", m.phone));
		type(skipped, R.id.new_password, "a1");
		type(skipped, R.id.new_password_ok, "a1");
		click(skipped, R.id.new_password_next);
		assertEquals("手机号未验证，请先获取并验证验证码", toast());
		assertEquals("pw", m.password);

		// This phone has no merchant, so once the network is back the server answers with its
		// not-registered message and the screen stays open.
		NewPasswordActivity np = launch(NewPasswordActivity.class, new Intent().putExtra("PHONE", phone));
		click(np, R.id.new_password_next);
		assertEquals("密码不能为空", toast());
		type(np, R.id.new_password, "a1");
		type(np, R.id.new_password_ok, "a2");
		click(np, R.id.new_password_next);
		assertEquals("密码不一致", toast());
		type(np, R.id.new_password_ok, "a1");
		// unreachable points the app at a port where nothing listens, so the request fails the way
		// a dropped network would.
		unreachable(() -> click(np, R.id.new_password_next));
		assertEquals("请检查网络", toast());
		click(np, R.id.new_password_next);
		assertEquals("该手机号未注册", toast());
		assertFalse(np.isFinishing());

		// the verification dialog (nothing in the app opens it): resend, a wrong code, the right one
		VerifyDialog d = new VerifyDialog(f, phone, null);
		d.show();
		d.findViewById(R.id.resend_btn).performClick();
		// performClick on a dialog view bypasses the click helper, so the looper and the request
		// are settled here by hand.
		settle();
		assertEquals("验证码已发送至" + phone, toast());
		((android.widget.EditText) d.findViewById(R.id.edit_code)).setText(wrong(server.lastCode(phone)));
		d.findViewById(R.id.verify_btn).performClick();
		settle();
		assertEquals("验证码错误,请重新输入", toast());
		((android.widget.EditText) d.findViewById(R.id.edit_code)).setText(server.lastCode(phone));
		d.findViewById(R.id.verify_btn).performClick();
		settle();
		assertEquals("验证成功", toast());
		assertFalse(d.isShowing());
	}

	/** Change the password from the settings screen: a wrong old password is refused, the right one changes it. */
	@Test
	public void changePassword() throws Exception {
		// mainScreen registers a merchant with the password 123456, which the old-password check
		// below compares against.
		MainActivity main = mainScreen();
		Activity settings = open(main, R.id.icon8);
		Activity pwd = open(settings, R.id.pwd_btn);
		assertTrue(pwd instanceof UpdatePwdActivity);
		type(pwd, R.id.update_old_pwd, "nope");
		type(pwd, R.id.update_new_pwd, "654321");
		type(pwd, R.id.update_new_pwd2, "654321");
		// The first send happens with no server, then the real server refuses the wrong old
		// password, and the stored password is unchanged.
		unreachable(() -> click(pwd, R.id.replacement_phone_next));
		assertEquals("请检查网络", toast());
		click(pwd, R.id.replacement_phone_next);
		assertEquals("原密码错误", toast());
		assertEquals("123456", merchant.password);
		type(pwd, R.id.update_old_pwd, "123456");
		// Offline, the send gives no answer, but the button must stay clickable so the retry can
		// succeed.
		CoreUtil.IS_ONLINE = false;
		click(pwd, R.id.replacement_phone_next);
		CoreUtil.IS_ONLINE = true;
		assertTrue(pwd.findViewById(R.id.replacement_phone_next).isClickable());
		click(pwd, R.id.replacement_phone_next);
		assertEquals("修改密码成功", toast());
		assertTrue(pwd.isFinishing());
		assertEquals("654321", merchant.password);
	}

	/** Change the bound phone from the settings screen: code to the old phone, then to the new; settings show the new phone, which logs in. */
	@Test
	public void changePhone() throws Exception {
		MainActivity main = mainScreen();
		String old = merchant.phone;
		Activity settings = open(main, R.id.icon8);
		// The view with id close_btn on the settings screen is the one that opens the phone-change
		// flow.
		Activity one = open(settings, R.id.close_btn);
		assertTrue(one instanceof ReplacementPhoneActivity);
		assertTrue(visibleTexts(one).contains(old));
		click(one, R.id.replacement_phone_code);
		// The first step sends a code to the old phone. The code typed is the one the server
		// recorded for it.
		type(one, R.id.replacement_phone_edittext, server.lastCode(old));
		Activity two = open(one, R.id.replacement_phone_next);
		assertTrue(two instanceof ReplacementPhoneTwoActivity);
		String phone = "15866667777";
		type(two, R.id.replacement_phone_text, phone);
		click(two, R.id.replacement_phone_code);
		type(two, R.id.replacement_phone_edittext, server.lastCode(phone));
		CoreUtil.IS_ONLINE = false;
		click(two, R.id.replacement_phone_next);
		CoreUtil.IS_ONLINE = true;
		assertEquals("请检查网络", toast());
		// After the offline refusal the next button stays enabled, so the same code can be sent
		// again.
		assertTrue(two.findViewById(R.id.replacement_phone_next).isEnabled());
		click(two, R.id.replacement_phone_next);
		assertEquals("修改手机号成功", toast());
		assertTrue(two.isFinishing() && one.isFinishing());
		assertEquals(phone, merchant.phone);
		// Opening settings from the main screen again shows the new phone, which the server now
		// holds for this merchant.
		assertTrue(visibleTexts(open(main, R.id.icon8)).contains(phone));

		assertTrue(follow(login(phone, "123456")) instanceof MainActivity);
		// The old phone no longer matches any merchant, so login with the same password is
		// refused.
		login(old, "123456");
		assertEquals("用户名或密码错误", toast());
	}

	@Test
	public void passwordAndPhoneChangesRefuseBadInput() {
		// Only the saved merchant is needed here, so no main screen is opened.
		signIn();
		UpdatePwdActivity pwd = launch(UpdatePwdActivity.class);
		click(pwd, R.id.replacement_phone_next);
		assertEquals("旧密码不能为空", toast());
		type(pwd, R.id.update_old_pwd, "123456");
		type(pwd, R.id.update_new_pwd, "a1");
		type(pwd, R.id.update_new_pwd2, "a2");
		click(pwd, R.id.replacement_phone_next);
		assertEquals("两次密码不一致", toast());

		ReplacementPhoneActivity one = launch(ReplacementPhoneActivity.class, new Intent().putExtra("PHONE", merchant.phone));
		click(one, R.id.replacement_phone_next);
		assertEquals("输入验证码不能为空", toast());
		click(one, R.id.replacement_phone_code);
		type(one, R.id.replacement_phone_edittext, wrong(server.lastCode(merchant.phone)));
		click(one, R.id.replacement_phone_next);
		assertEquals("验证码错误", toast());
		assertNull(shadowOf(one).getNextStartedActivity());
		// The wrong code is still typed, so the unreachable tap shows the network toast instead of
		// the code error.
		unreachable(() -> click(one, R.id.replacement_phone_next));
		assertEquals("请检查网络", toast());
		CoreUtil.IS_ONLINE = false;
		click(one, R.id.replacement_phone_next);
		CoreUtil.IS_ONLINE = true;
		assertTrue(one.findViewById(R.id.replacement_phone_next).isEnabled());
		// A fresh screen whose code request fails offline, which checks the network toast on the
		// code button as well.
		ReplacementPhoneActivity lost = launch(ReplacementPhoneActivity.class, new Intent().putExtra("PHONE", merchant.phone));
		unreachable(() -> click(lost, R.id.replacement_phone_code));
		assertEquals("请检查网络", toast());

		ReplacementPhoneTwoActivity two = launch(ReplacementPhoneTwoActivity.class, new Intent().putExtra("OLDPHONE", merchant.phone));
		click(two, R.id.replacement_phone_code);
		assertEquals("输入手机号不能为空", toast());
		type(two, R.id.replacement_phone_text, "2580");
		click(two, R.id.replacement_phone_code);
		assertEquals("手机号码格式错误", toast());
		// A code typed before one was asked for is refused without a request to the server.
		type(two, R.id.replacement_phone_edittext, "123456");
		click(two, R.id.replacement_phone_next);
		assertEquals("请先获取验证码", toast());
		// The other merchant's phone passes the code check, so the refusal can only come from the
		// server's already-registered rule.
		Merchant other = server.addMerchant("15866668888", "pw", "别家");
		type(two, R.id.replacement_phone_text, other.phone);
		click(two, R.id.replacement_phone_code);
		type(two, R.id.replacement_phone_edittext, wrong(server.lastCode(other.phone)));
		click(two, R.id.replacement_phone_next);
		assertEquals("验证码错误", toast());
		type(two, R.id.replacement_phone_edittext, server.lastCode(other.phone));
		click(two, R.id.replacement_phone_next);
		assertEquals("该手机号已注册", toast());
		assertFalse(two.isFinishing());
	}

	/** The discount settings screen: its checks, then its submission, which saves each pay type switched on with its values. */
	@Test
	public void preferenceSettingsChecksAndSubmission() {
		Merchant m = signIn();
		PreferenceSettingsActivity p = launch(PreferenceSettingsActivity.class);
		// With no pay type switched on, the submit is refused before any field is checked.
		click(p, R.id.zhekou_tijiao);
		assertEquals("没有设置折扣", toast());
		// Switching a pay type on shows its panel; the checks below only run on types that are
		// switched on.
		click(p, R.id.zfb_swit1);
		assertTrue(p.findViewById(R.id.zfb_relaty).isShown());
		click(p, R.id.zhekou_tijiao);
		assertEquals("支付宝设置折扣率为空", toast());
		// A rate of 0 is refused: the rate must be greater than zero.
		type(p, R.id.zfb_editText, "0");
		click(p, R.id.zhekou_tijiao);
		assertEquals("支付宝设置折扣率输入大于0的数", toast());
		type(p, R.id.zfb_editText, "9");
		click(p, R.id.bd_swit1);
		// The second radio choice is the mode that needs an order amount and an amount off, so
		// leaving the second field empty is refused.
		click(p, R.id.bd_radioButton2);
		type(p, R.id.bd_editText2, "100");
		click(p, R.id.zhekou_tijiao);
		assertEquals("百度钱包支付消费立减金额不能为空", toast());
		type(p, R.id.bd_editText3, "10");
		unreachable(() -> click(p, R.id.zhekou_tijiao));
		assertEquals("请检查网络", toast());
		assertFalse(p.isFinishing());
		click(p, R.id.zhekou_tijiao);
		assertTrue(p.isFinishing());
		// Reads the saved list straight from the server with the same method name the app uses, to
		// see what the submission stored.
		JsonNode saved = server.answer(Map.of("method", "bawo.ipos.api.getPreferentialList", "merchantId", m.merchantId)).get("data");
		assertEquals(2, saved.size());
		// Only two pay types were switched on, so exactly two rows are saved. The first holds
		// payType 0, type 1 and a discount of 9, as typed.
		assertEquals("0 1 9", saved.get(0).get("payType").asText() + " " + saved.get(0).get("type").asText() + " " + saved.get(0).get("discount").asText());
		// The second row holds payType 3 and type 2. The amounts come back as 100.0 and 10.0, so
		// they are stored as decimals and not as the typed text.
		assertEquals("3 2 100.0 10.0", saved.get(1).get("payType").asText() + " " + saved.get(1).get("type").asText() + " " + saved.get(1).get("orderMoney").asText() + " " + saved.get(1).get("sendMoney").asText());
	}

	/** The other till app's login broadcast, to the exported receiver, sets the merchant; any other state leaves it. */
	@Test
	public void loginBroadcastSetsMerchant() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// The receiver must be exported, or a broadcast from another app's process would not reach
		// it.
		assertTrue(app.getPackageManager().getReceiverInfo(new ComponentName(app, NumReceiver.class), 0).exported);
		app.sendBroadcast(new Intent(app, NumReceiver.class).putExtra("LoginState", "success").putExtra("MerchantId", "M77"));
		settle();
		assertEquals("M77", BaseApplication.merchantId);
		// A LoginState other than success leaves the merchant id set by the first broadcast.
		app.sendBroadcast(new Intent(app, NumReceiver.class).putExtra("LoginState", "fail").putExtra("MerchantId", "M78"));
		settle();
		assertEquals("M77", BaseApplication.merchantId);
	}
}
