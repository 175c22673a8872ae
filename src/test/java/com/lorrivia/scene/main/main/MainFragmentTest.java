/*
 * Drives the home tab of the main screen on a tall Robolectric screen and checks what it draws
 * from the stub API server and from the cache the assets seeded. Three static helpers walk the
 * view tree: find collects matching views, texts reads the shown text of views with one id, and
 * strip finds a list by its adapter class and returns its item count. The first test builds
 * MainActivity by hand so it can observe MainViewModel's data before any load starts. It then
 * checks the sections, pull to refresh and the routes items open. The second points the API at a
 * closed port and checks that the cached index stays.
 */
package com.lorrivia.scene.main.main;

import android.content.Intent;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrivia.R;
import com.lorrivia.host.Host;
import com.lorrivia.host.HostTestRunner;
import com.lorrivia.init.InitData;
import com.lorrivia.scene.main.MainActivity;
import com.lorrivia.scene.main.MainActivityTest;
import com.lorrivia.scene.main.main.adapter.FreeAdapter;
import com.lorrivia.scene.main.main.adapter.GoldAdapter;
import com.lorrivia.scene.main.main.viewmodel.MainViewModel;
import com.lorrivia.scene.player.AlivcPlayerActivity;
import com.lorrivia.scene.webview.WebViewActivity;
import com.lorrivia.stub.server.ApiServer;
import com.qmuiteam.qmui.widget.pullRefreshLayout.QMUIPullRefreshLayout;
import com.to.aboomy.pager2banner.Banner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.lorrivia.host.Host.findText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A tall screen, so that every section of the home page is laid out. */
@Config(qualifiers = "h2000dp")
@RunWith(HostTestRunner.class)
public class MainFragmentTest {

	/** The views under root that are of a type (or have an id when type is null), in layout order. */
	private static <T extends View> List<T> find(View root, Class<T> type, int id) {
		// Pre-order walk: the root is tested before its children, so the result follows layout
		// order.
		List<T> found = new ArrayList<>();
		// A non-null type makes the id unused, which is why callers pass 0 with a type; a null
		// type matches by id instead.
		if (type != null ? type.isInstance(root) : root.getId() == id) {
			found.add((T) root);
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				found.addAll(find(((ViewGroup) root).getChildAt(i), type, id));
			}
		}
		return found;
	}

	private static List<String> texts(View root, int id) {
		List<String> texts = new ArrayList<>();
		for (View view : find(root, null, id)) {
			// A view that is not VISIBLE adds null instead of being skipped, so positions still
			// line up with the items, e.g. ["¥399.00", null] when the second course has no
			// original price.
			texts.add(view.getVisibility() == View.VISIBLE ? ((TextView) view).getText().toString() : null);
		}
		return texts;
	}

	private static int strip(View root, Class<?> adapter) {
		// Every RecyclerView on the page is tried and the first whose adapter is an instance of
		// the given class gives the count.
		for (RecyclerView list : find(root, RecyclerView.class, 0)) {
			if (adapter.isInstance(list.getAdapter())) {
				return list.getAdapter().getItemCount();
			}
		}
		// -1 means no list had that adapter, which no assertion expects as a count.
		return -1;
	}

	@Test
	public void homeShowsTheCachedIndexThenTheServersSectionsAndOpensTheirRoutes() {
		InitData.init();
		// Built rather than opened so the observer below is in place before start and resume
		// trigger a load; route turns the path into the Intent the router would start.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, MainActivityTest.route("/core/main")).create();
		FragmentManager fragments = controller.get().getSupportFragmentManager();
		// Commits the tab fragments now, so the home fragment can be found by its tag before the
		// activity starts.
		fragments.executePendingTransactions();
		MainFragment home = (MainFragment) fragments.findFragmentByTag("home");
		// the banner pages of each index the page is given
		List<Integer> indexes = new ArrayList<>();
		// observeForever needs no lifecycle owner, so every value from here on is recorded, the
		// cached one included.
		new ViewModelProvider(home).get(MainViewModel.class).data.observeForever(index -> indexes.add(index.banners.list.size()));
		controller.start().postCreate(null).resume().visible();

		// the cache the assets seeded (two banners), then course/index (three)
		Host.waitUntil(() -> indexes.size() == 2);
		assertEquals(Arrays.asList(2, 3), indexes);
		View page = home.getView();
		// The banner shows the server's three pages, not the cache's two, so the page follows the
		// latest value.
		assertEquals(3, find(page, Banner.class, 0).get(0).getAdapter().getItemCount());
		assertEquals(2, strip(page, GoldAdapter.ImageAdapter.class));
		assertEquals(2, strip(page, FreeAdapter.ImageAdapter.class));
		assertEquals(Arrays.asList("¥199.00", "¥9.90"), texts(page, R.id.current_price));
		assertEquals(Arrays.asList("¥399.00", null), texts(page, R.id.original_price));
		TextView struck = (TextView) find(page, null, R.id.original_price).get(0);
		// A shown original price is struck through by its paint flag.
		assertTrue((struck.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
		assertEquals(Arrays.asList("林老师 | 十年后端开发经验", "周老师 | 移动端架构师", "教研组"), texts(page, R.id.teacher));

		// pull to refresh asks again and stops the indicator
		QMUIPullRefreshLayout pull = page.findViewById(R.id.pull_to_refresh);
		// Starts refreshing without a drag, as a finished pull does, which makes the page request
		// the index again.
		pull.setToRefreshDirectly();
		assertTrue(pull.isRefreshing());
		// A third index value and a stopped indicator together show the refresh request completed.
		Host.waitUntil(() -> indexes.size() == 3 && !pull.isRefreshing());

		// an item and a section's "more" open their routes
		((View) findText(page, "Git 入门").getParent()).performClick();
		Intent course = Host.nextStarted();
		assertEquals(AlivcPlayerActivity.class.getName(), course.getComponent().getClassName());
		assertEquals("56", course.getStringExtra("courseId"));
		findText(page, "查看更多").performClick();
		Intent more = Host.nextStarted();
		assertEquals(WebViewActivity.class.getName(), more.getComponent().getClassName());
		assertEquals(ApiServer.current().baseUrl + "static/courses.html", more.getStringExtra("url"));
	}

	@Test
	public void withTheServerDownTheCachedIndexStaysAndRefreshingStops() {
		InitData.init();
		// Must run before the first request, since the API setting is read only once; the returned
		// base URL begins the error toast's text.
		String api = MainActivityTest.serverDown();
		MainActivity main = MainActivityTest.open("/core/main");
		View page = main.getSupportFragmentManager().findFragmentByTag("home").getView();
		// The toast is the sign that the failed course/index request has finished.
		Host.waitUntil(() -> ShadowToast.showedToast(api + "course/index onError"));
		QMUIPullRefreshLayout pull = page.findViewById(R.id.pull_to_refresh);
		pull.setToRefreshDirectly();
		assertTrue(pull.isRefreshing());
		Host.waitUntil(() -> !pull.isRefreshing());
		// Still the two banners of the cached index.
		assertEquals(2, find(page, Banner.class, 0).get(0).getAdapter().getItemCount());
	}
}
