/*
 * Extends Flutter's standard message codec so the plugin's message types travel as a one-byte tag
 * followed by an ordinarily encoded value. writeValue writes tag 129 with the raw value for
 * BelnoRenConnectState, and tags 130 through 138 with the toList form of each data class.
 * readValueOfType reverses this by decoding the next value and passing it to ofRaw or fromList.
 * Tags must match on both sides, and any other value falls through to the standard codec.
 */
package com.welravel.skystore.storecastapi

import io.flutter.plugin.common.StandardMessageCodec

import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer

open class MessagesPigeonCodec : StandardMessageCodec() {
  /**
   * After a data-class tag, a null or non-list payload yields null instead of an object; after tag
   * 129 a non-Long payload throws from the cast.
   */
  public override fun readValueOfType(type: Byte, buffer: ByteBuffer): Any? {
    return when (type) {
      129.toByte() -> {
        return (readValue(buffer) as Long?)?.let {
          // The raw value is read as a Long and narrowed to Int before the enum lookup.
          BelnoRenConnectState.ofRaw(it.toInt())
        }
      }
      130.toByte() -> {
        return (readValue(buffer) as? List<Any?>)?.let {
          BelnoRenErrorDto.fromList(it)
        }
      }
      131.toByte() -> {
        return (readValue(buffer) as? List<Any?>)?.let {
          BelnoRenDeviceItemDto.fromList(it)
        }
      }
      132.toByte() -> {
        return (readValue(buffer) as? List<Any?>)?.let {
          BelnoRenSessionDto.fromList(it)
        }
      }
      133.toByte() -> {
        return (readValue(buffer) as? List<Any?>)?.let {
          SSMAsset.fromList(it)
        }
      }
      134.toByte() -> {
        return (readValue(buffer) as? List<Any?>)?.let {
          SSMPackShotImage.fromList(it)
        }
      }
      135.toByte() -> {
        return (readValue(buffer) as? List<Any?>)?.let {
          SSMVideo.fromList(it)
        }
      }
      136.toByte() -> {
        return (readValue(buffer) as? List<Any?>)?.let {
          SSMConvivaSettings.fromList(it)
        }
      }
      137.toByte() -> {
        return (readValue(buffer) as? List<Any?>)?.let {
          SSMAnalyticsMetadata.fromList(it)
        }
      }
      138.toByte() -> {
        return (readValue(buffer) as? List<Any?>)?.let {
          SSMConfig.fromList(it)
        }
      }
      else -> super.readValueOfType(type, buffer)
    }
  }

  /**
   * Nested fields in a toList result, such as an asset's pack-shot image, go back through this
   * method as list elements, so they get their own tags.
   */
  public override fun writeValue(stream: ByteArrayOutputStream, value: Any?)   {
    when (value) {
      is BelnoRenConnectState -> {
        stream.write(129)
        writeValue(stream, value.raw)
      }
      is BelnoRenErrorDto -> {
        stream.write(130)
        writeValue(stream, value.toList())
      }
      is BelnoRenDeviceItemDto -> {
        stream.write(131)
        writeValue(stream, value.toList())
      }
      is BelnoRenSessionDto -> {
        stream.write(132)
        writeValue(stream, value.toList())
      }
      is SSMAsset -> {
        stream.write(133)
        writeValue(stream, value.toList())
      }
      is SSMPackShotImage -> {
        stream.write(134)
        writeValue(stream, value.toList())
      }
      is SSMVideo -> {
        stream.write(135)
        writeValue(stream, value.toList())
      }
      is SSMConvivaSettings -> {
        stream.write(136)
        writeValue(stream, value.toList())
      }
      is SSMAnalyticsMetadata -> {
        stream.write(137)
        writeValue(stream, value.toList())
      }
      is SSMConfig -> {
        stream.write(138)
        writeValue(stream, value.toList())
      }
      else -> super.writeValue(stream, value)
    }
  }
}
