/*
 * Gives access to the single BatteryResultDao of one database session. The constructor clones the
 * DAO config registered for that class, attaches an identity scope of the requested type and
 * registers the DAO under BatteryResult.class. clear() empties that scope.
 */
package com.renvenix.baselib.bean;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig batteryResultDaoConfig;
    private final BatteryResultDao batteryResultDao;


    public DaoSession(Database db, IdentityScopeType type,     Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);
        // Cloning gives each session its own identity scope instead of sharing the map's config.
        // The map must contain BatteryResultDao.class, or get returns null and clone throws.
        batteryResultDaoConfig = daoConfigMap.get(BatteryResultDao.class).clone();
        batteryResultDaoConfig.initIdentityScope(type);
        batteryResultDao = new BatteryResultDao(batteryResultDaoConfig, this);

        registerDao(BatteryResult.class, batteryResultDao);
    }

    /**
     * Drops cached entities, so later loads read from the database instead of returning previously
     * loaded instances.
     */
    public void clear() {
        batteryResultDaoConfig.clearIdentityScope();
    }

    public BatteryResultDao getBatteryResultDao() {
        return batteryResultDao;
    }

}
