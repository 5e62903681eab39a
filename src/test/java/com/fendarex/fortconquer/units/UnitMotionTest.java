package com.fendarex.fortconquer.units;

import static com.fendarex.fortconquer.GameHarness.*;
import static org.junit.Assert.*;

import com.fendarex.andplugin.FlashMotionCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UnitMotionTest {
	/** Start-up parses the motion files (UnitMotion.init); then every race of every camp, facing either way, walks, attacks and cheers; keyframes past 200 are left out. */
	@Test
	public void everyUnitGetsItsModifiers() throws Exception {
		startGame();
		for (int camp = 0; camp < 3; camp++)
			for (int race = 0; race < UnitConstants.sCampRaceNames[camp].length; race++)
				for (int side = 0; side < 2; side++) {
					int r = UnitConstants.CAMP_RACE_START[camp] + race;
					Unit u = new Unit(r, r, r, side == 0);
					u.createModifiers();
					check(r + (side == 0 ? " left" : " right"), u);
				}
		// a motion with a keyframe past 200 (which the frame count leaves out) still builds
		FlashMotionCache.MotionInfo m = UnitMotion.getMotionInfo(0, 0, 1);
		FlashMotionCache.KeyFrameInfo k = new FlashMotionCache.KeyFrameInfo();
		k.index = 201;
		m.keyFrameCache.add(k);
		try {
			assertNotNull(UnitMotion.initCampModifiersWithSpeed(0, 0, 1, 1, false)[6]);
		} finally {
			m.keyFrameCache.remove(k);
		}
	}

	/** Body parts move, attack and cheer; the attack, blood and death effects (15 to 21) play on attacks. */
	static void check(String unit, UnitPart p) {
		if (p.mChildParts != null) {
			for (UnitPart c : p.mChildParts)
				check(unit, c);
			return;
		}
		boolean effect = p.mPartType >= 15 && p.mPartType <= 21;
		assertTrue("race " + unit + " part " + p.mPartType, p.mAttackModifier != null
				&& (effect || p.mMoveModifier != null && p.mCeleModifier != null));
	}
}
