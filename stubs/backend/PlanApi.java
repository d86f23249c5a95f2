/*
 * Stand-in for the app's own server (see Backend.java): the repayment plans, repayplan (智能还款, cards of
 * CardApi.PLAN) and cbdrepayplan (商圈精养卡, cards of CardApi.CBD). addPlan computes a preview from the request;
 * confirmPlan checks the posted plan, takes its funds from the user's cash balance (errorCode 9 when short), keeps it
 * in User.data ("repayPlans"/"cbdPlans") and marks the card's status "20". Nothing executes plan rows.
 */
package backend;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

final class PlanApi {
	static final String PLANS = "repayPlans", CBD_PLANS = "cbdPlans";
	/** errorCode of confirmPlan when the balance is short */
	static final int NSF = 9;
	/** repayplan fee: 0.75% of the amount repaid plus 1.00 per repayment */
	private static final BigDecimal RATE = new BigDecimal("0.0075"), CBD_RATE = new BigDecimal("0.0065");
	private static final long PER_REPAYMENT = 100, PER_DAY = 100;
	private static final String REPAY = "10", SPEND = "20";

	private PlanApi() {
	}

	static void register(Backend b) {
		b.post("restful/repayplan/homePage", r -> Backend.map("irStatus", r.user().irStatus));

		b.post("restful/repayplan/addPlan", r -> {
			User u = r.user();
			Map<String, Object> card = CardApi.card(u, CardApi.PLAN, r.get("bankCardId"));
			if (CardApi.RUNNING.equals(card.get("status"))) throw new Fail("该卡已有执行中的计划");
			long amount = Areas.cents(r.get("amount"), "请输入正确的金额!");
			long capital = Areas.cents(r.get("capital"), "请输入正确的金额!");
			List<String> days = days(r.get("rpDates"), card);
			int d = days.size();
			if ((amount + capital - 1) / capital > d)
				throw new Fail("本金不足,请至少选择" + ((amount + capital - 1) / capital) + "个还款日或提高本金");
			if (amount < 100L * d) throw new Fail("每日还款金额不能低于1.00元,请减少还款日");
			long per = (amount + d - 1) / d;
			List<Map<String, Object>> rows = new ArrayList<>();
			for (int i = 0; i < d; i++) {
				long x = i < d - 1 ? per : amount - per * (d - 1);
				rows.add(row(REPAY, "待还款", x, days.get(i) + " 09:30"));
				rows.add(row(SPEND, "待消费", x, days.get(i) + " 14:30"));
			}
			long fee = fee(amount, RATE) + PER_REPAYMENT * d;
			Map<String, Object> v = summary(fee, "费率0.75%+每笔还款1.00元,共" + d + "笔还款", rows);
			v.put("rpAmount", Areas.yuan(amount));
			v.put("capital", Areas.yuan(capital));
			v.put("rechargeAmount", Areas.yuan(Math.max(0, capital + fee - cashCents(u))));
			return v;
		});
		b.post("restful/repayplan/confirmPlan", r -> {
			User u = r.user();
			long amount = Areas.cents(r.get("rpAmount"), "还款金额有误");
			long capital = Areas.cents(r.get("capital"), "本金有误");
			synchronized (u) {
				Map<String, Object> card = CardApi.card(u, CardApi.PLAN, r.get("bankCardId"));
				if (CardApi.RUNNING.equals(card.get("status"))) throw new Fail("该卡已有执行中的计划");
				List<Map<String, Object>> rows = items(r, amount);
				int repayments = count(rows, REPAY);
				long fee = fee(amount, RATE) + PER_REPAYMENT * repayments;
				Map<String, Object> plan = keep(b, u, PLANS, card, rows, fee, capital + fee,
						"费率0.75%+每笔还款1.00元,共" + repayments + "笔还款", "智能还款计划");
				plan.put("rpAmount", Areas.yuan(amount));
				plan.put("capital", Areas.yuan(capital));
			}
			return null;
		});
		b.post("restful/repayplan/replanInfo", r -> info(r, PLANS, CardApi.PLAN));
		b.post("restful/repayplan/billlist", r -> bills(r, PLANS));

		b.post("restful/cbdrepayplan/areas", r -> {
			r.user();
			return b.seed("areas");
		});
		b.post("restful/cbdrepayplan/addPlan", r -> {
			User u = r.user();
			Map<String, Object> card = CardApi.card(u, CardApi.CBD, r.get("bankCardId"));
			if (CardApi.RUNNING.equals(card.get("status"))) throw new Fail("该卡已有执行中的计划");
			long daily = Areas.cents(r.get("dailyAmount"), "请输入正确的消费金额!");
			int times = times(r.get("dayTimes"));
			String place = place(b, r);
			if (daily < 100L * times) throw new Fail("每笔消费金额不能低于1.00元");
			List<String> days = days(r.get("rpDates"), card);
			List<Map<String, Object>> rows = new ArrayList<>();
			long per = daily / times;
			for (int di = 0; di < days.size(); di++) {
				for (int t = 0; t < times; t++) {
					long x = t < times - 1 ? per : daily - per * (times - 1);
					String time = String.format("%02d:%02d", 9 + t * 2, (17 * t + 7 * di) % 60);
					rows.add(row(SPEND, "待消费(" + place + ")", x, days.get(di) + " " + time));
				}
				rows.add(row(REPAY, "待还款", daily, days.get(di) + " 20:30"));
			}
			long total = daily * days.size();
			long fee = fee(total, CBD_RATE) + PER_DAY * days.size();
			Map<String, Object> v = summary(fee, "费率0.65%+每日1.00元,共" + days.size() + "天,消费地区:" + place, rows);
			v.put("totalAmount", Areas.yuan(total));
			v.put("dailyAmount", Areas.yuan(daily));
			return v;
		});
		b.post("restful/cbdrepayplan/confirmPlan", r -> {
			User u = r.user();
			long total = Areas.cents(r.get("totalAmount"), "还款金额有误");
			long daily = Areas.cents(r.get("dailyAmount"), "请输入正确的消费金额!");
			String place = place(b, r);
			synchronized (u) {
				Map<String, Object> card = CardApi.card(u, CardApi.CBD, r.get("bankCardId"));
				if (CardApi.RUNNING.equals(card.get("status"))) throw new Fail("该卡已有执行中的计划");
				List<Map<String, Object>> rows = items(r, total);
				int dayCount = count(rows, REPAY);
				long fee = fee(total, CBD_RATE) + PER_DAY * dayCount;
				Map<String, Object> plan = keep(b, u, CBD_PLANS, card, rows, fee, daily + fee,
						"费率0.65%+每日1.00元,共" + dayCount + "天,消费地区:" + place, "商圈精养计划");
				plan.put("totalAmount", Areas.yuan(total));
				plan.put("dailyAmount", Areas.yuan(daily));
				plan.put("province", r.get("province"));
				plan.put("city", r.get("city"));
			}
			return null;
		});
		b.post("restful/cbdrepayplan/replanInfo", r -> info(r, CBD_PLANS, CardApi.CBD));
		b.post("restful/cbdrepayplan/billlist", r -> bills(r, CBD_PLANS));
	}

