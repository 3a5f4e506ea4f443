/*
 * Routes analytics events to a single agent that setLogAgent can replace. Until an agent is set,
 * track calls are silently dropped, and the base ILogAgent only writes them to the log.
 */
package com.`milavia`.sdk.base.proxy

import com.`milavia`.sdk.base.log.FunLog

/**
 * 数据分析代理
 */
object BiProxy {
    open class ILogAgent {

        open fun track(evtName: String, tag: String, details: Map<String, Any>? = null) {
            FunLog.d("BiProxy::track > {1}:{2} -> {3}", tag, evtName, details)
        }
    }

    private var sImpl: ILogAgent? = null

    @JvmStatic
    fun setLogAgent(impl: ILogAgent) {
        sImpl = impl
    }

    @JvmStatic
    fun track(eventName: String, tag: String, details: Map<String, Any>? = null) {
        sImpl?.run {
            track(eventName, tag, details)
        }
    }
}
