package velocity

import kotlin.math.abs
import kotlin.math.sign
import kotlin.math.sqrt

/**
 * The fits [VelocityTracker1D] runs over its samples. Sample 0 is the newest; times are relative
 * to it (0 for the newest, negative for older ones).
 */
internal object VelocityMath {

    /**
     * Stores a sample in the ring at [index], reusing the point already there.
     */
    fun storePoint(samples: Array<VelocityPoint?>, index: Int, timeMillis: Long, dataPoint: Float) {
        val current = samples[index]
        if (current == null) {
            samples[index] = VelocityPoint(timeMillis, dataPoint)
        } else {
            current.time = timeMillis
            current.dataPoint = dataPoint
        }
    }

    /**
     * Velocity per millisecond from the work done between successive samples (oldest to newest),
     * as kinetic energy turned back into a speed. Differential data holds the change at each
     * sample rather than a position.
     */
    fun fitImpulse(values: FloatArray, times: FloatArray, sampleCount: Int, isDataDifferential: Boolean): Float {
        var work = 0f
        val start = sampleCount - 1
        var nextTime = times[start]
        for (i in start downTo 1) {
            val currentTime = nextTime
            nextTime = times[i - 1]
            if (currentTime == nextTime) {
                continue
            }
            val delta = if (isDataDifferential) -values[i - 1] else values[i] - values[i - 1]
            val currentVelocity = energyToVelocity(work)
            val previousVelocity = delta / (currentTime - nextTime)
            work += (previousVelocity - currentVelocity) * abs(previousVelocity)
            // The first step starts from rest, so only half its work counts.
            if (i == start) {
                work *= 0.5f
            }
        }
        return energyToVelocity(work)
    }

    private fun energyToVelocity(energy: Float): Float = sign(energy) * sqrt(2 * abs(energy))

    /**
     * Fits a polynomial of [degree] through the points (x, y) by least squares (QR decomposition
     * by Gram-Schmidt) and returns its coefficients in [coefficients], lowest power first; with
     * fewer samples than degree + 1 the degree drops to sampleCount - 1.
     *
     * @throws IllegalArgumentException for a degree below 1, no samples, or points that give no
     * unique solution.
     */
    fun fitLeastSquares(
        x: FloatArray,
        y: FloatArray,
        sampleCount: Int,
        degree: Int,
        coefficients: FloatArray = FloatArray((degree + 1).coerceAtLeast(0))
    ): FloatArray {
        require(degree >= 1) { "degree must be positive" }
        require(sampleCount > 0) { "no samples" }
        val m = sampleCount
        val n = (if (degree >= sampleCount) sampleCount - 1 else degree) + 1

        // Rows of A are the powers of x: a[i][h] = x[h]^i.
        val a = Array(n) { FloatArray(m) }
        for (h in 0 until m) {
            a[0][h] = 1f
            for (i in 1 until n) {
                a[i][h] = a[i - 1][h] * x[h]
            }
        }

        val q = Array(n) { FloatArray(m) }
        val r = Array(n) { FloatArray(n) }
        for (j in 0 until n) {
            for (h in 0 until m) {
                q[j][h] = a[j][h]
            }
            for (i in 0 until j) {
                val dot = dot(q[j], q[i], m)
                for (h in 0 until m) {
                    q[j][h] -= dot * q[i][h]
                }
            }
            val norm = sqrt(dot(q[j], q[j], m))
            require(norm >= 0.000001f) { "points give no unique fit" }
            val inverseNorm = 1f / norm
            for (h in 0 until m) {
                q[j][h] *= inverseNorm
            }
            for (i in 0 until n) {
                r[j][i] = if (i < j) 0f else dot(q[j], a[i], m)
            }
        }

        // Back substitution of R b = Qt y.
        for (i in n - 1 downTo 0) {
            var dot = dot(q[i], y, m)
            for (j in i + 1 until n) {
                dot -= r[i][j] * coefficients[j]
            }
            coefficients[i] = dot / r[i][i]
        }
        return coefficients
    }

    private fun dot(a: FloatArray, b: FloatArray, count: Int): Float {
        var sum = 0f
        for (i in 0 until count) {
            sum += a[i] * b[i]
        }
        return sum
    }
}
