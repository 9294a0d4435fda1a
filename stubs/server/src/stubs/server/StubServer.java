// Stand-in for the app's servers (its /mtp and /api/rest/v1 hosts, the chat socket, the tngou ApiStore,
// i-md.com and tngou's image host): one in-memory server seeded from stubs/server/data.json.
//
// Route API (for the <Area>Routes files):
//   s.route("queryQuestionList.htm", r -> ...)   matched against the END of the request path on a
//       segment boundary, whatever the host: "x.htm" answers /mtp/x.htm, "chat/send.htm" answers
//       /mtp/chat/send.htm, "login" answers /api/rest/v1/login, "drug/list" answers /tngou/drug/list.
//       The longest matching key wins.
//   s.prefix("/files/", r -> ...)                  a path starting with the prefix (tried when no route matches).
//   A handler returns a String (sent as JSON text, UTF-8), a byte[] (sent as a file) or any object
//   (its toString()). Throwing StubServer.Fail answers fail(code, msg); another exception answers 9999.
//   Req r: r.method, r.path, r.host; r.params (GET query, urlencoded POST, multipart text parts);
//       r.p(name), r.p(name, def), r.i(name, def), r.has(name); r.files (multipart file parts: name,
//       filename, type, bytes); r.url(part) stores an upload and answers its URL;
//       r.user() the signed-in user (U2_TOKEN header or token param) or null; r.me() the user or
//       Fail("1001","请先登录"); r.uid() its userId;
//       r.ok(data), r.ok(data, extraTopLevelFields), r.fail(code, msg): the envelope ResponseBean reads
//       ({"resultCode":"0000","resultMsg":…,"token":…,"data":…}); data may be a JsonElement or any object (Gson);
//       r.page(items): the slice asked for by fromId/size (items after the one whose id is fromId; "0" or
//       none = from the start), page/rows, page/pagesize or pageIndex/pageSize (pages from 1); else all;
//       r.page(items, "msgId") when the items' id field has another name.
//   State: s.data (JsonObject from data.json), s.list("questions") (a JsonArray in it, made if absent),
//       s.find("users", "userId", "101"), s.user(id), StubServer.pub(user) (a copy without password),
//       s.nextId(), StubServer.now(), s.store(bytes, ext, host), s.push(userId, json) (a line on that
//       user's chat socket), StubServer.lastCode(mobile) (the SMS code issued; tests only; StubServer.keepCode issues one),
//       StubServer.str(o, field) (a field as a String, or null). Unknown paths are printed and answer 404.
//   All handlers run one at a time (synchronized on the server), so they may change state freely.
package stubs.server;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.*;
import java.util.concurrent.Executors;

public class StubServer {
	public interface Handler { Object handle(Req r) throws Exception; }

	public static class Fail extends RuntimeException {
		public final String code;
		public Fail(String code, String msg) { super(msg); this.code = code; }
	}

	public static class Part {
		public String name, filename, type;
		public byte[] bytes;
	}

	public static final Gson GSON = new Gson();
	private static StubServer instance;
	public JsonObject data;
	final Map<String, Handler> routes = new HashMap<>(), prefixes = new HashMap<>();
	final Map<String, byte[]> files = new HashMap<>();
	final Map<String, List<Writer>> sockets = new HashMap<>();
	/** The loopback address to listen on; stubs/hosts maps the code's host names to it. */
	static final String ADDR = System.getProperty("stubs.addr", "127.0.0.1");
	private long ids = 10000;

