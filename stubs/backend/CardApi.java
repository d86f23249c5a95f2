/*
 * Stand-in for the app's own server (see Backend.java): the bankCard endpoints. Four separate card collections
 * per user (User.data): "payCards" (payment cards of 快捷收款, bankCardList/bindCard), "planCards" (credit cards of
 * the repayment plans, rCardList/rcard_info, bound with an SMS order "cardSmsOrders"), "cbdCards" (商圈精养卡,
 * rCardCbdList/rcard_cbd_info) and "repayCards" (信用卡还款, cardList/register).
 */
package backend;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Registers the bankCard handlers over four separate per-user card lists; each add checks for a
 * duplicate card number while locked on the User. Plan credit cards and CBD cards bind in two
 * calls. First smsOrder records the mobile and card number and sends a code. Then useSmsOrder
 * requires that same order, mobile and number plus a correct code, and removes the order, so one
 * code binds one card. Plan amounts and dates come from PlanApi's plan keyed by the card id, and
 * removing a card is refused while its status is "20".
 */
final class CardApi {
	static final String PAY = "payCards", PLAN = "planCards", CBD = "cbdCards", REPAY = "repayCards";
	static final String SMS_ORDERS = "cardSmsOrders";
	/** card status: "10" no plan, "20" a plan is running */
	static final String IDLE = "10", RUNNING = "20";

	private CardApi() {
	}

