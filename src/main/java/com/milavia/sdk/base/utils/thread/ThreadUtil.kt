/*
 * Runs work on one shared cached pool that adds threads as needed, so submitted tasks run
 * concurrently and in no set order.
 */
package com.`milavia`.sdk.base.utils.thread

import com.`milavia`.sdk.base.log.FunLog
import java.util.concurrent.Executors

object ThreadUtil {
    private val executor = Executors.newCachedThreadPool()

    @JvmStatic
    fun exec(runnable: Runnable) {
        executor.execute(runnable)
    }

    /**
     * Runs catchRun and logs anything it throws.
     */
    abstract class CatchRunnable : Runnable {
        override fun run() {
            try {
                catchRun()
            } catch (e: Throwable) {
                FunLog.e("ThreadUtil|CatchRunnable", e)
            }
        }

        abstract fun catchRun()
    }
}
