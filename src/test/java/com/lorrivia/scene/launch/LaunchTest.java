package com.lorrivia.scene.launch;

import android.app.Application;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lorrivia.R;
import com.lorrivia.db.manager.DbConfigManager;
import com.lorrivia.host.Host;
import com.lorrivia.host.HostTestRunner;
import com.lorrivia.scene.launch.api.RequestIndexAd;
import com.lorrivia.scene.main.MainActivity;
import com.lorrivia.scene.main.main.MainFragment;
import com.lorrivia.scene.webview.WebViewActivity;
import com.lorrivia.stub.server.ApiServer;
import com.lorrivia.utils.Utils;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(HostTestRunner.class)
public class LaunchTest {

	private final Application app = RuntimeEnvironment.getApplication();


	/** Starts the app from the launcher, as a tap on its icon does. */
	private LaunchActivity launch() {
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage("com.lorrivia");
		assertEquals(LaunchActivity.class.getName(), launcher.getComponent().getClassName());
		return Host.start(launcher);
	}

	/** Waits for the n-th dialog of the test and returns it. */
	private static QMUIDialog dialog(int n) {
		Host.waitUntil(() -> ShadowDialog.getShownDialogs().size() == n);
		return (QMUIDialog) ShadowDialog.getLatestDialog();
	}

	private void tap(QMUIDialog dialog, int label) {
		Host.findText(dialog.getWindow().getDecorView(), app.getString(label)).performClick();
	}

