/*
 * Holds the scheme and port used to build every cap instructions request URL.
 */
package com.sky.core.player.sdk.remoteconfiguration.cdncapinstructions

import strings.StringDecoder

data class CdnConnectionSettings(
    val port: Int = 443,
    val scheme: String = StringDecoder.decode(24591),
)
