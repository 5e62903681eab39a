/*
 * Holds an interstitial ad's load status and two timing constants in milliseconds: 30 minutes
 * after a load and 2 minutes after a failure. stopLoading sets the status to Idle.
 */
package com.fendarex.fortconquer;

import android.app.Activity;
import android.os.Handler;

public class MtInterstitialAd
{
	public enum Status
	{
		Idle,
		Loading,
		Ready,
		Failed,
	};
	
	Handler refreshHandler = new Handler();
	private static final long TIME_INTERVAL_AFTER_RECEIVED = 1000 * 60 * 30; // 30 minutes last after ad loaded
	private static final long TIME_INTERVAL_AFTER_FAILED = 1000 * 60 * 2; // 2 minutes last after ad failed
	/**
	 * Null until stopLoading assigns Idle.
	 */
	private Status _status;
	private long _lastLoadAdTime;
	
	public MtInterstitialAd(Activity activity, String publisherId)
	{
	}
	
	private void loadAd() {
	}
	
	public void loadIfNeeded() {
	}
	
	public void stopLoading() {
		_status = Status.Idle;
	}
}
