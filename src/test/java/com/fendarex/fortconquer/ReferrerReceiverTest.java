/*
 * Calls ReferrerReceiver.onReceive directly with install-referrer intents and checks the string
 * that getReferrerString returns afterwards.
 */
package com.fendarex.fortconquer;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReferrerReceiverTest {
	private final Context context = RuntimeEnvironment.getApplication();

	private void receive(String referrer) {
		Intent intent = new Intent("com.android.vending.INSTALL_REFERRER");
		if (referrer != null)
			intent.putExtra("referrer", referrer);
		new ReferrerReceiver().onReceive(context, intent);
	}

	@Test
	public void storesSourceAndMedium() {
		// With a parameter after source and medium, the stored value expected is "source/medium".
		receive("utm_source=a&utm_medium=b&c=1");
		assertEquals("a/b", ReferrerReceiver.getReferrerString(context));
	}

	@Test
	public void storesRawReferrerWithoutTrailingAmpersand() {
		receive("utm_source=a&utm_medium=b");
		// With only source and medium, the whole referrer is expected back unchanged.
		assertEquals("utm_source=a&utm_medium=b", ReferrerReceiver.getReferrerString(context));
	}

	@Test
	public void noExtrasLeaveStoredValue() {
		receive("utm_source=x&utm_medium=y&z");
		// An intent without a referrer extra is expected to keep the "x/y" stored by the first
		// call.
		receive(null);
		assertEquals("x/y", ReferrerReceiver.getReferrerString(context));
	}
}
