/*
 * Stand-in for the app's own server (backend stand-in, see Backend.java): one account in the server's
 * user table, with its wallets, money records and per-area state, kept in memory.
 */
package backend;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class User {
	public String userId = "", mobile = "", password = "", token = "", inviteCode = "", inviterId = "",
			realName = "", idCard = "", bankAccount = "", bankName = "", bankId = "", authStatus = "",
			storeStatus = "", merchantRank = "", irStatus = "", vipStatus = "";
	/** area state keyed by area-prefixed names, e.g. "cards", "plans", "cars" */
	public final Map<String, Object> data = new ConcurrentHashMap<>();
	/** money records (receipts, withdrawals, transfers...), each with "kind"; newest last */
	public final List<Map<String, Object>> records = Collections.synchronizedList(new ArrayList<>());
	public BigDecimal cash = BigDecimal.ZERO, profit = BigDecimal.ZERO;
	/** settlement bank account place (auth/realNameApprove, auth/change-bankAccount) */
	public String province = "", city = "", branch = "", subbranch = "";
	/** time of registration and of passing real-name review, "yyyy-MM-dd HH:mm:ss" */
	public String createTime = "", authTime = "";

	public User(String userId, String mobile) {
		this.userId = userId;
		this.mobile = mobile;
	}
}
