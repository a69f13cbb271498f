/*
 * Models a video ads configuration response read and written with kotlinx.serialization, where two
 * fields need custom handling. The live preroll holder keeps its JSON subtree as raw text on read
 * and parses that text back into a JSON element on write, so it works only with JSON encoders and
 * decoders. Each slot parameter value may be either a string or a string-to-string map. The
 * SlotParameter serializer tries the map form first and falls back to the string form, and on
 * write it delegates to the serializer of the concrete subtype.
 */
package com.sky.core.player.addon.common.playout

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonEncoder
import strings.StringDecoder

/**
 * A class which represents the json format of a video ads configuration response.
 */
@Serializable
data class VideoAdsConfigurationResponse(
    val mtConfig: String? = null,
    val baseUrlIpv4: String,
    val baseUrlIpv6: String,
    val globalParameters: Map<String, String>,
    val keyValues: Map<String, String>,
    var slotParameters: Map<String, SlotParameter>? = null,
    val livePrerollJson: LivePrerollJsonHolder? = null,
) {

    //This type allows JSON to be kept as provided instead of being serialized as a string.
    @Serializable(with = LivePrerollJsonHolderSerializer::class)
    data class LivePrerollJsonHolder(
        val livePrerollJson: String,
    )

    /**
     * Needs the Json format on both paths; any other decoder or encoder makes the cast fail and
     * error throws IllegalStateException.
     */
    object LivePrerollJsonHolderSerializer : KSerializer<LivePrerollJsonHolder> {
        override val descriptor: SerialDescriptor = buildClassSerialDescriptor(LivePrerollJsonHolder::class.simpleName!!) {
            element(StringDecoder.decode(2872), String.serializer().descriptor)
        }

        /**
         * Any JSON value is accepted and kept as its JSON text, e.g. the object {"a":1} is stored
         * as {"a":1}, and a JSON string keeps its surrounding quotes.
         */
        override fun deserialize(decoder: Decoder): LivePrerollJsonHolder {
            // Cast to JsonDecoder
            val jsonDecoder = decoder as? JsonDecoder ?: error(StringDecoder.decode(10079))

            // Decode the raw JSON element
            val jsonElement = jsonDecoder.decodeJsonElement()

            // Just return the raw JSON string
            return LivePrerollJsonHolder(livePrerollJson = jsonElement.toString())
        }

        /**
         * Json.parseToJsonElement throws if the stored text is not valid JSON, so a holder built
         * by hand must contain well-formed JSON, as text from deserialize always is.
         */
        override fun serialize(encoder: Encoder, value: LivePrerollJsonHolder) {
            // Cast to JsonEncoder
            val jsonEncoder = encoder as? JsonEncoder ?: error(StringDecoder.decode(10082))
            // Write the stored JSON back as a JSON element
            jsonEncoder.encodeJsonElement(Json.parseToJsonElement(value.livePrerollJson))
        }
    }

    @Serializable(with = SlotParameter.SlotParameterSerializer::class)
    sealed class SlotParameter {
        /**
         * Encoded as a bare JSON string, with no type tag.
         */
        @Serializable(with = StringParameterSerializer::class)
        data class StringParameter(val value: String) : SlotParameter()

        /**
         * Encoded as a plain string-to-string object, with no type tag.
         */
        @Serializable(with = MapParameterSerializer::class)
        data class MapParameter(val value: Map<String, String>): SlotParameter()

        object StringParameterSerializer : KSerializer<SlotParameter.StringParameter> {
            override val descriptor = String.serializer().descriptor

            override fun deserialize(decoder: Decoder): SlotParameter.StringParameter {
                val string = decoder.decodeString()
                return SlotParameter.StringParameter(string)
            }

            override fun serialize(encoder: Encoder, value: SlotParameter.StringParameter) {
                encoder.encodeString(value.value)
            }
        }

        object MapParameterSerializer : KSerializer<SlotParameter.MapParameter> {
            override val descriptor = MapSerializer(String.serializer(), String.serializer()).descriptor

            override fun deserialize(decoder: Decoder): SlotParameter.MapParameter {
                val map = decoder.decodeSerializableValue(MapSerializer(String.serializer(), String.serializer()))
                return SlotParameter.MapParameter(map)
            }

            override fun serialize(encoder: Encoder, value: SlotParameter.MapParameter) {
                encoder.encodeSerializableValue(MapSerializer(String.serializer(), String.serializer()), value.value)
            }
        }

        object SlotParameterSerializer : KSerializer<SlotParameter> {

            /**
             * The descriptor names both shapes as elements, but serialize and deserialize never
             * encode or decode by element index.
             */
            override val descriptor = buildClassSerialDescriptor(StringDecoder.decode(14679)) {
                element(StringDecoder.decode(31557), String.serializer().descriptor)
                element(StringDecoder.decode(31558), MapSerializer(String.serializer(), String.serializer()).descriptor)
            }

            /**
             * Because neither subtype writes a tag, the order of attempts decides the type: the
             * map form is tried before the string form.
             */
            override fun deserialize(decoder: Decoder): SlotParameter {
                if (decoder is JsonDecoder) {
                    // The element is read once and then decoded from memory twice, so a failed map
                    // attempt does not consume input the string attempt needs. Example: {"k":"v"}
                    // gives MapParameter(k to v), while "abc" fails as a map and becomes
                    // StringParameter("abc").
                    val element = decoder.decodeJsonElement()
                    return try {
                        decoder.json.decodeFromJsonElement(MapParameterSerializer, element)
                    } catch (e: Exception) {
                        decoder.json.decodeFromJsonElement(StringParameterSerializer, element)
                    }
                }
                // With a non-JSON decoder, both attempts run on the same decoder, and the string
                // attempt starts after the failed map attempt.
                return try {
                    // Attempt to deserialize as a map
                    decoder.decodeSerializableValue(MapParameterSerializer)
                } catch (e: Exception) {
                    // If it fails, deserialize as a string
                    decoder.decodeSerializableValue(StringParameterSerializer)
                }
            }

            /**
             * The when covers both subtypes of the sealed class, so a new subtype needs a branch
             * here, and a matching attempt in deserialize to be read back.
             */
            override fun serialize(encoder: Encoder, value: SlotParameter) {
                when (value) {
                    is SlotParameter.StringParameter -> encoder.encodeSerializableValue(StringParameterSerializer, value)
                    is SlotParameter.MapParameter -> encoder.encodeSerializableValue(MapParameterSerializer, value)
                }
            }
        }
    }
}
