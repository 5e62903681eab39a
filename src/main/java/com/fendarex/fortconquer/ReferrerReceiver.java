/*
 * Broadcast receiver that stores the install referrer in the default SharedPreferences. When the
 * string matches the pattern, it is reduced to "source/medium"; otherwise the raw string is
 * stored. A separate flag records that the referrer has been logged. Static helpers read and write
 * both keys.
 */
package com.fendarex.fortconquer;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ReferrerReceiver extends android.content.BroadcastReceiver
{
	
	private static final String REF_KEY = "referrer_string";
	private static final String IS_LOGGED_KEY = "ref_is_logged";
	
	/**
	 * utm_source must come right before utm_medium, and an "&" must follow the medium value. For
	 * example, "utm_source=a&utm_medium=b&x=1" gives "a/b", but ending at "utm_medium=b" does not
	 * match, so the raw string is kept.
	 */
	private static final Pattern REF_PATTERN = Pattern.compile(".*?utm_source=(.+?)&utm_medium=(.+?)&.*?");

	private static SharedPreferences getPref(Context ctx)
	{
		return PreferenceManager.getDefaultSharedPreferences(ctx);
	}
	
	public static String getReferrerString(Context ctx)
	{
		SharedPreferences prefs = getPref(ctx);
		// Returns "unknown" until a referrer has been stored.
		return prefs.getString(REF_KEY, "unknown");
	}
	
	public static boolean isReferrerStringLogged(Context ctx)
	{
		SharedPreferences prefs = getPref(ctx);
		return prefs.getBoolean(IS_LOGGED_KEY, false);
	}
	
	public static void setReferrerString(Context ctx, String referrerString)
	{
		SharedPreferences prefs = getPref(ctx);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(REF_KEY, referrerString);
		editor.commit();
	}
	
	public static void setReferrerStringLogged(Context ctx)
	{
		SharedPreferences prefs = getPref(ctx);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(IS_LOGGED_KEY, true);
		editor.commit();		
	}
	
	public void onReceive(Context context, Intent intent)
	{
		Bundle extras = intent.getExtras();
		// With no extras or no "referrer" extra, nothing is stored.
		if (extras == null)
			return;

		String referrer = extras.getString("referrer");
		if (referrer == null)
			return;
		
		Matcher m = REF_PATTERN.matcher(referrer);
		if (m.find())
		{
			referrer = m.group(1) + "/" + m.group(2);
		}
		
		ReferrerReceiver.setReferrerString(context.getApplicationContext(), referrer);
	
	}
	
}
