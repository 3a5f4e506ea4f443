/*
 * Grades the device into a DeviceLevel by checking its type, GPU name, memory and CPU frequency
 * against a rule config, and stores the grade as a lowercase string on the shared device info. The
 * config is loaded once into memory, from a cached file or else from a bundled asset. init may
 * replace it with a remote copy, fetched at most once per interval. After a successful fetch the
 * in-memory config is swapped and the device is regraded, then the cache file is written on a
 * worker thread, and the fetch time is stored only after that write.
 */
package com.`milavia`.sdk.base.tools

import android.text.TextUtils
import com.`milavia`.sdk.base.FunSdk
import com.`milavia`.sdk.base.exceptions.FunHttpException
import com.`milavia`.sdk.base.http.FunRequest
import com.`milavia`.sdk.base.http.FunResponse
import com.`milavia`.sdk.base.http.helper.FunHttpHelper
import com.`milavia`.sdk.base.http.interfaces.FunCallback
import com.`milavia`.sdk.base.log.FunLog
import com.`milavia`.sdk.base.tools.DeviceLevel.Undefined
import com.`milavia`.sdk.base.utils.DeviceUtils
import com.`milavia`.sdk.base.utils.FunEncrypt
import com.`milavia`.sdk.base.utils.FunFileUtil
import com.`milavia`.sdk.base.utils.FunJson
import com.`milavia`.sdk.base.utils.FunSPref
import com.`milavia`.sdk.base.utils.thread.ThreadUtil
import java.io.File
import java.util.Locale
import kotlin.math.ceil
import org.json.JSONArray
import org.json.JSONObject

class DeviceLevelTools {

    companion object {
        private var instance: DeviceLevelTools? = null

        private const val DEVICE_LEVEL_UPDATE_TIME = "base_device_level_update_time"
        private const val FILE_NAME = "fpx_deviceLevel.json"

        @JvmStatic
        @Synchronized
        fun getInstance(): DeviceLevelTools {
            if (instance == null) {
                instance = DeviceLevelTools()
            }
            return instance!!
        }
    }

    fun init(jsonObject: JSONObject) {
        FunLog.i("[DeviceLevelTools|init]:$jsonObject")
        val url = FunJson.optString(jsonObject, "url")
        val game = FunJson.optString(jsonObject, "app_id")
        val packageId = FunJson.optString(jsonObject, "package_id")
        // device_level_game falls back to app_id, so the two query values are equal unless the
        // config names a separate game.
        val gameValue = FunJson.optString(jsonObject, "device_level_game", game)
        val appKey = FunJson.optString(
            jsonObject,
            "device_level_app_key",
            "YOUR_DEVICE_LEVEL_APP_KEY"
        )
        // The interval is in minutes; the default 60 * 24 is one day.
        val interval = FunJson.optLong(
            jsonObject, "device_level_interval", 60 * 24
        )

        // Grading happens before the network call, so deviceGrade is set even when the fetch is
        // skipped or fails.
        DeviceUtils.getDeviceInfo().deviceGrade =
            getDeviceLevel().name.lowercase(Locale.ENGLISH)

        getRemoteConfig(url, gameValue, game, appKey, packageId, interval)
    }

