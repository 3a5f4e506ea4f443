/*
 * Because every reader accepts a null object and falls back instead of throwing, chained reads
 * such as optJObject(optJObject(j, "a"), "b") cannot fail. toJObject is the way in from raw text.
 */
package com.`milavia`.sdk.base.utils

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Null-safe reads of a JSONObject: absent values give the default, an empty object or array.
 */
object FunJson {
    @JvmStatic
    @JvmOverloads
    fun optString(json: JSONObject?, key: String, def: String = ""): String =
        json?.optString(key, def) ?: def

    @JvmStatic
    @JvmOverloads
    fun optInt(json: JSONObject?, key: String, def: Int = 0): Int = json?.optInt(key, def) ?: def

    @JvmStatic
    fun optLong(json: JSONObject?, key: String, def: Long): Long = json?.optLong(key, def) ?: def

    @JvmStatic
    fun optJObject(json: JSONObject?, key: String): JSONObject =
        json?.optJSONObject(key) ?: JSONObject()

    @JvmStatic
    fun optJArray(json: JSONObject?, key: String): JSONArray = json?.optJSONArray(key) ?: JSONArray()

    /**
     * Null or text that is not a JSON object gives an empty object.
     */
    @JvmStatic
    fun toJObject(text: String?): JSONObject {
        return try {
            // Null becomes "", which JSONObject rejects, so it also ends as an empty object; text
            // such as "[1]" fails in the same way.
            JSONObject(text ?: "")
        } catch (e: JSONException) {
            JSONObject()
        }
    }

    @JvmStatic
    fun put(json: JSONObject, key: String, value: Any?) {
        // In Android's JSONObject, a null value removes any existing mapping for key.
        json.put(key, value)
    }
}
