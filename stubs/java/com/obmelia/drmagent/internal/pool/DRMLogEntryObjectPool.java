// Stand-in for the DRM agent library's DRMLogEntryObjectPool, which the tree lacks; written from its callers.
package com.obmelia.drmagent.internal.pool;

public final class DRMLogEntryObjectPool extends ObjectPool<Object> {
    private static DRMLogEntryObjectPool instance;

    private DRMLogEntryObjectPool() {
        super("DRMLogEntryObjectPool");
    }

    static synchronized DRMLogEntryObjectPool getInstance() {
        if (instance == null) instance = new DRMLogEntryObjectPool();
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
