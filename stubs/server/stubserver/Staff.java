// Stand-in for the app's back-end: staff, positions and attendance.
package stubserver;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class Staff implements StubServer.Handler {

	/** The password a staff member gets when added, and again when the merchant resets it. */
	static final String INITIAL_PASSWORD = "123456";

	private static class Position {
		String positionId;
		String storeId;
		String positionName;
	}

	private static class Employee {
		String employeeId;
		String merchantId;
		String storeId;
		String workNumber;
		String employeeName;
		String sex;
		String phone;
		String positionId;
		String identityCard;
		String address;
		String emergencyContact;
		String emergencyPhone;
		String createTime;
		String password;
	}

	/** A store's attendance settings; days 1 to 7 are Monday to Sunday (index 0 unused). */
	private static class AttendanceSet {
		String isUse = "0";
		String[] isOpen = { null, "1", "1", "1", "1", "1", "0", "0" };
		String[] startTime = { null, "09:00", "09:00", "09:00", "09:00", "09:00", "09:00", "09:00" };
		String[] endTime = { null, "18:00", "18:00", "18:00", "18:00", "18:00", "18:00", "18:00" };
	}

	private final StubServer s;
	private final List<Position> positions = new ArrayList<Position>();
	private final List<Employee> employees = new ArrayList<Employee>();
	/** Attendance settings by store id (the app sends it as "merchantId"). */
	private final Map<String, AttendanceSet> sets = new HashMap<String, AttendanceSet>();
	private int positionCount;
	private int employeeCount;

	Staff(StubServer s) {
		this.s = s;
		for (String m : new String[] { "addAttendanceSet", "addEmployee", "addPosition", "deletePosition",
				"getAttendanceSet", "getNextWorkNumber", "getPositionList", "getSystemTime", "resetEmployee",
				"searchEmployee", "updateAttendanceSetOpen", "updateAttendanceSetTime", "updateAttendanceSetUse",
				"updateEmployee", "updatePosition" }) {
			s.register("bawo.imanage.api." + m, this);
		}
	}

	@Override
	public ObjectNode handle(String method, Map<String, String> f) throws StubServer.Refused {
		switch (method) {
		case "bawo.imanage.api.addAttendanceSet":
			return addAttendanceSet(f);
		case "bawo.imanage.api.getAttendanceSet":
			return getAttendanceSet(f);
		case "bawo.imanage.api.updateAttendanceSetUse":
			return updateAttendanceSetUse(f);
		case "bawo.imanage.api.updateAttendanceSetOpen":
			return updateAttendanceSetOpen(f);
		case "bawo.imanage.api.updateAttendanceSetTime":
			return updateAttendanceSetTime(f);
		case "bawo.imanage.api.getSystemTime": {
			ObjectNode n = s.ok("查询成功");
			n.put("data", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			return n;
		}
		case "bawo.imanage.api.getPositionList":
			return getPositionList(f);
		case "bawo.imanage.api.addPosition":
			return addPosition(f);
		case "bawo.imanage.api.updatePosition":
			return updatePosition(f);
		case "bawo.imanage.api.deletePosition":
			return deletePosition(f);
		case "bawo.imanage.api.getNextWorkNumber": {
			ObjectNode n = s.ok("查询成功");
			n.put("data", nextWorkNumber(StubServer.need(f, "merchantId")));
			return n;
		}
		case "bawo.imanage.api.addEmployee":
			return addEmployee(f);
		case "bawo.imanage.api.updateEmployee":
			return updateEmployee(f);
		case "bawo.imanage.api.resetEmployee": {
			Employee e = employee(StubServer.need(f, "employeeId"));
			e.password = INITIAL_PASSWORD;
			return s.ok("密码已重置为" + INITIAL_PASSWORD);
		}
		case "bawo.imanage.api.searchEmployee":
			return searchEmployee(f);
		default:
			throw new StubServer.Refused("999999", "不支持的方法: " + method);
		}
	}

	// attendance settings

	/** The app sends this each time the staff screen opens: it adds the default set once and keeps it after. */
	private ObjectNode addAttendanceSet(Map<String, String> f) throws StubServer.Refused {
		String storeId = StubServer.need(f, "merchantId");
		if (sets.containsKey(storeId)) {
			return s.ok("考勤设置已存在");
		}
		sets.put(storeId, new AttendanceSet());
		return s.ok("添加考勤设置成功");
	}

	private AttendanceSet set(Map<String, String> f) throws StubServer.Refused {
		AttendanceSet a = sets.get(StubServer.need(f, "merchantId"));
		if (a == null) {
			throw new StubServer.Refused("尚未添加考勤设置");
		}
		return a;
	}

	private ObjectNode getAttendanceSet(Map<String, String> f) throws StubServer.Refused {
		AttendanceSet a = set(f);
		ObjectNode n = s.ok("查询成功");
		ObjectNode d = n.putObject("data");
		d.put("merchantId", f.get("merchantId").trim());
		d.put("isUse", a.isUse);
		for (int day = 1; day <= 7; day++) {
			d.put("isOpenInDay" + day, a.isOpen[day]);
			d.put("startTimeInDay" + day, a.startTime[day]);
			d.put("endTimeInDay" + day, a.endTime[day]);
		}
		return n;
	}

	private ObjectNode updateAttendanceSetUse(Map<String, String> f) throws StubServer.Refused {
		AttendanceSet a = set(f);
		a.isUse = flag(f, "isUse");
		return s.ok(a.isUse.equals("1") ? "考勤已启用" : "考勤已停用");
	}

	private ObjectNode updateAttendanceSetOpen(Map<String, String> f) throws StubServer.Refused {
		AttendanceSet a = set(f);
		int day = day(f);
		a.isOpen[day] = flag(f, "isOpen");
		return s.ok(a.isOpen[day].equals("1") ? "已开启当天考勤" : "已关闭当天考勤");
	}

	private ObjectNode updateAttendanceSetTime(Map<String, String> f) throws StubServer.Refused {
		AttendanceSet a = set(f);
		int day = day(f);
		String start = time(StubServer.need(f, "startTime"));
		String end = time(StubServer.need(f, "endTime"));
		if (start == null || end == null) {
			throw new StubServer.Refused("考勤时间格式错误");
		}
		if (start.compareTo(end) >= 0) {
			throw new StubServer.Refused("下班时间必须晚于上班时间");
		}
		a.startTime[day] = start;
		a.endTime[day] = end;
		return s.ok("考勤时间修改成功");
	}

	private static String flag(Map<String, String> f, String name) throws StubServer.Refused {
		String v = StubServer.need(f, name);
		if (!v.equals("0") && !v.equals("1")) {
			throw new StubServer.Refused("100002", "参数错误: " + name);
		}
		return v;
	}

	private static int day(Map<String, String> f) throws StubServer.Refused {
		String v = StubServer.need(f, "day");
		if (!v.matches("[1-7]")) {
			throw new StubServer.Refused("100002", "参数错误: day");
		}
		return Integer.parseInt(v);
	}

	/** "H:m" as "HH:mm", or null when it is no time of day. */
	private static String time(String v) {
		if (!v.matches("\\d{1,2}:\\d{1,2}")) {
			return null;
		}
		int h = Integer.parseInt(v.substring(0, v.indexOf(':')));
		int m = Integer.parseInt(v.substring(v.indexOf(':') + 1));
		return h < 24 && m < 60 ? String.format("%02d:%02d", h, m) : null;
	}

	// positions

	private ObjectNode getPositionList(Map<String, String> f) throws StubServer.Refused {
		String storeId = StubServer.need(f, "merchantId");
		ObjectNode n = s.ok("查询成功");
		ArrayNode data = n.putArray("data");
		for (Position p : positions) {
			if (p.storeId.equals(storeId)) {
				ObjectNode o = data.addObject();
				o.put("positionId", p.positionId);
				o.put("positionName", p.positionName);
				o.put("count", staffCount(p.positionId));
			}
		}
		if (data.size() == 0) {
			n.put("message", "您还没有添加岗位");
		}
		return n;
	}

	private ObjectNode addPosition(Map<String, String> f) throws StubServer.Refused {
		String storeId = StubServer.need(f, "merchantId");
		String name = StubServer.need(f, "positionName");
		checkPositionName(storeId, name, null);
		Position p = new Position();
		positionCount++;
		p.positionId = "P" + positionCount;
		p.storeId = storeId;
		p.positionName = name;
		positions.add(p);
		return s.ok("添加岗位成功");
	}

	private ObjectNode updatePosition(Map<String, String> f) throws StubServer.Refused {
		Position p = position(StubServer.need(f, "positionId"));
		String name = StubServer.need(f, "positionName");
		checkPositionName(p.storeId, name, p);
		p.positionName = name;
		return s.ok("修改岗位成功");
	}

	private ObjectNode deletePosition(Map<String, String> f) throws StubServer.Refused {
		Position p = position(StubServer.need(f, "positionId"));
		if (staffCount(p.positionId) > 0) {
			throw new StubServer.Refused("该岗位有员工不能删除");
		}
		positions.remove(p);
		return s.ok("删除岗位成功");
	}

	private void checkPositionName(String storeId, String name, Position self) throws StubServer.Refused {
		for (Position p : positions) {
			if (p != self && p.storeId.equals(storeId) && p.positionName.equals(name)) {
				throw new StubServer.Refused("岗位名称已存在");
			}
		}
	}

	private Position position(String positionId) throws StubServer.Refused {
		for (Position p : positions) {
			if (p.positionId.equals(positionId)) {
				return p;
			}
		}
		throw new StubServer.Refused("岗位不存在");
	}

	private int staffCount(String positionId) {
		int count = 0;
		for (Employee e : employees) {
			if (positionId.equals(e.positionId)) {
				count++;
			}
		}
		return count;
	}

	// staff

	/** One more than the highest work number of the store, four digits. */
	private String nextWorkNumber(String storeId) {
		int max = 0;
		for (Employee e : employees) {
			if (e.storeId.equals(storeId) && e.workNumber.matches("\\d{1,9}")) {
				max = Math.max(max, Integer.parseInt(e.workNumber));
			}
		}
		return String.format("%04d", max + 1);
	}

	private ObjectNode addEmployee(Map<String, String> f) throws StubServer.Refused {
		Employee e = new Employee();
		e.merchantId = StubServer.need(f, "merchantId");
		e.storeId = StubServer.need(f, "storeId");
		if (s.merchantById(e.merchantId) == null) {
			throw new StubServer.Refused("商户不存在");
		}
		e.workNumber = StubServer.need(f, "workNumber");
		for (Employee o : employees) {
			if (o.storeId.equals(e.storeId) && o.workNumber.equals(e.workNumber)) {
				throw new StubServer.Refused("100003", "员工工号已存在");
			}
		}
		fill(e, f);
		employeeCount++;
		e.employeeId = "E" + employeeCount;
		e.createTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		e.password = INITIAL_PASSWORD;
		employees.add(e);
		return s.ok("添加员工成功");
	}

	private ObjectNode updateEmployee(Map<String, String> f) throws StubServer.Refused {
		Employee e = employee(StubServer.need(f, "employeeId"));
		if (!e.merchantId.equals(StubServer.need(f, "merchantId"))) {
			throw new StubServer.Refused("员工不存在");
		}
		fill(e, f);
		return s.ok("修改员工信息成功");
	}

	/** The fields that adding and updating both take; the optional ones are cleared when not sent. */
	private void fill(Employee e, Map<String, String> f) throws StubServer.Refused {
		String name = StubServer.need(f, "employeeName");
		String sex = flag(f, "sex");
		String phone = StubServer.need(f, "phone");
		String positionId = f.get("positionId");
		for (Employee o : employees) {
			if (o != e && o.storeId.equals(e.storeId) && o.phone.equals(phone)) {
				throw new StubServer.Refused("该手机号已是本店员工");
			}
		}
		if (positionId != null && !position(positionId).storeId.equals(e.storeId)) {
			throw new StubServer.Refused("岗位不存在");
		}
		e.employeeName = name;
		e.sex = sex;
		e.phone = phone;
		e.positionId = positionId;
		e.identityCard = f.get("identityCard");
		e.address = f.get("address");
		e.emergencyContact = f.get("emergencyContact");
		e.emergencyPhone = f.get("emergencyPhone");
	}

	private Employee employee(String employeeId) throws StubServer.Refused {
		for (Employee e : employees) {
			if (e.employeeId.equals(employeeId)) {
				return e;
			}
		}
		throw new StubServer.Refused("员工不存在");
	}

	/**
	 * A page of the merchant's staff, of one store and one position when those are sent, whose
	 * name or phone holds searchString or whose work number is it.
	 */
	private ObjectNode searchEmployee(Map<String, String> f) throws StubServer.Refused {
		String merchantId = StubServer.need(f, "merchantId");
		String storeId = f.get("storeId");
		String positionId = f.get("positionId");
		String search = f.get("searchString") == null ? "" : f.get("searchString").trim();
		int page = number(f, "currentPage", 1);
		int size = number(f, "pageSize", 10);
		List<Employee> found = new ArrayList<Employee>();
		for (Employee e : employees) {
			if (e.merchantId.equals(merchantId) && (storeId == null || e.storeId.equals(storeId))
					&& (positionId == null || positionId.equals(e.positionId))
					&& (search.length() == 0 || e.employeeName.contains(search) || e.phone.contains(search)
							|| e.workNumber.equals(search))) {
				found.add(e);
			}
		}
		ObjectNode n = s.ok("查询成功");
		ObjectNode d = n.putObject("data");
		ArrayNode list = d.putArray("data");
		for (int i = (page - 1) * size; i < Math.min(page * size, found.size()); i++) {
			list.add(json(found.get(i)));
		}
		int pages = (found.size() + size - 1) / size;
		d.put("count", String.valueOf(list.size()));
		d.put("currentPage", String.valueOf(page));
		d.put("end", String.valueOf(page >= pages));
		d.put("pageSize", String.valueOf(size));
		d.put("pageTotal", String.valueOf(pages));
		d.put("total", String.valueOf(found.size()));
		return n;
	}

	private static int number(Map<String, String> f, String name, int otherwise) throws StubServer.Refused {
		String v = f.get(name);
		if (v == null || v.trim().length() == 0) {
			return otherwise;
		}
		if (!v.trim().matches("[1-9]\\d{0,5}")) {
			throw new StubServer.Refused("100002", "参数错误: " + name);
		}
		return Integer.parseInt(v.trim());
	}

	private ObjectNode json(Employee e) throws StubServer.Refused {
		ObjectNode o = s.mapper.createObjectNode();
		o.put("employeeId", e.employeeId);
		o.put("merchantId", e.merchantId);
		o.put("workNumber", e.workNumber);
		o.put("employeeName", e.employeeName);
		o.put("sex", e.sex);
		o.put("phone", e.phone);
		o.put("positionId", e.positionId);
		o.put("positionName", e.positionId == null ? null : position(e.positionId).positionName);
		o.put("identityCard", e.identityCard);
		o.put("address", e.address);
		o.put("emergencyContact", e.emergencyContact);
		o.put("emergencyPhone", e.emergencyPhone);
		o.put("createTime", e.createTime);
		return o;
	}
}
