// Stand-in for the app's back-end: staff, positions and attendance.
package stubserver;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Map;

class Staff implements StubServer.Handler {

	private final StubServer s;

	Staff(StubServer s) {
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
