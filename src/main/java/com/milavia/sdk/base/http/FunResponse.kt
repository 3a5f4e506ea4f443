/*
 * Wraps the response text; bodyJson parses it again on each call, and text that is not a JSON
 * object gives an empty object.
 */
package com.`milavia`.sdk.base.http

import com.`milavia`.sdk.base.utils.FunJson
import org.json.JSONObject

class FunResponse(val body: String) {
    fun bodyJson(): JSONObject = FunJson.toJObject(body)
}
