/*
 * Robolectric tests of app start-up: the splash permission flow, the permission dialog and its
 * buttons, the home tile grid across orientation changes and recreation, and leaving home with two
 * back presses. Each test first resets the shared singletons through TestHost with permissions not
 * granted. Activities are then driven and inspected through the AndroidHost helpers.
 */
package com.renvenix.batterytest

import android.view.KeyEvent
import com.renvenix.batterytest.ui.activity.MainForPadActivity
import com.renvenix.batterytest.view.PermissionRequestDialog
import com.renvenix.stubs.AndroidHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @Before
    fun setUp() = TestHost.resetSingletons(granted = false)

    @Test
    fun grantedPermissionsFadeToHomeWithFourTiles() {
        val splash = AndroidHost.launch()
        AndroidHost.answerPermissions(splash)
        // The splash finishes only after it has handled the permission answers; the activity it
        // started is then followed.
        AndroidHost.idleUntil { splash.isFinishing }
        val home = AndroidHost.followStarted()!!
        assertTrue(home is MainForPadActivity)
        // Waits until all four tiles have rendered their text, then compares the labels in view
        // order.
        AndroidHost.idleUntil { AndroidHost.texts(home.window.decorView).size == 4 }
        assertEquals(listOf("Battery Test", "Starting System Test", "Charging System Test", "Test Reports"),
            AndroidHost.texts(home.window.decorView))
    }

    @Test
    fun refusedPermissionsShowTheDialogWhoseButtonsCloseOrOpenSettings() {
        val splash = AndroidHost.launch()
        // The user grants location but refuses Bluetooth.
        AndroidHost.answerPermissions(splash) { it.contains("LOCATION") }
        // With Bluetooth refused, the splash shows a PermissionRequestDialog instead of moving on
        // to home.
        val dialog = TestHost.dialog()
        assertTrue(dialog is PermissionRequestDialog)
        TestHost.click(dialog!!.window!!.decorView, "Settings")
        // Settings opens the general system settings action, not an app-specific page.
        assertEquals("android.settings.SETTINGS", shadowOf(splash).nextStartedActivity.action)
        TestHost.click(dialog.window!!.decorView, "Close")
        // Close finishes the splash itself.
        assertTrue(splash.isFinishing)
    }

    @Test
    fun homeTilesFillFourRowsInPortraitAndOneRowInLandscape() {
        val controller = org.robolectric.Robolectric.buildActivity(MainForPadActivity::class.java).setup()
        val rows = controller.get().findViewById<android.view.ViewGroup>(R.id.container)
        AndroidHost.idleUntil { rows.childCount > 0 }
        // In portrait, each of the four rows holds a single tile.
        assertEquals(listOf(1, 1, 1, 1), (0 until rows.childCount).map { (rows.getChildAt(it) as android.view.ViewGroup).childCount })
        org.robolectric.RuntimeEnvironment.setQualifiers("+land")
        controller.configurationChange()
        // The same activity handles the change and lays the tiles out again as one row of four, so
        // rows still refers to the live container.
        assertEquals(4, (rows.getChildAt(0) as android.view.ViewGroup).childCount)
        assertEquals(4, AndroidHost.texts(rows).size)

        // Re-created for a change it does not handle itself: the restored home page is reused.
        val recreated = controller.recreate().get()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        // Idling first lets the fragment transactions run. Counting HomeFragment instances then
        // catches a second one added on top of the restored one.
        assertEquals(1, recreated.supportFragmentManager.fragments.count { it is com.renvenix.batterytest.ui.fragment.HomeFragment })
    }

    @Test
    fun backTwiceWithinTwoSecondsLeavesHome() {
        val home = AndroidHost.start(android.content.Intent(AndroidHost.app, MainForPadActivity::class.java))
        home.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        // The first press only shows the warning toast and keeps the activity open.
        assertEquals("Press Back again to exit", ShadowToast.getTextOfLatestToast())
        assertFalse(home.isFinishing)
        home.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertTrue(home.isFinishing)
    }
}
