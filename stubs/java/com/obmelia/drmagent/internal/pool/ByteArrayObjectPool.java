// Stand-in for the DRM agent library's ByteArrayObjectPool, which the tree lacks; written from its callers.
package com.obmelia.drmagent.internal.pool;

public final class ByteArrayObjectPool extends ObjectPool<byte[]> {
    public static int defaultCapacity = 1024000;
    private static ByteArrayObjectPool instance;

    private ByteArrayObjectPool() {
        super("ByteArrayObjectPool");
    }

    static synchronized ByteArrayObjectPool getInstance() {
        if (instance == null) instance = new ByteArrayObjectPool();
        return instance;
    }

    static synchronized void release() {
        if (instance != null) {
            instance.releaseInstance();
            instance = null;
        }
    }

    @Override
    protected byte[] create(Object arg) {
        return new byte[arg instanceof Integer ? Math.max((Integer) arg, defaultCapacity) : defaultCapacity];
    }
}
