// Stand-in for the app's servers: the endpoints of the doctors area (finding doctors, a doctor's profile, following,
// expert groups).
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

final class DoctorsRoutes {
	static void register(StubServer s) {
		// certified doctors of the department, the nearest first, with their distance in metres
		s.route("queryDoctorByLocation.htm", r -> {
			double lon = Double.parseDouble(r.p("longitude", "0")), lat = Double.parseDouble(r.p("latitude", "0"));
			List<JsonObject> out = doctors(s, r, u -> u.has("latitude") && u.has("longitude"));
			for (JsonObject d : out) {
				JsonObject u = s.user(StubServer.str(d, "userId"));
				d.addProperty("distance", String.valueOf(Math.round(metres(lat, lon, u.get("latitude").getAsDouble(), u.get("longitude").getAsDouble()))));
			}
			out.sort((a, b) -> Long.compare(a.get("distance").getAsLong(), b.get("distance").getAsLong()));
			return r.ok(r.page(out, "userId"));
		});
		// certified doctors of the department whose hospital lies in the city (or province, or district)
		s.route("queryDoctorByCity2.htm", r -> {
			String city = r.p("cityId", "");
			if (city.isEmpty()) return r.fail("1030", "请选择城市");
			return r.ok(r.page(doctors(s, r, u -> {
				JsonObject h = s.find("hospitals", "id", StubServer.str(u, "hospitalId"));
				return h == null ? city.equals(StubServer.str(u, "city"))
						: city.equals(StubServer.str(h, "city")) || city.equals(StubServer.str(h, "province")) || city.equals(StubServer.str(h, "district"));
			}), "userId"));
		});
		s.route("searchDoctor.htm", r -> {
			String name = r.p("name", "").trim();
			if (name.isEmpty()) return r.fail("1031", "请输入要搜索的医生的姓名");
			return r.ok(r.page(doctors(s, r, u -> StubServer.str(u, "name").contains(name)), "userId"));
		});
		s.route("queryDoctorDetail.htm", r -> {
			JsonObject u = s.user(r.p("userId"));
			if (u == null || !"2".equals(StubServer.str(u, "userType"))) return r.fail("1032", "医生不存在");
			JsonObject d = doctor(s, r, u);
			JsonArray remarks = new JsonArray();
			for (JsonObject m : PatientsRoutes.newest(s.list("remarks"))) if (StubServer.str(u, "userId").equals(StubServer.str(m, "doctorId"))) remarks.add(m);
			d.add("remarkList", remarks);
			return r.ok(d);
		});
		s.route("submitConcerns.htm", r -> {
			String me = r.uid();
			JsonObject u = s.user(r.p("userId"));
			if (u == null) return r.fail("1032", "医生不存在");
			if (concern(s, me, r.p("userId")) != null) return r.fail("1033", "您已经关注了该医生");
			JsonObject c = new JsonObject();
			c.addProperty("userId", me);
			c.addProperty("doctorId", r.p("userId"));
			c.addProperty("gmtCreateTime", StubServer.now());
			s.list("concerns").add(c);
			u.addProperty("attentionCount", count(u, "attentionCount") + 1);
			return r.ok(null);
		});
		s.route("cancelConcerns.htm", r -> {
			JsonObject c = concern(s, r.uid(), r.p("userId"));
			if (c == null) return r.fail("1034", "您还没有关注该医生");
			s.list("concerns").remove(c);
			JsonObject u = s.user(r.p("userId"));
			u.addProperty("attentionCount", Math.max(0, count(u, "attentionCount") - 1));
			return r.ok(null);
		});
		s.route("getMyConcernsDoctorList.htm", r -> {
			String me = r.uid();
			List<JsonObject> out = new ArrayList<>();
			for (JsonElement e : s.list("concerns")) {
				JsonObject c = e.getAsJsonObject(), u = s.user(StubServer.str(c, "doctorId"));
				if (me.equals(StubServer.str(c, "userId")) && u != null) out.add(doctor(s, r, u));
			}
			return r.ok(r.page(out, "userId"));
		});

		// expert groups: a record {ownerId, memberId, type 0 = the owner invited / 1 = the member applied,
		// status 1 pending / 2 joined / 3 refused}. The groups I am in show their owners, my group its members.
		s.route("myJoinExpertGroupList.htm", r -> r.ok(r.page(groups(s, r.uid(), "memberId", "ownerId"), "userId")));
		s.route("getExpertGroupMemberList.htm", r -> r.ok(r.page(groups(s, r.uid(), "ownerId", "memberId"), "userId")));
		s.route("inviteDocJoinExpertGroup.htm", r -> join(s, r, r.uid(), r.p("userId"), 0));
		s.route("applyJoinExpertGroup.htm", r -> join(s, r, r.p("userId"), r.uid(), 1));
		s.route("updExpertGroupMemberStatus.htm", r -> answer(s, r, record(s, r.uid(), r.p("userId")), 1, "没有待处理的入组申请"));
		s.route("accptOrRejectJoinExpertGroup.htm", r -> answer(s, r, record(s, r.p("userId"), r.uid()), 0, "没有待处理的入组邀请"));
		s.route("delExpertGroupMember.htm", r -> leave(s, r, record(s, r.uid(), r.p("userId")), "该医生不在您的专家组"));
		s.route("quitExpertGroup.htm", r -> leave(s, r, record(s, r.p("userId"), r.uid()), "您不在该专家组"));
	}

