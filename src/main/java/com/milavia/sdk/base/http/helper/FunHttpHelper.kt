/*
 * Runs a FunRequest over HttpURLConnection on ThreadUtil's shared pool and reports the outcome to
 * a FunCallback on that same pool thread. Each call opens and closes its own connection, and no
 * state is shared between calls.
 */
package com.`milavia`.sdk.base.http.helper

import com.`milavia`.sdk.base.exceptions.FunHttpException
import com.`milavia`.sdk.base.http.FunRequest
import com.`milavia`.sdk.base.http.FunResponse
import com.`milavia`.sdk.base.http.interfaces.FunCallback
import com.`milavia`.sdk.base.utils.thread.ThreadUtil
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

object FunHttpHelper {
    /**
     * Joins base and path with exactly one "/".
     */
    @JvmStatic
    fun fixUrl(base: String, path: String): String = base.trimEnd('/') + "/" + path.trimStart('/')

    /**
     * Sends the request off the calling thread. A 2xx answer goes to onResponse, any other status
     * or an I/O error to onFailure.
     */
    @JvmStatic
    fun send(request: FunRequest, callback: FunCallback) {
        ThreadUtil.exec(object : ThreadUtil.CatchRunnable() {
            override fun catchRun() {
                val response = try {
                    val conn = URL(request.url).openConnection() as HttpURLConnection
                    try {
                        conn.requestMethod = request.method
                        conn.connectTimeout = request.timeout
                        conn.readTimeout = request.timeout
                        val code = conn.responseCode
                        // Throwing here sends a status outside 200..299, such as 404, into the
                        // same catch as network errors, with the message "HTTP 404".
                        if (code !in 200..299) throw IOException("HTTP $code")
                        FunResponse(conn.inputStream.bufferedReader().use { it.readText() })
                    } finally {
                        // This runs on both paths, so the connection is released before either
                        // callback runs.
                        conn.disconnect()
                    }
                } catch (e: IOException) {
                    callback.onFailure(FunHttpException(e.message, e))
                    return
                }
                // It is called outside the try, so an exception thrown by onResponse is not turned
                // into onFailure; CatchRunnable logs it instead.
                callback.onResponse(response)
            }
        })
    }
}
