/*
 * Exercises the app's request stack against real HTTP servers on 127.0.0.1. Calls for API_DOMAIN
 * go to ApiServer, calls for other hosts to short-lived JDK HttpServers. run() enqueues a call
 * with an Outcome and spins the main looper until one of the three NXCallback methods records its
 * result. Each test then reads plain fields. The cases cover success, a non-zero code, a missing
 * body, 401, a refused connection and trailing content. They also cover which headers go to which
 * host and when a set-cookie ppu is stored.
 */
package com.lorrivia.network;

import com.lorrivia.R;
import com.lorrivia.config.Config;
import com.lorrivia.host.Host;
import com.lorrivia.host.HostTestRunner;
import com.lorrivia.scene.config.api.RequestGetAllConfig;
import com.lorrivia.scene.login.LoginActivity;
import com.lorrivia.scene.login.api.RequestUserBindUser;
import com.lorrivia.scene.login.api.RequestUserLogin;
import com.lorrivia.scene.login.api.RequestUserSend;
import com.lorrivia.scene.login.viewmodel.LoginViewModel;
import com.lorrivia.scene.main.mine.api.RequestGetInfo;
import com.lorrivia.stub.server.ApiServer;
import com.lorrivia.utils.Utils;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

import okhttp3.Request;
import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Url;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules of the app's request stack (Utils.REQUEST(), InitOkHttp's interceptors, NXCallback). */
@RunWith(HostTestRunner.class)
public class NetworkRulesTest {

	/** A call to any address through the app's Retrofit. */
	interface Probe {
		@GET
		Call<NXResp<String>> get(@Url String url);
	}

	/** Which NXCallback outcome a call reached, with its arguments. */
	static class Outcome<T> extends NXCallback<T> {
		/**
		 * reached is assigned last in each callback, and the write is volatile. So once run() sees
		 * it non-null, the fields set before it are visible to the polling thread.
		 */
		volatile String reached;
		T data;
		int code;
		String msg;
		Throwable error;
		Request sent;

		@Override
		public void onSuccess(T data, Call<NXResp<T>> call, Response<NXResp<T>> response) {
			this.data = data;
			// sent keeps the request recorded on the raw OkHttp response; the header test reads
			// User-Agent and Cookie from it.
			sent = response.raw().request();
			reached = "onSuccess";
		}

		@Override
		public void onFail(int code, String msg, Call<NXResp<T>> call, Response<NXResp<T>> response) {
			this.code = code;
			this.msg = msg;
			sent = response.raw().request();
			reached = "onFail";
		}

		@Override
		public void onError(Call<NXResp<T>> call, Throwable t) {
			error = t;
			reached = "onError";
		}
	}

	static <T> Outcome<T> run(Call<NXResp<T>> call) {
		Outcome<T> outcome = new Outcome<>();
		call.enqueue(outcome);
		// Waits until some callback has run; waitUntil throws AssertionError after 15 seconds.
		Host.waitUntil(() -> outcome.reached != null);
		return outcome;
	}

