/*
 * Runs the system (engine start) test and the charging test against a BatteryClamp that feeds
 * scripted voltage readings over Robolectric's Bluetooth shadows. Before each test, setUp resets
 * the singletons and has TestHost.connect attach the clamp and connect the app's Bluetooth API
 * before any screen opens; tearDown stops the clamp's thread. A test scripts readings, starts an
 * activity, confirms its prompts in order and waits for the tsv view to show. It then checks the
 * saved BatteryResult of type 1 (system) or 2 (charging) and the texts on screen. Reopening with
 * the saved result in the battery_result extra must show the stored values.
 */
package com.renvenix.batterytest

import android.app.Activity
import android.content.Intent
import android.view.View
import com.renvenix.baselib.R
import com.renvenix.baselib.bean.DaoManager
import com.renvenix.baselib.ui.activity.RechargeTestActivity
import com.renvenix.baselib.ui.activity.SystemTestActivity
import com.renvenix.stubs.AndroidHost
import com.renvenix.stubs.AndroidHost.app
import com.renvenix.stubs.BatteryClamp
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SystemChargingTest {
    /**
     * A fresh clamp for each test instance, with its own reading queue and thread.
     */
    private val clamp = BatteryClamp()

    @Before
    fun setUp() {
        TestHost.resetSingletons()
        TestHost.connect(clamp)
    }

    @After
    fun tearDown() = clamp.detach()

    /** Waits for the prompt with this text and confirms it. */
    private fun confirm(text: String) {
        // Waits until the latest showing dialog holds the text, then clicks its Confirm.
        AndroidHost.idleUntil { TestHost.shows(TestHost.dialog(), text) }
        TestHost.click(TestHost.dialog()!!.window!!.decorView, "Confirm")
    }

    private fun texts(activity: Activity) = AndroidHost.texts(activity.window.decorView)

    /**
     * The tests treat this view becoming visible as the sign that a run has finished and saved.
     */
    private fun tsvShown(activity: Activity) = activity.findViewById<View>(R.id.tsv).visibility == View.VISIBLE

    @Test
    fun systemTestFindsTheCrankDipAndSavesALowStart() {
        // 12.75 rises above the baseline before any dip: the test reads on.
        clamp.setVoltages(12.6, 12.75, 12.5, 10.2, 9.404, 11.8, 12.8)
        // 9.404 is the lowest reading and the one that is saved, rounded to one decimal.
        val screen = AndroidHost.start(Intent(app, SystemTestActivity::class.java))
        confirm(app.getString(R.string.please_close_all_parts))
        confirm(app.getString(R.string.click_sure_start_engine_test))
        AndroidHost.idleUntil { tsvShown(screen) }

        val saved = DaoManager.queryTypeResult(1).single()
        // 9.4 is flagged low, while 11.9 in the retry test is not.
        assertEquals(listOf("9.4", true), listOf(saved.startVoltage, saved.isStartVoltageLow))
        assertTrue(texts(screen).containsAll(listOf("Engine start detected", "9.4V (low)", "Starting voltage is low",
            "Next(Battery Test)")))
        // The screen and the record each read the clock once.
        assertTrue(texts(screen).any { it.matches(Regex("\\d+ ms")) })

        val reopened = AndroidHost.start(Intent(app, SystemTestActivity::class.java).putExtra("battery_result", saved))
        // A reopened screen must not raise its own start prompt; a matching dialog owned by the
        // reopened activity fails this check.
        assertNull(TestHost.dialog()?.takeIf { TestHost.shows(it, app.getString(R.string.please_close_all_parts)) && it.ownerActivity == reopened })
        // startTime is stored in milliseconds and shown as that number followed by " ms".
        assertTrue(texts(reopened).containsAll(listOf("9.4V (low)", "Starting voltage is low", "${saved.startTime} ms")))
    }

    @Test
    fun systemTestTimesOutAfterThreeHundredReadingsAndRetryKeepsTheBaseline() {
        // 301 flat readings at 12.5 outlast the 300-reading limit that the test name gives,
        // without a start being seen, before 11.9 and 12.75 follow.
        clamp.setVoltages(12.6, *DoubleArray(301) { 12.5 }, 11.9, 12.75)
        val screen = AndroidHost.start(Intent(app, SystemTestActivity::class.java))
        confirm(app.getString(R.string.please_close_all_parts))
        confirm(app.getString(R.string.click_sure_start_engine_test))
        // The third prompt appears only after the timeout, and confirming it starts the retry.
        confirm(app.getString(R.string.start_system_time_try_begin))
        assertTrue(texts(screen).contains("Engine start timed out"))
        // The retry reads no new baseline: 11.9 dips below 12.6 and 12.75 ends the start.
        AndroidHost.idleUntil { tsvShown(screen) }
        assertEquals(listOf("11.9", false), DaoManager.queryTypeResult(1).single().let { listOf(it.startVoltage, it.isStartVoltageLow) })
        assertTrue(texts(screen).contains("Starting system is normal"))
    }

    /**
     * The clamp repeats its last reading, so the no-load value goes on after the 10 readings
     * queued here.
     */
    private fun charge(onLoad: DoubleArray, noLoad: Double): Activity {
        clamp.setVoltages(*onLoad, *DoubleArray(10) { noLoad })
        val screen = AndroidHost.start(Intent(app, RechargeTestActivity::class.java))
        confirm(app.getString(R.string.stage_start_engine_tips))
        confirm(app.getString(R.string.stage_increase_speed_tips))
        AndroidHost.idleUntil { tsvShown(screen) }
        return screen
    }

    @Test
    fun chargingTestGivesOnLoadRippleAndNoLoadAndSavesOnce() {
        // The on-load readings alternate 13.9 and 14.1, averaging 14.00. Their 0.2 V spread gives
        // a 24.00 mV ripple, the same 120 mV per volt as the 1.7 V to 204 mV case below.
        val screen = charge(DoubleArray(200) { if (it % 2 == 0) 13.9 else 14.1 }, 14.2)
        val saved = DaoManager.queryTypeResult(2).single()
        assertEquals(listOf("14.00", "14.2", 0, "24.00", true),
            listOf(saved.onLoadVoltage, saved.noLoadVoltage, saved.noLoadVoltageState, saved.ripple, saved.rippleState))
        assertTrue(texts(screen).containsAll(listOf("14.00V", "14.2V (normal)", "Ripple 24.00mV (normal)")))

        val reopened = AndroidHost.start(Intent(app, RechargeTestActivity::class.java).putExtra("battery_result", saved))
        assertTrue(texts(reopened).containsAll(listOf("14.00V", "14.2V (normal)", "Ripple 24.00mV (normal)")))
        // A reopened result shows its values without the tsv view.
        assertFalse(tsvShown(reopened))
    }

    @Test
    fun chargingLimitsHighLowAndRipple() {
        // A no-load voltage of 14.8 is saved with state 1, and 13.4 in the next run with state -1.
        charge(DoubleArray(200) { 14.0 }, 14.8)
        charge(DoubleArray(200) { 13.2 }, 13.4)
        val swapped = charge(DoubleArray(200) { if (it == 0) 12.0 else 13.7 }, 13.3)
        // Newest first: the third run, then the second, then the first.
        val (ripple, low, high) = DaoManager.queryTypeResult(2)
        assertEquals(1, high.noLoadVoltageState)
        assertEquals(-1, low.noLoadVoltageState)
        // Readings 12.0..13.7 spread 1.7 V: ripple 204 mV, not below 200.
        assertEquals(listOf("204.00", false), listOf(ripple.ripple, ripple.rippleState))
        // On-load above no-load: the two are swapped, and the verdict and text follow the
        // no-load value that is saved.
        assertEquals(listOf("13.3", "13.69", 0), listOf(ripple.onLoadVoltage, ripple.noLoadVoltage, ripple.noLoadVoltageState))
        // The screen shows the swapped values, the same as the saved record.
        assertTrue(texts(swapped).containsAll(listOf("13.3V", "13.69V (normal)")))
    }
}
