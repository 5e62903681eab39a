/*
 * Unbounded FIFO object pool. get hands out the oldest stored object, or a fresh one from the
 * generator when the pool is empty. put stores any non-null object. Each pool registers itself in
 * the shared ObjectPool._pools list, so resetAll can clear every pool at once.
 */
package com.fendarex.fortconquer.kits;

import java.util.ArrayList;
import java.util.List;

public class GreedPool<T> implements ObjectPool<T> {

	protected List<T> pool = new ArrayList<T>();
	protected ObjectGenerator<T> generator;

	public GreedPool(ObjectGenerator<T> generator, int initSize) {
		this.generator = generator;
		initPool(initSize);
		registerSelf();
	}

	private void initPool(int initSize) {
		if (initSize > 0) {
			synchronized (pool) {
				for (int i = 0; i < initSize; i++) {
					pool.add(generator.newObject());
				}
			}
		}
	}

	@SuppressWarnings("unchecked")
	private void registerSelf() {
		synchronized (_pools) {
			_pools.add((ObjectPool<Object>) (ObjectPool<?>) this);
		}
	}

	public static void resetAll() {
		synchronized (_pools) {
			for (int i = 0; i < _pools.size(); i++) {
				_pools.get(i).reset();
			}
		}
	}

	@Override
	public T get() {
		// Locking on the list makes get, put and reset safe to call from several threads.
		synchronized (pool) {
			T obj;
			if (pool.isEmpty()) {
				obj = generator.newObject();
			} else {
				// Taking index 0 reuses objects in the order they were put back. Removing from an
				// ArrayList shifts the remaining elements.
				obj = pool.remove(0);
			}
			return obj;
		}
	}

	@Override
	public void put(T object) {
		if (object != null) {
			synchronized (pool) {
				pool.add(object);
			}
		}
	}

	@Override
	public void reset() {
		// Clears only the stored objects. Objects already handed out are not tracked.
		synchronized (pool) {
			pool.clear();
		}
	}

}
