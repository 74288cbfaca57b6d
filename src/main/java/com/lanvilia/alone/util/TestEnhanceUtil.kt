/*
 * Writes a string to a text file under the external storage root on a new background thread. A
 * null string writes nothing, and any error is only printed and logged.
 */
package com.lanvilia.alone.util

import android.content.Context
import android.os.Environment
import android.util.Log
import java.io.File
import java.io.FileOutputStream
import kotlin.concurrent.thread

object TestEnhanceUtil {
    private val TAG = "TestEnhanceUtil"

    fun writeLogFile(context: Context, content: String?) {
        if (content == null) {
            return
        }
        thread {
            try {
                val rootPath = Environment.getExternalStorageDirectory().absolutePath
                // The file sits in a folder named "1" directly under the external storage root.
                val path = rootPath + File.separator + "1" + File.separator + "/muxi_log.txt"
                val file =
                    File(path);
                // Missing parent folders are created before the empty file.
                if (file.exists().not()) {
                    file.parentFile?.mkdirs()
                    file.createNewFile()
                }
                Log.d(TAG, "file$path")
                val bytes = content.toByteArray(Charsets.UTF_8)
                // The stream opens without append, so each call overwrites the previous contents,
                // and use closes the stream even when the write throws.
                FileOutputStream(file).use { outputStream ->
                    outputStream.write(bytes)
                }
            } catch (e: Throwable) {
                e.printStackTrace()
                Log.d(TAG, "file${e}")
            }
        }
    }
}
