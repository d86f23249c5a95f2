/*
 * Stand-in for the app's own server (backend stand-in, see Backend.java): JSON in and out, through Gson.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.Map;

public final class Json {
	private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping()
			.setObjectToNumberStrategy(ToNumberPolicy.BIG_DECIMAL).create();

	private Json() {
	}

	/** Map/List/array of Object/String/Number/Boolean/null as JSON text. */
	public static String write(Object o) {
		return GSON.toJson(o);
	}

	/** the JSON array of objects in text (numbers as BigDecimal); Fail(reason) when it is not one */
	static List<Map<String, Object>> objects(String text, String reason) {
		try {
			List<Map<String, Object>> v = GSON.fromJson(text, new TypeToken<List<Map<String, Object>>>() {}.getType());
			if (v == null || v.contains(null)) throw new Fail(reason);
			return v;
		} catch (JsonParseException e) {
			throw new Fail(reason);
		}
	}
}
