/*
 * Holds the achievement module's settings, which here is only whether unlocking shows a toast.
 * toString renders them as JSON through the shared TapJson instance.
 */
package com.taptap.sdk.achievement.options

import androidx.annotation.Keep
import com.taptap.sdk.core.TapTapSdkBaseOptions
import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.json.TapJson
import kotlinx.serialization.Serializable
import kotlinx.serialization.serializer

@Keep
@Serializable
data class TapTapAchievementOptions(
    /**
     * true if when achievement is unlocked, it will trigger a toast, default is true
     */
    val enableToast: Boolean = true,
): TapTapSdkBaseOptions {
    override fun toString(): String {
        val encoded = try {
            val json = TapJson.json
            json.encodeToString(json.serializersModule.serializer<TapTapAchievementOptions>(), this)
        } catch (e: Exception) {
            TapLogger.loge("TapJson", throwable = e)
            null
        }
        // If encoding fails, the error is logged and null is left here, so checkNotNull throws
        // IllegalStateException rather than returning a fallback string.
        return checkNotNull(encoded)
    }
}