	static void register(Backend b) {
		// ---- payment cards
		b.post("restful/bankCard/bankCardList", r -> {
			List<Map<String, Object>> out = new ArrayList<>();
			for (Map<String, Object> c : Areas.list(r.user(), PAY))
				out.add(Backend.map("bankName", Areas.str(c, "bankName") + " (" + tail(Areas.str(c, "cardNumber")) + ")",
						"bankCardId", c.get("bankCardId")));
			out.add(Backend.map("bankName", "添加银行卡", "bankCardId", "addCard"));
			return out;
		});
		b.post("restful/bankCard/bindCard", r -> {
			User u = r.user();
			String number = Areas.cardNumber(r, "请输入正确的银行卡号");
			String bankName = Areas.bankName(b, r.get("bankId"));
			String mobile = Areas.mobile(r, "mobile");
			List<Map<String, Object>> cards = Areas.list(u, PAY);
			synchronized (u) {
				if (Areas.find(cards, "cardNumber", number) != null) throw new Fail("该卡已绑定");
				Map<String, Object> c = Backend.map("bankCardId", b.newId(), "cardNumber", number, "bankId", r.get("bankId"),
						"bankName", bankName, "mobile", mobile, "expDate", r.get("expDate"), "createTime", Backend.now());
				cards.add(c);
				return Backend.map("bankCardId", c.get("bankCardId"));
			}
		});

		// ---- repayment-plan credit cards
		b.post("restful/bankCard/hlbindcard-sms", r -> Backend.map("orderId", smsOrder(b, r)));
		b.post("restful/bankCard/addCard", r -> {
			User u = r.user();
			String number = Areas.cardNumber(r, "请输入正确的信用卡号");
			String bankName = Areas.bankName(b, r.get("bankId"));
			String mobile = Areas.mobile(r, "mobile");
			Date bill = Areas.day(r.get("billDate"), "请选择账单日!");
			Date due = Areas.day(r.get("dueDate"), "请选择还款日!");
			synchronized (u) {
				useSmsOrder(b, u, r.get("orderId"), mobile, number, r.get("validateCode"));
				List<Map<String, Object>> cards = Areas.list(u, PLAN);
				if (Areas.find(cards, "cardNumber", number) != null) throw new Fail("该卡已绑定");
				cards.add(Backend.map("id", b.newId(), "cardNumber", number, "bankId", r.get("bankId"), "bankName", bankName,
						"mobile", mobile, "expDate", r.get("expDate"), "billDate", Areas.format(bill, Areas.DAY),
						"dueDate", Areas.format(due, Areas.DAY), "status", IDLE, "createTime", Backend.now()));
				return null;
			}
		});
		b.post("restful/bankCard/rCardList", r -> {
			User u = r.user();
			List<Map<String, Object>> out = new ArrayList<>();
			for (Map<String, Object> c : Areas.list(u, PLAN)) {
				Map<String, Object> plan = PlanApi.plan(u, PlanApi.PLANS, Areas.str(c, "id"));
				out.add(Backend.map("id", c.get("id"), "bankName", c.get("bankName"), "realName", u.realName,
						"cardNumber", Areas.mask(Areas.str(c, "cardNumber")), "billDate", c.get("billDate"),
						"dueDate", c.get("dueDate"), "status", c.get("status"),
						"amount", plan == null ? "0.00" : plan.get("rpAmount")));
			}
			return out;
		});
		b.post("restful/bankCard/rcard_info", r -> {
			User u = r.user();
			Map<String, Object> c = card(u, PLAN, r.get("bankCardId"));
			Map<String, Object> plan = PlanApi.plan(u, PlanApi.PLANS, Areas.str(c, "id"));
			Date[] w = window(c);
			return Backend.map("bankName", c.get("bankName"), "cardNumber", Areas.mask(Areas.str(c, "cardNumber")),
					"realName", u.realName, "billDate", c.get("billDate"), "dueDate", c.get("dueDate"),
					"amount", plan == null ? "0.00" : plan.get("rpAmount"),
					"planDate", plan == null ? "" : plan.get("planDate"),
					"planDays", plan == null ? "0" : plan.get("planDays"),
					"statusName", statusName(c), "fee", plan == null ? "0.00" : plan.get("fee"),
					"startDate", Areas.format(w[0], Areas.DAY), "endDate", Areas.format(w[1], Areas.DAY));
		});
		b.post("restful/bankCard/unbindCard", r -> {
			User u = r.user();
			synchronized (u) {
				remove(u, PLAN, card(u, PLAN, r.get("bankCardId")));
			}
			return null;
		});
		b.post("restful/bankCard/del", r -> {
			User u = r.user();
			String id = r.need("id", "请选择银行卡");
			synchronized (u) {
				for (String key : new String[] {PLAN, CBD, REPAY}) {
					Map<String, Object> c = Areas.find(Areas.list(u, key), "id", id);
					if (c != null) {
						remove(u, key, c);
						return null;
					}
				}
			}
			throw new Fail("银行卡不存在");
		});

		// ---- CBD cards
		b.post("restful/bankCard/rhjfbindcard-sms", r -> Backend.map("orderNum", smsOrder(b, r)));
		b.post("restful/bankCard/addCardCbd", r -> {
			User u = r.user();
			String number = Areas.cardNumber(r, "请输入正确的信用卡号");
			String bankName = Areas.bankName(b, r.get("bankId"));
			String mobile = Areas.mobile(r, "mobile");
			synchronized (u) {
				useSmsOrder(b, u, r.get("orderNum"), mobile, number, r.get("validateCode"));
				List<Map<String, Object>> cards = Areas.list(u, CBD);
				if (Areas.find(cards, "cardNumber", number) != null) throw new Fail("该卡已绑定");
				cards.add(Backend.map("id", b.newId(), "cardNumber", number, "bankId", r.get("bankId"), "bankName", bankName,
						"mobile", mobile, "expDate", r.get("expDate"), "status", IDLE, "createTime", Backend.now()));
				return null;
			}
		});
		b.post("restful/bankCard/rCardCbdList", r -> {
			User u = r.user();
			List<Map<String, Object>> out = new ArrayList<>();
			for (Map<String, Object> c : Areas.list(u, CBD))
				out.add(Backend.map("id", c.get("id"), "bankName", c.get("bankName"), "realName", u.realName,
						"cardNumber", Areas.mask(Areas.str(c, "cardNumber")), "status", c.get("status"),
						"statusName", statusName(c)));
			return out;
		});
		b.post("restful/bankCard/rcard_cbd_info", r -> {
			User u = r.user();
			Map<String, Object> c = card(u, CBD, r.get("bankCardId"));
			Date[] w = window(c);
			return Backend.map("bankName", c.get("bankName"), "cardNumber", Areas.mask(Areas.str(c, "cardNumber")),
					"realName", u.realName, "status", c.get("status"), "statusName", statusName(c),
					"startDate", Areas.format(w[0], Areas.DAY), "endDate", Areas.format(w[1], Areas.DAY));
		});

		// ---- cards of 信用卡还款
		b.post("restful/bankCard/cardList", r -> {
			List<Map<String, Object>> out = new ArrayList<>();
			for (Map<String, Object> c : Areas.list(r.user(), REPAY))
				out.add(Backend.map("id", c.get("id"), "logo", c.get("logo"), "bankName", c.get("bankName"),
						"name", c.get("name"), "cardNumber", Areas.mask(Areas.str(c, "cardNumber"))));
			return out;
		});
		b.post("restful/bankCard/register", r -> {
			User u = r.user();
			String number = Areas.cardNumber(r, "请输入正确的信用卡号");
			String bankName = Areas.bankName(b, r.get("bankId"));
			String name = r.need("name", "请先填写姓名!");
			Map<String, Object> bank = b.seedRow("banks", "bankId", r.get("bankId"));
			String logo = Areas.str(bank, "logo");
			if (logo.startsWith(b.baseUrl())) logo = logo.substring(b.baseUrl().length());
			List<Map<String, Object>> cards = Areas.list(u, REPAY);
			synchronized (u) {
				if (Areas.find(cards, "cardNumber", number) != null) throw new Fail("该卡已添加");
				cards.add(Backend.map("id", b.newId(), "cardNumber", number, "bankId", r.get("bankId"), "bankName", bankName,
						"name", name, "logo", logo, "createTime", Backend.now()));
			}
			return null;
		});
	}

