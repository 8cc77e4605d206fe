/*
 * Starts the login activity under Robolectric and checks that its window shows exactly one visible
 * text, "MaxBattery".
 */
package com.renvenix.batterytest

import com.renvenix.batterytest.ui.activity.LoginActivity
import com.renvenix.stubs.AndroidHost
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The login screen, the one screen that no other test opens. */
@RunWith(RobolectricTestRunner::class)
class ScreensTest {
    @Test
    fun loginScreenInflates() {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // AndroidHost.texts collects only visible, non-blank TextView texts, so any other visible
        // label on the screen fails this exact-list check.
        assertEquals(listOf("MaxBattery"), AndroidHost.texts(activity.window.decorView))
    }
}
