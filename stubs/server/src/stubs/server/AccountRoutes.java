// Stand-in for the app's servers: sign-in, version check, SMS codes (printed, as a gateway would send them), registration, password reset.
package stubs.server;

import com.google.gson.JsonObject;

import java.util.Random;

final class AccountRoutes {
	static void register(StubServer s) {
		s.route("login", r -> {
			JsonObject u = account(s, r.p("userName"), r.i("userType", 2));
			if (u == null) return r.fail("1004", "该手机号尚未注册");
			if (!r.p("password", "").equals(StubServer.str(u, "password"))) return r.fail("1002", "密码错误，请重新输入");
			if (!u.has("token")) u.addProperty("token", "tk-" + StubServer.str(u, "userId"));
			JsonObject extra = new JsonObject();
			extra.add("token", u.get("token"));
			extra.add("diseases", u.get("diseases"));
			extra.add("certPhotos", u.get("certPhotos"));
			return r.ok(StubServer.pub(u), extra);
		});
		s.route("checkUpdate", r -> r.ok(s.data.get("version")));
		s.route("getValidateCode", r -> {
			String mobile = r.p("mobile", "");
			if (!mobile.matches("1\\d{10}")) return r.fail("1003", "手机号格式不正确");
			if (r.i("type", 0) == 1 && account(s, mobile, r.i("userType", 2)) == null) return r.fail("1004", "该手机号尚未注册");
			StubServer.keepCode(mobile, String.format("%06d", new Random().nextInt(1000000)));
			return r.ok(null);
		});
		s.route("registerUser", r -> {
			String mobile = r.p("mobile", "");
			int type = r.i("userType", 2);
			if (account(s, mobile, type) != null) return r.fail("1006", "该手机号已注册");
			checkCode(r);
			String id = String.valueOf(s.nextId());
			JsonObject u = new JsonObject();
			u.addProperty("userId", id);
			u.addProperty("id", id);
			u.addProperty("userType", type);
			u.addProperty("doctor", type == 2);
			u.addProperty("isPass", 0);
			u.addProperty("status", 1);
			u.addProperty("mobile", mobile);
			u.addProperty("loginName", mobile);
			u.addProperty("password", r.p("password"));
			u.addProperty("token", "tk-" + id);
			u.addProperty("nickName", "医生" + mobile);
			u.add("diseases", new com.google.gson.JsonArray());
			u.add("certPhotos", new com.google.gson.JsonArray());
			u.addProperty("gmtCreateTime", StubServer.now());
			s.list("users").add(u);
			JsonObject extra = new JsonObject();
			extra.add("token", u.get("token"));
			return r.ok(StubServer.pub(u), extra);
		});
		s.route("resetPassword", r -> {
			JsonObject u = account(s, r.p("mobile"), r.i("userType", 2));
			if (u == null) return r.fail("1004", "该手机号尚未注册");
			checkCode(r);
			u.addProperty("password", r.p("password"));
			return r.ok(null);
		});
	}

	static JsonObject account(StubServer s, String mobile, int userType) {
		for (com.google.gson.JsonElement e : s.list("users")) {
			JsonObject u = e.getAsJsonObject();
			if (mobile != null && mobile.equals(StubServer.str(u, "mobile")) && u.get("userType").getAsInt() == userType) return u;
		}
		return null;
	}

	private static void checkCode(Req r) {
		String code = StubServer.lastCode(r.p("mobile"));
		if (code == null || !code.equals(r.p("validateCode"))) throw new StubServer.Fail("1005", "验证码错误");
		System.clearProperty("stubs.sms." + r.p("mobile"));
	}
}
