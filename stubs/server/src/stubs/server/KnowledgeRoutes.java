// Stand-in for the app's servers: the endpoints of the knowledge area (tngou's disease and drug library through the
// ApiStore, i-md.com's literature, health articles, disease categories and their doctors, in-house medicines).
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

final class KnowledgeRoutes {
	static void register(StubServer s) {
		// tngou (apis.baidu.com/tngou/...): {status, total, list|tngou}, paged by page/rows
		s.route("disease/department", r -> tngou(r, "list", filter(s.list("tngouDiseases"), d -> r.p("id", "").equals(StubServer.str(d, "departmentId")))));
		s.route("drug/list", r -> tngou(r, "tngou", filter(s.list("tngouDrugs"), d -> r.p("id", "").equals(StubServer.str(d, "classId")))));
		// the keyword arrives as the UTF-8 bytes of the typed text, which Req decodes; type=message also searches the text
		s.route("drug/search", r -> {
			String k = r.p("keyword", "").trim(), where = "message".equals(r.p("type")) ? "name,description,message" : "name";
			List<JsonObject> found = filter(s.list("tngouDrugs"), d -> {
				for (String f : where.split(",")) if (!k.isEmpty() && String.valueOf(StubServer.str(d, f)).contains(k)) return true;
				return false;
			});
			if (found.isEmpty()) return tngouFail("没有找到相关药品");
			return tngou(r, "tngou", found);
		});
		s.route("drug/show", r -> {
			JsonObject d = s.find("tngouDrugs", "id", r.p("id"));
			if (d == null) return tngouFail("药品不存在");
			d = d.deepCopy();
			d.addProperty("status", true);
			return d.toString();
		});

		// i-md.com: {status, message, data}; a token per request, checked by the other calls
		s.route("auth/get_access_token", r -> {
			if (r.p("username", "").isEmpty()) return imd(false, "用户名不能为空", null);
			JsonObject t = new JsonObject();
			t.addProperty("token", "imd-" + s.nextId());
			t.addProperty("username", r.p("username"));
			s.list("imdTokens").add(t);
			return imd(true, "", t.get("token"));
		});
		s.route("api/v1/docs", r -> {
			if (s.find("imdTokens", "token", r.p("access_token")) == null) return imd(false, "access_token无效", null);
			String q = r.p("q", "").trim();
			List<JsonObject> found = filter(s.list("imdDocs"), d -> {
				for (JsonElement k : d.getAsJsonArray("keywords")) if (q.contains(k.getAsString())) return true;
				return !q.isEmpty() && (StubServer.str(d, "title") + StubServer.str(d, "description") + StubServer.str(d, "journal")).contains(q);
			});
			if (found.isEmpty()) return imd(false, "没有找到相关文献", null);
			int size = 10, from = (Math.max(1, r.i("pn", 1)) - 1) * size;
			JsonObject data = new JsonObject();
			data.add("docs", StubServer.GSON.toJsonTree(found.subList(Math.min(from, found.size()), Math.min(from + size, found.size()))));
			data.addProperty("total", found.size());
			return imd(true, "", data);
		});
		// records the request (the stand-in sends no mail)
		s.route("docs/send", r -> {
			if (s.find("imdTokens", "token", r.p("access_token")) == null) return imd(false, "access_token无效", null);
			if (s.find("imdDocs", "id", r.p("id")) == null) return imd(false, "文献不存在", null);
			if (!r.p("mail", "").matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+")) return imd(false, "邮箱格式不正确", null);
			JsonObject m = new JsonObject();
			m.addProperty("mail", r.p("mail"));
			m.addProperty("id", r.p("id"));
			m.addProperty("gmtCreateTime", StubServer.now());
			s.list("imdSends").add(m);
			return imd(true, "文献已发送", null);
		});

		// own server
		s.route("queryArticleList.htm", r -> {
			String cat = r.p("categoryId", "0");
			return r.ok(r.page(filter(s.list("articles"), a -> r.p("diseaseId", "").equals(StubServer.str(a, "diseaseId"))
					&& ("0".equals(cat) || cat.equals(StubServer.str(a, "categoryId")))
					&& (!r.has("permissions") || r.p("permissions").equals(StubServer.str(a, "permissions"))))));
		});
		s.route("queryDiseases.htm", r -> {
			JsonObject d = s.find("diseaseCategories", "id", r.p("id"));
			return d == null ? r.fail("1050", "疾病分类不存在") : r.ok(d);
		});
		// certified doctors treating the disease, the newest (largest id) first, below fromId
		s.route("queryDoctorList.htm", r -> {
			long below = Long.parseLong(r.p("fromId", "0"));
			List<JsonObject> out = new ArrayList<>();
			for (JsonElement e : s.list("users")) {
				JsonObject u = e.getAsJsonObject();
				if (!"2".equals(StubServer.str(u, "isPass")) || (below > 0 && u.get("userId").getAsLong() >= below) || !u.has("diseases")) continue;
				for (JsonElement d : u.getAsJsonArray("diseases")) {
					if (r.p("diseasesId", "").equals(StubServer.str(d.getAsJsonObject(), "id"))) out.add(DoctorsRoutes.doctor(s, r, u));
				}
			}
			out.sort((a, b) -> Long.compare(b.get("userId").getAsLong(), a.get("userId").getAsLong()));
			return r.ok(out.subList(0, Math.min(out.size(), r.i("size", 20))));
		});
		s.route("queryMedicineList.htm", r -> r.ok(r.page(filter(s.list("medicines"), m -> m.get("status").getAsInt() == 1))));
		s.route("queryMedicineDetail.htm", r -> {
			JsonObject m = s.find("medicines", "id", r.p("medicineId"));
			return m == null ? r.fail("1051", "药品不存在") : r.ok(m);
		});
	}

	static List<JsonObject> filter(JsonArray items, java.util.function.Predicate<JsonObject> p) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonElement e : items) if (p.test(e.getAsJsonObject())) out.add(e.getAsJsonObject());
		return out;
	}

	static String tngou(Req r, String field, List<JsonObject> items) {
		JsonObject o = new JsonObject();
		o.addProperty("status", true);
		o.addProperty("total", items.size());
		o.add(field, r.page(items));
		return o.toString();
	}

	static String tngouFail(String msg) {
		JsonObject o = new JsonObject();
		o.addProperty("status", false);
		o.addProperty("msg", msg);
		return o.toString();
	}

	static String imd(boolean ok, String message, Object data) {
		JsonObject o = new JsonObject();
		o.addProperty("status", ok);
		o.addProperty("message", message);
		if (data != null) o.add("data", data instanceof JsonElement ? (JsonElement) data : StubServer.GSON.toJsonTree(data));
		return o.toString();
	}
}
