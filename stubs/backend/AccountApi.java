/*
 * Stand-in for the app's own server (see Backend.java): the user, sms, account and auth endpoints
 * (sign-in and register, SMS codes, passwords and mobile, wallets, withdrawals, transfers, real-name verification).
 */
package backend;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class AccountApi {

	/** withdraw record transferWay codes (the trade list tabs filter record/withdraw by them) */
	static final String WAY_URGENT = "1", WAY_NORMAL = "2", WAY_PROFIT = "3", WAY_TRANSFER = "5", WAY_REPAYMENT = "9";

	private AccountApi() {
	}

	static void register(final Backend b) {
		// ---- user / sms (no session)
		b.post("restful/user/signIn", r -> {
			User u = b.userByMobile(r.need("account", "请输入手机号"));
			if (u == null || !u.password.equals(r.get("signPassword"))) throw new Fail("账号或密码错误");
			if ("20".equals(u.authStatus)) {
				// the submitted certification photos have been reviewed by the next sign-in
				u.authStatus = "10";
				u.authTime = Backend.now();
			}
			if (u.token.isEmpty()) u.token = b.newToken();
			return Backend.map("accessToken", u.token, "userId", u.userId, "account", u.mobile,
					"authStatus", u.authStatus, "storeStatus", u.storeStatus, "anroidUrl", b.config("anroidUrl"),
					"androidVer", b.config("androidVer"), "updateMsg", b.config("updateMsg"),
					"hotline", b.config("hotline"), "wxAppId", b.config("wxAppId"), "wxAppSecret", b.config("wxAppSecret"));
		});
		b.post("restful/sms/regCaptchas", r -> {
			String mobile = mobile(r, "mobile");
			if (b.userByMobile(mobile) != null) throw new Fail("该手机号已注册");
			b.issueSms(mobile);
			return null;
		});
		b.post("restful/user/register", r -> {
			String mobile = mobile(r, "account");
			String password = password(r, "signPassword");
			String invite = r.get("inviteCode").trim();
			User inviter = null;
			if (!invite.isEmpty()) {
				inviter = b.userByInviteCode(invite);
				if (inviter == null) inviter = b.userByMobile(invite);
				if (inviter == null) throw new Fail("邀请码不存在");
			}
			sms(b, r, mobile);
			b.addUser(mobile, password, inviter == null ? null : inviter.mobile);
			return null;
		});
		b.post("restful/sms/forgetPwdCaptchas", r -> {
			String mobile = mobile(r, "account");
			if (b.userByMobile(mobile) == null) throw new Fail("该手机号未注册");
			b.issueSms(mobile);
			return null;
		});
		b.post("restful/user/resetPws", r -> {
			String mobile = mobile(r, "mobile");
			User u = b.userByMobile(mobile);
			if (u == null) throw new Fail("该手机号未注册");
			String password = password(r, "passWord");
			sms(b, r, mobile);
			u.password = password;
			return null;
		});
		b.post("restful/sms/modifyPwdCaptchas", r -> {
			User u = r.user();
			own(u, mobile(r, "account"));
			b.issueSms(u.mobile);
			return null;
		});
		b.post("restful/account/modifyPws", r -> {
			User u = r.user();
			own(u, mobile(r, "mobile"));
			String password = password(r, "passWord");
			sms(b, r, u.mobile);
			u.password = password;
			return null;
		});
		b.post("restful/sms/modifyMobileCaptchas", r -> {
			User u = r.user();
			own(u, mobile(r, "mobile"));
			b.issueSms(u.mobile);
			return null;
		});
		b.post("restful/account/modifyMobile", r -> {
			User u = r.user();
			own(u, mobile(r, "mobile"));
			String newMobile = mobile(r, "newMobile");
			sms(b, r, u.mobile);
			synchronized (b.users) {
				User other = b.userByMobile(newMobile);
				if (other != null && other != u) throw new Fail("该手机号已被绑定");
				u.mobile = newMobile;
			}
			return null;
		});

		// ---- account
		b.post("restful/account/userInfo", r -> {
			User u = r.user();
			return Backend.map("userId", u.userId, "account", u.mobile, "mobile", u.mobile,
					"realName", u.realName, "idCard", u.idCard,
					"realNameNewTxt", u.realName.isEmpty() ? "未实名" : u.realName,
					"rankNameTxt", "10".equals(u.vipStatus) ? "VIP会员" : "普通会员",
					"merRankTxt", "10".equals(u.merchantRank) ? "服务商" : "普通商户",
					"merchantRank", u.merchantRank, "authStatus", u.authStatus, "inviteCode", u.inviteCode,
					"irStatus", u.irStatus, "vipStatus", u.vipStatus,
					"originalPrice", b.config("evalOriginalPrice"), "price", b.config("evalPrice"));
		});
		b.post("restful/account/homePageData", r -> {
			r.user();
			List<Map<String, Object>> articles = new ArrayList<>();
			for (Map<String, Object> a : b.seed("articles"))
				articles.add(Backend.map("articleId", a.get("articleId"), "title", a.get("title"), "linkUrl", a.get("linkUrl")));
			List<Object> imgs = new ArrayList<>(), links = new ArrayList<>();
			for (Map<String, Object> banner : b.seed("banners")) {
				imgs.add(banner.get("imgUrl"));
				links.add(banner.get("linkUrl"));
			}
			return Backend.map("hotline", b.config("hotline"), "articles", articles, "newImgUrls", imgs, "newLinkUrls", links);
		});
		b.post("restful/account/homeMsgData", r -> {
			r.user();
			List<Map<String, Object>> msgs = b.seed("messages");
			Map<String, Object> latest = msgs.isEmpty() ? Backend.map("title", "", "content", "") : msgs.get(0);
			return Backend.map("msgTitle", latest.get("title"), "msgContent", latest.get("content"));
		});
		b.post("restful/account/cashAccount", r -> {
			User u = r.user();
			return Backend.map("balance", Backend.money(u.cash), "realName", u.realName, "accountNumber", u.bankAccount,
					"bankName", u.bankName, "defaultWay", WAY_NORMAL,
					"pttxDesc", b.config("pttxDesc"), "jjtxDesc", b.config("jjtxDesc"));
		});
		b.post("restful/account/cashBank", r -> {
			r.user();
			List<Map<String, Object>> out = new ArrayList<>();
			for (Map<String, Object> bank : b.seed("banks"))
				out.add(Backend.map("id", bank.get("bankId"), "bankName", bank.get("bankName")));
			return out;
		});
		b.post("restful/account/withdraw", r -> {
			User u = r.user();
			BigDecimal amount = Backend.amount(r.get("amount"), "请输入正确的提现金额");
			String way = WAY_URGENT.equals(r.get("transferWay")) ? WAY_URGENT : WAY_NORMAL;
			bankAccount(u);
			synchronized (u) {
				if (u.cash.compareTo(amount) < 0) throw new Fail("余额不足");
				u.cash = u.cash.subtract(amount);
				u.records.add(withdraw(b, u, way, (WAY_URGENT.equals(way) ? "加急提现至" : "普通提现至") + tail(u), amount));
			}
			return null;
		});
		b.post("restful/account/profitAccount", r -> {
			User u = r.user();
			return Backend.map("balance", Backend.money(u.profit), "realName", u.realName,
					"accountNumber", u.bankAccount, "bankName", u.bankName);
		});
		b.post("restful/account/withdrawProfit", r -> {
			User u = r.user();
			bankAccount(u);
			synchronized (u) {
				if (u.profit.signum() <= 0) throw new Fail("暂无可提现的分润");
				BigDecimal amount = u.profit;
				u.profit = BigDecimal.ZERO;
				u.records.add(withdraw(b, u, WAY_PROFIT, "分润提现至" + tail(u), amount));
			}
			return null;
		});
		b.post("restful/account/promotePageData", r -> {
			User u = r.user();
			String url = b.baseUrl() + "restful/user/invite?inviteCode=" + u.inviteCode;
			return Backend.map("msgTitle", b.config("shareTitle"),
					"sendMsg", b.config("shareText") + " 邀请码:" + u.inviteCode, "msgUrl", url,
					"wxAppId", b.config("wxAppId"), "wxAppSecret", b.config("wxAppSecret"),
					"myQRCode", Backend.qrPng(url));
		});
		b.post("restful/account/transactionAccount", r -> {
			User u = r.user();
			return Backend.map("balance", Backend.money(u.cash), "remarks", b.config("transferRemarks"),
					"zzDesc", b.config("zzDesc"));
		});
		b.post("restful/sms/transactionCaptchas", r -> {
			b.issueSms(r.user().mobile);
			return null;
		});
		b.post("restful/account/transaction", r -> {
			User u = r.user();
			Map<String, Object> bank = b.seedRow("banks", "bankId", r.need("bankId", "请选择开户银行"));
			if (bank == null) throw new Fail("请选择开户银行");
			String name = r.need("accountName", "请输入收款人姓名");
			String number = r.need("accountNumber", "请输入收款账号");
			BigDecimal amount = Backend.amount(r.get("amount"), "请输入正确的转账金额");
			sms(b, r, u.mobile);
			synchronized (u) {
				if (u.cash.compareTo(amount) < 0) throw new Fail("余额不足");
				u.cash = u.cash.subtract(amount);
				Map<String, Object> rec = withdraw(b, u, WAY_TRANSFER, "转账至" + name + " " + bank.get("bankName") + last4(number), amount);
				rec.put("accountName", name);
				rec.put("accountNumber", number);
				rec.put("subbranch", r.get("subbranch"));
				u.records.add(rec);
			}
			return null;
		});
		b.post("restful/account/creditAccount", r -> {
			User u = r.user();
			Map<String, Object> card = card(u, r.need("bankCardId", "请选择信用卡"));
			return Backend.map("balance", Backend.money(u.cash), "bankName", text(card, "bankName"),
					"cardInfo", text(card, "name") + " " + last4(text(card, "cardNumber")),
					"remarks", b.config("repaymentRemarks"), "xykhkDesc", b.config("xykhkDesc"));
		});
		b.post("restful/sms/creditRepaymentCaptchas", r -> {
			b.issueSms(r.user().mobile);
			return null;
		});
		b.post("restful/account/creditRepayment", r -> {
			User u = r.user();
			Map<String, Object> card = card(u, r.need("bankCardId", "请选择信用卡"));
			BigDecimal amount = Backend.amount(r.get("amount"), "请输入正确的还款金额");
			sms(b, r, u.mobile);
			synchronized (u) {
				if (u.cash.compareTo(amount) < 0) throw new Fail("余额不足");
				u.cash = u.cash.subtract(amount);
				Map<String, Object> rec = withdraw(b, u, WAY_REPAYMENT,
						"信用卡还款 " + text(card, "bankName") + last4(text(card, "cardNumber")), amount);
				rec.put("bankCardId", r.get("bankCardId"));
				u.records.add(rec);
			}
			return null;
		});

		// ---- auth: realNameApprove -> certificationApprove ("20" pending) -> next signIn ("10" approved)
		b.post("restful/auth/approve", r -> {
			User u = r.user();
			return Backend.map("authStatus", u.authStatus, "realName", u.realName, "idNumber", u.idCard,
					"bankId", u.bankId, "bankName", u.bankName, "province", u.province, "city", u.city,
					"branch", u.branch, "subbranch", u.subbranch, "accountNumber", u.bankAccount);
		});
		b.post("restful/auth/realNameApprove", r -> {
			User u = r.user();
			if ("10".equals(u.authStatus)) throw new Fail("您已通过实名认证");
			if ("20".equals(u.authStatus)) throw new Fail("实名认证审核中,请耐心等待");
			String realName = r.need("realName", "请输入真实姓名");
			String idNumber = r.need("idNumber", "请输入身份证号");
			if (!RecordApi.validIdCard(idNumber)) throw new Fail("身份证号不正确");
			Map<String, Object> bank = b.seedRow("banks", "bankId", r.need("bankId", "请选择开户银行"));
			if (bank == null) throw new Fail("请选择开户银行");
			String number = r.need("accountNumber", "请输入银行卡号");
			synchronized (u) {
				u.realName = realName;
				u.idCard = idNumber;
				setBank(u, r, bank, number);
			}
			return null;
		});
		b.post("restful/auth/change-bankAccount", r -> {
			User u = r.user();
			if (u.realName.isEmpty()) throw new Fail("请先完成实名认证");
			String bankId = r.get("bankId").isEmpty() ? u.bankId : r.get("bankId");
			Map<String, Object> bank = b.seedRow("banks", "bankId", bankId);
			if (bank == null) throw new Fail("请选择开户银行");
			String number = r.need("accountNumber", "请输入银行卡号");
			synchronized (u) {
				setBank(u, r, bank, number);
			}
			return null;
		});
		b.post("restful/auth/certificationApprove", r -> {
			User u = r.user();
			if ("10".equals(u.authStatus)) throw new Fail("您已通过实名认证");
			if (u.realName.isEmpty()) throw new Fail("请先填写实名信息");
			photo(r, "frontCardPhoto", "请上传身份证正面照");
			photo(r, "backCardPhoto", "请上传身份证反面照");
			photo(r, "personPhoto", "请上传手持身份证照");
			Map<String, Object> photos = Backend.map();
			for (Map.Entry<String, byte[]> e : r.files.entrySet()) photos.put(e.getKey(), e.getValue());
			u.data.put("authPhotos", photos);
			u.authStatus = "20";
			return "提交成功,等待审核";
		});
	}

	// ---------------------------------------------------------------- rules shared by the endpoints above

	private static String mobile(Req r, String key) {
		String mobile = r.need(key, "请输入手机号").trim();
		if (!mobile.matches("1\\d{10}")) throw new Fail("请输入正确的手机号");
		return mobile;
	}

	private static String password(Req r, String key) {
		String password = r.need(key, "请输入密码");
		if (password.length() < 6) throw new Fail("密码不能小于6位");
		return password;
	}

	private static void sms(Backend b, Req r, String mobile) {
		if (!b.checkSms(mobile, r.need("captchas", "请输入验证码").trim())) throw new Fail("验证码错误");
	}

	private static void own(User u, String mobile) {
		if (!u.mobile.equals(mobile)) throw new Fail("手机号与当前账号不符");
	}

	private static void bankAccount(User u) {
		if (u.bankAccount.isEmpty()) throw new Fail("请先完成实名认证并绑定提现银行卡");
	}

	private static void photo(Req r, String part, String reason) {
		byte[] data = r.files.get(part);
		if (data == null || data.length == 0) throw new Fail(reason);
	}

	private static void setBank(User u, Req r, Map<String, Object> bank, String number) {
		u.bankId = String.valueOf(bank.get("bankId"));
		u.bankName = String.valueOf(bank.get("bankName"));
		u.bankAccount = number;
		u.province = r.get("province");
		u.city = r.get("city");
		u.branch = r.get("branch");
		u.subbranch = r.get("subbranch");
	}

	private static Map<String, Object> withdraw(Backend b, User u, String way, String remarks, BigDecimal amount) {
		String type = WAY_URGENT.equals(way) ? "加急提现" : WAY_NORMAL.equals(way) ? "普通提现" : WAY_PROFIT.equals(way) ? "分润提现"
				: WAY_TRANSFER.equals(way) ? "转账" : "信用卡还款";
		Map<String, Object> rec = b.record("withdraw", remarks, amount, type, "处理中");
		rec.put("transferWay", way);
		return rec;
	}

	/** a card of the user's area state (any list in User.data) whose id or bankCardId is given */
	@SuppressWarnings("unchecked")
	static Map<String, Object> card(User u, String id) {
		for (Object v : u.data.values()) {
			if (!(v instanceof List)) continue;
			synchronized (v) {
				for (Object item : (List<Object>) v)
					if (item instanceof Map && (id.equals(String.valueOf(((Map<String, Object>) item).get("id")))
							|| id.equals(String.valueOf(((Map<String, Object>) item).get("bankCardId")))))
						return (Map<String, Object>) item;
			}
		}
		throw new Fail("信用卡不存在");
	}

	private static String text(Map<String, Object> m, String key) {
		Object v = m.get(key);
		return v == null ? "" : v.toString();
	}

	private static String tail(User u) {
		return u.bankName + last4(u.bankAccount);
	}

	static String last4(String number) {
		return number.length() <= 4 ? "(" + number + ")" : "(尾号" + number.substring(number.length() - 4) + ")";
	}
}
