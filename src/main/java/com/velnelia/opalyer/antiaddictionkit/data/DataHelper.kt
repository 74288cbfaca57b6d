/*
 * Keeps the login result as JSON in a file named CgAccountConfig.mp3 in shared Music storage, so
 * it can be read back later. listFiles looks that name up in the MediaStore audio collection and
 * returns its content URI. readConfig and updateOrInsert use that URI when one is found and
 * otherwise fall back to a direct path under the external storage Music folder. updateLoginResult
 * serializes on a background thread, drops loginPassword and writes the result. getLoginResult
 * reads synchronously and parses with CgGsonUtil. Failures are caught and either logged or turned
 * into null.
 */
package com.velnelia.opalyer.antiaddictionkit.data

import android.content.Context
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.util.Log

import com.google.gson.JsonParser
import com.velnelia.opalyer.antiaddictionkit.bean.LoginResult
import com.velnelia.opalyer.antiaddictionkit.util.CgGsonUtil
import com.velnelia.opalyer.antiaddictionkit.util.ThreadSwitchHelper

import java.io.BufferedReader
import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.OutputStream
import java.nio.charset.StandardCharsets

/**
 * 数据存储 帮助类
 */
object DataHelper {

    private const val configName = "CgAccountConfig.mp3"
    private const val configDir = "cg"