	/** the kept plan of a card, or null */
	static Map<String, Object> plan(User u, String key, String cardId) {
		return Areas.find(Areas.list(u, key), "cardId", cardId);
	}

	private static Map<String, Object> row(String rType, String statusName, long cents, String dateTime) {
		return Backend.map("rType", rType, "statusName", statusName, "amount", Areas.yuan(cents), "dateTime", dateTime);
	}

	private static Map<String, Object> summary(long fee, String feeDesc, List<Map<String, Object>> rows) {
		return Backend.map("feeStr", "手续费:" + Areas.yuan(fee) + "元", "feeDesc", feeDesc, "fee", Areas.yuan(fee),
				"planList", rows);
	}

	private static long fee(long cents, BigDecimal rate) {
		return BigDecimal.valueOf(cents).multiply(rate).setScale(0, java.math.RoundingMode.HALF_UP).longValue();
	}

	private static long cashCents(User u) {
		return u.cash.movePointRight(2).setScale(0, java.math.RoundingMode.DOWN).longValue();
	}

	/** the picked days (comma yyyy-MM-dd), sorted, each inside the card's window */
	private static List<String> days(String rpDates, Map<String, Object> card) {
		if (rpDates.trim().isEmpty()) throw new Fail("请选择还款日期");
		Date[] w = CardApi.window(card);
		TreeSet<String> set = new TreeSet<>();
		for (String s : rpDates.split(",")) {
			Date d = Areas.day(s, "还款日期有误");
			if (d.before(w[0]) || d.after(w[1]))
				throw new Fail("请选择" + Areas.format(w[0], Areas.DAY) + "至" + Areas.format(w[1], Areas.DAY) + "之间的日期");
			set.add(Areas.format(d, Areas.DAY));
		}
		return new ArrayList<>(set);
	}

