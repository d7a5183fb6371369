/*
 * Checks the staff manager's attendance features: switching attendance on and off, opening days
 * and picking their times, the time rules and the apply-to-all-days choice, the QR code on the
 * manager screen, and the records list with search, detail and paging. The stored result is read
 * back from the server through StaffTest's ask helper after each tap, while the screens are driven
 * through the shared harness. Employees and positions come from StaffTest helpers, and unreachable
 * makes single page loads fail so that retries can be checked.
 */
package com.lorreren.client.ibossfree;

import static com.lorreren.client.ibossfree.StaffTest.addEmployee;
import static com.lorreren.client.ibossfree.StaffTest.addPosition;
import static com.lorreren.client.ibossfree.StaffTest.ask;
import static com.lorreren.client.ibossfree.StaffTest.loadMore;
import static com.lorreren.client.ibossfree.StaffTest.managerScreen;
import static com.lorreren.client.ibossfree.StaffTest.names;
import static com.lorreren.client.ibossfree.StaffTest.openRow;
import static com.lorreren.client.ibossfree.StaffTest.search;
import static com.lorreren.client.ibossfree.StaffTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.lorreren.client.ibossfree.activity.imanager.AttendanceRecordActivity;
import com.lorreren.client.ibossfree.activity.imanager.AttendanceRecordDetailActivity;
import com.lorreren.client.ibossfree.activity.imanager.AttendanceSetActivity;
import com.lorreren.client.ibossfree.activity.imanager.AttendanceSetDetailActivity;
import com.lorreren.client.ibossfree.activity.imanager.ManagerActivity;
import com.lorreren.client.ibossfree.entity.imanager.AttendanceSet;
import com.lorreren.client.util.config.BSUser;
import com.lorreren.client.util.tools.CoreUtil;

@RunWith(RobolectricTestRunner.class)
public class AttendanceTest extends AppHarness {

	/** As in StaffTest: each AsyncTask's background part runs in place. */
	static JsonNode storedSet() {
		// The attendance set is looked up by the store id, sent under the parameter name
		// merchantId; only the "data" node is returned.
		return ask("getAttendanceSet", "merchantId", merchant.storeId).get("data");
	}

	/** Opens the time dialog of a day, picks the times and confirms. */
	static Dialog pickTimes(Activity detail, int lay, int h1, int m1, int h2, int m2) {
		// Tapping the day's row opens the time dialog; a closed day opens none.
		click(detail, lay);
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		// Values in the order start hour, start minute, end hour, end minute.
		int[] values = { h1, m1, h2, m2 };
		for (int i = 0; i < 4; i++) {
			((NumberPicker) ((ViewGroup) d.findViewById(i < 2 ? R.id.time1 : R.id.time2)).getChildAt(i % 2 * 2))
					.setValue(values[i]);
		}
		// The dialog is returned so the caller can see whether the confirm was accepted (the
		// dialog closes) or refused (it stays open).
		d.findViewById(R.id.confirm).performClick();
		settle();
		return d;
	}

