/*
 * Stand-in for the app's own server (see Backend.java): receiving money and the VIP upgrade — payment channels,
 * the NFC and scan-code receipt orders (kept in User.records as kind "payment", status "待支付": nothing here marks
 * an order paid), the merchant's receipt QR code, the repayment-service prices, the upgrade channels and ranks,
 * and the activation-code (licence) check, which always refuses.
 */
package backend;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

final class PayApi {
	static final String KIND = "payment", UNPAID = "待支付";

	private PayApi() {
	}

	static void register(Backend b) {
		String signKey = b.newToken();
		b.page("restful/wxf2f/pay");
		b.page("restful/alif2f/pay");
		b.page("restful/payment/pos");

		b.post("restful/payment/userChannel", r -> {
			r.user();
			return b.seed("channels");
		});
		b.post("restful/payment/receive-nfc", r -> {
			User u = r.user();
			long amount = Areas.cents(r.get("amount"), "请输入正确的金额!");
			Map<String, Object> channel = b.seedRow("channels", "pluginId", r.get("pluginId"));
			if (channel == null) throw new Fail("请选择收款通道");
			Map<String, Object> order = receipt(b, u, amount, Areas.str(channel, "pluginName"), r.get("pluginId"), "NFC收款");
			java.util.Date created = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(Areas.str(order, "createTime"));
			Map<String, Object> v = Backend.map("merchantCode", "M" + u.userId, "outUserId", u.userId,
					"nonceStr", b.newToken().substring(0, 16), "outOrderId", order.get("orderId"),
					"orderCreateTime", Areas.format(created, "yyyyMMddHHmmss"), "totalAmount", Areas.yuan(amount),
					"lastPayTime", Areas.format(new java.util.Date(created.getTime() + 30 * 60 * 1000L), "yyyyMMddHHmmss"),
					"payNotifyUrl", b.baseUrl() + "restful/payment/nfc-notify", "goodsName", "收款",
					"goodsExplain", "NFC收款" + Areas.yuan(amount) + "元", "merchantNameCode", u.realName.isEmpty() ? u.mobile : u.realName);
			v.put("sign", sign(v, signKey));
			return v;
		});
		b.post("restful/wxf2f/wx-native", r -> scanOrder(b, r, "微信", "restful/wxf2f/pay"));
		b.post("restful/alif2f/ali-native", r -> scanOrder(b, r, "支付宝", "restful/alif2f/pay"));
		b.post("restful/payment/posQRCode", r -> {
			User u = r.user();
			return Backend.map("skQRCode", Backend.qrPng(b.baseUrl() + "restful/payment/pos?merchant=" + u.userId));
		});

		b.post("restful/payment/open-ir", r -> {
			r.user();
			return Backend.map("originalPrice", b.config("irOriginalPrice"), "price", b.config("irPrice"));
		});
		b.post("restful/applicense/active-scan", r -> {
			r.user();
			r.need("activatronCode", "激活码不能为空!");
			throw new Fail("激活码无效");
		});
		b.post("restful/ciRepair/plugins", r -> {
			r.user();
			return Backend.map("plugins", b.seed("plugins"));
		});
		b.post("restful/upgrade/rankList", r -> {
			User u = r.user();
			java.util.List<Map<String, Object>> out = new java.util.ArrayList<>();
			for (Map<String, Object> rank : b.seed("rankList"))
				if (!("1".equals(rank.get("type")) && "10".equals(u.irStatus))) out.add(rank);
			return out;
		});
	}

	/** a receipt order of the user, unpaid, kept in User.records */
	static Map<String, Object> receipt(Backend b, User u, long cents, String channel, String pluginId, String remarks) {
		Map<String, Object> order = b.record(KIND, remarks, java.math.BigDecimal.valueOf(cents, 2), channel, UNPAID);
		order.put("orderId", order.get("id"));
		order.put("pluginId", pluginId);
		u.records.add(order);
		return order;
	}

	/** 扫码收款: an unpaid receipt order and the QR code the payer scans */
	private static Object scanOrder(Backend b, Req r, String channel, String page) throws Exception {
		User u = r.user();
		long amount = Areas.cents(r.get("amount"), "请输入正确的金额!");
		String remarks = r.get("remarks").trim();
		Map<String, Object> order = receipt(b, u, amount, channel, channel, remarks.isEmpty() ? channel + "扫码收款" : remarks);
		return Backend.map("skQRCode", Backend.qrPng(b.baseUrl() + page + "?orderId=" + order.get("orderId")
				+ "&amount=" + order.get("amount")));
	}

	/** MD5 of the sorted k=v pairs and the server's key, upper-case hex */
	private static String sign(Map<String, Object> v, String key) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, Object> e : new TreeMap<>(v).entrySet())
			sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
		sb.append("key=").append(key);
		byte[] md5 = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes(StandardCharsets.UTF_8));
		StringBuilder hex = new StringBuilder();
		for (byte x : md5) hex.append(String.format("%02X", x));
		return hex.toString();
	}
}
