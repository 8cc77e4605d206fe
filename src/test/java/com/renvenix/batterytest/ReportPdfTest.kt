/*
 * Checks how results turn into a PDF report and how the report screen behaves. Three helpers each
 * insert one record, of type 0 (health), 1 (starting system) and 2 (charging), so every record has
 * an id before the tests compare links. openedPdf waits until the report screen is the next
 * started activity, takes the file path from its intent and extracts the text of every page with
 * iText. The tests cover a full three-test sequence, a sequence with only the health test, a
 * report folder that cannot be created, and the report screen's Share and back actions.
 */
package com.renvenix.batterytest

import android.content.Intent
import com.itextpdf.text.pdf.PdfReader
import com.itextpdf.text.pdf.parser.PdfTextExtractor
import com.renvenix.baselib.bean.BatteryResult
import com.renvenix.baselib.bean.DaoManager
import com.renvenix.baselib.ui.activity.PDFReportActivity
import com.renvenix.baselib.ui.activity.ShareActivity
import com.renvenix.baselib.ui.activity.SystemTestActivity
import com.renvenix.baselib.ui.activity.TestResultsActivity
import com.renvenix.baselib.utils.FullReportManage
import com.renvenix.baselib.utils.PreferencesManager
import com.renvenix.batterytest.ui.activity.MainForPadActivity
import com.renvenix.stubs.AndroidHost
import com.renvenix.stubs.AndroidHost.app
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ReportPdfTest {
    @Before
    fun setUp() = TestHost.resetSingletons()

    /**
     * The constructor values are positional; 12.45, 600, 540.00, 4.25, 75 and 81 are the strings
     * the PDF assertions look for.
     */
    private fun health() = BatteryResult("0", "12.45", "600", "540.00", "4.25", "75", "81").apply {
        type = 0; standard = "SAE (CCA)"; unit = "CCA"
        DaoManager.insertBatteryResult(this)
    }

    private fun system() = BatteryResult().apply {
        // The low flag is what makes the PDF print "9.4V (low)".
        type = 1; startTime = "850"; startVoltage = "9.4"; setIsStartVoltageLow(true)
        DaoManager.insertBatteryResult(this)
    }

    private fun charging() = BatteryResult().apply {
        // With noLoadVoltageState 0 and rippleState true, the PDF prints "14.2V (normal)" and
        // "Ripple 24.00mV (normal)".
        type = 2; onLoadVoltage = "14.00"; noLoadVoltage = "14.2"; noLoadVoltageState = 0; ripple = "24.00"; rippleState = true
        DaoManager.insertBatteryResult(this)
    }

    /** The PDF that the report screen was opened on, and its text. */
    private fun openedPdf(): Pair<String, String> {
        // The path comes from the started intent rather than a guessed file name, so the test
        // reads exactly the file the screen was given.
        AndroidHost.idleUntil { shadowOf(app).peekNextStartedActivity()?.component?.className == PDFReportActivity::class.java.name }
        val path = shadowOf(app).nextStartedActivity.getStringExtra("pdf_report_path")!!
        val reader = PdfReader(path)
        // iText numbers pages from 1; joining the pages lets a value on any page be found.
        val text = (1..reader.numberOfPages).joinToString("\n") { PdfTextExtractor.getTextFromPage(reader, it) }
        reader.close()
        return path to text
    }

    @Test
    fun fullSequenceNamesTheNextTestAndFinishWritesOnePdfWithEveryValue() {
        // Battery type 2 is what the report prints as "AGM flat plate battery".
        PreferencesManager.getInstance(app).put("battery_type", 2)
        val health = health()
        val screen = AndroidHost.start(Intent(app, TestResultsActivity::class.java).putExtra("battery_result", health))
        // On the first result screen the button names the next test, which shows the sequence is
        // still running and not finished.
        TestHost.click(screen, "Next(Starting System Test)")
        assertEquals(SystemTestActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        val system = system()
        val charging = charging()
        // The system and charging screens register their results at the end of their tests.
        FullReportManage.getInstance().getNextIntent(app, system)
        FullReportManage.getInstance().getNextIntent(app, charging)

        // A fresh result screen for the same health record now offers Finish, which writes the
        // report.
        val result = AndroidHost.start(Intent(app, TestResultsActivity::class.java).putExtra("battery_result", health))
        TestHost.click(result, "Finish")
        val (path, text) = openedPdf()
        for (value in listOf("Test Result", "AGM flat plate battery", "Good battery", "75%", "12.45V", "81%",
                "540.00", "SAE (CCA)", "4.25", "850", "9.4V (low)", "14.00", "14.2V (normal)", "Ripple 24.00mV (normal)")) {
            assertTrue("$value in\n$text", text.contains(value))
        }
        val linked = DaoManager.queryAllResult()
        assertEquals(setOf(health.id, system.id), linked.map { it.id }.toSet())
        // Every returned record points to the written PDF, and its report name is the file name
        // without ".pdf".
        assertTrue(linked.all { it.reportPath == path && it.reportName == File(path).nameWithoutExtension })
        assertEquals("000", FullReportManage.getInstance().mReportFinishState)
    }

    @Test
    fun aSequenceWithOnlyTheHealthTestWritesNoTestForTheOthers() {
        val screen = AndroidHost.start(Intent(app, TestResultsActivity::class.java).putExtra("battery_result", health()))
        // Back mid-sequence saves the report.
        screen.onBackPressed()
        // Only the health values appear; the other two sections are printed as not tested.
        val (_, text) = openedPdf()
        assertTrue(text.contains("75%"))
        // Two lines of the starting-system section and three of the charging one.
        assertEquals(2 + 3, text.split("Not tested").size - 1)
    }

    @Test
    fun aPdfThatCannotBeWrittenOpensTheLocalResultScreen() {
        // A file stands where the report folder would be made.
        for (root in listOf(android.os.Environment.getExternalStorageDirectory(), app.filesDir)) File(root, "bst360").writeText("")
        val health = health()
        // With the folder blocked by a file, Finish cannot write the PDF and starts another screen
        // instead of the report screen.
        TestHost.click(AndroidHost.start(Intent(app, TestResultsActivity::class.java).putExtra("battery_result", health)), "Finish")
        AndroidHost.idleUntil { shadowOf(app).peekNextStartedActivity() != null }
        val local = shadowOf(app).nextStartedActivity
        assertEquals(TestResultsActivity::class.java.name, local.component!!.className)
        assertEquals(health.id, (local.getSerializableExtra("battery_result") as BatteryResult).id)
        // The local result screen gets the same record id and the "to_main" flag set.
        assertTrue(local.getBooleanExtra("to_main", false))
    }

    @Test
    fun reportScreenSharesItsFileAndGoesHomeWhenAsked() {
        val file = File(app.filesDir, "BatteryTest1.pdf")
        // Builds a minimal real PDF so the report screen has a readable file and stays open.
        com.itextpdf.text.Document().also {
            com.itextpdf.text.pdf.PdfWriter.getInstance(it, file.outputStream())
            it.open(); it.add(com.itextpdf.text.Paragraph("report")); it.close()
        }
        val screen = AndroidHost.start(Intent(app, PDFReportActivity::class.java).putExtra("pdf_report_path", file.path))
        assertFalse(screen.isFinishing)
        TestHost.click(screen, "Share")
        val share = shadowOf(app).nextStartedActivity
        assertEquals(ShareActivity::class.java.name, share.component!!.className)
        // The share screen receives the same path under the "FilePath" key.
        assertEquals(file.path, share.getStringExtra("FilePath"))
        screen.onBackPressed()
        // Back from the report screen leads to the pad main screen.
        assertEquals(MainForPadActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)

    }
}
