/*
 * A Handler on the looper it is given that logs the text of INIT_FINISH messages and ignores every
 * other code.
 */
package com.fendarex.fortconquer;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

/** Receives IAPListener's reports: 10000 carries the billing init result text. */
public class IAPHandler extends Handler {
	public static final int INIT_FINISH = 10000;

	public IAPHandler(Looper looper) {
		// The looper decides which thread runs handleMessage.
		super(looper);
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == INIT_FINISH) {
			Log.i("IAPHandler", String.valueOf(msg.obj));
		}
	}
}
