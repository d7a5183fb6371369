// Stand-in for the app's back-end: the main screen's update check and the app store's list and details.
package stubserver;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class AppStore implements StubServer.Handler {

	static final String APP_PACKAGE = "com.lorreren.client.ibossfree";

	private final StubServer s;
	private final List<StoreApp> apps = new ArrayList<StoreApp>();
	private int appCount;
	/** The latest release of the app itself: the app's own version until a test sets another. */
	String latestVersion = "1.0";
	String latestPkgUrl;

	AppStore(StubServer s) {
		this.s = s;
		s.register("bawo.api.moblie.getAppUpdate", this);
		s.register("bawo.appstore.api.appMobile.getNewApp", this);
		s.register("bawo.appstore.api.appMobile.getAppDetail", this);
	}

	StoreApp add(String name, String packageName, String typeName, String version) {
		StoreApp a = new StoreApp();
		appCount++;
		a.id = "A" + appCount;
		a.name = name;
		a.packageName = packageName;
		a.typeName = typeName;
		a.version = version;
		apps.add(a);
		return a;
	}

	@Override
	public ObjectNode handle(String method, Map<String, String> f) throws StubServer.Refused {
		if (method.equals("bawo.api.moblie.getAppUpdate")) {
			String packageName = StubServer.need(f, "packageName");
			ObjectNode n = s.ok("查询成功");
			ArrayNode data = n.putArray("data");
			if (packageName.equals(APP_PACKAGE)) {
				ObjectNode d = data.addObject();
				d.put("version", latestVersion);
				d.put("pkgUrl", latestPkgUrl);
			}
			return n;
		}
		if (method.equals("bawo.appstore.api.appMobile.getAppDetail")) {
			String id = StubServer.need(f, "id");
			for (StoreApp a : apps) {
				if (a.id.equals(id)) {
					ObjectNode n = s.ok("查询成功");
					n.set("data", s.mapper.valueToTree(a));
					return n;
				}
			}
			throw new StubServer.Refused("应用不存在");
		}
		ObjectNode n = s.ok("查询成功");
		ArrayNode data = n.putArray("data");
		for (StoreApp a : apps) {
			data.add(s.mapper.valueToTree(a));
		}
		return n;
	}
}
