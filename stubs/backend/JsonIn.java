/*
 * Stand-in for the app's own server (see Backend.java): reads the JSON texts the app posts as form fields
 * (planItems of the repayment plans, items of a violation order made by Gson).
 * Objects become Maps, arrays Lists, numbers BigDecimal, true/false Boolean, null null.
 */
package backend;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class JsonIn {
	private final String s;
	private int i;

	private JsonIn(String s) {
		this.s = s;
	}

	/** the JSON array of objects in text; Fail(reason) when it is not one */
	@SuppressWarnings("unchecked")
	static List<Map<String, Object>> objects(String text, String reason) {
		try {
			JsonIn in = new JsonIn(text);
			Object v = in.value();
			in.space();
			if (in.i != in.s.length() || !(v instanceof List)) throw new Fail(reason);
			for (Object o : (List<Object>) v)
				if (!(o instanceof Map)) throw new Fail(reason);
			return (List<Map<String, Object>>) v;
		} catch (RuntimeException e) {
			if (e instanceof Fail) throw e;
			throw new Fail(reason);
		}
	}

	private void space() {
		while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
	}

	private char next() {
		space();
		if (i >= s.length()) throw new IllegalArgumentException("end of JSON");
		return s.charAt(i);
	}

	private void expect(char c) {
		if (next() != c) throw new IllegalArgumentException("expected " + c + " at " + i);
		i++;
	}

	private Object value() {
		char c = next();
		if (c == '{') {
			i++;
			Map<String, Object> m = new LinkedHashMap<>();
			if (next() == '}') {
				i++;
				return m;
			}
			while (true) {
				String k = string();
				expect(':');
				m.put(k, value());
				if (next() == ',') {
					i++;
					continue;
				}
				expect('}');
				return m;
			}
		}
		if (c == '[') {
			i++;
			List<Object> l = new ArrayList<>();
			if (next() == ']') {
				i++;
				return l;
			}
			while (true) {
				l.add(value());
				if (next() == ',') {
					i++;
					continue;
				}
				expect(']');
				return l;
			}
		}
		if (c == '"') return string();
		if (s.startsWith("true", i)) {
			i += 4;
			return Boolean.TRUE;
		}
		if (s.startsWith("false", i)) {
			i += 5;
			return Boolean.FALSE;
		}
		if (s.startsWith("null", i)) {
			i += 4;
			return null;
		}
		int start = i;
		while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
		return new BigDecimal(s.substring(start, i));
	}

	private String string() {
		expect('"');
		StringBuilder sb = new StringBuilder();
		while (true) {
			char c = s.charAt(i++);
			if (c == '"') return sb.toString();
			if (c != '\\') {
				sb.append(c);
				continue;
			}
			char e = s.charAt(i++);
			switch (e) {
			case 'n': sb.append('\n'); break;
			case 'r': sb.append('\r'); break;
			case 't': sb.append('\t'); break;
			case 'b': sb.append('\b'); break;
			case 'f': sb.append('\f'); break;
			case 'u':
				sb.append((char) Integer.parseInt(s.substring(i, i + 4), 16));
				i += 4;
				break;
			default: sb.append(e);
			}
		}
	}
}
