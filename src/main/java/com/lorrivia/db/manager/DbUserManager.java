/*
 * Treats the greenDAO User table as holding one current user: reads and deletes act on the first
 * row only, and saves replace any row with the same key.
 */
package com.lorrivia.db.manager;

import com.lorrivia.db.Db;
import com.lorrivia.db.entity.User;

import java.util.List;

public class DbUserManager {

	public static User queryCurrent(){
		List<User> list = Db.daoSession().getUserDao().queryBuilder().limit(1).list();
		if (list != null && !list.isEmpty()) {
			return list.get(0);
		}
		return null;
	}

	public static void insertOrUpdate(User user) {
		if (user != null) {
			Db.daoSession().getUserDao().insertOrReplace(user);
		}
	}
	
	public static void deleteCurrent(){
		Db.daoSession().getUserDao().queryBuilder().limit(1).buildDelete().executeDeleteWithoutDetachingEntities();
	}

}
