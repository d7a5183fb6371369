// Stand-in for the app's back-end: answers the app's POSTs at /api/service from state kept in memory.
package stubserver;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;

public class StubServer {

	/** One back-end method (or a group of them): answers the form fields of a request. */
	public interface Handler {
		ObjectNode handle(String method, Map<String, String> form) throws Refused;
	}

	/** A refused request: answered with its code (not "000000") and message. */
	public static class Refused extends Exception {
		private static final long serialVersionUID = 1L;

		public final String code;

		public Refused(String code, String message) {
			super(message);
			this.code = code;
		}

		public Refused(String message) {
			this("200001", message);
		}
	}

	public static final String OK = "000000";

	final ObjectMapper mapper = new ObjectMapper();
	private final Map<String, Handler> handlers = new HashMap<String, Handler>();
	private final List<Merchant> merchants = new ArrayList<Merchant>();
	private final Map<String, String> codes = new HashMap<String, String>();
	private final Random random = new Random();
	private int merchantCount;
	private final int requestedPort;
	private HttpServer server;

	final Accounts accounts;
	final AppStore appStore;
	final Staff staff;
	final Coupons coupons;
	final Cards cards;
	final Fans fans;
	final Till till;
	final Bills bills;
	final Preferences preferences;

	public StubServer(int port) {
		this.requestedPort = port;
		accounts = new Accounts(this);
		appStore = new AppStore(this);
		staff = new Staff(this);
		coupons = new Coupons(this);
		cards = new Cards(this);
		fans = new Fans(this);
		till = new Till(this);
		bills = new Bills(this);
		preferences = new Preferences(this);
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 7070;
		StubServer s = new StubServer(port);
		s.start();
		System.out.println("stand-in back-end on http://127.0.0.1:" + s.port());
	}

