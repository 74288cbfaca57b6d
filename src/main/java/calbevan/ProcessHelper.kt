/*
 * Finds the current process name, from the platform on API 28 and later and otherwise from
 * /proc/self/cmdline, then compares it with the package name.
 */
package calbevan

import android.app.Application
import android.content.Context
import android.os.Build
import java.io.File

object ProcessHelper {

    fun getProcessName(context: Context): String? {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // A null name here falls through to the /proc read.
            Application.getProcessName()?.let { return it }
        }
        return runCatching {
            // Strips whitespace and NUL characters from both ends; a read failure or an empty
            // result gives null.
            File("/proc/self/cmdline").readText().trim { it <= ' ' || it == '\u0000' }
        }.getOrNull()?.takeIf { it.isNotEmpty() }
    }

    /**
     * A process whose name cannot be read counts as the main one.
     */
    fun isMainProcess(context: Context): Boolean {
        val name = getProcessName(context) ?: return true
        return name == context.packageName
    }
}
