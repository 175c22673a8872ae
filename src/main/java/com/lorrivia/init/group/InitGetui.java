/*
 * Startup step that initialises the Getui push SDK's PushManager with the application.
 */
package com.lorrivia.init.group;

import android.app.Application;

import com.igexin.sdk.PushManager;

public class InitGetui extends BaseInitItem {

	@Override
	public void init(Application application) {
		PushManager.getInstance().initialize(application);
	}

}
