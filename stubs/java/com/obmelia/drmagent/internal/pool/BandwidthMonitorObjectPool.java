// Stand-in for the DRM agent library's BandwidthMonitorObjectPool, which the tree lacks; written from its callers.
package com.obmelia.drmagent.internal.pool;

public final class BandwidthMonitorObjectPool extends ObjectPool<Object> {
    private static BandwidthMonitorObjectPool instance;

    private BandwidthMonitorObjectPool() {
        super("BandwidthMonitorObjectPool");
    }

    static synchronized BandwidthMonitorObjectPool getInstance() {
        if (instance == null) instance = new BandwidthMonitorObjectPool();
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
