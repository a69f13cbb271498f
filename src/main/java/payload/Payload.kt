package payload

import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.json.Json
import stream.Stream

/**
 * Decodes a response body with the given JSON configuration; the body's text is read once and kept
 * by the stream, so a stream already checked for emptiness decodes the same text.
 */
fun <T> decodePayload(json: Json, deserializer: DeserializationStrategy<T>, stream: Stream): T =
    json.decodeFromString(deserializer, stream.body)
