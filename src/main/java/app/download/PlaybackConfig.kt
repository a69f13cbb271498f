/*
 * Groups the value types that describe a playback: endpoints and their stream format, sessions,
 * heartbeat, seek position, analytics, licence and ad settings. Most are plain data holders. The
 * logic sits in ManifestFormat, which reads a manifest URL's path to pick a format.
 * StreamFormat.createFromManifest then stores that format's name and the DRM type's name as
 * transport and protection.
 */
package app.download

import com.sky.core.player.sdk.data.DrmType
import java.net.MalformedURLException
import java.net.URL

class PlaybackConfig {

    /**
     * Both fields are var, so a config can be repointed after construction; its equals and
     * hashCode follow the current values.
     */
    data class EndpointConfig(
        var endpoints: List<Endpoint>,
        var format: StreamFormat,
    )

    data class Endpoint(
        val url: String,
        val adsUrl: String? = null,
        val name: String,
        val priority: Int? = null,
        val original: Boolean = true,
    )

    data class StreamFormat(
        val transport: String,
        val protection: String = cl.i_2.a(20686),
        val vCodec: VideoCodec = VideoCodec.Unknown,
        val aCodec: AudioCodec = AudioCodec.Unknown,
        val container: String = cl.i_2.a(20686),
        val colorSpace: VideoColorSpace = VideoColorSpace.Unknown,
    ) {
        companion object Factory {
            /**
             * Only transport and protection are filled; codecs, colour space and container keep
             * their defaults. An invalid or unrecognised URL makes fromManifestUrl throw
             * IllegalArgumentException, which passes straight out of here.
             */
            fun createFromManifest(
                manifestUrl: String,
                drmType: com.sky.core.player.sdk.data.DrmType = com.sky.core.player.sdk.data.DrmType.None,
            ): StreamFormat {
                return StreamFormat(
                    transport = ManifestFormat.fromManifestUrl(manifestUrl).name,
                    protection = drmType.name,
                )
            }
        }
    }

    sealed class StreamSession {
        abstract val streamUrl: String
        abstract val adsUrl: String?

        data class ActiveSession(
            override val streamUrl: String,
            override val adsUrl: String? = null,
        ) : StreamSession()

        /**
         * Keeps the ActiveSession it continues alongside its own URLs; resultCode is var and can
         * be updated after creation.
         */
        data class ResumedSession(
            override val streamUrl: String,
            override val adsUrl: String?,
            val originalSession: ActiveSession,
            var resultCode: Int,
        ) : StreamSession()
    }


    enum class VideoColorSpace {
        PQ, DisplayHDR, HDR10, HDR10Plus, DolbyVision, HLG, SLHDR1, SDR, Unknown
    }


    enum class AudioCodec {
        PCM,
        DolbyE,
        WMA9,
        AAC,
        Atmos,
        AC3,
        EAC3,
        Unknown
    }

    enum class VideoCodec {
        AVCI,
        DVCPRO100,
        IMX50,
        H264,
        H265,
        WMV,
        Unknown,
    }

    data class HeartbeatConfig(
        val url: String,
        val frequency: Int,
        val allowedMissed: Int,
    )

    data class SeekPosition(
        val positionMS: Long,
    )

    data class AnalyticsConfig(
        val comscore: UserContent?,
        val conviva: UserId?,
        val freewheel: AdCompatibilityParams?,
    )

    data class UserContent(
        val userId: String,
        val contentId: String,
    )

    data class UserId(
        val userId: String,
    )

    data class AdCompatibilityParams(
        val userId: String?,
        val contentId: String?,
        val adCompatibilityEncodingProfile: String?,
        val adCompatibilityLegacyVodSupport: Boolean?,
    )

    /**
     * PDL shares mp4 with MP4 but is never returned by fromManifestUrl, which has no branch for
     * it.
     */
    enum class ManifestFormat(val extension: String) {
        HLS("m3u8"),
        DASH("mpd"),
        MP4("mp4"),
        HSS("manifest"),
        PDL("mp4");

        companion object Factory {
            fun fromManifestUrl(manifestUrl: String): ManifestFormat {
                val manifestPath = try {
                    URL(manifestUrl).path
                } catch (exception: MalformedURLException) {
                    throw IllegalArgumentException(cl.i_2.a(7835) + manifestUrl, exception)
                }
                // The format is told by the last dot-separated part of the path
                val fileExtension = manifestPath.split(cl.i_2.a(7833)).last()

                // Checks use contains, ignoring case, in this fixed order, and the first match
                // wins: a last part of M3U8 gives HLS, and one holding both mpd and mp4 gives
                // DASH. Reordering the branches changes results.
                return when {
                    fileExtension.contains(HLS.extension, ignoreCase = true) -> HLS
                    fileExtension.contains(DASH.extension, ignoreCase = true) -> DASH
                    fileExtension.contains(MP4.extension, ignoreCase = true) -> MP4
                    fileExtension.contains(HSS.extension, ignoreCase = true) -> HSS
                    else -> throw IllegalArgumentException(cl.i_2.a(7834) + fileExtension)
                }
            }
        }
    }

    data class LicenseRequest(
        val type: DrmType,
        val assetId: String? = null,
        val licenceToken: String?,
        val userId: String?,
        val licenceAcquisitionUrl: String? = null,
        val contentReference: String? = null,
        val deviceId: String? = null,
    )

    data class AdSettings(
        val daiPreRollEnabled: Boolean? = null,
        val daiMidRollEnabled: Boolean? = null,
    )

    enum class ProtectionType{
        DTVR,
        DCR,
        None
    }
}
