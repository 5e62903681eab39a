package com.fendarex.fortconquer;

import static org.junit.Assert.assertEquals;

import org.anddev.andengine.entity.Entity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EffectUtilTest {
	private int mCalls;

	private void hit(Integer n) {
		mCalls += n;
	}

	/** The reflective delayCall calls the named method of the given class on the given object once the delay (ms) has passed. */
	@Test
	public void delayCallInvokesTheMethodOfTheGivenClass() {
		Entity e = new Entity(0, 0);
		EffectUtil.delayCall(e, EffectUtilTest.class, this, "hit", new Class<?>[] { Integer.class }, new Object[] { 2 }, 500);
		e.onUpdate(0.4f);
		assertEquals(0, mCalls);
		e.onUpdate(0.2f);
		assertEquals(2, mCalls);
	}
}
