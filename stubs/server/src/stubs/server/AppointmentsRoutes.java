// Stand-in for the app's servers: the endpoints of the appointments area.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

final class AppointmentsRoutes {
	static void register(StubServer s) {
		// The signed-in doctor's appointments (serviceType 1) or consultations (2) in the listed statuses, newest first.
		s.route("myDoctorAppointmentList.htm", r -> {
			String me = r.uid(), type = r.p("serviceType", "1");
			List<String> statuses = Arrays.asList(r.p("status", "").split(","));
			List<JsonObject> out = new ArrayList<>();
			for (JsonElement e : s.list("appointments")) {
				JsonObject a = e.getAsJsonObject();
				if (mine(a, me) && type.equals(StubServer.str(a, "serviceType")) && statuses.contains(StubServer.str(a, "status"))) out.add(a);
			}
			out.sort((a, b) -> Long.compare(b.get("gmtCreateTime").getAsLong(), a.get("gmtCreateTime").getAsLong()));
			return r.ok(r.page(out));
		});
		// By ?apptId= (its doctor, acceptor or patient) or by the patient's ?serviceCode= (the doctor's own accepted appointment).
		s.route("getAppointmentDetail.htm", r -> {
			String me = r.uid();
			if (r.has("serviceCode")) {
				JsonObject a = s.find("appointments", "serviceCode", r.p("serviceCode", "").trim());
				if (a == null || r.p("serviceCode", "").trim().isEmpty() || !mine(a, me)) return r.fail("1041", "无效的服务码");
				return r.ok(a);
			}
			JsonObject a = s.find("appointments", "id", r.p("apptId"));
			if (a == null || !mine(a, me) && !me.equals(StubServer.str(a, "userId"))) return r.fail("1040", "预约不存在");
			return r.ok(a);
		});
		// The doctor's weekly schedule (week 1 = Monday), Monday morning first; the screens work out the dates.
		// Empty while nothing is stored, so that they offer their defaults; half-days left out come back as days off.
		s.route("getDoctorCalendar.htm", r -> {
			JsonObject doctor = s.user(r.p("doctorId"));
			if (doctor == null) return r.fail("1032", "医生不存在");
			JsonArray out = new JsonArray();
			boolean stored = false;
			for (int week = 1; week <= 7; week++) {
				for (int half = 1; half <= 2; half++) {
					JsonObject slot = null;
					for (JsonElement e : s.list("calendars")) {
						JsonObject c = e.getAsJsonObject();
						if (r.p("doctorId").equals(StubServer.str(c, "userId")) && ("" + week).equals(StubServer.str(c, "week"))
								&& ("" + half).equals(StubServer.str(c, "dayFlag"))) slot = c.deepCopy();
					}
					stored |= slot != null;
					if (slot == null) {
						slot = new JsonObject();
						slot.addProperty("userId", r.p("doctorId"));
						slot.addProperty("week", week);
						slot.addProperty("dayFlag", half);
						slot.addProperty("workFlag", 0);
						slot.add("hospitalId", doctor.get("hospitalId"));
						slot.add("hospitalName", doctor.get("hospital"));
						slot.add("branchId", doctor.get("branchId"));
						slot.add("branchName", doctor.get("branch"));
					}
					out.add(slot);
				}
			}
			return r.ok(stored ? out : new JsonArray());
		});
		// The doctor moves an item on: 2 accept (status 1), 3 finish (status 2), 4 refuse with a reason and maybe a recommended doctor (status 1).
		s.route("setAppointmentStatus.htm", r -> {
			JsonObject a = own(s, r);
			int status = r.i("status", -1), now = a.get("status").getAsInt();
			if (status == 2 || status == 4 ? now != 1 : status != 3 || now != 2) return r.fail("1043", "该预约当前状态不能进行此操作");
			if (status == 2 && a.get("serviceType").getAsInt() == 1) {
				if (given(r, "appointmentDate") == null) return r.fail("1044", "请选择就诊时间");
				a.addProperty("appointmentDate", given(r, "appointmentDate"));
				a.addProperty("dayFlag", r.i("dayFlag", 1));
				JsonObject hosp = s.find("hospitals", "id", given(r, "hospitalId")), branch = s.find("departments", "id", given(r, "branchId"));
				if (hosp != null) {
					a.add("hospId", hosp.get("id"));
					a.add("hospitalId", hosp.get("id"));
					a.add("hospName", hosp.get("name"));
					a.add("visitAddress", hosp.get("address"));
				}
				if (branch != null) {
					a.add("branchId", branch.get("id"));
					a.add("branchName", branch.get("name"));
				}
				a.addProperty("serviceCode", "SC" + StubServer.str(a, "id"));
			} else if (status == 2 && (StubServer.str(a, "sessionId") == null || StubServer.str(a, "sessionId").isEmpty())) {
				JsonObject session = new JsonObject();
				JsonArray members = new JsonArray();
				members.add(StubServer.str(a, "doctorId"));
				members.add(StubServer.str(a, "userId"));
				session.addProperty("sessionId", String.valueOf(s.nextId()));
				session.add("apptId", a.get("id"));
				session.add("members", members);
				s.list("chatSessions").add(session);
				a.add("sessionId", session.get("sessionId"));
			}
			if (status == 4) {
				if (given(r, "refuseReason") == null) return r.fail("1045", "请填写拒绝原因");
				a.addProperty("refuseReason", given(r, "refuseReason"));
				JsonObject d = s.user(given(r, "rcmdDocId"));
				if (d != null) {
					a.add("rcmdDocId", d.get("userId"));
					a.add("rcmdDocName", d.get("name"));
					a.add("rcmdDocAvatar", d.get("avatar"));
					a.add("rcmdHospId", d.get("hospitalId"));
					a.add("rcmdHospName", d.get("hospital"));
					a.add("rcmdDocPrfs", d.get("professional"));
				}
			}
			a.addProperty("status", status);
			a.addProperty("gmtModifyTime", StubServer.now());
			return r.ok(a);
		});
		// Deletes an unpaid item (?apptId=); it then reads as status 9.
		s.route("delMyAppointment.htm", r -> {
			JsonObject a = own(s, r);
			if (a.get("status").getAsInt() != 0) return r.fail("1046", "只能删除未支付的预约");
			a.addProperty("status", 9);
			a.addProperty("gmtModifyTime", StubServer.now());
			return r.ok(a.get("id"));
		});
		// The payment of an appointment or consultation, from its state: unpaid while status 0.
		s.route("queryPayInfo.htm", r -> {
			String me = r.uid();
			JsonObject a = s.find("appointments", "id", r.p("serviceId"));
			if (a == null || !mine(a, me) && !me.equals(StubServer.str(a, "userId"))) return r.fail("1040", "预约不存在");
			JsonObject pay = new JsonObject();
			pay.add("serviceId", a.get("id"));
			pay.add("userId", a.get("userId"));
			pay.add("userName", a.get("userName"));
			pay.add("sellerId", a.get("doctorId"));
			pay.add("servicePrice", a.get("servicePrice"));
			pay.add("payAmount", a.get("servicePrice"));
			pay.addProperty("payStatus", a.get("status").getAsInt() == 0 ? 0 : 1);
			pay.add("gmtCreateTime", a.get("gmtCreateTime"));
			return r.ok(pay);
		});
		// A session's messages, newest first in pages (fromId = the last msgId seen); the others' messages become read.
		s.route("chat/myMessage.htm", r -> {
			JsonObject session = session(s, r);
			List<JsonObject> out = new ArrayList<>();
			for (JsonElement e : s.list("chatMessages")) {
				JsonObject m = e.getAsJsonObject();
				if (!StubServer.str(session, "sessionId").equals(StubServer.str(m, "sessionId"))) continue;
				if (!r.uid().equals(StubServer.str(m, "userId"))) m.addProperty("read", true);
				out.add(m);
			}
			out.sort((a, b) -> Long.compare(b.get("gmtCreateTime").getAsLong(), a.get("gmtCreateTime").getAsLong()));
			return r.ok(r.page(out, "msgId"));
		});
		// Stores a message of an open consultation and pushes it to the other members' chat sockets.
		s.route("chat/send.htm", r -> {
			JsonObject me = r.me(), session = session(s, r), a = s.find("appointments", "id", StubServer.str(session, "apptId"));
			if (a != null && a.get("status").getAsInt() != 2) return r.fail("1048", "咨询已结束");
			if (r.p("msg", "").isEmpty()) return r.fail("1049", "消息不能为空");
			JsonObject m = new JsonObject();
			m.addProperty("msgId", String.valueOf(s.nextId()));
			m.add("sessionId", session.get("sessionId"));
			m.add("userId", me.get("userId"));
			m.add("nickName", me.get("nickName"));
			m.add("avatar", me.get("avatar"));
			m.addProperty("msgType", r.i("msgType", 1));
			m.addProperty("msg", r.p("msg"));
			m.addProperty("gmtCreateTime", StubServer.now());
			s.list("chatMessages").add(m);
			for (JsonElement u : session.getAsJsonArray("members")) if (!u.getAsString().equals(StubServer.str(me, "userId"))) s.push(u.getAsString(), m);
			return r.ok(m);
		});
	}

	/** The doctor's own item: they are its doctor or the one who took it. */
	static boolean mine(JsonObject a, String me) {
		return me.equals(StubServer.str(a, "doctorId")) || me.equals(StubServer.str(a, "acceptorId"));
	}

	static JsonObject own(StubServer s, Req r) {
		String me = r.uid();
		JsonObject a = s.find("appointments", "id", r.p("apptId"));
		if (a == null || !mine(a, me)) throw new StubServer.Fail("1040", "预约不存在");
		return a;
	}

	static JsonObject session(StubServer s, Req r) {
		JsonObject session = s.find("chatSessions", "sessionId", r.p("sessionId"));
		if (session == null || !session.getAsJsonArray("members").toString().contains("\"" + r.uid() + "\"")) throw new StubServer.Fail("1047", "会话不存在");
		return session;
	}

	/** A parameter the app filled in (it sends the text "null" for an unset field). */
	static String given(Req r, String name) {
		String v = r.p(name, "").trim();
		return v.isEmpty() || "null".equals(v) ? null : v;
	}
}
