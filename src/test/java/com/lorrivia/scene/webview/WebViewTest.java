/*
 * Drives the web screen's WebView through Robolectric's shadow: login cookies on the page's
 * domain, then the clients' handling of links, load errors, reload and progress. request builds
 * the smallest WebResourceRequest the clients need, a main-frame GET with a gesture and no
 * headers, since no browser engine supplies one here.
 */
package com.lorrivia.scene.webview;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebViewClient;

import com.lorrivia.R;
import com.lorrivia.host.Host;
import com.lorrivia.host.HostTestRunner;
import com.lorrivia.scene.Steps;
import com.lorrivia.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowWebView;

import java.util.Collections;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(HostTestRunner.class)
public class WebViewTest {

	/** A request of the page for the web view's clients, as the browser engine gives it. */
	static WebResourceRequest request(String url) {
		return new WebResourceRequest() {
			public Uri getUrl() { return Uri.parse(url); }
			public boolean isForMainFrame() { return true; }
			public boolean isRedirect() { return false; }
			public boolean hasGesture() { return true; }
			public String getMethod() { return "GET"; }
			public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
		};
	}

	@Test
	public void schemeLinkOpensPageWithLoginCookies() throws Exception {
		Steps.login();
		NXWebView web = Steps.openWeb(Steps.page());

		assertEquals(Steps.page(), shadowOf(web).getLastLoadedUrl());
		String token = Utils.USER().getPPU().replace(";", "");
		// After login the page's domain holds the PPU cookie, compared with ';' removed.
		assertTrue(CookieManager.getInstance().getCookie(Steps.page()).contains(token));
	}

	@Test
	public void otherSchemeErrorsReloadAndProgress() throws Exception {
		NXWebView web = Steps.openWeb(Steps.page());
		ShadowWebView shadow = shadowOf(web);
		// logged out: the page gets no PPU
		String cookies = CookieManager.getInstance().getCookie(Steps.page());
		// Only a PPU with a value fails this; an empty "PPU=" still passes.
		assertTrue(cookies == null || !cookies.matches(".*PPU=[^;].*"));

		WebViewClient client = shadow.getWebViewClient();
		// The page's own URL returns false, so the WebView loads it itself and no screen starts.
		assertFalse(client.shouldOverrideUrlLoading(web, request(Steps.page())));
		assertNull(Host.nextStarted());
		assertTrue(client.shouldOverrideUrlLoading(web, request("lorrivia://app/core/about")));
		Intent view = Host.nextStarted();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("lorrivia://app/core/about", view.getDataString());

		// A connection error on the main page shows the empty view with its reload text.
		client.onReceivedError(web, request(Steps.page()), new WebResourceError() {
			public int getErrorCode() { return WebViewClient.ERROR_CONNECT; }
			public CharSequence getDescription() { return "net::ERR_CONNECTION_REFUSED"; }
		});
		View empty = ((View) web.getParent()).findViewById(R.id.empty_view);
		assertEquals(View.VISIBLE, empty.getVisibility());
		Host.findText(empty, web.getContext().getString(R.string.click_reload)).performClick();
		// The reload text triggers exactly one WebView reload.
		assertEquals(1, shadow.getReloadInvocations());
		// A new page start hides the empty view again.
		client.onPageStarted(web, Steps.page(), null);
		assertEquals(View.GONE, empty.getVisibility());

		View progress = ((View) web.getParent()).findViewById(R.id.webview_progress);
		// Progress below 100 shows the bar; 100 hides it.
		shadow.getWebChromeClient().onProgressChanged(web, 40);
		assertEquals(View.VISIBLE, progress.getVisibility());
		shadow.getWebChromeClient().onProgressChanged(web, 100);
		assertEquals(View.GONE, progress.getVisibility());
	}
}
