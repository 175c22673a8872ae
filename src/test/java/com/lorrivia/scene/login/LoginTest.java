/*
 * Tests WeChat login end to end against ApiServer. Helpers call the server over HTTP, deliver
 * WeChat's auth answer to the app's entry activity as the SDK would, and detect an outgoing auth
 * request from the SDK's log. Answer records what LoginUtils reports. A known user is logged in
 * and saved only after the agreement toggle. A cancel shows a toast, and closing the screen
 * reports failure. A new user goes through the phone page: captcha countdown, bind, saved user and
 * synced settings. Bad input gets tips, a wrong captcha is refused, and the phone page survives
 * recreation.
 */
package com.lorrivia.scene.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lorrivia.R;
import com.lorrivia.db.manager.DbUserManager;
import com.lorrivia.host.Host;
import com.lorrivia.host.HostTestRunner;
import com.lorrivia.scene.login.api.RequestUserLogin;
import com.lorrivia.stub.server.ApiServer;
import com.lorrivia.utils.Utils;
import com.lorrivia.utils.group.LoginUtils;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(HostTestRunner.class)
public class LoginTest {

	/** Waits for the activity the app asks for and starts it, keeping its controller to end it as the system would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> ActivityController<T> startNext() {
		// The one-element array lets the polling lambda store the intent it found.
		Intent[] next = new Intent[1];
		Host.waitUntil(() -> (next[0] = Host.nextStarted()) != null);
		try {
			// The activity class comes from the intent's component name, so the cast to T is
			// unchecked and the caller's type must match. setup() runs creation through resume,
			// and the returned controller lets a test pause, stop and destroy the activity later.
			return Robolectric.buildActivity((Class<T>) Class.forName(next[0].getComponent().getClassName()), next[0]).setup();
		} catch (ClassNotFoundException e) {
			// A component class that cannot be loaded fails the test as an assertion instead of a
			// checked exception for callers.
			throw new AssertionError(e);
		}
	}


	/** Whether the latest dialog is showing the text. */
	public static boolean dialogShows(String text) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Only the latest dialog is inspected. A missing or dismissed latest dialog gives false,
		// even if an earlier dialog with the text is still up.
		return dialog != null && dialog.isShowing() && Host.findText(dialog.getWindow().getDecorView(), text) != null;
	}

	/** A request to the API server as the app sends it, with a PPU cookie ("PPU=x;") or none; the reply body. */
	public static JsonObject call(String method, String path, String form, String ppu) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(ApiServer.current().baseUrl + path).openConnection();
		c.setRequestMethod(method);
		if (ppu != null) {
			// The cookie is "tk=test;" followed by ppu as given, so the caller includes the "PPU="
			// name and the trailing semicolon.
			c.setRequestProperty("Cookie", "tk=test;" + ppu);
		}
		if (form != null) {
			// A form makes the request carry a body, which must already be URL-encoded. Without
			// one, nothing is written.
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream out = c.getOutputStream()) {
				out.write(form.getBytes(StandardCharsets.UTF_8));
			}
		}
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		// HttpURLConnection throws here on an error status, so a failing reply fails the calling
		// test.
		try (InputStream in = c.getInputStream()) {
			in.transferTo(body);
		}
		return new Gson().fromJson(body.toString("UTF-8"), JsonObject.class);
	}

	/** A WeChat user known to the server (the code stands for the WeChat identity), with a phone bound. */
	public static RequestUserLogin.Response knownUser(String code) throws Exception {
		// A login with no cookie makes the server create or return the user for this code. The
		// reply's data field is then mapped to the app's response type.
		JsonObject reply = call("POST", "user/login", "code=" + code, null);
		// Setting the phone on the server's record makes this user one with a bound phone, so the
		// app skips the phone page.
		ApiServer.current().users.get(code).phone = "13800000000";
		return new Gson().fromJson(reply.get("data"), RequestUserLogin.Response.class);
	}

	/** WeChat's answer to the auth request, sent to the app's entry activity as WeChat sends it; starts that activity. */
	static void wechatAnswers(int errCode, String code) {
		SendAuth.Resp resp = new SendAuth.Resp();
		resp.errCode = errCode;
		resp.code = code;
		Bundle bundle = new Bundle();
		// The answer travels as a Bundle, like WeChat's own. send must report success, and
		// Host.startNext then runs the entry activity so it handles the answer.
		resp.toBundle(bundle);
		bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
		MMessageActV2.Args args = new MMessageActV2.Args();
		args.targetPkgName = "com.lorrivia";
		args.content = "weixin://sendresp";
		args.bundle = bundle;
		assertTrue(MMessageActV2.send(RuntimeEnvironment.getApplication(), args));
		Host.startNext();
	}

	/** Whether WXApi handed an auth request to the WeChat SDK (which finds no WeChat app here). */
	static boolean authRequestSent() {
		// The WeChat SDK logs "sendReq" under this tag when it is handed a request, even though no
		// WeChat app is installed here.
		return ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").stream().anyMatch(l -> l.msg.startsWith("sendReq"));
	}

	/**
	 * Collects the LoginUtils callback result. A null token with failed still false means neither
	 * callback has run.
	 */
	static class Answer implements LoginUtils.ILoginCallback {
		String token;
		boolean failed;

		@Override
		public void onSuccess(String token) {
			this.token = token;
		}

		@Override
		public void onFail() {
			failed = true;
		}
	}

	@Test
	public void wechatLoginOfKnownUserIsSavedAndTellsCallback() throws Exception {
		String code = UUID.randomUUID().toString();
		// The user is created with a phone before the app logs in, so the flow ends without the
		// phone page.
		String uid = knownUser(code).uid;
		Answer answer = new Answer();
		Utils.LOGIN().login(answer);
		ActivityController<LoginActivity> login = startNext();
		View root = login.get().getWindow().getDecorView();

		// Before the toggle is set, a tap only shows the agreement tip and sends nothing to
		// WeChat.
		root.findViewById(R.id.login).performClick();
		assertTrue(dialogShows("请先阅读并同意用户服务协议和隐私政策"));
		assertFalse(authRequestSent());

		root.findViewById(R.id.toggle).performClick();
		root.findViewById(R.id.login).performClick();
		assertTrue(authRequestSent());
		// the app waits while WeChat is in front; its process collects garbage meanwhile
		Host.collectGarbage();
		// errCode 0 with the known code lets the server return the existing user.
		wechatAnswers(0, code);

		Host.waitUntil(() -> login.get().isFinishing());
		// No LoginPhoneFragment was added, because the server's user already has a phone.
		assertNull(login.get().getSupportFragmentManager().findFragmentByTag("LoginPhoneFragment"));
		// Ending the activity as the system would must leave the callback holding the saved PPU.
		login.pause().stop().destroy();
		assertEquals(DbUserManager.queryCurrent().ppu, answer.token);
		assertEquals(uid, Utils.USER().getUid());
		assertTrue(Utils.USER().isLogin());
	}

	@Test
	public void wechatCancelStaysWithToastAndClosingTellsCallbackFail() {
		Answer answer = new Answer();
		Utils.LOGIN().login(answer);
		ActivityController<LoginActivity> login = startNext();
		View root = login.get().getWindow().getDecorView();
		root.findViewById(R.id.toggle).performClick();
		root.findViewById(R.id.login).performClick();

		// An errCode of -2 keeps the screen open with a toast that names the code, and leaves no
		// loading dialog behind.
		wechatAnswers(-2, null);
		assertEquals("onFail errCode=-2", ShadowToast.getTextOfLatestToast());
		assertFalse(login.get().isFinishing());
		assertFalse(dialogShows("正在加载"));

		// Closing the screen after a cancel reports onFail, so the token stays null.
		login.pause().stop().destroy();
		assertTrue(answer.failed);
		assertNull(answer.token);
	}

	/** A new WeChat user logs in (the code is new to the server) and gets the phone page. */
	static ActivityController<LoginActivity> phonePage(String code, Answer answer) {
		Utils.LOGIN().login(answer);
		ActivityController<LoginActivity> login = startNext();
		View root = login.get().getWindow().getDecorView();
		root.findViewById(R.id.toggle).performClick();
		root.findViewById(R.id.login).performClick();
		wechatAnswers(0, code);
		// The code is new to the server, so its user has no phone and the app adds the phone page.
		Host.waitUntil(() -> login.get().getSupportFragmentManager().findFragmentByTag("LoginPhoneFragment") != null);
		return login;
	}

	@Test
	public void newUserBindsPhoneWithServerCaptchaAndIsSaved() {
		String code = UUID.randomUUID().toString();
		Answer answer = new Answer();
		ActivityController<LoginActivity> login = phonePage(code, answer);
		ApiServer.User user = ApiServer.current().users.get(code);
		// This setting is put on the server's user before binding. After login the app must copy
		// it into its preferences, as the last wait checks.
		user.settings.put("MINE_SET_NETWORK", "1");
		View root = login.get().getWindow().getDecorView();
		TextView getCaptcha = root.findViewById(R.id.tv_get_captcha);

		((TextView) root.findViewById(R.id.et_phone)).setText("13900000001");
		getCaptcha.performClick();
		// The countdown starts at 60 after the server answers. Advancing the main looper by one
		// second turns "(60s)" into "(59s)".
		Host.waitUntil(() -> getCaptcha.getText().toString().endsWith("(60s)"));
		assertFalse(getCaptcha.isEnabled());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("获取验证码(59s)", getCaptcha.getText().toString());

		((TextView) root.findViewById(R.id.et_captcha)).setText(ApiServer.current().captchas.get("13900000001"));
		root.findViewById(R.id.bind).performClick();
		Host.waitUntil(() -> login.get().isFinishing());
		login.pause().stop().destroy();
		// Binding wrote the phone on the server's user, and the user saved locally is that same
		// uid.
		assertEquals("13900000001", user.phone);
		assertEquals(user.uid, DbUserManager.queryCurrent().getUid());
		assertTrue(Utils.USER().isLogin());
		assertEquals(Utils.USER().getPPU(), answer.token);
		Host.waitUntil(() -> Utils.SP().getBoolean("MINE_SET_NETWORK", false));
	}

	@Test
	public void phonePageRefusesBadInputWithTipsAndServerRefusesWrongCaptcha() {
		String code = UUID.randomUUID().toString();
		ActivityController<LoginActivity> login = phonePage(code, new Answer());
		View root = login.get().getWindow().getDecorView();
		TextView phone = root.findViewById(R.id.et_phone);

		// a tip as the latest dialog: no request went out (it would show the loading dialog)
		root.findViewById(R.id.tv_get_captcha).performClick();
		// An empty phone gets the first tip. Ten digits get the second. With eleven digits but no
		// captcha, bind gets the third. Each tip is the latest dialog, so no loading dialog came
		// up.
		assertTrue(dialogShows("请输入手机号"));
		phone.setText("1390000000");
		root.findViewById(R.id.tv_get_captcha).performClick();
		assertTrue(dialogShows("请输入正确的手机号"));
		phone.setText("13900000002");
		root.findViewById(R.id.bind).performClick();
		assertTrue(dialogShows("请输入验证码"));

		((TextView) root.findViewById(R.id.et_captcha)).setText("wrong");
		root.findViewById(R.id.bind).performClick();
		// The wrong captcha does reach the server, which refuses it. The screen stays open, no
		// phone is bound and nobody is logged in.
		Host.waitUntil(() -> "绑定 onFail".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.get().isFinishing());
		assertNull(ApiServer.current().users.get(code).phone);
		assertFalse(Utils.USER().isLogin());

		// turned, the screen comes back on the phone page
		login.recreate();
		View turned = login.get().getSupportFragmentManager().findFragmentByTag("LoginPhoneFragment").getView();
		// back while a captcha is asked for: the loading goes with the page
		((TextView) turned.findViewById(R.id.et_phone)).setText("13900000002");
		turned.findViewById(R.id.tv_get_captcha).performClick();
		assertTrue(dialogShows("正在加载"));
		// Back while the captcha request is pending must dismiss the loading dialog together with
		// the page.
		login.get().onBackPressed();
		assertFalse(dialogShows("正在加载"));
	}
}
