package com.sky.core.player.sdk.addon.scte35Parser

/**
 * A class providing convenience functions to treat a string of bits as one would a long or an int.
 */
class BitField {
    /**
     * Holds one '0' or '1' character per bit, most significant bit first, so bit index 0 is the
     * last character.
     */
    private var bits: String

    /**
     * Initializes a new instance of the BitField class from a long and a specified number of bits
     * from that long.
     *
     * @param value The long value.
     * @param numBits The number of bits to read from the value.
     * @exception IllegalArgumentException numBits is not between 1 and 64.
     *
     * The numBits parameter specifies how many of the least significant bits of the value parameter to
     * keep. For instance, new BitField(0xFFFF, 5) is BitField { 11111 }.
     * new BitField(0xF7, 7) meanwhile is BitField { 1110111 }.
     */
    constructor(value: Long, numBits: Int) {
        // Only 1 to 64 bits fit in a Long; zero or fewer would give an empty field.
        if (numBits <= ZERO_INT || numBits > 64) {
            throw IllegalArgumentException(cl.i_2.a(15184))
        }
        val sb = StringBuilder(numBits)
        // Walks from the highest kept bit down so the string reads most significant first, e.g.
        // 0xF7 with 7 bits drops the top bit of 11110111 and gives 1110111.
        for (i in numBits - 1 downTo 0) {
            sb.append((value ushr i) and 1)
        }
        bits = sb.toString()
        length = numBits
    }

    /**
     * Initializes a new instance of the BitField class from a string containing bits.
     *
     * @param binaryString A string containing the bits to initialise the BitField with.
     */
    constructor(binaryString: String) {
        // The string is taken as is; any character other than '1' reads as 0 in getBit and toLong.
        bits = binaryString
        length = bits.length
    }

    /**
     * Length of this BitField.
     */
    var length: Int = 0
        private set

    /**
     * Gets the value of the bit at a specified index.
     *
     * @param index The index of the specified bit.
     * @return The value of the bit at a specified index.
     */
    fun getBit(index: Int): Boolean {
        // Index counts from the least significant end: for "1000", getBit(3) is true and getBit(0)
        // is false.
        if (index < 0 || index >= length) {
            throw IndexOutOfBoundsException()
        }
        return bits[length - index - 1] == '1'
    }

    /**
     * Gets another slice defined by specified start and end index from the current instance.
     *
     * @param start The starting bit index of the new bit sequence.
     * @param end The final bit index of the bit sequence.
     *
     * The start and end bit indexes are the indexes of the least significant bits from the reader's
     * perspective. Therefore the end bit will be at MSB (mathematical) of the new bitfield, given
     * that it's less than a byte long.
     *
     * @return A new slice of the current BitField starting at start and ending at end
     */
    fun subBits(start: Int, end: Int): BitField {
        // start is inclusive and end exclusive, both counted from the least significant end, and
        // end may equal length. For "10110011", subBits(0, 3) is "011".
        if (start < 0 || start > length) {
            throw IndexOutOfBoundsException()
        }

        if (end < 0 || end > length) throw IndexOutOfBoundsException()

        // Equal indexes are rejected, so a slice always holds at least one bit.
        if (end <= start) {
            throw IllegalArgumentException(cl.i_2.a(15187))
        }
        val b = bits.substring(length - end, length - start)
        return BitField(b)
    }

    /*
     * * Sets bit at a specified index. Not implemented.
     * *
     * * @param index Index of the bit to be set as true.
     * */
    internal fun setBit(index: Int) {
        throw NotImplementedError(cl.i_2.a(15188))
    }

    fun toLong(): Long {
        var l: Long = ZERO_LONG
        var index: Int = 0
        // Bits are stored most significant first, so walk them from the least significant end.
        for (x in bits.reversed()) {
            // Only the low 64 bits count; with 64 bits and the top one set, the result is
            // negative.
            if (index <= 63 && x == '1') {
                l = l or (1L shl index)
            }
            index++
        }
        return l
    }

    fun reader(): Parser { 
        return Parser(this)
    }

    /*
     * * Clears bit at a specified index. Not implemented.
     * *
     * * @param index Index of the bit to be set as false.
     * */
    internal fun clearBit(index: Int) {
        throw NotImplementedError(cl.i_2.a(15189))
    }

    /*
     * * Clears bits to false at specified indices. Not implemented.
     * *
     * * @param indices Indices of the bits to be set as false.
     * */
    internal fun clearBits(vararg indices: Int) {
        throw NotImplementedError(cl.i_2.a(15191))
    }

    /*
     * * Hexadecimal string respresentation of the current bitfield. Not supported.
     * */
    internal fun toHexString(): String {
        throw UnsupportedOperationException(cl.i_2.a(15192))
    }