	public synchronized void start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", requestedPort), 0);
		server.createContext("/api/service", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				serve(ex);
			}
		});
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				servePicture(ex);
			}
		});
		server.start();
	}

	public synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	public synchronized int port() {
		return server != null ? server.getAddress().getPort() : requestedPort;
	}

	/** The PNG picture of the QR code of a text. */
	static byte[] qrPicture(String text) throws IOException {
		try {
			BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
			BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
			for (int x = 0; x < m.getWidth(); x++) {
				for (int y = 0; y < m.getHeight(); y++) {
					img.setRGB(x, y, m.get(x, y) ? 0x000000 : 0xFFFFFF);
				}
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, "png", out);
			return out.toByteArray();
		} catch (WriterException e) {
			throw new IOException(e);
		}
	}

	/** Registers the handler for a method name (given without surrounding spaces). */
	public synchronized void register(String method, Handler handler) {
		handlers.put(method.trim(), handler);
	}

	private void serve(HttpExchange ex) throws IOException {
		try {
			if (!"POST".equalsIgnoreCase(ex.getRequestMethod())) {
				ex.sendResponseHeaders(405, -1);
				return;
			}
			Map<String, String> form = new HashMap<String, String>();
			parseForm(ex.getRequestURI().getRawQuery(), form);
			parseForm(new String(readAll(ex.getRequestBody()), "UTF-8"), form);
			byte[] body = mapper.writeValueAsBytes(answer(form));
			ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
			ex.sendResponseHeaders(200, body.length);
			OutputStream out = ex.getResponseBody();
			out.write(body);
			out.close();
		} finally {
			ex.close();
		}
	}

	/**
	 * Serves the pictures whose addresses the answers give: a payment's QR code at
	 * /qr/<payment number>.png, the QR code of a text at /qrcode/<text>.png and an uploaded logo.
	 */
	private void servePicture(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			byte[] png;
			synchronized (this) {
				if (path.startsWith("/qr/")) {
					png = till.qrPicture(path.substring("/qr/".length()).replace(".png", ""));
				} else if (path.startsWith("/qrcode/")) {
					png = qrPicture(path.substring("/qrcode/".length()).replace(".png", ""));
				} else {
					png = fans.logo("http://127.0.0.1:" + port() + path);
				}
			}
			if (png == null) {
				ex.sendResponseHeaders(404, -1);
				return;
			}
			ex.getResponseHeaders().set("Content-Type", "image/png");
			ex.sendResponseHeaders(200, png.length);
			OutputStream out = ex.getResponseBody();
			out.write(png);
			out.close();
		} finally {
			ex.close();
		}
	}

	/** Answers one request given by its form fields (the field "method" names the handler). */
	public synchronized ObjectNode answer(Map<String, String> form) {
		String method = form.get("method") == null ? "" : form.get("method").trim();
		Handler h = handlers.get(method);
		try {
			if (method.length() == 0) {
				throw new Refused("100001", "缺少参数: method");
			}
			if (h == null) {
				throw new Refused("999999", "不支持的方法: " + method);
			}
			return h.handle(method, form);
		} catch (Refused r) {
			return result(r.code, r.getMessage());
		} catch (RuntimeException e) {
			e.printStackTrace();
			return result("999998", "服务器内部错误");
		}
	}

	private static void parseForm(String s, Map<String, String> form) throws IOException {
		if (s == null || s.length() == 0) {
			return;
		}
		for (String pair : s.split("&")) {
			if (pair.length() == 0) {
				continue;
			}
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			form.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		int n;
		while ((n = in.read(b)) > 0) {
			buf.write(b, 0, n);
		}
		return buf.toByteArray();
	}

	// helpers for the areas

	ObjectNode result(String code, String message) {
		ObjectNode n = mapper.createObjectNode();
		n.put("code", code);
		n.put("message", message);
		return n;
	}

	ObjectNode ok(String message) {
		return result(OK, message);
	}

	/** The trimmed value of a required field; refuses the request when it is missing or empty. */
	static String need(Map<String, String> form, String name) throws Refused {
		String v = form.get(name);
		if (v == null || v.trim().length() == 0) {
			throw new Refused("100001", "缺少参数: " + name);
		}
		return v.trim();
	}

	// merchants

	/** Seeds a registered merchant; the server makes its ids. */
	public synchronized Merchant addMerchant(String phone, String password, String organizeName) {
		Merchant m = new Merchant();
		merchantCount++;
		m.merchantId = "M" + merchantCount;
		m.storeId = "S" + merchantCount;
		m.phone = phone;
		m.password = password;
		m.organizeName = organizeName;
		m.adminName = "管理员";
		m.auditStatus = "0";
		merchants.add(m);
		return m;
	}

	public synchronized Merchant merchantByPhone(String phone) {
		for (Merchant m : merchants) {
			if (m.phone.equals(phone)) {
				return m;
			}
		}
		return null;
	}

	public synchronized Merchant merchantById(String merchantId) {
		for (Merchant m : merchants) {
			if (m.merchantId.equals(merchantId)) {
				return m;
			}
		}
		return null;
	}

	// main screen and app store

	/** Sets the latest release of the app that getAppUpdate answers. */
	public synchronized void setLatestApp(String version, String pkgUrl) {
		appStore.latestVersion = version;
		appStore.latestPkgUrl = pkgUrl;
	}

	/** Seeds an app of the store that getNewApp lists; the server makes its id. */
	public synchronized StoreApp addStoreApp(String name, String packageName, String typeName, String version) {
		return appStore.add(name, packageName, typeName, version);
	}

	// till

	/**
	 * The customer pays a channel order (Alipay, WeChat, Baidu wallet), by its number or its till
	 * order's number, from the account payer (the payer's account that the channel reports).
	 */
	public synchronized void markPaid(String orderId, String payer) {
		till.markPaid(orderId, payer);
	}

	/** The till order with this number, as the stand-in holds it; null when there is none. */
	public synchronized Till.Order tillOrder(String no) {
		return till.order(no);
	}

	// SMS verification codes

	/** Makes a new 6-digit code for the phone, keeps it and "sends" it by printing it. */
	synchronized String newCode(String phone) {
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(phone, code);
		System.out.println("SMS to " + phone + ": " + code);
		return code;
	}

	/** The last code sent to the phone, or null. */
	public synchronized String lastCode(String phone) {
		return codes.get(phone);
	}

	synchronized void dropCode(String phone) {
		codes.remove(phone);
	}
}