	/** A server on another port of 127.0.0.1 (not the API domain) answering one body; keeps the last request's headers. */
	static HttpServer otherHost(String body, Headers[] seen) throws Exception {
		// Port 0 lets the system pick a free port, read back through url(); a backlog of 0 means
		// the system default.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// Only the latest request's headers are kept, in slot 0 of the caller's array.
			seen[0] = exchange.getRequestHeaders();
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			// The length is the UTF-8 byte count, not the character count, since it is sent as the
			// body length.
			exchange.sendResponseHeaders(200, bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		server.start();
		return server;
	}

	static String url(HttpServer server) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	/** Logs in on the server as a WeChat code would; the stored login is left to the test. */
	static RequestUserLogin.Response serverLogin(String code) {
		// data stays null unless the call reached onSuccess.
		return run(Utils.REQUEST().create(RequestUserLogin.class).authCode(code)).data;
	}

	@Test
	public void successReachesOnSuccessWithTheServersData() {
		RequestUserLogin.Response data = serverLogin("net-ok");
		// The server's user table, keyed by the login code, gives the uid the response must carry.
		assertEquals(ApiServer.current().users.get("net-ok").uid, data.uid);
		assertTrue(data.ppu.startsWith("PPU="));
	}

	@Test
	public void nonZeroCodeOrNoBodyReachesOnFailAndToasts() {
		Outcome<String> outcome = run(Utils.REQUEST().create(RequestUserSend.class).phone("123"));
		assertEquals("onFail", outcome.reached);
		// The server rejects the phone with code 1 and a message; NXCallback passes both to onFail
		// and shows the message as a toast.
		assertEquals(1, outcome.code);
		assertEquals("手机号格式不正确", outcome.msg);
		assertTrue(ShadowToast.getTextOfLatestToast().contains("手机号格式不正确"));

		// an unknown path: HTTP 404, no body for the app
		outcome = run(Utils.REQUEST().create(Probe.class).get(Config.Request.API_DOMAIN + "no/such"));
		// With no body for the app, the code is Integer.MIN_VALUE and the message is the app's
		// generic request error string.
		assertEquals(Integer.MIN_VALUE, outcome.code);
		assertEquals(Utils.RESOURCE().getString(R.string.request_error_prompt), outcome.msg);
		assertTrue(ShadowToast.getTextOfLatestToast().endsWith("网络异常"));
	}

	@Test
	public void code401LogsOutAndStartsLogin() {
		// A login stored locally only. The server answers this ppu with 401, after which the user
		// must be logged out, the database row gone and the login screen requested.
		RequestUserLogin.Response gone = new RequestUserLogin.Response();
		gone.ppu = "PPU=ended;";
		gone.uid = "1";
		Utils.USER().onLoginSuccess(gone);

		Outcome<RequestGetInfo.Response> outcome = run(Utils.REQUEST().create(RequestGetInfo.class).get());
		assertEquals(401, outcome.code);
		assertFalse(Utils.USER().isLogin());
		assertNull(com.lorrivia.db.manager.DbUserManager.queryCurrent());
		assertEquals(LoginActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
	}

	@Test
	public void refusedConnectionReachesOnError() throws Exception {
		int port;
		// Binding port 0 and closing at once gives a port with nothing listening, so the connect
		// is refused and onError gets a ConnectException.
		try (ServerSocket closed = new ServerSocket(0)) {
			port = closed.getLocalPort();
		}
		Outcome<String> outcome = run(Utils.REQUEST().create(Probe.class).get("http://127.0.0.1:" + port + "/"));
		assertEquals("onError", outcome.reached);
		assertTrue(outcome.error instanceof ConnectException);
	}

	@Test
	public void apiRequestsCarryUserAgentAndCookieOtherHostsNeither() throws Exception {
		RequestUserLogin.Response stored = new RequestUserLogin.Response();
		stored.ppu = "PPU=stored;";
		stored.uid = "1";
		Utils.USER().onLoginSuccess(stored);
		// The login requests below must carry this in-memory ppu instead of the stored one, while
		// other API requests carry the stored one.
		LoginViewModel.ppuInMemory = "PPU=inmemory;";
		// The expected cookie has the device token before the ppu, e.g. "tk=abc;PPU=stored;".
		String tk = "tk=" + Utils.DEVICE().getToken() + ";";
		String agent = Utils.APP().getUserAgentAppend();

		Request config = run(Utils.REQUEST().create(RequestGetAllConfig.class).get()).sent;
		assertTrue(config.header("User-Agent").endsWith(agent));
		assertTrue(config.header("Cookie").contains(tk + "PPU=stored;"));
		for (Request login : new Request[]{
				run(Utils.REQUEST().create(RequestUserSend.class).phone("13800000001")).sent,
				run(Utils.REQUEST().create(RequestUserBindUser.class).bind("13800000001", "000000")).sent}) {
			assertTrue(login.header("User-Agent").endsWith(agent));
			assertTrue(login.header("Cookie").contains(tk + "PPU=inmemory;"));
		}

		Headers[] seen = new Headers[1];
		// The body is a valid success envelope, so the call reaching onSuccess shows that only the
		// headers differ for a host outside API_DOMAIN.
		HttpServer other = otherHost("{\"code\":0,\"msg\":\"\",\"data\":\"x\"}", seen);
		try {
			assertEquals("onSuccess", run(Utils.REQUEST().create(Probe.class).get(url(other))).reached);
			assertNull(seen[0].getFirst("Cookie"));
			assertFalse(seen[0].getFirst("User-Agent").endsWith(agent));
		} finally {
			// stop(0) ends the server at once. It sits in finally so a failed assert does not
			// leave the server running.
			other.stop(0);
		}
	}

	@Test
	public void setCookiePpuIsKeptOnlyWhileLoggedIn() {
		// user/send goes out with the in-memory ppu, and the server re-sends a live one as set-cookie
		LoginViewModel.ppuInMemory = serverLogin("net-ppu").ppu;
		// While logged out, the set-cookie ppu the server sends back is not stored: isLogin stays
		// false.
		run(Utils.REQUEST().create(RequestUserSend.class).phone("13800000002"));
		assertFalse(Utils.USER().isLogin());

		RequestUserLogin.Response old = new RequestUserLogin.Response();
		old.ppu = "PPU=old;";
		old.uid = "1";
		Utils.USER().onLoginSuccess(old);
		// Once logged in, the same request's set-cookie replaces PPU=old both in memory and in the
		// database row.
		run(Utils.REQUEST().create(RequestUserSend.class).phone("13800000002"));
		assertEquals(LoginViewModel.ppuInMemory, Utils.USER().getPPU());
		assertEquals(LoginViewModel.ppuInMemory, com.lorrivia.db.manager.DbUserManager.queryCurrent().ppu);
	}

	@Test
	public void contentAfterTheJsonFailsTheCall() throws Exception {
		// One complete JSON object followed by more content: the whole body is rejected, so the
		// call ends in onError rather than onSuccess.
		HttpServer other = otherHost("{\"code\":0,\"msg\":\"\",\"data\":\"x\"} {}", new Headers[1]);
		try {
			assertEquals("onError", run(Utils.REQUEST().create(Probe.class).get(url(other))).reached);
		} finally {
			other.stop(0);
		}
	}
}
