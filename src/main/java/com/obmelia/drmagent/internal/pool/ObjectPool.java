/*
 * Keeps reusable objects in two lists, one for objects handed out and one for released objects
 * waiting for reuse, and changes both lists under a single lock. Acquiring takes the first waiting
 * object that validate accepts and resets it. It frees each rejected object and calls create when
 * none is left. Releasing moves an object back, or frees it once the waiting list is full.
 * Shutdown frees everything and makes acquire and release throw until releaseInstance clears the
 * flag, and static methods reach the per-type singleton pools.
 */
package com.obmelia.drmagent.internal.pool;

import com.obmelia.drmagent.internal.AesCtrUtil;
import com.obmelia.drmagent.internal.logging.DRMAgentLogger;
import com.lannebex.drmagent.DRMAgentException;
import com.lannebex.drmagent.DRMError;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public abstract class ObjectPool<T> {

	private Lock lock = new ReentrantLock();
	/**
	 * Objects handed out and not yet released, matched by identity rather than equals.
	 */
	private List<T> activeObjects;
	private List<T> inactiveObjects;
	private boolean shutdown = false;
	/**
	 * Cap on the waiting list: with the default 100, a release that finds 100 objects already
	 * waiting frees the object instead of keeping it.
	 */
	private int maxInactiveObjects = 100;
	private final String name;

	protected ObjectPool(String name) {
		this.name = name;
		activeObjects = new LinkedList<T>();
		inactiveObjects = new LinkedList<T>();
	}

	protected ObjectPool(String name, int maxInactiveObjects) {
		this.name = name;
		this.maxInactiveObjects = maxInactiveObjects;
		activeObjects = new LinkedList<T>();
		inactiveObjects = new LinkedList<T>();
	}

	public T acquireObject(Object initializationData) {
		return acquireObjectInternal(initializationData);
	}

	/**
	 * Each candidate is removed from the waiting list before validate runs, so it leaves the list
	 * whether it passes or is freed.
	 */
	private T acquireObjectInternal(Object initializationData) {
		lock.lock();
		T object = null;
		Iterator<T> poolIter = inactiveObjects.iterator();

		try {

			// Checked under the lock, so a concurrent shutdown cannot interleave with handing out
			// an object.
			if (shutdown) {
				throw new DRMAgentException("Object pool is shutdown", DRMError.INVALID_STATE);
			}

			while (poolIter.hasNext()) {
				object = poolIter.next();
				// remove the object from the list
				poolIter.remove();
				if (validate(object, initializationData)) {
					reset(object, initializationData);
					break;
				} else {
					// don't want to keep invalid objects around!
					freeObject(object);
					// Clearing it matters: if every waiting object fails, the loop ends with null
					// and a new object is created below.
					object = null;
				}
			}

			// could not find good object from pool - create new
			if (object == null) {
				object = create(initializationData);
			}

			// add to active list
			activeObjects.add(object);

			return object;
		} finally {
			lock.unlock();
		}
	}
	
	/**
	 * Gets the number of active objects
	 * @return number of active objects
	 */
	public int getNumActiveObjects() {
		return activeObjects.size();
	}

	
	/**
	 * Gets the number of inactive objects
	 * @return number of inactive objects
	 */
	public int getNumInActiveObjects() {
		return inactiveObjects.size();
	}

	public T acquireObject() {
		return acquireObjectInternal(null);
	}

	public void releaseObjects(List<T> objects) {
		for (T object : objects) {
			releaseObject(object);
		}
	}

	/**
	 * The object must be in the active list exactly once and absent from the waiting list, or
	 * DRMAgentException with INVALID_STATE is thrown and the object is not pooled.
	 */
	public void releaseObject(T object) {
		AesCtrUtil.checkNotNull("object", object);
		lock.lock();
		boolean existsInActive = false;
		boolean existsInInActive = false;
		try {

			if (shutdown) {
				throw new DRMAgentException("Object pool is shutdown", DRMError.INVALID_STATE);
			}

			for (Iterator<T> iter = activeObjects.iterator(); iter.hasNext();) {
				T t = iter.next();
				// Reference comparison, so an equal but distinct object counts as not handed out.
				if (t == object) {
					// this should not be true
					if (existsInActive) {
						throw new DRMAgentException("Object to be released found twice in the active collection", DRMError.INVALID_STATE);
					}
					iter.remove();
					existsInActive = true;
				}
			}

			if (!existsInActive) {
				throw new DRMAgentException("Object to be released does not exist in the active collection", DRMError.INVALID_STATE);
			}

			for (T t : inactiveObjects) {
				if (t == object) {
					existsInInActive = true;
					break;
				}
			}

			if (existsInInActive) {
				throw new DRMAgentException("Object to be released already exists in the inactive collection", DRMError.INVALID_STATE);
			}

			// add to pool
			if (inactiveObjects.size() < maxInactiveObjects) {
				inactiveObjects.add(object);
			} else {
				freeObject(object);
			}
		} finally {
			lock.unlock();
		}

	}

	private void releaseResources() {

		if (activeObjects.isEmpty()) {
		}

		lock.lock();
		try {

			// Repeated calls do nothing until releaseInstance clears the flag.
			if (!shutdown) {

				shutdown = true;

				// Objects still handed out are passed to freeObject as well, not only waiting
				// ones.
				for (T t : activeObjects) {
					freeObject(t);
				}
				activeObjects.clear();

				for (T t : inactiveObjects) {
					freeObject(t);
				}
				inactiveObjects.clear();
			}

		} finally {
			lock.unlock();
		}
	}

	/**
	 * Hook for every object the pool drops: rejected in acquire, over the cap in release, or left
	 * at shutdown. The default does nothing.
	 */
	protected void freeObject(T object) {
		// optional - for subclasses
	}

	protected void reset(T object, Object initializationData) {
		// optional - for subclasses
	}

	/**
	 * The default accepts every object, so a subclass without an override reuses the oldest
	 * waiting object whatever the argument.
	 */
	protected boolean validate(T object, Object initializationData) {
		// optional - for subclasses
		return true;
	}

	/**
	 * Receives the same argument given to acquireObject, or null for the no-argument form.
	 */
	protected abstract T create(Object initializationData);

	/**
	 * Frees all objects, then resets shutdown so this pool object accepts calls again.
	 */
	final void releaseInstance() {
		releaseResources();
		shutdown = false;
	}

	public static BandwidthMonitorObjectPool getBandwidthMonitorObjectPool() {
		return BandwidthMonitorObjectPool.getInstance();
	}

	public static BandwidthSegmentAverageObjectPool getBandwidthSegmentAverageObjectPool() {
		return BandwidthSegmentAverageObjectPool.getInstance();
	}

	public static ByteBufferObjectPool getByteBufferObjectPool() {
		return ByteBufferObjectPool.getInstance();
	}

	public static DRMLogEntryObjectPool getDRMLogEntryObjectPool() {
		return DRMLogEntryObjectPool.getInstance();
	}
	
	public static ByteArrayObjectPool getByteArrayObjectPool() {
		return ByteArrayObjectPool.getInstance();
	}
	
	/**
	 * Statistics are built first, while the pools still hold their objects. Then each singleton is
	 * released in turn.
	 */
	public static void releaseAllInstances() {
		
		if (DRMAgentLogger.isLoggableV()) {
			BandwidthMonitorObjectPool.getInstance().dumpStatistics();
			BandwidthSegmentObjectPool.getInstance().dumpStatistics();
			BandwidthSegmentAverageObjectPool.getInstance().dumpStatistics();
			ByteBufferObjectPool.getInstance().dumpStatistics();
			ByteArrayObjectPool.getInstance().dumpStatistics();
			DRMLogEntryObjectPool.getInstance().dumpStatistics();
		}
		
		BandwidthMonitorObjectPool.release();
		BandwidthSegmentObjectPool.release();
		BandwidthSegmentAverageObjectPool .release();
		ByteBufferObjectPool.release();
		ByteArrayObjectPool.release();
		DRMLogEntryObjectPool.release();
	}
	
	void dumpStatistics() {
		// builds the statistics text; it is not written anywhere
		StringBuilder sb = new StringBuilder();
		sb.append("Dumping object pool statistics for ").append(getClass().getName());
		sb.append("  Active:    ").append(activeObjects.size());
		sb.append("  In-Active: ").append(inactiveObjects.size());
	}
}
