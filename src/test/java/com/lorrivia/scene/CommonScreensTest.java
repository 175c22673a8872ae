/*
 * Covers three small pieces in one test. CommonActivity.Builder opens a screen showing the given
 * fragment class, and MineFragment is checked to be visible in fragment_container.
 * RouterExceptionActivity finishes as soon as it starts. TestUtils.addToClipboard leaves its text
 * as the first item of the system clipboard's primary clip.
 */
package com.lorrivia.scene;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.lorrivia.R;
import com.lorrivia.host.Host;
import com.lorrivia.host.HostTestRunner;
import com.lorrivia.scene.main.mine.MineFragment;
import com.lorrivia.test.TestUtils;
import com.lorrivia.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** CommonActivity hosts a given fragment, RouterExceptionActivity closes itself, TestUtils copies text. */
@RunWith(HostTestRunner.class)
public class CommonScreensTest {

	@Test
	public void commonActivityShowsTheFragmentRouterExceptionClosesClipboardGetsText() {
		Application app = RuntimeEnvironment.getApplication();
		// from a screen, as an activity context
		Utils.ROUTER().build("/test/main").navigation();
		// The first Host.startNext() starts the /test/main screen and gives it to the builder as
		// the activity to navigate from. The second starts the CommonActivity that this navigation
		// asked for.
		new CommonActivity.Builder().setFragment(MineFragment.class).navigation(Host.startNext());
		CommonActivity common = Host.startNext();
		Fragment shown = common.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
		assertTrue(shown instanceof MineFragment && shown.isVisible());

		assertTrue(Host.<RouterExceptionActivity>start(new Intent(app, RouterExceptionActivity.class)).isFinishing());

		TestUtils.addToClipboard("code 123");
		ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("code 123", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
	}
}
