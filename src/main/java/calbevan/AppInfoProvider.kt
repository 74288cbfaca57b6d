package calbevan

import androidx.core.content.pm.PackageInfoCompat

/**
 * Version of the installed app, read from its PackageInfo.
 */
object AppInfoProvider {
    class AppInfo(val agentVersion: Long, val versionName: String?)

    fun current(): AppInfo {
        val context = ContextSource.appContext()
        val info = context.packageManager.getPackageInfo(context.packageName, 0)
        return AppInfo(PackageInfoCompat.getLongVersionCode(info), info.versionName)
    }
}
