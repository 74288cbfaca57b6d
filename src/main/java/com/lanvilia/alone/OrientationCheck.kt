/*
 * Reports landscape unless the channel value SCREEN_ORITENSION is present and differs from
 * landscape.
 */
package com.lanvilia.alone

import calbevan.ChannelProvider

internal object OrientationCheck : () -> Boolean {
    override fun invoke(): Boolean {
        val channelValue = ChannelProvider.read("SCREEN_ORITENSION") ?: "landscape"
        return channelValue == "landscape"
    }
}
