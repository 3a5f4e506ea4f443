/*
 * Robolectric checks of version printing, of how BiProxy routes track through its log agent, and
 * of DeviceLevel code lookup. ShadowLog is used to see what was written under each tag.
 */
package com.`milavia`.sdk.base

import com.`milavia`.sdk.base.proxy.BiProxy
import com.`milavia`.sdk.base.tools.DeviceLevel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class SdkJobsTest {
    private fun messages(tag: String) = ShadowLog.getLogsForTag(tag).map { it.msg }

    @Test
    fun versionPrintLogsBothModules() {
        kg.sdk.community.Version.print()
        kg.sdk.tools.Version.print()
        // Expects exactly these two lines, the community module first, under the tag
        // sdk-log-version.
        assertEquals(
            listOf(
                "module: sdk-community; sdkVersion: 25.2.0; gcid: 87e9ba8c4a8921ef0d8ceba1568d1f1846c0fc7e",
                "module: sdk-tools; sdkVersion: 25.2.1; gcid: 2da91976ecd297f65e54b2a70e3565024ba56b73"
            ),
            messages("sdk-log-version")
        )
    }

    @Test
    fun biProxyTracksOnlyThroughItsAgent() {
        BiProxy.track("start", "app", mapOf("a" to 1))
        // With no agent set, track writes nothing under FunSdk.
        assertEquals(emptyList<String>(), messages("FunSdk"))

        BiProxy.setLogAgent(BiProxy.ILogAgent())
        BiProxy.track("start", "app", mapOf("a" to 1))
        // The base ILogAgent logs through FunLog, and the map prints through its toString as
        // {a=1}.
        assertEquals(listOf("BiProxy::track > app:start -> {a=1}"), messages("FunSdk"))

        val received = mutableListOf<Any?>()
        BiProxy.setLogAgent(object : BiProxy.ILogAgent() {
            override fun track(evtName: String, tag: String, details: Map<String, Any>?) {
                received.addAll(listOf(evtName, tag, details))
            }
        })
        BiProxy.track("pay", "shop", mapOf("sum" to 5))
        assertEquals(listOf("pay", "shop", mapOf("sum" to 5)), received)
        // The overriding agent receives the raw arguments and logs nothing, so the count stays at
        // the one earlier line.
        assertEquals(1, messages("FunSdk").size)
    }

    @Test
    fun getLevelMapsCodesAndFallsBackToDef() {
        assertEquals(DeviceLevel.Middle, DeviceLevel.getLevel(3))
        assertEquals(DeviceLevel.High, DeviceLevel.getLevel(9, DeviceLevel.High))
        // The second call passes High as the fallback for code 9.
        assertEquals(DeviceLevel.Undefined, DeviceLevel.getLevel(-1))
    }
}