    /*
     * * Base64-encoded binary string respresentation of the current bitfield. Not supported.
     * */
    fun toBase64(): String {
        throw UnsupportedOperationException(cl.i_2.a(15193))
    }

    /*
     * * Gets a binary string respresentation of the current BitField.
     * *
     * * @return A binary string of the current BitField.
     * */
    fun toBinaryString(): String {
        return bits
    }

    override fun toString(): String {
        return bits
    }

    /**
     * Reads from the most significant end down. position starts at the bit count and drops by each
     * read, so it always equals the number of unread bits.
     */
    class Parser(private val bt: BitField) {

        fun readBits(bitsToGet: Int): BitField {
            // For a 16-bit field, the first readBits(4) takes subBits(12, 16), the first four
            // characters, and leaves position at 12.
            val bs = bt.subBits(position - bitsToGet, position)
            position -= bitsToGet
            return bs
        }

        fun readBit(): Boolean {          
            // Decrements first, so this reads bit position - 1, the highest unread bit.
            return bt.getBit(--position)
        }

        fun readByte(): Byte {
            // Reversed so the loop index matches bit weight. toByte wraps 128 to 255 to negative,
            // e.g. "11111111" gives -1.
            val str = readBits(8).toBinaryString().reversed()

            var result = 0
            var index = 0
            for (x in str) {
                if (x == '1') {
                    result = (result or (1 shl index))
                }
                index++
            }
            return result.toByte()
        }

        fun readInt(bitsToGet: Int): Int {

            // With 32 bits and the top bit set, the result is a negative Int.
            val str = readBits(bitsToGet).toBinaryString().reversed()
            var result = 0
            var index = 0
            for (x in str) {
                if (x == '1') {
                    result = (result or (1 shl index))
                }
                index++
            }
            return result
        }

        fun readLong(bitsToGet: Int): Long {
            val bs = readBits(bitsToGet)
            var str = bs.toBinaryString().reversed()
            var result: Long = ZERO_LONG
            var index: Int = 0
            for (x in str) {
                if (x == '1') {
                    result = (result or (1L shl index))
                }
                index++
            }
            return result
        }

        /**
         * Initialised at construction even though it is declared after the read methods.
         */
        private var position: Int = bt.toString().length

        fun getPosition(): Int { 
            return position
        }

        fun readRemaining(): BitField {
            // Takes every unread bit and leaves position at 0.
            return readBits(position)
        }

        fun skipBits(bitsToSkip: Int) { 
            // Only moves position; going below 0 makes the next read throw
            // IndexOutOfBoundsException.
            position -= bitsToSkip
        }
    }

    companion object {
        init {
            cl.i_2.a(BitField::class.java, 305)
        }

        private const val ZERO_INT = 0
        private const val ZERO_LONG = 0L

        private val hexLookup: Map<Char, String> = mapOf(
            '0' to cl.i_2.a(15167),
            '1' to cl.i_2.a(15168),
            '2' to cl.i_2.a(15169),
            '3' to cl.i_2.a(15170),
            '4' to cl.i_2.a(15171),
            '5' to cl.i_2.a(15172),
            '6' to cl.i_2.a(15173),
            '7' to cl.i_2.a(15174),
            '8' to cl.i_2.a(15175),
            '9' to cl.i_2.a(15176),
            'A' to cl.i_2.a(15177),
            'B' to cl.i_2.a(15178),
            'C' to cl.i_2.a(15179),
            'D' to cl.i_2.a(15180),
            'E' to cl.i_2.a(15181),
            'F' to cl.i_2.a(15182)
        )

        fun fromBinary(binary: String): BitField {
            return BitField(binary)
        }

        fun fromHex(hexidecimal: String): BitField {
            val binaryRepresentation = hexToBinary(hexidecimal)
            return fromBinary(binaryRepresentation)
        }

        fun fromBase64(base64: String, decoder: StringDecoder): BitField {
            val sb = StringBuilder()
            for (decodedChar in decoder.decode(base64)) {
                // The 0xFF mask keeps the low byte of each decoded character, padded to 8 bits,
                // e.g. 'A' (65) becomes 01000001.
                val binary = decodedChar.code.and(0xFF).toString(2).padStart(8, '0')
                sb.append(binary)
            }
            return fromBinary(sb.toString())
        }

        fun hexToBinary(hex: String): String {
            val binary = StringBuilder() 
            for (i in hex.indices) {
                val character = hex[i]
                // The lookup has keys only for digits and uppercase A to F.
                binary.append(hexLookup[character.uppercaseChar()] ?: throw IllegalArgumentException("Invalid hex character: $character"));
            } 
            return binary.toString()
        }
    }
}
