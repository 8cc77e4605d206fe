/*
 * Drives the battery health test through real screens against a simulated clamp, and checks what
 * reaches the database, the result screen and the clamp's write log. setUp resets the singletons
 * and then connects the clamp, and tearDown detaches it. pick waits for a row to appear, taps it
 * and taps Next; next waits for the resulting activity start and follows it. The tests cover, in
 * turn, the standard path with a typed rating, the JIS list where each row carries its own rating,
 * and the refusals on bad input and on failed clamp replies.
 */
package com.renvenix.batterytest

import android.app.Activity
import android.content.Intent
import android.widget.EditText
import com.renvenix.baselib.R
import com.renvenix.baselib.bean.DaoManager
import com.renvenix.baselib.ui.activity.BatterySelectActivity
import com.renvenix.baselib.ui.activity.BatteryStandardSelectActivity
import com.renvenix.baselib.ui.activity.TestResultsActivity
import com.renvenix.stubs.AndroidHost
import com.renvenix.stubs.AndroidHost.app
import com.renvenix.stubs.BatteryClamp
import org.junit.After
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
class HealthTestTest {
    /**
     * The two voltages come back in different places: 12.30V appears in the opening dialog, while
     * 12.45V is the one saved in the record and shown on the result screen.
     */
    private val clamp = BatteryClamp(12.3, 12.45)

    @Before
    fun setUp() {
        // Runs before connect so the clamp attaches to the state the test then uses, and so the
        // single() calls below find only this test's record.
        TestHost.resetSingletons()
        TestHost.connect(clamp)
    }

    @After
    fun tearDown() = clamp.detach()

    private fun next(): Activity {
        // Waits on the application's queue of started activities because the start is posted and
        // can take several looper passes; the !! fails the test if following it yields no
        // activity.
        AndroidHost.idleUntil { shadowOf(app).peekNextStartedActivity() != null }
        return AndroidHost.followStarted()!!
    }

    private fun pick(activity: Activity, row: String) {
        // List rows are filled in asynchronously, so the click waits until a view with this text
        // exists; clicking earlier would find nothing to tap.
        AndroidHost.idleUntil { TestHost.find(activity.window.decorView, row) != null }
        TestHost.click(activity, row)
        // Selecting a row does not advance by itself; Next moves to the following screen.
        TestHost.click(activity, "Next")
    }

    private fun resultTexts(result: Activity) = AndroidHost.texts(result.window.decorView)

    @Test
    fun standardPathFromClampValuesToTheSavedRecordAndResultScreen() {
        // The first argument is saved as cca (540.00), the second as resistance (4.25) and the
        // third as state (0); a nonzero fourth argument makes the test fail, as the third test
        // shows.
        clamp.setMeasurement(540, 4.25, 0, 0)
        val types = AndroidHost.start(Intent(app, BatterySelectActivity::class.java).putExtra("type", 0))
        AndroidHost.idleUntil { TestHost.dialog() != null }
        assertTrue(TestHost.shows(TestHost.dialog(), "Current voltage: 12.30V"))
        TestHost.click(TestHost.dialog()!!.window!!.decorView, "I know")

        pick(types, "AGM flat plate battery")
        val standards = next()
        pick(standards, "SAE (CCA)")
        val value = next()
        assertTrue(value is BatteryStandardSelectActivity)
        // The value screen proposes 550 for this standard; it is replaced with 600, which is then
        // saved as inputCCA and shown as 600CCA.
        assertEquals("550", value.findViewById<EditText>(R.id.et_value).text.toString())
        value.findViewById<EditText>(R.id.et_value).setText("600")
        TestHost.click(value, "Next")
        val result = next()

        assertTrue(result is TestResultsActivity)
        // single() also asserts that exactly one type-0 record was written.
        val saved = DaoManager.queryTypeResult(0).single()
        // SOH follows the same rule as in the JIS test, using the typed rating: (540 / 600)^2 =
        // 0.81 gives "81". The voltage is the clamp's 12.45, not the 12.30 shown in the dialog.
        assertEquals(listOf("12.45", "75", "81", "540.00", "600", "4.25", "0", "SAE (CCA)", "CCA"),
            listOf(saved.voltage, saved.soc, saved.soh, saved.cca, saved.inputCCA, saved.resistance, saved.state, saved.standard, saved.unit))
        assertTrue(resultTexts(result).containsAll(listOf("Good battery", "75%", "12.45V", "81%", "540.00CCA",
            "SAE (CCA)", "600CCA", "4.25mΩ")))
        // Battery type 2 (AGM) was sent (103) and remembered.
        val batteryType: Int = com.renvenix.baselib.utils.PreferencesManager.getInstance(app)["battery_type", 1]
        assertEquals(2, batteryType)

        // Opening the result screen from the saved record alone must render the same texts, so the
        // record holds everything the screen shows.
        val reopened = AndroidHost.start(Intent(app, TestResultsActivity::class.java).putExtra("battery_result", saved))
        assertEquals(resultTexts(result), resultTexts(reopened))
    }

