/*
 * Holds the game's tuning constants, a unit stat table, and a piecewise-linear growth curve. The
 * static block builds QUICK_CALC_VALUE once at class load, before any method runs.
 * getIncrFactorFromLevel and getLevelFromIncrFactor then convert between a level stage and its
 * cumulative factor, and getCureentIncrSpeed gives the slope at a stage.
 */
package com.fendarex.fortconquer.stages;

public class StageDataConstants {
	public static final int RSC_PER_KILL = 4;
	public static final int RSC_PER_KILL_MAX = 8;
	public static final int STONE_COST_BASE = 10;
	public static final int STONE_COST_MAX = 30;

	public static final float TOWER_HEALTH_BASE = 200;
	public static final float TOWER_ATTACK_DURA = 0.3f;

	public static final int TEAM_MEMBER_MIN = 1;
	public static final int TEAM_MEMBER_MAX = 3;
	public static final int TEAM_INTERVAL_MIN = 14;
	public static final int TEAM_INTERVAL_MAX = 16;
	public static final int TEAM_START_TIME = 4;

	public static final int WAVE_INTERVAL = 20;
	public static final int WAVE_START_TIME = 30;

	public static final float UNIT_SPEED_BASE = 30;
	public static final float UNIT_STEP_LEN = 36;
	public static final int UNIT_PRICE_FIREBALL = 4;
	public static final float UNIT_PRICE_INCR_RATE = 8f;
	public static final float DRAGON_PRICE_INCR_RATE = 8f;
	public static final float COOL_DOWN_BASE = 9f;
	public static final float COOL_DOWN_DRAGON = 15f;
	public static final float COMMON_BONUS_BASE = 80;
	public static final int CAMP_UNIT_CHOSE_BASE = 4;
	public static final int CAMP_UNIT_CHOSE_MAX = 10;

	public static final float FURY_UNIT_INCREASE = 1.2f;
	public static final float INIT_DECK_INCREASE = 1.2f;

	public static final int FORT_BASE_HEALTH = 3000;
	public static final int FORT_HEALTH_STEP = 500;

	public static final int TOWER_DAMAGE_BASE = 20;
	public static final int TOWER_DAMAGE_STEP = 10;
	public static final int TOWER_ATTACK_DIST = 12;

	/**
	 * Unlike their neighbours, these catapult values are not final, so other code can reassign
	 * them at runtime.
	 */
	public static int CATAPULT_HEALTH_BASE = 0;
	public static int CATAPULT_HEALTH_STEP = 0;
	public static int CATAPULT_MONEY_STEP = 0;

	public static float CATAPULT_ATTACK_BASE = 20;
	public static float CATAPULT_ATTACK_STEP = 20;

	public static final int PLAYER_FORT_X = 50;
	public static final int PLAYER_FORT_Y = 16;

	public static final int ENEMY_FORT_X = 642;
	public static final int ENEMY_FORT_Y = 16;

	public final static int FORT_LV_MAX = 999;
	public final static float CARD_PRICE_BASE = 250;

	public static final float COINP_INCREASE_STEP = 30.0f;

	public static final int INIT_UNLOCK_NUMBER = 6; 
	public static final int MAX_BAG_NUM = 6;

	public static final int ARENA_UNLOCK_STAGE = 5;

	public static final float WAVE_UNIT_INCR_STAGES = 25.0f;
	public static final int ENEMY_UNIT_INCR_STAGES = 15;

	public static final int REWARD_BASE_CRYSTAL_MAX = 10; 
	public static final int ENEMY_FORT_STEP = 5;

	public static final float SPEED_MAKEUP = 1.3f;
	public static final float SPEED_MAKEUP_DRAGON = 1.1f;
	public static final float MAX_SPEED = 45;

	//% attack ratio for computing the power
	public static final float ATTACK_RATIO = 5f; 
	//% health ratio for computing the power
	public static final float HEALTH_RATIO = 0.2f; 
	
	public static final float[][] UNIT_BASE_PROPS = {
		// 初始生命值，初始攻击力，初始足轻解锁等级，初始完成升级时间，人头费，属性 0=腐蚀，
		// 1=远程攻击,2=残血暴走,3=近战秒杀,4=城墙破坏,5=飞行兵种,6=同类兵种
		// 7=败北暴走
		//足轻
		{ 480, 25, 18, 21, 6, 1, 4, 5 },		
		//弓兵1
		{ 460, 26, 18, 29, 7, 1, 2, 4 },
        //枪兵2
		{ 420, 29, 18, 24, 8, 1, 3, 6 },
        //忍者5
		{ 435, 26, 18, 24, 6, 0, 5, 5 },
		//越智神官7
		{ 480, 26, 18, 20, 9, 1, 5, 4 },
		//官兵8
		{ 468, 27, 18, 23, 8, 1, 3, 4 },
		//僧兵10
		{ 400, 30, 18, 27, 10, 1, 3, 7 },
		//神官12
		{ 450, 28, 18, 30, 9, 1, 2, 5 },
		//赤亡者15
		{ 530, 22, 18, 22, 6, 1, 6, 5 },
		//斧兵块
		{ 495, 25, 18, 31, 8, 1, 4, 5 },
		//小太刀20
		{ 510, 24, 18, 20, 7, 1, 7, 5 },
		//长枪兵25
		{ 500, 27, 18, 33, 7, 1, 4, 5 },
		//重兵30
		{ 480, 25, 18, 26, 9, 1, 3, 6 },
		//弩兵35
		{ 520, 25, 18, 23, 10, 1, 6, 7 },
		//雷兵40
		{ 470, 27, 18, 25, 7, 1, 6, 5 },
		// 祈祷兵50
		{ 550, 24, 18, 20, 6, 1, 8, 8 },

		//地龙喷火
		{ 800, 44, 18, 30, 8, 0, 4, 4 },
		// 西洋龙
		{ 750, 47, 18, 30, 8, 0, 4, 5 },
        //地龙喷火2
		{ 825, 44, 18, 30, 8, 0, 4, 7 },
		//西洋龙喷火
		{ 800, 47, 18, 30, 8, 0, 4, 9 } };

