/*
 * Configures crash reporting and in-app upgrade checks through Bugly at startup. The report
 * strategy tags reports with the app channel, the version name and the device token, and that same
 * token also becomes the user id. Debug builds are marked as development devices. It reads Utils,
 * so it must run after InitUtils.
 */
package com.lorrivia.init.group;

import android.app.Application;

import com.lorrivia.config.Config;
import com.lorrivia.scene.main.MainActivity;
import com.lorrivia.utils.Utils;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.crashreport.CrashReport;

public class InitBugly extends BaseInitItem {

	@Override
	public void init(Application application) {

		CrashReport.setIsDevelopmentDevice(application.getApplicationContext(), Config.DEBUG);
		CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(application);
		strategy.setAppChannel(Utils.APP().getChannel());
		strategy.setAppVersion(Utils.APP().getVersionName());
		strategy.setDeviceID(Utils.DEVICE().getToken());

		Bugly.init(application.getApplicationContext(), "YOUR_BUGLY_APP_ID", Config.DEBUG, strategy);
		CrashReport.setUserId(Utils.DEVICE().getToken());

		// only MainActivity may show the upgrade dialog
		Beta.canShowUpgradeActs.add(MainActivity.class);

	}

}
