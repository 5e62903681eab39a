// Plain stand-in for the Umeng analytics SDK: events go to the log; the online config is the app's cache in SharedPreferences.
package com.umeng.analytics;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.umeng.analytics.onlineconfig.UmengOnlineConfigureListener;

import org.json.JSONObject;

public class MobclickAgent {
	private static final String TAG = "MobclickAgent";
	/** SharedPreferences file holding the online config values, one string per key. */
	public static final String CONFIG_PREFS = "umeng_online_config";
	private static UmengOnlineConfigureListener sListener;

	public static String getConfigParams(Context context, String key) {
		return context.getSharedPreferences(CONFIG_PREFS, Context.MODE_PRIVATE).getString(key, "");
	}

	public static void setOnlineConfigureListener(UmengOnlineConfigureListener listener) {
		sListener = listener;
	}

	/** No server: hands the held values to the listener registered by then, on the main thread. */
	public static void updateOnlineConfig(final Context context) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (sListener != null) {
					sListener.onDataReceived(new JSONObject(context.getSharedPreferences(CONFIG_PREFS, Context.MODE_PRIVATE).getAll()));
				}
			}
		});
	}

	public static void onResume(Context context) {
		Log.i(TAG, "onResume " + context.getClass().getName());
	}

	public static void onPause(Context context) {
		Log.i(TAG, "onPause " + context.getClass().getName());
	}

	public static void onError(Context context) {
		Log.i(TAG, "onError");
	}

	public static void onEvent(Context context, String id) {
		Log.i(TAG, "onEvent " + id);
	}

	public static void onEvent(Context context, String id, int acc) {
		Log.i(TAG, "onEvent " + id + " " + acc);
	}
}
