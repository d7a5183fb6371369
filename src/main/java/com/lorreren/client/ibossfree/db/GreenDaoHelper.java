/*
 * Opens the local SQLite database once and builds a shared DaoSession on the first request. Only
 * ScanDataDao is registered in the config map. The nested helper creates the SCAN_DATA table for a
 * new database, and drops and recreates it when the version is raised.
 */
package com.lorreren.client.ibossfree.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * 打开本地数据库并创建 DaoSession
 */
public class GreenDaoHelper {

	public static final String DB_NAME = "ibossfree-db";
	public static final int SCHEMA_VERSION = 1;

	private static DaoSession daoSession;

	public static DaoSession getDaoSession(Context context) {
		if (daoSession == null) {
			// The application context keeps the cached session from holding on to the calling
			// activity.
			SQLiteDatabase db = new OpenHelper(context.getApplicationContext()).getWritableDatabase();
			Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap =
					new HashMap<Class<? extends AbstractDao<?, ?>>, DaoConfig>();
			daoConfigMap.put(ScanDataDao.class, new DaoConfig(db, ScanDataDao.class));
			// With the Session identity scope, loading the same key twice through this session
			// returns the same ScanData object.
			daoSession = new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
		}
		return daoSession;
	}

	/**
	 * 新建时建表；版本升级时删表重建（表中只有临时的扫码数据）
	 */
	private static class OpenHelper extends SQLiteOpenHelper {

		public OpenHelper(Context context) {
			super(context, DB_NAME, null, SCHEMA_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			ScanDataDao.createTable(db, false);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// An upgrade discards every stored row, so raising SCHEMA_VERSION empties the table.
			ScanDataDao.dropTable(db, true);
			onCreate(db);
		}
	}
}
