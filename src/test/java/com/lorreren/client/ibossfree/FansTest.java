/*
 * Robolectric tests that drive the fans area from the signed-in merchant's main screen: the fan
 * list and search, groups, one-to-one talks, statistics, picture upload and mass messages. Each
 * test checks the screens' texts and toasts and also the records held in the stub server's Fans
 * store. A test first calls signIn and seeds fans, groups, messages and coupon or card types,
 * either on the Fans objects directly or through api, which posts a form to the server. It then
 * walks the screens with click and follow. The list, row, swipe-menu and dialog helpers each end
 * with settle before the caller asserts. Talk screens are built as ActivityControllers so that
 * each test can stop and destroy them, which ends the talk's timer.
 */
package com.lorreren.client.ibossfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import com.lorreren.client.ibossfree.activity.AppBWUser;
import com.lorreren.client.ibossfree.activity.MainActivity;
import com.lorreren.client.ibossfree.activity.ifance.FansMessageSettingActivity;
import com.lorreren.client.ibossfree.activity.ifance.GroupMessageActivity;
import com.lorreren.client.ibossfree.activity.ifance.MainWeixinI;
import com.lorreren.client.ibossfree.activity.ifance.SearchActivity;
import com.lorreren.client.ibossfree.activity.ifance.SettingNextActity;
import com.lorreren.client.ibossfree.activity.ifance.TalkPeopleActivity;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import stubserver.Coupons;
import stubserver.Fans;

@RunWith(RobolectricTestRunner.class)
public class FansTest extends AppHarness {

	/** Opens the fans area from the main screen of the merchant signed in. */
	private static Activity weixin() throws Exception {
		Activity main = launch(MainActivity.class);
		click(main, R.id.icon5);
		return follow(main);
	}

	private static Fans fans() {
		return Fans.of(server);
	}

	/** Calls the back-end as the app would, for what a screen of another job or area sets up. */
	private static JsonNode api(String method, String... pairs) {
		Map<String, String> form = new HashMap<String, String>();
		// A method name without a dot is short for the fans namespace: api("addGroup") posts
		// bawo.ifans.api.addGroup. A full name such as bawo.icoupon.api.sendIcoupon is sent as it
		// stands.
		form.put("method", method.contains(".") ? method : "bawo.ifans.api." + method);
		// merchantId is put before the pairs, so a pair named merchantId replaces it.
		form.put("merchantId", merchant.merchantId);
		// pairs is read as name, value, name, value. An odd count throws
		// ArrayIndexOutOfBoundsException when the loop reaches the last name.
		for (int i = 0; i < pairs.length; i += 2) {
			form.put(pairs[i], pairs[i + 1]);
		}
		// The reply comes back as a JsonNode; callers read path("message") or at("/data/...") from
		// it.
		return server.answer(form);
	}

	private static ListView list(Activity a, int id) {
		ListView list = (ListView) a.findViewById(id);
		// populateItems has the shadow build the adapter's rows, so row lookups and visibleTexts
		// can find them.
		shadowOf(list).populateItems();
		return list;
	}

	private static void clickRow(ListView list, String text) {
		shadowOf(list).clickFirstItemContainingText(text);
		settle();
	}

	/** Clicks a button of a row's swipe menu. */
	private static void swipeMenu(ListView list, String text, int button) {
		// The row's second child holds the swipe menu's buttons. In these tests button 0 renames a
		// group or deletes a talk, and button 1 deletes a group.
		ViewGroup row = (ViewGroup) shadowOf(list).findItemContainingText(text);
		((ViewGroup) row.getChildAt(1)).getChildAt(button).performClick();
		settle();
	}

