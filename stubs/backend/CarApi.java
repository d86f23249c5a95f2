/*
 * Stand-in for the app's own server (see Backend.java): 车主服务 — the user's cars ("cars" in User.data, added by the
 * multipart car/add), the traffic violations of a car (computed from the car and the seed list "violations", so
 * the same car always has the same ones), violation orders ("violOrders": WAIT until paid, which nothing here
 * does) and the car-owner VIP ("carVip" = "10" once paid; the VIP order "ownerVipOrders" stays unpaid).
 */
package backend;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class CarApi {
	static final String CARS = "cars", ORDERS = "violOrders", VIP = "carVip", VIP_ORDERS = "ownerVipOrders";
	static final String WAIT = "WAIT", DOING = "DOING", DONE = "DONE";
	/** handling fee per penalty point, and per violation */
	private static final long SCORE_FEE = 5000, SERVICE_FEE = 2000;

	private CarApi() {
	}

	static void register(Backend b) {
		b.page("restful/alipay/pay");

		b.post("restful/car/homePage", r -> {
			User u = r.user();
			return Backend.map("status", vip(u), "cars", cars(u));
		});
		b.post("restful/car/carList", r -> cars(r.user()));
		b.post("restful/car/add", r -> {
			User u = r.user();
			if (!"10".equals(vip(u))) throw new Fail("该功能只对车主VIP用户开放!");
			if (r.files.get("frontCarPhoto") == null || r.files.get("backCarPhoto") == null)
				throw new Fail("请上传行驶证正反面照片");
			String carNum = r.need("carNum", "请输入车牌号").trim().toUpperCase();
			String frame = r.need("carFrameNum", "请输入车架号").trim().toUpperCase();
			String engine = r.need("engineNum", "请输入发动机号").trim().toUpperCase();
			List<Map<String, Object>> cars = Areas.list(u, CARS);
			synchronized (u) {
				if (Areas.find(cars, "carNum", carNum) != null) throw new Fail("该车辆已添加");
				String id = b.newId();
				cars.add(Backend.map("id", id, "carId", id, "carNum", carNum, "carFrameNum", frame, "engineNum", engine,
						"name", r.get("name"), "mobile", r.get("mobile"), "province", r.get("province"), "city", r.get("city"),
						"remarks", r.get("remarks"), "frontCarPhoto", r.files.get("frontCarPhoto").length,
						"backCarPhoto", r.files.get("backCarPhoto").length, "createTime", Backend.now()));
			}
			return "提交成功";
		});
		b.post("restful/car/violation", r -> {
			User u = r.user();
			Map<String, Object> car = car(u, r.get("id"));
			List<Map<String, Object>> open = open(b, u, car);
			long fines = 0;
			int score = 0;
			for (Map<String, Object> v : open) {
				fines += Areas.centsOf(Areas.str(v, "amount"));
				score += Integer.parseInt(Areas.str(v, "score"));
			}
			return Backend.map("records", open, "totalScore", String.valueOf(score), "totalAmount", Areas.yuan(fines),
					"totalRows", String.valueOf(open.size()), "carNum", car.get("carNum"));
		});
		b.post("restful/violOrder/add", r -> {
			User u = r.user();
			String carNum = r.need("carNum", "车辆不存在");
			Map<String, Object> car = Areas.find(Areas.list(u, CARS), "carNum", carNum);
			if (car == null) throw new Fail("车辆不存在");
			List<Map<String, Object>> items = Json.objects(r.need("items", "请选择要办理的违章"), "违章记录有误");
			synchronized (u) {
				List<Map<String, Object>> open = open(b, u, car), picked = new ArrayList<>();
				for (Map<String, Object> item : items) {
					Map<String, Object> v = null;
					for (Map<String, Object> o : open)
						if (Areas.str(o, "location").equals(Areas.str(item, "location")) && Areas.str(o, "time").equals(Areas.str(item, "time")))
							v = o;
					if (v == null) throw new Fail("违章记录已变更,请刷新后重试");
					if (!picked.contains(v)) picked.add(v);
				}
				if (picked.isEmpty()) throw new Fail("请选择要办理的违章");
				long fine = 0, scoreFee = 0, serviceFee = 0;
				int score = 0;
				for (Map<String, Object> v : picked) {
					v.remove("selected");
					fine += Areas.centsOf(Areas.str(v, "amount"));
					scoreFee += Areas.centsOf(Areas.str(v, "scoreFee"));
					serviceFee += Areas.centsOf(Areas.str(v, "serviceFee"));
					score += Integer.parseInt(Areas.str(v, "score"));
				}
				String now = Backend.now(), id = b.newId();
				Areas.list(u, ORDERS).add(Backend.map("orderId", id, "sn", "VO" + now.replaceAll("[^0-9]", "") + id,
						"carId", car.get("id"), "carNum", carNum, "records", picked, "totalScore", String.valueOf(score),
						"fineAmount", Areas.yuan(fine), "scoreFee", Areas.yuan(scoreFee), "serviceFee", Areas.yuan(serviceFee),
						"totalAmount", Areas.yuan(fine + scoreFee + serviceFee), "status", WAIT, "createTime", now));
				return Backend.map("orderId", id);
			}
		});
		b.post("restful/violOrder/voInfo", r -> {
			Map<String, Object> o = order(r.user(), r.get("id"));
			return Backend.map("sn", o.get("sn"), "fineAmount", o.get("fineAmount"), "totalScore", o.get("totalScore"),
					"scoreFee", o.get("scoreFee"), "serviceFee", o.get("serviceFee"), "totalAmount", o.get("totalAmount"));
		});
		b.post("restful/violOrder/alipay", r -> {
			Map<String, Object> o = order(r.user(), r.get("orderId"));
			if (!WAIT.equals(o.get("status"))) throw new Fail("订单已支付");
			return Backend.map("payUrl", b.baseUrl() + "restful/alipay/pay?orderId=" + o.get("orderId") + "&amount="
					+ o.get("totalAmount") + "&subject=违章代办" + o.get("sn"));
		});
		b.post("restful/car/orderList", r -> {
			String sType = r.get("sType");
			String status = "2".equals(sType) ? DOING : "3".equals(sType) ? DONE : WAIT;
			List<Map<String, Object>> out = new ArrayList<>();
			for (Map<String, Object> o : Areas.newestFirst(Areas.list(r.user(), ORDERS)))
				if (status.equals(o.get("status")))
					out.add(Backend.map("orderId", o.get("orderId"), "carNum", o.get("carNum"), "sn", o.get("sn"),
							"dateTime", o.get("createTime"), "totalScore", o.get("totalScore"), "totalAmount", o.get("totalAmount"),
							"status", o.get("status"), "statusName", statusName(o)));
			return Backend.page(out, r.page(), 10);
		});
		b.post("restful/violOrder/voDetailInfo", r -> {
			Map<String, Object> o = order(r.user(), r.get("orderId"));
			return Backend.map("records", o.get("records"), "sn", o.get("sn"), "statusName", statusName(o));
		});
		b.post("restful/owner/openvip-alipay", r -> {
			User u = r.user();
			if ("10".equals(vip(u))) throw new Fail("您已是车主会员");
			Map<String, Object> price = b.seedRow("ownerVip", "vipId", "1");
			String id = b.newId();
			Areas.list(u, VIP_ORDERS).add(Backend.map("orderId", id, "amount", price.get("price"), "status", WAIT,
					"createTime", Backend.now()));
			return Backend.map("payUrl", b.baseUrl() + "restful/alipay/pay?orderId=" + id + "&amount=" + price.get("price")
					+ "&subject=" + price.get("name"));
		});
	}

	private static String vip(User u) {
		Object v = u.data.get(VIP);
		return v == null ? "00" : v.toString();
	}

	private static List<Map<String, Object>> cars(User u) {
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> c : Areas.list(u, CARS))
			out.add(Backend.map("id", c.get("id"), "carId", c.get("carId"), "carNum", c.get("carNum"),
					"carNumD", Areas.str(c, "province") + Areas.str(c, "city"), "property1", "车架号:" + c.get("carFrameNum"),
					"property2", "发动机号:" + c.get("engineNum")));
		return out;
	}

	private static Map<String, Object> car(User u, String id) {
		Map<String, Object> c = id.isEmpty() ? null : Areas.find(Areas.list(u, CARS), "id", id);
		if (c == null) throw new Fail("车辆不存在");
		return c;
	}

	private static Map<String, Object> order(User u, String id) {
		Map<String, Object> o = id.isEmpty() ? null : Areas.find(Areas.list(u, ORDERS), "orderId", id);
		if (o == null) throw new Fail("订单不存在");
		return o;
	}

	private static String statusName(Map<String, Object> o) {
		return WAIT.equals(o.get("status")) ? "待付款" : DOING.equals(o.get("status")) ? "办理中" : "已完成";
	}

	/**
	 * The car's violations (1 to 3), always the same for the same car: kinds from the seed list "violations",
	 * days before the car was added, all derived from its number, frame and engine numbers.
	 */
	static List<Map<String, Object>> violations(Backend b, Map<String, Object> car) {
		List<Map<String, Object>> kinds = b.seed("violations"), out = new ArrayList<>();
		if (kinds.isEmpty()) return out;
		int h = (car.get("carNum") + "|" + car.get("carFrameNum") + "|" + car.get("engineNum")).hashCode() & 0x7fffffff;
		Calendar added = Calendar.getInstance();
		try {
			added.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(Areas.str(car, "createTime")));
		} catch (java.text.ParseException e) {
			throw new IllegalStateException(e);
		}
		int n = Math.min(1 + h % 3, kinds.size());
		Set<Integer> used = new HashSet<>();
		for (int i = 0, k = h / 3; out.size() < n; i++, k += 5) {
			int idx = k % kinds.size();
			if (!used.add(idx)) continue;
			Map<String, Object> kind = kinds.get(idx);
			Calendar t = (Calendar) added.clone();
			t.add(Calendar.DAY_OF_MONTH, -(5 + (h >> (4 + i * 5)) % 20 + i * 31));
			t.set(Calendar.HOUR_OF_DAY, 7 + (h >> i) % 13);
			t.set(Calendar.MINUTE, (h >> (i + 2)) % 60);
			int score = Integer.parseInt(Areas.str(kind, "score"));
			out.add(Backend.map("selected", "0", "location", Areas.str(car, "city") + kind.get("location"),
					"content", kind.get("content"), "time", Areas.format(t.getTime(), "yyyy-MM-dd HH:mm"),
					"score", String.valueOf(score), "amount", Backend.money(new BigDecimal(Areas.str(kind, "amount"))),
					"scoreFee", Areas.yuan(SCORE_FEE * score), "serviceFee", Areas.yuan(SERVICE_FEE)));
		}
		return out;
	}

	/** the car's violations that no order of the user holds yet */
	private static List<Map<String, Object>> open(Backend b, User u, Map<String, Object> car) {
		Set<String> ordered = new HashSet<>();
		for (Map<String, Object> o : Areas.newestFirst(Areas.list(u, ORDERS))) {
			if (!car.get("id").equals(o.get("carId"))) continue;
			@SuppressWarnings("unchecked")
			List<Map<String, Object>> recs = (List<Map<String, Object>>) o.get("records");
			for (Map<String, Object> v : recs) ordered.add(v.get("location") + "|" + v.get("time"));
		}
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> v : violations(b, car))
			if (!ordered.contains(v.get("location") + "|" + v.get("time"))) out.add(v);
		return out;
	}
}
