/*
 * Drives the merchant's staff and position screens under Robolectric and checks both what they
 * show and what the server inherited from AppHarness then holds. Setup and checks go straight to
 * the server through ask, one form per call, so addPosition, addEmployee and stored can seed and
 * read records without the UI. The list helpers read rows through each ListView's adapter and
 * click widgets inside the drawn row as a user would. Screens are chained with click then follow,
 * and back replays a finished screen's result into its parent so the parent's list reloads before
 * it is checked.
 */
package com.lorreren.client.ibossfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import com.fasterxml.jackson.databind.JsonNode;
import com.lorreren.client.ibossfree.activity.imanager.ManagerActivity;
import com.lorreren.client.ibossfree.activity.imanager.PostManageActivity;
import com.lorreren.client.ibossfree.activity.imanager.PostSearchActivity;
import com.lorreren.client.ibossfree.activity.imanager.PostUpdateActivity;
import com.lorreren.client.ibossfree.activity.imanager.StaffAddActivity;
import com.lorreren.client.ibossfree.activity.imanager.StaffAddSuccessActivity;
import com.lorreren.client.ibossfree.activity.imanager.StaffDetailActivity;
import com.lorreren.client.ibossfree.activity.imanager.StaffManageActivity;
import com.lorreren.client.ibossfree.activity.imanager.StaffUpdateActivity;
import com.lorreren.client.ibossfree.entity.imanager.PostLists.Posts;
import com.lorreren.client.ibossfree.entity.imanager.StaffLists.StaffPage.Staff;

@RunWith(RobolectricTestRunner.class)
public class StaffTest extends AppHarness {

	/** Asks the stand-in as the app does: the method's short name and its form fields as pairs. */
	static JsonNode ask(String method, String... pairs) {
		// Each call builds a fresh form, so no field carries over from one request to the next.
		Map<String, String> form = new HashMap<String, String>();
		// The method always gets the bawo.imanage.api prefix, e.g. ask("addPosition", ...) posts
		// bawo.imanage.api.addPosition.
		form.put("method", "bawo.imanage.api." + method);
		// Pairs are read as name then value; an odd count throws ArrayIndexOutOfBoundsException on
		// pairs[i + 1], and a repeated name keeps the later value.
		for (int i = 0; i < pairs.length; i += 2) {
			form.put(pairs[i], pairs[i + 1]);
		}
		return server.answer(form);
	}

	/**
	 * The id is not read from the add reply but found by scanning getPositionList for the name;
	 * with two positions of one name the first listed wins, and a name not found fails the test
	 * with the name as message.
	 */
	static String addPosition(String name) {
		ask("addPosition", "merchantId", merchant.storeId, "positionName", name);
		for (JsonNode p : ask("getPositionList", "merchantId", merchant.storeId).get("data")) {
			if (p.get("positionName").asText().equals(name)) {
				return p.get("positionId").asText();
			}
		}
		throw new AssertionError(name);
	}

	/**
	 * Sex is always sent as "0", which the detail screen shows as 男; positionId may be null and is
	 * then put into the form as null.
	 */
	static void addEmployee(String name, String phone, String workNumber, String positionId) {
		JsonNode n = ask("addEmployee", "merchantId", merchant.merchantId, "storeId", merchant.storeId, "employeeName", name,
				"sex", "0", "phone", phone, "workNumber", workNumber, "positionId", positionId);
		// Any reply code other than "000000" fails the test, with the whole JSON reply as the
		// message.
		assertEquals(n.toString(), "000000", n.get("code").asText());
	}

	/** The member the stand-in holds under the name. */
	static JsonNode stored(String name) {
		// The matches are nested under data.data, the inner data holding the rows.
		JsonNode list = ask("searchEmployee", "merchantId", merchant.merchantId, "searchString", name).get("data").get("data");
		// Exactly one match is required, so a name matching no member or several fails here.
		assertEquals(1, list.size());
		return list.get(0);
	}

