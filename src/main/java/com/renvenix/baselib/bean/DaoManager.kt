/*
 * Provides stateless helpers for BatteryResult records. Each call fetches the shared DaoSession
 * through DBManager with the application instance, then runs one insert, update, delete or query
 * on batteryResultDao.
 */
package com.renvenix.baselib.bean

import com.renvenix.baselib.base.BaseApplication

import org.greenrobot.greendao.query.QueryBuilder

class DaoManager {

    companion object {

        /**
         * 插入测试数据
         */
        fun insertBatteryResult(data: BatteryResult) {
            val batteryResultDao = DBManager.getInstance(BaseApplication.getInstance()).mDaoSession
                .batteryResultDao
            // Overwrites any caller-set time with the current epoch milliseconds. Both queries
            // below sort newest first by this value, and update leaves it unchanged.
            data.testTime = System.currentTimeMillis()
            batteryResultDao.insert(data)
        }

        /**
         * 更新测试数据
         */
        fun updateBatteryResult(data: BatteryResult) {
            val batteryResultDao = DBManager.getInstance(BaseApplication.getInstance()).mDaoSession
                .batteryResultDao
            batteryResultDao.update(data)
        }

        /**
         * 获取所有测试记录
         */
        fun queryAllResult(): MutableList<BatteryResult> {
            val batteryResultDao = DBManager.getInstance(BaseApplication.getInstance()).mDaoSession
                .batteryResultDao
            val queryBuilder: QueryBuilder<BatteryResult> = batteryResultDao.queryBuilder()
            // Rows whose reportPath is still null are left out of this list.
            queryBuilder.where(BatteryResultDao.Properties.ReportPath.isNotNull)
            return queryBuilder.orderDesc(BatteryResultDao.Properties.TestTime).list()
        }

        /**
         * 获取当前类型列表
         */
        fun queryTypeResult(type: Int): MutableList<BatteryResult> {
            val batteryResultDao = DBManager.getInstance(BaseApplication.getInstance()).mDaoSession
                .batteryResultDao
            // Sorting is declared before the type filter, but both apply to the same query when
            // list() runs. Unlike queryAllResult, rows with a null reportPath are included.
            val queryBuilder: QueryBuilder<BatteryResult> =
                batteryResultDao.queryBuilder().orderDesc(BatteryResultDao.Properties.TestTime)
            queryBuilder.where(BatteryResultDao.Properties.Type.eq(type))
            return queryBuilder.list()
        }

        /**
         * 删除测试记录
         */
        fun deleteBatteryResult(data: BatteryResult) {
            val batteryResultDao = DBManager.getInstance(BaseApplication.getInstance()).mDaoSession
                .batteryResultDao
            // greenDAO deletes by the entity's key, so the passed object must carry the id of a
            // stored row.
            batteryResultDao.delete(data)
        }
    }
}