	/** Types into the latest dialog's text box, then presses its OK button. */
	private static void answerDialog(String text) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// A null text leaves the dialog's view alone, for confirm-only dialogs. Otherwise the
		// dialog's view must be an EditText, or the cast throws.
		if (text != null) {
			((EditText) shadowOf(d).getView()).setText(text);
		}
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
	}

	@Test
	public void fansListAndSearch() throws Exception {
		signIn();
		// addFan returns the stored Fan, so the phone set here is what the server reports for this
		// fan from now on.
		fans().addFan(merchant.merchantId, "小明").phone = "13800000001";
		// One coupon and one card go to that phone, so his profile later reads one card and one
		// coupon.
		String[] types = couponAndCardTypes();
		api("bawo.icoupon.api.sendIcoupon", "typeId", types[0], "phone", "13800000001");
		api("bawo.icard.api.sendCard", "cardTypeId", types[1], "phone", "13800000001");
		for (int i = 0; i < 10; i++) {
			fans().addFan(merchant.merchantId, "粉丝" + i);
		}
		// Twelve fans are added but the count reads (11). The adapter grows from 11 to 12 items
		// only after a scroll to the end asks for the next page.
		fans().addFan(merchant.merchantId, "走了").isAttention = "0";
		Activity w = weixin();
		click(w, R.id.contacts_layout);
		ListView list = list(w, R.id.fans_listView);
		assertTrue(visibleTexts(w).contains("(11)"));
		assertEquals(1 + 10, list.getAdapter().getCount());
		scrollToEnd(list);
		assertEquals(1 + 11, list.getAdapter().getCount());

		click(w, R.id.seach);
		Activity search = follow(w);
		// Only 小明 has a phone, so the prefix 1380000 matches him alone.
		type(search, R.id.ivTitleName, "1380000");
		click(search, R.id.search_right_corner);
		ListView found = list(search, R.id.search_listView);
		assertEquals(1, found.getAdapter().getCount());
		assertTrue(visibleTexts(search).contains("小明"));
		clickRow(found, "小明");
		Activity fan = follow(search);
		list(fan, R.id.fans_message_expandableListView);
		assertTrue(visibleTexts(fan).containsAll(Arrays.asList("13800000001", "他/她卡(1)", "他/她券(1)")));

		click(w, R.id.fans_count);
		Activity stats = follow(w);
		click(stats, R.id.w_view);
		Activity wechat = follow(stats);
		list(wechat, R.id.wechat_list);
		// The wechat list repeats the count of 11 and counts 1 fan with a bound phone.
		assertTrue(visibleTexts(wechat).contains("您的微信粉丝总数量(11)"));
		assertTrue(visibleTexts(wechat).contains("已绑定手机的微信粉丝数量(1)"));
	}

	/** A fan search or its next page that gets no answer says so and closes its dialog; the page is asked for again; a new search shows only its own fans. */
	@Test
	public void fanSearchWithoutAnswer() throws Exception {
		signIn();
		for (int i = 0; i < 11; i++) {
			fans().addFan(merchant.merchantId, "粉丝" + i);
		}
		// The MESSAGE extra picks the search. The "t" search is checked first, and the "f" variant
		// below gets the same no-answer check.
		Activity search = launch(SearchActivity.class, new Intent().putExtra("MESSAGE", "t"));
		type(search, R.id.ivTitleName, "粉丝");
		// With no answer, the network toast shows and the loading dialog must not stay open.
		unreachable(() -> click(search, R.id.search_right_corner));
		assertEquals("请检查网络", toast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// Asking again brings the first page, 10 of the 11 fans.
		click(search, R.id.search_right_corner);
		ListView found = list(search, R.id.search_listView);
		assertEquals(10, found.getAdapter().getCount());
		// A page that failed is not counted as loaded, so the next scroll asks for it again and
		// brings the eleventh fan.
		unreachable(() -> scrollToEnd(found));
		assertEquals("请检查网络", toast());
		scrollToEnd(found);
		assertEquals(11, found.getAdapter().getCount());
		// A new search replaces the rows rather than adding to them: nothing matches, so the list
		// becomes empty.
		type(search, R.id.ivTitleName, "无此人");
		click(search, R.id.search_right_corner);
		assertEquals(0, found.getCount());

		Activity talks = launch(SearchActivity.class, new Intent().putExtra("MESSAGE", "f"));
		type(talks, R.id.ivTitleName, "粉丝");
		unreachable(() -> click(talks, R.id.search_right_corner));
		assertEquals("请检查网络", toast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/** Opens the talk that a has started; the caller stops it, which ends its timer. */
	private static ActivityController<TalkPeopleActivity> talk(Activity a) {
		// The activity is built from the intent that a started last, so a must just have opened a
		// talk. setup takes it through create, start and resume.
		ActivityController<TalkPeopleActivity> c = Robolectric.buildActivity(TalkPeopleActivity.class,
				shadowOf(a).getNextStartedActivity()).setup();
		settle();
		return c;
	}

	/** The talk's minute comes: its own timer runs its poll now (a stopped timer refuses). */
	private static void minutePasses(TalkPeopleActivity t) throws Exception {
		// The private fields timer and task are read by reflection, so renaming either of them in
		// TalkPeopleActivity breaks this helper.
		Field timer = TalkPeopleActivity.class.getDeclaredField("timer");
		Field task = TalkPeopleActivity.class.getDeclaredField("task");
		timer.setAccessible(true);
		task.setAccessible(true);
		// The talk's TimerTask is wrapped in a FutureTask and scheduled with delay 0 on the talk's
		// own Timer. The poll therefore runs on the timer's thread, as it would when its minute
		// came. A cancelled Timer makes schedule throw IllegalStateException.
		final FutureTask<Void> poll = new FutureTask<Void>((TimerTask) task.get(t), null);
		((Timer) timer.get(t)).schedule(new TimerTask() {
			@Override
			public void run() {
				poll.run();
			}
		}, 0);
		// get waits up to 5 seconds. It throws TimeoutException if the poll has not run, or
		// ExecutionException wrapping anything the poll threw.
		poll.get(5, TimeUnit.SECONDS);
		settle();
	}

	private static ListView chat(Activity t) {
		// The talk list is a PullToRefreshListView. Rows and the header view are read from the
		// ListView inside it.
		ListView chat = ((PullToRefreshListView) t.findViewById(R.id.talk_people_listview)).getRefreshableView();
		shadowOf(chat).populateItems();
		return chat;
	}

	@Test
	public void fanProfileAndGroup() throws Exception {
		signIn();
		Fans.Fan f = fans().addFan(merchant.merchantId, "小明");
		// sex "1" is expected to read 男 on the more screen below.
		f.sex = "1";
		f.city = "杭州";
		// The group is made through the api, so the profile opens still showing 未分组.
		api("addGroup", "groupType", "0", "groupName", "老客户");
		Activity a = launch(FansMessageSettingActivity.class, new Intent().putExtra("ID", f.fansId));
		list(a, R.id.fans_message_expandableListView);
		assertTrue(visibleTexts(a).containsAll(Arrays.asList("小明", "未分组", "他/她卡(0)", "他/她券(0)")));

		click(a, R.id.fans_message_setting);
		// The remark typed in the dialog is stored on the Fan itself, and the profile shows it.
		answerDialog("老王");
		assertEquals("老王", f.remark);
		assertTrue(visibleTexts(a).contains("老王"));

		click(a, R.id.fans_message_group);
		// The group dialog's view is a ListView whose rows show name and count; the new group has
		// no fans yet, so it reads 老客户(0).
		ListView groups = (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		shadowOf(groups).populateItems();
		clickRow(groups, "老客户(0)");
		assertEquals("修改组成功", toast());
		// The fan's groupId must be the id of the merchant's first group, the one just picked.
		assertEquals(fans().groups(merchant.merchantId).get(0).groupId, f.groupId);
		assertTrue(visibleTexts(a).contains("老客户"));

		click(a, R.id.fans_message_more);
		Activity more = follow(a);
		assertTrue(visibleTexts(more).containsAll(Arrays.asList("老王", "小明", "男", "杭州", "老客户", "未绑定手机")));

		// a first message to a fan who never wrote
		click(a, R.id.fans_message_ok);
		ActivityController<TalkPeopleActivity> c = talk(a);
		type(c.get(), R.id.et_sendmessage, "新品上市");
		click(c.get(), R.id.btn_send);
		chat(c.get());
		assertTrue(visibleTexts(c.get()).contains("新品上市"));
		// The fan never wrote, so the merchant's message is the first in the talk.
		assertEquals("新品上市", fans().talk(f).get(0).content);
		// Destroying the controller ends the talk's timer before the test returns.
		c.pause().stop().destroy();
	}

	@Test
	public void groups() throws Exception {
		signIn();
		fans().addFan(merchant.merchantId, "小明");
		Activity w = weixin();
		click(w, R.id.contacts_layout);
		click(w, R.id.fans_group);
		Activity g = follow(w);
		// The add button opens a text dialog; the name typed there becomes a new group.
		click(g, R.id.w_group_real);
		answerDialog("老客户");
		ListView list = list(g, R.id.w_group_listView);
		// 全部粉丝 is the all-fans row and counts the one fan, while the new group counts none.
		assertTrue(visibleTexts(g).containsAll(Arrays.asList("全部粉丝(1)", "老客户(0)")));

		swipeMenu(list, "老客户(0)", 0);
		answerDialog("熟客");
		// The rows are populated again, because the rename rebuilt them.
		list = list(g, R.id.w_group_listView);
		assertEquals("熟客", fans().groups(merchant.merchantId).get(0).groupName);
		assertTrue(visibleTexts(g).contains("熟客(0)"));

		// The all-fans row opens a list of its members.
		clickRow(list, "全部粉丝(1)");
		Activity members = follow(g);
		assertTrue(visibleTexts(members).contains("小明"));

		// Button 1 deletes. Its dialog only asks for confirmation, so it is answered with null.
		swipeMenu(list, "熟客(0)", 1);
		answerDialog(null);
		list(g, R.id.w_group_listView);
		assertTrue(fans().groups(merchant.merchantId).isEmpty());
		assertFalse(visibleTexts(g).contains("熟客(0)"));
	}

	@Test
	public void talkWithAFan() throws Exception {
		signIn();
		Fans.Fan f = fans().addFan(merchant.merchantId, "小明");
		// Twelve messages are more than one page of the talk, so paging back can be checked.
		for (int i = 1; i <= 12; i++) {
			fans().fanSays(f, "第" + i + "条");
		}
		fans().fanSays(fans().addFan(merchant.merchantId, "小红"), "在吗");
		Activity w = weixin();
		ListView talks = list(w, R.id.talk_listView);
		assertTrue(visibleTexts(w).containsAll(Arrays.asList("小明", "第12条", "小红", "在吗")));
		// 小明 has unread messages, so his row shows the new-message marker.
		assertTrue(shadowOf(talks).findItemContainingText("小明").findViewById(R.id.fans_itme_new_message).isShown());

		clickRow(talks, "小明");
		ActivityController<TalkPeopleActivity> c = talk(w);
		TalkPeopleActivity t = c.get();
		ListView chat = chat(t);
		// The talk opens on the latest ten messages. With 12 stored that is 第3条 to 第12条, so 第2条 is
		// not yet loaded.
		assertTrue(visibleTexts(t).contains("第3条"));
		assertFalse(visibleTexts(t).contains("第2条"));
		// Opening the talk marks the fan's latest message as read, with status "1".
		assertEquals("1", said(f, "第12条").status);

		// the talk's poll brings only what the fan said since it was opened
		fans().fanSays(f, "好的");
		// The poll runs with the screen open, and its new message is also marked read.
		minutePasses(t);
		chat(t);
		assertTrue(visibleTexts(t).contains("好的"));
		assertFalse(visibleTexts(t).contains("第2条"));
		assertEquals("1", said(f, "好的").status);
		// after the poll, a pull still pages in the older messages
		shadowOf(chat).getHeaderViews().get(0).performClick();
		settle();
		chat(t);
		assertTrue(visibleTexts(t).contains("第1条"));
		c.pause().stop().destroy();

		// opened again, the talk pages in the older messages on a pull
		clickRow(talks, "小明");
		c = talk(w);
		t = c.get();
		chat = chat(t);
		shadowOf(chat).getHeaderViews().get(0).performClick();
		settle();
		chat(t);
		assertTrue(visibleTexts(t).contains("第1条"));

		type(t, R.id.et_sendmessage, "您好，欢迎光临");
		click(t, R.id.btn_send);
		chat(t);
		assertTrue(visibleTexts(t).contains("您好，欢迎光临"));
		// senderType "0" marks a message sent by the merchant.
		assertEquals("0", said(f, "您好，欢迎光临").senderType);
		c.pause().stop().destroy();

		// Deleting the talk flags the fan's messages as deleted and removes his row, which leaves
		// 小红.
		swipeMenu(talks, "小明", 0);
		assertTrue(said(f, "好的").deleted);
		list(w, R.id.talk_listView);
		assertTrue(visibleTexts(w).contains("小红"));
		assertFalse(visibleTexts(w).contains("小明"));
	}

	/** The talk list or its next page that gets no answer says so and closes its dialog; the page is asked for again; a delete that gets no answer is not said to be done. */
	@Test
	public void talkListWithoutAnswer() throws Exception {
		signIn();
		for (int i = 0; i < 11; i++) {
			fans().fanSays(fans().addFan(merchant.merchantId, "粉丝" + i), "在吗");
		}
		// With no answer, launching the talk list shows the network toast and closes its dialog.
		unreachable(() -> launch(MainWeixinI.class));
		assertEquals("请检查网络", toast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		Activity w = weixin();
		ListView talks = list(w, R.id.talk_listView);
		// 11 talks give a first page of 10. A failed next page is asked for again on the next
		// scroll.
		assertEquals(10, talks.getAdapter().getCount());
		unreachable(() -> scrollToEnd(talks));
		assertEquals("请检查网络", toast());
		scrollToEnd(talks);
		assertEquals(11, talks.getAdapter().getCount());
		// A delete that is answered drops the row from 11 to 10.
		swipeMenu(talks, "粉丝0", 0);
		assertEquals(10, talks.getAdapter().getCount());
		// A delete that gets no answer keeps the count at 10.
		unreachable(() -> swipeMenu(talks, "粉丝1", 0));
		assertEquals("请检查网络", toast());
		assertEquals(10, talks.getAdapter().getCount());
	}

	private static Fans.Message said(Fans.Fan f, String text) {
		// The first message in f's talk whose content equals text exactly is returned. If none
		// matches, null is returned, and a caller reading a field of it throws
		// NullPointerException.
		for (Fans.Message m : fans().talk(f)) {
			if (text.equals(m.content)) {
				return m;
			}
		}
		return null;
	}

	@Test
	public void statistics() throws Exception {
		signIn();
		fans().addFan(merchant.merchantId, "小明");
		fans().addFan(merchant.merchantId, "小红").phone = "13800000002";
		// fansType "1" puts 支付宝用户 on the z_view list instead of the wechat one.
		fans().addFan(merchant.merchantId, "支付宝用户").fansType = "1";
		Activity w = weixin();
		click(w, R.id.news_layout);
		assertTrue(visibleTexts(w).contains("(3)"));
		click(w, R.id.fans_count);
		Activity stats = follow(w);
		// The statistics screen shows the total of 3 and also the counts (2) and (1).
		assertTrue(visibleTexts(stats).containsAll(Arrays.asList("(3)", "(2)", "(1)")));
		click(stats, R.id.z_view);
		Activity alipay = follow(stats);
		list(alipay, R.id.wechat_list);
		assertTrue(visibleTexts(alipay).containsAll(Arrays.asList("您的支付宝粉丝总数量(1)", "已绑定手机的支付宝粉丝数量(0)", "支付宝用户")));
	}

	/** The phone's pictures, as MediaStore lists them, on a mounted SD card. */
	private static void gallery(final String... paths) {
		// External storage is set to mounted so the upload screen lists gallery pictures.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The provider's query ignores the uri, projection, selection and order, and returns one
		// DATA row per path. With no paths the cursor is empty and only the camera cell shows. The
		// other methods do nothing.
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
			@Override
			public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
				MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
				for (String path : paths) {
					c.addRow(new Object[] { path });
				}
				return c;
			}

			@Override
			public boolean onCreate() {
				return true;
			}

			@Override
			public String getType(Uri uri) {
				return null;
			}

			@Override
			public Uri insert(Uri uri, ContentValues values) {
				return null;
			}

			@Override
			public int delete(Uri uri, String selection, String[] args) {
				return 0;
			}

			@Override
			public int update(Uri uri, ContentValues values, String selection, String[] args) {
				return 0;
			}
		});
	}

	/** Writes a small JPEG picture, as the camera or the gallery would hold it. */
	private static File picture(File f) throws Exception {
		// The picture is a 40 by 30 blue bitmap compressed as JPEG at quality 90. FileOutputStream
		// throws if the file's folder does not exist.
		Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.BLUE);
		FileOutputStream out = new FileOutputStream(f);
		b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return f;
	}

	/** Opens the picture upload from the mass message screen. */
	private static Activity upload(Activity mass) throws Exception {
		click(mass, R.id.send_image);
		Activity up = follow(mass);
		shadowOf((GridView) up.findViewById(R.id.gridview)).populateItems();
		return up;
	}

	private static View cell(Activity up, int position, int id) {
		// getChildAt counts only the cells that populateItems has built. Cell 0 is the camera
		// button, and cells from 1 on are gallery pictures.
		return ((GridView) up.findViewById(R.id.gridview)).getChildAt(position).findViewById(id);
	}

	@Test
	public void uploadLogoFromCamera() throws Exception {
		signIn();
		gallery();
		Activity w = weixin();
		click(w, R.id.contacts_layout);
		click(w, R.id.fans_message);
		Activity up = upload(follow(w));
		cell(up, 0, R.id.imageviewh).performClick();
		// The camera intent names the file to write in EXTRA_OUTPUT, and the test writes a picture
		// there itself.
		ShadowActivity.IntentForResult camera = shadowOf(up).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		Uri shot = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		picture(new File(shot.getPath()));
		// The result carries no data intent, so the screen has to read the file named in
		// EXTRA_OUTPUT.
		shadowOf(up).receiveResult(camera.intent, Activity.RESULT_OK, null);
		settle();
		// The uploaded picture's url is kept in AppBWUser.data, and the server holds bytes under
		// it. The upload screen then closes.
		String url = AppBWUser.getInstance(up).data;
		assertTrue(fans().logo(url).length > 0);
		assertTrue(url.endsWith(".jpg"));
		assertTrue(up.isFinishing());
	}

	@Test
	public void settings() throws Exception {
		signIn();
		Activity w = weixin();
		click(w, R.id.setting_layout);
		click(w, R.id.seting_next);
		Activity next = follow(w);
		assertEquals(SettingNextActity.class, next.getClass());
		click(next, R.id.setting_next_break);
		assertTrue(next.isFinishing());
	}

	@Test
	public void inputChecksAndRefusals() throws Exception {
		signIn();
		Fans.Fan f = fans().addFan(merchant.merchantId, "小明");
		fans().fanSays(f, "你好");
		Activity w = weixin();
		click(w, R.id.contacts_layout);
		click(w, R.id.seach);
		Activity search = follow(w);
		// Searching with an empty box is refused with a toast.
		click(search, R.id.search_right_corner);
		assertEquals("请输入查询内容", toast());
		type(search, R.id.ivTitleName, "没有这个人");
		click(search, R.id.search_right_corner);
		// A search with no match shows the empty-result text in place of the list.
		assertTrue(search.findViewById(R.id.search_listView_text).isShown());

		click(w, R.id.fans_group);
		Activity g = follow(w);
		click(g, R.id.w_group_real);
		// An empty group name is refused.
		answerDialog("");
		assertEquals("内容不能为空", toast());
		click(g, R.id.w_group_real);
		// A name equal to the all-fans row counts as taken.
		answerDialog("全部粉丝");
		assertEquals("分组名称已存在", toast());
		// The all-fans row is not a stored group, so deleting it is refused with 分组不存在.
		swipeMenu(list(g, R.id.w_group_listView), "全部粉丝", 1);
		answerDialog(null);
		assertEquals("分组不存在", toast());

		// F0 is an id the server does not know, so the profile shows 粉丝不存在.
		Activity a = launch(FansMessageSettingActivity.class, new Intent().putExtra("ID", "F0"));
		assertEquals("粉丝不存在", toast());
		a = launch(FansMessageSettingActivity.class, new Intent().putExtra("ID", f.fansId));
		click(a, R.id.fans_message_setting);
		// The refused remark leaves the fan's remark at null.
		answerDialog("");
		assertEquals("内容不能为空", toast());
		assertNull(f.remark);

		click(a, R.id.fans_message_ok);
		ActivityController<TalkPeopleActivity> c = talk(a);
		// An empty message is refused before anything is sent.
		click(c.get(), R.id.btn_send);
		assertEquals("发送信息不能为空格", toast());
		// The fan stops following during the talk, so the send is refused and the talk keeps only
		// his one message.
		f.isAttention = "0";
		type(c.get(), R.id.et_sendmessage, "在吗");
		click(c.get(), R.id.btn_send);
		assertEquals("该粉丝已取消关注，无法发送消息", toast());
		assertEquals(1, fans().talk(f).size());
		c.pause().stop().destroy();

		gallery();
		Activity mass = launch(GroupMessageActivity.class);
		Activity up = upload(mass);
		// Pressing OK with no picture chosen is refused.
		click(up, R.id.right_nav_btn);
		assertEquals("请选择照片", toast());
		// The camera returns but no file was written, so the screen asks the user to take the
		// photo first.
		cell(up, 0, R.id.imageviewh).performClick();
		shadowOf(up).receiveResult(shadowOf(up).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		assertEquals("请先点击拍照按钮拍摄照片", toast());
		// The upload api answers this organizeLogo value with 图片格式错误, while massMessageChecks has
		// it accept another.
		assertEquals("图片格式错误", api("uploadLogo", "organizeLogo", "bm90IGEgcGljdHVyZQ==", "organizeLogoName", "a.jpg").path("message").asText());
	}

	/** Picks a group in the mass message's group dialog. */
	private static void chooseGroup(Activity a, int button, String group) {
		click(a, button);
		View dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		// The group rows are in listwss. The row's radiobutton_money is clicked, then ok_doalog
		// confirms. group must be contained in a row's text, such as 老客户(1); otherwise
		// findItemContainingText returns null and the click throws.
		ListView groups = (ListView) dialog.findViewById(R.id.listwss);
		shadowOf(groups).populateItems();
		shadowOf(groups).findItemContainingText(group).findViewById(R.id.radiobutton_money).performClick();
		dialog.findViewById(R.id.ok_doalog).performClick();
	}

	/** A group of the merchant with a following fan (phone 13800000001) and one who left. */
	private static String group(String name) {
		api("addGroup", "groupType", "0", "groupName", name);
		// get(0) takes the merchant's first group, so this helper expects no group to exist before
		// it runs.
		String g = fans().groups(merchant.merchantId).get(0).groupId;
		Fans.Fan f = fans().addFan(merchant.merchantId, "小明");
		f.groupId = g;
		f.phone = "13800000001";
		Fans.Fan gone = fans().addFan(merchant.merchantId, "小红");
		gone.groupId = g;
		// Only following fans count on group rows, so this group of two reads 老客户(1).
		gone.isAttention = "0";
		return g;
	}

	@Test
	public void massTextMessage() throws Exception {
		signIn();
		String g = group("老客户");
		// shop.jpg is written to external storage and listed as the only gallery picture.
		File shop = picture(new File(Environment.getExternalStorageDirectory(), "shop.jpg"));
		gallery(shop.getPath());
		Activity w = weixin();
		click(w, R.id.contacts_layout);
		click(w, R.id.fans_message);
		Activity mass = follow(w);
		Activity up = upload(mass);
		// Cell 1 is shop.jpg, since cell 0 is the camera.
		cell(up, 1, R.id.select_pic_img).performClick();
		click(up, R.id.right_nav_btn);
		assertTrue(up.isFinishing());
		type(mass, R.id.group_title, "新品上市");
		type(mass, R.id.group_room, "全场八折");
		type(mass, R.id.group_id, "http://shop.example/new");
		chooseGroup(mass, R.id.choose_group, "老客户(1)");
		// No mass has been sent this month, so all 4 of the month's chances remain.
		assertTrue(visibleTexts(mass).contains("注：微信每月只能群发4次，您本月还有4次机会"));
		click(mass, R.id.button_ok);
		assertEquals("群发消息成功", toast());
		assertTrue(mass.isFinishing());
		Fans.Mass m = fans().masses(merchant.merchantId).get(0);
		// The stored mass holds the chosen group, the typed title, content and link, and an imgUrl
		// whose picture the server holds.
		assertEquals(Arrays.asList(g, "新品上市", "全场八折", "http://shop.example/new"), Arrays.asList(m.groupId, m.title, m.content, m.chainedUrl));
		assertTrue(fans().logo(m.imgUrl).length > 0);

		Activity w2 = weixin();
		click(w2, R.id.news_layout);
		// After the send, the news layout counts (1) and (0).
		assertTrue(visibleTexts(w2).containsAll(Arrays.asList("(1)", "(0)")));
		click(w2, R.id.fans_message);
		Activity record = follow(w2);
		clickRow(list(record, R.id.group_counts_listView), "新品上市");
		Activity sent = follow(record);
		// Both of the group's fans were chosen: one got the message and one did not, matching the
		// fan who left.
		assertTrue(visibleTexts(sent).containsAll(Arrays.asList("新品上市", "选择2粉丝群发", "成功发送:1粉丝", "发送失败:1粉丝")));
	}

	@Test
	public void massMessageChecks() throws Exception {
		signIn();
		String g = group("老客户");
		api("addGroup", "groupType", "0", "groupName", "空组");
		Activity mass = launch(GroupMessageActivity.class);
		// Checks run in order: title, content, picture, link format, then whether the picture
		// exists. Each fill-in moves the refusal to the next check.
		chooseGroup(mass, R.id.choose_group, "老客户(1)");
		click(mass, R.id.button_ok);
		assertEquals("标题不能为空", toast());
		type(mass, R.id.group_title, "新品上市");
		click(mass, R.id.button_ok);
		assertEquals("内容不能为空", toast());
		type(mass, R.id.group_room, "全场八折");
		click(mass, R.id.button_ok);
		assertEquals("请上传图片", toast());
		// The url names an upload the server never received, so it gets past the picture check and
		// fails only at the existence check.
		AppBWUser.getInstance(mass).data = "http://127.0.0.1:" + server.port() + "/upload/logo/0/none.jpg";
		// A link without a scheme is refused, while an empty link passes the format check.
		type(mass, R.id.group_id, "shop.example");
		click(mass, R.id.button_ok);
		assertEquals("链接地址格式错误", toast());
		type(mass, R.id.group_id, "");
		click(mass, R.id.button_ok);
		assertEquals("图片不存在，请重新上传", toast());

		// A real upload through the api gives a url that the existence check accepts.
		AppBWUser.getInstance(mass).data = api("uploadLogo", "organizeLogo", "/9gB", "organizeLogoName", "a.jpg").path("data").asText();
		// A group with no following fans is refused.
		chooseGroup(mass, R.id.choose_group, "空组(0)");
		click(mass, R.id.button_ok);
		assertEquals("该分组没有粉丝", toast());
		String url = AppBWUser.getInstance(mass).data;
		// Four masses to group g use up this month's chances.
		for (int i = 0; i < 4; i++) {
			assertEquals("群发成功", api("addMassMessage", "wechatGroupIds", g, "messageType", "0", "title", "周末", "content", "八折", "imgUrl", url).path("message").asText());
		}
		// The fifth request, naming -1, is refused with the used-up message.
		assertEquals("本月对该分组的群发次数已用完", api("addMassMessage", "wechatGroupIds", "-1", "messageType", "0", "title", "周末", "content", "八折", "imgUrl", url).path("message").asText());
		mass = launch(GroupMessageActivity.class);
		chooseGroup(mass, R.id.choose_group, "老客户(1)");
		// The screen now counts 0 chances left, and sending is refused.
		assertTrue(visibleTexts(mass).contains("注：微信每月只能群发4次，您本月还有0次机会"));
		click(mass, R.id.button_ok);
		assertEquals("您选择的群组群发已经用完", toast());
	}

	/** A coupon type and a card type that the merchant issues; their ids. */
	private static String[] couponAndCardTypes() {
		// Index 0 is the coupon type id read from /data/icouponTypeId. Index 1 is the card type id
		// read from /data/id.
		return new String[] {
				api("bawo.icoupon.api.addIcouponType", "sort", "1", "name", "体验券", "validityType", "0", "initNum", "100").at("/data/icouponTypeId").asText(),
				api("bawo.icard.api.addCardType", "sort", "1", "name", "九折卡", "isRealName", "0", "validityType", "0", "saleMoney", "0",
						"consumeDiscount", "90").at("/data/id").asText() };
	}

	@Test
	public void massCouponAndCard() throws Exception {
		signIn();
		String g = group("老客户");
		String[] types = couponAndCardTypes();
		Activity w = weixin();
		click(w, R.id.contacts_layout);
		click(w, R.id.fans_card);
		Activity coupons = follow(w);
		// Clicking a coupon row opens the mass-coupon screen for that type.
		clickRow(list(coupons, R.id.administration_listView), "体验券");
		Activity mass = follow(coupons);
		chooseGroup(mass, R.id.group_card_choose, "老客户(1)");
		type(mass, R.id.group_card_room, "送您一张体验券");
		click(mass, R.id.group_card_ok);
		assertEquals("群发卡券成功", toast());
		click(w, R.id.fans_card_mage);
		Activity cards = follow(w);
		clickRow(list(cards, R.id.listview), "九折卡");
		mass = follow(cards);
		assertTrue(visibleTexts(mass).contains("群发卡"));
		chooseGroup(mass, R.id.group_card_choose, "老客户(1)");
		type(mass, R.id.group_card_room, "办卡享九折");
		click(mass, R.id.group_card_ok);
		assertEquals("群发卡券成功", toast());
		Fans.Mass coupon = fans().masses(merchant.merchantId).get(0);
		Fans.Mass card = fans().masses(merchant.merchantId).get(1);
		// messageType "1" marks a coupon mass and "2" a card mass. The title is the type's name.
		assertEquals(Arrays.asList("1", "体验券", "送您一张体验券", g), Arrays.asList(coupon.messageType, coupon.title, coupon.content, coupon.groupId));
		assertEquals(Arrays.asList("2", "九折卡", "办卡享九折", g), Arrays.asList(card.messageType, card.title, card.content, card.groupId));
		// the group's fan takes the coupon and uses it, and takes the card
		String taken = api("bawo.icoupon.api.sendIcoupon", "typeId", types[0], "phone", "13800000001").at("/data/icouponId").asText();
		// The coupon's qrcode is taken from the stub Coupons store, and using it counts as one
		// use.
		api("bawo.icoupon.api.useIcoupon", "qrcode", Coupons.of(server).coupon(taken).qrcode);
		api("bawo.icard.api.sendCard", "cardTypeId", types[1], "phone", "13800000001");

		Activity w2 = weixin();
		click(w2, R.id.news_layout);
		// The check rests on the order of visibleTexts, so a text added earlier on the layout
		// shifts this window.
		assertEquals(Arrays.asList("(1)", "(0)", "(1)", "(1)"), visibleTexts(w2).subList(4, 8));
		click(w2, R.id.fans_quan);
		Activity sent = follow(w2);
		clickRow(list(sent, R.id.group_counts_quan_listView), "体验券");
		Activity detail = follow(sent);
		// The group's two fans were sent the coupon. One took it and has used it.
		assertTrue(visibleTexts(detail).containsAll(Arrays.asList("优惠券详情", "体验券", "发送粉丝数量:2", "1粉丝领购该优惠券", "已有1张使用")));
		click(w2, R.id.fans_card);
		sent = follow(w2);
		clickRow(list(sent, R.id.group_counts_card_listView), "九折卡");
		detail = follow(sent);
		assertTrue(visibleTexts(detail).containsAll(Arrays.asList("会员卡详情", "九折卡", "发送微信粉丝数量:2", "1粉丝领购该会员卡")));
	}

	@Test
	public void sendCouponAndCardInTalk() throws Exception {
		signIn();
		Fans.Fan f = fans().addFan(merchant.merchantId, "小明");
		couponAndCardTypes();
		Activity a = launch(FansMessageSettingActivity.class, new Intent().putExtra("ID", f.fansId));
		click(a, R.id.fans_message_ok);
		ActivityController<TalkPeopleActivity> c = talk(a);
		click(c.get(), R.id.chatting_voice_btn);
		click(c.get(), R.id.btn_send_quan);
		Activity coupons = follow(c.get());
		clickRow(list(coupons, R.id.administration_listView), "体验券");
		// Choosing a coupon closes the coupon list.
		assertTrue(coupons.isFinishing());
		// Back on the talk after the lifecycle steps, the confirm dialog names the coupon and the
		// fan.
		c.pause().stop().restart().resume();
		assertEquals("您发送一张“体验券”券给小明", ((android.widget.TextView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getText().toString());
		answerDialog(null);
		fans().fanSays(f, "收到了");
		minutePasses(c.get());
		chat(c.get());
		assertTrue(visibleTexts(c.get()).contains("收到了"));
		click(c.get(), R.id.chatting_voice_btn);
		click(c.get(), R.id.btn_send_card);
		Activity cards = follow(c.get());
		clickRow(list(cards, R.id.listview), "九折卡");
		c.pause().stop().restart().resume();
		answerDialog(null);
		chat(c.get());
		assertTrue(visibleTexts(c.get()).containsAll(Arrays.asList("[优惠券] 体验券", "[会员卡] 九折卡")));
		// Index 0 is the coupon message with messageType "1". Index 1 is the fan's reply, and
		// index 2 the card message.
		assertEquals("1", fans().talk(f).get(0).messageType);
		assertEquals("九折卡", fans().talk(f).get(2).title);
		c.pause().stop().destroy();

		Activity w = weixin();
		click(w, R.id.searchView);
		Activity search = follow(w);
		type(search, R.id.ivTitleName, "小明");
		click(search, R.id.search_right_corner);
		list(search, R.id.search_listView);
		// The search row shows the fan's latest message, the card's title.
		assertTrue(visibleTexts(search).contains("九折卡"));

		// Setting the coupon type's status to "0" stops its issue, so a later message with it is
		// refused.
		api("bawo.icoupon.api.updateIcouponType", "icouponTypeId", fans().talk(f).get(0).cardTypeId, "status", "0");
		assertEquals("该优惠券已停止发放", api("addMessage", "fansId", f.fansId, "senderType", "0", "messageType", "1", "title", "体验券",
				"cardTypeId", fans().talk(f).get(0).cardTypeId).path("message").asText());
		// An unknown cardTypeId is refused for a card mass.
		assertEquals("卡类型不存在", api("addMassMessage", "wechatGroupIds", "-1", "messageType", "2", "title", "卡", "content", "卡",
				"cardTypeId", "T0").path("message").asText());
	}
}
