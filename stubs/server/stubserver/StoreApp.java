// Stand-in for the app's back-end: one app of its app store, with the JSON names of entity.appstore.AppList.AppLists and Details.Detailss.
package stubserver;

import java.util.ArrayList;
import java.util.List;

public class StoreApp {
	public String id;
	public String icoNo;
	public String name;
	public String price = "0";
	public String typeName;
	public String apkUrl;
	public int downloadNum;
	public String isBuy = "0";
	public String isFree = "1";
	public String version;
	public String packageName;
	public String desc;
	public String developers;
	public List<String> pics = new ArrayList<String>();
}
