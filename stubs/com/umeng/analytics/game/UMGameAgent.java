// Plain stand-in for the Umeng game analytics agent: calls go to the log (see MobclickAgent).
package com.umeng.analytics.game;

import android.content.Context;
import android.util.Log;

import com.umeng.analytics.MobclickAgent;

public class UMGameAgent extends MobclickAgent {
	public static void setDebugMode(boolean debug) {
	}

	public static void init(Context context) {
		Log.i("UMGameAgent", "init");
	}
}
