/*
 * Holds two 32-bit values in one Long, the first in the high half and the second in the low half;
 * floats are stored by their raw bits.
 */
package app.graphics

fun packFloats(val1: Float, val2: Float) =
    (val1.toRawBits().toLong() shl 32) or
            (val2.toRawBits().toLong() and 0xffffffffL)


/**
 * Masking keeps a negative val2, such as -1, from sign-extending into the high half.
 */
fun packInts(val1: Int, val2: Int) =
    (val1.toLong() shl 32) or (val2.toLong() and 0xffffffffL)


fun unpackHighFloat(value: Long) = Float.fromBits((value shr 32).toInt())


fun unpackLowFloat(value: Long) = Float.fromBits((value and 0xffffffffL).toInt())


fun unpackHighInt(value: Long) = (value shr 32).toInt()


fun unpackLowInt(value: Long) = (value and 0xffffffffL).toInt()
