/*
 * Extends Flutter's StandardMessageCodec with custom type tags 129–145 for the download API's
 * enums and data classes. Writing emits the tag byte, then the payload through the standard codec:
 * enums as their raw Int widened to Long, data classes as their list form. Reading reverses this:
 * the tag picks the type, the nested value is read with readValue and rebuilt through fromRaw or
 * fromList. The tags on the read and write sides must stay paired one-to-one, and every other tag
 * or value falls through to the base codec.
 */
package com.welravel.skystore.downloadsapi

import io.flutter.plugin.common.StandardMessageCodec
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer

// 编解码器：枚举 + 数据类
class DownloadsMessageCodec : StandardMessageCodec() {
    override fun readValueOfType(type: Byte, buffer: ByteBuffer): Any? {
        return when (type) {
            // Enum tags yield null when the payload is null or when fromRaw finds no match.
            // Example: tag 130 with payload 2 gives EASY_TO_READ, while payload 7 gives null.
            129.toByte() -> (readValue(buffer) as Long?)?.let { DownloadItemStateDto.fromRaw(it.toInt()) }
            130.toByte() -> (readValue(buffer) as Long?)?.let { MediaCharacteristic.fromRaw(it.toInt()) }
            131.toByte() -> (readValue(buffer) as Long?)?.let { DeleteAllDownloadsPolicy.fromRaw(it.toInt()) }
            132.toByte() -> (readValue(buffer) as Long?)?.let { DownloadProgrammeType.fromRaw(it.toInt()) }
            // The list tags use as?, so a payload that is not a list produces null rather than a
            // cast failure.
            133.toByte() -> (readValue(buffer) as? List<Any?>)?.let { OptionalDownloadId.fromList(it) }
            134.toByte() -> (readValue(buffer) as? List<Any?>)?.let { ErrorResult.fromList(it) }
            135.toByte() -> (readValue(buffer) as? List<Any?>)?.let { DownloadId.fromList(it) }
            136.toByte() -> (readValue(buffer) as? List<Any?>)?.let { BoolValue.fromList(it) }
            137.toByte() -> (readValue(buffer) as? List<Any?>)?.let { LongValue.fromList(it) }
            138.toByte() -> (readValue(buffer) as? List<Any?>)?.let { DoubleValue.fromList(it) }
            139.toByte() -> (readValue(buffer) as? List<Any?>)?.let { ValueHolder.fromList(it) }
            140.toByte() -> (readValue(buffer) as? List<Any?>)?.let { StringValue.fromList(it) }
            141.toByte() -> (readValue(buffer) as? List<Any?>)?.let { Language.fromList(it) }
            142.toByte() -> (readValue(buffer) as? List<Any?>)?.let { MediaTrack.fromList(it) }
            143.toByte() -> (readValue(buffer) as? List<Any?>)?.let { DownloadItem.fromList(it) }
            144.toByte() -> (readValue(buffer) as? List<Any?>)?.let { DownloadOptions.fromList(it) }
            145.toByte() -> (readValue(buffer) as? List<Any?>)?.let { DownloadError.fromList(it) }
            else -> super.readValueOfType(type, buffer)
        }
    }

    override fun writeValue(stream: ByteArrayOutputStream, value: Any?) {
        // stream.write keeps only the low 8 bits, so 129 is written as the byte that 129.toByte()
        // matches on read. ErrorResult, ValueHolder, DownloadItem and DownloadOptions encode
        // through toList, while the others use asList. All of them decode through fromList.
        when (value) {
            is DownloadItemStateDto -> { stream.write(129); writeValue(stream, value.raw.toLong()) }
            is MediaCharacteristic -> { stream.write(130); writeValue(stream, value.raw.toLong()) }
            is DeleteAllDownloadsPolicy -> { stream.write(131); writeValue(stream, value.raw.toLong()) }
            is DownloadProgrammeType -> { stream.write(132); writeValue(stream, value.raw.toLong()) }

            is OptionalDownloadId -> { stream.write(133); writeValue(stream, value.asList()) }
            is ErrorResult -> { stream.write(134); writeValue(stream, value.toList()) }
            is DownloadId -> { stream.write(135); writeValue(stream, value.asList()) }
            is BoolValue -> { stream.write(136); writeValue(stream, value.asList()) }
            is LongValue -> { stream.write(137); writeValue(stream, value.asList()) }
            is DoubleValue -> { stream.write(138); writeValue(stream, value.asList()) }
            is ValueHolder -> { stream.write(139); writeValue(stream, value.toList()) }
            is StringValue -> { stream.write(140); writeValue(stream, value.asList()) }
            is Language -> { stream.write(141); writeValue(stream, value.asList()) }
            is MediaTrack -> { stream.write(142); writeValue(stream, value.asList()) }
            is DownloadItem -> { stream.write(143); writeValue(stream, value.toList()) }
            is DownloadOptions -> { stream.write(144); writeValue(stream, value.toList()) }
            is DownloadError -> { stream.write(145); writeValue(stream, value.asList()) }
            else -> super.writeValue(stream, value)
        }
    }
}
