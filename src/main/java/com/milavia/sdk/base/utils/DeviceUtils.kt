/*
 * Reads the facts used to rate a device: the model, the GPU renderer, total RAM and the top CPU
 * clock. Every caller goes through the one DeviceInfo returned by getDeviceInfo, and its
 * deviceGrade field is a writable slot that other code fills in. getMemory needs FunSdk.init to
 * have run.
 */
package com.`milavia`.sdk.base.utils

import android.app.ActivityManager
import android.content.Context
import android.opengl.EGL14
import android.opengl.EGLConfig
import android.opengl.GLES20
import android.os.Build
import com.`milavia`.sdk.base.FunSdk
import java.io.File

object DeviceUtils {
    /**
     * Created once, so every caller reads and changes the same instance.
     */
    private val deviceInfo = DeviceInfo()

    @JvmStatic
    fun getFPCurrentTimeMillis(): Long = System.currentTimeMillis()

    @JvmStatic
    fun getDeviceInfo(): DeviceInfo = deviceInfo

    class DeviceInfo {
        var deviceGrade: String? = null

        fun getDeviceType(): String? = Build.MODEL

        /**
         * GL_RENDERER, read in a small offscreen context where this thread has none current.
         */
        fun getGPUName(): String? {
            // Using a context that is already current on this thread avoids building and tearing
            // down a second one.
            if (EGL14.eglGetCurrentContext() != EGL14.EGL_NO_CONTEXT) {
                return GLES20.glGetString(GLES20.GL_RENDERER)
            }
            val display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY)
            EGL14.eglInitialize(display, IntArray(1), 0, IntArray(1), 0)
            val configs = arrayOfNulls<EGLConfig>(1)
            // Asks for an ES2-capable config that can back an offscreen pbuffer, so no window is
            // needed.
            val attributes = intArrayOf(
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL14.EGL_SURFACE_TYPE, EGL14.EGL_PBUFFER_BIT, EGL14.EGL_NONE
            )
            EGL14.eglChooseConfig(display, attributes, 0, configs, 0, 1, IntArray(1), 0)
            val context = EGL14.eglCreateContext(
                display, configs[0], EGL14.EGL_NO_CONTEXT,
                intArrayOf(EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE), 0
            )
            // A 1x1 pbuffer is enough to make the context current.
            val surface = EGL14.eglCreatePbufferSurface(
                display, configs[0], intArrayOf(EGL14.EGL_WIDTH, 1, EGL14.EGL_HEIGHT, 1, EGL14.EGL_NONE), 0
            )
            try {
                EGL14.eglMakeCurrent(display, surface, surface, context)
                return GLES20.glGetString(GLES20.GL_RENDERER)
            } finally {
                // The context is unbound before the surface and context are destroyed, and the
                // display is terminated last.
                EGL14.eglMakeCurrent(
                    display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT
                )
                EGL14.eglDestroySurface(display, surface)
                EGL14.eglDestroyContext(display, context)
                EGL14.eglTerminate(display)
            }
        }

        /**
         * Total RAM in MB.
         */
        fun getMemory(): Long {
            val manager =
                FunSdk.getAppContext().getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val info = ActivityManager.MemoryInfo()
            manager.getMemoryInfo(info)
            // totalMem is in bytes: 6442450944 / 1048576 = 6144 MB, and the division truncates.
            return info.totalMem / (1024 * 1024)
        }

        /**
         * The highest cpuinfo_max_freq of all cores in MHz, 0 where none can be read.
         */
        fun getCPUFreq(): Long {
            // Only entries named "cpu" plus digits, such as cpu0 or cpu7, count as cores;
            // listFiles gives null when the folder can't be listed.
            val cores = File("/sys/devices/system/cpu").listFiles { f -> f.name.matches(Regex("cpu\\d+")) }
            return cores?.maxOfOrNull {
                // A core whose file is missing or is not a number counts as 0. The value is in
                // kHz, so 2841600 becomes 2841 MHz.
                File(it, "cpufreq/cpuinfo_max_freq").runCatching { readText().trim().toLong() }
                    .getOrDefault(0L)
            }?.div(1000) ?: 0L
        }
    }
}
