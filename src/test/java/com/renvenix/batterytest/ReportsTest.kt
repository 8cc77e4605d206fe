/*
 * Tests the report list, the per-type report tabs and the main screen's tabs and back key. record
 * inserts a record with an optional PDF in the report folder, then waits until the wall clock has
 * passed its testTime. Records made one after another therefore get strictly increasing times,
 * which fixes the list order. rows waits until every adapter item has a laid-out row and returns
 * the first text of each row. rename drives the rename dialog and returns it, so the caller can
 * check whether a refused name left it open.
 */
package com.renvenix.batterytest

import android.content.Intent
import android.os.Looper
import android.view.KeyEvent
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.renvenix.baselib.R
import com.renvenix.baselib.bean.BatteryResult
import com.renvenix.baselib.bean.DaoManager
import com.renvenix.baselib.ui.activity.PDFReportActivity
import com.renvenix.baselib.ui.activity.ReportActivity
import com.renvenix.baselib.ui.activity.ReportNewActivity
import com.renvenix.baselib.ui.activity.SystemTestActivity
import com.renvenix.baselib.ui.activity.TestResultsActivity
import com.renvenix.baselib.utils.Tools
import com.renvenix.baselib.view.InputDialog
import com.renvenix.batterytest.ui.activity.MainActivity
import com.renvenix.batterytest.ui.fragment.HomeFragment
import com.renvenix.batterytest.ui.fragment.MoreFragment
import com.renvenix.stubs.AndroidHost
import com.renvenix.stubs.AndroidHost.app
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ReportsTest {
    @Before
    fun setUp() = TestHost.resetSingletons()

    private fun record(type: Int, name: String?, state: String = "0") = BatteryResult().also {
        it.type = type
        it.state = state
        if (name != null) {
            // The PDF lives in the report folder under the given name, and that name is also what
            // the list row shows.
            it.reportPath = Tools.getReportFile(app) + File.separator + name + ".pdf"
            // The file content is its name, so a later readText can tell which file ended up
            // where.
            File(it.reportPath).apply { parentFile!!.mkdirs(); writeText(name) }
        }
        DaoManager.insertBatteryResult(it)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // insertBatteryResult stamps testTime from the wall clock, which idleFor does not move.
        while (System.currentTimeMillis() <= it.testTime) Thread.sleep(1)
    }

    private fun rows(list: RecyclerView): List<String> {
        shadowOf(Looper.getMainLooper()).idle()
        // The adapter can already report its items before the rows are laid out; comparing the two
        // counts waits for the layout to catch up.
        AndroidHost.idleUntil { list.childCount == list.adapter!!.itemCount }
        // The first text in each row is the report name.
        return (0 until list.childCount).map { AndroidHost.texts(list.getChildAt(it)).first() }
    }

    private fun rename(screen: ReportNewActivity, name: String): InputDialog {
        TestHost.click(screen, "Rename")
        val dialog = TestHost.dialog() as InputDialog
        dialog.mInput.setText(name)
        TestHost.click(dialog.window!!.decorView, "Confirm")
        return dialog
    }

    @Test
    fun reportListOpensRenamesRefusesBadNamesAndDeletes() {
        record(0, "Older")
        record(1, null)
        record(1, "Newer")
        val screen = AndroidHost.start(Intent(app, ReportNewActivity::class.java)) as ReportNewActivity
        val list = screen.findViewById<RecyclerView>(R.id.test_report_rv)
        // The unnamed record has no PDF and gets no row; of the other two, the later one comes
        // first: Newer, then Older.
        assertEquals(listOf("Newer", "Older"), rows(list))

        // Tapping a row opens its PDF on the report screen.
        TestHost.click(list.getChildAt(1), "Older")
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(PDFReportActivity::class.java.name, opened.component!!.className)
        assertTrue(opened.getStringExtra("pdf_report_path")!!.endsWith("Older.pdf"))

        // Each name is refused with the toast paired with it; "Older" is refused because another
        // report already uses that name.
        for ((name, toast) in listOf("" to "Invalid file name", "a/b" to "Invalid file name",
                "Newer" to "The name has not changed", "Older" to "A report with this name already exists")) {
            val dialog = rename(screen, name)
            assertEquals(name, toast, ShadowToast.getTextOfLatestToast())
            // A refused rename keeps the dialog open, so the next pass dismisses it by hand.
            assertTrue(dialog.isShowing)
            dialog.dismiss()
        }
        // The rename applies to Newer, as the "has not changed" toast above shows: the file is
        // moved, the list updates and the record takes the new name.
        rename(screen, "Garage")
        assertTrue(File(Tools.getReportFile(app), "Garage.pdf").exists())
        assertFalse(File(Tools.getReportFile(app), "Newer.pdf").exists())
        assertEquals(listOf("Garage", "Older"), rows(list))
        assertEquals("Garage", DaoManager.queryAllResult().first().reportName)

        // The deleted row is Garage, which leaves a single record behind.
        TestHost.click(screen, "Delete")
        TestHost.click(TestHost.dialog()!!.window!!.decorView, "Confirm")
        assertEquals(listOf("Older"), rows(list))
        assertEquals(1, DaoManager.queryAllResult().size)

        // The deleted row was the selected one: nothing is selected now.
        TestHost.click(screen, "Delete")
        assertEquals("Please select a report first", ShadowToast.getTextOfLatestToast())

        // A report whose PDF lies outside the report folder: its own file is renamed, and the
        // record follows it.
        val elsewhere = File(app.cacheDir, "Elsewhere.pdf").apply { writeText("elsewhere") }
        // The remaining record is pointed at a file outside the report folder before a new list
        // screen is opened on it.
        DaoManager.updateBatteryResult(DaoManager.queryAllResult().single().apply { reportPath = elsewhere.path })
        val other = AndroidHost.start(Intent(app, ReportNewActivity::class.java)) as ReportNewActivity
        // The rows must be loaded before Rename can find a selected report.
        rows(other.findViewById(R.id.test_report_rv))
        rename(other, "Moved")
        // The renamed file still reads "elsewhere", so the file itself was moved and the record
        // now points at its new location.
        assertEquals("elsewhere", File(DaoManager.queryAllResult().single().reportPath).readText())
    }

    @Test
    fun reportListWithoutRecordsShowsTheEmptyView() {
        val screen = AndroidHost.start(Intent(app, ReportNewActivity::class.java))
        // With no records, the list screen shows its empty view text.
        AndroidHost.idleUntil { TestHost.find(screen.window.decorView, "No reports") != null }
    }

    @Test
    fun reportTabsListEachTypeAndSwitchPages() {
        // States "4" and "1" give the two different type-0 texts; the type-1 record belongs to
        // another tab.
        record(0, null, "1")
        record(1, null)
        record(0, null, "4")
        val screen = AndroidHost.start(Intent(app, ReportActivity::class.java))
        val pager = screen.findViewById<ViewPager>(R.id.view_pager)
        // page() looks up the current page again each time, because switching tabs changes which
        // fragment is shown.
        fun page() = (pager.adapter as androidx.fragment.app.FragmentPagerAdapter).getItem(pager.currentItem).requireView()
        val list = page().findViewById<RecyclerView>(R.id.test_report_rv)
        // Only the two type-0 records appear on the first tab.
        AndroidHost.idleUntil { list.childCount == 2 }
        assertEquals(listOf("Battery Test", "Bad cell, replace the battery", "Battery Test", "Replace the battery"),
            AndroidHost.texts(list).filterNot { it.contains(":") })

        // Tapping the "Starting" title switches the pager to page 1.
        TestHost.click(screen.findViewById<android.view.View>(R.id.magic_indicator), "Starting")
        assertEquals(1, pager.currentItem)
        val indicator = screen.findViewById<net.lucode.hackware.magicindicator.MagicIndicator>(R.id.magic_indicator)
        val titles = (indicator.navigator as net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator)
        // The selected tab's title takes this colour.
        assertEquals(android.graphics.Color.parseColor("#00c853"), (titles.getPagerTitleView(1) as android.widget.TextView).currentTextColor)
        AndroidHost.idleUntil { TestHost.find(page(), "Starting System Test") != null }
        // A type-1 row opens the starting-system test screen.
        TestHost.click(page(), "Starting System Test")
        assertEquals(SystemTestActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)

        pager.currentItem = 0
        AndroidHost.idleUntil { TestHost.find(page(), "Bad cell, replace the battery") != null }
        var row = TestHost.find(page(), "Bad cell, replace the battery") as android.view.View
        // The long click is handled by the row, so the search walks up from the text to the view
        // directly inside the RecyclerView.
        while (row.parent !is RecyclerView) row = row.parent as android.view.View
        row.performLongClick()
        TestHost.click(TestHost.dialog()!!.window!!.decorView, "Confirm")
        // The long-pressed row was the state "4" record, so only the state "1" record is left.
        assertEquals(listOf("1"), DaoManager.queryTypeResult(0).map { it.state })
        AndroidHost.idleUntil { list.childCount == 1 }
        // Tapping the remaining row opens the result screen.
        TestHost.click(list, "Battery Test")
        assertEquals(TestResultsActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun mainScreenSwitchesTabsKeepsTheTabAcrossRecreationAndLeavesOnDoubleBack() {
        // setup() takes the activity through to resumed, so the home fragment already exists.
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = controller.get()
        assertTrue(main.supportFragmentManager.findFragmentByTag("home") is HomeFragment)
        TestHost.click(main, "More")
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(main.supportFragmentManager.findFragmentByTag("more")!!.isVisible)
        TestHost.click(main, "Test Reports")
        assertEquals(ReportNewActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)

        // After recreation the More tab (index 1) is still the selected one.
        val recreated = controller.recreate().get()
        assertEquals(1, recreated.findViewById<com.flyco.tablayout.CommonTabLayout>(com.renvenix.batterytest.R.id.tab_layout).currentTab)
        assertTrue(recreated.supportFragmentManager.fragments.any { it is MoreFragment && it.isVisible })
        // Both tabs' fragments come back from the saved state, once each.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(1, 1), listOf(HomeFragment::class.java, MoreFragment::class.java)
            .map { type -> recreated.supportFragmentManager.fragments.count { type.isInstance(it) } })

        // The first back press does not finish the screen; only a second press right after it
        // does.
        recreated.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertFalse(recreated.isFinishing)
        recreated.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertTrue(recreated.isFinishing)
    }
}
