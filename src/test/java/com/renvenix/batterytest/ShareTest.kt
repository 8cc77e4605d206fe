/*
 * Drives the share screen against a loopback ReportServer. Before each test, the singletons are
 * cleared, the app is pointed at the server through the report.server system property, and a
 * 3000-byte PDF is written into the app's files directory. The e-mail path goes through the grid's
 * first item and an EmailInputDialog. The server's files and mails maps show what arrived. The
 * last test registers one outside activity for ACTION_SEND of application/pdf and checks that it
 * follows the e-mail entry in the grid.
 */
package com.renvenix.batterytest

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.widget.GridView
import com.renvenix.baselib.R
import com.renvenix.baselib.ui.activity.ShareActivity
import com.renvenix.baselib.utils.PreferencesManager
import com.renvenix.baselib.view.EmailInputDialog
import com.renvenix.stubs.AndroidHost
import com.renvenix.stubs.AndroidHost.app
import com.renvenix.stubs.ReportServer
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ShareTest {
    /**
     * JUnit builds a new instance for each test, so each test gets its own server on a free
     * loopback port, stopped in tearDown.
     */
    private val server = ReportServer()
    private lateinit var report: File

    @Before
    fun setUp() {
        TestHost.resetSingletons()
        System.setProperty("report.server", server.url())
        // The bytes cycle through 0..250, so a shifted or cut-off upload fails the byte
        // comparison. The 3000 bytes are also over the 1000-byte limit that aRefusedUpload sets.
        report = File(app.filesDir, "BatteryTest20261217.pdf").apply { writeBytes(ByteArray(3000) { (it % 251).toByte() }) }
    }

    @After
    fun tearDown() {
        // Cleared so that a later test does not reach this server once it has stopped.
        System.clearProperty("report.server")
        server.stop()
    }

    private fun share() = AndroidHost.start(Intent(app, ShareActivity::class.java).putExtra("FilePath", report.path))

    /** Opens the e-mail entry and answers its dialog with the address. */
    private fun email(screen: ShareActivity, address: String): EmailInputDialog {
        // Position 0 is the e-mail entry, as the last test checks.
        screen.findViewById<GridView>(R.id.lv_share).performItemClick(null, 0, 0)
        val dialog = TestHost.dialog() as EmailInputDialog
        dialog.mInput.setText(address)
        // TestHost.click clicks the view showing "Confirm", or its nearest ancestor with a click
        // listener.
        TestHost.click(dialog.window!!.decorView, "Confirm")
        return dialog
    }

    @Test
    fun aPdfSharedByMailReachesTheServerWithTheAddressAndTheFile() {
        // A stale address is stored first, so the last assertion proves that a successful share
        // replaces it.
        PreferencesManager.getInstance(app).put("share_email", "old@garage.com")
        val screen = share() as ShareActivity
        email(screen, "fleet@garage.com")
        // Runs the main looper in 50 ms steps of fake time until the success toast shows, failing
        // after 15 s of real time.
        AndroidHost.idleUntil { ShadowToast.getTextOfLatestToast() == "Shared successfully" }
        val mail = server.mails.single()
        assertEquals(listOf("fleet@garage.com", report.name), listOf(mail["emails"], mail["theme"]))
        // The server keys uploads by the multipart filename and keeps the body byte for byte.
        assertArrayEquals(report.readBytes(), server.files[report.name])
        assertEquals("fleet@garage.com", PreferencesManager.getInstance(app).get("share_email"))
    }

    @Test
    fun anInvalidAddressIsRefusedWithoutARequest() {
        // The toast is checked right after the click, with no idling, so the refusal has to happen
        // during the click itself.
        val dialog = email(share() as ShareActivity, "not-an-address")
        assertEquals("Please enter a valid e-mail address", ShadowToast.getTextOfLatestToast())
        assertTrue(dialog.isShowing)
        assertTrue(server.files.isEmpty())
    }

    @Test
    fun aRefusedUploadShowsTheFailureToast() {
        // The 3000-byte report is over this limit, so the upload is answered with code 1 and no
        // mail is recorded.
        server.maxUploadBytes = 1000
        email(share() as ShareActivity, "fleet@garage.com")
        AndroidHost.idleUntil { ShadowToast.getTextOfLatestToast() == "Sharing failed" }
        assertTrue(server.mails.isEmpty())
    }

    @Test
    fun theMailEntryComesFirstThenEachAppThatTakesThePdf() {
        val viewer = ComponentName("com.example.mail", "com.example.mail.Compose")
        shadowOf(app.packageManager).addActivityIfNotPresent(viewer)
        shadowOf(app.packageManager).addIntentFilterForActivity(viewer, IntentFilter(Intent.ACTION_SEND).apply { addDataType("application/pdf") })
        val screen = share()
        val grid = screen.findViewById<GridView>(R.id.lv_share)
        // Two entries: the e-mail entry plus the one activity registered above.
        assertEquals(2, grid.adapter.count)
        // Waits for the "E-mail" label to be drawn, so that the grid's items exist before the
        // click.
        AndroidHost.idleUntil { TestHost.find(grid, "E-mail") != null }
        // Position 1 is the registered outside app.
        grid.performItemClick(null, 1, 1)
        val sent = shadowOf(app).nextStartedActivity
        assertEquals(listOf("com.example.mail", "application/pdf"), listOf(sent.`package`, sent.type))
        assertEquals(report.path, sent.getParcelableExtra<android.net.Uri>(Intent.EXTRA_STREAM)!!.path)
        // The screen closes itself once it has handed the file to the other app.
        assertTrue(screen.isFinishing)
    }
}
