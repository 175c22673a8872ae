/*
 * Runs each startup step in list order when the application process starts, and logs how many
 * milliseconds each step took. The order carries dependencies: InitUtils comes first because later
 * steps read Utils, and InitOkHttp comes before InitFresco, which takes its client from
 * Utils.REQUEST(). The greenDAO session is created last, so no earlier step may touch Db.
 */
package com.lorrivia.init;

import android.app.Application;
import android.os.SystemClock;

import com.lorrivia.init.group.BaseInitItem;
import com.lorrivia.init.group.InitArouter;
import com.lorrivia.init.group.InitBugly;
import com.lorrivia.init.group.InitFresco;
import com.lorrivia.init.group.InitGetui;
import com.lorrivia.init.group.InitGreenDao;
import com.lorrivia.init.group.InitOkHttp;
import com.lorrivia.init.group.InitUtils;
import com.lorrivia.init.group.InitWebView;
import com.lorrivia.init.group.InitWechat;
import com.lorrivia.utils.NXLog;

import java.util.ArrayList;
import java.util.List;

public class NXApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		NXLog.d("NXApplication", "init start");
		List<BaseInitItem> initList = new ArrayList<>();
		initList.add(new InitUtils());
		initList.add(new InitBugly());
		initList.add(new InitWebView());
		initList.add(new InitOkHttp());
		initList.add(new InitFresco());
		initList.add(new InitWechat());
		initList.add(new InitArouter());
		initList.add(new InitGetui());
		initList.add(new InitGreenDao());
		initList.forEach(item -> {
			// elapsedRealtime is monotonic, so a change to the wall clock does not skew the
			// measured time.
			long startInit = SystemClock.elapsedRealtime();
			item.init(this);
			NXLog.d("NXApplication", "init finish : %s : %s", item.getClass().getSimpleName(), SystemClock.elapsedRealtime() - startInit);
		});
		NXLog.d("NXApplication", "init finish");
	}

}
