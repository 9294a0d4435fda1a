// Stand-in for the app's servers: the endpoints of the patients area (my patients, a patient's page and tags,
// a patient's appointments and consultations).
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class PatientsRoutes {
	static void register(StubServer s) {
		// the users who booked or consulted me, the latest first
		s.route("queryMyPatientList.htm", r -> {
			JsonObject me = r.me();
			String uid = StubServer.str(me, "userId");
			Map<String, JsonObject> patients = new LinkedHashMap<>();
			for (JsonObject a : newest(s.list("appointments"))) {
				String userId = StubServer.str(a, "userId");
				JsonObject u = s.user(userId);
				if (u == null || patients.containsKey(userId) || !(uid.equals(StubServer.str(a, "doctorId")) || uid.equals(StubServer.str(a, "acceptorId")))) continue;
				JsonObject p = new JsonObject();
				p.addProperty("userId", userId);
				p.addProperty("doctorId", uid);
				p.addProperty("nickName", StubServer.str(u, "nickName"));
				p.addProperty("doctorName", StubServer.str(me, "name"));
				p.addProperty("vartar", StubServer.str(u, "avatar"));
				p.add("gender", u.get("gender"));
				p.add("gmtCreateTime", a.get("gmtCreateTime"));
				patients.put(userId, p);
			}
			return r.ok(r.page(patients.values(), "userId"));
		});
		s.route("queryUserDetail.htm", r -> {
			r.me();
			JsonObject u = s.user(r.p("userId"));
			if (u == null) return r.fail("1020", "用户不存在");
			JsonObject d = StubServer.pub(u);
			d.remove("token");
			String birthday = StubServer.str(u, "birthday");
			d.addProperty("birthday", birthday == null ? 0 : new SimpleDateFormat("yyyy-MM-dd").parse(birthday).getTime());
			int consult = 0, appt = 0, question = 0;
			for (JsonElement e : s.list("appointments")) {
				JsonObject a = e.getAsJsonObject();
				if (!StubServer.str(u, "userId").equals(StubServer.str(a, "userId"))) continue;
				if (a.get("serviceType").getAsInt() == 2) consult++;
				else appt++;
			}
			for (JsonElement e : s.list("questions")) if (StubServer.str(u, "userId").equals(StubServer.str(e.getAsJsonObject(), "userId"))) question++;
			d.addProperty("consultCount", consult);
			d.addProperty("apptCount", appt);
			d.addProperty("questionCount", question);
			if (!d.has("tags")) d.add("tags", new JsonArray());
			return r.ok(d);
		});
		// the tags chosen replace the user's tags
		s.route("addTagToUser.htm", r -> {
			r.me();
			JsonObject u = s.user(r.p("userId"));
			if (u == null) return r.fail("1020", "用户不存在");
			JsonArray tags = new JsonArray();
			for (String id : r.p("tagsId", "").split(",")) {
				JsonObject tag = s.find("tags", "id", id);
				if (tag == null) return r.fail("1021", "标签不存在");
				JsonObject t = new JsonObject();
				t.addProperty("id", String.valueOf(s.nextId()));
				t.addProperty("userId", StubServer.str(u, "userId"));
				t.addProperty("tagId", id);
				t.addProperty("tagName", StubServer.str(tag, "name"));
				t.addProperty("name", StubServer.str(tag, "name"));
				t.addProperty("gmtCreateTime", StubServer.now());
				tags.add(t);
			}
			u.add("tags", tags);
			return r.ok(tags);
		});
		s.route("queryUserApptList.htm", r -> {
			r.me();
			String userId = r.p("userId", ""), type = r.p("serviceType", "");
			List<String> status = Arrays.asList(r.p("status", "0,1,2,3,4").split(","));
			List<JsonObject> out = new ArrayList<>();
			for (JsonObject a : newest(s.list("appointments"))) {
				if (userId.equals(StubServer.str(a, "userId")) && (type.isEmpty() || type.equals(StubServer.str(a, "serviceType")))
						&& status.contains(StubServer.str(a, "status"))) out.add(a);
			}
			return r.ok(r.page(out));
		});
	}

	static List<JsonObject> newest(JsonArray items) {
		List<JsonObject> l = new ArrayList<>();
		for (JsonElement e : items) l.add(e.getAsJsonObject());
		l.sort((a, b) -> Long.compare(b.get("gmtCreateTime").getAsLong(), a.get("gmtCreateTime").getAsLong()));
		return l;
	}
}
