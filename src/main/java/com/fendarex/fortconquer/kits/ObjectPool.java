/*
 * Contract for object pools. Interface fields are implicitly public static final, so _pools is one
 * list shared by all pools. GreedPool adds each instance to it and walks it in resetAll.
 */
package com.fendarex.fortconquer.kits;

import java.util.ArrayList;
import java.util.List;

public interface ObjectPool<T> {

	public class NoMoreInstanceException extends Exception {
		static final String MESSAGE = "Can not get a object, the pool is dry and the generator return nothing or cause a exception";
		private static final long serialVersionUID = 7894111817919804999L;

		public NoMoreInstanceException() {
		}

		public NoMoreInstanceException(String message) {
			// MESSAGE and the given text are joined with no separator between them.
			super(MESSAGE + message);
		}

		public NoMoreInstanceException(String message, Throwable cause) {
			super(MESSAGE + message + cause, cause);
		}

		public NoMoreInstanceException(Throwable cause) {
			super(MESSAGE + cause, cause);
		}
	}

	static List<ObjectPool<Object>> _pools = new ArrayList<ObjectPool<Object>>();

	public T get();

	public void put(T object);

	public void reset();
}
