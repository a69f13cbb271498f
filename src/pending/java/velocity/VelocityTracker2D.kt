/*
 * Tracks a two-dimensional velocity by splitting each packed Long position into two floats, one
 * for each of two VelocityTracker1D instances using default settings (non-differential, Lsq2).
 * calculateVelocity packs the two clamped results back into a Long through D_2.a.
 */
package velocity

import E.f_2
import androidx.compose.ui.unit.C_2
import androidx.compose.ui.unit.D_2
import strings.StringDecoder

internal class VelocityTracker2D {
    var lastPosition: Long = f_2.c()

    private val xVelocityTracker: VelocityTracker1D = VelocityTracker1D()
    private val yVelocityTracker: VelocityTracker1D = VelocityTracker1D()

    var lastTimestamp: Long = 0

    /**
     * Both trackers get the same timestamp, so their sample windows stay aligned.
     */
    fun addPosition(timeMillis: Long, position: Long) {
        xVelocityTracker.addDataPoint(timeMillis, f_2.p(position))
        yVelocityTracker.addDataPoint(timeMillis, f_2.r(position))
    }

    /**
     * Float.MAX_VALUE on both axes means no real clamping takes place.
     */
    fun getVelocity(): Long {
        return calculateVelocity(D_2.a(Float.MAX_VALUE, Float.MAX_VALUE))
    }

    fun calculateVelocity(maximumVelocity: Long): Long {
        // Both components of the limit must be above zero, or IllegalStateException is thrown.
        if (!(C_2.l(maximumVelocity) > 0.0f) || !(C_2.n(maximumVelocity) > 0.0f)) {
            throw IllegalStateException((StringDecoder.a(13994) + C_2.t(maximumVelocity)).toString())
        }
        return D_2.a(
            xVelocityTracker.getVelocity(C_2.l(maximumVelocity)),
            yVelocityTracker.getVelocity(C_2.n(maximumVelocity))
        )
    }

    /**
     * lastPosition is not reset here.
     */
    fun resetTrackers() {
        xVelocityTracker.reset()
        yVelocityTracker.reset()
        lastTimestamp = 0
    }

    companion object {
        init {
            // register this class with the string decoder
            StringDecoder.a(VelocityTracker2D::class.java, 1086)
        }
    }
}
