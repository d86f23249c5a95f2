/*
 * Stand-in for the app's own server (see Backend.java): 征信修复 — the user's credit-report repair requests
 * ("ciRepairs" in User.data: repairId, title, statusName, createTime), which the server's own web form
 * (restful/ciRepair/register: a title field, posted back with the userId the page was opened with) files,
 * listed newest first; and the web pages of one request (consult, report, edit).
 */
package backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class CiRepairApi {
	static final String REPAIRS = "ciRepairs";

	private CiRepairApi() {
	}

	static void register(Backend b) {
		b.form("restful/ciRepair/register", r -> {
			User u = b.users.get(r.get("userId"));
			if (u == null) throw new Fail("用户不存在");
			if (r.p.containsKey("title")) {
				// posted by the browser: application/x-www-form-urlencoded
				String title = r.get("title").trim();
				if (title.isEmpty()) throw new Fail("请填写征信问题");
				Areas.list(u, REPAIRS).add(Backend.map("repairId", b.newId(), "title", title,
						"statusName", "待处理", "createTime", Backend.now()));
				return "<p>已提交: " + Backend.esc(title) + "</p>";
			}
			return "<form method=\"post\" action=\"/" + r.path + "?userId=" + Backend.esc(u.userId) + "\">"
					+ "<p>征信问题 <input name=\"title\"></p><p><button type=\"submit\">提交</button></p></form>";
		});
		b.page("restful/ciRepair/consult/*");
		b.page("restful/ciRepair/report/*");
		b.page("restful/ciRepair/edit/*");

		b.post("restful/ciRepair/list", r -> {
			List<Map<String, Object>> out = new ArrayList<>();
			for (Map<String, Object> row : Areas.newestFirst(Areas.list(r.user(), REPAIRS)))
				out.add(Backend.map("repairId", row.get("repairId"), "title", row.get("title"),
						"statusName", row.get("statusName"), "createTime", row.get("createTime")));
			return out;
		});
	}
}