	private static int times(String text) {
		try {
			BigDecimal t = new BigDecimal(text.trim());
			if (t.compareTo(new BigDecimal(2)) >= 0 && t.compareTo(new BigDecimal(5)) <= 0 && t.stripTrailingZeros().scale() <= 0)
				return t.intValue();
		} catch (NumberFormatException e) {
			// refused below
		}
		throw new Fail("日消费次数不能小于2或大于5!");
	}

	/** "province city" of a row of the seed list "areas" */
	private static String place(Backend b, Req r) {
		String province = r.need("province", "请选择所在省!"), city = r.need("city", "请选择所在市!");
		for (Map<String, Object> a : b.seed("areas"))
			if (province.equals(a.get("province")) && city.equals(a.get("city"))) return province + " " + city;
		throw new Fail("所选城市暂未开通");
	}

	/** the posted planItems rows; their repayments must add up to the plan's amount */
	private static List<Map<String, Object>> items(Req r, long amount) {
		List<Map<String, Object>> in = Json.objects(r.need("planItems", "计划内容为空"), "计划内容有误");
		if (in.isEmpty()) throw new Fail("计划内容为空");
		List<Map<String, Object>> rows = new ArrayList<>();
		long repaid = 0;
		for (Map<String, Object> i : in) {
			String rType = Areas.str(i, "rType");
			long cents = Areas.cents(Areas.str(i, "amount"), "计划内容有误");
			Areas.day(Areas.str(i, "dateTime").split(" ")[0], "计划内容有误");
			if (REPAY.equals(rType)) repaid += cents;
			else if (!SPEND.equals(rType)) throw new Fail("计划内容有误");
			rows.add(row(rType, Areas.str(i, "statusName"), cents, Areas.str(i, "dateTime")));
		}
		if (repaid != amount) throw new Fail("计划金额不符,请重新制定计划");
		return rows;
	}

	private static int count(List<Map<String, Object>> rows, String rType) {
		int n = 0;
		for (Map<String, Object> row : rows)
			if (rType.equals(row.get("rType"))) n++;
		return n;
	}

	/** takes need from the cash balance (errorCode 9 when short), keeps the plan and marks the card running */
	private static Map<String, Object> keep(Backend b, User u, String key, Map<String, Object> card,
			List<Map<String, Object>> rows, long fee, long need, String feeDesc, String what) {
		if (cashCents(u) < need) throw new Fail("账户余额不足,请先充值", NSF);
		BigDecimal debit = BigDecimal.valueOf(need, 2);
		u.cash = u.cash.subtract(debit);
		String now = Backend.now();
		TreeSet<String> days = new TreeSet<>();
		for (Map<String, Object> row : rows) days.add(Areas.str(row, "dateTime").split(" ")[0]);
		Map<String, Object> plan = Backend.map("planId", b.newId(), "cardId", card.get("id"), "planList", rows,
				"fee", Areas.yuan(fee), "feeStr", "手续费:" + Areas.yuan(fee) + "元", "feeDesc", feeDesc,
				"planDate", days.first() + "至" + days.last(), "planDays", String.valueOf(days.size()), "createTime", now);
		Areas.list(u, key).add(plan);
		card.put("status", CardApi.RUNNING);
		Map<String, Object> rec = b.record(key, what + "(" + Areas.mask(Areas.str(card, "cardNumber")) + ")", debit, what, "已扣款");
		rec.put("orderId", plan.get("planId"));
		u.records.add(rec);
		return plan;
	}

	private static Object info(Req r, String key, String cardKey) {
		User u = r.user();
		Map<String, Object> card = CardApi.card(u, cardKey, r.get("bankCardId"));
		Map<String, Object> plan = plan(u, key, Areas.str(card, "id"));
		if (plan == null) throw new Fail("该卡暂无还款计划");
		return Backend.map("planList", plan.get("planList"), "feeStr", plan.get("feeStr"), "feeDesc", plan.get("feeDesc"));
	}

	/** every row of the user's plans, newest plan first, 10 a page */
	@SuppressWarnings("unchecked")
	private static Object bills(Req r, String key) {
		List<Map<String, Object>> all = new ArrayList<>();
		for (Map<String, Object> plan : Areas.newestFirst(Areas.list(r.user(), key)))
			all.addAll((List<Map<String, Object>>) plan.get("planList"));
		return Backend.page(all, r.page(), 10);
	}
}
