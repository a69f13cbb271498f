/*
 * One timed sample with mutable time and dataPoint fields, as stored in VelocityTracker1D's ring
 * buffer; toString prints both fields.
 */
package velocity

import strings.StringDecoder

internal data class VelocityPoint(
    var time: Long,
    var dataPoint: Float
) {
    override fun toString(): String =
        StringBuilder(StringDecoder.a(13963)).append(time).append(StringDecoder.a(13964)).append(dataPoint)
            .append(')').toString()

    companion object {
        init {
            // register this class with the string decoder
            StringDecoder.a(VelocityPoint::class.java, 212)
        }
    }
}
