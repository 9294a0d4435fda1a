// Stand-in for the app's servers: the endpoints of the questions area (patients' questions and replies,
// remarks on questions, appointments and tips, asking and booking, the consult list).
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.function.Predicate;

final class QuestionsRoutes {
	static void register(StubServer s) {
		s.route("queryNewQuestionList.htm", r -> r.ok(r.page(newest(s.list("questions"), q -> q.get("status").getAsInt() != 3))));
		s.route("queryQuestionList.htm", r -> {
			String userId = r.p("userId", "");
			return r.ok(r.page(newest(s.list("questions"), q -> userId.isEmpty() || userId.equals(StubServer.str(q, "userId")))));
		});
		s.route("myQuestionList.htm", r -> {
			String me = r.uid();
			return r.ok(r.page(newest(s.list("questions"), q -> me.equals(StubServer.str(q, "userId")))));
		});
		s.route("queryMyReplyQuestionList.htm", r -> {
			String me = r.uid();
			return r.ok(r.page(newest(s.list("questions"), q -> reply(s, StubServer.str(q, "id"), me) != null)));
		});
		s.route("queryQuestionReplyList.htm", r -> {
			String id = r.p("id");
			List<JsonElement> l = new ArrayList<>();
			for (JsonElement e : s.list("questionReplies")) if (id != null && id.equals(StubServer.str(e.getAsJsonObject(), "questionId"))) l.add(e);
			return r.ok(r.page(l));
		});
		s.route("queryQuestionReplyRemarkList.htm", r -> {
			String id = r.p("replyId", ""), doctorId = r.p("doctorId", "");
			return r.ok(r.page(newest(s.list("remarks"), m -> (id.equals(StubServer.str(m, "questionId")) || id.equals(StubServer.str(m, "replyId")))
					&& (doctorId.isEmpty() || doctorId.equals(StubServer.str(m, "doctorId"))))));
		});
		s.route("addQuestionReply.htm", r -> {
			JsonObject me = r.me(), q = question(s, r.p("id"));
			if (q.get("status").getAsInt() == 3) return r.fail("1010", "该问题已关闭，不能再回复");
			if (r.p("content", "").trim().isEmpty()) return r.fail("1003", "请输入回复内容");
			JsonObject a = by(s, me);
			a.addProperty("questionId", StubServer.str(q, "id"));
			for (String f : new String[] { "professional", "hospital", "branch" }) a.addProperty(f, StubServer.str(me, f));
			a.addProperty("content", r.p("content"));
			a.add("images", new JsonArray());
			s.list("questionReplies").add(a);
			q.addProperty("replyCount", q.get("replyCount").getAsInt() + 1);
			if (q.get("status").getAsInt() == 1) q.addProperty("status", 2);
			return r.ok(a);
		});
		s.route("setQuestionStatus.htm", r -> {
			JsonObject q = question(s, r.p("id"));
			if (reply(s, StubServer.str(q, "id"), r.uid()) == null) return r.fail("1011", "您还没有回复这个问题，不能关闭");
			q.addProperty("status", r.i("status", 3));
			return r.ok(q);
		});
		s.route("commentQuestionReply.htm", r -> {
			JsonObject me = r.me(), q = question(s, r.p("id"));
			if (!StubServer.str(me, "userId").equals(StubServer.str(q, "userId"))) return r.fail("1012", "只有提问者可以评价回复");
			JsonObject first = null;
			for (JsonElement e : s.list("questionReplies")) if (StubServer.str(q, "id").equals(StubServer.str(e.getAsJsonObject(), "questionId"))) { first = e.getAsJsonObject(); break; }
			if (first == null) return r.fail("1013", "该问题还没有医生回复");
			JsonObject m = remark(s, r, me);
			m.addProperty("questionId", StubServer.str(q, "id"));
			m.addProperty("replyId", StubServer.str(first, "id"));
			m.addProperty("doctorId", StubServer.str(first, "userId"));
			m.addProperty("serviceType", 0);
			s.list("remarks").add(m);
			return r.ok(m);
		});
		s.route("submitRemark.htm", r -> {
			JsonObject me = r.me(), a = s.find("appointments", "id", r.p("apptId"));
			if (a == null) return r.fail("1014", "预约不存在");
			JsonObject m = remark(s, r, me);
			m.addProperty("apptId", StubServer.str(a, "id"));
			m.addProperty("doctorId", StubServer.str(a, "doctorId"));
			m.add("serviceType", a.get("serviceType"));
			s.list("remarks").add(m);
			return r.ok(m);
		});
		// Remarks of one appointment (?apptId=), or all remarks on a doctor (?doctorId=): on appointments, answers and tips.
		s.route("getRemarkList.htm", r -> {
			String apptId = r.p("apptId", ""), doctorId = r.p("doctorId", "");
			List<JsonElement> all = new ArrayList<>();
			for (JsonElement e : s.list("remarks")) all.add(e);
			if (!doctorId.isEmpty()) for (JsonElement e : s.list("tipRemarks")) all.add(e);
			return r.ok(r.page(newest(all, m -> apptId.isEmpty() ? doctorId.equals(StubServer.str(m, "doctorId")) : apptId.equals(StubServer.str(m, "apptId")))));
		});
		s.route("addQuestion.htm", r -> {
			JsonObject q = by(s, r.me());
			if (r.p("content", "").trim().isEmpty()) return r.fail("1003", "请输入病情描述");
			q.addProperty("content", r.p("content"));
			images(s, r, q);
			q.addProperty("replyCount", 0);
			q.addProperty("imageIsVisible", 1);
			q.addProperty("status", 1);
			s.list("questions").add(q);
			return r.ok(q);
		});
		s.route("submitAppointment.htm", r -> {
			JsonObject me = r.me(), doctor = s.user(r.p("doctorId"));
			if (doctor == null) return r.fail("1015", "医生不存在");
			int type = r.i("serviceType", 1);
			String price = StubServer.str(doctor, type == 1 ? "servicePrice" : "consultPrice");
			if (price == null || price.startsWith("-")) return r.fail("1016", "该医生暂未开通此服务");
			JsonObject a = new JsonObject(), hosp = s.find("hospitals", "id", r.p("hospitalId")), branch = s.find("departments", "id", r.p("branchId"));
			a.addProperty("id", String.valueOf(s.nextId()));
			a.addProperty("serviceType", type);
			a.addProperty("status", Double.parseDouble(price) > 0 ? 0 : 1);
			a.addProperty("userId", StubServer.str(me, "userId"));
			a.addProperty("userName", StubServer.str(me, "nickName"));
			a.addProperty("avatar", StubServer.str(me, "avatar"));
			a.addProperty("doctorId", StubServer.str(doctor, "userId"));
			a.addProperty("doctorName", StubServer.str(doctor, "name"));
			a.addProperty("doctorAvatar", StubServer.str(doctor, "avatar"));
			a.addProperty("servicePrice", price);
			if (type == 1) {
				if (hosp == null || branch == null) return r.fail("1017", "请选择预约日期");
				a.addProperty("hospId", StubServer.str(hosp, "id"));
				a.addProperty("hospitalId", StubServer.str(hosp, "id"));
				a.addProperty("hospName", StubServer.str(hosp, "name"));
				a.addProperty("visitAddress", StubServer.str(hosp, "address"));
				a.addProperty("branchId", StubServer.str(branch, "id"));
				a.addProperty("branchName", StubServer.str(branch, "name"));
				a.addProperty("appointmentDate", r.p("appointmentDate"));
				a.addProperty("dayFlag", r.i("dayFlag", 1));
				a.addProperty("phone", r.p("phone"));
			}
			a.addProperty("content", r.p("content"));
			images(s, r, a);
			a.addProperty("serviceCode", "");
			a.addProperty("sessionId", "");
			a.addProperty("gmtCreateTime", StubServer.now());
			s.list("appointments").add(a);
			return r.ok(a);
		});
		// Consultations: status "1" waits to be taken (owner 0: nobody's yet), "2" taken and open, "3" done (owner 1: mine).
		s.route("listConsult", r -> {
			String me = r.uid(), status = r.p("status", ""), mine = "1".equals(r.p("owner")) ? me : "";
			List<JsonElement> l = new ArrayList<>();
			for (JsonElement e : s.list("askContents")) {
				JsonObject a = e.getAsJsonObject();
				if (status.equals(StubServer.str(a, "status")) && mine.equals(StubServer.str(a, "doctorId") == null ? "" : StubServer.str(a, "doctorId"))) l.add(a);
			}
			return r.ok(r.page(l));
		});
		s.route("confirmConsult", r -> {
			JsonObject me = r.me(), a = s.find("askContents", "id", r.p("id"));
			if (a == null) return r.fail("1018", "咨询不存在");
			String status = r.p("status", "2"), doctor = StubServer.str(a, "doctorId");
			if ("2".equals(status)) {
				if (!"1".equals(StubServer.str(a, "status")) || doctor != null && !doctor.isEmpty()) return r.fail("1019", "该咨询已被其他医生抢答");
				a.addProperty("doctorId", StubServer.str(me, "userId"));
				a.addProperty("doctorConversationId", StubServer.str(me, "conversationId"));
				a.addProperty("confirmTime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
			} else if (!StubServer.str(me, "userId").equals(doctor)) {
				return r.fail("1020", "这不是您的咨询");
			}
			a.addProperty("status", status);
			return r.ok(a);
		});
	}

	/** The items that pass, newest first. */
	static List<JsonElement> newest(Iterable<JsonElement> items, Predicate<JsonObject> keep) {
		List<JsonElement> l = new ArrayList<>();
		for (JsonElement e : items) if (keep.test(e.getAsJsonObject())) l.add(e);
		l.sort(Comparator.comparingLong((JsonElement e) -> -e.getAsJsonObject().get("gmtCreateTime").getAsLong()));
		return l;
	}

	static JsonObject question(StubServer s, String id) {
		JsonObject q = s.find("questions", "id", id);
		if (q == null) throw new StubServer.Fail("1009", "问题不存在");
		return q;
	}

	static JsonObject reply(StubServer s, String questionId, String userId) {
		for (JsonElement e : s.list("questionReplies")) {
			JsonObject a = e.getAsJsonObject();
			if (StubServer.str(a, "questionId").equals(questionId) && StubServer.str(a, "userId").equals(userId)) return a;
		}
		return null;
	}

	/** A new record written by the user: id, userId, nickName, avatar, time. */
	static JsonObject by(StubServer s, JsonObject user) {
		JsonObject o = new JsonObject();
		o.addProperty("id", String.valueOf(s.nextId()));
		for (String f : new String[] { "userId", "nickName", "avatar" }) o.addProperty(f, StubServer.str(user, f));
		o.addProperty("gmtCreateTime", StubServer.now());
		return o;
	}

	/** A remark from the request's score, isStatisfied, isHelpful and content. */
	static JsonObject remark(StubServer s, Req r, JsonObject user) {
		if (r.p("content", "").trim().isEmpty()) throw new StubServer.Fail("1003", "请输入评论");
		JsonObject m = by(s, user);
		m.addProperty("content", r.p("content"));
		m.addProperty("score", r.i("score", 0));
		m.addProperty("isStatisfied", r.i("isStatisfied", 0));
		m.addProperty("isHelpful", r.i("isHelpful", 0));
		return m;
	}

	/** Stores the uploaded "images" parts as the record's images and thumbs. */
	static void images(StubServer s, Req r, JsonObject o) {
		JsonArray images = new JsonArray(), thumbs = new JsonArray();
		for (StubServer.Part p : r.files) {
			if (!"images".equals(p.name)) continue;
			images.add(r.url(p));
			byte[] t = StubServer.thumb(p.bytes);
			thumbs.add(s.store(t, t == p.bytes ? StubServer.ext(p.filename) : "jpg", r.host));
		}
		o.add("images", images);
		o.add("thumbs", thumbs);
	}
}
