/*
 * Extends the standard message codec so the eight message classes can be sent and received.
 * Writing emits one type byte from 128 to 135, then the object's toList output as an ordinary
 * list. Reading maps that byte back to its class and rebuilds the object with fromList. Both
 * directions must pair each class with the same byte, and values of other types go to the standard
 * codec.
 */
package com.welravel.skystore.ui.plugins.videoplayercvsdk

import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import io.flutter.plugin.common.StandardMessageCodec

internal object MessageCodec : StandardMessageCodec() {
    /**
     * Each custom case reads the next value; if it is not a list, the cast and so the result are
     * null, and fromList is never called.
     */
    override fun readValueOfType(type: Byte, buffer: ByteBuffer): Any? =
        when (type) {
            128.toByte() -> {
                (readValue(buffer) as? List<Any>)?.let {
                    CreateMessage.fromList(it)
                }
            }
            // For example, byte 129 followed by the list [7, true] reads back as
            // LoopingMessage(playerId = 7, isLooping = true).
            129.toByte() -> {
                (readValue(buffer) as? List<Any>)?.let {
                    LoopingMessage.fromList(it)
                }
            }
            130.toByte() -> {
                (readValue(buffer) as? List<Any>)?.let {
                    MixWithOthersMessage.fromList(it)
                }
            }
            131.toByte() -> {
                (readValue(buffer) as? List<Any>)?.let {
                    PlaybackSpeedMessage.fromList(it)
                }
            }
            132.toByte() -> {
                (readValue(buffer) as? List<Any>)?.let {
                    PlaybackTokenMessage.fromList(it)
                }
            }
            133.toByte() -> {
                (readValue(buffer) as? List<Any>)?.let {
                    PlayerMessage.fromList(it)
                }
            }
            134.toByte() -> {
                (readValue(buffer) as? List<Any>)?.let {
                    PositionMessage.fromList(it)
                }
            }
            135.toByte() -> {
                (readValue(buffer) as? List<Any>)?.let {
                    VolumeMessage.fromList(it)
                }
            }

            else -> super.readValueOfType(type, buffer)
        }

    /**
     * Message classes are matched before falling back to super, which has no encoding for them.
     */
    override fun writeValue(stream: ByteArrayOutputStream, value: Any?) {
        when (value) {
            is CreateMessage -> {
                stream.write(128)
                // The recursive call gets a plain list, which falls through to the standard codec
                // and is written after the type byte.
                writeValue(stream, value.toList())
            }
            is LoopingMessage -> {
                stream.write(129)
                writeValue(stream, value.toList())
            }
            is MixWithOthersMessage -> {
                stream.write(130)
                writeValue(stream, value.toList())
            }
            is PlaybackSpeedMessage -> {
                stream.write(131)
                writeValue(stream, value.toList())
            }
            is PlaybackTokenMessage -> {
                stream.write(132)
                writeValue(stream, value.toList())
            }
            is PlayerMessage -> {
                stream.write(133)
                writeValue(stream, value.toList())
            }
            is PositionMessage -> {
                stream.write(134)
                writeValue(stream, value.toList())
            }
            is VolumeMessage -> {
                stream.write(135)
                writeValue(stream, value.toList())
            }

            else -> super.writeValue(stream, value)
        }
    }
}
