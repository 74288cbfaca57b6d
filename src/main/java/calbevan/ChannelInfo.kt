package calbevan

/**
 * The channel this build is published on.
 */
object ChannelInfo {
    private const val CHANNEL_KEY = "taptap"

    fun getKey(): String = CHANNEL_KEY
}
