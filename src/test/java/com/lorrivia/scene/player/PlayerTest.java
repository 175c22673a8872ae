/*
 * Exercises the video player screen through routes: the test screen's video item, an unknown
 * resource, a home course link and watch-time reporting. Each test navigates, takes the started
 * AlivcPlayerActivity from Steps.startNext and lets pending work finish with Steps.settle before
 * it reads PlayerViewModel. rows forces a layout of the stage list so its rows exist as children,
 * and titles joins their texts for a single comparison.
 */
package com.lorrivia.scene.player;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrivia.R;
import com.lorrivia.host.Host;
import com.lorrivia.host.HostTestRunner;
import com.lorrivia.scene.Steps;
import com.lorrivia.scene.main.main.api.RequestCourseIndex;
import com.lorrivia.scene.player.viewmodel.PlayerViewModel;
import com.lorrivia.stub.server.ApiServer;
import com.lorrivia.test.TestActivity;
import com.lorrivia.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(HostTestRunner.class)
public class PlayerTest {

	static PlayerViewModel model(AlivcPlayerActivity screen) {
		// The view model is scoped to the fragment in player_container, not to the activity, so
		// that fragment must be the owner to get the same instance.
		return new ViewModelProvider(screen.getSupportFragmentManager().findFragmentById(R.id.player_container)).get(PlayerViewModel.class);
	}

	/** Lays the stage list out and returns its rows. */
	static View[] rows(AlivcPlayerActivity screen) {
		RecyclerView list = screen.findViewById(R.id.recycler_view);
		// Robolectric does no real layout pass here, so the list is measured and laid out at
		// 1080x1920 by hand to make the RecyclerView attach its rows.
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1080, 1920);
		View[] rows = new View[list.getChildCount()];
		for (int i = 0; i < rows.length; i++) {
			rows[i] = list.getChildAt(i);
		}
		return rows;
	}

	static String titles(View[] rows) {
		StringBuilder titles = new StringBuilder();
		for (View row : rows) {
			// Each title is followed by '|', so four rows read as "a|b|c|d|".
			titles.append(((TextView) row.findViewById(R.id.title)).getText()).append('|');
		}
		return titles.toString();
	}

	@Test
	public void testScreenItemOpensPlayerWithServerPlayAuth() {
		Utils.ROUTER().build("/test/main").navigation();
		TestActivity test = Host.startNext();
		ListView items = test.findViewById(R.id.list_view);
		int video = 0;
		// Scans positions until the item's text matches, so the item's place in the list is not
		// assumed.
		while (!"视频播放".equals(items.getItemAtPosition(video).toString())) {
			video++;
		}
		// A null view still reaches the list's item click listener with that position.
		items.performItemClick(null, video, video);

		AlivcPlayerActivity screen = Steps.startNext(AlivcPlayerActivity.class).get();
		Steps.settle();
		assertEquals("ae5f806ee41083a214c8d34fbf843353", model(screen).videoInfo.getValue().vid);
		// Only checks that a play auth was issued.
		assertTrue(model(screen).videoInfo.getValue().playAuth.length() > 0);
	}

	@Test
	public void unknownResourceGetsNoPlayAuth() {
		Utils.ROUTER().build("lorrivia://app/video/play?courseId=54&unitId=42&resourceId=unknown").navigation();
		AlivcPlayerActivity screen = Steps.startNext(AlivcPlayerActivity.class).get();
		Steps.settle();

		// An unknown resource leaves videoInfo unset while the stages still load.
		assertNull(model(screen).videoInfo.getValue());
		assertTrue(model(screen).stageInfo.getValue() != null);
	}

	@Test
	public void stagesOpenCurrentGroupAndTapsToggleOrOpenUnit() throws Exception {
		// a home course item: course 54 from its first unit
		String link = Utils.REQUEST().create(RequestCourseIndex.class).get().execute().body().data.goldCourses.list.get(0).appCourseUrl;
		// The link comes from the server's own index, the one a home course item opens.
		Utils.ROUTER().build(link).navigation();
		AlivcPlayerActivity screen = Steps.startNext(AlivcPlayerActivity.class).get();
		Steps.settle();

		View[] rows = rows(screen);
		// Only the current stage starts expanded: its two units follow the first header and the
		// second stage is collapsed.
		assertEquals("第一阶段：环境与基础语法|开发环境搭建|变量与数据类型|第二阶段：面向对象|", titles(rows));
		// The current unit takes the first color, other units the second.
		assertEquals(Color.parseColor("#04B56B"), ((TextView) rows[1]).getCurrentTextColor());
		assertEquals(Color.parseColor("#858E99"), ((TextView) rows[2]).getCurrentTextColor());
		// Headers toggle: the second stage opens, then the first closes, leaving only the second
		// stage's units.
		rows[3].performClick();
		rows[0].performClick();
		rows = rows(screen);
		assertEquals("第一阶段：环境与基础语法|第二阶段：面向对象|类与对象|继承与多态|", titles(rows));

		// A unit row starts a new player for that unit instead of toggling.
		rows[2].performClick();
		Intent next = Host.nextStarted();
		assertEquals(AlivcPlayerActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("43", next.getStringExtra("unitId"));
		assertEquals("5b0cd86b3b98cfb0578a1ae2ea37604b", next.getStringExtra("resourceId"));
	}

	@Test
	public void leavingSendsWatchTimeOnce() throws Exception {
		// Logged in, so the watch record is stored for this user on the stub server.
		ApiServer.User user = Steps.login();
		Utils.ROUTER().build("lorrivia://app/video/play?courseId=54&unitId=42&resourceId=598a4173b37340b5886277a9cb3fdfd7").navigation();
		ActivityController<AlivcPlayerActivity> screen = Steps.startNext(AlivcPlayerActivity.class);
		Steps.settle();

		// Advances the main looper's clock by 90 s while the video counts as watched.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(90));
		// Pausing sends the record; one pause yields exactly one.
		screen.pause();
		Steps.settle();
		assertEquals(1, user.records.size());
		Map<String, String> record = user.records.get(0);
		assertEquals("54/42/598a4173b37340b5886277a9cb3fdfd7", record.get("courseId") + "/" + record.get("unitId") + "/" + record.get("resourceId"));
		// in milliseconds; the main thread's own steps add a few
		long watchTime = Long.parseLong(record.get("watchTime"));
		// Accepts 90000 to 90999 ms.
		assertTrue(watchTime >= 90000 && watchTime < 91000);
	}
}
