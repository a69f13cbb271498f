package codecs

import kotlinx.io.Source

/**
 * Hands every byte left in the source to [block], in order, until the source is exhausted.
 */
fun Source.forEach(block: (Byte) -> Unit) {
    while (!exhausted()) {
        block(readByte())
    }
}

private val HEX_DIGITS = "0123456789ABCDEF".toCharArray()

/**
 * The byte as a URL percent escape: '%' and two upper-case hex digits.
 */
fun Byte.toPercentEncoding(): String {
    val code = toInt() and 0xff
    return "%" + HEX_DIGITS[code shr 4] + HEX_DIGITS[code and 0x0f]
}
