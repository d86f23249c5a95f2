/*
 * Stand-in for the app's own server (see Backend.java): the record, market and profit reports (team = accounts
 * registered with the user's invite code, and theirs; trade and profit lists from User.records), the ID-card check
 * and the credit-card evaluation order.
 */
package backend;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

final class RecordApi {

	static final int PAGE_SIZE = 10;

	private RecordApi() {
	}

	static void register(final Backend b) {
		b.post("restful/record/payment", r -> Backend.page(records(r.user(), "payment", null), r.page(), PAGE_SIZE));
		b.post("restful/record/withdraw", r -> {
			String way = r.get("transferWay");
			return Backend.page(records(r.user(), "withdraw", way.isEmpty() ? null : way), r.page(), PAGE_SIZE);
		});
		b.post("restful/record/profit", r -> Backend.page(records(r.user(), "profit", null), r.page(), PAGE_SIZE));
		b.post("restful/record/cardeval", r -> Backend.page(reports(b, r.user()), r.page(), PAGE_SIZE));
		b.post("restful/profit/profitData", r -> {
			User u = r.user();
			String today = Backend.now().substring(0, 10);
			String yesterday = new java.text.SimpleDateFormat("yyyy-MM-dd")
					.format(new java.util.Date(System.currentTimeMillis() - 24L * 3600 * 1000));
			BigDecimal todaySum = BigDecimal.ZERO, yesterdaySum = BigDecimal.ZERO, total = BigDecimal.ZERO;
			for (Map<String, Object> rec : records(u, "profit", null)) {
				BigDecimal amount = new BigDecimal(String.valueOf(rec.get("amount")));
				String date = String.valueOf(rec.get("createTime"));
				total = total.add(amount);
				if (date.startsWith(today)) todaySum = todaySum.add(amount);
				if (date.startsWith(yesterday)) yesterdaySum = yesterdaySum.add(amount);
			}
			return Backend.map("profitAmount", Backend.money(u.profit), "todayAmount", Backend.money(todaySum),
					"yesterdayAmount", Backend.money(yesterdaySum), "totalAmount", Backend.money(total));
		});

		// ---- team
		b.post("restful/record/myteam", r -> {
			User u = r.user();
			String type = "2".equals(r.get("type")) ? "2" : "1";
			List<User> team = "2".equals(type) ? indirect(b, u) : direct(b, u);
			List<Map<String, Object>> out = new ArrayList<>();
			for (String vip : new String[] {"0", "1"}) {
				int count = 0;
				for (User m : team)
					if (vip.equals(vipType(m))) count++;
				out.add(Backend.map("type", type, "vipType", vip, "agentRankId", "",
						"name", ("2".equals(type) ? "间接" : "直接") + ("1".equals(vip) ? "VIP会员" : "普通会员"),
						"count", String.valueOf(count)));
			}
			return out;
		});
		b.post("restful/record/newDirectUser", r -> {
			User u = r.user();
			String vip = r.get("vipType"), rank = r.get("agentRankId");
			List<Map<String, Object>> out = new ArrayList<>();
			for (User m : "2".equals(r.get("type")) ? indirect(b, u) : direct(b, u)) {
				if (!vip.isEmpty() && !vip.equals(vipType(m))) continue;
				if (!rank.isEmpty() && !rank.equals(m.merchantRank)) continue;
				Map<String, Object> row = member(m);
				row.put("regDateTime", m.createTime);
				row.put("authDate", m.authTime.length() >= 10 ? m.authTime.substring(0, 10) : "");
				row.put("authTime", m.authTime.length() > 11 ? m.authTime.substring(11) : "");
				out.add(row);
			}
			return Backend.page(out, r.page(), PAGE_SIZE);
		});
		b.post("restful/record/indirectUser", r -> {
			User u = r.user();
			String dis = r.get("disUser");
			List<Map<String, Object>> out = new ArrayList<>();
			for (User m : indirect(b, u))
				if (dis.isEmpty() || dis.equals(m.inviterId)) out.add(member(m));
			return Backend.page(out, r.page(), PAGE_SIZE);
		});
		b.post("restful/market/my-market", r -> market(direct(b, r.user()), "1", r.page()));
		b.post("restful/market/my-partner", r -> market(indirect(b, r.user()), "2", r.page()));

		// ---- identity / cardEvaluation
		b.post("restful/identity/query_idcard", r -> {
			r.user();
			String realName = r.need("realName", "请输入姓名").trim();
			String idCard = r.need("idCard", "请输入身份证号").trim();
			boolean same = validIdCard(idCard);
			for (User m : b.users.values())
				if (m.idCard.equalsIgnoreCase(idCard) && !m.realName.equals(realName)) same = false;
			return Backend.map("compresult", String.valueOf(same),
					"photo", same ? Base64.getEncoder().encodeToString(Backend.png("idcard/" + idCard)) : "");
		});
		b.post("restful/cardEvaluation/sms", r -> {
			User u = r.user();
			String mobile = r.need("mobile", "请输入手机号").trim();
			if (!mobile.matches("1\\d{10}")) throw new Fail("请输入正确的手机号");
			String cardNumber = r.need("cardNumber", "请输入信用卡号").trim();
			if (!cardNumber.matches("\\d{12,19}")) throw new Fail("请输入正确的信用卡号");
			String serial = b.newId();
			b.issueSms(mobile);
			orders(u).add(Backend.map("serialNumber", serial, "cardNumber", cardNumber, "mobile", mobile,
					"createTime", Backend.now(), "status", "WAIT"));
			return Backend.map("serialNumber", serial);
		});
	}

