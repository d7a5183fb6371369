// Stand-in for the app's back-end: till orders and payment channels.
package stubserver;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Map;

class Till implements StubServer.Handler {

	private final StubServer s;

	Till(StubServer s) {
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
