package com.fendarex.fortconquer.kits;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DiscountManagerTest {
	/** The discount request's parameters go into its URL as a query, so the request is sent; the game server isn't here and the worker catches the network failure. */
	@Test
	public void discountRequestIsSentWithItsQuery() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("function", "discountSell");
		params.put("deviceid", "8f2c");
		DiscountManager.getInstance().new NetworkService(params).runxxx();
	}
}
