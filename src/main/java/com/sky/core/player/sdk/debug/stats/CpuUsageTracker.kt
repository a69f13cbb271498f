package com.sky.core.player.sdk.debug.stats

import com.sky.core.player.sdk.cvLogger.CvLogger
import java.io.FileNotFoundException

/**
 * Default implementation of [CpuUsageTracker.stats] using CPU time counters read by [SysfsHelper].
 *
 * Returns percentages:
 * - [CpuUsageStats.deviceUsage] = (total_time_delta / (total_time_delta + idle_time_delta)) * 100
 * - [CpuUsageStats.appUsage] = (app_cpu_time_delta / (total_time_delta + idle_time_delta)) * 100
 *
 * The app usage is -1 when the app CPU time can't be read.
 *
 * @param sysfsHelper Helper class for accessing system CPU stats
 */
internal class CpuUsageTracker(
    private val sysfsHelper: SysfsHelper = SysfsHelper()
) : StatsTracker<CpuUsageStats> {

    // State for delta calculations
    private var previousTotalTime = 0L
    private var previousIdleTime = 0L
    private var previousAppTime = 0L

    /**
     * Any failure, including a missing stats file, is logged and reported as zero usage instead of
     * being thrown.
     */
    override suspend fun stats(): CpuUsageStats? = try {
        sampleUsage()
    } catch (t: Throwable) {
        CvLogger.error(cl.i_2.a(15510)) { cl.i_2.a(5685) + t }
        CpuUsageStats(
            deviceUsage = 0f,
            appUsage = 0f
        )
    }

    override fun isEnabled() = false

    override fun tag(): String = cl.i_2.a(15511)

    @Throws(FileNotFoundException::class)
    private fun sampleUsage(): CpuUsageStats {
        // Read device-level CPU times
        val deviceTimes = sysfsHelper.getCpuTotals()
        // The previous counters are left untouched, so the next successful read measures from the
        // last good sample.
        if (deviceTimes == null) {
            // Fallback: report zeros
            return CpuUsageStats(
                deviceUsage = 0f,
                appUsage = 0f
            )
        }
        val (currentTotalTime, currentIdleTime) = deviceTimes

        // Calculate deltas
        val deltaTotal = currentTotalTime - previousTotalTime
        // Device usage is deltaTotal / (deltaTotal + deltaIdle). For example, 300 and 700 give
        // 30%. On the first call the previous values are zero, so the result covers everything
        // since the counters started.
        val deltaIdle  = currentIdleTime - previousIdleTime

        // Calculate device usage percentage
        val deviceUsage = deltaTotal * 100f / (deltaIdle + deltaTotal)

        // Read app-level CPU times
        val currentAppTime = sysfsHelper.getProcessCpuTime()
        val appUsage = if (currentAppTime == null) {
            // Couldn't read app stats; we'll still return device stats
            -1f
        } else {
            val totalDelta = (currentTotalTime + currentIdleTime) - (previousTotalTime + previousIdleTime)
            // App usage stays 0 until there is an earlier app sample, because the first delta
            // would span the whole process lifetime.
            val appDelta = currentAppTime - previousAppTime

            // Calculate app usage percentage
            val appUsage = if (previousAppTime > 0) {
                100f * appDelta / totalDelta
            } else 0f

            // This is updated only when the read succeeds, so a failed read keeps the older
            // baseline.
            previousAppTime = currentAppTime
            appUsage
        }

        // Update previous state for next delta
        previousTotalTime = currentTotalTime
        previousIdleTime = currentIdleTime

        return CpuUsageStats(
            deviceUsage = deviceUsage,
            appUsage = appUsage
        )
    }
}
