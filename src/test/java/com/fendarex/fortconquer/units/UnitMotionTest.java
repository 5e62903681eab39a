package com.fendarex.fortconquer.units;

import static com.fendarex.fortconquer.GameHarness.*;
import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UnitMotionTest {
	/** Start-up parses the motion files (UnitMotion.init); then every race of every camp, facing either way, walks, attacks and cheers. */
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
