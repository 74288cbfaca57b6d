package calbevan

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.lanvilia.alone.util.LogViewerActivity
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Collects the game's SAL logs in a file and shows them in LogViewerActivity.
 */
object LogUploader {
    private const val LOG_DIR = "sal_log"
    private const val LOG_FILE = "sal.log"
    private const val SUMMARY_CHARS = 20000

    private fun logFile(context: Context): File = File(File(context.filesDir, LOG_DIR), LOG_FILE)

    @Synchronized
    fun writeLog(context: Context, msg: String) {
        val file = logFile(context)
        file.parentFile?.mkdirs()
        val time = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Date())
        file.appendText("[$time] $msg\n")
    }

    /**
     * Shows the latest part of the collected log, the last SUMMARY_CHARS characters.
     */
    fun upload(activity: Activity) {
        val file = logFile(activity)
        val text = if (file.exists()) file.readText() else ""
        val intent = Intent(activity, LogViewerActivity::class.java)
        intent.putExtra("log_summary", text.takeLast(SUMMARY_CHARS))
        activity.startActivity(intent)
    }
}
