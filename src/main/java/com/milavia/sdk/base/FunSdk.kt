/*
 * Holds the application context for the whole SDK, taken as applicationContext so that no Activity
 * is kept alive. init must run first, because getAppContext throws while the lateinit field is
 * unset.
 */
package com.`milavia`.sdk.base

import android.content.Context

/**
 * Keeps the application context that the SDK's tools read from.
 */
object FunSdk {
    private lateinit var appContext: Context

    @JvmStatic
    fun init(context: Context) {
        appContext = context.applicationContext
    }

    @JvmStatic
    fun getAppContext(): Context = appContext
}
