// Stand-in for the DRM agent library's BandwidthSegmentObjectPool, which the tree lacks; written from its callers.
package com.obmelia.drmagent.internal.pool;

public final class BandwidthSegmentObjectPool extends ObjectPool<Object> {
    private static BandwidthSegmentObjectPool instance;

    private BandwidthSegmentObjectPool() {
        super("BandwidthSegmentObjectPool");
    }

    static synchronized BandwidthSegmentObjectPool getInstance() {
        if (instance == null) instance = new BandwidthSegmentObjectPool();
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
