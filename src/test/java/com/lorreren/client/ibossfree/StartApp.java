package com.lorreren.client.ibossfree;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.lorreren.client.ibossfree.activity.LoginActivity;

/**
 * The README's start command: starts the stand-in back-end and the launcher activity under
 * Robolectric, follows the screens it opens and prints each one with its visible texts.
 * With -Dibossfree.phone=<phone> (and -Dibossfree.password=<pw>, default 123456) it first registers
 * that merchant with the stand-in and logs in on the login screen, then starts the launcher again.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp extends AppHarness {

	@Test
	public void start() throws Exception {
		// The server listens on a local port for the app's requests.
		System.out.println("stand-in back-end on http://127.0.0.1:" + server.port());
		String phone = System.getProperty("ibossfree.phone");
		if (phone != null) {
			// If no password is given, 123456 is used.
			String password = System.getProperty("ibossfree.password", "123456");
			server.addMerchant(phone, password, "测试商户");
			LoginActivity login = launch(LoginActivity.class);
			type(login, R.id.edit_phone, phone);
			type(login, R.id.edit_pwd, password);
			click(login, R.id.login_btn);
			System.out.println("logged in as " + phone + ": " + toast());
			// Follow the screens the login opens before starting over.
			show(login);
			System.out.println("starting again");
		}
		// The second launch finds the merchant saved by the login.
		show(launch(StartupScreenActivity.class));
	}

	/** Prints the activity and each one it opens in turn (waiting out the startup screen's delay). */
	private static void show(Activity a) throws Exception {
		// Stops once follow yields null.
		while (a != null) {
			System.out.println("showing " + a.getClass().getSimpleName() + ": " + visibleTexts(a));
			// One second lets the startup screen's delay run out.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			a = follow(a);
		}
	}
}
