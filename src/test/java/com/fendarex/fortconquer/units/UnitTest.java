/*
 * Robolectric test that a unit's stats come from the base-property table scaled by the level
 * factor, at levels 1 to 600. Health comes from the chest row, attack from the head row, and speed
 * and attack distance are unscaled. calcLevelFromAttr must recover the level. An evolved card must
 * also survive the trip through toString and str2card.
 */
package com.fendarex.fortconquer.units;

import static com.fendarex.fortconquer.GameHarness.startGame;
import static org.junit.Assert.*;

import com.fendarex.fortconquer.stages.StageDataConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UnitTest {
	@Test
	public void statsFollowTablesAndCardsRoundTrip() throws Exception {
		startGame(); // loads the unit textures
		float[][] p = StageDataConstants.UNIT_BASE_PROPS;
		int head = 1, chest = 4, limbs = 6; // bipeds
		for (int level : new int[] { 1, 7, 100, 200, 400, 600 }) {
			Unit u = new Unit(head, chest, limbs, true);
			u.rebuildAttributes(level);
			float f = StageDataConstants.getIncrFactorFromLevel(level);
			// Column 0 of the chest row, times the level factor.
			assertEquals(p[chest][0] * f, u.getInitHealth(), 1e-3);
			assertEquals(p[head][1] * f, u.getAttack(), 1e-3);
			// Speed comes unscaled from column 3 of the limbs row.
			assertEquals(p[limbs][3], u.getSpeed(), 0);
			// The attack distance is column 4 of the head row, rounded.
			assertEquals(Math.round(p[head][4]), u.getAttackDistance());
			assertEquals(level, u.calcLevelFromAttr());
		}
		// an evolved card keeps its races and stats through the saved text
		Card c = new Card(UnitFactory.evolveUnit(Card.genDragonCard(1).getUnit(), Card.genDragonCard(2).getUnit(),
				Card.genDragonCard(0).getUnit(), true));
		c.setValue(77);
		Card back = Card.str2card(c.toString());
		assertTrue(back.getUnit().isPropertyEq(c.getUnit()));
		assertEquals(77, back.getValue());
		back.detachHurt(); // no hurt sprite shown: nothing to detach
		// One level more changes the stats, so the comparison must now fail.
		back.getUnit().rebuildAttributes(back.getUnit().calcLevelFromAttr() + 1);
		assertFalse(back.getUnit().isPropertyEq(c.getUnit()));
	}
}
