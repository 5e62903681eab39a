package com.fendarex.fortconquer.kits;

import android.util.Log;

import java.lang.reflect.Method;

public class ReflectUtil {

	/** Calls cls's method on target; any failure is logged and gives null. */
	public static Object invokeMethod(Class<?> cls, Object target, String name,
			Class<?>[] types, Object[] args) {
		try {
			Method method = cls.getDeclaredMethod(name, types);
			method.setAccessible(true);
			return method.invoke(target, args);
		} catch (Exception e) {
			Log.e("ReflectUtil", "invoke " + name + " failed", e);
			return null;
		}
	}
}