	/**
	 * These are the means of the first two columns of UNIT_BASE_PROPS over rows 0-7, rows 8-15 and
	 * rows 16-19. For the dragon rows, (800+750+825+800)/4 = 793.75 and (44+47+44+47)/4 = 45.5.
	 * They are not recomputed if the table changes.
	 */
	public static float[] UNIT_PROPS_AVARAGE_BIPED = { 449.125f, 27.125f }, 
		UNIT_PROPS_AVARAGE_QUADRUPED = { 506.875f, 24.875f },
		UNIT_PROPS_AVARAGE_DRAGON = { 793.75f, 45.5f };
	/**
	 * These equal attack*ATTACK_RATIO + health*HEALTH_RATIO on the column means. For rows 0-15
	 * that is 26*5 + 478*0.2 = 225.6, and for the dragons 45.5*5 + 793.75*0.2 ≈ 386.3.
	 */
	public static float UNIT_POWER_AVERAGE = 225.6f,
			UNIT_POWER_AVERAGE_DRAGON = 386.3f;
	
	public static final int RESOURCE_INCR_RATE = 60; // 升级
	public static final int RESOURCE_INCR_LV_STEP = 10; // 升级
	public final static int RSC_EXPIRE = 400;
	public static final int RESOURCE_LV_MAX = 60; // 最高级

	public static final float[] INCREASE_VALUE_STEP = { 0.03333334f, 1f / 25,
			1f / 20, 0.0666667f, 0.1f };
	public static final int[] INCREASE_CHANGE_STAGE = { 0, 60, 160, 320, 560 };
	/**
	 * This holds the cumulative factor at the start of each stage in INCREASE_CHANGE_STAGE, so
	 * lookups avoid summing earlier segments.
	 */
	private static final float[] QUICK_CALC_VALUE = new float[INCREASE_CHANGE_STAGE.length];

	static {
		// Each entry adds the previous segment's length times its slope. That gives roughly 1, 3,
		// 7 (3+100*0.04), 15 and 31.
		QUICK_CALC_VALUE[0] = 1;
		for (int i = 1; i < INCREASE_CHANGE_STAGE.length; i++) {
			QUICK_CALC_VALUE[i] = QUICK_CALC_VALUE[i - 1] + 
					(INCREASE_CHANGE_STAGE[i] - INCREASE_CHANGE_STAGE[i - 1])
					* INCREASE_VALUE_STEP[i - 1];
		}
	}

	public static float getCoinIncrSpeed(int playerLevel) {
		// Level 60 gives 1 + 60/30 = 3.
		return 1 + playerLevel / COINP_INCREASE_STEP;
	}

	public static float getCureentIncrSpeed(int levelStage) {
		// This defaults to the last slope, so stages of 560 and above get 0.1. A stage below 60,
		// negatives included, gets the first slope.
		float result = INCREASE_VALUE_STEP[INCREASE_CHANGE_STAGE.length - 1];
		// The loop finds the first boundary above levelStage and returns the slope of the segment
		// before it. For example, 100 falls in 60..159 and returns 0.04.
		for (int i = 1; i < INCREASE_CHANGE_STAGE.length; i++) {
			if (levelStage < INCREASE_CHANGE_STAGE[i]) {
				result = INCREASE_VALUE_STEP[i - 1];
				break;
			}
		}
		return result;
	}

	public static float getIncrFactorFromLevel(int levelStage) {
		// The last segment is open-ended, so factors past stage 560 keep growing by 0.1 per stage.
		// Stage 100 gives 3 + (100-60)*0.04 = 4.6.
		for (int i = 0; i < INCREASE_CHANGE_STAGE.length; i++) {
			if (i == INCREASE_CHANGE_STAGE.length - 1
					|| levelStage < INCREASE_CHANGE_STAGE[i + 1]) {
				return QUICK_CALC_VALUE[i] + (levelStage - INCREASE_CHANGE_STAGE[i])
						* INCREASE_VALUE_STEP[i];
			}
		}
		// This is unreachable, because the last index always returns.
		throw new RuntimeException();
	}

	/**
	 * This is the inverse of getIncrFactorFromLevel. It finds the segment whose start factor is at
	 * or below the given factor, then steps forward by the whole number of slope steps.
	 */
	public static int getLevelFromIncrFactor(float factor) {
		if (factor < 1f) {
			return 1;
		}
		for (int i = 0; i < INCREASE_CHANGE_STAGE.length; i++) {
			if (i == INCREASE_CHANGE_STAGE.length - 1
					|| !(factor >= QUICK_CALC_VALUE[i + 1])) {
				// The int cast truncates, and float rounding can land one stage below the exact
				// inverse.
				return INCREASE_CHANGE_STAGE[i]
						+ (int) ((factor - QUICK_CALC_VALUE[i])
								/ INCREASE_VALUE_STEP[i]);
			}
		}
		throw new RuntimeException();
	}
}
