// Stand-in for the app's servers: the endpoints of the tips area (my tips, posting a tip, its detail, tags, remarks on a tip).
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

final class TipsRoutes {
	static void register(StubServer s) {
		s.route("queryMyTipList.htm", r -> {
			String me = r.uid(), type = r.p("type", "");
			return r.ok(r.page(QuestionsRoutes.newest(s.list("tips"), t -> me.equals(StubServer.str(t, "userId"))
					&& (type.isEmpty() || type.equals(StubServer.str(t, "type"))))));
		});
		s.route("queryTip.htm", r -> {
			JsonObject t = s.find("tips", "id", r.p("tipId"));
			if (t == null) return r.fail("1021", "小贴士不存在");
			t.addProperty("visitCount", t.get("visitCount").getAsInt() + 1);
			return r.ok(t);
		});
		s.route("queryTagList.htm", r -> r.ok(r.page(s.list("tags"))));
		s.route("addTip.htm", r -> {
			JsonObject me = r.me(), t = new JsonObject();
			if (r.p("content", "").trim().isEmpty()) return r.fail("1003", "请输入小贴士内容");
			JsonArray tags = new JsonArray();
			for (String id : r.p("tagsId", "").split(",")) {
				JsonObject tag = s.find("tags", "id", id);
				if (tag == null) continue;
				tag.addProperty("referenceCount", tag.get("referenceCount").getAsInt() + 1);
				tags.add(tag.deepCopy());
			}
			t.addProperty("id", String.valueOf(s.nextId()));
			t.addProperty("userId", StubServer.str(me, "userId"));
			t.addProperty("userName", StubServer.str(me, "name"));
			for (String f : new String[] { "avatar", "professional", "hospital", "branch" }) t.addProperty(f, StubServer.str(me, f));
			t.addProperty("type", r.i("type", 1));
			t.addProperty("sendType", r.i("sendType", 0));
			t.addProperty("content", r.p("content"));
			t.add("tags", tags);
			QuestionsRoutes.images(s, r, t);
			t.remove("thumbs");
			t.addProperty("replyCount", 0);
			t.addProperty("visitCount", 0);
			t.addProperty("attentionCount", 0);
			t.addProperty("gmtCreateTime", StubServer.now());
			s.list("tips").add(t);
			return r.ok(t);
		});
		// A remark on a tip is a remark on its author: getRemarkList.htm?doctorId= (QuestionsRoutes) lists it.
		s.route("addTipReply.htm", r -> {
			JsonObject t = s.find("tips", "id", r.p("tipId"));
			if (t == null) return r.fail("1021", "小贴士不存在");
			JsonObject m = QuestionsRoutes.remark(s, r, r.me());
			m.addProperty("tipId", StubServer.str(t, "id"));
			m.addProperty("doctorId", StubServer.str(t, "userId"));
			s.list("tipRemarks").add(m);
			t.addProperty("replyCount", t.get("replyCount").getAsInt() + 1);
			return r.ok(m);
		});
	}
}
