/*
 * Writes an "ail" string into the umeng_online_config preferences, builds a ParseAil from it, and
 * checks the pay type it chooses and the two values it writes into GameActivity.twoPopPercent.
 */
package com.fendarex.fortconquer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ParseAilTest {
	private final Application app = RuntimeEnvironment.getApplication();

	private int payType(String ail) {
		app.getSharedPreferences("umeng_online_config", 0).edit().putString("ail", ail).commit();
		// Both entries are first set to 7, so the asserts can only pass if ParseAil wrote the
		// array itself.
		GameActivity.twoPopPercent[0] = GameActivity.twoPopPercent[1] = 7;
		new ParseAil(app);
		return ParseAil.getInstance().getPayType();
	}

	@Before
	public void chinaMobileSim() {
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator("46000");
	}

	@Test
	public void missingOrBadConfigPaysBySms() {
		// An empty string, text that is not JSON, and a config whose "tpye" and "twopop" objects
		// are empty must each give pay type 0 and reset both percentages to 100.
		for (String ail : new String[] { "", "{bad", "{\"tpye\":{},\"twopop\":{}}" }) {
			assertEquals(ail, 0, payType(ail));
			assertArrayEquals(new int[] { 100, 100 }, GameActivity.twoPopPercent);
		}
	}

	@Test
	public void allWeightsZeroPaysBySms() {
		// When every weight is "0", pay type 0 is expected, and the "twopop" values 30 and 40 must
		// still reach twoPopPercent.
		assertEquals(0, payType("{\"tpye\":{\"yd\":{\"mm\":\"0\",\"zr\":\"0\",\"tablead\":\"0\"}},"
				+ "\"twopop\":{\"PayDollors\":\"30\",\"PayScreen\":\"40\"}}"));
		assertArrayEquals(new int[] { 30, 40 }, GameActivity.twoPopPercent);
	}
}
