/*
 * One startup step; NXApplication calls init on it with the Application.
 */
package com.lorrivia.init.group;

import android.app.Application;

public abstract class BaseInitItem {

	public abstract void init(Application application);

}
