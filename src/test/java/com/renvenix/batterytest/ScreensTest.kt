package com.renvenix.batterytest

import android.os.Looper
import com.renvenix.baselib.ui.activity.TestResultsActivity
import com.renvenix.batterytest.ui.activity.SplashActivity
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ScreensTest {
    @Test
    fun splashOpens() {
        val activity = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertNotNull(activity.findViewById(R.id.tv_app_name))
    }
}
