/*
 * Stores settings in one private SharedPreferences file, reached through a single process-wide
 * instance that is built on first use. put writes Int values with putInt and any other value as
 * its toString text. The typed get chooses the reader from the default's type, so a key has to be
 * read back as the type it was written with.
 */
package com.renvenix.baselib.utils

import android.content.Context
import android.content.SharedPreferences

/**
 * Key-value settings kept in one SharedPreferences file: whole numbers as Int, anything else as
 * text. The type read follows the default given to get.
 */
class PreferencesManager private constructor(context: Context) {
    /**
     * The file is opened from the application context, so the singleton holds no reference to the
     * caller's Activity.
     */
    private val mPreferences: SharedPreferences =
        context.applicationContext.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)

    fun put(key: String, value: Any) {
        val editor = mPreferences.edit()
        when (value) {
            is Int -> editor.putInt(key, value)
            else -> editor.putString(key, value.toString())
        }
        // apply commits in the background; a read straight after it still sees the new value from
        // memory.
        editor.apply()
    }

    fun get(key: String): String? = mPreferences.getString(key, null)

    @Suppress("UNCHECKED_CAST")
    operator fun <T> get(key: String, default: T): T {
        // An Int default reads with getInt. Any other default, null included, is cast to String?
        // and read with getString. For example, after put("battery_type", 3), get("battery_type",
        // 1) gives 3.
        return when (default) {
            is Int -> mPreferences.getInt(key, default)
            else -> mPreferences.getString(key, default as String?)
        } as T
    }

    companion object {
        private const val FILE_NAME = "battery_preferences"

        @Volatile
        private var instance: PreferencesManager? = null

        @JvmStatic
        fun getInstance(context: Context): PreferencesManager {
            // Double-checked locking: the volatile field is read without the lock, and only the
            // first caller builds the instance. The contexts passed on later calls are ignored.
            return instance ?: synchronized(this) {
                instance ?: PreferencesManager(context).also { instance = it }
            }
        }
    }
}
