/*
 * Builds a greenDAO session with one DAO for ScanCode.ScanData. It clones that DAO's config from
 * the given map, sets the requested identity scope on it, and registers the DAO for the entity
 * class. clear empties that identity cache.
 */
package com.lorreren.client.ibossfree.db;

import android.database.sqlite.SQLiteDatabase;

import com.lorreren.client.ibossfree.entity.pos.ScanCode;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * @see de.greenrobot.dao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig scanDataDaoConfig;

    private final ScanDataDao scanDataDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The clone gives this session its own identity scope. A map without a ScanDataDao entry
        // makes this line throw.
        scanDataDaoConfig = daoConfigMap.get(ScanDataDao.class).clone();
        scanDataDaoConfig.initIdentityScope(type);

        scanDataDao = new ScanDataDao(scanDataDaoConfig, this);

        registerDao(ScanCode.ScanData.class, scanDataDao);
    }
    
    public void clear() {
        scanDataDaoConfig.getIdentityScope().clear();
    }

    public ScanDataDao getScanDataDao() {
        return scanDataDao;
    }

}
