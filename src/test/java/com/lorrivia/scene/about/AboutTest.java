/*
 * Walks from the mine tab to the About screen and tests what it shows and opens. InitData is
 * seeded first, then main is opened on tab 2. The "关于我们" text is found and the test climbs to its
 * clickable ancestor. AboutActivity must show the package's versionName, and its service and
 * privacy items must ask for WebViewActivity with the server's static pages. The upgrade item is
 * checked through a helper that counts "requestGrayTactics " log lines, comparing the count before
 * and after the tap.
 */
package com.lorrivia.scene.about;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.lorrivia.R;
import com.lorrivia.host.Host;
import com.lorrivia.host.HostTestRunner;
import com.lorrivia.init.InitData;
import com.lorrivia.scene.login.LoginTest;
import com.lorrivia.scene.main.MainActivity;
import com.lorrivia.scene.webview.WebViewActivity;
import com.lorrivia.stub.server.ApiServer;
import com.lorrivia.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(HostTestRunner.class)
public class AboutTest {

	/**
	 * The one-element array lets the lambda keep the intent it polled. The method returns the
	 * first non-null intent that Host.nextStarted gives.
	 */
	private static Intent next() {
		Intent[] next = new Intent[1];
		Host.waitUntil(() -> (next[0] = Host.nextStarted()) != null);
		return next[0];
	}

	private static long strategyRequests() {
		// Counts every CrashReport log entry so far that starts with "requestGrayTactics ". Only a
		// rise between two calls shows a new request.
		return ShadowLog.getLogsForTag("CrashReport").stream().filter(l -> l.msg.startsWith("requestGrayTactics ")).count();
	}

	@Test
	public void aboutFromMineShowsVersionOpensLinksAndChecksUpgrade() throws Exception {
		InitData.init();
		Utils.ROUTER().build("/core/main").withInt("tab", 2).navigation();
		MainActivity main = Host.startNext();
		View[] item = new View[1];
		Host.waitUntil(() -> (item[0] = Host.findText(main.getWindow().getDecorView(), "关于我们")) != null);
		// The matched text view may not carry the listener itself, so the loop climbs parents
		// until it reaches the view that handles the tap.
		while (!item[0].hasOnClickListeners()) {
			item[0] = (View) item[0].getParent();
		}
		// a device has been up longer than the list's 200 ms tap guard; the host's clock starts at 0.1 s
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		item[0].performClick();
		AboutActivity about = Host.startNext();
		assertEquals(about.getPackageManager().getPackageInfo("com.lorrivia", 0).versionName, ((TextView) about.findViewById(R.id.version)).getText().toString());

		about.findViewById(R.id.about_service).performClick();
		Intent service = next();
		assertEquals(WebViewActivity.class.getName(), service.getComponent().getClassName());
		// The url extra must be the server's baseUrl plus the static page path, so the link
		// follows whichever server the host is running.
		assertEquals(ApiServer.current().baseUrl + "static/service.html", service.getStringExtra("url"));
		about.findViewById(R.id.about_privacy).performClick();
		assertEquals(ApiServer.current().baseUrl + "static/privacy.html", next().getStringExtra("url"));

		// Beta's manual check starts by asking for its upgrade strategy (its server can't be had)
		long asked = strategyRequests();
		about.findViewById(R.id.about_upgrade).performClick();
		// The log keeps earlier entries, so the check compares against the count taken before the
		// tap rather than against zero.
		assertTrue(strategyRequests() > asked);
	}
}
