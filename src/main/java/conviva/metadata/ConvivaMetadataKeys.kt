/*
 * Holds the metadata key names reported to Conviva as companion-level strings, plus player-state
 * and event names taken from the Conviva SDK enums. The key variables start with no value, and the
 * companion's init block fills them through StringDecoder. Because that block lives in the
 * companion, it runs before any key can be read.
 */
package conviva.metadata

import com.conviva.sdk.ConvivaSdkConstants
import strings.StringDecoder

/** Conviva Metadata Keys */
class ConvivaMetadataKeys {
    /**
     * Kotlin runs the init block and the val initialisers below in textual order, so decodeFields
     * runs before the STATE_ and EVENT_ values are built.
     */
    companion object {
        init {
            // Sets the values of the keys declared below when the class is loaded
            StringDecoder.decodeFields(ConvivaMetadataKeys::class.java, 58)
        }

        /**
         * The keys are lateinit. Reading one that decodeFields left unset throws
         * UninitializedPropertyAccessException rather than returning null. They are var so the
         * call in the init block can assign them.
         */
        lateinit var osVersion: String
        lateinit var deviceManufacturer: String
        lateinit var deviceModel: String
        lateinit var adId: String
        lateinit var adStartTimeMs: String
        lateinit var deviceMetadata: String
        lateinit var streamId: String
        lateinit var cdnName: String
        lateinit var errorSeverity: String
        lateinit var encoderVersion: String
        lateinit var streamingProtocol: String
        lateinit var droppedFrames: String
        lateinit var VideoHeight: String
        lateinit var VideoWidth: String
        lateinit var deviceType: String
        lateinit var OS: String
        lateinit var productName: String
        lateinit var clientReportVersion: String
        lateinit var streamURL: String
        lateinit var correlationId: String
        lateinit var appName: String
        lateinit var moveEventTimeMs: String
        lateinit var IMARetrying: String
        lateinit var muted: String
        lateinit var adSessionId: String
        lateinit var errorInfoList: String
        lateinit var asAdId: String
        lateinit var vpsError: String
        lateinit var adError: String
        lateinit var vpsRecoverable: String
        lateinit var adNetworkEvents: String
        lateinit var moduleVersion: String
        lateinit var adTitle: String
        lateinit var mediaResourceURL: String
        lateinit var adDuration: String
        lateinit var positionMS: String
        lateinit var adLoadStatus: String
        lateinit var adPosition: String
        lateinit var adEventsLogs: String
        lateinit var adErrorCode: String
        lateinit var adEvent: String
        lateinit var adDucked: String
        lateinit var errorMessage: String
        // Its setter would share the JVM name setMuted with muted's; named apart.
        @set:JvmName("setIsMuted")
        lateinit var isMuted: String
        lateinit var isFatal: String
        lateinit var playerState: String
        lateinit var assetName: String
        lateinit var isLive: String
        lateinit var streamType: String
        lateinit var applicationName: String
        lateinit var timestamp: String
        lateinit var osName: String

        /**
         * Each state constant is the toString of the matching ConvivaSdkConstants.PlayerState
         * value, so its text follows whatever the SDK enum renders rather than a literal kept
         * here.
         */
        val STATE_STOPPED = ConvivaSdkConstants.PlayerState.STOPPED.toString()
        val STATE_PLAYING = ConvivaSdkConstants.PlayerState.PLAYING.toString()
        val STATE_BUFFERING = ConvivaSdkConstants.PlayerState.BUFFERING.toString()
        val STATE_PAUSED = ConvivaSdkConstants.PlayerState.PAUSED.toString()
        val STATE_UNKNOWN = ConvivaSdkConstants.PlayerState.UNKNOWN.toString()
        /**
         * The event names are built the same way from ConvivaSdkConstants.Events, with the String
         * type written out instead of inferred.
         */
        val EVENT_USER_WAIT_STARTED: String = ConvivaSdkConstants.Events.USER_WAIT_STARTED.toString()
        val EVENT_USER_WAIT_ENDED: String = ConvivaSdkConstants.Events.USER_WAIT_ENDED.toString()
    }
}
