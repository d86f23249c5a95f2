/*
 * Stand-in for the app's own server (see Backend.java): 云闪付 applications — the user's own one and the ones made
 * for others ("quickApps" in User.data), each "00" (处理中) until the card organisation approves it ("10" 已通过),
 * which nothing here does; quickList lists them by status.
 */
package backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class QuickPassApi {
	static final String APPS = "quickApps";
	static final String PENDING = "00", PASSED = "10";

	private QuickPassApi() {
	}

	static void register(Backend b) {
		b.page("restful/quickPass/applyPage");

		b.post("restful/quickPass/selfInfo", r -> {
			User u = r.user();
			return Backend.map("realName", u.realName, "idCard", u.idCard, "phone", u.mobile);
		});
		b.post("restful/quickPass/self-apply", r -> {
			User u = r.user();
			if (u.realName.isEmpty() || u.idCard.isEmpty()) throw new Fail("请先实名认证!");
			synchronized (u) {
				Map<String, Object> app = Areas.find(Areas.list(u, APPS), "self", "true");
				if (app == null) app = apply(b, u, u.mobile, u.realName, u.idCard, "true");
				return Backend.map("applyUrl", applyUrl(b, app));
			}
		});
		b.post("restful/quickPass/apply", r -> {
			User u = r.user();
			String mobile = Areas.mobile(r, "mobile");
			String realName = r.need("realName", "姓名不能为空!").trim();
			String idCard = r.need("idCard", "身份证号不能为空!").trim().toUpperCase();
			if (!idCard.matches("\\d{17}[\\dX]")) throw new Fail("请输入正确的身份证号");
			synchronized (u) {
				if (Areas.find(Areas.list(u, APPS), "idCard", idCard) != null) throw new Fail("该用户已提交申请");
				apply(b, u, mobile, realName, idCard, "false");
			}
			return null;
		});
		b.post("restful/quickPass/quickList", r -> {
			String status = PASSED.equals(r.get("status")) ? PASSED : PENDING;
			List<Map<String, Object>> out = new ArrayList<>();
			for (Map<String, Object> a : Areas.newestFirst(Areas.list(r.user(), APPS)))
				if (status.equals(a.get("status")))
					out.add(Backend.map("realName", a.get("realName"), "phone", Areas.str(a, "phone").replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2"),
							"idCard", Areas.str(a, "idCard").replaceAll("(\\w{4})\\w{10}(\\w{4})", "$1**********$2"),
							"createTime", a.get("createTime")));
			return Backend.page(out, r.page(), 10);
		});
		b.post("restful/quickPass/qrCode", r -> {
			User u = r.user();
			List<Map<String, Object>> apps = Areas.newestFirst(Areas.list(u, APPS));
			if (apps.isEmpty()) throw new Fail("暂无申请记录");
			return Backend.map("myQRCode", Backend.qrPng(applyUrl(b, apps.get(0))));
		});
	}

	private static Map<String, Object> apply(Backend b, User u, String mobile, String realName, String idCard, String self) {
		Map<String, Object> app = Backend.map("applyId", b.newId(), "self", self, "phone", mobile, "realName", realName,
				"idCard", idCard, "status", PENDING, "createTime", Backend.now());
		Areas.list(u, APPS).add(app);
		return app;
	}

	/** the page where the applicant finishes the application */
	private static String applyUrl(Backend b, Map<String, Object> app) {
		return b.baseUrl() + "restful/quickPass/applyPage?applyId=" + app.get("applyId");
	}
}
