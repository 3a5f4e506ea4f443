/*
 * Runs DeviceLevelTools end to end under Robolectric. A loopback HttpServer serves answer at the
 * config path and records each query, while device() and ShadowRenderer fake the model, memory and
 * GPU. The tests check the level given by bundled and cached rules, the signed query that init
 * sends, and the update time in fun_sdk_pref. Since init fetches in the background, the tests poll
 * or sleep before asserting.
 */
package com.`milavia`.sdk.base.tools

import android.app.ActivityManager
import android.content.Context
import android.opengl.GLES20
import com.`milavia`.sdk.base.FunSdk
import com.`milavia`.sdk.base.utils.DeviceUtils
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.math.BigInteger
import java.net.InetSocketAddress
import java.security.MessageDigest
import java.util.concurrent.CopyOnWriteArrayList
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowBuild

@Implements(GLES20::class)
class ShadowRenderer {
    companion object {
        var renderer: String? = null

        @JvmStatic
        @Implementation
        fun glGetString(name: Int): String? = renderer
    }
}

@RunWith(RobolectricTestRunner::class)
class DeviceLevelToolsTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The place where a fetched config is expected to land; tests also plant a file or a folder
     * here.
     */
    private val cacheFile = File(app.filesDir, "fun_base/fpx_deviceLevel.json")
    /**
     * The server's thread appends to this list while the test thread reads it, which is why a
     * copy-on-write list is used.
     */
    private val queries = CopyOnWriteArrayList<String>()
    private var answer = ""
    private lateinit var server: HttpServer

    @Before
    fun setUp() {
        FunSdk.init(app)
        // Port 0 picks a free port, and settings() reads the real port back.
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/sdkapi/config") { exchange ->
            queries += exchange.requestURI.rawQuery
            val body = answer.toByteArray()
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
    }

    @After
    fun tearDown() = server.stop(0)

    private fun device(model: String, memoryMb: Long) {
        ShadowBuild.setModel(model)
        val manager = app.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // shl 20 turns MB into bytes, so 2048 becomes 2147483648, which getMemory divides back to
        // 2048.
        shadowOf(manager).setMemoryInfo(ActivityManager.MemoryInfo().apply { totalMem = memoryMb shl 20 })
    }

    /**
     * Later pairs override the base map, so settings("package_id" to "") blanks the package id.
     */
    private fun settings(vararg pairs: Pair<String, String>) = JSONObject(
        mapOf(
            "url" to "http://127.0.0.1:${server.address.port}/", "app_id" to "game1",
            "package_id" to "com.example.game", "device_level_app_key" to "key1"
        ) + pairs
    )

    private fun updateTime() = app.getSharedPreferences("fun_sdk_pref", 0)
        .getLong("base_device_level_update_time", 0)

    @Test
    fun bundledRulesRateTheDevice() {
        // With the bundled rules, the model Pixel-7 rates High even at 2048 MB, while for the
        // model robolectric only the memory changes the result.
        device("Pixel-7", 2048)
        assertEquals(DeviceLevel.High, DeviceLevelTools().getDeviceLevel())
        device("robolectric", 5121)
        assertEquals(DeviceLevel.High, DeviceLevelTools().getDeviceLevel())
        device("robolectric", 4096)
        assertEquals(DeviceLevel.Middle, DeviceLevelTools().getDeviceLevel())
        device("robolectric", 2048)
        assertEquals(DeviceLevel.VeryLow, DeviceLevelTools().getDeviceLevel())
        device("robolectric", 0)
        assertEquals(DeviceLevel.Undefined, DeviceLevelTools().getDeviceLevel())

        // Once this file exists the test expects it to be read: with a non-number in its memory
        // list, 2048 MB gives Undefined instead of VeryLow.
        cacheFile.writeText("""{"rule":["memory"],"memory":[8,"x",4,3]}""")
        device("robolectric", 2048)
        assertEquals(DeviceLevel.Undefined, DeviceLevelTools().getDeviceLevel())
    }

    @Test
    @Config(shadows = [ShadowRenderer::class])
    fun gpuAndMemoryGiveTheLowerLevel() {
        device("robolectric", 8192)
        ShadowRenderer.renderer = "Adreno (TM) 640"
        assertEquals(DeviceLevel.High, DeviceLevelTools().getDeviceLevel())
        // Memory stays the same, and only the renderer moves the expected result from High to Low.
        ShadowRenderer.renderer = "Mali-G52"
        assertEquals(DeviceLevel.Low, DeviceLevelTools().getDeviceLevel())
    }

    @Test
    fun initFetchesSignedConfigOncePerInterval() {
        device("Test-Phone", 0)
        // The model Test-Phone is expected to match the key "Test Phone".
        answer = """{"code":0,"data":{"rule":["device_type"],"device_type":{"Test Phone":5}}}"""
        val tools = DeviceLevelTools()
        tools.init(settings())
        // Waits up to 100 x 50 ms = 5 s for the stored update time, which shows that the fetch
        // finished.
        for (i in 0 until 100) if (updateTime() == 0L) Thread.sleep(50)

        // The signed text is game, app_id, package_id, os and version joined in that order, then
        // the app key; game repeats app_id.
        val sign = MessageDigest.getInstance("MD5")
            .digest("game1game1com.example.gameandroid1.0.0key1".toByteArray())
        assertEquals(
            listOf(
                "game=game1&app_id=game1&package_id=com.example.game&os=android&version=1.0.0" +
                    "&signature=" + BigInteger(1, sign).toString(16).padStart(32, '0')
            ),
            queries
        )
        assertEquals(DeviceLevel.VeryHigh, tools.getDeviceLevel())
        // The fetched level is also written, in lower case, to the shared DeviceInfo.
        assertEquals("veryhigh", DeviceUtils.getDeviceInfo().deviceGrade)
        // A fresh instance also gets VeryHigh, so the fetched rules outlive the object that
        // fetched them.
        assertEquals(DeviceLevel.VeryHigh, DeviceLevelTools().getDeviceLevel())

        // A second init within the interval must not send another query.
        tools.init(settings())
        Thread.sleep(300)
        assertEquals(1, queries.size)
    }

    @Test
    fun initFetchesAgainWhenCacheWriteFails() {
        device("Pixel 7", 0)
        // Turning the cache path into a folder means no file can be written there.
        cacheFile.mkdirs()
        answer = """{"code":0,"data":{"rule":["device_type"],"device_type":{"Pixel 7":5}}}"""
        repeat(2) {
            DeviceLevelTools().init(settings())
            Thread.sleep(300)
        }
        // Both inits query and no update time is stored, so a failed write does not start the
        // interval.
        assertEquals(2, queries.size)
        assertEquals(0L, updateTime())
    }

    @Test
    fun initKeepsConfigWhenRefusedOrIncomplete() {
        device("Pixel 7", 0)
        // An error code and a reply with empty rules must both leave the bundled rating in place.
        for (refusal in listOf("""{"code":1,"msg":"bad signature"}""", """{"code":0,"data":{"rule":[]}}""")) {
            answer = refusal
            val tools = DeviceLevelTools()
            tools.init(settings())
            Thread.sleep(300)
            assertEquals(DeviceLevel.High, tools.getDeviceLevel())
        }
        assertEquals(2, queries.size)
        assertFalse(cacheFile.exists())
        assertEquals(0L, updateTime())

        // With an empty package id, init sends no request at all.
        DeviceLevelTools().init(settings("package_id" to ""))
        Thread.sleep(300)
        assertEquals(2, queries.size)
    }
}