    private fun getRemoteConfig(
        baseUrl: String,
        game: String,
        appId: String,
        appKey: String,
        packageId: String,
        interval: Long
    ) {
        // Any empty input cancels the fetch without touching the stored timestamp.
        if (TextUtils.isEmpty(baseUrl) || TextUtils.isEmpty(game) || TextUtils.isEmpty(appId) ||
            TextUtils.isEmpty(appKey) || TextUtils.isEmpty(packageId)
        ) {
            FunLog.i("[DeviceLevelTools|getRemoteConfig]:value is empty")
            return
        }

        val lastTime = FunSPref.getLong(
            FunSdk.getAppContext(), DEVICE_LEVEL_UPDATE_TIME, 0
        )
        // With interval 1440 the window is 60 * 1440 * 1000 = 86,400,000 ms, so a call one hour
        // after the last stored time returns here. A missing timestamp reads as 0, which lets the
        // first fetch through.
        if (DeviceUtils.getFPCurrentTimeMillis() - lastTime < 60 * interval * 1000) {
            FunLog.i("[DeviceLevelTools|getRemoteConfig]:last times less:" + interval + "m")
            return
        }
        val version = "android1.0.0"
        // The signature joins game, app id, package id, "android1.0.0" and the app key with no
        // separators, while the query sends os and version as separate parameters.
        val toSign = game + appId + packageId + version + appKey
        val sign = FunEncrypt.md5(toSign)
        val url = StringBuilder(FunHttpHelper.fixUrl(baseUrl, "sdkapi/config"))
            .append("?game=").append(game)
            .append("&app_id=").append(appId)
            .append("&package_id=").append(packageId)
            .append("&os=").append("android")
            .append("&version=").append("1.0.0")
            .append("&signature=").append(sign).toString()
        val request = FunRequest.Builder()
            .get()
            .url(url)
            .timeout(10000)
            .build()
        FunHttpHelper.send(
            request,
            object : FunCallback {
                override fun onResponse(response: FunResponse) {
                    val json = response.bodyJson()

                    FunLog.i("[DeviceLevelTools|getRemoteConfig]:onResponse:$json")

                    val code = FunJson.optInt(json, "code", -1)
                    // A non-zero code, a missing code (read as -1) or an empty rule array leaves
                    // the current config and the cache untouched.
                    if (code == 0) {
                        val dataJson = FunJson.optJObject(json, "data")
                        val rules = FunJson.optJArray(dataJson, "rule")
                        if (rules.length() > 0) {
                            // replaceSpecialJson normalizes dataJson in place and returns it, so
                            // the file written below holds the same normalized keys as configJson.
                            configJson = replaceSpecialJson(dataJson)
                            FunLog.i("[DeviceLevelTools|getRemoteConfig]:configJson:$configJson")
                            DeviceUtils.getDeviceInfo().deviceGrade =
                                getDeviceLevel().name.lowercase(Locale.ENGLISH)
                            ThreadUtil.exec(object : ThreadUtil.CatchRunnable() {
                                override fun catchRun() {
                                    // The timestamp is stored only after the write succeeds, so
                                    // a failed write does not stop a later fetch.
                                    if (!writeToFile(getCacheFile(), dataJson)) return
                                    FunSPref.putLong(
                                        FunSdk.getAppContext(), DEVICE_LEVEL_UPDATE_TIME,
                                        DeviceUtils.getFPCurrentTimeMillis()
                                    )
                                }
                            })
                        }
                    }
                }

                // Failures are only logged and no timestamp is stored, so the next init tries
                // again.
                override fun onFailure(ex: FunHttpException) {
                    FunLog.e("[DeviceLevelTools|getRemoteConfig]:onFailure", ex)
                }
            }
        )
    }

    private fun writeToFile(file: File, data: JSONObject): Boolean {
        return FunFileUtil.writeFile(file, data.toString())
    }

    /**
     * Each rule entry is a set of criteria joined by "&". Within one entry the result is the
     * lowest defined level among its criteria, so "gpu&memory" with gpu High and memory Middle
     * gives Middle. Entries are tried in order, and the first that yields any defined level wins.
     */
    fun getDeviceLevel(): DeviceLevel {
        val config = getConfig()
        val rule = FunJson.optJArray(config, "rule")
        val count = rule.length()

        for (i in 0 until count) {
            // 存在不同级别的规则。
            val keys = rule.optString(i)?.split("&")

            var newDeviceLevel: DeviceLevel = Undefined
            if (keys != null) {
                for (key in keys) {
                    val deviceLevel = findDeviceLevelByRule(key, config)
                    if (newDeviceLevel === Undefined) {
                        newDeviceLevel = deviceLevel
                    } else {
                        if (deviceLevel !== Undefined && deviceLevel.compareTo(newDeviceLevel) < 0) {
                            newDeviceLevel = deviceLevel
                        }
                    }
                }
            }

            if (newDeviceLevel !== Undefined) {
                return newDeviceLevel
            }
        }

        return Undefined
    }

    /**
     * device_type and gpu look up a name in a JSON object, while memory and cpu_frequency compare
     * against a JSON array of thresholds. Any other criterion gives Undefined.
     */
    private fun findDeviceLevelByRule(key: String?, config: JSONObject): DeviceLevel {
        when (key) {
            "device_type" -> {
                val deviceType: String? = DeviceUtils.getDeviceInfo().getDeviceType()
                val deviceTypeJson = FunJson.optJObject(config, key)
                return matchDeviceType(deviceType, deviceTypeJson)
            }

            "gpu" -> {
                val gpu: String? = DeviceUtils.getDeviceInfo().getGPUName()
                val gpuJson = FunJson.optJObject(config, key)
                return matchGPU(gpu, gpuJson)
            }

            "memory" -> {
                val memory: Long = DeviceUtils.getDeviceInfo().getMemory()
                val memoryJson = FunJson.optJArray(config, key)
                return matchMemory(memory, memoryJson)
            }

            "cpu_frequency" -> {
                val frequency: Long = DeviceUtils.getDeviceInfo().getCPUFreq()
                val frequencyJson = FunJson.optJArray(config, key)
                return matchCPUFreq(frequency, frequencyJson)
            }

            else -> {}
        }
        return Undefined
    }

