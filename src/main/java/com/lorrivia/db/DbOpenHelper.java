package com.lorrivia.db;

import android.content.Context;

import com.lorrivia.db.entity.DaoMaster;

/**
 * Creates the tables of schema version 1 on first open; there is no older schema to upgrade from.
 */
public class DbOpenHelper extends DaoMaster.OpenHelper {

	public DbOpenHelper(Context context, String name) {
		super(context, name);
	}

}
