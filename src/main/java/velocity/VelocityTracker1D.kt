/*
 * Estimates a one-dimensional velocity from timed samples held in a 20-slot ring buffer.
 * addDataPoint advances index before it stores, so index always marks the newest sample.
 * getVelocity walks backward from that slot, collects the recent unbroken run of samples into the
 * values and times scratch arrays, fits them with the chosen strategy, scales the result and
 * clamps it.
 */
package velocity

import kotlin.math.abs
import strings.StringDecoder

internal class VelocityTracker1D(
    val isDataDifferential: Boolean = false,
    private val strategy: Strategy = Strategy.Lsq2
) {
    constructor(isDataDifferential: Boolean) : this(isDataDifferential, Strategy.Impulse)

    /**
     * Differential data cannot be paired with Lsq2, so that combination throws
     * IllegalStateException.
     */
    init {
        if (isDataDifferential) {
            if (strategy == Strategy.Lsq2) {
                throw IllegalStateException(StringDecoder.a(13926))
            }
        }
    }

    /**
     * Minimum number of samples needed before a fit is tried.
     */
    private val degree: Int = when (strategy) {
        Strategy.Impulse -> 2
        Strategy.Lsq2 -> 3
    }

    private val samples = arrayOfNulls<VelocityPoint>(20)

    private val values = FloatArray(20)

    private val times = FloatArray(20)

    private val work = FloatArray(3)

    private var index = 0

    fun addDataPoint(timeMillis: Long, dataPoint: Float) {
        index = (index + 1) % 20
        VelocityMath.storePoint(samples, index, timeMillis, dataPoint)
    }

    private fun calculateVelocity(): Float {
        val values = values
        val times = times

        var sampleCount = 0
        var образIndex = index
        val newestSample = samples[образIndex] ?: return 0f
        var oldestSample = newestSample
        // walk back through the ring buffer from the newest sample
        while (true) {
            val sample = samples[образIndex] ?: break
            val age = newestSample.time - sample.time
            val dt = abs(sample.time - oldestSample.time)
            oldestSample = sample
            // Example: with samples every 10 ms and the newest at 200, ages 0 through 100 are
            // kept, giving 11 samples; a gap of more than 40 ms between neighbours ends the walk
            // early.
            if (age > 100 || dt > 40) {
                break
            }
            values[sampleCount] = sample.dataPoint
            times[sampleCount] = -age.toFloat()
            // Wraps from slot 0 to slot 19 so the walk goes on around the ring.
            образIndex = if (образIndex == 0) 20 else образIndex
            образIndex--
            sampleCount += 1
            if (sampleCount >= 20) {
                break
            }
        }

        if (sampleCount >= degree) {
            // per millisecond to per second
            return 1000 * when (strategy) {
                Strategy.Impulse -> VelocityMath.fitImpulse(values, times, sampleCount, isDataDifferential)
                Strategy.Lsq2 -> solveLeastSquares(values, times, sampleCount)
            }
        }
        return 0f
    }

    /**
     * Passes degree 2 and the three-slot work array to VelocityMath.fitLeastSquares and returns
     * element 1 of its result; an IllegalArgumentException from the fit gives 0.
     */
    private fun solveLeastSquares(dataPoints: FloatArray, time: FloatArray, sampleCount: Int): Float {
        try {
            val velocity = VelocityMath.fitLeastSquares(time, dataPoints, sampleCount, 2, work)
            return velocity[1]
        } catch (_: IllegalArgumentException) {
            return 0f
        }
    }

    /**
     * maximumVelocity must be above zero, and NaN fails this too. With a limit of 500, a computed
     * 800 returns 500 and -800 returns -500.
     */
    fun getVelocity(maximumVelocity: Float): Float {
        if (!(maximumVelocity > 0.0f)) {
            throw IllegalStateException((StringDecoder.a(13927) + maximumVelocity).toString())
        }
        val velocity = calculateVelocity()
        return when {
            velocity == 0f -> 0f
            velocity > 0f -> velocity.coerceAtMost(maximumVelocity)
            else -> velocity.coerceAtLeast(-maximumVelocity)
        }
    }

    /**
     * With every slot null, calculateVelocity returns 0 until new points arrive; values and times
     * need no clearing because entries are written before they are read.
     */
    fun reset() {
        samples.fill(null)
        index = 0
    }


    enum class Strategy {
        Lsq2,
        Impulse
    }

    companion object {
        init {
            // register this class with the string decoder
            StringDecoder.a(VelocityTracker1D::class.java, 589)
        }
    }
}
