package com.obmelia.drmagent.internal.pool;

import com.obmelia.drmagent.internal.DRMAgentNativeBridge;

import java.nio.ByteBuffer;

/**
 * Pool of native ByteBuffers
 */
public class ByteBufferObjectPool extends ObjectPool<ByteBuffer> {

	/*
	 * default capacity in bytes
	 */
	static public int defaultCapacity = 1024000;

	private static ByteBufferObjectPool instance = null;

	private ByteBufferObjectPool() {
		super("ByteBufferObjectPool");
	}

	static synchronized void release() {
		if (null != instance) {
			instance.releaseInstance();
			instance = null;
		}
	}

	static synchronized ByteBufferObjectPool getInstance() {
		if (instance == null) {
			instance = new ByteBufferObjectPool();
		}
		return instance;
	}

	@Override
	protected ByteBuffer create(Object arg) {

		int minSize;
		if (arg == null) {
			minSize = defaultCapacity;
		} else {
			// Requests below defaultCapacity are raised to it, so a new buffer always holds at
			// least defaultCapacity bytes; e.g. 4096 gives 1024000.
			minSize = Math.max(((Integer) arg).intValue(), defaultCapacity);
		}

		return DRMAgentNativeBridge.createByteBuffer(minSize);
	}

	@Override
	public void freeObject(ByteBuffer object) {
		DRMAgentNativeBridge.releaseByteBuffer(object);
	}

	@Override
	public boolean validate(ByteBuffer object, Object arg) {
		int minCapacity = defaultCapacity;
		if (arg != null) {
			minCapacity = ((Integer) arg).intValue();
		}
		return object != null && object.capacity() >= minCapacity;
	}

	@Override
	protected void reset(ByteBuffer object, Object arg) {
		// arg is an Integer, or null for defaultCapacity. Because validate passed, capacity is at
		// least that size, so the limit becomes it. Position 0 makes the buffer ready for reuse.
		int minLimit = (arg == null) ? defaultCapacity : ((Integer) arg).intValue();
		int limit = Math.min(object.capacity(), minLimit);
		object.limit(limit);
		object.position(0);
	}

	@Override
	protected Object clone() throws CloneNotSupportedException {
		throw new CloneNotSupportedException("Clone is not allowed");
	}
}
