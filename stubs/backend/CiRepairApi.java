/*
 * Stand-in for the app's own server (see Backend.java): 征信修复 — the user's credit-report repair requests
 * ("ciRepairs" in User.data: repairId, title, statusName, createTime), which the server's own web form
 * (restful/ciRepair/register) files, listed newest first; and the web pages of one request (consult, report, edit).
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