	/** the card id of the user's collection key; Fail when there is none */
	static Map<String, Object> card(User u, String key, String id) {
		Map<String, Object> c = id.isEmpty() ? null : Areas.find(Areas.list(u, key), "id", id);
		if (c == null) throw new Fail("银行卡不存在");
		return c;
	}

	static String statusName(Map<String, Object> card) {
		return RUNNING.equals(card.get("status")) ? "计划执行中" : "未制定计划";
	}

	/**
	 * The days a plan for the card may use: from tomorrow to the card's next due day (plan cards), or the
	 * next 30 days (CBD cards, which have no due day).
	 */
	static Date[] window(Map<String, Object> card) {
		Date start = Areas.today(1);
		String due = Areas.str(card, "dueDate");
		if (due.isEmpty()) return new Date[] {start, Areas.addDays(start, 29)};
		Calendar d = Calendar.getInstance();
		d.setTime(Areas.day(due, "还款日有误"));
		int dom = d.get(Calendar.DAY_OF_MONTH);
		Calendar c = Calendar.getInstance();
		c.setTime(start);
		while (true) {
			Calendar m = (Calendar) c.clone();
			m.set(Calendar.DAY_OF_MONTH, Math.min(dom, m.getActualMaximum(Calendar.DAY_OF_MONTH)));
			if (!m.getTime().before(start)) return new Date[] {start, m.getTime()};
			c.set(Calendar.DAY_OF_MONTH, 1);
			c.add(Calendar.MONTH, 1);
		}
	}

	private static void remove(User u, String key, Map<String, Object> card) {
		if (RUNNING.equals(card.get("status"))) throw new Fail("该卡有执行中的计划,不能解绑");
		Areas.list(u, key).remove(card);
	}

	private static String tail(String number) {
		return number.length() > 4 ? number.substring(number.length() - 4) : number;
	}

	/** an SMS order for binding a credit card: sends a code to the card's mobile */
	private static String smsOrder(Backend b, Req r) {
		User u = r.user();
		String mobile = Areas.mobile(r, "mobile");
		String number = Areas.cardNumber(r, "请输入信用卡号！");
		r.need("cvv", "请输入信用卡背面3位数!");
		r.need("expDate", "请输入信用卡有效期!");
		String orderId = b.newId();
		Areas.list(u, SMS_ORDERS).add(Backend.map("orderId", orderId, "mobile", mobile, "cardNumber", number,
				"createTime", Backend.now()));
		b.issueSms(mobile);
		return orderId;
	}

	/** checks and consumes the SMS order of a card binding */
	private static void useSmsOrder(Backend b, User u, String orderId, String mobile, String number, String code) {
		List<Map<String, Object>> orders = Areas.list(u, SMS_ORDERS);
		Map<String, Object> order = orderId.isEmpty() ? null : Areas.find(orders, "orderId", orderId);
		if (order == null || !mobile.equals(order.get("mobile")) || !number.equals(order.get("cardNumber")))
			throw new Fail("请先获取验证码");
		if (!b.checkSms(mobile, code)) throw new Fail("验证码错误");
		orders.remove(order);
	}
}
