// Stand-in for the app's back-end: a merchant account it keeps in memory.
package stubserver;

public class Merchant {
	public String merchantId;
	public String storeId;
	public String phone;
	public String password;
	public String organizeName;
	public String adminName;
	public String auditStatus;
}
