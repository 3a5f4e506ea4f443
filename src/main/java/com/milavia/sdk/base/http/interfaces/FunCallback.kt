/*
 * Receives exactly one of the two results of FunHttpHelper.send, and it runs on the pool thread
 * rather than the caller's thread.
 */
package com.`milavia`.sdk.base.http.interfaces

import com.`milavia`.sdk.base.exceptions.FunHttpException
import com.`milavia`.sdk.base.http.FunResponse

interface FunCallback {
    fun onResponse(response: FunResponse)

    fun onFailure(ex: FunHttpException)
}
