// Plain stand-in for the Umeng common library's helper: q() gives the app's UMENG_CHANNEL meta-data.
package com.umeng.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class b {
	public static String q(Context context) {
		try {
			Bundle meta = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
			return meta == null ? "" : meta.getString("UMENG_CHANNEL", "");
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
