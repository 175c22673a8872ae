/*
 * Drives a first start of the app and records each screen it reaches. The launcher activity opens
 * from the package manager's launch intent. The run accepts its privacy dialog, starts the next
 * activity the app asks for, and waits for the home page cache. show() moves the main looper on,
 * prints the visible texts and saves a PNG of each screen.
 */
package com.lorrivia.host;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorrivia.R;
import com.lorrivia.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (README): the host starts the app as a device would, the manifest's application and then
 * its launcher activity, and goes as a new user: the privacy dialog is accepted, the splash hands over
 * to the main screen, whose home tab fills from the API server stand-in. It prints the visible texts
 * of each screen and writes a screenshot of each to target/screens/.
 */
@RunWith(HostTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppRun {

	@Test
	public void run() throws IOException {
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// Host.start runs setup(), so the activity is created, started and resumed before the wait
		// for its dialog begins.
		Activity launch = Host.start(launcher);
		Host.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog dialog = ShadowDialog.getLatestDialog();
		show("1-launch-privacy", launch, dialog);

		String accept = launch.getString(R.string.launch_privacy_dialog_positive);
		Host.findText(dialog.getWindow().getDecorView(), accept).performClick();
		long accepted = System.currentTimeMillis();
		// Robolectric only records the activity the splash asks for, so startNext picks that
		// intent up and launches it.
		Activity main = Host.startNext();
		File homeCache = Utils.CACHE().getCacheFile("mainPage");
		// The 1000 ms slack accepts a cache file whose timestamp is rounded down, and the run also
		// waits at least 3 seconds of wall time after accepting.
		Host.waitUntil(() -> homeCache.lastModified() >= accepted - 1000 && System.currentTimeMillis() > accepted + 3000);
		show("2-main-home", main, null);
	}

	private static void show(String name, Activity activity, Dialog dialog) throws IOException {
		// the clock moves on while images load and fade in
		for (int i = 0; i < 60; i++) {
			// 60 steps of 100 ms move the looper clock 6 seconds. waitUntil(() -> true) still
			// idles once, running work posted back from other threads. The 50 ms sleep gives those
			// threads real time.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Host.waitUntil(() -> true);
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new IOException(e);
			}
		}
		System.out.println("== screen " + name + " (" + activity.getClass().getSimpleName() + ")");
		List<String> texts = new ArrayList<>();
		collectTexts(activity.getWindow().getDecorView(), texts);
		if (dialog != null) {
			collectTexts(dialog.getWindow().getDecorView(), texts);
		}
		for (String text : texts) {
			System.out.println("   " + text);
		}
		View decor = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		decor.draw(canvas);
		if (dialog != null) {
			View dialogView = dialog.getWindow().getDecorView();
			// The dialog has its own window, so it is drawn by hand over half-opaque black (0x80
			// of 255). It is then centred: a 600 px dialog on a 720 px screen starts at x = 60.
			canvas.drawARGB(0x80, 0, 0, 0);
			canvas.translate((decor.getWidth() - dialogView.getWidth()) / 2f, (decor.getHeight() - dialogView.getHeight()) / 2f);
			dialogView.draw(canvas);
		}
		File dir = new File("target/screens");
		dir.mkdirs();
		File file = new File(dir, name + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("   -> " + file.getAbsolutePath());
	}

	private static void collectTexts(View view, List<String> texts) {
		// isShown is false when the view or any ancestor is hidden, so a hidden subtree adds no
		// texts.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString().replace('\n', ' '));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectTexts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}

}
