package com.renvenix.batterytest

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.widget.TextView
import com.renvenix.baselib.battery.api.TCBleAPI
import com.renvenix.baselib.bean.DBManager
import com.renvenix.baselib.utils.FullReportManage
import com.renvenix.baselib.utils.PreferencesManager
import com.renvenix.stubs.AndroidHost
import org.robolectric.shadows.ShadowDialog

/** Test helpers: fresh singletons per test, clicks by shown text, the dialog on screen. */
object TestHost {
    /**
     * The app's singletons outlive a test in Robolectric's class loader: start each test clean,
     * with the permissions the user granted at the start.
     */
    fun resetSingletons(granted: Boolean = true) {
        if (granted) org.robolectric.Shadows.shadowOf(AndroidHost.app).grantPermissions(android.Manifest.permission.ACCESS_COARSE_LOCATION,
            android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.BLUETOOTH_SCAN,
            android.Manifest.permission.BLUETOOTH_CONNECT)
        for ((type, field) in listOf(TCBleAPI::class.java to "mDefault", DBManager::class.java to "instance",
                PreferencesManager::class.java to "instance", FullReportManage::class.java to "mInstance")) {
            type.getDeclaredField(field).apply { isAccessible = true }.set(null, null)
        }
    }

    /** Attaches the clamp and connects the app's Bluetooth API to it, as the home screen does. */
    fun connect(clamp: com.renvenix.stubs.BatteryClamp) {
        clamp.attach(AndroidHost.app, true)
        val api = TCBleAPI.getDefault(AndroidHost.app)
        val worker = Thread { api.startConnection(com.renvenix.stubs.BatteryClamp.ADDRESS) }.apply { start() }
        AndroidHost.idleUntil { api.isConnected && !worker.isAlive }
    }

    /** Clicks the view showing the text, or its nearest clickable ancestor. */
    fun click(root: View, text: String) {
        var view: View? = find(root, text) ?: error("no view shows '$text' in ${AndroidHost.texts(root)}")
        while (view != null && !view.hasOnClickListeners()) view = view.parent as? View
        view!!.performClick()
    }

    fun click(activity: Activity, text: String) = click(activity.window.decorView, text)

    fun find(root: View, text: String): TextView? {
        if (root.visibility != View.VISIBLE) return null
        if (root is TextView && root.text.toString() == text) return root
        if (root is android.view.ViewGroup) for (i in 0 until root.childCount) find(root.getChildAt(i), text)?.let { return it }
        return null
    }

    fun dialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    fun shows(dialog: Dialog?, text: String) = dialog != null && find(dialog.window!!.decorView, text) != null
}
