package com.sky.core.player.addon.common.metadata

/**
 * Represents a VAST ad.
 */
data class VastAd(
    var system: String? = null, var title: String? = null, var errorList: MutableList<String> = mutableListOf(), var impressionList: MutableList<String> = mutableListOf(), var creativeList: MutableList<LinearCreative> = mutableListOf(), var extensions: MutableList<AdExtension> = mutableListOf()
)
