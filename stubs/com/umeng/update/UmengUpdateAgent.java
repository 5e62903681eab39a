// Plain stand-in for the Umeng self-update agent: there is no update server, so no update is found.
package com.umeng.update;

import android.content.Context;
import android.util.Log;

public class UmengUpdateAgent {
	public static void setUpdateOnlyWifi(boolean onlyWifi) {
	}

	public static void update(Context context) {
		Log.i("UmengUpdateAgent", "no update");
	}
}