    /**
     * The name is normalized the same way as the config keys, and the number found goes through
     * getLevel, so codes outside 0 to 5 give Undefined.
     */
    private fun matchDeviceType(type: String?, json: JSONObject): DeviceLevel {
        if (TextUtils.isEmpty(type) || json.length() == 0) return Undefined
        return DeviceLevel.getLevel(FunJson.optInt(json, replaceSpecialChars(type)))
    }

    private fun matchGPU(gpu: String?, json: JSONObject): DeviceLevel {
        if (TextUtils.isEmpty(gpu) || json.length() == 0) return Undefined
        return DeviceLevel.getLevel(FunJson.optInt(json, replaceSpecialChars(gpu)))
    }

    /**
     * The array must hold at least four thresholds, highest first, and index i maps to level
     * VeryHigh.code - i. With [2800, 2400, 2000, 1600], a frequency of 2100 first passes at i = 2
     * and gives Middle, while 1500 passes none and gives VeryLow. A fifth or later index maps to
     * code 0 or below, which is Undefined.
     */
    private fun matchCPUFreq(freq: Long, json: JSONArray): DeviceLevel {
        if (freq < 1 || json.length() < 4) return Undefined
        val count = json.length()
        for (i in 0 until count) {
            val mHz = json.optLong(i, -1)

            // A non-numeric entry ends the match instead of being skipped.
            if (mHz == -1L) {
                return Undefined
            }

            if (freq >= mHz) {
                return DeviceLevel.getLevel(DeviceLevel.VeryHigh.code - i)
            }
        }
        return DeviceLevel.VeryLow
    }

    /**
     * Uses the same threshold scheme as matchCPUFreq, in whole units after dividing by 1024 and
     * rounding up. For example, 5800 gives ceil(5.66) = 6, which against [8, 6, 4, 3] first passes
     * at i = 1 and gives High.
     */
    private fun matchMemory(memory: Long, json: JSONArray): DeviceLevel {
        if (memory <= 1024 || json.length() < 4) return Undefined

        // 除以1024后向上取整，得到G
        val g = ceil(memory / 1024.0)
        val count = json.length()

        for (i in 0 until count) {
            val gb = json.optLong(i, -1)

            if (gb == -1L) {
                return Undefined
            }

            if (g >= gb) {
                return DeviceLevel.getLevel(DeviceLevel.VeryHigh.code - i)
            }
        }
        return DeviceLevel.VeryLow
    }

    private var configJson: JSONObject? = null

    /**
     * The result is memoized in configJson until a fetch replaces it. A cached file is used as
     * stored, since it was normalized before being written, while the bundled asset is normalized
     * after loading.
     */
    fun getConfig(): JSONObject {
        if (configJson != null) return configJson!!

        val file = getCacheFile()
        if (file.exists()) {
            configJson = FunJson.toJObject(FunFileUtil.readFile(file))
        } else {
            configJson = FunJson.toJObject(
                FunFileUtil.getAssetsFileContent(
                    FunSdk.getAppContext(),
                    "fp_base/$FILE_NAME"
                )
            )
            configJson = replaceSpecialJson(configJson!!)
        }

        return configJson!!
    }

    private fun getCacheFile(): File {
        return File(
            FunFileUtil.getFilesCacheDir(FunSdk.getAppContext(), "fun_base"),
            FILE_NAME
        )
    }

    /**
     * For every top-level value that is an object, this adds a normalized copy of each key next to
     * the original, changing the input itself. The keys are copied to a list first so the puts do
     * not disturb iteration. On error the partly processed object is still returned.
     */
    private fun replaceSpecialJson(json: JSONObject): JSONObject {
        try {
            for (key in json.keys()) {
                val nested = json.opt(key)
                if (nested is JSONObject) {
                    val keys = nested.keys()
                    for (k in keys.asSequence().toList()) {
                        if (k != null) {
                            FunJson.put(nested, replaceSpecialChars(k), nested.opt(k))
                        }
                    }
                }
            }
        } catch (e: Throwable) {
            FunLog.e("DeviceLevelTools|replaceSpecialJson", e)
        }
        return json
    }

    /**
     * Removes spaces, hyphens, underscores and ASCII or full-width parentheses, then lowercases,
     * so "Adreno (TM) 640" becomes "adrenotm640". Null gives an empty string.
     */
    private fun replaceSpecialChars(value: String?): String {
        value?.let {
            return value.replace("[ ()（）\\-_]".toRegex(), "").lowercase(Locale.ENGLISH)
        }
        return ""
    }
}
