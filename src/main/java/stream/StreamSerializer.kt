package stream

import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.decodeFromStream
import java.io.InputStream

/**
 * Decodes a response body into its model with the given Json configuration.
 */
object StreamSerializer {
    @OptIn(ExperimentalSerializationApi::class)
    fun <T> serialize(json: Json, serializer: DeserializationStrategy<T>, inputStream: InputStream): T =
        json.decodeFromStream(serializer, inputStream)
}
