/*
 * On Android P and later, gives each process its own WebView data directory by adding the process
 * name to it as a suffix.
 */
package com.lorrivia.init.group;

import android.app.Application;
import android.os.Build;
import android.webkit.WebView;

import com.lorrivia.utils.Utils;

public class InitWebView extends BaseInitItem {


	@Override
	public void init(Application application) {
		//需要在 Application 的 attachBaseContext或onCreate方法中设置使用多进程
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			WebView.setDataDirectorySuffix(Utils.PROCESS().name());
		}
	}


}
