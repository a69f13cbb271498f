/*
 * Extension functions on Json decode values from a kotlinx.io Source and encode values to a Sink.
 * Each one wraps the stream in IoSourceJsonReader or JsonToIoStreamWriter and passes it to
 * kotlinx.serialization's internal reader and writer entry points. Each reified variant resolves a
 * serializer for T from the instance's serializersModule and then delegates to its
 * explicit-strategy counterpart, so both paths reach the same code. The file-wide suppression
 * silences opt-in usage errors for these calls.
 */
@file:Suppress("OPT_IN_USAGE_ERROR")

package app.json

import json.io.IoSourceJsonReader
import json.io.JsonToIoStreamWriter
import kotlinx.io.Sink
import kotlinx.io.Source
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.json.DecodeSequenceMode
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.internal.decodeByReader
import kotlinx.serialization.json.internal.decodeToSequenceByReader
import kotlinx.serialization.json.internal.encodeByWriter
import kotlinx.serialization.serializer

@ExperimentalSerializationApi
public inline fun <reified T> Json.decodeFromSource(source: Source): T {
    // Resolving the serializer through serializersModule lets contextual serializers registered on
    // this Json instance apply.
    return decodeFromSourceWith(serializersModule.serializer(), source)
}

@ExperimentalSerializationApi
public fun <T> Json.decodeFromSourceWith(deserializer: DeserializationStrategy<T>, source: Source): T {
    return decodeByReader(this, deserializer, IoSourceJsonReader(source))
}

@ExperimentalSerializationApi
public fun <T> Json.decodeSequence(
    source: Source,
    deserializer: DeserializationStrategy<T>,
    format: DecodeSequenceMode = DecodeSequenceMode.AUTO_DETECT,
): Sequence<T> {
    // With the AUTO_DETECT default, the decoder decides between a top-level array and
    // whitespace-separated values.
    return decodeToSequenceByReader(this, IoSourceJsonReader(source), deserializer, format)
}

@ExperimentalSerializationApi
public inline fun <reified T> Json.decodeSequenceAuto(
    source: Source,
    format: DecodeSequenceMode = DecodeSequenceMode.AUTO_DETECT,
): Sequence<T> {
    return decodeSequence(source, serializersModule.serializer<T>(), format)
}

@ExperimentalSerializationApi
public inline fun <reified T> Json.encodeToSink(value: T, sink: Sink) {
    encodeToSinkWith<T>(serializersModule.serializer(), value, sink)
}

@ExperimentalSerializationApi
public fun <T> Json.encodeToSinkWith(serializer: SerializationStrategy<T>, value: T, sink: Sink) {
    encodeByWriter(this, JsonToIoStreamWriter(sink), serializer, value)
}