	/** Starts the server once per JVM; a port already bound (e.g. by another class loader) counts as running. */
	public static synchronized void ensureStarted() {
		if (instance != null) return;
		try {
			StubServer s = new StubServer();
			HttpServer h = HttpServer.create(new InetSocketAddress(ADDR, 8080), 50);
			s.serve(h);
			instance = s;
			try {
				s.serve(HttpServer.create(new InetSocketAddress(ADDR, 80), 50));
			} catch (IOException e) {
				System.out.println("stub server: port 80 not available: " + e);
			}
			s.startSocket();
			System.out.println("stub server: listening on " + ADDR + ":8080, :80 and :10000");
		} catch (BindException e) {
			System.out.println("stub server: port 8080 already bound, taken as running");
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** The server started by this class loader, or null. */
	public static StubServer get() { return instance; }

	public static void main(String[] args) throws Exception {
		ensureStarted();
		Thread.currentThread().join();
	}

	StubServer() throws IOException {
		System.setProperty("java.awt.headless", "true");
		File f = new File(System.getProperty("stubs.data", "stubs/server/data.json"));
		data = JsonParser.parseString(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
		data = (JsonObject) seed(data);
		AccountRoutes.register(this);
		HomeRoutes.register(this);
		QuestionsRoutes.register(this);
		TipsRoutes.register(this);
		AppointmentsRoutes.register(this);
		PracticeRoutes.register(this);
		PatientsRoutes.register(this);
		DoctorsRoutes.register(this);
		KnowledgeRoutes.register(this);
		BillsRoutes.register(this);
		route("upload.htm", r -> {
			JsonArray path = new JsonArray(), thumbs = new JsonArray();
			for (Part p : r.files) {
				path.add(r.url(p));
				byte[] t = thumb(p.bytes);
				thumbs.add(store(t, t == p.bytes ? ext(p.filename) : "jpg", r.host));
			}
			if (path.size() == 0) throw new Fail("1003", "没有上传文件");
			JsonObject d = new JsonObject();
			d.add("path", path);
			d.add("thumbs", thumbs);
			return r.ok(d);
		});
		prefix("/files/", r -> file(r.path.substring(7)));
		prefix("/image/", r -> file(r.path.substring(r.path.lastIndexOf('/') + 1)));
	}

	// ---- seed: /files/ strings become URLs; every image name the seed holds gets a generated PNG
	private JsonElement seed(JsonElement e) throws IOException {
		if (e.isJsonObject()) {
			for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) en.setValue(seed(en.getValue()));
		} else if (e.isJsonArray()) {
			JsonArray a = e.getAsJsonArray();
			for (int i = 0; i < a.size(); i++) a.set(i, seed(a.get(i)));
		} else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
			String v = e.getAsString(), name = v.substring(v.lastIndexOf('/') + 1);
			if (!v.startsWith("/") || name.isEmpty()) return e;
			if (!files.containsKey(name)) files.put(name, name.endsWith(".png") || name.endsWith(".jpg") ? png(name)
					: ("<html><body>" + name + "</body></html>").getBytes(StandardCharsets.UTF_8));
			if (v.startsWith("/files/")) return new JsonPrimitive("http://www.dermapp.example:8080" + v);
		}
		return e;
	}

	static byte[] png(String seed) throws IOException {
		BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(seed.hashCode() | 0x404040));
		g.fillRect(0, 0, 64, 64);
		g.setColor(Color.WHITE);
		g.fillOval(16, 16, 32, 32);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	static byte[] thumb(byte[] b) {
		try {
			BufferedImage src = ImageIO.read(new ByteArrayInputStream(b));
			if (src == null || src.getWidth() <= 160) return b;
			int w = 160, h = Math.max(1, src.getHeight() * w / src.getWidth());
			BufferedImage t = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = t.createGraphics();
			g.drawImage(src, 0, 0, w, h, null);
			g.dispose();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(t, "jpg", out);
			return out.toByteArray();
		} catch (IOException e) {
			return b;
		}
	}

	static String ext(String filename) {
		int i = filename == null ? -1 : filename.lastIndexOf('.');
		return i < 0 ? "bin" : filename.substring(i + 1).toLowerCase();
	}

	Object file(String name) {
		byte[] b = files.get(name);
		if (b == null) throw new Fail("404", "文件不存在");
		return b;
	}

	// ---- route API
	public void route(String key, Handler h) { routes.put(key.startsWith("/") ? key : "/" + key, h); }

	public void prefix(String p, Handler h) { prefixes.put(p, h); }

	public JsonArray list(String name) {
		if (!data.has(name)) data.add(name, new JsonArray());
		return data.getAsJsonArray(name);
	}

	public JsonObject find(String list, String field, String value) {
		for (JsonElement e : list(list)) if (value != null && value.equals(str(e.getAsJsonObject(), field))) return e.getAsJsonObject();
		return null;
	}

	public JsonObject user(String userId) { return find("users", "userId", userId); }

	public static JsonObject pub(JsonObject user) {
		JsonObject c = user.deepCopy();
		c.remove("password");
		return c;
	}

	public static String str(JsonObject o, String f) {
		JsonElement e = o == null ? null : o.get(f);
		return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	public synchronized long nextId() { return ++ids; }

	public static long now() { return System.currentTimeMillis(); }

	/** Keeps the bytes and answers their URL on this server. */
	public synchronized String store(byte[] bytes, String ext, String host) {
		String name = "u" + nextId() + "." + ext;
		files.put(name, bytes);
		return "http://" + (host == null ? "www.dermapp.example:8080" : host) + "/files/" + name;
	}

	/** The SMS code last issued for the number (kept in a system property so every class loader sees it). */
	public static String lastCode(String mobile) { return System.getProperty("stubs.sms." + mobile); }

	public static void keepCode(String mobile, String code) {
		System.setProperty("stubs.sms." + mobile, code);
		System.out.println("短信网关: 发往 " + mobile + " 的验证码 " + code);
	}

	public static String envelope(String code, String msg, Object data, JsonObject extra) {
		JsonObject o = new JsonObject();
		o.addProperty("resultCode", code);
		o.addProperty("resultMsg", msg);
		if (data != null) o.add("data", data instanceof JsonElement ? (JsonElement) data : GSON.toJsonTree(data));
		if (extra != null) for (Map.Entry<String, JsonElement> en : extra.entrySet()) o.add(en.getKey(), en.getValue());
		return o.toString();
	}

	// ---- HTTP
	private void serve(HttpServer h) {
		h.createContext("/", this::handle);
		h.setExecutor(Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "stub-http"); t.setDaemon(true); return t; }));
		h.start();
	}

	private void handle(HttpExchange ex) throws IOException {
		Object out;
		int status = 200;
		try {
			Req r = new Req(this, ex);
			Handler h = lookup(r.path);
			if (h == null) {
				System.out.println("stub server: no route for " + ex.getRequestURI());
				status = 404;
				out = envelope("404", "接口不存在", null, null);
			} else {
				synchronized (this) { out = h.handle(r); }
			}
		} catch (Fail f) {
			if ("404".equals(f.code)) status = 404;
			out = envelope(f.code, f.getMessage(), null, null);
		} catch (Exception e) {
			e.printStackTrace();
			out = envelope("9999", "服务器错误：" + e, null, null);
		}
		byte[] b;
		if (out instanceof byte[]) {
			b = (byte[]) out;
			String p = ex.getRequestURI().getPath();
			ex.getResponseHeaders().set("Content-Type", p.endsWith(".png") ? "image/png" : p.endsWith(".jpg") ? "image/jpeg"
					: p.endsWith(".html") ? "text/html; charset=utf-8" : "application/octet-stream");
		} else {
			b = String.valueOf(out).getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		}
		ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
		try (OutputStream os = ex.getResponseBody()) { os.write(b); }
	}

	Handler lookup(String path) {
		for (String p = path; ; ) {
			Handler h = routes.get(p);
			if (h != null) return h;
			int i = p.indexOf('/', 1);
			if (i < 0) break;
			p = p.substring(i);
		}
		String best = null;
		for (String k : prefixes.keySet()) if (path.startsWith(k) && (best == null || k.length() > best.length())) best = k;
		return best == null ? null : prefixes.get(best);
	}

	// ---- chat socket on :10000: {"command":"LOGIN","token":…} registers the socket for that user
	private void startSocket() {
		ServerSocket ss;
		try {
			ss = new ServerSocket(10000, 50, InetAddress.getByName(ADDR));
		} catch (IOException e) {
			System.out.println("stub server: port 10000 not available: " + e);
			return;
		}
		daemon(() -> {
			while (true) {
				Socket c = ss.accept();
				daemon(() -> session(c));
			}
		});
	}

	private void session(Socket c) throws IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8));
		Writer w = new OutputStreamWriter(c.getOutputStream(), StandardCharsets.UTF_8);
		String uid = null;
		try {
			for (String line; (line = in.readLine()) != null; ) {
				JsonObject cmd = JsonParser.parseString(line).getAsJsonObject();
				if (!"LOGIN".equals(str(cmd, "command"))) continue;
				JsonObject u = find("users", "token", str(cmd, "token"));
				if (u == null) continue;
				uid = str(u, "userId");
				synchronized (sockets) { sockets.computeIfAbsent(uid, k -> new ArrayList<>()).add(w); }
			}
		} finally {
			synchronized (sockets) { if (uid != null) sockets.get(uid).remove(w); }
			c.close();
		}
	}

	/** Sends the JSON as one line to every chat socket the user has open. */
	public void push(String userId, JsonElement line) {
		synchronized (sockets) {
			for (Iterator<Writer> it = sockets.getOrDefault(userId, new ArrayList<>()).iterator(); it.hasNext(); ) {
				Writer w = it.next();
				try {
					w.write(line.toString() + "\n");
					w.flush();
				} catch (IOException e) {
					it.remove();
				}
			}
		}
	}

	interface IoRunnable { void run() throws IOException; }

	private static void daemon(IoRunnable r) {
		Thread t = new Thread(() -> { try { r.run(); } catch (IOException ignored) { } }, "stub-socket");
		t.setDaemon(true);
		t.start();
	}
}
