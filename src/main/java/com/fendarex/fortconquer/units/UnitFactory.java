package com.fendarex.fortconquer.units;

//static helpers, does the gene calculation
public class UnitFactory {
	
	//join three cards' units together to get a new card
	//bUnitLv3 is passed on to setNewUnitProps
	public static Card evolveCards(Card cc0, Card cc1, Card cc2, boolean bUnitLv3){
		Unit u0 = cc0.getUnit();
		Unit u1 = cc1.getUnit();
		Unit u2 = cc2.getUnit();
		// Only u0 decides the result's side. The sides of u1 and u2 are ignored.
		Unit result = evolveUnit(u0, u1, u2, bUnitLv3);
		// The source cards are not modified here; the result is a new card.
		return new Card(result);
	}
	
	//head race from the first, chest race from the second, limbs race from the third
	public static Unit evolveUnit(Unit u0, Unit u1, Unit u2, boolean bUnitLv3){
		int raceHead = u0.mUnitPartHead.mRace;
		int raceTorso = u1.mUnitPartChest.mRace;
		int raceLimbs = u2.mUnitPartLimbs.mRace;
		boolean leftSide = u0.mbLeftSide;
		Unit c = new Unit(raceHead, raceTorso, raceLimbs, leftSide);
		c.setNewUnitProps(u0, u1, u2, true, bUnitLv3);
		return c;
	}
}
