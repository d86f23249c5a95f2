/*
 * Stand-in for the app's own server (see Backend.java): 银联碰一碰 NFC tags. getNfcTag issues the payload to write on
 * a tag (the user's receipt page for a new tag number); tagEffect binds the UUID read back from the tag to the
 * user's latest unbound tag ("nfcTags" in User.data). A UUID binds once, across all users.
 */
package backend;

import java.util.List;
import java.util.Map;

final class NfcApi {
	static final String TAGS = "nfcTags";

	private NfcApi() {
	}

	static void register(Backend b) {
		b.page("restful/heliNfc/pay");

		b.post("restful/heliNfc/getNfcTag", r -> {
			User u = r.user();
			String tagNo = b.newId();
			String payload = b.baseUrl() + "restful/heliNfc/pay?tagNo=" + tagNo;
			Areas.list(u, TAGS).add(Backend.map("tagNo", tagNo, "payload", payload, "uuid", "", "createTime", Backend.now()));
			return payload;
		});
		b.post("restful/heliNfc/tagEffect", r -> {
			User u = r.user();
			String uuid = r.need("nfcTagUUID", "请贴卡").trim();
			synchronized (b.users) {
				for (User other : b.users.values()) {
					@SuppressWarnings("unchecked")
					List<Map<String, Object>> tags = (List<Map<String, Object>>) other.data.get(TAGS);
					if (tags != null && Areas.find(tags, "uuid", uuid) != null) throw new Fail("该标签已激活");
				}
				Map<String, Object> tag = null;
				for (Map<String, Object> t : Areas.newestFirst(Areas.list(u, TAGS)))
					if (Areas.str(t, "uuid").isEmpty()) {
						tag = t;
						break;
					}
				if (tag == null) throw new Fail("请先获取标签数据");
				tag.put("uuid", uuid);
				tag.put("activeTime", Backend.now());
				return tag.get("tagNo");
			}
		});
	}
}
