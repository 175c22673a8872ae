/*
 * Drives the debug test screen as a user would: it is opened through its scheme link, then a test
 * types into the route box or taps list items by label and checks, through Host.nextStarted, which
 * screen each action asked for. Each call to started consumes one pending intent, so checks must
 * follow the taps in the same order. The request items are checked through the stub server's
 * captcha map and the text of the latest toast.
 */
package com.lorrivia.test;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.lorrivia.R;
import com.lorrivia.host.Host;
import com.lorrivia.host.HostTestRunner;
import com.lorrivia.scene.login.LoginActivity;
import com.lorrivia.scene.login.api.RequestUserLogin;
import com.lorrivia.scene.main.MainActivity;
import com.lorrivia.scene.player.AlivcPlayerActivity;
import com.lorrivia.scene.setting.SettingActivity;
import com.lorrivia.scene.webview.WebViewActivity;
import com.lorrivia.stub.server.ApiServer;
import com.lorrivia.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The debug test screen's route box and list items. */
@RunWith(HostTestRunner.class)
public class TestScreenTest {

	/** The test screen as the app opens it: its scheme link through the router. */
	static TestActivity open() {
		Utils.ROUTER().build("lorrivia://app/test/main").navigation();
		return Host.startNext();
	}

	/**
	 * Matches the label against the string form of each adapter entry and clicks the first exact
	 * match; the position doubles as the id, and an unknown label fails the test instead of
	 * clicking nothing.
	 */
	static void tap(TestActivity screen, String item) {
		ListView list = screen.findViewById(R.id.list_view);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (item.equals(list.getAdapter().getItem(i).toString())) {
				list.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError("no item " + item);
	}

	/**
	 * Fails unless the next started intent targets the named class and returns that intent so
	 * callers can check its extras; if nothing was started, the null intent throws on
	 * getComponent.
	 */
	static Intent started(String screen) {
		Intent next = Host.nextStarted();
		assertEquals(screen, next.getComponent().getClassName());
		return next;
	}

	@Test
	public void routeBoxOpensPathsAndWebAddressesAndToastsUnknownPaths() {
		TestActivity screen = open();
		EditText box = screen.findViewById(R.id.et_router);
		// With the box still empty, the jump button opens nothing.
		screen.findViewById(R.id.btn_router_jump).performClick();
		assertNull(Host.nextStarted());

		box.setText("/core/setting");
		screen.findViewById(R.id.btn_router_jump).performClick();
		started(SettingActivity.class.getName());

		String page = ApiServer.current().baseUrl + "static/courses.html";
		box.setText(page);
		screen.findViewById(R.id.btn_router_jump).performClick();
		assertEquals(page, started(WebViewActivity.class.getName()).getStringExtra("url"));

		// An unknown path opens no screen but shows a toast, so the test waits for its text
		// instead of reading it at once.
		box.setText("/core/nothing");
		screen.findViewById(R.id.btn_router_jump).performClick();
		Host.waitUntil(() -> "落地页配置不存在".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void itemsOpenTheirScreens() {
		TestActivity screen = open();
		tap(screen, "登录");
		started(LoginActivity.class.getName());
		tap(screen, "arouter-url");
		assertEquals("https://site.example/", started(WebViewActivity.class.getName()).getStringExtra("url"));
		tap(screen, "WebView JSSDK");
		assertEquals("file:///android_asset/test.html", started(WebViewActivity.class.getName()).getStringExtra("url"));
		tap(screen, "视频播放");
		Intent video = started(AlivcPlayerActivity.class.getName());
		assertEquals("54", video.getStringExtra("courseId"));
		assertEquals("42", video.getStringExtra("unitId"));
		assertEquals("598a4173b37340b5886277a9cb3fdfd7", video.getStringExtra("resourceId"));
		tap(screen, "设置");
		started(SettingActivity.class.getName());

		// Host.start builds the started main screen, so its fragments exist and the mine tab can
		// be checked as the visible one.
		tap(screen, "arouter-code");
		MainActivity main = Host.start(started(MainActivity.class.getName()));
		assertTrue(main.getSupportFragmentManager().findFragmentByTag("mine").isVisible());
	}

	@Test
	public void requestItemsAskTheServer() throws Exception {
		TestActivity screen = open();
		// The item asks the server for a captcha for its fixed phone; the wait first sees the
		// server record it, then sees the toast begin with the reply's code 0.
		tap(screen, "http request");
		Host.waitUntil(() -> ApiServer.current().captchas.containsKey("13800000000"));
		Host.waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("onResponse {\"code\":0"));

		// a login as the login screen saves it
		Utils.USER().onLoginSuccess(Utils.REQUEST().create(RequestUserLogin.class).authCode("test-screen").execute().body().data);
		// With a login saved, this item's toast shows the reply as a quoted JSON string with
		// escaped quotes, and the reply includes appCourseUrl.
		tap(screen, "http request - LOGIN");
		Host.waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("onResponse \"{\\\"code\\\":0"));
		assertTrue(ShadowToast.getTextOfLatestToast().contains("appCourseUrl"));
	}
}
