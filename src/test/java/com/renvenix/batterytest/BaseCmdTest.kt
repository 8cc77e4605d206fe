/*
 * Unit tests of BaseCmd's frame building and parsing against a fake link, plus the ByteHexHelper,
 * PreferencesManager and rounding helpers used with it. Link reports every call as successful and
 * records each six-argument writeBuffer call as an uppercase hex string. Tests therefore read the
 * exact bytes a command sends, in order, from written.
 */
package com.renvenix.batterytest

import android.os.Handler
import com.renvenix.baselib.battery.api.TCInterfaceAPI
import com.renvenix.baselib.battery.cmd.BaseCmd
import com.renvenix.baselib.utils.ByteHexHelper
import com.renvenix.baselib.utils.PreferencesManager
import com.renvenix.baselib.utils.UIUtils
import com.renvenix.stubs.AndroidHost.app
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BaseCmdTest {
    /** Records what BaseCmd writes, as the clamp's write characteristic would receive it. */
    private class Link : TCInterfaceAPI {
        val written = ArrayList<String>()
        override fun closeConnection() = true
        override fun flushReadBuffer() = true
        override fun isConnected() = true
        override fun reopenConnection(i: Int) = true
        override fun writeBuffer(buf: ByteArray, offset: Int, length: Int) = true
        override fun writeBuffer(buf: ByteArray, offset: Int, length: Int, cmdType: Int, mHandler: Handler?, startTime: Long): Boolean {
            // Only the offset-to-length slice is recorded, so a frame written from a larger array
            // shows just the bytes that were sent.
            written.add(ByteHexHelper.byteArrayToHexStr(buf.copyOfRange(offset, offset + length)))
            return true
        }
    }

    private val link = Link()
    /**
     * JUnit builds a new test-class instance for each test method, so every test starts with an
     * empty written list.
     */
    private val cmd = BaseCmd(link)

    @Test
    fun typeAndCapacityCommandsCarryTheirDigitsAndChecksum() {
        assertTrue(cmd.setBatteryType(4))
        // Header AA55 + zeros, the type digit in the low nibble of byte 7, then XOR of bytes 2..7.
        assertEquals("AA5500000000000404", link.written[0])
        assertTrue(cmd.setBatteryCapacity(1, 1234))
        // Only the first 25 hex digits are pinned here; the rest of the frame is checked only
        // through its 13-byte length on the next line.
        assertEquals("AA55000000000000101020304", link.written[1].substring(0, 25))
        assertEquals(13, link.written[1].length / 2)
        assertEquals("03", ByteHexHelper.XOR("0102"))
        // Positions 4 down to 1 give the digits of 1234 from thousands to units.
        assertEquals(listOf(1, 2, 3, 4), (4 downTo 1).map { ByteHexHelper.getFixNum(1234, it) })
    }

    @Test
    fun testFrameDecodesToAResultWithSocAndSoh() {
        // state 3; voltage 12.30; CCA 0450; resistance 05.67
        val frame = "AA55001500000000" + "03" + "01020300" + "00040500" + "00050607" + "0000"
        assertTrue(cmd.checkBatteryTestState(frame))
        val result = cmd.getBatteryTestData("500", frame, 1)
        // Each four-byte field holds one decimal digit per byte, so 01 02 03 00 reads as 12.30.
        // soc 50 matches getSoc("12.3") in the next test, and soh 81 fits the squared ratio
        // (450/500)² = 0.81.
        assertEquals(listOf("3", "12.30", "450.00", "5.67", "50", "81"),
            listOf(result.state, result.voltage, result.cca, result.resistance, result.soc, result.soh))
        // This frame differs from the good one in byte 7 and in length, and it fails the state
        // check.
        assertFalse(cmd.checkBatteryTestState("AA5500150000000103"))
        assertTrue(cmd.checkCmdData("AA55000B00000001020600" + "0000"))
        // Only the trailing two bytes differ from the accepted frame, so they alone flip the
        // result.
        assertFalse(cmd.checkCmdData("AA55000B00000001020600" + "0100"))
    }

    @Test
    fun socAndSohStayWithinZeroAndHundredAndAhUsesItsFactor() {
        // Voltages below the range clamp to 0 and those above it clamp to 100, so neither goes
        // negative nor past 100.
        assertEquals(listOf("0", "0", "50", "100", "100"), listOf("11.5", "12.0", "12.3", "12.6", "13.2").map { cmd.getSoc(it) })
        assertEquals("0", cmd.getSoc("not a voltage"))
        // A measured 600 against a rated 500 gives 100, not a value over it.
        assertEquals("100", cmd.getSOH("500", "600", 1))
        // A measured value that is not a number gives 0 instead of throwing.
        assertEquals("0", cmd.getSOH("500", "x", 1))
        // Standard 6 rates in Ah: below 30 Ah nine CCA per Ah, from 30 Ah eight.
        assertEquals("100", cmd.getSOH("20", "180", 6))
        // In these cases soh is the square of measured over rated: 20 Ah at nine per Ah rates 180,
        // so 162/180 = 0.9 gives 81, and 50 Ah at eight rates 400, so 320/400 = 0.8 gives 64.
        assertEquals("81", cmd.getSOH("20", "162", 6))
        assertEquals("64", cmd.getSOH("50", "320", 6))
        assertEquals("24.00", cmd.getRipple(0.2))
    }

    @Test
    fun preferencesKeepTheTypeOfTheValueAndRoundingKeepsTwoDecimals() {
        val preferences = PreferencesManager.getInstance(app)
        assertNull(preferences.get("share_email"))
        preferences.put("share_email", "a@b.com")
        preferences.put("battery_type", 3)
        // The Int default picks getInt, so the stored 3 comes back as an Int; the missing key
        // falls back to the default 1.
        val type: Int = preferences["battery_type", 1]
        val missing: Int = preferences["missing", 1]
        assertEquals(listOf("a@b.com", 3, 1), listOf(preferences.get("share_email"), type, missing))
        // 8.999 rounds half up to 9.00, so the rounding carries into the units digit.
        assertEquals(listOf("12.35", "12.30", "9.00"), listOf(12.345, 12.3, 8.999).map { UIUtils.keepTwoDecimal(it) })
    }
}
