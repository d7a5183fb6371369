package com.lorreren.client.ibossfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import com.lorreren.client.ibossfree.activity.LoginActivity;
import com.lorreren.client.ibossfree.activity.MainActivity;
import com.lorreren.client.ibossfree.activity.ReplacementPhoneActivity;
import com.lorreren.client.ibossfree.activity.SetBillPreferenceActivity;
import com.lorreren.client.ibossfree.activity.Tabbar1Activity;
import com.lorreren.client.ibossfree.activity.Tabbar2Activity;
import com.lorreren.client.ibossfree.activity.Tabbar3Activity;
import com.lorreren.client.ibossfree.activity.Tabbar4Activity;
import com.lorreren.client.ibossfree.activity.ToApplyWActivity;
import com.lorreren.client.ibossfree.activity.ToApplyZActivity;
import com.lorreren.client.ibossfree.activity.UpdatePwdActivity;
import com.lorreren.client.ibossfree.activity.appstore.DetailActivity;
import com.lorreren.client.ibossfree.activity.ifance.MainWeixinI;
import com.lorreren.client.ibossfree.activity.imanager.ManagerActivity;
import com.lorreren.client.ibossfree.activity.print.BluetoothPrintActivity;
import com.lorreren.client.ibossfree.fragmentactivity.AppstoreFragmentActivity;

import stubserver.StoreApp;

