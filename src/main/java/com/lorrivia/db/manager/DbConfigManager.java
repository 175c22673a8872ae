/*
 * Stores and looks up server configuration rows in the greenDAO Config table, keyed by a string
 * key such as those in ConfigKey. Writes replace rows that have the same key, and reads return one
 * row or null, which queryDataUrl narrows to that row's dataUrl.
 */
package com.lorrivia.db.manager;

import com.lorrivia.db.Db;
import com.lorrivia.db.entity.Config;
import com.lorrivia.db.entity.ConfigDao;
import com.lorrivia.utils.NXLog;

import java.util.List;

public class DbConfigManager {

	private static final String TAG = "DbConfigManager";

	public interface ConfigKey {
		String APP_TEST = "APP_TEST";
		String APP_COURSE = "APP_COURSE";
		String APP_SERVICE = "APP_SERVICE";
		String APP_MODIFY = "APP_MODIFY";
		String APP_AGREEMENT = "APP_AGREEMENT";
		String MINE_SET_NETWORK = "MINE_SET_NETWORK";
		String MINE_MSG = "MINE_MSG";
	}

	public static void insertOrUpdate(List<Config> pluginList) {
		if (pluginList != null) {
			Db.daoSession().getConfigDao().insertOrReplaceInTx(pluginList);
		}
	}

	public static Config query(String key) {
		try {
			// greenDAO's unique() returns null when no row matches and throws when several rows
			// match; a thrown exception is logged and reported as null.
			return Db.daoSession().getConfigDao().queryBuilder().where(ConfigDao.Properties.ConfigKey.eq(key)).unique();
		} catch (Exception e) {
			NXLog.w(TAG, "query EXCEPTION\n%s", e);
		}
		return null;
	}

	public static String queryDataUrl(String key) {
		Config config = query(key);
		if (config != null) {
			return config.dataUrl;
		}
		return null;
	}

}
