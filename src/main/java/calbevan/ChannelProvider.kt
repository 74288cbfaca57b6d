package calbevan

import android.content.pm.PackageManager

/**
 * Reads the channel configuration from the application's meta-data in the manifest.
 */
object ChannelProvider {

    /**
     * Returns the meta-data value for key, or null when it is absent or cannot be read.
     */
    fun read(key: String): String? {
        return runCatching {
            val app = ContextSource.getApplication()
            app.packageManager.getApplicationInfo(app.packageName, PackageManager.GET_META_DATA)
                .metaData?.get(key)?.toString()
        }.getOrNull()
    }

    fun get(key: String): String? = read(key)
}
