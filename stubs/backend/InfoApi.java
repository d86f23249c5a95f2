/*
 * Stand-in for the app's own server (see Backend.java): the reference and content endpoints (banks, bank hotlines
 * and tips, cms lists, loans, materiel, QR templates) read from seed.txt, and the web pages the app opens.
 */
package backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Registers read-only handlers that answer from the seed lists, filtering rows by bankId,
 * reshaping article rows, or paging by RecordApi.PAGE_SIZE. Every handler except "restful/" first
 * calls r.user(). spread-qr checks that the template exists before it builds a QR image of the
 * user's invite link. The loop at the end registers the GET pages.
 */
final class InfoApi {

	private InfoApi() {
	}

	static void register(final Backend b) {
		// ---- bank
		b.post("restful/bank/banks", r -> {
			r.user();
			return b.seed("banks");
		});
		b.post("restful/bank/applyBanks", r -> {
			r.user();
			return Backend.map("banks", b.seed("applyBanks"));
		});
		b.post("restful/bank/bankIcrease", r -> {
			r.user();
			return ofBank(b, "bankIncrease", r.need("bankId", "请选择银行"));
		});
		b.post("restful/bank/bankHotline", r -> {
			r.user();
			return ofBank(b, "bankHotlines", r.need("bankId", "请选择银行"));
		});
		b.post("restful/bank/bankSkill", r -> {
			r.user();
			return Backend.page(ofBank(b, "bankSkills", r.need("bankId", "请选择银行")), r.page(), RecordApi.PAGE_SIZE);
		});

		// ---- cms / content
		b.post("restful/cms/top-line", r -> {
			r.user();
			return Backend.page(articles(b.seed("articles")), r.page(), RecordApi.PAGE_SIZE);
		});
		b.post("restful/cms/course-article", r -> {
			r.user();
			return Backend.page(articles(b.seed("courses")), r.page(), RecordApi.PAGE_SIZE);
		});
		b.post("restful/cms/credit-assistant", r -> {
			r.user();
			return articles(b.seed("creditAssistant"));
		});
		b.post("restful/cms/how-promotion", r -> {
			r.user();
			return Backend.page(articles(b.seed("howPromotion")), r.page(), RecordApi.PAGE_SIZE);
		});
		b.post("restful/cms/msglist", r -> {
			r.user();
			return Backend.page(b.seed("messages"), r.page(), RecordApi.PAGE_SIZE);
		});
		b.post("restful/cms/soft-article", r -> {
			r.user();
			return Backend.page(b.seed("softArticles"), r.page(), RecordApi.PAGE_SIZE);
		});
		b.post("restful/materiel/mlist", r -> {
			r.user();
			return Backend.page(b.seed("materiel"), r.page(), RecordApi.PAGE_SIZE);
		});
		b.post("restful/qrcode/spread-tpl", r -> {
			r.user();
			return b.seed("qrTemplates");
		});
		b.post("restful/qrcode/spread-qr/*", r -> {
			User u = r.user();
			String tplId = r.path.substring(r.path.lastIndexOf('/') + 1);
			if (b.seedRow("qrTemplates", "tplId", tplId) == null) throw new Fail("二维码模板不存在");
			String url = b.baseUrl() + "restful/user/invite?inviteCode=" + u.inviteCode + "&tplId=" + tplId;
			return Backend.map("myQRCode", Backend.qrPng(url));
		});
		b.post("restful/loan/loans", r -> {
			r.user();
			return b.seed("loans");
		});

		// ---- dead calls (methods never called) still answer
		b.post("restful/", r -> Backend.map());

		// ---- web pages (GET); payment pages only show what they were asked, nothing gets paid
		for (String page : new String[] {"restful/cms/protocol", "restful/cms/find/*", "restful/cms/article/*",
				"restful/cms/call-center", "restful/cms/aboutUs", "restful/report/payment",
				"restful/cms/rights", "restful/user/store-approve", "restful/market/trade", "restful/payment/receive",
				"restful/cms/quotaDesc", "restful/cms/withdraw", "restful/cms/spread", "restful/cms/myNewuser",
				"restful/cms/pushMsg/*", "restful/cms/transfer", "restful/cms/repayment", "restful/user/owner-vip",
				"restful/owner/openvip-upay", "restful/payment/open-ir-upay", "restful/upgrade/upgradeAgentRank",
				"restful/violOrder/upay", "restful/payment/recharge", "restful/cardEvaluation/pay",
				// pages named by seed.txt and by promotePageData / spread-qr
				"restful/user/invite", "restful/bank/apply/*", "restful/loan/apply/*", "restful/cardEvaluation/report/*"})
			b.page(page);
	}

	private static List<Map<String, Object>> ofBank(Backend b, String list, String bankId) {
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> row : b.seed(list))
			if (bankId.equals(row.get("bankId"))) out.add(row);
		return out;
	}

	/** article rows as the lists read them: articleId, articleTitle, linkUrl */
	private static List<Map<String, Object>> articles(List<Map<String, Object>> rows) {
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> a : rows)
			out.add(Backend.map("articleId", a.get("articleId"), "articleTitle", a.get("title"),
					"linkUrl", a.containsKey("linkUrl") ? a.get("linkUrl") : "", "createTime", a.get("createTime")));
		return out;
	}
}
