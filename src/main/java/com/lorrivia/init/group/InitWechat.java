/*
 * Startup step that initialises the WXApi singleton with the application.
 */
package com.lorrivia.init.group;

import android.app.Application;

import com.lorrivia.wxapi.WXApi;

public class InitWechat extends BaseInitItem {

	@Override
	public void init(Application application) {
		WXApi.getInstance().init(application);
	}

}
