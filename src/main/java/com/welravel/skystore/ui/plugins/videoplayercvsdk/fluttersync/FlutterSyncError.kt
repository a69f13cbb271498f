/*
 * Represents failures as a sealed hierarchy carrying a message and a code. The four data classes
 * pass errorMessage up as message, and each defaults code to a decoded string with its own id.
 * UnknownError has a fixed decoded message and keeps the base default code.
 */
package com.welravel.skystore.ui.plugins.videoplayercvsdk.fluttersync

import strings.StringDecoder

// --------------------
// Sealed Error Types
// --------------------
sealed class FlutterSyncError(
    val message: String,
    open val code: String = StringDecoder.decode(9476)
) {

    data class NetworkError(
        private val errorMessage: String,
        override val code: String = StringDecoder.decode(17825)
    ) : FlutterSyncError(errorMessage, code)

    data class PlaybackError(
        private val errorMessage: String,
        override val code: String = StringDecoder.decode(17538)
    ) : FlutterSyncError(errorMessage, code)

    data class TimeoutError(
        private val errorMessage: String,
        override val code: String = StringDecoder.decode(17549)
    ) : FlutterSyncError(errorMessage, code)

    data class DecodeError(
        private val errorMessage: String,
        override val code: String = StringDecoder.decode(17570)
    ) : FlutterSyncError(errorMessage, code)

    data object UnknownError : FlutterSyncError(StringDecoder.decode(17519))
}
