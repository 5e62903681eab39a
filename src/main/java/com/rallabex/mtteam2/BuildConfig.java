package com.rallabex.mtteam2;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