	/** The doctor as DoctorBean reads it, prices as the server writes numbers ("50.0"), with myConcern for the asker. */
	static JsonObject doctor(StubServer s, Req r, JsonObject u) {
		JsonObject d = new JsonObject();
		for (String f : new String[] { "userId", "name", "description", "avatar", "gender", "professionalId", "professional", "hospitalId",
				"hospital", "branchId", "branch", "city", "attentionCount", "gmtCreateTime" }) if (u.has(f)) d.add(f, u.get(f));
		for (String f : new String[] { "servicePrice", "consultPrice" }) d.addProperty(f, String.valueOf(Double.parseDouble(StubServer.str(u, f) == null ? "-1" : StubServer.str(u, f))));
		int remarks = 0;
		for (JsonElement e : s.list("remarks")) if (StubServer.str(u, "userId").equals(StubServer.str(e.getAsJsonObject(), "doctorId"))) remarks++;
		d.addProperty("remarkCount", remarks);
		JsonObject me = r.user();
		d.addProperty("myConcern", me != null && concern(s, StubServer.str(me, "userId"), StubServer.str(u, "userId")) != null ? 1 : 0);
		return d;
	}

	/** Certified doctors (not the asker) of the request's department (diseaseId, empty = all) that pass the filter. */
	static List<JsonObject> doctors(StubServer s, Req r, Predicate<JsonObject> filter) {
		String disease = r.p("diseaseId", ""), me = r.user() == null ? "" : StubServer.str(r.user(), "userId");
		List<JsonObject> out = new ArrayList<>();
		for (JsonElement e : s.list("users")) {
			JsonObject u = e.getAsJsonObject();
			if (!"2".equals(StubServer.str(u, "isPass")) || me.equals(StubServer.str(u, "userId")) || !filter.test(u)) continue;
			boolean treats = disease.isEmpty();
			for (JsonElement di : u.has("diseases") ? u.getAsJsonArray("diseases") : new JsonArray()) treats |= disease.equals(StubServer.str(di.getAsJsonObject(), "id"));
			if (treats) out.add(doctor(s, r, u));
		}
		return out;
	}

	static double metres(double lat1, double lon1, double lat2, double lon2) {
		double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2), dp = p2 - p1, dl = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	static int count(JsonObject u, String f) {
		return u.has(f) ? u.get(f).getAsInt() : 0;
	}

	static JsonObject concern(StubServer s, String userId, String doctorId) {
		for (JsonElement e : s.list("concerns")) {
			JsonObject c = e.getAsJsonObject();
			if (userId.equals(StubServer.str(c, "userId")) && String.valueOf(doctorId).equals(StubServer.str(c, "doctorId"))) return c;
		}
		return null;
	}

	static JsonObject record(StubServer s, String ownerId, String memberId) {
		for (JsonElement e : s.list("expertGroups")) {
			JsonObject g = e.getAsJsonObject();
			if (String.valueOf(ownerId).equals(StubServer.str(g, "ownerId")) && String.valueOf(memberId).equals(StubServer.str(g, "memberId"))) return g;
		}
		return null;
	}

	/** The records where I am `mine`, each as the other doctor (`other`) with the record's type and status. */
	static List<JsonObject> groups(StubServer s, String me, String mine, String other) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonElement e : s.list("expertGroups")) {
			JsonObject g = e.getAsJsonObject(), u = s.user(StubServer.str(g, other));
			if (!me.equals(StubServer.str(g, mine)) || u == null) continue;
			JsonObject b = new JsonObject();
			for (String f : new String[] { "userId", "name", "professional", "branch", "hospital", "avatar" }) b.add(f, u.get(f));
			for (String f : new String[] { "description", "status", "type", "gmtCreateTime" }) b.add(f, g.get(f));
			out.add(b);
		}
		return out;
	}

	static String join(StubServer s, Req r, String ownerId, String memberId, int type) {
		JsonObject other = s.user(r.p("userId"));
		if (other == null || !"2".equals(StubServer.str(other, "isPass"))) return r.fail("1040", "该医生不存在或未通过认证");
		if (ownerId.equals(memberId)) return r.fail("1041", "不能加入自己的专家组");
		JsonObject g = record(s, ownerId, memberId);
		if (g != null && g.get("status").getAsInt() != 3) return r.fail("1042", g.get("status").getAsInt() == 2 ? "已经在该专家组中" : "已有待处理的邀请或申请");
		if (g != null) s.list("expertGroups").remove(g);
		g = new JsonObject();
		g.addProperty("id", String.valueOf(s.nextId()));
		g.addProperty("ownerId", ownerId);
		g.addProperty("memberId", memberId);
		g.addProperty("type", type);
		g.addProperty("status", 1);
		g.addProperty("description", "");
		g.addProperty("gmtCreateTime", StubServer.now());
		s.list("expertGroups").add(g);
		return r.ok(null);
	}

	/** Agree (status 2) or refuse (status 3) a pending record of the given type: invitations are answered by the member, applications by the owner. */
	static String answer(StubServer s, Req r, JsonObject g, int type, String none) {
		int status = r.i("status", 0);
		if (status != 2 && status != 3) return r.fail("1043", "状态不正确");
		if (g == null || g.get("status").getAsInt() != 1 || g.get("type").getAsInt() != type) return r.fail("1044", none);
		g.addProperty("status", status);
		return r.ok(null);
	}

	static String leave(StubServer s, Req r, JsonObject g, String none) {
		if (g == null) return r.fail("1045", none);
		s.list("expertGroups").remove(g);
		return r.ok(null);
	}
}
