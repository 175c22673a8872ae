/*
 * Calls the page's native bridge through Steps.call, which returns the javascript: URL the bridge
 * answers with, in the form cb('code','data'). In these answers '0' acknowledges with no data, '1'
 * carries a JSON payload, and negative codes are errors: -1 for an unknown method name, -3 for a
 * bad argument. Listeners set by setBackPressListener and setLifecycleListener, and the login
 * call, answer later, read with Steps.answer.
 */
package com.lorrivia.scene.webview;

import com.lorrivia.R;
import com.lorrivia.host.HostTestRunner;
import com.lorrivia.scene.Steps;
import com.lorrivia.scene.about.AboutActivity;
import com.lorrivia.scene.login.LoginActivity;
import com.lorrivia.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(HostTestRunner.class)
public class JsBridgeTest {

	/** The user's PPU as the answer's script literal writes it ('=' as \\u003d, which the script reads as '='). */
	static String ppuInPage() {
		// A PPU with '=' in it is therefore searched for in its escaped form.
		return Utils.USER().getPPU().replace("=", "\\u003d");
	}

	@Test
	public void navigationOpensRouteAndAnswers() throws Exception {
		NXWebView web = Steps.openWeb(Steps.page());

		// The '0' answer confirms the route was taken; the about screen must then be the next one
		// started.
		assertEquals("javascript:cb('0','')", Steps.call(web, "navigation", "{\"jumpUrl\":\"lorrivia://app/core/about\"}"));
		Steps.startNext(AboutActivity.class);
	}

	@Test
	public void badArgumentAndUnknownName() throws Exception {
		NXWebView web = Steps.openWeb(Steps.page());

		// A missing jumpUrl gives -3, and an unknown name gives -1 with a message naming the
		// method.
		assertEquals("javascript:cb('-3','')", Steps.call(web, "navigation", "{}"));
		assertEquals("javascript:cb('-1','METHOD notExist() NOT FOUND!')", Steps.call(web, "notExist", "{}"));
	}

	@Test
	public void pageInfoAnswers() throws Exception {
		Steps.login();
		NXWebView web = Steps.openWeb(Steps.page());

		assertEquals("javascript:cb('1','{\"height\":\"" + Utils.STATUS_BAR().getHeight() + "\"}')",
				Steps.call(web, "getStatusBarHeight", "{}"));
		assertTrue(Steps.call(web, "getCookie", "{}").contains(ppuInPage()));
		// The page was opened by route, not from the main screen's tab, so the result is "0".
		assertEquals("javascript:cb('1','{\"result\":\"0\"}')", Steps.call(web, "isFromMainActivity", "{}"));
	}

	@Test
	public void loginOpensLoginScreenThenAnswersCookie() throws Exception {
		NXWebView web = Steps.openWeb(Steps.page());

		// Acknowledged at once; the cookie answer comes only after the login screen closes.
		assertEquals("javascript:cb('0','')", Steps.call(web, "login", "{}"));
		ActivityController<LoginActivity> login = Steps.startNext(LoginActivity.class);
		Steps.login();
		// Closing the login screen triggers the second answer, now with the new PPU.
		login.pause().stop().destroy();
		assertTrue(Steps.answer(web).contains(ppuInPage()));
	}

	@Test
	public void backPressLifecycleAndFinishReachPage() throws Exception {
		Steps.routeWeb(Steps.page());
		ActivityController<WebViewActivity> screen = Steps.startNext(WebViewActivity.class);
		NXWebView web = screen.get().findViewById(R.id.web_view);

		assertEquals("javascript:cb('0','')", Steps.call(web, "setBackPressListener", "{}"));
		// With a back listener set, back is passed to the page and the screen stays open.
		screen.get().getOnBackPressedDispatcher().onBackPressed();
		assertEquals("javascript:cb('1','{\"backPress\":\"1\"}')", Steps.answer(web));
		assertFalse(screen.get().isFinishing());

		Steps.call(web, "setLifecycleListener", "{}");
		screen.pause();
		assertEquals("javascript:cb('1','{\"status\":\"onPause\"}')", Steps.answer(web));
		screen.resume();
		assertEquals("javascript:cb('1','{\"status\":\"onResume\"}')", Steps.answer(web));

		assertEquals("javascript:cb('0','')", Steps.call(web, "finish", "{}"));
		assertTrue(screen.get().isFinishing());
	}
}