	static Activity managerScreen() throws Exception {
		// icon7 on the main screen opens the manager menu, whose mainlay buttons the tests use to
		// reach each screen.
		Activity main = mainScreen();
		click(main, R.id.icon7);
		Activity manager = follow(main);
		assertTrue(manager instanceof ManagerActivity);
		return manager;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The staff names, or the position names, that a list shows. */
	static List<String> names(ListView list) {
		List<String> out = new ArrayList<String>();
		ListAdapter a = list.getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			Object item = a.getItem(i);
			// Items that are neither Staff nor Posts are skipped, so an index here can differ from
			// the adapter position.
			if (item instanceof Staff) {
				out.add(((Staff) item).employeeName);
			} else if (item instanceof Posts) {
				// A position reads as name and staff count, e.g. "收银员:0" for one nobody holds, so
				// tests check names and counts together.
				out.add(((Posts) item).positionName + ":" + ((Posts) item).count);
			}
		}
		return out;
	}

	/** The row of a list that shows the item named, as the list draws it. */
	static View row(ListView list, String name) {
		List<String> names = names(list);
		// getView is asked for first + i, shifting past any header views the list counts.
		int first = list.getHeaderViewsCount();
		for (int i = 0; i < names.size(); i++) {
			// A staff name must match whole, while a position matches by its "name:" prefix, so
			// row(list, "店长") finds "店长:1".
			if (names.get(i).equals(name) || names.get(i).startsWith(name + ":")) {
				// A null convertView asks the adapter for a newly built row, so clicks on it run
				// whatever listeners the adapter sets.
				return list.getAdapter().getView(first + i, null, list);
			}
		}
		throw new AssertionError(name + " not in " + names);
	}

	static Activity openRow(Activity a, String name) throws Exception {
		// The click goes to the row's lay view, not the row itself; follow then returns the screen
		// it started.
		row((ListView) a.findViewById(R.id.listView), name).findViewById(R.id.lay).performClick();
		return follow(a);
	}

	/** Clicks the swipe menu's button (0 修改, 1 删除) of a position's row. */
	static void menu(Activity posts, String name, int index) {
		// Child 1 of the drawn row is taken as the swipe menu, whose children are its buttons in
		// order.
		ViewGroup r = (ViewGroup) row((ListView) posts.findViewById(R.id.listview), name);
		((ViewGroup) r.getChildAt(1)).getChildAt(index).performClick();
		settle();
	}

	static void search(Activity a, String s) {
		type(a, R.id.searchtext, s);
		click(a, R.id.search_btn);
	}

	/** Taps the list's footer, which asks for the next page, and waits for it. */
	static void loadMore(ListView list) {
		// The footer is the adapter's last position; its first child takes the click that asks for
		// the next page.
		ViewGroup footer = (ViewGroup) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		footer.getChildAt(0).performClick();
		// Advancing the main looper's clock 2.5 seconds lets delayed work posted by the page load
		// run before settle.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
		settle();
	}

	/** Hands the result of a finished activity back to the one that started it. */
	static void back(Activity from, Activity to) {
		// Only a finishing activity has a result to hand back, so passing a screen that stayed
		// open fails here.
		assertTrue(from.isFinishing());
		// The parent gets the child's starting intent with its result code and data, as
		// onActivityResult would on a real return.
		shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
		settle();
	}

	@Test
	public void staffListPagesAndSearches() throws Exception {
		Activity manager = managerScreen();
		// Eleven members, one past the first page: (char)('A' + i) names them 员工B to 员工K and the
		// eleventh is 王五; i = 3 gives phone 13800000003 and work number 0003.
		for (int i = 1; i <= 11; i++) {
			addEmployee(i == 11 ? "王五" : "员工" + (char) ('A' + i), "1380000" + String.format("%04d", i), String.format("%04d", i), null);
		}
		click(manager, R.id.mainlay5);
		Activity staff = follow(manager);
		assertTrue(staff instanceof StaffManageActivity);
		ListView list = (ListView) staff.findViewById(R.id.listView);
		// Only the first page of 10 is loaded, and 王五, added last, is on page 2.
		assertEquals(10, names(list).size());
		assertFalse(names(list).contains("王五"));
		// A page request made inside unreachable must leave the list as it was, yet not stop the
		// next tap from loading page 2.
		unreachable(() -> loadMore(list));
		assertEquals(10, names(list).size());

		// the footer loads page 2
		loadMore(list);
		assertEquals(11, names(list).size());
		assertEquals("王五", names(list).get(10));

		// Search finds by name, work number or phone: 0003 is 员工D and 13800000005 is 员工F, from i =
		// 3 and i = 5 above.
		search(staff, "王五");
		assertEquals(Arrays.asList("王五"), names((ListView) staff.findViewById(R.id.listView)));
		search(staff, "0003");
		assertEquals(Arrays.asList("员工D"), names((ListView) staff.findViewById(R.id.listView)));
		search(staff, "13800000005");
		assertEquals(Arrays.asList("员工F"), names((ListView) staff.findViewById(R.id.listView)));
		// A blank search is refused with a prompt for a name or phone number.
		search(staff, " ");
		assertEquals("请输入员工姓名或手机号码", toast());
	}

