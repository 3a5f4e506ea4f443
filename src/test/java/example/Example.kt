/*
 * Runs the SDK once the way an app would, printing results instead of asserting; system properties
 * choose the server, app key, model and memory. FunSdk.init comes first because the device reads
 * need the app context. The bundled config is kept so the code can notice when init's background
 * fetch replaces it.
 */
package example

import android.app.ActivityManager
import android.content.Context
import com.`milavia`.sdk.base.FunSdk
import com.`milavia`.sdk.base.proxy.BiProxy
import com.`milavia`.sdk.base.tools.DeviceLevelTools
import com.`milavia`.sdk.base.utils.DeviceUtils
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild

/**
 * Runs every job of the SDK as an app would, with Robolectric as the Android host:
 * mvn -B -q test -Dtest=Example [-Durl=http://127.0.0.1:<port>/ -DappKey=<key>] [-Dmodel=…] [-DmemoryMb=…]
 */
@RunWith(RobolectricTestRunner::class)
class Example {
    @Test
    fun run() {
        val app = RuntimeEnvironment.getApplication()
        FunSdk.init(app)

        kg.sdk.community.Version.print()
        kg.sdk.tools.Version.print()

        println("track before setLogAgent (logs nothing):")
        BiProxy.track("level_start", "game", mapOf("level" to 1))
        println("track after setLogAgent:")
        BiProxy.setLogAgent(BiProxy.ILogAgent())
        BiProxy.track("level_start", "game", mapOf("level" to 1))

        // The host's part: the emulated device's model and total memory.
        ShadowBuild.setModel(System.getProperty("model", "Pixel 7"))
        val manager = app.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val memoryMb = System.getProperty("memoryMb", "6144").toLong()
        // The default of 6144 MB becomes 6442450944 bytes, which getMemory reads back as 6144.
        shadowOf(manager).setMemoryInfo(ActivityManager.MemoryInfo().apply { totalMem = memoryMb shl 20 })

        val tools = DeviceLevelTools.getInstance()
        val bundled = tools.getConfig()
        // This level is rated before init, from the bundled rules alone.
        println("device level from the bundled config: ${tools.getDeviceLevel()}")

        tools.init(
            JSONObject()
                .put("url", System.getProperty("url", ""))
                .put("app_id", "example_game")
                .put("package_id", "com.milavia.example")
                .put("device_level_app_key", System.getProperty("appKey"))
        )
        // Waits up to 50 x 100 ms = 5 s for getConfig to return a different object, compared by
        // identity. If it never changes, the loop simply runs out and the bundled result is
        // printed.
        for (i in 0 until 50) if (tools.getConfig() === bundled) Thread.sleep(100)
        println("device level after init: ${tools.getDeviceLevel()}")
        println("deviceGrade: ${DeviceUtils.getDeviceInfo().deviceGrade}")
        println("config in use: ${tools.getConfig()}")
    }
}
