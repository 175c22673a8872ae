package com.lorrivia.scene.main.mine;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lorrivia.R;
import com.lorrivia.host.Host;
import com.lorrivia.host.HostTestRunner;
import com.lorrivia.init.InitData;
import com.lorrivia.scene.login.LoginActivity;
import com.lorrivia.scene.login.api.RequestUserBindUser;
import com.lorrivia.scene.login.api.RequestUserLogin;
import com.lorrivia.scene.login.api.RequestUserSend;
import com.lorrivia.scene.login.viewmodel.LoginViewModel;
import com.lorrivia.scene.main.MainActivity;
import com.lorrivia.scene.main.MainActivityTest;
import com.lorrivia.scene.setting.SettingActivity;
import com.lorrivia.stub.server.ApiServer;
import com.lorrivia.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static com.lorrivia.host.Host.findText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(HostTestRunner.class)
public class MineFragmentTest {

	/** The mine tab, opened by its link after a launch that seeded the config and caches. */
	private static View openMine() {
		InitData.init();
		MainActivity main = MainActivityTest.open("lorrivia://app/core/main?tab=2");
		return main.getSupportFragmentManager().findFragmentByTag("mine").getView();
	}

	/** The item titles in list order. */
	private static List<String> items(View mine) {
		List<String> titles = new ArrayList<>();
		ViewGroup list = mine.findViewById(R.id.recycler_view);
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView title = list.getChildAt(i).findViewById(R.id.tv_title);
			if (title != null) {
				titles.add(title.getText().toString());
			}
		}
		return titles;
	}

	private static boolean shows(SimpleDraweeView view, String uri) {
		return view.getController().toString().contains(uri);
	}

	@Test
	public void loggedOutItShowsTheLoginPromptAndTheServersItems() {
		View mine = openMine();
		Host.waitUntil(() -> findText(mine, "测试") != null);
		assertEquals(Arrays.asList("我的课程", "设置", "关于我们", "测试"), items(mine));

		// the default avatar and level icon
		assertTrue(shows(mine.findViewById(R.id.sdv_user_portrait), "res:///" + R.drawable.ic_default_avatar));
		assertTrue(shows(mine.findViewById(R.id.sdv_level), "res:///" + R.drawable.ic_default_level));

		mine.findViewById(R.id.tv_register).performClick();
		assertEquals(LoginActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
		mine.findViewById(R.id.img_message).performClick();
		assertEquals("http://127.0.0.1:18080/static/message.html", Host.nextStarted().getStringExtra("url"));
		// a device's clock counts from its boot; the host's starts inside the items' 200 ms tap guard
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		((View) findText(mine, "设置").getParent()).performClick();
		assertEquals(SettingActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
	}

	@Test
	public void loggedInItShowsTheUsersInfo() throws IOException {
		// what the login screen does: user/login with WeChat's code, the phone bound with the server's captcha, the login saved
		RequestUserLogin.Response login = Utils.REQUEST().create(RequestUserLogin.class).authCode("mine-tab").execute().body().data;
		LoginViewModel.ppuInMemory = login.ppu;
		Utils.REQUEST().create(RequestUserSend.class).phone("13900000006").execute();
		Utils.REQUEST().create(RequestUserBindUser.class).bind("13900000006", ApiServer.current().captchas.get("13900000006")).execute();
		Utils.USER().onLoginSuccess(login);

		View mine = openMine();
		Host.waitUntil(() -> findText(mine, "学员" + login.uid) != null);
		assertEquals(View.GONE, mine.findViewById(R.id.tv_register).getVisibility());
		assertEquals("13900000006", ((TextView) mine.findViewById(R.id.tv_user_phone)).getText().toString());
		assertEquals("普通会员", ((TextView) mine.findViewById(R.id.tv_level)).getText().toString());
		String base = ApiServer.current().baseUrl;
		assertTrue(shows(mine.findViewById(R.id.sdv_user_portrait), base + "static/avatar-120x120.png"));
		assertTrue(shows(mine.findViewById(R.id.sdv_level), base + "static/vip-36x36.png"));
	}

	@Test
	public void withTheServerDownTheCachedItemsShow() {
		MainActivityTest.serverDown();
		// opened by its link before a launch seeded the caches: nothing to show, and no crash
		MainActivity first = MainActivityTest.open("lorrivia://app/core/main?tab=2");
		View bare = first.getSupportFragmentManager().findFragmentByTag("mine").getView();
		long read = System.currentTimeMillis() + 1000;
		Host.waitUntil(() -> System.currentTimeMillis() > read);
		assertEquals(Collections.emptyList(), items(bare));

		View mine = openMine();
		Host.waitUntil(() -> findText(mine, "关于我们") != null);
		// the list the assets seeded; the debug item is added to a server's list only
		assertEquals(Arrays.asList("我的课程", "设置", "关于我们"), items(mine));
	}
}