	@Test
	public void addStaffWithAPickedPosition() throws Exception {
		Activity manager = managerScreen();
		// Positions are added before the add screen opens; the first added, 收银员, is shown by
		// default.
		addPosition("收银员");
		String manager2 = addPosition("店长");
		click(manager, R.id.mainlay1);
		Activity add = follow(manager);
		// With no member stored yet the suggested work number is 0001.
		assertEquals("0001", text(add, R.id.txt_workNumber));
		assertEquals("收银员", text(add, R.id.txt_positionName));
		click(add, R.id.img_positionName);
		// Item 1 of the picker is the second position, 店长, whose id manager2 holds.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("店长", text(add, R.id.txt_positionName));
		type(add, R.id.edit_employeeName, "张三");
		type(add, R.id.edit_phone, "13912345678");
		type(add, R.id.edit_identityCard, "11010519491231002X");
		type(add, R.id.edit_address, "北京市");
		// imggirl stores sex "1", checked below.
		click(add, R.id.imggirl);
		click(add, R.id.save_btn);
		assertEquals("添加员工成功", toast());
		Activity success = follow(add);
		assertTrue(success instanceof StaffAddSuccessActivity);
		// Closing the success screen finishes both it and the add screen behind it.
		click(success, R.id.close2_btn);
		assertTrue(success.isFinishing());
		assertTrue(add.isFinishing());

		JsonNode s = stored("张三");
		assertEquals("0001", s.get("workNumber").asText());
		assertEquals(manager2, s.get("positionId").asText());
		assertEquals("1", s.get("sex").asText());
		assertEquals("11010519491231002X", s.get("identityCard").asText());
		// The staff list reopened from the manager menu shows only the new member.
		click(manager, R.id.mainlay5);
		assertEquals(Arrays.asList("张三"), names((ListView) follow(manager).findViewById(R.id.listView)));

		// the next member gets the next number
		click(manager, R.id.mainlay1);
		Activity next = follow(manager);
		assertEquals("0002", text(next, R.id.txt_workNumber));
		type(next, R.id.edit_employeeName, "李四");
		type(next, R.id.edit_phone, "13912345670");
		click(next, R.id.imgboy);
		click(next, R.id.save_btn);
		assertEquals("添加员工成功", toast());
		assertEquals("0002", stored("李四").get("workNumber").asText());
	}

	@Test
	public void addStaffRefusesBadInputAndUsedNumbers() throws Exception {
		signIn();
		Activity add = launch(StaffAddActivity.class);
		// Each step types a name, saves and expects a toast: an empty name, a name with a digit,
		// then a valid name with no sex chosen.
		String[][] steps = { { "", "员工姓名不能为空" }, { "张3", "员工姓名格式错误" }, { "张三", "员工性别不能为空" } };
		for (String[] step : steps) {
			type(add, R.id.edit_employeeName, step[0]);
			click(add, R.id.save_btn);
			assertEquals(step[1], toast());
		}
		click(add, R.id.imgboy);
		// Rows hold phone, identity card, emergency contact, emergency phone and the expected
		// toast; null keeps what was typed before, so each row clears the previous error and
		// reaches the next check.
		String[][] fields = { { "", null, null, null, "员工手机不能为空" }, { "1234", null, null, null, "手机号码格式错误" },
				{ "13912345678", "110105194912310021", null, null, "身份证号格式错误" },
				{ "13912345678", "", "李4", null, "紧急联系人格式错误" }, { "13912345678", "", "李四", "999", "紧急联系电话格式错误" } };
		for (String[] f : fields) {
			type(add, R.id.edit_phone, f[0]);
			if (f[1] != null) {
				type(add, R.id.edit_identityCard, f[1]);
			}
			if (f[2] != null) {
				type(add, R.id.edit_emergencyContact, f[2]);
			}
			if (f[3] != null) {
				type(add, R.id.edit_emergencyPhone, f[3]);
			}
			click(add, R.id.save_btn);
			assertEquals(f[4], toast());
		}
		type(add, R.id.edit_emergencyPhone, "13700001111");
		// None of the refused saves reached the server.
		assertEquals(0, ask("searchEmployee", "merchantId", merchant.merchantId).get("data").get("data").size());

		// meanwhile the number shown was given to another member, who also has this phone
		addEmployee("李四", "13912345678", "0001", null);
		click(add, R.id.save_btn);
		assertEquals("员工工号已存在，请重试", toast());
		// The refused save refreshes the suggested number to 0002, so saving again passes the
		// number check and stops at the phone.
		assertEquals("0002", text(add, R.id.txt_workNumber));
		click(add, R.id.save_btn);
		assertEquals("该手机号已是本店员工", toast());
		type(add, R.id.edit_phone, "13912345679");
		click(add, R.id.save_btn);
		assertEquals("添加员工成功", toast());
		// The member is stored under the refreshed number.
		assertEquals("0002", stored("张三").get("workNumber").asText());
	}

