/*
 * Converts between text or bytes and a radix-64 form that uses a 64-character alphabet and '='
 * padding. The encode path packs up to three bytes into a 24-bit group and emits four 6-bit
 * indexes. The decode path reverses this on groups of up to four characters, using decodeTable for
 * lookups. The string and byte entry points build a ktor packet and pass it to encodePacket or
 * decodePacket. These read it in fixed chunks until remaining reaches zero.
 */
package com.sky.core.player.addon.common.internal.util

import io.ktor.utils.io.core.ByteReadPacket
import io.ktor.utils.io.core.buildPacket
import io.ktor.utils.io.core.readAvailable
import io.ktor.utils.io.core.remaining
import io.ktor.utils.io.core.writeFully
import io.ktor.utils.io.core.writeText

internal class Base64Codec() {

    companion object {

        // Position of every byte value in the alphabet, -1 where it is absent
        val decodeTable = IntArray(256) { index ->
            cl.i_2.a(9308).indexOf(index.toChar())
        }

    }

    /**
     * Zeroes the slots a short read left unfilled, so bytes from the previous chunk add no bits to
     * the group.
     */
    private fun ByteArray.clearTail(fromIndex: Int) {
        for (i in fromIndex until size) {
            this[i] = 0
        }
    }

    /**
     * Looks up the alphabet character at this 6-bit index.
     */
    private fun Int.toBase64(): Char = cl.i_2.a(9309)[this]

    fun decodePacket(packet: ByteReadPacket): String {
        val builder = StringBuilder()

        val source = ByteArray(4)

        while (packet.remaining > 0) {
            val count = packet.readAvailable(source)

            // Each character's 6-bit value lands in its slot of a 24-bit group, e.g. values
            // 19,22,5,46 give 0x4D616E, which yields bytes 77,97,110.
            val triplet = (0..3).fold(0) { acc, i ->
                acc or (decodeValue(source[i]).toInt() shl ((3 - i) * 6))
            }

            // Three characters carry two bytes and two carry one, so only the matching high bytes
            // are kept; a lone character adds nothing.
            when (4 - count) {
                1 -> builder
                    .append(((triplet shr 16) and 0xff).toChar())
                    .append(((triplet shr 8) and 0xff).toChar())

                2 -> builder
                    .append(((triplet shr 16) and 0xff).toChar())

                0 -> builder
                    .append(((triplet shr 16) and 0xff).toChar())
                    .append(((triplet shr 8) and 0xff).toChar())
                    .append(((triplet shr 0) and 0xff).toChar())
            }
        }

        return builder.toString()
    }

    fun decodeString(content: String): String = buildPacket {
        // Strips only trailing '=' characters; empty or all-'=' input leaves nothing to decode.
        val clearContent = buildString {
            var position = content.lastIndex

            while (position >= 0) {

                if (content[position] != '=') {
                    append(content.substring(0, position + 1))
                    break
                }

                position--
            }
        }

        writeText(clearContent)
    }.let(this::decodePacket)

    fun encodePacket(packet: ByteReadPacket): String {
        val builder = StringBuilder()

        val source = ByteArray(3)

        while (packet.remaining > 0) {
            val count = packet.readAvailable(source).also { read ->
                source.clearTail(fromIndex = read) // must zero: calculations
            }

            // Padding count: 2 bytes read gives 1, 1 byte gives 2 (16/6 truncates), a full chunk
            // gives 0.
            val missingBytes = (3 - count) * 8 / 6
            val istriplet = (source[0].toInt() and 0xff) shl 16 or
                ((source[1].toInt() and 0xff) shl 8) or
                (source[2].toInt() and 0xff)

            (3 downTo missingBytes).forEach {
                builder.append(cl.i_2.a(9316)[istriplet shr (6 * it) and 0x3F])
            }

            repeat(missingBytes) { _ ->
                builder.append('=')
            }
        }

        return builder.toString()
    }

    fun encodeString(content: String): String = buildPacket {
        writeText(content)
    }.let(this::encodePacket)

    fun encodeBytes(buffer: ByteArray): String = buildPacket {
        writeFully(buffer)
    }.let(this::encodePacket)

    /**
     * A byte absent from the alphabet has table value -1, which the 0x3f mask turns into 63, not
     * an error.
     */
    fun decodeValue(value: Byte): Byte = (decodeTable[value.toInt() and 0xff] and 0x3f).toByte()

}
