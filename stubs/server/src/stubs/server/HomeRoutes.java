// Stand-in for the app's servers: the home screen's counts, system messages and their notices, and the chat
// sessions with new messages that MessageService fetches.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

final class HomeRoutes {
	static void register(StubServer s) {
		s.route("querySystemMessage.htm", r -> {
			String me = r.uid();
			int q = 0, consult = 0, appt = 0, invite = 0, join = 0;
			for (JsonElement e : s.list("questions")) if (e.getAsJsonObject().get("status").getAsInt() == 1) q++;
			for (JsonElement e : s.list("appointments")) {
				JsonObject a = e.getAsJsonObject();
				if (me.equals(StubServer.str(a, "doctorId")) && a.get("status").getAsInt() == 1) {
					if (a.get("serviceType").getAsInt() == 2) consult++;
					else appt++;
				}
			}
			for (JsonElement e : s.list("expertGroups")) {
				JsonObject g = e.getAsJsonObject();
				if (g.get("status").getAsInt() != 1) continue;
				if (g.get("type").getAsInt() == 0 && me.equals(StubServer.str(g, "memberId"))) invite++;
				if (g.get("type").getAsInt() == 1 && me.equals(StubServer.str(g, "ownerId"))) join++;
			}
			JsonObject d = new JsonObject();
			d.addProperty("newQstnCnt", q);
			d.addProperty("newConsultCnt", consult);
			d.addProperty("newApptCnt", appt);
			d.addProperty("newInvtMeDocCnt", invite);
			d.addProperty("newJoinMeCnt", join);
			return r.ok(d);
		});
		s.route("getMyNewMessageCount.htm", r -> {
			String me = r.uid();
			int n = 0;
			for (JsonElement e : s.list("messages")) {
				JsonObject m = e.getAsJsonObject();
				if (me.equals(StubServer.str(m, "userId")) && m.get("readFlag").getAsInt() == 0) n++;
			}
			return r.ok(n);
		});
		s.route("getMessageList.htm", r -> {
			// newest first, paged by the last id; what is listed counts as read from then on
			JsonArray page = r.page(mine(s, r.uid()));
			JsonArray out = page.deepCopy();
			for (JsonElement e : page) e.getAsJsonObject().addProperty("readFlag", 1);
			return r.ok(out);
		});
		s.route("deleteMessage.htm", r -> {
			for (JsonObject m : mine(s, r.uid())) {
				if (m.get("id").getAsString().equals(r.p("msgId"))) {
					s.list("messages").remove(m);
					return r.ok(null);
				}
			}
			return r.fail("1005", "消息不存在或已删除");
		});
		s.route("queryNewMessageList.htm", r -> {
			// unread messages created after beginTime; begin is the newest time handed out
			long begin = Long.parseLong(r.p("beginTime", "0"));
			JsonArray message = new JsonArray();
			long last = begin;
			for (JsonObject m : mine(s, r.uid())) {
				long t = m.get("gmtCreateTime").getAsLong();
				if (t > begin && m.get("readFlag").getAsInt() == 0) {
					message.add(m);
					last = Math.max(last, t);
				}
			}
			JsonObject d = new JsonObject();
			d.add("message", message);
			d.addProperty("begin", last);
			return r.ok(d);
		});
		s.route("chat/querySessionWithNewMessage.htm", r -> {
			String me = r.uid();
			JsonArray out = new JsonArray();
			for (JsonElement e : s.list("chatSessions")) {
				JsonObject session = e.getAsJsonObject();
				if (!session.getAsJsonArray("members").toString().contains("\"" + me + "\"")) continue;
				List<JsonObject> news = unread(s, session, me);
				if (news.isEmpty()) continue;
				JsonObject last = news.get(news.size() - 1), d = new JsonObject();
				d.add("sessionId", session.get("sessionId"));
				d.add("msg", last.get("msg"));
				d.add("userId", last.get("userId"));
				d.addProperty("msgCount", news.size());
				d.add("avatar", last.get("avatar"));
				d.add("name", last.get("nickName"));
				d.add("nickName", last.get("nickName"));
				d.add("gmtCreateTime", last.get("gmtCreateTime"));
				out.add(d);
			}
			return r.ok(out);
		});
		s.route("chat/myNewMessage.htm", r -> {
			String me = r.uid();
			JsonObject session = s.find("chatSessions", "sessionId", r.p("sessionId"));
			if (session == null || !session.getAsJsonArray("members").toString().contains("\"" + me + "\"")) return r.fail("1005", "会话不存在");
			JsonArray news = new JsonArray();
			for (JsonObject m : unread(s, session, me)) news.add(m);
			return r.ok(r.page(news, "msgId"));
		});
	}

	/** The user's system messages, newest first. */
	static List<JsonObject> mine(StubServer s, String me) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonElement e : s.list("messages")) if (me.equals(StubServer.str(e.getAsJsonObject(), "userId"))) out.add(e.getAsJsonObject());
		out.sort((a, b) -> Long.compare(b.get("gmtCreateTime").getAsLong(), a.get("gmtCreateTime").getAsLong()));
		return out;
	}

	/** The session's messages from the others that are not read yet, oldest first. */
	static List<JsonObject> unread(StubServer s, JsonObject session, String me) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonElement e : s.list("chatMessages")) {
			JsonObject m = e.getAsJsonObject();
			if (session.get("sessionId").getAsString().equals(StubServer.str(m, "sessionId")) && !me.equals(StubServer.str(m, "userId"))
					&& !(m.has("read") && m.get("read").getAsBoolean())) out.add(m);
		}
		out.sort((a, b) -> Long.compare(a.get("gmtCreateTime").getAsLong(), b.get("gmtCreateTime").getAsLong()));
		return out;
	}
}
