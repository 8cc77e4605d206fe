/*
 * Robolectric tests of reaching a simulated battery clamp from the home Battery Test tile and of
 * TCBleAPI underneath. They cover the Bluetooth and location prompts, the connect dialog and its
 * timeout and retry, and the Reset or Skip choice after a health test. They also cover commands on
 * a lost link, a split write, a filtered scan and the reader screen's loop. Each test resets the
 * shared singletons first and detaches the clamp afterwards.
 */
package com.renvenix.batterytest

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.provider.Settings
import android.view.View
import androidx.constraintlayout.widget.Group
import com.renvenix.baselib.base.BaseApplication
import com.renvenix.baselib.battery.api.TCBleAPI
import com.renvenix.baselib.battery.cmd.BaseCmd
import com.renvenix.baselib.ui.activity.BatterySelectActivity
import com.renvenix.baselib.view.BTConnectDialog
import com.renvenix.batterytest.ui.activity.MainForPadActivity
import com.renvenix.stubs.AndroidHost
import com.renvenix.stubs.AndroidHost.app
import com.renvenix.stubs.BatteryClamp
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.util.UUID
import java.util.concurrent.FutureTask
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class ConnectTest {
    /**
     * A new clamp is built for each test instance, so recorded writes and range state do not carry
     * from one test to the next.
     */
    private val clamp = BatteryClamp(12.6)

    @Before
    fun setUp() = TestHost.resetSingletons()

    @After
    fun tearDown() = clamp.detach()

    private fun home() = AndroidHost.start(Intent(app, MainForPadActivity::class.java))

    /**
     * Consumes the next started intent and names it by component class, or by action for implicit
     * intents such as settings screens.
     */
    private fun nextStarted(): String? = shadowOf(app).nextStartedActivity?.let { it.component?.className ?: it.action }

    /**
     * Taps the tile, waits for an activity to start, and consumes that intent while checking that
     * it is BatterySelectActivity.
     */
    private fun connectFrom(home: android.app.Activity) {
        TestHost.click(home, "Battery Test")
        AndroidHost.idleUntil { shadowOf(app).peekNextStartedActivity() != null }
        assertEquals(BatterySelectActivity::class.java.name, nextStarted())
    }

    @Test
    fun batteryTileSwitchesBluetoothOnAsksForLocationThenConnectsAndOpensTheTest() {
        clamp.attach(app, false)
        val locations = shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
        locations.setLocationEnabled(false)
        val home = home()
        TestHost.click(home, "Battery Test")
        assertTrue((app.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter.isEnabled)

        // With Bluetooth now on but location off, the second tap shows the location tip instead of
        // connecting.
        TestHost.click(home, "Battery Test")
        val tip = TestHost.dialog()!!
        assertTrue(TestHost.shows(tip, app.getString(com.renvenix.baselib.R.string.tip_bt_location)))
        TestHost.click(tip.window!!.decorView, "Confirm")
        // Confirm on the tip opens the system location settings.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, nextStarted())

        locations.setLocationEnabled(true)
        // With location on, the same tap connects and starts the test activity.
        connectFrom(home)
        val dialog = ShadowDialog.getShownDialogs().filterIsInstance<BTConnectDialog>().distinct().single()
        assertEquals("Connected", dialog.findViewById<android.widget.TextView>(com.renvenix.baselib.R.id.tv_desc_fail).text.toString())
        // The dialog ends on the Connected text and is already closed once the next activity has
        // started.
        assertFalse(dialog.isShowing)
        // 101 (check) then 102 (query): two empty command writes.
        assertEquals(listOf(0, 0), clamp.writes.map { it.size })
    }

    @Test
    fun noClampInRangeTimesOutAndRetryScansAgain() {
        // setInRange returns the clamp, so it is out of range before it is attached.
        clamp.setInRange(false).attach(app, true)
        val home = home()
        TestHost.click(home, "Battery Test")
        AndroidHost.idleUntil { ShadowDialog.getShownDialogs().any { it is BTConnectDialog } }
        val dialog = ShadowDialog.getShownDialogs().filterIsInstance<BTConnectDialog>().distinct().single()
        // The close group appears only after the connect attempt has given up, and the failure
        // text is checked after that.
        AndroidHost.idleUntil { dialog.findViewById<Group>(com.renvenix.baselib.R.id.group_connect_close).visibility == View.VISIBLE }
        assertEquals(app.getString(com.renvenix.baselib.R.string.tip_bt_connect_fail),
            dialog.findViewById<android.widget.TextView>(com.renvenix.baselib.R.id.tv_desc_fail).text.toString())

        clamp.setInRange(true)
        // The clamp is brought into range before Scan again, so the retry connects and opens the
        // test activity.
        TestHost.click(dialog.window!!.decorView, "Scan again")
        AndroidHost.idleUntil { shadowOf(app).peekNextStartedActivity() != null }
        assertEquals(BatterySelectActivity::class.java.name, nextStarted())
    }

    @Test
    fun afterAHealthTestTheBatteryTileOffersTheResetAndSkipStartsTheTest() {
        clamp.attach(app, true)
        val home = home()
        connectFrom(home)
        // With a health test marked as started, the next tile tap asks Reset or Skip instead of
        // going straight on.
        BaseApplication.getInstance().mIsStartHealth = true

        TestHost.click(home, "Battery Test")
        TestHost.click(TestHost.dialog()!!.window!!.decorView, "Reset")
        AndroidHost.idleUntil { ShadowToast.getTextOfLatestToast() == "Reset successful" }
        assertFalse(BaseApplication.getInstance().mIsStartHealth)
        // Reset clears the flag after the success toast and starts no activity.
        assertNull(shadowOf(app).nextStartedActivity)

        BaseApplication.getInstance().mIsStartHealth = true
        TestHost.click(home, "Battery Test")
        TestHost.click(TestHost.dialog()!!.window!!.decorView, "Skip")
        // Skip starts the test activity directly.
        assertEquals(BatterySelectActivity::class.java.name, nextStarted())

        // The user leaves the page while the good reset reply waits its 1.5 s.
        val left = Robolectric.buildActivity(MainForPadActivity::class.java).setup()
        BaseApplication.getInstance().mIsStartHealth = true
        TestHost.click(left.get(), "Battery Test")
        TestHost.click(TestHost.dialog()!!.window!!.decorView, "Reset")
        AndroidHost.idleUntil { !BaseApplication.getInstance().mIsStartHealth }
        // The activity is destroyed after the flag has cleared but while the delayed step is still
        // pending.
        left.pause().stop().destroy()
        // Idling past the delay runs that step against the destroyed activity; the test passes as
        // long as nothing throws.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2))
    }

    @Test
    fun aLostLinkFailsEachCommandAndASecondConnectKeepsTheLiveLink() {
        val api = TCBleAPI.getDefault(app)
        val cmd = BaseCmd(api)
        // Not connected, and reopening finds no clamp: each command says it failed.
        assertFalse(cmd.write_read_data(ByteArray(4), ByteArray(4)))
        assertFalse(cmd.writeData(ByteArray(4)))
        // checkConnState runs on its own thread with a five-second bound, so a hang fails the test
        // through a timeout instead of stalling it.
        val check = FutureTask { cmd.checkConnState() }
        Thread(check).start()
        assertFalse(check.get(5, TimeUnit.SECONDS))

        TestHost.connect(clamp)
        assertTrue(api.startConnection(BatteryClamp.ADDRESS))
        // Once connected, an empty write succeeds.
        assertTrue(api.writeBuffer(ByteArray(0), 0, 0))
        // The link takes the first packet and refuses the tail: the whole write fails.
        val gatt = TCBleAPI::class.java.getDeclaredField("mBluetoothGatt").apply { isAccessible = true }.get(api) as BluetoothGatt
        // The shadow's current callback is the clamp side, kept so the wrapper can forward to it.
        val peripheral = shadowOf(gatt).gattCallback
        shadowOf(gatt).setGattCallback(object : BluetoothGattCallback() {
            override fun onCharacteristicWrite(g: BluetoothGatt, c: BluetoothGattCharacteristic, status: Int) {
                peripheral.onCharacteristicWrite(g, c, status)
                // After forwarding, the shadow's write result is set to 1, so the characteristic
                // writes that follow are refused.
                shadowOf(g).setWriteCharacteristicResult(1)
            }
        })
        // 25 bytes take more than one packet here, so the refused tail makes writeBuffer return
        // false.
        assertFalse(api.writeBuffer(ByteArray(25), 0, 25))
    }

    @Test
    fun theReaderScreenStopsReadingOnceDestroyed() {
        // Taking the activity through destroy ends its read loop, which checks isFinishing and
        // isDestroyed on each pass.
        Robolectric.buildActivity(com.renvenix.batterytest.battery.api.BleReadActivity::class.java).setup().pause().stop().destroy()
        // The reader runs one task at a time: it takes another once the read loop has ended.
        assertTrue(com.renvenix.baselib.battery.api.TCExecutors.reader().execute(java.util.concurrent.Callable { true }).get(5, TimeUnit.SECONDS))
    }

    @Test
    fun aFilteredScanStopsAndStatesReachTheListenerAfterAWriteWithoutHandler() {
        val adapter = (app.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
        shadowOf(adapter).setEnabled(true)
        val api = TCBleAPI.getDefault(app)
        assertTrue(api.startLeScan(arrayOf(UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb")), BluetoothAdapter.LeScanCallback { _, _, _ -> }))
        api.stopLeScan(false)
        // Stopping the filtered scan leaves the adapter with no registered callback.
        assertTrue(shadowOf(adapter).leScanCallbacks.isEmpty())

        val states = ArrayList<Int>()
        api.setOnStateChangeListener { states.add(it) }
        // Nothing is connected, so the write with a null handler fails.
        assertFalse(api.writeBuffer(ByteArray(0), 0, 0, BaseCmd.CHECK_CONNSTATE, null, 0))
        assertTrue(api.startLeScan(BluetoothAdapter.LeScanCallback { _, _, _ -> }))
        shadowOf(android.os.Looper.getMainLooper()).idle()
        // After the unfiltered scan starts and the main looper is idled, the listener has received
        // exactly one state, STATE_CONNECTING.
        assertEquals(listOf(TCBleAPI.OnStateChangeListener.STATE_CONNECTING), states)
        // Stops the scan so its callback does not stay registered after the test.
        api.stopLeScan(false)
    }
}
