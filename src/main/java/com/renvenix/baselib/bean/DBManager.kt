/*
 * Opens the greenDAO database "battery.db" once per process and shares its DaoSession. getInstance
 * uses double-checked locking on a @Volatile field, so concurrent first callers build a single
 * DBManager.
 */
package com.renvenix.baselib.bean

import android.content.Context

class DBManager private constructor(context: Context) {
    var mDaoSession: DaoSession

    val daoSession: DaoSession
        get() = mDaoSession

    init {
        // Runs only on the first getInstance call, so the context given then is the one used and
        // later contexts are ignored.
        val daoOpenHelper = DaoOpenHelper(context, DB_NAME, null)
        val daoMaster = DaoMaster(daoOpenHelper.writableDatabase)
        mDaoSession = daoMaster.newSession()
    }


    companion object {
        const val DB_NAME = "battery.db"

        @Volatile
        private var instance: DBManager? = null

        // 单例模式
        fun getInstance(context: Context): DBManager {
            if (instance == null) {
                synchronized(this) {
                    if (instance == null) {
                        instance = DBManager(context)
                    }
                }
            }
            return instance!!
        }
    }


}
