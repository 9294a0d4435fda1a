// Stand-in for the app's servers: sign-in, version check, SMS codes (printed, as a gateway would send them), registration, password reset,
// the certification pickers' lists (hospitals, departments, titles, diseases), certification and its state, profile edits.
package stubs.server;

import com.google.gson.JsonObject;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.text.SimpleDateFormat;
import java.util.Date;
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
		s.route("queryHospital", r -> {
			String loc = r.p("location", "");
			JsonArray out = new JsonArray();
			for (JsonElement e : s.list("hospitals")) {
				JsonObject h = e.getAsJsonObject();
				if (loc.isEmpty() || loc.equals(StubServer.str(h, "province")) || loc.equals(StubServer.str(h, "city")) || loc.equals(StubServer.str(h, "district"))) out.add(h);
			}
			return r.ok(r.page(out));
		});
		s.route("queryDepartment.htm", r -> {
			if (s.find("hospitals", "id", r.p("hospitalId")) == null) return r.fail("1007", "请先选择医院");
			JsonArray out = new JsonArray();
			for (JsonElement e : s.list("departments")) {
				if (r.p("hospitalId").equals(StubServer.str(e.getAsJsonObject(), "hospitalId"))) out.add(e);
			}
			return r.ok(r.page(out));
		});
		s.route("queryDoctorTitle.htm", r -> r.ok(s.list("titles")));
		s.route("queryDiseasesList.htm", r -> {
			JsonArray out = new JsonArray();
			for (JsonElement e : s.list("diseaseCategories")) {
				if (!r.has("isDisplay") || r.p("isDisplay").equals(StubServer.str(e.getAsJsonObject(), "isDisplay"))) out.add(e);
			}
			return r.ok(r.page(out));
		});
		s.route("submitDoctorCertification", r -> {
			JsonObject u = r.me();
			for (String f : new String[] { "name", "gender", "hospitalId", "branchId", "professionalId", "diseaseId" }) {
				if (r.p(f, "").isEmpty()) return r.fail("1003", "请填写完整的认证资料");
			}
			JsonArray photos = new JsonArray();
			for (StubServer.Part p : r.files) {
				if (p.name.equals("avatar")) u.addProperty("avatar", r.url(p));
				else if (p.name.equals("images")) photos.add(r.url(p));
			}
			if (photos.size() == 0) return r.fail("1003", "请上传证件照片");
			profile(s, r, u);
			for (String f : new String[] { "professionalId", "professional", "graduation", "career", "research", "achievement" }) {
				u.addProperty(f, r.p(f));
			}
			u.add("certPhotos", photos);
			u.addProperty("isPass", 1);
			JsonObject c = StubServer.GSON.toJsonTree(r.params).getAsJsonObject();
			c.addProperty("userId", StubServer.str(u, "userId"));
			c.add("images", photos);
			c.addProperty("gmtCreateTime", StubServer.now());
			s.list("certifications").add(c);
			return r.ok(null);
		});
		s.route("queryDoctorCertification", r -> r.ok(r.me().get("isPass")));
		s.route("editUser", r -> {
			JsonObject u = r.me();
			if (r.p("name", "").isEmpty()) return r.fail("1003", "请输入昵称");
			u.addProperty("nickName", r.p("name"));
			if (r.has("birthday")) u.addProperty("birthday", new SimpleDateFormat("yyyy-MM-dd").format(new Date(Long.parseLong(r.p("birthday")))));
			JsonArray photos = new JsonArray();
			for (StubServer.Part p : r.files) {
				if (p.name.equals("images")) u.addProperty("avatar", r.url(p));
				else if (p.name.equals("certPhotos")) photos.add(r.url(p));
			}
			if (photos.size() > 0) u.add("certPhotos", photos);
			profile(s, r, u);
			JsonObject extra = new JsonObject();
			extra.add("diseases", u.get("diseases"));
			extra.add("certPhotos", u.get("certPhotos"));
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

	/** The profile fields a certification or an edit sends, where sent: names, city, hospital, department, specialties, introduction. */
	private static void profile(StubServer s, Req r, JsonObject u) {
		if (r.has("name")) u.addProperty("name", r.p("name"));
		if (r.has("gender")) u.addProperty("gender", r.i("gender", 0));
		if (r.has("cityId")) u.addProperty("city", r.p("cityId"));
		if (r.has("description")) u.addProperty("description", r.p("description"));
		if (r.has("hospitalId")) {
			JsonObject h = s.find("hospitals", "id", r.p("hospitalId"));
			u.addProperty("hospitalId", r.p("hospitalId"));
			u.addProperty("hospital", h != null ? StubServer.str(h, "name") : r.p("hospitalName"));
		}
		if (r.has("branchId")) {
			JsonObject b = s.find("departments", "id", r.p("branchId"));
			u.addProperty("branchId", r.p("branchId"));
			u.addProperty("branch", b != null ? StubServer.str(b, "name") : r.p("branchName"));
		}
		if (r.has("diseaseId")) {
			JsonArray list = new JsonArray();
			for (String id : r.p("diseaseId").split(",")) {
				JsonObject d = s.find("diseaseCategories", "id", id);
				if (d == null) continue;
				list.add(d.deepCopy());
			}
			u.add("diseases", list);
		}
	}

	private static void checkCode(Req r) {
		String code = StubServer.lastCode(r.p("mobile"));
		if (code == null || !code.equals(r.p("validateCode"))) throw new StubServer.Fail("1005", "验证码错误");
		System.clearProperty("stubs.sms." + r.p("mobile"));
	}
}
