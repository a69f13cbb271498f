package com.sky.core.player.addon.common.metadata

/**
 * Represents an InteractiveFile extension file.
 */
data class InteractiveFile(
    var jsUrl: String? = null, var apiFramework: String? = null, var browserOptional: String? = null
)
