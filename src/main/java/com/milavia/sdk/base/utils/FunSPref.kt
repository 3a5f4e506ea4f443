/*
 * Reads and writes longs in the private preference file fun_sdk_pref. putLong's apply makes the
 * value visible to getLong at once and writes it to disk later.
 */
package com.`milavia`.sdk.base.utils

import android.content.Context

object FunSPref {
    private const val NAME = "fun_sdk_pref"

    @JvmStatic
    fun getLong(context: Context, key: String, def: Long): Long =
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getLong(key, def)

    @JvmStatic
    fun putLong(context: Context, key: String, value: Long) {
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putLong(key, value).apply()
    }
}
