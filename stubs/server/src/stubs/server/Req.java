// Stand-in for the app's servers: one request as the route handlers see it (see StubServer's header).
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.*;

public class Req {
	public final StubServer s;
	public final String method, path, host;
	public final Map<String, String> params = new LinkedHashMap<>();
	public final List<StubServer.Part> files = new ArrayList<>();
	final String token;

	Req(StubServer s, HttpExchange ex) throws IOException {
		this.s = s;
		method = ex.getRequestMethod();
		path = ex.getRequestURI().getPath();
		host = ex.getRequestHeaders().getFirst("Host");
		form(ex.getRequestURI().getRawQuery());
		byte[] body = ex.getRequestBody().readAllBytes();
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("multipart/")) multipart(body, type.replaceAll("(?s).*boundary=\"?([^\";]+)\"?.*", "$1"));
		else if (body.length > 0) form(new String(body, StandardCharsets.UTF_8));
		String t = ex.getRequestHeaders().getFirst("U2_TOKEN");
		token = t != null && !t.isEmpty() && !"null".equals(t) ? t : params.get("token");
	}

	private void form(String q) {
		if (q == null || q.isEmpty()) return;
		for (String kv : q.split("&")) {
			if (kv.isEmpty()) continue;
			int i = kv.indexOf('=');
			params.put(dec(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : dec(kv.substring(i + 1)));
		}
	}

	private static String dec(String v) {
		try {
			return URLDecoder.decode(v, "UTF-8");
		} catch (Exception e) {
			return v;
		}
	}

	private void multipart(byte[] b, String boundary) {
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int at = indexOf(b, delim, 0);
		while (at >= 0) {
			int start = at + delim.length;
			if (start + 1 < b.length && b[start] == '-' && b[start + 1] == '-') break;
			start += 2; // CRLF
			int headEnd = indexOf(b, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (headEnd < 0) break;
			int next = indexOf(b, delim, headEnd + 4);
			if (next < 0) break;
			String head = new String(b, start, headEnd - start, StandardCharsets.UTF_8);
			byte[] content = Arrays.copyOfRange(b, headEnd + 4, Math.max(headEnd + 4, next - 2));
			String name = attr(head, "name"), filename = attr(head, "filename");
			if (filename == null) {
				params.put(name, new String(content, StandardCharsets.UTF_8));
			} else {
				StubServer.Part p = new StubServer.Part();
				p.name = name;
				p.filename = filename;
				p.type = head.replaceAll("(?is).*content-type:\\s*([^\\r\\n;]+).*", "$1");
				p.bytes = content;
				files.add(p);
			}
			at = next;
		}
	}

	private static String attr(String head, String key) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
		return m.find() ? m.group(1) : null;
	}

	private static int indexOf(byte[] b, byte[] k, int from) {
		outer:
		for (int i = Math.max(0, from); i <= b.length - k.length; i++) {
			for (int j = 0; j < k.length; j++) if (b[i + j] != k[j]) continue outer;
			return i;
		}
		return -1;
	}

	// ---- parameters
	public String p(String name) { return params.get(name); }

	public String p(String name, String def) {
		String v = params.get(name);
		return v == null || v.isEmpty() ? def : v;
	}

	public int i(String name, int def) {
		try {
			return Integer.parseInt(params.get(name).trim());
		} catch (Exception e) {
			return def;
		}
	}

	public boolean has(String name) { return params.containsKey(name); }

	/** Stores an uploaded file and answers its URL. */
	public String url(StubServer.Part p) { return s.store(p.bytes, StubServer.ext(p.filename), host); }

	// ---- user
	public JsonObject user() { return token == null ? null : s.find("users", "token", token); }

	public JsonObject me() {
		JsonObject u = user();
		if (u == null) throw new StubServer.Fail("1001", "请先登录");
		return u;
	}

	public String uid() { return StubServer.str(me(), "userId"); }

	// ---- answers
	public String ok(Object data) { return StubServer.envelope("0000", "成功", data, null); }

	public String ok(Object data, JsonObject extra) { return StubServer.envelope("0000", "成功", data, extra); }

	public String fail(String code, String msg) { return StubServer.envelope(code, msg, null, null); }

	/** The slice of items the request asks for (fromId/size, page/rows, page/pagesize, pageIndex/pageSize). */
	public JsonArray page(Iterable<? extends JsonElement> items) { return page(items, "id"); }

	/** As page(items), with fromId naming the item whose idField has that value (e.g. "msgId"). */
	public JsonArray page(Iterable<? extends JsonElement> items, String idField) {
		List<JsonElement> all = new ArrayList<>();
		for (JsonElement e : items) all.add(e);
		int from = 0, size = all.size();
		if (has("fromId")) {
			String id = p("fromId", "0");
			if (!"0".equals(id)) {
				from = all.size();
				for (int k = 0; k < all.size(); k++) if (id.equals(StubServer.str(all.get(k).getAsJsonObject(), idField))) from = k + 1;
			}
			size = i("size", 20);
		} else if (has("page") || has("pageIndex")) {
			size = i("rows", i("pagesize", i("pageSize", 20)));
			from = (Math.max(1, i("page", i("pageIndex", 1))) - 1) * size;
		}
		JsonArray out = new JsonArray();
		for (int k = from; k < all.size() && k < from + size; k++) out.add(all.get(k));
		return out;
	}
}
