// Stand-in for the app's servers: the endpoints of the bills area: the balance kept on the user, the monthly
// settlements (`bills`) and the transfers (`transferLogs`; an empty settleId = not yet settled, asked for as settleId 0).
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

final class BillsRoutes {
	static void register(StubServer s) {
		s.route("queryBalance.htm", r -> r.ok(r.me().has("balance") ? r.me().get("balance") : "0.00"));
		s.route("queryAcctSettleLog.htm", r -> r.ok(r.page(PatientsRoutes.newest(PracticeRoutes.mine(s, "bills", r.uid())))));
		s.route("queryAcctTransferLog.htm", r -> {
			String settle = "0".equals(r.p("settleId", "0")) ? "" : r.p("settleId");
			JsonObject bill = s.find("bills", "id", settle);
			if (!settle.isEmpty() && (bill == null || !r.uid().equals(StubServer.str(bill, "userId")))) return r.fail("1601", "账单不存在");
			JsonArray out = new JsonArray();
			for (JsonObject t : PatientsRoutes.newest(PracticeRoutes.mine(s, "transferLogs", r.uid())))
				if (settle.equals(StubServer.str(t, "settleId") == null ? "" : StubServer.str(t, "settleId"))) out.add(t);
			return r.ok(r.page(out));
		});
	}
}
