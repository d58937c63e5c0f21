/*
 * Wraps the private SharedPreferences file named after the package. Getters return false or 0 for
 * an absent key unless given a default, and writes use apply, which persists asynchronously.
 */
package com.obravik.utils

import android.content.Context

class TinyDB(context: Context) {
    private val preferences = context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE)

    fun getBoolean(key: String): Boolean = preferences.getBoolean(key, false)

    fun putBoolean(key: String, value: Boolean) = preferences.edit().putBoolean(key, value).apply()

    fun getInt(key: String): Int = preferences.getInt(key, 0)

    fun getIntWithDefault(key: String, defaultValue: Int): Int = preferences.getInt(key, defaultValue)

    fun putInt(key: String, value: Int) = preferences.edit().putInt(key, value).apply()
}
