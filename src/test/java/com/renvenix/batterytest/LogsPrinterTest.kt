package com.renvenix.batterytest

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothSocket
import android.os.Environment
import android.util.Log
import com.renvenix.baselib.battery.BtPrintManager
import com.renvenix.baselib.utils.JXLog
import com.renvenix.baselib.utils.NLog
import com.renvenix.stubs.AndroidHost
import com.renvenix.stubs.AndroidHost.app
import com.renvenix.stubs.BatteryClamp
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowStatFs
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class LogsPrinterTest {
    @Before
    fun setUp() = TestHost.resetSingletons()

    @Test
    fun theFileLogStartsWithTheAppAndTakesTheConnectionLines() {
        // JXLogManager wants 20 MB free on the storage it picks.
        for (root in listOf(Environment.getExternalStorageDirectory(), Environment.getDataDirectory())) {
            ShadowStatFs.registerStats(root, 1 shl 20, 1 shl 19, 1 shl 19)
        }
        val name = "TCBattreyLogs/${app.packageName}/jxlog" + SimpleDateFormat("yyMMdd").format(Date()) + ".log"
        val files = listOf(File(Environment.getExternalStorageDirectory(), name), File(app.filesDir, name))
        // The first line finds the log not ready (no space at the start) and starts it again.
        JXLog.d("LogsTest", "dropped")
        AndroidHost.idleUntil { files.any { it.exists() } }
        val file = files.first { it.exists() }
        // Lines written before the log is registered are dropped.
        val before = System.currentTimeMillis()
        AndroidHost.idleUntil {
            JXLog.d("LogsTest", "a line")
            file.readText().contains(Regex("D--.*--LogsTest \\$ a line"))
        }
        // Each line carries the time it was written, to the second.
        val seconds = (before / 1000..System.currentTimeMillis() / 1000).map { SimpleDateFormat("HH:mm:ss").format(Date(it * 1000)) }
        for (line in file.readLines().filter { it.endsWith("LogsTest \$ a line") }) {
            assertTrue(line, line.substringAfter("--").substringBefore("--") in seconds)
        }
        // The app switches its log output off, so the lines reach the file alone, not logcat.
        assertTrue(ShadowLog.getLogsForTag("LogsTest").isEmpty())

        val clamp = BatteryClamp(12.6)
        TestHost.connect(clamp)
        clamp.detach()
        AndroidHost.idleUntil { file.readText().contains("TCBleAPI \$ connect to GATT service.") }
    }

    @Test
    fun nlogIsSilentUntilDebugIsOnAndSplitsLongMessages() {
        assertFalse(NLog.isDebug())
        ShadowLog.clear()
        NLog.d("LogsTest", "hidden")
        assertTrue(ShadowLog.getLogsForTag("LogsTest").isEmpty())
        NLog.setDebug(true)
        try {
            NLog.w("LogsTest", "a".repeat(5000))
            assertEquals(listOf(2048, 2048, 904), ShadowLog.getLogsForTag("LogsTest").map { it.msg.length })
            assertEquals(Log.WARN, ShadowLog.getLogsForTag("LogsTest").first().type)
        } finally {
            NLog.setDebug(false)
        }
    }

    @Test
    fun printerConnectsToTheFirstPairedDeviceAndSendsTheBytes() {
        val adapter = BluetoothAdapter.getDefaultAdapter()
        val printer = BtPrintManager.getInstance()
        printer.connectPrinter()
        assertTrue(adapter.isEnabled)
        assertNull(socketOf(printer))

        shadowOf(adapter).setBondedDevices(setOf(adapter.getRemoteDevice("00:11:22:33:44:55")))
        printer.connectPrinter()
        val socket = socketOf(printer)!!
        printer.sendDataToPoint(byteArrayOf(0x1B, 0x40, 0x41))
        val received = ByteArray(3)
        shadowOf(socket).outputStreamSink.read(received)
        assertArrayEquals(byteArrayOf(0x1B, 0x40, 0x41), received)

        // Another printer is paired in place of the first: the next connect closes the old link
        // and goes to the printer paired now. Robolectric hands every device that one socket, so
        // this connect fails, and the failed socket is released too.
        shadowOf(adapter).setBondedDevices(setOf(adapter.getRemoteDevice("00:11:22:33:44:66")))
        printer.connectPrinter()
        assertFalse(socket.isConnected)
        val device = BtPrintManager::class.java.getDeclaredField("mBluetoothDevice").apply { isAccessible = true }.get(printer)
        assertEquals("00:11:22:33:44:66", (device as android.bluetooth.BluetoothDevice).address)
        assertNull(socketOf(printer))
    }

    private fun socketOf(printer: BtPrintManager) =
        BtPrintManager::class.java.getDeclaredField("mBluetoothSocket").apply { isAccessible = true }.get(printer) as BluetoothSocket?
}
