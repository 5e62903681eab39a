/*
 * Computes upgrade costs for catapult, fort and minerals, and places card sprites with offset
 * tables. The POS.CARD tables are filled once, when the interface initializes, by the private init
 * methods. fixCardPos indexes the X table by the unit's chest race and the Y table by its limb
 * race, and scales both offsets by the unit's scale rate.
 */
package com.fendarex.fortconquer;

import com.fendarex.fortconquer.units.Card;

public final class Calculator {
	public static interface POS {
		public static interface CARD {
			int[] X_SHIFT = initXShift();
			int[] Y_SHIFT = initYShift();
		}
	};
	public static interface ECONOMY {
		int MINERAL_BASE = 1800;
		int MINERAL_PER = 700;
		int FORT_BASE = 1000;
		int FORT_PER = 200;
		int CATAPULT_BASE = 1000;
		int CATAPULT_PER = 1500;
		int MINERAL_LV_CRYSTAL = 10;
		int MINERAL_LV_INCR = 4;
		int MINERAL_LV_MAX = 160;
		int[] UNLOCK_PACK = { 2000, 20000, 100000 };
	}
	/**
	 * Linear cost per level: level 1 costs 1000 and level 3 costs 1000 + 2 * 1500 = 4000.
	 */
	public static int catapultUpgrade(int curLevel) {
		return ECONOMY.CATAPULT_BASE + (curLevel - 1) * ECONOMY.CATAPULT_PER;
	}
	public static int evolveCoin(Card head, Card chest, Card limb) {
		return 0;
	}
	/**
	 * Both races must be in 0–19, or array indexing throws. For example, chest race 8 (-40) and
	 * limb race 16 (40) at scale 0.5 move the point to (cx - 20, cy + 20).
	 */
	public static float[] fixCardPos(float cx, float cy, Card card) {
		float[] origin = { 0, 0 };
		float scale = card.getUnit().getScaleRate();
		origin[0] = cx + POS.CARD.X_SHIFT[card.getUnit().getChestRace()] * scale;
		origin[1] = cy + POS.CARD.Y_SHIFT[card.getUnit().getLimbRace()] * scale;
		return origin;
	}
	/**
	 * Level 1 costs 1000 and level 2 costs 1200.
	 */
	public static int fortUpgrade(int curLevel) {
		return ECONOMY.FORT_BASE + (curLevel - 1) * ECONOMY.FORT_PER;
	}
	private static int[] initXShift() {
		int[] shift = new int[20];
		shift[0] = 0;
		shift[1] = 0;
		shift[2] = 0;
		shift[3] = -5;
		shift[4] = 0;
		shift[5] = 0;
		shift[6] = 0;
		shift[7] = 0;
		shift[8] = -40;
		shift[9] = -36;
		shift[10] = -37;
		shift[11] = -34;
		shift[12] = -36;
		shift[13] = -40;
		shift[14] = -40;
		shift[15] = -48;
		shift[16] = -40;
		shift[17] = -40;
		shift[18] = -40;
		shift[19] = -40;
		return shift;
	}
	private static int[] initYShift() {
		int[] shift = new int[20];
		shift[0] = 12;
		shift[1] = 20;
		shift[2] = 18;
		shift[3] = 20;
		shift[4] = 15;
		shift[5] = 20;
		shift[6] = 16;
		shift[7] = 20;
		shift[8] = 8;
		shift[9] = 0;
		shift[10] = 0;
		shift[11] = 4;
		shift[12] = -12;
		shift[13] = 0;
		shift[14] = -3;
		shift[15] = 0;
		shift[16] = 40;
		shift[17] = 40;
		shift[18] = 40;
		shift[19] = 40;
		return shift;
	}
	/**
	 * Crystal cost rises by 4 per level from 10 and is capped at 160. Level 38 gives 10 + 37 * 4 =
	 * 158, and level 39 would give 162 but returns 160.
	 */
	public static int mineralsUpgrade(int curLevel) {
		int crystal = ECONOMY.MINERAL_LV_CRYSTAL + (curLevel - 1) * ECONOMY.MINERAL_LV_INCR;
		return crystal > ECONOMY.MINERAL_LV_MAX ? ECONOMY.MINERAL_LV_MAX : crystal;
	}
}
