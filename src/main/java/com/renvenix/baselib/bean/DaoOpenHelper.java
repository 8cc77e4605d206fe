/*
 * Opens the app database through DaoMaster's helper and replaces its upgrade behaviour. On a
 * schema version change, the MigrationHelper library carries the BatteryResultDao table across. It
 * uses the listener below to drop and recreate all tables through DaoMaster.
 */
package com.renvenix.baselib.bean;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.github.yuweiguocn.library.greendao.MigrationHelper;

import org.greenrobot.greendao.database.Database;

public class DaoOpenHelper extends DaoMaster.OpenHelper {
    public DaoOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {

        // The table list holds only BatteryResultDao.class, so only that table's rows are handed
        // to the migration.
        MigrationHelper.migrate(db, new MigrationHelper.ReCreateAllTableListener() {
            @Override
            public void onCreateAllTables(Database db, boolean ifNotExists) {
                DaoMaster.createAllTables(db, ifNotExists);
            }

            @Override
            public void onDropAllTables(Database db, boolean ifExists) {
                DaoMaster.dropAllTables(db, ifExists);
            }
        }, BatteryResultDao.class);
    }
}
