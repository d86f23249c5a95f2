/*
 * Stand-in for the app's own server (backend stand-in, see Backend.java): one request as the server sees it
 * (normalised path, form fields, uploaded files) and the session check every logged-in call goes through.
 */
package backend;

import java.util.Map;

public final class Req {
	public final String path;
	public final Map<String, String> p;
	/** multipart parts that are files, by part name */
	public final Map<String, byte[]> files;
	final Backend backend;

	Req(Backend backend, String path, Map<String, String> p, Map<String, byte[]> files) {
		this.backend = backend;
		this.path = path;
		this.p = p;
		this.files = files;
	}

	/** the field's text; "" when absent or the text "null" */
	public String get(String k) {
		String v = p.get(k);
		return v == null || "null".equals(v) ? "" : v;
	}

	/** the field's text; Fail(reasonIfBlank) when it is blank */
	public String need(String k, String reasonIfBlank) {
		String v = get(k);
		if (v.trim().isEmpty()) throw new Fail(reasonIfBlank);
		return v;
	}

	/** the user named by userId whose accessToken matches; otherwise Fail("登录已失效,请重新登录") */
	public User user() {
		User u = backend.users.get(get("userId"));
		if (u == null || u.token.isEmpty() || !u.token.equals(get("accessToken")))
			throw new Fail("登录已失效,请重新登录");
		return u;
	}

	/** "page" field, default 1 */
	public int page() {
		try {
			int n = Integer.parseInt(get("page").trim());
			return n < 1 ? 1 : n;
		} catch (NumberFormatException e) {
			return 1;
		}
	}
}
