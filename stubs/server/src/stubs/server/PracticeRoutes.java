// Stand-in for the app's servers: the endpoints of the practice area: the weekly schedule (stored in `calendars`,
// read back by getDoctorCalendar.htm), service prices (kept on the user), practice hospitals, reply phrases.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class PracticeRoutes {
	static void register(StubServer s) {
		// the 14 half-days in list order: week 1 (Monday) morning, afternoon, ... week 7 afternoon
		s.route("setDoctorCalendar.htm", r -> {
			String me = r.uid();
			String[] hospital = r.p("hospital", "").split(","), branch = r.p("branch", "").split(","), work = r.p("workFlag", "").split(",");
			if (hospital.length != 14 || branch.length != 14 || work.length != 14) return r.fail("1101", "出诊日程须包含一周的14个时段");
			JsonArray rows = new JsonArray();
			for (int i = 0; i < 14; i++) {
				JsonObject h = s.find("hospitals", "id", hospital[i]), b = s.find("departments", "id", branch[i]);
				boolean works = "1".equals(work[i]);
				if (works && (h == null || b == null || !hospital[i].equals(StubServer.str(b, "hospitalId")))) return r.fail("1102", "请选择出诊医院和科室");
				JsonObject c = new JsonObject();
				c.addProperty("id", String.valueOf(s.nextId()));
				c.addProperty("userId", me);
				c.addProperty("week", i / 2 + 1);
				c.addProperty("dayFlag", i % 2 + 1);
				c.addProperty("dayFlagStr", i % 2 == 0 ? "上午" : "下午");
				c.addProperty("workFlag", works ? 1 : 0);
				c.addProperty("hospitalId", h == null ? null : hospital[i]);
				c.addProperty("hospitalName", StubServer.str(h, "name"));
				c.addProperty("branchId", b == null ? null : branch[i]);
				c.addProperty("branchName", StubServer.str(b, "name"));
				rows.add(c);
			}
			mine(s, "calendars", me).forEach(c -> s.list("calendars").remove(c));
			s.list("calendars").addAll(rows);
			return r.ok(null);
		});
		// prices as multipart text parts; empty = the service is not offered (-1)
		s.route("modifyMySetting.htm", r -> {
			JsonObject u = r.me();
			for (String f : new String[] { "consultPrice", "servicePrice" }) {
				if (!r.has(f)) continue;
				String v = r.p(f, "-1").trim();
				if (!v.matches("-1|\\d+(\\.\\d{1,2})?")) return r.fail("1103", "请输入正确的价格");
				u.addProperty(f, v);
			}
			return r.ok(StubServer.pub(u));
		});
		s.route("queryFrequentHospitalList.htm", r -> r.ok(r.page(mine(s, "frequentHospitals", r.uid()))));
		s.route("addFrequentHospital.htm", r -> {
			String me = r.uid();
			JsonObject h = s.find("hospitals", "id", r.p("hospitalId")), b = s.find("departments", "id", r.p("branchId"));
			if (h == null || b == null || !r.p("hospitalId").equals(StubServer.str(b, "hospitalId"))) return r.fail("1104", "医院或科室不存在");
			JsonArray have = mine(s, "frequentHospitals", me);
			have.add(r.me());
			for (JsonElement f : have)
				if (r.p("branchId").equals(StubServer.str(f.getAsJsonObject(), "branchId"))) return r.fail("1105", "该医院科室已在坐诊医院中");
			JsonObject f = new JsonObject();
			f.addProperty("id", String.valueOf(s.nextId()));
			f.addProperty("userId", me);
			f.addProperty("hospitalId", r.p("hospitalId"));
			f.addProperty("hospitalName", StubServer.str(h, "name"));
			f.addProperty("branchId", r.p("branchId"));
			f.addProperty("branchName", StubServer.str(b, "name"));
			f.addProperty("gmtCreateTime", StubServer.now());
			s.list("frequentHospitals").add(f);
			return r.ok(f);
		});
		s.route("delFrequentHospital.htm", r -> del(s, r, "frequentHospitals", "该医院不在常用列表中，不能删除"));
		s.route("queryDoctorPhraseList.htm", r -> r.ok(r.page(mine(s, "phrases", r.uid()))));
		s.route("addDoctorPhrase.htm", r -> {
			String me = r.uid(), content = r.p("content", "").trim();
			if (content.isEmpty()) return r.fail("1106", "请输入回复内容");
			JsonObject p = new JsonObject();
			p.addProperty("id", String.valueOf(s.nextId()));
			p.addProperty("userId", me);
			p.addProperty("content", content);
			p.addProperty("gmtCreateTime", StubServer.now());
			s.list("phrases").add(p);
			return r.ok(p);
		});
		s.route("delDoctorPhrase.htm", r -> del(s, r, "phrases", "该常用回复不存在"));
	}

	/** The records of the list that belong to the user, in stored order. */
	static JsonArray mine(StubServer s, String list, String userId) {
		JsonArray out = new JsonArray();
		for (JsonElement e : s.list(list)) if (userId.equals(StubServer.str(e.getAsJsonObject(), "userId"))) out.add(e);
		return out;
	}

	/** Deletes the user's record whose id is the request's id. */
	static String del(StubServer s, Req r, String list, String missing) {
		for (JsonElement e : mine(s, list, r.uid()))
			if (r.p("id", "").equals(StubServer.str(e.getAsJsonObject(), "id"))) {
				s.list(list).remove(e);
				return r.ok(null);
			}
		return r.fail("1107", missing);
	}
}
