/*
 * Gathers per-request header values from the channel key, the device id and the installed version
 * name, all read through the application held by ContextSource.
 */
package calbevan

import com.velnelia.cgcore.provider.DeviceProvider

/**
 * The common headers of every request to the game server.
 */
object ExtraParams {
    fun asMap(): Map<String, String> {
        val app = ContextSource.getApplication()
        // A failed package lookup or a missing version name gives an empty appVersion instead of
        // an error.
        val versionName = runCatching {
            app.packageManager.getPackageInfo(app.packageName, 0).versionName
        }.getOrNull()
        return mapOf(
            "channel" to ChannelInfo.getKey(),
            "deviceId" to DeviceProvider.getDeviceId(app),
            "appVersion" to (versionName ?: "")
        )
    }
}