    /**
     * Returns the first matching row as EXTERNAL_CONTENT_URI with its _ID appended, so id 42 gives
     * .../audio/media/42. Returns null when no row matches, the resolver is null or the query
     * throws.
     */
    private fun listFiles(context: Context): Uri? {
        try {
            // Find the audio file with the config name.
            val projection = arrayOf(
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.DISPLAY_NAME,
                MediaStore.Audio.Media.DATE_ADDED
            )
            val selection = "${MediaStore.Audio.Media.DISPLAY_NAME}=? "

            val cr = context.contentResolver
            val mediaUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI

            val cursor =
                cr?.query(
                    mediaUri,
                    projection,
                    selection,
                    arrayOf(configName),
                    null
                   )

            cursor?.apply {
                val columnIndexID = getColumnIndexOrThrow(MediaStore.Audio.Media._ID)

                while (moveToNext()) {
                    // ID of the file
                    val id = getLong(columnIndexID)

                    // Return a URI that points to the located file.
                    val outputUri: Uri? =
                        mediaUri.buildUpon().appendPath(java.lang.Long.toString(id)).build()
                    // The first row returns here and closes the cursor before leaving, so any
                    // later rows with the same name are not visited.
                    if (outputUri != null) {
                        close()
                        return outputUri
                    }
                }
                // Reached only when the cursor has no rows.
                close()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * 获取登陆信息
     */
    fun getLoginResult(context: Context?): LoginResult? {
        if (context == null) {
            return null
        }
        System.currentTimeMillis()
        return readConfig(context)
    }


    /**
     * Reads the MediaStore copy first and falls back to the direct file. Lines are joined without
     * their line breaks, and trim removes the space padding that updateOrInsert appends. Anything
     * thrown while reading or parsing yields null.
     */
    fun readConfig(context: Context): LoginResult? {
        try {

            // apply returns from readConfig inside the block, so the file-path fallback below runs
            // only when listFiles returns null.
            listFiles(context)?.apply {
                val sb = StringBuilder()
                val bStream =
                    BufferedReader(
                        InputStreamReader(context.contentResolver.openInputStream(this))
                    )
                var line: String?
                bStream.use { _ ->
                    while (null != bStream.readLine().also { line = it }) {
                        line?.let {
                            sb.append(it)
                        }
                    }
                }
                Log.d("DataHelper", " --读取的结果长度：${sb.length}")

                return CgGsonUtil.fromJson(sb.toString().trim(), LoginResult::class.java)
            }

            // Resolves to <external storage root>/Music/CgAccountConfig.mp3, the same path
            // updateOrInsert writes to.
            val filePath =
                "${Environment.getExternalStorageDirectory().absolutePath}" + File.separator + "Music" + File.separator + configName
            val file = File(filePath)
            // A missing file means nothing has been saved yet.
            if (!file.exists()) {
                return null
            }

            val sb = StringBuilder()
            val fis = FileInputStream(file)

            val bStream = BufferedReader(InputStreamReader(fis))

            var line: String?
            bStream.use { _ ->
                while (null != bStream.readLine().also { line = it }) {
                    line?.let {
                        sb.append(it)
                    }
                }
            }

            Log.d("DataHelper", " --读取的结果长度：${sb.length}")

            return CgGsonUtil.fromJson(sb.toString().trim(), LoginResult::class.java)
        } catch (e: Throwable) {
            return null
        }
    }


    /**
     * 更新登录信息
     */
    fun updateLoginResult(context: Context?, result: LoginResult?) {
        // A null context or result writes nothing.
        if (context == null) {
            return
        }
        if (result == null) {
            return
        }
        // The write runs off the caller's thread, so this returns before the file changes, and a
        // readConfig call made right after can still see the old content.
        ThreadSwitchHelper.getInstance().doInBackGround {
            val currentTime = System.currentTimeMillis()
            // Any app can read the shared Music folder, so the password stays out of this copy.
            val jsonData = JsonParser.parseString(CgGsonUtil.toJson(result)).asJsonObject
                .apply { remove("loginPassword") }.toString()
            updateOrInsert(context, jsonData)

            val parTime = System.currentTimeMillis() - currentTime
            Log.d("DataHelper", "更新耗时: $parTime")
        }
    }


    /**
     * Writes the JSON plus padding through the MediaStore URI when listFiles finds one, and
     * otherwise to the direct Music path. Write errors are only logged, so the caller cannot tell
     * whether the write succeeded.
     */
    fun updateOrInsert(context: Context, contentP: String) {
        var outputS: OutputStream? = null

        var content = StringBuilder()
        content.append(contentP)

        // Appends 200 spaces, so 50 characters of JSON become 250. readConfig trims them before
        // parsing.
        for (index in 0.until(200)) {
            content.append(" ")
        }

        val contentPString = content.toString()
        // Once the MediaStore write is attempted the method returns, so the direct-file branch is
        // skipped even if that write failed.
        listFiles(context)?.apply {
            try {
                // content is reset here, so the log line below prints an empty string rather than
                // the data.
                content = StringBuilder()
                val contentResolver = context.contentResolver

                // openOutputStream with no mode opens the URI in "w" mode.
                outputS = contentResolver.openOutputStream(this)

                outputS?.write(contentPString.toByteArray(StandardCharsets.UTF_8))
                outputS?.apply {
                    flush()
                    close()
                }
                Log.d("DataHelper", " --写入的结果：${content}")
            } catch (e: Throwable) {
                Log.d("DataHelper", " --写入错误")
            }
            return
        }

        var inputS: InputStream? = null

        try {
            val filePath =
                Environment.getExternalStorageDirectory().absolutePath + File.separator + "Music" + File.separator + configName

            val file = File(filePath)

            // createNewFile makes the file if it is missing. FileOutputStream then truncates any
            // existing content before writing.
            if (!file.exists()) {
                file.createNewFile()
            }
            outputS = FileOutputStream(file)

            val bufferData = contentPString.toByteArray(StandardCharsets.UTF_8)
            // Above 1024 bytes the data is copied in 1024-byte chunks, so 2300 bytes go out as
            // 1024, 1024 and 252. The bytes written match the single write in the else branch.
            if (bufferData.size > 1024) {
                inputS = ByteArrayInputStream(bufferData)
                val inputBuffer = ByteArray(1024)
                var readLength = inputS.read(inputBuffer)
                while (readLength != -1) {
                    outputS?.write(inputBuffer, 0, readLength)
                    readLength = inputS.read(inputBuffer)
                }
            } else {
                outputS?.write(bufferData)
            }


        } catch (e: Exception) {
            Log.d("DataHelper", " --file写入的的结果：$e")
        } finally {
            // Each stream is closed in its own try, so a failure closing one still lets the other
            // close.
            try {
                inputS?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            try {
                outputS?.apply {
                    flush()
                    close()
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }
}
