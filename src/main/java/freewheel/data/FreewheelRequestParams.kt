/*
 * Builds a Freewheel ad request URL from one of two sources: the static Freewheel config together
 * with a playout response, or a video ads configuration response. Each secondary constructor sets
 * baseUrl and fills three maps: params, extraParams and adSlots. buildUrl then joins baseUrl with
 * the encoded maps, leaving out excludedKeys. The maps are public and mutable, so entries added
 * after construction still reach buildUrl.
 */
package freewheel.data

import com.sky.core.player.addon.common.internal.util.URLEncoder2 as URLEncoder
import com.sky.core.player.addon.common.playout.CommonPlayoutResponseData
import com.sky.core.player.addon.common.playout.VideoAdsConfigurationResponse
import com.sky.core.player.addon.common.playout.flattenNestedConfig
import com.sky.core.player.sdk.addon.freewheel.FreewheelConfig
import strings.StringDecoder

/**
 * The primary constructor sets only the encoder and timeout, leaving the default baseUrl and empty
 * maps for the secondary constructors to fill.
 */
internal class FreewheelRequestParams(
    private val urlEncoder: URLEncoder,
    val timeout: Long
) {
    var baseUrl: String = StringDecoder.decode(22958)
    val params: MutableMap<String, String> = mutableMapOf()
    val extraParams: MutableMap<String, String> = mutableMapOf()
    val adSlots: MutableMap<String, VideoAdsConfigurationResponse.SlotParameter> = mutableMapOf()

    constructor(configData: FreewheelConfig, timeout: Long, playoutResponseData: CommonPlayoutResponseData, urlEncoder: URLEncoder) : this(urlEncoder, timeout) {
        // A missing userId falls back to missingValue both in params and in the extraParams pair
        // below.
        val userId = playoutResponseData.thirdPartyData?.freewheel?.userId

        val formattedFlags = configData.flags.let { flags ->
            if (flags.isNullOrEmpty()) {
                StringDecoder.decode(22964)
            } else {
                // Each non-empty leading flag gets the separator prefix before it.
                val finalFlagString = StringBuilder()
                // dropLastWhile removes trailing empty pieces left by a trailing separator, so
                // they add no empty flag.
                val flagsSplit = flags.split(Regex(StringDecoder.decode(22965)))
                    .dropLastWhile { it.isEmpty() }
                    .toTypedArray()
                for (flag in flagsSplit) {
                    finalFlagString.append(StringDecoder.decode(22966))
                    finalFlagString.append(flag)
                }
                finalFlagString.toString()
            }
        }

        // When the config has no mediator, a decoded default follows the query mark.
        baseUrl = configData.server + "?${configData.mediator ?: StringDecoder.decode(22967)}"

        val missingValue = StringDecoder.decode(22971)
        params[StringDecoder.decode(22968)] = StringDecoder.decode(22969)
        params[StringDecoder.decode(22970)] = configData.profile
        params[StringDecoder.decode(22972)] = playoutResponseData.thirdPartyData?.freewheel?.contentId ?: missingValue
        params[StringDecoder.decode(22973)] = configData.networkId
        params[StringDecoder.decode(22974)] = userId ?: missingValue
        params[StringDecoder.decode(22975)] = formattedFlags
        params[StringDecoder.decode(22976)] = configData.deviceType
        params[StringDecoder.decode(22977)] = StringDecoder.decode(22978)

        // The two values are joined by a colon, so networkId "123" with no userId gives "123:"
        // followed by missingValue.
        extraParams[StringDecoder.decode(22979)] = "${configData.networkId}:${userId ?: missingValue}"
    }

    constructor(vacResponse: VideoAdsConfigurationResponse, timeout: Long, urlEncoder: URLEncoder) : this(urlEncoder, timeout) {
        // Entries are copied as given; when slotParameters is null, adSlots stays empty.
        baseUrl = vacResponse.baseUrlIpv4

        params.putAll(vacResponse.globalParameters)
        extraParams.putAll(vacResponse.keyValues)
        vacResponse.slotParameters?.let {
            adSlots.putAll(it)
        }
    }

    fun buildUrl(): String {
        // Parts are appended in a fixed order: params, extraParams, then adSlots flattened without
        // key prefixes for nested objects.
        return StringBuilder(baseUrl)
            .append(urlEncoder.encodeMap(params, excludedKeys))
            .append(StringDecoder.decode(22980))
            .append(urlEncoder.encodeMap(extraParams, excludedKeys))
            .append(StringDecoder.decode(22980))
            .append(urlEncoder.encodeMap(adSlots.flattenNestedConfig(shouldPrefixKeyForNestedObjects = false), excludedKeys))
            .toString()
    }

    companion object {
        /**
         * Companion initialisers run in textual order, so this registration happens before
         * excludedKeys is decoded.
         */
        init {
            StringDecoder.register(FreewheelRequestParams::class.java, 117)
        }

        private val excludedKeys = arrayOf(StringDecoder.decode(22956))
    }
}
