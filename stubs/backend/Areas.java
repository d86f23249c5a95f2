/*
 * Stand-in for the app's own server (see Backend.java): small helpers shared by the area endpoints
 * (card, plan, payment, car, quickPass and NFC areas): per-user lists, dates, amounts in cents, card masks.
 */
package backend;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

final class Areas {
	private Areas() {
	}

	/** the user's list kept under key in User.data (created empty on first use) */
	@SuppressWarnings("unchecked")
	static List<Map<String, Object>> list(User u, String key) {
		return (List<Map<String, Object>>) u.data.computeIfAbsent(key, k -> Collections.synchronizedList(new ArrayList<>()));
	}

	/** the row of list whose field key equals value, or null */
	static Map<String, Object> find(List<Map<String, Object>> list, String key, String value) {
		synchronized (list) {
			for (Map<String, Object> row : list)
				if (value.equals(String.valueOf(row.get(key)))) return row;
		}
		return null;
	}

	/** a copy of list, newest (last added) first */
	static List<Map<String, Object>> newestFirst(List<Map<String, Object>> list) {
		List<Map<String, Object>> out;
		synchronized (list) {
			out = new ArrayList<>(list);
		}
		Collections.reverse(out);
		return out;
	}

	static String str(Map<String, Object> row, String key) {
		Object v = row == null ? null : row.get(key);
		return v == null ? "" : v.toString();
	}

	/** "6225 **** **** 1234" */
	static String mask(String cardNumber) {
		if (cardNumber.length() < 8) return cardNumber;
		return cardNumber.substring(0, 4) + " **** **** " + cardNumber.substring(cardNumber.length() - 4);
	}

	/** bank name of a bankId of the seed list "banks"; Fail when the id is unknown */
	static String bankName(Backend b, String bankId) {
		Map<String, Object> bank = b.seedRow("banks", "bankId", bankId);
		if (bank == null) throw new Fail("请选择银行");
		return str(bank, "bankName");
	}

	/** a card number field: 12 to 19 digits */
	static String cardNumber(Req r, String reason) {
		String n = r.get("cardNumber").replace(" ", "");
		if (!n.matches("\\d{12,19}")) throw new Fail(reason);
		return n;
	}

	static String mobile(Req r, String key) {
		String m = r.get(key).trim();
		if (!m.matches("1\\d{10}")) throw new Fail("请输入正确的手机号");
		return m;
	}

	// ---------------------------------------------------------------- amounts

	/** a positive amount field in cents */
	static long cents(String text, String reason) {
		return Backend.amount(text, reason).movePointRight(2).setScale(0, java.math.RoundingMode.HALF_UP).longValueExact();
	}

	/** cents of an amount the server wrote itself ("0.00" allowed) */
	static long centsOf(String text) {
		return new BigDecimal(text).movePointRight(2).setScale(0, java.math.RoundingMode.HALF_UP).longValueExact();
	}

	/** cents as "12.30" */
	static String yuan(long cents) {
		return Backend.money(BigDecimal.valueOf(cents, 2));
	}

	// ---------------------------------------------------------------- dates

	static final String DAY = "yyyy-MM-dd";

	static String format(Date d, String pattern) {
		return new SimpleDateFormat(pattern).format(d);
	}

	static Date day(String text, String reason) {
		SimpleDateFormat f = new SimpleDateFormat(DAY);
		f.setLenient(false);
		try {
			return f.parse(text.trim());
		} catch (ParseException e) {
			throw new Fail(reason);
		}
	}

	/** today at 00:00 plus n days */
	static Date today(int plusDays) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		c.add(Calendar.DAY_OF_MONTH, plusDays);
		return c.getTime();
	}

	static Date addDays(Date d, int n) {
		Calendar c = Calendar.getInstance();
		c.setTime(d);
		c.add(Calendar.DAY_OF_MONTH, n);
		return c.getTime();
	}
}
