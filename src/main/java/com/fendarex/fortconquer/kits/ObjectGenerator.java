/*
 * Factory callback that GreedPool uses to fill its pool and to make new objects when the pool is
 * empty.
 */
package com.fendarex.fortconquer.kits;

public interface ObjectGenerator<T> {
	public T newObject();
}
