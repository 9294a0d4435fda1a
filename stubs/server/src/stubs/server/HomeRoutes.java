// Stand-in for the app's servers: the home screen's counts and system messages.
package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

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
	}
}
