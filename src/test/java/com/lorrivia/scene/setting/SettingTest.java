/*
 * Covers the settings screen: user info and switches for a logged-in user, the login detour for a
 * logged-out one, and logout with its cancel and confirm paths. loggedIn seeds the config, logs a
 * known user in through LoginTest, saves the login as the login screen does and syncs the web
 * cookie, so each test starts from the same local and web state. openSettings routes to the screen
 * and starts it. networkSwitch waits for the switch rows to be added before returning the first
 * row's SwitchView.
 */
package com.lorrivia.scene.setting;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lorrivia.R;
import com.lorrivia.db.manager.DbUserManager;
import com.lorrivia.host.Host;
import com.lorrivia.host.HostTestRunner;
import com.lorrivia.init.InitData;
import com.lorrivia.scene.login.LoginActivity;
import com.lorrivia.scene.login.LoginTest;
import com.lorrivia.scene.login.api.RequestUserLogin;
import com.lorrivia.scene.main.MainActivity;
import com.lorrivia.scene.webview.WebViewActivity;
import com.lorrivia.scene.webview.WebViewFragment;
import com.lorrivia.stub.server.ApiServer;
import com.lorrivia.ui.widget.SwitchView;
import com.lorrivia.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(HostTestRunner.class)
public class SettingTest {

	/** The web domain whose cookies the app keeps in step with the login. */
	private static final String WEB_DOMAIN = "https://www.webapp.example/";

	/** A known user logged in as LoginActivity saves it (web cookie included), on a device past its splash (config seeded). */
	private static RequestUserLogin.Response loggedIn(String code) throws Exception {
		InitData.init();
		RequestUserLogin.Response user = LoginTest.knownUser(code);
		Utils.USER().onLoginSuccess(user);
		// Runs after onLoginSuccess so the cookie it writes carries the saved PPU, which the
		// logout test checks for.
		WebViewFragment.updateCookie(RuntimeEnvironment.getApplication());
		return user;
	}

	/** Settings opened as the mine tab's item opens it. */
	private static SettingActivity openSettings() {
		Utils.ROUTER().build("lorrivia://app/core/setting").navigation();
		// Starts the intent the router just issued and returns the activity.
		return Host.startNext();
	}

	private static SwitchView networkSwitch(SettingActivity settings) {
		ViewGroup switches = settings.findViewById(R.id.layout_switchs);
		// The rows are added after the screen loads them, so reading child 0 earlier could find
		// nothing.
		Host.waitUntil(() -> switches.getChildCount() > 0);
		return switches.getChildAt(0).findViewById(R.id.switch_view);
	}

	@Test
	public void settingsShowUserAndSwitchesAndSaveAToggle() throws Exception {
		// A fresh code gives a user of its own on the stub server, looked up by that code below to
		// read its stored settings.
		String code = UUID.randomUUID().toString();
		String uid = loggedIn(code).uid;
		SettingActivity settings = openSettings();

		TextView name = settings.findViewById(R.id.tv_user_name);
		// The name is polled since it appears only once the user info arrives.
		Host.waitUntil(() -> name.getText().toString().equals("学员" + uid));
		SimpleDraweeView image = settings.findViewById(R.id.sdv_user_portrait);
		// String.valueOf turns a null controller into "null", so the check fails instead of
		// throwing.
		assertTrue(String.valueOf(image.getController()).contains(ApiServer.current().baseUrl + "static/avatar-120x120.png"));
		ViewGroup switches = settings.findViewById(R.id.layout_switchs);
		SwitchView network = networkSwitch(settings);
		// Exactly two switches, network first and push second; push starts on and network off.
		assertEquals(2, switches.getChildCount());
		assertEquals("允许非 WiFi 网络播放视频", ((TextView) switches.getChildAt(0).findViewById(R.id.title)).getText().toString());
		assertEquals("接收课程推送消息", ((TextView) switches.getChildAt(1).findViewById(R.id.title)).getText().toString());
		assertTrue(((SwitchView) switches.getChildAt(1).findViewById(R.id.switch_view)).isChecked());
		assertFalse(network.isChecked());

		// The user header opens the profile page in the web screen.
		settings.findViewById(R.id.layout_user).performClick();
		Intent modify = Host.nextStarted();
		assertEquals(WebViewActivity.class.getName(), modify.getComponent().getClassName());
		assertEquals(ApiServer.current().baseUrl + "static/modify.html", modify.getStringExtra("url"));

		network.performClick();
		// The toggle is saved locally first; waiting on it ensures the save has run.
		Host.waitUntil(() -> Utils.SP().getBoolean("MINE_SET_NETWORK", false));
		// The server stores the setting as "1" for on.
		assertEquals("1", ApiServer.current().users.get(code).settings.get("MINE_SET_NETWORK"));
		// A newly opened settings screen reads the saved value back as checked.
		assertTrue(networkSwitch(openSettings()).isChecked());
	}

	@Test
	public void loggedOutSettingsAskForLoginAndCloseWhenItFails() {
		SettingActivity settings = openSettings();
		// Opening settings while logged out starts the login screen straight away.
		ActivityController<LoginActivity> login = LoginTest.startNext();
		assertFalse(settings.isFinishing());
		// Destroying the login screen without a login counts as failure, and settings finishes in
		// response.
		login.pause().stop().destroy();
		assertTrue(settings.isFinishing());
	}

	@Test
	public void logoutCancelKeepsLoginConfirmEndsItClearsWebCookieAndBringsMainBack() throws Exception {
		RequestUserLogin.Response user = loggedIn(UUID.randomUUID().toString());
		String ppu = user.ppu;
		// The PPU with its ';' characters removed is the form looked for in the cookie string.
		String ppuCookie = ppu.replace(";", "");
		// the web site's own login cookie, as its pages set it
		CookieManager.getInstance().setCookie(WEB_DOMAIN, "uid=" + user.uid + ";Domain=.webapp.example;Path=/");
		// Precondition: loggedIn put the PPU into the web domain's cookies.
		assertTrue(CookieManager.getInstance().getCookie(WEB_DOMAIN).contains(ppuCookie));
		SettingActivity settings = openSettings();

		settings.findViewById(R.id.logout).performClick();
		assertTrue(LoginTest.dialogShows("确认要退出登录吗？"));
		Host.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "取消").performClick();
		Host.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertTrue(Utils.USER().isLogin());
		// Cancel keeps the login and starts no screen.
		assertNull(Host.nextStarted());

		settings.findViewById(R.id.logout).performClick();
		Host.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "退出登录").performClick();
		Intent[] next = new Intent[1];
		// Logout completes asynchronously, so the main intent is polled for.
		Host.waitUntil(() -> (next[0] = Host.nextStarted()) != null);
		Intent main = next[0];
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertFalse(Utils.USER().isLogin());
		// No current user row is left in the local database.
		assertNull(DbUserManager.queryCurrent());
		// The old PPU is rejected by the server with code 401 after logout.
		assertEquals(401, LoginTest.call("GET", "user/getInfo", null, ppu).get("code").getAsInt());
		assertFalse(CookieManager.getInstance().getCookie(WEB_DOMAIN).contains(ppuCookie));
		// Logout removes both the PPU cookie and the site's own uid cookie.
		assertFalse(CookieManager.getInstance().getCookie(WEB_DOMAIN).contains("uid=" + user.uid));
	}
}