    @Test
    fun jisRowSendsItsCapacityAndRatesAgainstItsValue() {
        // State 2 here comes back as the saved state "2".
        clamp.setMeasurement(168, 6.1, 2, 0)
        val jis = AndroidHost.start(Intent(app, BatterySelectActivity::class.java)
            .putExtra("type", BatterySelectActivity.TYPE_JIS_STANDARD).putExtra("battery_standard", 3))
        // A JIS row carries its own rating, so there is no value screen; next() only waits for the
        // screen that follows the test.
        pick(jis, "28A19")
        next()
        val saved = DaoManager.queryTypeResult(0).single()
        // Row 2 of the JIS list (28A19) is rated 210: SOH = (168 / 210)^2.
        assertEquals(listOf("28A19", "64", "JIS", "2"), listOf(saved.inputCCA, saved.soh, saved.standard, saved.state))
        // setBatteryCapacity(3, 2): standard 3 and capacity digits 0,0,0,2 after the header.
        assertEquals("AA55000000000000300000002", com.renvenix.baselib.utils.ByteHexHelper.byteArrayToHexStr(clamp.writes[0]).substring(0, 25))

        // The last row (LN5) sends the fixed capacity 720 and rates against the same 720.
        clamp.setMeasurement(540, 6.1, 2, 0)
        val last = AndroidHost.start(Intent(app, BatterySelectActivity::class.java)
            .putExtra("type", BatterySelectActivity.TYPE_JIS_STANDARD).putExtra("battery_standard", 3))
        // Row 57 is scrolled into view first, because pick searches the views that exist and the
        // list only lays out rows near the visible area.
        last.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rv).scrollToPosition(57)
        pick(last, "LN5")
        next()
        assertEquals("AA55000000000000100070200", com.renvenix.baselib.utils.ByteHexHelper.byteArrayToHexStr(clamp.writes[2]).substring(0, 25))
        // SOH = (540 / 720)^2.
        assertEquals("56", DaoManager.queryTypeResult(0).single { it.inputCCA == "LN5" }.soh)
    }

    @Test
    fun emptyOrOutOfRangeValuesAndAFailedTestAreRefused() {
        // The last two bean arguments bound the accepted value: the toast below names 100 to 1000,
        // so 1001 is refused while 1000 passes validation.
        val value = AndroidHost.start(Intent(app, BatteryStandardSelectActivity::class.java)
            .putExtra("battery_standard", com.renvenix.baselib.bean.BatteryStandBean(1, "SAE (CCA)", "CCA", 1000, 100)))
        val field = value.findViewById<EditText>(R.id.et_value)
        field.setText("")
        TestHost.click(value, "Next")
        assertEquals("Please enter the rated value", ShadowToast.getTextOfLatestToast())
        field.setText("1001")
        TestHost.click(value, "Next")
        assertEquals("Please enter a value from 100 to 1000", ShadowToast.getTextOfLatestToast())
        // Both refusals happen before anything is sent, so the clamp's write log stays empty.
        assertTrue(clamp.writes.isEmpty())

        // A nonzero fourth argument makes the test fail: the toast appears and no record is saved.
        clamp.setMeasurement(0, 0.0, 0, 1)
        field.setText("1000")
        TestHost.click(value, "Next")
        AndroidHost.idleUntil { ShadowToast.getTextOfLatestToast() == "Test failed, please try again" }
        assertTrue(DaoManager.queryTypeResult(0).isEmpty())

        // A nonzero status makes the clamp refuse the write, which gives a different toast from a
        // failed measurement.
        clamp.setStatus(1)
        TestHost.click(value, "Next")
        AndroidHost.idleUntil { ShadowToast.getTextOfLatestToast() == "Writing to the clamp failed" }
        // The refused write takes the loading screen down, on the JIS list as well.
        assertFalse((value as com.renvenix.batterytest.base.BaseActivity).mLoadingDialog!!.isShowing)
        // The same toast text is already the latest one, so without the reset the wait on the JIS
        // screen would pass at once.
        ShadowToast.reset()
        val jis = AndroidHost.start(Intent(app, BatterySelectActivity::class.java)
            .putExtra("type", BatterySelectActivity.TYPE_JIS_STANDARD).putExtra("battery_standard", 3))
        // On the JIS list, picking a row sends the capacity write directly, with no value screen
        // in between.
        pick(jis, "28A19")
        AndroidHost.idleUntil { ShadowToast.getTextOfLatestToast() == "Writing to the clamp failed" }
        assertFalse((jis as com.renvenix.batterytest.base.BaseActivity).mLoadingDialog!!.isShowing)
    }
}
