/*
 * Opens an SQLite database through the platform's open helper on the J2MEProxy activity, so
 * J2MEProxy.instance must already be set. The caller supplies the SQL run when the database is
 * first created and when the version rises.
 */
package com.android;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class SQLHelper extends SQLiteOpenHelper {

	private String createQuery;
	private String upgradeQuery;
	private String dbName;
	public SQLHelper(String dbName, int version, String createQuery, String upgradeQuery) {
		super(J2MEProxy.instance, dbName, null, version);
		this.dbName = dbName;
		this.createQuery = createQuery;
		this.upgradeQuery = upgradeQuery;
	} 

	@Override
	public void onCreate(SQLiteDatabase db) {
		if (createQuery == null) {
			Log.w("db helper", "No create query specified for " + dbName);
			return;
		}
		// execSQL runs a single statement; a script of several separated by semicolons is not
		// supported.
		db.execSQL(createQuery);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (upgradeQuery == null) {
			Log.w("db helper", "No update specified for db " + dbName);
			return;
		}
		// After the upgrade statement, the create statement runs again, so the upgrade must leave
		// a schema on which createQuery succeeds.
		db.execSQL(upgradeQuery);
		this.onCreate(db);
	}
};
