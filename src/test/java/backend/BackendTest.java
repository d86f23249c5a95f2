package backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The transport rules of the backend stand-in, as the app's HttpUtils sends requests. */
public class BackendTest {

	private Backend backend;

	@Before
	public void setUp() {
		backend = Backend.start(0);
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	/** Raw body: no url-decoding, no + to space, value split at the first '='; text "null" is absent. */
	@Test
	public void rawBodyIsTakenAsSent() throws Exception {
		backend.addUser("13800000001", "a+b=c 1", "");
		String ok = post("restful/user/signIn", "account=13800000001&signPassword=a+b=c 1&ver=null");
		assertTrue(ok, ok.startsWith("{\"isSuccess\":\"true\",\"errorReason\":\"\",\"errorCode\":\"0\",\"returnValue\":{"));
		assertTrue(ok, ok.contains("\"account\":\"13800000001\""));
		assertTrue(post("restful/user/signIn", "account=13800000001&signPassword=a%2Bb%3Dc%201")
				.contains("\"isSuccess\":\"false\""));
		assertTrue(post("restful/user/signIn", "account=null&signPassword=null").contains("\"errorReason\":\"请输入手机号\""));
	}

	/** "POST //restful/..." (leading-slash callers) reaches the same endpoint. */
	@Test
	public void doubledSlashesAreCollapsed() throws Exception {
		User u = backend.addUser("13800000002", "secret1", "");
		String body = "userId=" + u.userId + "&accessToken=" + u.token + "&bankId=1";
		int port = new URL(backend.baseUrl()).getPort();
		try (Socket s = new Socket("127.0.0.1", port)) {
			byte[] b = body.getBytes(StandardCharsets.UTF_8);
			OutputStream out = s.getOutputStream();
			out.write(("POST //restful//bank/bankHotline HTTP/1.1\r\nHost: x\r\nConnection: close\r\nContent-Length: "
					+ b.length + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
			out.write(b);
			String reply = new String(readAll(s.getInputStream()), StandardCharsets.UTF_8);
			assertTrue(reply, reply.startsWith("HTTP/1.1 200"));
			assertTrue(reply, reply.contains("\"isSuccess\":\"true\"") && reply.contains("\"phoneNumber\":\"95588\""));
		}
	}

	/** A wrong token and an unknown path both answer HTTP 200 with isSuccess "false" and a reason. */
	@Test
	public void refusalsKeepTheEnvelope() throws Exception {
		User u = backend.addUser("13800000003", "secret1", "");
		assertEquals("{\"isSuccess\":\"false\",\"errorReason\":\"登录已失效,请重新登录\",\"errorCode\":\"1\",\"returnValue\":null}",
				post("restful/account/userInfo", "userId=" + u.userId + "&accessToken=wrong"));
		assertTrue(post("restful/no/such", "userId=" + u.userId).startsWith("{\"isSuccess\":\"false\""));
	}

	private String post(String path, String body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(backend.baseUrl() + path).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
		assertEquals(200, c.getResponseCode());
		return new String(readAll(c.getInputStream()), StandardCharsets.UTF_8);
	}

	private static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
		return out.toByteArray();
	}
}
