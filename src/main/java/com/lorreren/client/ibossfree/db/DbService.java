/*
 * Wraps the ScanData DAO from GreenDaoHelper's session in a lazily created singleton. It offers
 * load, raw query, insert-or-replace and delete for ScanCode.ScanData rows.
 */
package com.lorreren.client.ibossfree.db;

import android.content.Context;

import com.lorreren.client.ibossfree.entity.pos.ScanCode;

import java.util.List;

/**
 * 数据库服务
 * 
 */
public class DbService {

	private static DbService instance = null;


	private static Context appContext;
	private DaoSession mDaoSession;
	private ScanDataDao  scanDataDao;

	/**
	 * Only the first call's context opens the session. Later calls return the same instance and
	 * ignore their context.
	 */
	public static DbService getInstance(Context context) {
		if (instance == null) {
			instance = new DbService();
			if (appContext == null) {
				appContext = context.getApplicationContext();
			}
			instance.mDaoSession = GreenDaoHelper.getDaoSession(context);
			instance.scanDataDao = instance.mDaoSession.getScanDataDao();

		}
		return instance;
	}
	
	
	// ============查询相关

	public ScanCode.ScanData loadScanData(long id) {
		return scanDataDao.load(id);
	}

	public List<ScanCode.ScanData> loadAllScanData() {
		return scanDataDao.loadAll();
	}

	/**
	 * where is a raw clause such as "WHERE ..." with ? placeholders. These are filled from params
	 * in order.
	 */
	public List<ScanCode.ScanData> queryScanData(String where, String... params) {
		return scanDataDao.queryRaw(where, params);
	}

	// ============插入或者更新

	public long saveScanData(ScanCode.ScanData n) {
		// A row with the same key is replaced. The returned value is the row id.
		long id = scanDataDao.insertOrReplace(n);
		return id;
	}

	public void saveScanDataLists(final List<ScanCode.ScanData> list) {
		if (list != null && !list.isEmpty()) {
			// All rows are written in one transaction, so a failure rolls back the whole list. A
			// null or empty list writes nothing.
			scanDataDao.getSession().runInTx(new Runnable() {
				public void run() {
					for (int i = 0; i < list.size(); i++) {
						ScanCode.ScanData ap = list.get(i);
						scanDataDao.insertOrReplace(ap);
					}
				}
			});
		}
	}
	
	// ===========删除
	public void deleteAllScanData(){
		scanDataDao.deleteAll();
	}

	public void deleteScanData(long id) {
		scanDataDao.deleteByKey(id);
	}


	public void deleteScanData(ScanCode.ScanData n) {
		scanDataDao.delete(n);
	}




}
