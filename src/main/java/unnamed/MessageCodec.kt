package unnamed

import io.flutter.plugin.common.StandardMessageCodec
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer

/**
 * The codec of [MessageApi]: the standard codec plus its two message classes, each written as its
 * tag byte followed by its field list.
 */
object MessageCodec : StandardMessageCodec() {
  override fun readValueOfType(type: Byte, buffer: ByteBuffer): Any? {
    return when (type) {
      128.toByte() -> (readValue(buffer) as? List<Any?>)?.let { BooleanMessage.fromList(it) }
      129.toByte() -> (readValue(buffer) as? List<Any?>)?.let { BooleanSetting.fromList(it) }
      else -> super.readValueOfType(type, buffer)
    }
  }

  override fun writeValue(stream: ByteArrayOutputStream, value: Any?) {
    when (value) {
      is BooleanMessage -> {
        stream.write(128)
        writeValue(stream, value.toList())
      }
      is BooleanSetting -> {
        stream.write(129)
        writeValue(stream, value.toList())
      }
      else -> super.writeValue(stream, value)
    }
  }
}
