package com.lorrivia.db;

import com.lorrivia.db.entity.DaoSession;

/**
 * Holds the app's greenDAO session, set once by InitGreenDao.
 */
public class Db {

	private static DaoSession sDaoSession;

	public static void setDaoSession(DaoSession daoSession) {
		sDaoSession = daoSession;
	}

	public static DaoSession daoSession() {
		return sDaoSession;
	}

}
