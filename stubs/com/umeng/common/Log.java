// Plain stand-in for the Umeng common library's logger: writes to android.util.Log.
package com.umeng.common;

public class Log {
	public static void b(String tag, String msg) {
		android.util.Log.e(tag, msg);
	}

	public static void b(String tag, String msg, Exception e) {
		android.util.Log.e(tag, msg, e);
	}
}
