/*
 * The host's part of running the app under Robolectric, where Android is the host: starts the
 * launcher activity that the manifest names, answers the permission request as the user does,
 * runs the main looper (in steps of fake time) while the app works, follows the activities the
 * app starts, and reads the texts a screen shows.
 */
package com.renvenix.stubs

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

object AndroidHost {
    val app get() = RuntimeEnvironment.getApplication()

    /** The MAIN/LAUNCHER activity of the manifest, created and resumed. */
    fun launch(): Activity {
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        return start(intent)
    }

    fun start(intent: Intent): Activity {
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /** The user's answer to the activity's last permission request: grants those that grant() picks. */
    fun answerPermissions(activity: Activity, grant: (String) -> Boolean = { true }) {
        val request = shadowOf(activity).lastRequestedPermission ?: return
        val perms = request.requestedPermissions
        shadowOf(app).grantPermissions(*perms.filter(grant).toTypedArray())
        shadowOf(app).denyPermissions(*perms.filterNot(grant).toTypedArray())
        activity.onRequestPermissionsResult(request.requestCode, perms, IntArray(perms.size) {
            if (grant(perms[it])) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        })
    }

    /** Runs the main looper, 50 ms of fake time a step, until the condition holds. */
    fun idleUntil(timeoutMs: Long = 15000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out waiting" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(5)
        }
    }

    /** The next activity the app started, created and resumed, or null. */
    fun followStarted(): Activity? {
        val intent = shadowOf(app).nextStartedActivity ?: return null
        return if (intent.component?.packageName == app.packageName) start(intent) else null
    }

    /** The activity's class and the texts it shows, one a line. */
    fun screen(activity: Activity): String {
        val texts = ArrayList<String>()
        collect(activity.window.decorView, texts)
        return activity.javaClass.simpleName + "\n" + texts.joinToString("\n") { "  $it" }
    }

    fun texts(root: View): List<String> = ArrayList<String>().also { collect(root, it) }

    private fun collect(view: View, out: MutableList<String>) {
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotBlank()) out.add(view.text.toString())
        if (view is ViewGroup) for (i in 0 until view.childCount) collect(view.getChildAt(i), out)
    }
}