	/** the user's card evaluation orders (User.data "cardEvalOrders"), WAIT until paid (PAID) */
	@SuppressWarnings("unchecked")
	static List<Map<String, Object>> orders(User u) {
		return (List<Map<String, Object>>) u.data.computeIfAbsent("cardEvalOrders",
				k -> java.util.Collections.synchronizedList(new ArrayList<Map<String, Object>>()));
	}

	/** the reports of the user's paid card evaluation orders (status PAID), newest first */
	static List<Map<String, Object>> reports(Backend b, User u) {
		List<Map<String, Object>> out = new ArrayList<>();
		List<Map<String, Object>> orders = orders(u);
		synchronized (orders) {
			for (Map<String, Object> o : orders)
				if ("PAID".equals(o.get("status")))
					out.add(0, Backend.map("cardNumber", Areas.mask(String.valueOf(o.get("cardNumber"))),
							"createTime", o.get("createTime"),
							"reportUrl", b.baseUrl() + "restful/cardEvaluation/report/" + o.get("serialNumber")));
		}
		return out;
	}

	/** the user's records of one kind (and transferWay, when given), newest first */
	static List<Map<String, Object>> records(User u, String kind, String way) {
		List<Map<String, Object>> out = new ArrayList<>();
		synchronized (u.records) {
			for (Map<String, Object> rec : u.records)
				if (kind.equals(rec.get("kind")) && (way == null || way.equals(rec.get("transferWay")))) out.add(0, rec);
		}
		return out;
	}

	/** accounts registered with u's invite code, oldest first */
	static List<User> direct(Backend b, User u) {
		List<User> out = new ArrayList<>();
		for (User m : b.users.values())
			if (m.inviterId.equals(u.userId)) out.add(m);
		out.sort((x, y) -> Long.compare(Long.parseLong(x.userId), Long.parseLong(y.userId)));
		return out;
	}

	/** accounts registered with the invite codes of u's direct team */
	static List<User> indirect(Backend b, User u) {
		List<User> out = new ArrayList<>();
		for (User d : direct(b, u)) out.addAll(direct(b, d));
		return out;
	}

	private static String vipType(User m) {
		return "10".equals(m.vipStatus) ? "1" : "0";
	}

	private static Map<String, Object> member(User m) {
		String status = "10".equals(m.authStatus) ? "已认证" : "20".equals(m.authStatus) ? "审核中" : "未认证";
		return Backend.map("userId", m.userId, "realName", m.realName.isEmpty() ? "未实名" : m.realName,
				"account", m.mobile.length() == 11 ? m.mobile.substring(0, 3) + "****" + m.mobile.substring(7) : m.mobile,
				"status", status);
	}

	private static List<Map<String, Object>> market(List<User> team, String queryType, int page) {
		List<Map<String, Object>> out = new ArrayList<>();
		for (User m : team) {
			Map<String, Object> row = member(m);
			row.put("queryType", queryType);
			row.put("disUserId", m.userId);
			out.add(row);
		}
		return Backend.page(out, page, PAGE_SIZE);
	}

	/** an 18-digit resident ID number with a correct check digit */
	static boolean validIdCard(String id) {
		if (!id.matches("\\d{17}[\\dXx]")) return false;
		int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
		int sum = 0;
		for (int i = 0; i < 17; i++) sum += (id.charAt(i) - '0') * w[i];
		return "10X98765432".charAt(sum % 11) == Character.toUpperCase(id.charAt(17));
	}
}
