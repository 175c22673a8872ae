/*
 * Initialises the Utils helpers with the application context; the other startup steps read these
 * helpers afterwards.
 */
package com.lorrivia.init.group;

import android.app.Application;

import com.lorrivia.utils.Utils;

public class InitUtils extends BaseInitItem {

	@Override
	public void init(Application application) {
		Utils.init(application.getApplicationContext());
	}

}
