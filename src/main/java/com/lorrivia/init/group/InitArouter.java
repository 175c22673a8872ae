/*
 * Startup step that initialises the ARouter navigation library with the application.
 */
package com.lorrivia.init.group;

import android.app.Application;

import com.alibaba.android.arouter.launcher.ARouter;

public class InitArouter extends BaseInitItem {

	@Override
	public void init(Application application) {
		ARouter.init(application);
	}

}
