/*
 * Checks DaoManager's storage of BatteryResult rows: insert, filtered and ordered queries, update,
 * delete, and opening a database left at schema version 1. insert() writes a row, idles the main
 * looper for one second of fake time, then spins until the wall clock has passed the row's
 * testTime, so each later row gets a larger time. The first test shows that queryAllResult returns
 * only rows that have a report path, and that both queries put the newest row first.
 */
package com.renvenix.batterytest

import android.database.sqlite.SQLiteDatabase
import android.os.Looper
import com.renvenix.baselib.bean.BatteryResult
import com.renvenix.baselib.bean.DBManager
import com.renvenix.baselib.bean.DaoManager
import com.renvenix.stubs.AndroidHost.app
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class StorageTest {
    @Before
    fun setUp() = TestHost.resetSingletons()

    private fun insert(type: Int, report: String?) = BatteryResult().also {
        it.type = type
        it.reportPath = report
        DaoManager.insertBatteryResult(it)
        // Fake looper time alone does not separate testTime values; the spin below does.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // insertBatteryResult stamps testTime from the wall clock, which idleFor does not move.
        while (System.currentTimeMillis() <= it.testTime) Thread.sleep(1)
    }

    @Test
    fun queriesFilterAndPutTheNewestFirst() {
        val a = insert(0, "/r/a.pdf")
        val b = insert(1, null)
        val c = insert(0, null)
        val d = insert(2, "/r/d.pdf")
        // Only a and d have report paths, and d is newer, so it comes first. Type queries ignore
        // the path: type 0 gives c, then a.
        assertEquals(listOf(d.id, a.id), DaoManager.queryAllResult().map { it.id })
        assertEquals(listOf(c.id, a.id), DaoManager.queryTypeResult(0).map { it.id })
        assertEquals(listOf(b.id), DaoManager.queryTypeResult(1).map { it.id })

        // Giving c a path adds it to the all-results query, while deleting d removes d, which
        // leaves c and a.
        c.reportPath = "/r/c.pdf"
        DaoManager.updateBatteryResult(c)
        DaoManager.deleteBatteryResult(d)
        assertEquals(listOf(c.id, a.id), DaoManager.queryAllResult().map { it.id })
    }

    @Test
    fun upgradeFromTheOlderSchemaKeepsTheRows() {
        // Version 1 of BATTERY_RESULT, before the report columns.
        val old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath(DBManager.DB_NAME).apply { parentFile!!.mkdirs() }, null)
        old.execSQL("CREATE TABLE BATTERY_RESULT (_id INTEGER PRIMARY KEY AUTOINCREMENT, TYPE INTEGER NOT NULL, VOLTAGE TEXT," +
            " CCA TEXT, INPUT_CCA TEXT, STANDARD TEXT, UNIT TEXT, RESISTANCE TEXT, STATE TEXT, SOC TEXT, SOH TEXT," +
            " ON_LOAD_VOLTAGE TEXT, NO_LOAD_VOLTAGE TEXT, NO_LOAD_VOLTAGE_STATE INTEGER NOT NULL, RIPPLE TEXT," +
            " RIPPLE_STATE INTEGER NOT NULL, START_TIME TEXT, START_VOLTAGE TEXT, IS_START_VOLTAGE_LOW INTEGER NOT NULL, TEST_TIME INTEGER)")
        old.execSQL("INSERT INTO BATTERY_RESULT (TYPE, VOLTAGE, NO_LOAD_VOLTAGE_STATE, RIPPLE_STATE, IS_START_VOLTAGE_LOW, TEST_TIME)" +
            " VALUES (?, ?, ?, ?, ?, ?)", arrayOf<Any>(0, "12.45", 0, 0, 0, 1000L))
        // The user_version of 1 marks the file as the older schema for the next open.
        old.version = 1
        old.close()

        // The old row survives with its values, and the report column it never had reads as null.
        val kept = DaoManager.queryTypeResult(0).single()
        assertEquals(listOf("12.45", 1000L, null), listOf(kept.voltage, kept.testTime, kept.reportPath))
        insert(1, "/r/new.pdf")
        // The kept row has no report path, so queryAllResult returns only the new row.
        assertEquals(1, DaoManager.queryAllResult().size)
    }
}
