package com.sky.core.player.sdk.debug.stats;

/**
 * Cumulative traffic counters that TrafficStatsCollector samples: the device's byte totals and the
 * process's.
 */
public interface TrafficStatsProvider {
    long getRxBytes();

    long getTxBytes();

    long getRxPackets();

    long getTxPackets();
}
