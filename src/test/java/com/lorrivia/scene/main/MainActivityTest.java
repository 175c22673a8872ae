package com.lorrivia.scene.main;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import androidx.fragment.app.FragmentManager;

import com.lorrivia.R;
import com.lorrivia.host.Host;
import com.lorrivia.host.HostTestRunner;
import com.lorrivia.init.InitData;
import com.lorrivia.scene.main.main.MainFragment;
import com.lorrivia.scene.main.mine.MineFragment;
import com.lorrivia.scene.webview.WebViewFragment;
import com.lorrivia.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.IOException;
import java.net.ServerSocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(HostTestRunner.class)
public class MainActivityTest {

	/** Follows a route path or a lorrivia://app link as the app does (RouterUtils) and returns the screen it asks for. */
	public static Intent route(String link) {
		Utils.ROUTER().build(link).navigation();
		Intent[] next = new Intent[1];
		Host.waitUntil(() -> (next[0] = Host.nextStarted()) != null);
		return next[0];
	}

	public static <T extends Activity> T open(String link) {
		return Host.start(route(link));
	}

	/**
	 * The API server out of reach: the app reads its API setting once, at its first request, so
	 * pointing the setting at a port nobody listens on before that is a server that is down for
	 * this app process (the next test's host sets it back).
	 */
	public static String serverDown() {
		try (ServerSocket socket = new ServerSocket(0)) {
			String api = "http://127.0.0.1:" + socket.getLocalPort() + "/";
			System.setProperty("lorrivia.api", api);
			return api;
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void tabExtraPicksATabAndTheCoursePageLoadsWhenFirstShown() {
		InitData.init();
		MainActivity main = open("lorrivia://app/core/main?tab=2");
		FragmentManager fragments = main.getSupportFragmentManager();
		assertTrue(((MineFragment) fragments.findFragmentByTag("mine")).isVisible());
		WebViewFragment course = (WebViewFragment) fragments.findFragmentByTag("course");
		assertTrue(course.fromMainActivity);
		WebView page = course.getView().findViewById(R.id.web_view);
		assertNull(shadowOf(page).getLastLoadedUrl());

		main.findViewById(R.id.tab_home).performClick();
		Host.waitUntil(() -> ((MainFragment) fragments.findFragmentByTag("home")).isVisible());
		assertFalse(fragments.findFragmentByTag("mine").isVisible());
		assertNull(shadowOf(page).getLastLoadedUrl());

		main.findViewById(R.id.tab_course).performClick();
		Host.waitUntil(course::isVisible);
		assertEquals("http://127.0.0.1:18080/static/courses.html", shadowOf(page).getLastLoadedUrl());
	}
}