	@Test
	public void staffDetailResetAndUpdate() throws Exception {
		signIn();
		// 收银员 is added first so 店长 is not the default position, which shows the detail reads the
		// member's own position.
		addPosition("收银员");
		addEmployee("李四", "13800001111", "0001", addPosition("店长"));
		Activity list = launch(StaffManageActivity.class);
		Activity detail = openRow(list, "李四");
		assertTrue(detail instanceof StaffDetailActivity);
		// The detail fields are name, sex (sent as "0", shown as 男), position, phone and work
		// number.
		assertEquals(Arrays.asList("李四", "男", "店长", "13800001111", "0001"), Arrays.asList(text(detail, R.id.txt1),
				text(detail, R.id.txt2), text(detail, R.id.txt3), text(detail, R.id.txt4), text(detail, R.id.txt5)));
		click(detail, R.id.reset_btn);
		// Resetting the password closes the detail screen, so it is opened again from the list.
		assertEquals("密码已重置为123456", toast());
		assertTrue(detail.isFinishing());

		detail = openRow(list, "李四");
		click(detail, R.id.app_right_corner);
		Activity update = follow(detail);
		assertTrue(update instanceof StaffUpdateActivity);
		assertEquals("店长", text(update, R.id.txt_positionName));
		assertEquals("13800001111", text(update, R.id.edit_phone));
		type(update, R.id.edit_phone, "13800002222");
		type(update, R.id.edit_emergencyContact, "王五");
		click(update, R.id.imggirl);
		click(update, R.id.save_btn);
		assertEquals("修改员工信息成功", toast());
		// A saved update finishes both the update screen and the detail screen under it.
		assertTrue(update.isFinishing());
		assertTrue(detail.isFinishing());
		JsonNode s = stored("李四");
		assertEquals("13800002222", s.get("phone").asText());
		assertEquals("店长", s.get("positionName").asText());
		assertEquals("王五", s.get("emergencyContact").asText());
		// Sex changed to "1" by imggirl while the position kept its value.
		assertEquals("1", s.get("sex").asText());
	}

	@Test
	public void updateRefusesBadInputAndAnotherMembersPhone() throws Exception {
		signIn();
		addEmployee("李四", "13800001111", "0001", null);
		addEmployee("王五", "13800003333", "0002", null);
		Activity detail = openRow(launch(StaffManageActivity.class), "李四");
		click(detail, R.id.app_right_corner);
		Activity update = follow(detail);
		// A three-digit phone is refused as malformed.
		type(update, R.id.edit_phone, "138");
		click(update, R.id.save_btn);
		assertEquals("手机号码格式错误", toast());
		// 王五's phone is refused as already a member's; the screen stays open and 李四's stored phone
		// is unchanged.
		type(update, R.id.edit_phone, "13800003333");
		click(update, R.id.save_btn);
		assertEquals("该手机号已是本店员工", toast());
		assertFalse(update.isFinishing());
		assertEquals("13800001111", stored("李四").get("phone").asText());
	}

