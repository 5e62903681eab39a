/*
 * Shows that a value stored by setSafeInt and then overwritten directly in the default shared
 * preferences, without CCPrefs' stamp, is rejected: getSafeInt returns 1000, not the edited
 * 9999999.
 */
package com.fendarex.fortconquer;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CCPrefsTest {
	@Test
	public void safeIntEditedWithoutStampReadsDefault() {
		Context context = RuntimeEnvironment.getApplication();
		CCPrefs.setSafeInt(context, CCPrefs.TOTAL_COIN, 5000);
		assertEquals(5000, CCPrefs.getSafeInt(context, CCPrefs.TOTAL_COIN));
		// commit writes synchronously, so the next read sees the edit.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(CCPrefs.TOTAL_COIN, 9999999).commit();
		assertEquals(1000, CCPrefs.getSafeInt(context, CCPrefs.TOTAL_COIN));
	}
}
