/*
 * Thin wrappers over android.util.Log that always write under the tag FunSdk.
 */
package com.`milavia`.sdk.base.log

import android.util.Log

object FunLog {
    private const val TAG = "FunSdk"

    /**
     * Fills {1}, {2}, … in msg with args in order.
     */
    @JvmStatic
    fun d(msg: String, vararg args: Any?) {
        var text = msg
        // Indexes are replaced one after another, so d("{1} of {2}", 3, null) logs "3 of null"; a
        // placeholder with no matching argument stays as written.
        args.forEachIndexed { i, arg -> text = text.replace("{${i + 1}}", arg.toString()) }
        Log.d(TAG, text)
    }

    @JvmStatic
    fun i(msg: String) {
        Log.i(TAG, msg)
    }

    @JvmStatic
    fun e(msg: String, throwable: Throwable?) {
        Log.e(TAG, msg, throwable)
    }
}