	@Test
	public void attendanceSetUpSwitchedAndTimed() throws Exception {
		Activity manager = managerScreen();
		// A new merchant starts with attendance switched off.
		assertEquals("0", storedSet().get("isUse").asText());
		// the QR code to punch the clock carries the merchant and the stand-in's time (whole seconds)
		Bitmap qr = ((BitmapDrawable) ((ImageView) manager.findViewById(R.id.zbar_loadImg)).getDrawable()).getBitmap();
		int[] pixels = new int[qr.getWidth() * qr.getHeight()];
		qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
		// The QR image is decoded back to its text with ZXing, from the bitmap shown in the
		// manager screen's image view.
		String url = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(qr.getWidth(),
				qr.getHeight(), pixels)))).getText();
		String prefix = "http://203.0.113.11/iCard_wechat/attendance/punchClock.do?merchantId=" + merchant.merchantId + "&attendanceTime=";
		assertTrue(url, url.startsWith(prefix));
		// The text after the prefix is a time in milliseconds, and the checks below show it is
		// rounded to a whole second and lies within a minute of the test's clock.
		long time = Long.parseLong(url.substring(prefix.length()));
		assertEquals(0, time % 1000);
		assertTrue(Math.abs(time - System.currentTimeMillis()) < 60000);
		// The four text views together must show exactly four digits.
		assertTrue((text(manager, R.id.fs) + text(manager, R.id.fg) + text(manager, R.id.ms) + text(manager, R.id.mg)).matches("\\d{4}"));

		click(manager, R.id.mainlay2);
		Activity set = follow(manager);
		assertTrue(set instanceof AttendanceSetActivity);
		click(set, R.id.img_yescheckset);
		assertEquals("考勤已启用", toast());
		assertEquals("1", storedSet().get("isUse").asText());

		click(set, R.id.golay);
		Activity detail = follow(set);
		assertTrue(detail instanceof AttendanceSetDetailActivity);
		// Day one starts open with the default times shown.
		assertEquals("09:00 - 18:00", text(detail, R.id.txt1));
		click(detail, R.id.toggleButton6);
		assertEquals("已开启当天考勤", toast());
		assertEquals("1", storedSet().get("isOpenInDay6").asText());
		assertFalse(pickTimes(detail, R.id.lay6, 8, 30, 17, 45).isShowing());
		assertEquals("考勤时间修改成功", toast());
		assertEquals("08:30 - 17:45", text(detail, R.id.txt6));
		assertEquals("08:30", storedSet().get("startTimeInDay6").asText());
		assertEquals("17:45", storedSet().get("endTimeInDay6").asText());
		// Day one is open by default, so this toggle closes it.
		click(detail, R.id.toggleButton1);
		assertEquals("已关闭当天考勤", toast());
		assertEquals("0", storedSet().get("isOpenInDay1").asText());

		click(set, R.id.img_nocheckset);
		assertEquals("考勤已停用", toast());
		assertEquals("0", storedSet().get("isUse").asText());
		// opening the staff screen again keeps the set
		launch(ManagerActivity.class);
		// The stored times of day six stay in place after the manager screen is opened again.
		assertEquals("08:30", storedSet().get("startTimeInDay6").asText());
	}

	/** A refused attendance set shows its refusal once, and is asked for again only when 考勤设置 is tapped. */
	@Test
	public void refusedAttendanceSetIsNotAskedForAgainAndAgain() throws Exception {
		signIn();
		BSUser u = BSUser.getInstance(RuntimeEnvironment.getApplication());
		// With the store id blank, the set request goes out without merchantId and the server
		// refuses it.
		u.storeId = "";
		u.saveInstance(RuntimeEnvironment.getApplication());
		Activity manager = launch(ManagerActivity.class);
		assertEquals("缺少参数: merchantId", toast());
		// Opening the screen shows exactly two toasts and the tap exactly two more, so the refused
		// request is not repeated while the looper idles, and no screen opens.
		assertEquals(2, ShadowToast.shownToastCount());
		click(manager, R.id.mainlay2);
		assertEquals(4, ShadowToast.shownToastCount());
		assertNull(shadowOf(manager).getNextStartedActivity());
	}

	@Test
	public void attendanceTimeRules() throws Exception {
		signIn();
		ask("addAttendanceSet", "merchantId", merchant.storeId);
		ask("updateAttendanceSetUse", "merchantId", merchant.storeId, "isUse", "1");
		// The server's answer is mapped into the app's own entity, so the detail screen gets the
		// same extra that the set screen would pass.
		AttendanceSet.AtSet as = CoreUtil.getObjectMapper().treeToValue(ask("getAttendanceSet", "merchantId", merchant.storeId),
				AttendanceSet.class).atSet;
		Activity detail = launch(AttendanceSetDetailActivity.class, new Intent().putExtra("ATTENDANCESET", as));

		// a closed day opens no dialog
		click(detail, R.id.lay7);
		assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());

		// A start at 5:30 is before six and is refused; the dialog stays open for another choice.
		assertTrue(pickTimes(detail, R.id.lay1, 5, 30, 18, 0).isShowing());
		assertEquals("考勤时间不能六点", toast());
		// An end before the start is refused too, but this time the dialog closes and day one
		// keeps 09:00.
		assertFalse(pickTimes(detail, R.id.lay1, 18, 0, 9, 0).isShowing());
		assertEquals("下班时间必须晚于上班时间", toast());
		assertEquals("09:00", storedSet().get("startTimeInDay1").asText());

		// "all days" sends the picked times for every day at once
		Dialog d = pickTimes(detail, R.id.lay2, 5, 0, 16, 5);
		((NumberPicker) ((ViewGroup) d.findViewById(R.id.time1)).getChildAt(0)).setValue(7);
		d.findViewById(R.id.img_checkall).performClick();
		settle();
		// Every day from one to seven now holds 07:00 to 16:05, the closed day seven among them,
		// whose row text follows.
		for (int day = 1; day <= 7; day++) {
			assertEquals("07:00", storedSet().get("startTimeInDay" + day).asText());
			assertEquals("16:05", storedSet().get("endTimeInDay" + day).asText());
		}
		assertEquals("07:00 - 16:05", text(detail, R.id.txt7));
	}

	@Test
	public void attendanceRecordsOfAMember() throws Exception {
		Activity manager = managerScreen();
		// The employee added without a position still shows up in the records list.
		addEmployee("李四", "13800001111", "0001", null);
		addEmployee("王五", "13800002222", "0002", addPosition("收银员"));
		click(manager, R.id.mainlay3);
		Activity records = follow(manager);
		assertTrue(records instanceof AttendanceRecordActivity);
		assertEquals(Arrays.asList("李四", "王五"), names((ListView) records.findViewById(R.id.listView)));
		// An empty search is refused with a prompt and sends no request.
		search(records, "");
		assertEquals("请输入员工姓名或手机号码", toast());
		search(records, "13800002222");
		assertEquals(Arrays.asList("王五"), names((ListView) records.findViewById(R.id.listView)));

		Activity detail = openRow(records, "王五");
		assertTrue(detail instanceof AttendanceRecordDetailActivity);
		// The detail shows the member's fields as added, with 男 shown for sex.
		assertEquals(Arrays.asList("王五", "男", "收银员", "13800002222", "0002"), Arrays.asList(
				text(detail, R.id.attendance_detail_name), text(detail, R.id.attendance_detail_sex),
				text(detail, R.id.attendance_detail_position), text(detail, R.id.attendance_detail_phone),
				text(detail, R.id.attendance_detail_worknumber)));

		// a page that gets no answer is asked for again, in a search and in the whole list
		for (int i = 0; i < 11; i++) {
			// For example, i = 0 adds 员工A with phone 13900000000 and work number 0010; all eleven
			// phones share the searched prefix.
			addEmployee("员工" + (char) ('A' + i), "1390000" + String.format("%04d", i), String.format("%04d", 10 + i), null);
		}
		search(records, "1390000");
		ListView found = (ListView) records.findViewById(R.id.listView);
		// Pages hold ten rows, so the search shows ten of its eleven matches until the next page
		// loads.
		assertEquals(10, names(found).size());
		// The page that failed is asked for again on the next scroll; with the server back, the
		// eleventh row arrives.
		unreachable(() -> loadMore(found));
		loadMore(found);
		assertEquals(11, names(found).size());
		ListView all = (ListView) launch(AttendanceRecordActivity.class).findViewById(R.id.listView);
		assertEquals(10, names(all).size());
		unreachable(() -> loadMore(all));
		loadMore(all);
		// The whole list has two plus eleven members: ten on the first page, then three once the
		// failed page is retried.
		assertEquals(13, names(all).size());
	}
}
