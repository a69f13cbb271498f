/*
 * Reads network counters from android.net.TrafficStats. The byte getters give device-wide totals,
 * while getRxPackets and getTxPackets pass this process's uid to getUidRxBytes and getUidTxBytes.
 * Each getter reads fresh values on every call, and no state is kept.
 */
package com.sky.core.player.sdk.debug.stats;

import android.net.TrafficStats;

final class TrafficStatsReader implements TrafficStatsProvider {
    public TrafficStatsReader() {}

    @Override
    public final long getRxBytes() {
        return TrafficStats.getTotalRxBytes();
    }

    @Override
    public final long getTxBytes() {
        return TrafficStats.getTotalTxBytes();
    }

    @Override
    public final long getRxPackets() {
        return TrafficStats.getUidRxBytes(android.os.Process.myUid());
    }

    @Override
    public final long getTxPackets() {
        return TrafficStats.getUidTxBytes(android.os.Process.myUid());
    }

    public TrafficStatsReader(int i) {}
}
