/*
 * Reads native heap figures from android.os.Debug: the minimum is the heap's total size and the
 * maximum is its currently allocated bytes.
 */
package com.sky.core.player.sdk.debug.stats;

import android.os.Debug;

final class NativeHeapStats implements StatsRange {
    public NativeHeapStats() {}

    @Override
    public final long getMinValue() {
        return Debug.getNativeHeapSize();
    }

    @Override
    public final long getMaxValue() {
        return Debug.getNativeHeapAllocatedSize();
    }

    public NativeHeapStats(int i) {}
}
