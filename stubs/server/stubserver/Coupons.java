// Stand-in for the app's back-end: coupon types and coupons.
package stubserver;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Map;

class Coupons implements StubServer.Handler {

	private final StubServer s;

	Coupons(StubServer s) {
		this.s = s;
	}

	@Override
	public ObjectNode handle(String method, Map<String, String> f) throws StubServer.Refused {
		switch (method) {
		default:
			throw new StubServer.Refused("999999", "不支持的方法: " + method);
		}
	}
}
