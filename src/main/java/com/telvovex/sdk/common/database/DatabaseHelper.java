package com.telvovex.sdk.common.database;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.telvovex.sdk.common.cache.BaseContext;

/**
 * Base of the SDK's table helpers: one table of the database named by the config. Each helper
 * creates its own table ("create table if not exists") before using it, so the open helper itself
 * creates and migrates nothing.
 */
public class DatabaseHelper {

	protected final BaseContext baseContext;
	protected final DatabaseConfig config;
	protected final SQLiteOpenHelper openHelper;
	private final String tableName;

	public DatabaseHelper(BaseContext baseContext, DatabaseConfig config, String tableName) {
		this.baseContext = baseContext;
		this.config = config;
		this.tableName = tableName;
		this.openHelper = new SQLiteOpenHelper(baseContext.getContext().getApplicationContext(), config.getName(),
				null, config.getVersion()) {
			@Override
			public void onCreate(SQLiteDatabase db) {
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	public String getTableName() {
		return tableName;
	}
}
