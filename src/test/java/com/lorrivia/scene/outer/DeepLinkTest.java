/*
 * Checks how links reach screens: a browsable VIEW intent from outside through the filter activity
 * the manifest resolves it to, and router paths or scheme links built in code. The first test
 * resolves the intent with the package manager as the system would, starts the resolved activity,
 * then follows the intent it passes on.
 */
package com.lorrivia.scene.outer;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.lorrivia.host.Host;
import com.lorrivia.host.HostTestRunner;
import com.lorrivia.scene.main.MainActivity;
import com.lorrivia.scene.setting.SettingActivity;
import com.lorrivia.scene.webview.WebViewActivity;
import com.lorrivia.stub.server.ApiServer;
import com.lorrivia.test.TestActivity;
import com.lorrivia.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import android.webkit.WebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** lorrivia://app links from outside, and routes given as strings. */
@RunWith(HostTestRunner.class)
public class DeepLinkTest {

	@Test
	public void viewLinkOpensTheWebScreenWithItsUrl() {
		Application app = RuntimeEnvironment.getApplication();
		String page = ApiServer.current().baseUrl + "static/service.html?a=1&b=2";
		// The page URL is encoded so its own ?a=1&b=2 stays inside the url parameter instead of
		// becoming parameters of the link.
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("lorrivia://app/core/web?url=" + Uri.encode(page)));
		view.addCategory(Intent.CATEGORY_BROWSABLE);
		ResolveInfo target = app.getPackageManager().resolveActivity(view, 0);
		// resolveActivity only names the target, so the class is set explicitly for Host.start to
		// launch it.
		view.setClassName(app, target.activityInfo.name);

		SchemaFilterActivity schema = Host.start(view);
		// The filter activity hands the link on and finishes at once.
		assertTrue(schema.isFinishing());
		Intent web = Host.nextStarted();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		WebViewActivity activity = Host.start(web);
		// The extra comes back decoded, query intact.
		assertEquals(page, activity.url);
		Host.waitUntil(() -> page.equals(shadowOf((WebView) activity.findViewById(com.lorrivia.R.id.web_view)).getLastLoadedUrl()));
	}

	@Test
	public void routerTakesPathsAndSchemeLinksAndBringsMainToFront() {
		Utils.ROUTER().build("/core/setting").navigation();
		assertEquals(SettingActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
		Utils.ROUTER().build("lorrivia://app/test/main").navigation();
		assertEquals(TestActivity.class.getName(), Host.nextStarted().getComponent().getClassName());

		Utils.ROUTER().navigationToMain(RuntimeEnvironment.getApplication());
		Intent main = Host.nextStarted();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		// The main screen is started with FLAG_ACTIVITY_CLEAR_TOP, so an existing instance is
		// brought to the front.
		assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}
}
