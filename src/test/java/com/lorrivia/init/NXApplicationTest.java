/*
 * Checks that starting the application leaves each service the app sets up ready: the app context,
 * the HTTP client, an open database, the WeChat API object and Fresco. It also checks that each
 * route path resolves to its activity.
 */
package com.lorrivia.init;

import android.database.sqlite.SQLiteDatabase;

import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.facade.Postcard;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.lorrivia.db.Db;
import com.lorrivia.host.HostTestRunner;
import com.lorrivia.scene.about.AboutActivity;
import com.lorrivia.scene.main.MainActivity;
import com.lorrivia.scene.player.AlivcPlayerActivity;
import com.lorrivia.scene.setting.SettingActivity;
import com.lorrivia.scene.webview.WebViewActivity;
import com.lorrivia.test.TestActivity;
import com.lorrivia.utils.Utils;
import com.lorrivia.wxapi.WXApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(HostTestRunner.class)
public class NXApplicationTest {

	@Test
	public void appStartRunsEveryInitItem() {
		assertSame(RuntimeEnvironment.getApplication().getApplicationContext(), Utils.CONTEXT());
		assertNotNull(Utils.REQUEST().getOkHttpClient());
		assertTrue(((SQLiteDatabase) Db.daoSession().getDatabase().getRawDatabase()).isOpen());
		assertNotNull(WXApi.getInstance().getApi());
		assertTrue(Fresco.hasBeenInitialized());
		// Each row pairs a route path with the activity class it must open.
		Object[][] routes = {{"/core/main", MainActivity.class}, {"/core/web", WebViewActivity.class},
				{"/core/setting", SettingActivity.class}, {"/core/about", AboutActivity.class},
				{"/video/play", AlivcPlayerActivity.class}, {"/test/main", TestActivity.class}};
		for (Object[] route : routes) {
			// build only creates the Postcard; LogisticsCenter.completion looks the path up in
			// ARouter's route table and sets the destination class compared below.
			Postcard postcard = Utils.ROUTER().build((String) route[0]);
			LogisticsCenter.completion(postcard);
			assertEquals(route[1], postcard.getDestination());
		}
	}
}
