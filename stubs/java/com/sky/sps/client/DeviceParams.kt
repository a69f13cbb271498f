// Stand-in for the playout-service client (com.sky.sps), which no registry serves.
package com.sky.sps.client

/** The device's playback abilities sent with a playout request. */
class DeviceParams(
    val hdcpEnabled: Boolean,
    val videoFormat: String?,
    val colourSpaces: List<String>?,
    val capabilities: List<String>?,
)
