/*
 * File and asset helpers that turn I/O failures into false or null instead of exceptions. File
 * failures are logged through FunLog, while a missing asset is not logged.
 */
package com.`milavia`.sdk.base.utils

import android.content.Context
import com.`milavia`.sdk.base.log.FunLog
import java.io.File
import java.io.IOException

object FunFileUtil {
    /**
     * Writes text to file. False when the write fails.
     */
    @JvmStatic
    fun writeFile(file: File, text: String): Boolean {
        return try {
            // Overwrites the whole file; a missing parent folder, or a path that is a directory,
            // ends in the catch.
            file.writeText(text)
            true
        } catch (e: IOException) {
            FunLog.e("FunFileUtil|writeFile", e)
            false
        }
    }

    @JvmStatic
    fun readFile(file: File): String? {
        return try {
            // A missing file also lands here and gives null.
            file.readText()
        } catch (e: IOException) {
            FunLog.e("FunFileUtil|readFile", e)
            null
        }
    }

    /**
     * The text of an asset, or null when it is absent.
     */
    @JvmStatic
    fun getAssetsFileContent(context: Context, path: String): String? {
        return try {
            context.assets.open(path).bufferedReader().use { it.readText() }
        } catch (e: IOException) {
            null
        }
    }

    /**
     * A folder under the app's files dir, made when absent.
     */
    @JvmStatic
    fun getFilesCacheDir(context: Context, name: String): File =
        File(context.filesDir, name).apply { mkdirs() }
}
