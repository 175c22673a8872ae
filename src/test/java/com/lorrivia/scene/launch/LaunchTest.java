package com.lorrivia.scene.launch;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorrivia.R;
import com.lorrivia.host.Host;
import com.lorrivia.host.HostTestRunner;
import com.lorrivia.scene.main.MainActivity;
import com.lorrivia.scene.main.main.MainFragment;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(HostTestRunner.class)
public class LaunchTest {

	/** Finds the view showing a text under root, or null. */
	static View findText(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = findText(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void firstLaunchAsksConsentThenOpensMainOnHome() {
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.lorrivia");
		assertEquals(LaunchActivity.class.getName(), launcher.getComponent().getClassName());
		Host.start(launcher);
		Host.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof QMUIDialog);

		QMUIDialog dialog = (QMUIDialog) ShadowDialog.getLatestDialog();
		String accept = RuntimeEnvironment.getApplication().getString(R.string.launch_privacy_dialog_positive);
		findText(dialog.getWindow().getDecorView(), accept).performClick();

		MainActivity main = Host.startNext();
		MainFragment home = (MainFragment) main.getSupportFragmentManager().findFragmentByTag("home");
		assertTrue(home != null && home.isVisible());
	}
}
