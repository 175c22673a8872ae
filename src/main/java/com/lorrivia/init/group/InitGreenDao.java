/*
 * Opens the writable database named "device" and stores a new greenDAO session in Db; every
 * DbConfigManager and DbUserManager call depends on this step having run.
 */
package com.lorrivia.init.group;

import android.app.Application;

import com.lorrivia.db.Db;
import com.lorrivia.db.DbOpenHelper;
import com.lorrivia.db.entity.DaoMaster;

import org.greenrobot.greendao.database.Database;

public class InitGreenDao extends BaseInitItem {

	@Override
	public void init(Application application) {
		Database db = new DbOpenHelper(application, "device").getWritableDb();
		Db.setDaoSession(new DaoMaster(db).newSession());
	}

}