/** The main screen's icons and update check, the settings screen and the app store. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends AppHarness {

	private static final String ISHOP = "com.lorreren.client.ishop";

	/** Installs a package with a launcher activity on the device. */
	private static void install(String pkg) {
		// Registers a component named pkg + ".Main" and gives it a MAIN/LAUNCHER filter, so a
		// package-manager query for the package's launcher activity finds it.
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		ComponentName c = new ComponentName(pkg, pkg + ".Main");
		pm.addActivityIfNotPresent(c);
		IntentFilter f = new IntentFilter(Intent.ACTION_MAIN);
		f.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(c, f);
	}

	private static String started(Activity a) {
		// getNextStartedActivity removes the Intent from the shadow's queue, so each call consumes
		// one start and returns null once nothing new was started.
		Intent next = shadowOf(a).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}

	/**
	 * Only AlertDialogs are read; String.valueOf turns a missing title into "null" instead of
	 * throwing.
	 */
	private static List<String> dialogTitles() {
		List<String> out = new ArrayList<String>();
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof AlertDialog) {
				// The shadow's title is the one set on the dialog, read without searching the
				// dialog's views.
				out.add(String.valueOf(shadowOf((AlertDialog) d).getTitle()));
			}
		}
		return out;
	}

	/** Each icon opens its area's first screen; the shop icon opens the shop app only when it is installed. */
	@Test
	public void iconsOpenTheirAreas() throws Exception {
		MainActivity main = mainScreen();
		// icons[i] pairs with areas[i]; for example, icon3 must open AppstoreFragmentActivity.
		// icon6 is left out because its target depends on what is installed.
		int[] icons = { R.id.icon1, R.id.icon2, R.id.icon3, R.id.icon4, R.id.icon5, R.id.icon7, R.id.icon8 };
		Class<?>[] areas = { Tabbar3Activity.class, Tabbar1Activity.class, AppstoreFragmentActivity.class, Tabbar2Activity.class,
				MainWeixinI.class, ManagerActivity.class, Tabbar4Activity.class };
		for (int i = 0; i < icons.length; i++) {
			click(main, icons[i]);
			// Because started consumes each Intent, every pass checks only the start caused by
			// that click.
			assertEquals(areas[i].getName(), started(main));
		}
		click(main, R.id.icon6);
		// Before install runs, clicking the shop icon starts nothing.
		assertNull(started(main));
		install(ISHOP);
		click(main, R.id.icon6);
		assertEquals(ISHOP + ".Main", started(main));
	}

	/** The update check stays quiet while the stand-in holds the running version, and offers a newer one. */
	@Test
	public void updateCheckOffersNewerVersion() {
		mainScreen();
		assertEquals(0, dialogTitles().size());
		server.setLatestApp("9.9", "http://203.0.113.10:7070/download/ibossFree.apk");
		try {
			// A new MainActivity runs the update check again against the raised version 9.9.
			launch(MainActivity.class);
			assertTrue(dialogTitles().contains("软件更新提示"));
		} finally {
			// The server is static and shared by every test in the class, so the default version
			// must come back even when the assertion fails.
			server.setLatestApp("1.0", null);
		}
	}

	/** The settings screen: the merchant, each entry's screen, the scanner choice, and logging out. */
	@Test
	public void settingsEntriesAndLogout() throws Exception {
		MainActivity main = mainScreen();
		click(main, R.id.icon8);
		Activity settings = follow(main);
		// The settings screen shows the saved merchant, the app version and the default scanner
		// label.
		assertTrue(visibleTexts(settings).containsAll(Arrays.asList(merchant.organizeName, merchant.phone, "v1.0", "高清摄像头")));
		int[] entries = { R.id.Bluetooth_print, R.id.set_preference, R.id.pwd_btn, R.id.close_btn, R.id.W_btn, R.id.Z_btn };
		Class<?>[] screens = { BluetoothPrintActivity.class, SetBillPreferenceActivity.class, UpdatePwdActivity.class,
				ReplacementPhoneActivity.class, ToApplyWActivity.class, ToApplyZActivity.class };
		for (int i = 0; i < entries.length; i++) {
			click(settings, entries[i]);
			assertEquals(screens[i].getName(), started(settings));
		}

		String serial = Build.SERIAL;
		ReflectionHelpers.setStaticField(Build.class, "SERIAL", "UROVO0001"); // a till: the scanner can be chosen
		try {
			// Build.SERIAL is static, so it is changed only around this click and then restored.
			click(settings, R.id.ll_ScanningEquip);
		} finally {
			ReflectionHelpers.setStaticField(Build.class, "SERIAL", serial);
		}
		// Picks the first entry of the scanner list. The label and the "scanGear" value in the
		// "bsuser" preferences must then both change.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("激光扫描头", ((TextView) settings.findViewById(R.id.txt_scanning)).getText().toString());
		Context app = RuntimeEnvironment.getApplication();
		assertEquals("urovo", app.getSharedPreferences("bsuser", Context.MODE_PRIVATE).getString("scanGear", ""));

		// Logging out opens the login screen, finishes the main screen and clears the saved
		// MerchantId. A later start from the startup screen therefore leads to login.
		click(settings, R.id.loginout_btn);
		assertEquals(LoginActivity.class.getName(), started(settings));
		assertTrue(main.isFinishing());
		assertEquals("", app.getSharedPreferences("bsuser", Context.MODE_PRIVATE).getString("MerchantId", ""));
		assertTrue(follow(launch(StartupScreenActivity.class)) instanceof LoginActivity);
	}

	/** The store's two tabs list the stand-in's apps (recommended: not installed, all: installed); detail; open. */
	@Test
	public void appStoreListsShowsDetailAndOpensInstalledApp() throws Exception {
		// Two store apps are set up: vip is not installed, and ISHOP is installed before the store
		// opens. The recommended tab must list only vip, and the all tab only ISHOP.
		StoreApp vip = server.addStoreApp("会员宝", "com.example.vip", "工具", "2.0");
		vip.desc = "会员积分与储值";
		vip.developers = "示例科技";
		vip.apkUrl = "http://203.0.113.10:7070/download/vip.apk";
		server.addStoreApp("微商城", ISHOP, "电商", "1.1");
		install(ISHOP);
		MainActivity main = mainScreen();
		click(main, R.id.icon3);
		Activity store = follow(main);

		ListView recommended = (ListView) store.findViewById(R.id.quick_listView);
		assertEquals(1, recommended.getAdapter().getCount());
		// The row is built straight from the adapter with a null convertView, so the check does
		// not depend on the ListView having laid out its children.
		View row = recommended.getAdapter().getView(0, null, recommended);
		assertEquals("会员宝", ((TextView) row.findViewById(R.id.charts_list_itme_queue_name_tv)).getText().toString());
		row.findViewById(R.id.itmeone).performClick();
		Activity detail = follow(store);
		assertTrue(visibleTexts(detail).containsAll(Arrays.asList("会员宝", "工具", "版本：2.0", "开发者：示例科技", "会员积分与储值")));
		click(detail, R.id.app_detail_install);
		// The install button starts an activity whose data is the app's apkUrl.
		assertEquals(vip.apkUrl, shadowOf(detail).getNextStartedActivity().getDataString());

		click(store, R.id.appstore_tab_all);
		// idleFor advances the looper clock by one second, which runs delayed messages that the
		// plain idle() in settle would leave pending.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		settle();
		ListView all = (ListView) store.findViewById(R.id.quanbu_listView);
		assertEquals(1, all.getAdapter().getCount());
		row = all.getAdapter().getView(0, null, all);
		assertEquals("微商城", ((TextView) row.findViewById(R.id.charts_list_itme_queue_name_tv1)).getText().toString());
		row.findViewById(R.id.charts_list_itme_right_btn).performClick();
		assertEquals(ISHOP + ".Main", started(store));
	}

	@Test
	public void appDetailRefusesUnknownApp() {
		DetailActivity detail = launch(DetailActivity.class, new Intent().putExtra("id", "X404"));
		assertEquals("应用不存在", toast());
		click(detail, R.id.app_detail_install);
		assertEquals("暂无下载地址", toast());
	}
}
