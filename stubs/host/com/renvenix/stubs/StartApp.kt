/*
 * The start: runs the app under Robolectric as Android does (the Application, then the launcher
 * activity of the manifest) with the battery clamp stand-in in range, grants the permissions the
 * app asks for, lets the splash fade run and prints the screen that follows.
 * Run: mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
package com.renvenix.stubs

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        val clamp = BatteryClamp(12.6).setMeasurement(600, 4.5, 0, 0).attach(AndroidHost.app, true)
        val splash = AndroidHost.launch()
        AndroidHost.answerPermissions(splash)
        var screen = splash
        AndroidHost.idleUntil { AndroidHost.followStarted()?.also { screen = it } != null }
        AndroidHost.idleUntil { AndroidHost.texts(screen.window.decorView).size >= 4 }
        println("=== screen ===\n" + AndroidHost.screen(screen))
        clamp.detach()
    }
}