	private static String read(InputStream in) throws IOException {
		try (InputStream is = in) {
			return new String(is.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	private static String cache(String name) {
		try {
			return read(new FileInputStream(Utils.CACHE().getCacheFile(name)));
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * A later launch is a new process. Files, preferences and the database outlive the process;
	 * of its memory only LaunchActivity's static flag decides the splash, so that is what a
	 * process restart resets here (in one test the app's classes live on).
	 */
	private static void newProcess() throws ReflectiveOperationException {
		Field shown = LaunchActivity.class.getDeclaredField("sHasShown");
		shown.setAccessible(true);
		shown.setBoolean(null, false);
	}

	@Test
	public void firstLaunchAsksConsentThenLaterLaunchesShowTheCachedAd() throws Exception {
		launch();
		QMUIDialog dialog = dialog(1);
		// InitData seeded the caches and the config table from the assets before asking
		assertEquals(read(app.getAssets().open("index.json")), cache("mainPage"));
		assertEquals(read(app.getAssets().open("mineList.json")), cache("mineList"));
		assertEquals("lorrivia://app/core/web?url=http://127.0.0.1:18080/static/privacy.html", DbConfigManager.queryDataUrl("APP_AGREEMENT"));
		assertNull(DbConfigManager.queryDataUrl("APP_TEST"));

		tap(dialog, R.string.launch_privacy_dialog_positive);
		long accepted = System.currentTimeMillis();
		// no ad cached yet: main after a second, on the home tab
		MainActivity main = Host.startNext();
		assertTrue(System.currentTimeMillis() - accepted >= 1000);
		assertTrue(((MainFragment) main.getSupportFragmentManager().findFragmentByTag("home")).isVisible());
		assertFalse(Utils.SP().getBoolean("key_first_launch", true));

		// system/indexAd and system/getAllConfig refreshed the ad, its reply and the config rows
		String base = ApiServer.current().baseUrl;
		Host.waitUntil(() -> Utils.CACHE().getCacheFile("launchImageResponse").length() > 0
				&& DbConfigManager.queryDataUrl("APP_TEST") != null && cache("mineList").contains("测试"));
		RequestIndexAd.Response ad = Utils.CACHE().readFromFile("launchImageResponse", RequestIndexAd.Response.class);
		assertEquals(base + "static/ad-720x1280.png", ad.url);
		assertEquals("lorrivia://app/core/web?url=" + base + "static/activity.html", ad.clickUrl);
		byte[] image = Files.readAllBytes(Utils.CACHE().getCacheFile("launchImageFile").toPath());
		assertEquals("PNG", new String(image, 1, 3, "US-ASCII"));
		// an ad image the server doesn't have is no download
		File missing = Utils.CACHE().getCacheFile("missingImage");
		assertNull(Utils.DOWNLOAD().downloadFile(base + "static/missing.png", missing));
		assertFalse(missing.exists());
		assertEquals("lorrivia://app/core/web?url=" + base + "static/privacy.html", DbConfigManager.queryDataUrl("APP_AGREEMENT"));

		// a later launch: no dialog, the cached ad counts down 2, 1, 0, then main
		newProcess();
		LaunchActivity second = launch();
		TextView counter = second.findViewById(R.id.text_view);
		List<String> shown = new ArrayList<>();
		Host.waitUntil(() -> {
			String text = counter.getText().toString();
			if (!text.isEmpty() && (shown.isEmpty() || !shown.get(shown.size() - 1).equals(text))) {
				shown.add(text);
			}
			return second.isFinishing();
		});
		assertEquals(Arrays.asList("2", "1", "0"), shown);
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		assertTrue(((SimpleDraweeView) second.findViewById(R.id.sdv)).getController().toString().contains(ad.url));
		// InitData seeds only once: the list main wrote is still there
		assertTrue(cache("mineList").contains("测试"));
		Intent next = Host.nextStarted();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertNull(next.getStringExtra("launchClickDataUrl"));

		// tapping the ad opens main with its link, which main opens in the web screen
		newProcess();
		LaunchActivity third = launch();
		TextView thirdCounter = third.findViewById(R.id.text_view);
		Host.waitUntil(() -> thirdCounter.getText().length() > 0);
		third.findViewById(R.id.sdv).performClick();
		next = Host.nextStarted();
		assertEquals(ad.clickUrl, next.getStringExtra("launchClickDataUrl"));
		ActivityController<MainActivity> opened = Robolectric.buildActivity(MainActivity.class, next).setup();
		Intent web = Host.nextStarted();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals(base + "static/activity.html", web.getStringExtra("url"));
		// recreated (e.g. turned), main keeps its three tabs and does not open the link again
		opened.recreate();
		assertEquals(3, opened.get().getSupportFragmentManager().getFragments().size());
		// the countdown's end opens nothing more
		Host.waitUntil(() -> "0".contentEquals(thirdCounter.getText()));
		assertNull(Host.nextStarted());
	}

	/** Back on the splash: the activity finishes and the system destroys it; a few seconds later nothing has opened. */
	private void backOn(ActivityController<LaunchActivity> splash) {
		splash.get().onBackPressed();
		splash.pause().stop().destroy();
		long later = System.currentTimeMillis() + 3000;
		Host.waitUntil(() -> System.currentTimeMillis() > later);
		assertEquals(0, ShadowDialog.getShownDialogs().size());
		assertNull(Host.nextStarted());
	}

	@Test
	public void backOnTheSplashOpensNothingLater() throws Exception {
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage("com.lorrivia");
		// first launch, while InitData runs: no consent dialog on the closed screen
		backOn(Robolectric.buildActivity(LaunchActivity.class, launcher).create());
		// consent given before, no ad cached: main doesn't open after its second
		Utils.SP().setBoolean("key_first_launch", false);
		backOn(Robolectric.buildActivity(LaunchActivity.class, launcher).create());
		// an ad cached: back during its countdown
		newProcess();
		RequestIndexAd.Response ad = new RequestIndexAd.Response();
		ad.url = ApiServer.current().baseUrl + "static/ad-720x1280.png";
		Utils.CACHE().writeToFile(ad, "launchImageResponse");
		ActivityController<LaunchActivity> splash = Robolectric.buildActivity(LaunchActivity.class, launcher).setup();
		TextView counter = splash.get().findViewById(R.id.text_view);
		Host.waitUntil(() -> "2".contentEquals(counter.getText()));
		backOn(splash);
	}

	@Test
	public void declineClosesTheSplashAndTheNextLaunchAsksAgain() {
		LaunchActivity first = launch();
		tap(dialog(1), R.string.launch_privacy_dialog_negative);
		assertTrue(first.isFinishing());
		assertNull(Host.nextStarted());
		assertTrue(Utils.SP().getBoolean("key_first_launch", true));
		// launched again in the same process
		launch();
		assertTrue(dialog(2).isShowing());
	}

	@Test
	public void dialogLinksOpenTheServiceTermsAndPrivacyPolicy() {
		launch();
		View root = dialog(1).getWindow().getDecorView();
		TextView message = (TextView) Host.findText(root, app.getString(R.string.launch_privacy_dialog_content));
		Spanned text = (Spanned) message.getText();
		String[][] links = {{app.getString(R.string.about_service), "service.html"}, {app.getString(R.string.about_privacy), "privacy.html"}};
		for (String[] link : links) {
			int at = text.toString().lastIndexOf(link[0]);
			text.getSpans(at, at + link[0].length(), ClickableSpan.class)[0].onClick(message);
			WebViewActivity page = Host.startNext();
			assertEquals("http://127.0.0.1:18080/static/" + link[1], shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
		}
	}
}
