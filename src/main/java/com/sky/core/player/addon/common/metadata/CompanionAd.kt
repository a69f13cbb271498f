/*
 * Describes a companion ad by id, slot and two optional resource forms, and chooses a resource per
 * platform.
 */
package com.sky.core.player.addon.common.metadata

import strings.StringDecoder

data class CompanionAd(
    val id: String,
    var adSlotId: String? = null,
    var iFrameResource: String? = null,
    var staticResource: String? = null,
) {
    /**
     * For the platform name equal to the decoded constant, only staticResource is used, even when
     * null; other platforms prefer iFrameResource and fall back to staticResource.
     */
    fun resolveResource(platformName: String): String? {
        return if (platformName == StringDecoder.decode(15049)) {
            staticResource
        } else {
            iFrameResource ?: staticResource
        }
    }

    override fun toString(): String {
        return StringDecoder.decode(15050) + id +
            StringDecoder.decode(15051) + adSlotId +
            StringDecoder.decode(15052) + iFrameResource +
            StringDecoder.decode(15053) + staticResource + ")"
    }
}
