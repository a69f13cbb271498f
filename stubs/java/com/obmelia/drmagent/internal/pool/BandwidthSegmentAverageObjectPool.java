// Stand-in for the DRM agent library's BandwidthSegmentAverageObjectPool, which the tree lacks; written from its callers.
package com.obmelia.drmagent.internal.pool;

public final class BandwidthSegmentAverageObjectPool extends ObjectPool<Object> {
    private static BandwidthSegmentAverageObjectPool instance;

    private BandwidthSegmentAverageObjectPool() {
        super("BandwidthSegmentAverageObjectPool");
    }

    static synchronized BandwidthSegmentAverageObjectPool getInstance() {
        if (instance == null) instance = new BandwidthSegmentAverageObjectPool();
        return instance;
    }

    static synchronized void release() {
        if (instance != null) {
            instance.releaseInstance();
            instance = null;
        }
    }

    @Override
    protected Object create(Object arg) {
        return new Object();
    }
}
