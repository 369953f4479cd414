package com.telvovex.sdk.user.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.telvovex.sdk.common.cache.BaseContext;
import com.nox.client.entity.KSUserEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Saved accounts, one row per uid. The password is kept so the last user can log in again
 * automatically; autoLogin is 1 until that user logs out, and lastLogin orders the rows.
 */
public class UserDbHelper {

	private static final String TABLE = "user";
	private static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE + " ("
			+ "uid TEXT PRIMARY KEY, userName TEXT, password TEXT, telephone TEXT, email TEXT, "
			+ "loginName TEXT, nickName TEXT, birthday TEXT, gender TEXT, userType INTEGER, "
			+ "accessToken TEXT, autoLogin INTEGER, lastLogin INTEGER)";

	private final SQLiteOpenHelper openHelper;

	public UserDbHelper(BaseContext context, String databaseName) {
		openHelper = new SQLiteOpenHelper(context.getContext().getApplicationContext(), databaseName, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL(CREATE_TABLE);
			}

			@Override
			public void onOpen(SQLiteDatabase db) {
				// The file may be shared with other tables of the SDK.
				db.execSQL(CREATE_TABLE);
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	/** Inserts or replaces the user's row, marks it for auto login and makes it the last one. */
	public synchronized long saveUser(KSUserEntity user) {
		ContentValues values = new ContentValues();
		values.put("uid", user.getUid());
		values.put("userName", user.getUserName());
		values.put("password", user.getPassword());
		values.put("telephone", user.getTelephone());
		values.put("email", user.getEmail());
		values.put("loginName", user.getLoginName());
		values.put("nickName", user.getNickName());
		values.put("birthday", user.getBirthday());
		values.put("gender", user.getGender());
		values.put("userType", user.getUserType());
		values.put("accessToken", user.getAccessToken());
		values.put("autoLogin", 1);
		values.put("lastLogin", nextLoginOrder());
		return openHelper.getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/** The most recently saved user, whatever its auto-login flag; null when none is saved. */
	public synchronized UserRecord getLastUser() {
		List<UserRecord> records = query(null, null, "1");
		return records.isEmpty() ? null : records.get(0);
	}

	/** Every saved user, the most recent first. */
	public synchronized List<UserRecord> getAllUsers() {
		return query(null, null, null);
	}

	/** Updates the given non-null fields of the user's row (by uid); returns the rows changed. */
	public synchronized int updateUser(KSUserEntity user) {
		ContentValues values = new ContentValues();
		putIfSet(values, "userName", user.getUserName());
		putIfSet(values, "telephone", user.getTelephone());
		putIfSet(values, "email", user.getEmail());
		putIfSet(values, "nickName", user.getNickName());
		Object userType = user.getUserType();
		if (userType != null) {
			values.put("userType", (Integer) userType);
		}
		if (values.size() == 0) {
			return 0;
		}
		return openHelper.getWritableDatabase().update(TABLE, values, "uid=?", new String[]{user.getUid()});
	}

	/** Stores a new password by uid, or by telephone when no uid is given (find password). */
	public synchronized int updatePassword(KSUserEntity user) {
		ContentValues values = new ContentValues();
		values.put("password", user.getPassword());
		if (user.getUid() != null && !"".equals(user.getUid())) {
			return openHelper.getWritableDatabase().update(TABLE, values, "uid=?", new String[]{user.getUid()});
		}
		return openHelper.getWritableDatabase().update(TABLE, values, "telephone=?", new String[]{user.getTelephone()});
	}

	/** Clears the auto-login flag of the user (logout); -1 on failure. */
	public synchronized long deleteAutoLogin(String uid) {
		if (uid == null) {
			return -1;
		}
		ContentValues values = new ContentValues();
		values.put("autoLogin", 0);
		return openHelper.getWritableDatabase().update(TABLE, values, "uid=?", new String[]{uid});
	}

	/** Removes the user's row; -1 on failure. */
	public synchronized int deleteUser(String uid) {
		if (uid == null) {
			return -1;
		}
		try {
			return openHelper.getWritableDatabase().delete(TABLE, "uid=?", new String[]{uid});
		} catch (Exception e) {
			return -1;
		}
	}

	private void putIfSet(ContentValues values, String column, String value) {
		if (value != null) {
			values.put(column, value);
		}
	}

	private long nextLoginOrder() {
		Cursor cursor = openHelper.getReadableDatabase().rawQuery("SELECT MAX(lastLogin) FROM " + TABLE, null);
		try {
			long last = cursor.moveToFirst() ? cursor.getLong(0) : 0;
			return Math.max(last + 1, System.currentTimeMillis());
		} finally {
			cursor.close();
		}
	}

	private List<UserRecord> query(String selection, String[] args, String limit) {
		List<UserRecord> records = new ArrayList<UserRecord>();
		Cursor cursor = openHelper.getReadableDatabase().query(TABLE, null, selection, args, null, null, "lastLogin DESC", limit);
		try {
			while (cursor.moveToNext()) {
				KSUserEntity user = new KSUserEntity();
				user.setUid(cursor.getString(cursor.getColumnIndex("uid")));
				user.setUserName(cursor.getString(cursor.getColumnIndex("userName")));
				user.setPassword(cursor.getString(cursor.getColumnIndex("password")));
				user.setTelephone(cursor.getString(cursor.getColumnIndex("telephone")));
				user.setEmail(cursor.getString(cursor.getColumnIndex("email")));
				user.setLoginName(cursor.getString(cursor.getColumnIndex("loginName")));
				user.setNickName(cursor.getString(cursor.getColumnIndex("nickName")));
				user.setBirthday(cursor.getString(cursor.getColumnIndex("birthday")));
				user.setGender(cursor.getString(cursor.getColumnIndex("gender")));
				if (!cursor.isNull(cursor.getColumnIndex("userType"))) {
					user.setUserType(cursor.getInt(cursor.getColumnIndex("userType")));
				}
				user.setAccessToken(cursor.getString(cursor.getColumnIndex("accessToken")));
				records.add(new UserRecord(user, cursor.getInt(cursor.getColumnIndex("autoLogin"))));
			}
		} finally {
			cursor.close();
		}
		return records;
	}
}
