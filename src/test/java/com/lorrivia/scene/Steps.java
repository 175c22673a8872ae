package com.lorrivia.scene;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.lorrivia.R;
import com.lorrivia.host.Host;
import com.lorrivia.network.NXResp;
import com.lorrivia.scene.login.api.RequestUserBindUser;
import com.lorrivia.scene.login.api.RequestUserLogin;
import com.lorrivia.scene.login.api.RequestUserSend;
import com.lorrivia.scene.login.viewmodel.LoginViewModel;
import com.lorrivia.scene.webview.NXWebView;
import com.lorrivia.scene.webview.WebViewActivity;
import com.lorrivia.stub.server.ApiServer;
import com.lorrivia.utils.Utils;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.net.URLEncoder;

import okhttp3.Dispatcher;

import static org.robolectric.Shadows.shadowOf;

/** Steps the web and video tests share: a login as the app makes one, screens the app asks for, the page's bridge. */
public final class Steps {

	private Steps() {
	}

	/** Logs in as the login screens do: WeChat code, phone captcha from the server, bind, save; returns the user. */
	public static ApiServer.User login() throws IOException {
		String code = "code-" + System.nanoTime();
		NXResp<RequestUserLogin.Response> login = Utils.REQUEST().create(RequestUserLogin.class).authCode(code).execute().body();
		LoginViewModel.ppuInMemory = login.data.ppu;
		String phone = "13900000007";
		Utils.REQUEST().create(RequestUserSend.class).phone(phone).execute();
		String captcha = ApiServer.current().captchas.get(phone);
		if (Utils.REQUEST().create(RequestUserBindUser.class).bind(phone, captcha).execute().body().code != 0) {
			throw new AssertionError("bind failed");
		}
		LoginViewModel.ppuInMemory = null;
		Utils.USER().onLoginSuccess(login.data);
		return ApiServer.current().users.get(code);
	}

	/** Waits for the activity the app asked for and starts it with a controller (for its lifecycle). */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> ActivityController<T> startNext(Class<T> type) {
		Intent[] next = new Intent[1];
		Host.waitUntil(() -> (next[0] = Host.nextStarted()) != null);
		if (!type.getName().equals(next[0].getComponent().getClassName())) {
			throw new AssertionError("started " + next[0]);
		}
		return Robolectric.buildActivity(type, next[0]).setup();
	}

	/** A page of the API server stand-in. */
	public static String page() {
		return ApiServer.current().baseUrl + "static/courses.html";
	}

	/** Asks for the web screen on the url through the app's scheme link, as a link in the app would. */
	public static void routeWeb(String url) throws IOException {
		Utils.ROUTER().build("lorrivia://app/core/web?url=" + URLEncoder.encode(url, "UTF-8")).navigation();
	}

	/** Opens the web screen on the url; returns its web view. */
	public static NXWebView openWeb(String url) throws IOException {
		routeWeb(url);
		return startNext(WebViewActivity.class).get().findViewById(R.id.web_view);
	}

	/** Calls the app's bridge as the page's script would, on the WebView's own thread, and returns the last answer the app evaluates in the page. */
	public static String call(NXWebView web, String api, String param) {
		NXWebView.NaixueJavascriptInterface bridge = (NXWebView.NaixueJavascriptInterface) shadowOf(web).getJavascriptInterface("lorriviaApplication");
		Thread script = new Thread(() -> bridge.execute(api, "cb", param));
		script.start();
		Host.waitUntil(() -> !script.isAlive());
		return answer(web);
	}

	/** The last answer the app evaluated in the page, once the main thread has run. */
	public static String answer(NXWebView web) {
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(web).getLastEvaluatedJavascript();
	}


	/** Waits until no API call is running or queued, then runs what their answers posted. */
	public static void settle() {
		Dispatcher dispatcher = Utils.REQUEST().getOkHttpClient().dispatcher();
		Host.waitUntil(() -> dispatcher.runningCallsCount() == 0 && dispatcher.queuedCallsCount() == 0);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