	@Test
	public void positionsAddRenameStaffAndDelete() throws Exception {
		Activity manager = managerScreen();
		click(manager, R.id.mainlay4);
		Activity posts = follow(manager);
		assertTrue(posts instanceof PostManageActivity);
		// With no position yet, opening the screen toasts that none has been added.
		assertEquals("您还没有添加岗位", toast());

		click(posts, R.id.app_right_corner);
		Activity add = follow(posts);
		type(add, R.id.edit_postname, "收银员");
		click(add, R.id.save_btn);
		assertEquals("添加岗位成功", toast());
		// Handing back the add screen's result makes the position screen reload its list.
		back(add, posts);
		ListView list = (ListView) posts.findViewById(R.id.listview);
		assertEquals(Arrays.asList("收银员:0"), names(list));

		// 赵六 joins the only position so far and 保洁 is added on the server; both show only after
		// the rename below reloads the list.
		addEmployee("赵六", "13800004444", "0001", ask("getPositionList", "merchantId", merchant.storeId).get("data").get(0)
				.get("positionId").asText());
		addPosition("保洁");
		menu(posts, "收银员", 0);
		Activity update = follow(posts);
		assertTrue(update instanceof PostUpdateActivity);
		assertEquals("收银员", text(update, R.id.edit_postname));
		type(update, R.id.edit_postname, "店长");
		click(update, R.id.save_btn);
		assertEquals("修改岗位成功", toast());
		back(update, posts);
		// The renamed position kept its member: 店长:1 is the former 收银员 with 赵六.
		assertEquals(Arrays.asList("店长:1", "保洁:0"), names(list));

		// Tapping a position's name opens its staff list, titled with that name.
		row(list, "店长").findViewById(R.id.txt_postname).performClick();
		Activity staff = follow(posts);
		assertTrue(staff instanceof PostSearchActivity);
		assertEquals("店长", text(staff, R.id.ivTitleName));
		assertEquals(Arrays.asList("赵六"), names((ListView) staff.findViewById(R.id.listView)));

		// Deleting a position that has staff is refused even after confirming; 保洁, with none, is
		// deleted and leaves both the list and the server.
		menu(posts, "店长", 1);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals("该岗位有员工不能删除", toast());
		menu(posts, "保洁", 1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals("删除岗位成功", toast());
		assertEquals(Arrays.asList("店长:1"), names(list));
		assertEquals(1, ask("getPositionList", "merchantId", merchant.storeId).get("data").size());

		// a position's staff list pages on; a page that got no answer is asked for again
		String head = ask("getPositionList", "merchantId", merchant.storeId).get("data").get(0).get("positionId").asText();
		// Ten more members, 员工C to 员工L, join 赵六 in 店长 for 11 in all, one past a page.
		for (int i = 2; i <= 11; i++) {
			addEmployee("员工" + (char) ('A' + i), "1370000" + String.format("%04d", i), String.format("%04d", i), head);
		}
		row(list, "店长").findViewById(R.id.txt_postname).performClick();
		ListView all = (ListView) follow(posts).findViewById(R.id.listView);
		assertEquals(10, names(all).size());
		// The tap inside unreachable is followed by a second one, which brings in the eleventh
		// member.
		unreachable(() -> loadMore(all));
		loadMore(all);
		assertEquals(11, names(all).size());
	}

	@Test
	public void positionChecksAndDeletingTheLastOne() throws Exception {
		signIn();
		addPosition("店长");
		Activity posts = launch(PostManageActivity.class);
		click(posts, R.id.app_right_corner);
		Activity add = follow(posts);
		// A blank name, a name with a digit and an existing name are each refused, and the add
		// screen stays open.
		String[][] steps = { { " ", "不允许输入为空" }, { "店长1", "输入格式错误" }, { "店长", "岗位名称已存在" } };
		for (String[] step : steps) {
			type(add, R.id.edit_postname, step[0]);
			click(add, R.id.save_btn);
			assertEquals(step[1], toast());
		}
		assertFalse(add.isFinishing());

		menu(posts, "店长", 0);
		Activity update = follow(posts);
		// Saving the rename screen with the name unchanged is refused.
		click(update, R.id.save_btn);
		assertEquals("请修改岗位名称", toast());

		menu(posts, "店长", 1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		// Deleting the only position leaves the list empty.
		assertEquals(0, names((ListView) posts.findViewById(R.id.listview)).size());
		// the rename screen still open names the deleted position
		type(update, R.id.edit_postname, "经理");
		click(update, R.id.save_btn);
		// Renaming it now is refused with the position-does-not-exist toast.
		assertEquals("岗位不存在", toast());
	}
}
