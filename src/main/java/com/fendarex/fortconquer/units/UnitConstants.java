/*
 * Holds the shared numeric and string tables for unit races, body parts, camps and enemy line-ups.
 * Creature race ids run from 0 to 19 across three camps: bipeds 0–7, quadrupeds 8–15 and dragons
 * 16–19. Per-camp name arrays are gathered into sCampRaceNames and sCampPartNames, both indexed by
 * the CAMP_ constants. CAMP_RACE_START gives each camp's first race id, so a race id minus its
 * camp start is the index into that camp's name array. Part type ids match the index of the part's
 * name in its camp's part-name array.
 */
package com.fendarex.fortconquer.units;

/**
 * It is abstract and holds only static constants, so it cannot be instantiated directly.
 */
public abstract class UnitConstants {
	
	/**
	 * Race ids are contiguous within each camp, and the order matches sBipedNames, sQuadNames and
	 * sDragonNames. For example, race 12 is sQuadNames[12 - 8], which is horse.
	 */
	public static final int UNIT_RACE_0_BEAR 		= 0;		
	public static final int UNIT_RACE_1_CHICK 		= 1;
	public static final int UNIT_RACE_2_WEREWOLF 	= 2;	
	public static final int UNIT_RACE_3_GORILLA 	= 3;
	public static final int UNIT_RACE_4_PANDA 		= 4;
	public static final int UNIT_RACE_5_CROCODILE	= 5;	
	public static final int UNIT_RACE_6_LIZARDS 	= 6;		
	public static final int UNIT_RACE_7_FOX 		= 7;
	public static final int UNIT_RACE_8_PIG 		= 8;
	public static final int UNIT_RACE_9_TIGER 		= 9;	
	public static final int UNIT_RACE_10_HIPPO 		= 10;
	public static final int UNIT_RACE_11_LION 		= 11;	
	public static final int UNIT_RACE_12_HORSE 		= 12;
	public static final int UNIT_RACE_13_RHINOCEROS = 13;
	public static final int UNIT_RACE_14_CATTLE 	= 14;
	public static final int UNIT_RACE_15_ELEPHANT 	= 15;	
	public static final int UNIT_RACE_16_DESERT		= 16; 
	public static final int UNIT_RACE_17_FIRE		= 17; 
	public static final int UNIT_RACE_18_ICE		= 18; 
	public static final int UNIT_RACE_19_SWAMP		= 19; 
	/**
	 * These sit at 100, 200 and 300, clear of the 0–19 creature range, and have no row in
	 * sCampRaceNames.
	 */
	public static final int UNIT_RACE_BUILDING = 100; 
	public static final int UNIT_RACE_CHARIOT = 200; 
	public static final int UNIT_RACE_MINE = 300; 
	
	/**
	 * Biped race names in race order, so index i names UNIT_RACE_i for i from 0 to 7.
	 */
	public static final String BIPED_NAME_0_BEAR = "Brown bear";		
	public static final String BIPED_NAME_1_CHICK = "Chicken";
	public static final String BIPED_NAME_2_WEREWOLF = "Werewolf";		
	public static final String BIPED_NAME_3_CORILLA = "Gorilla";
	public static final String BIPED_NAME_4_PANDA = "panda";
	public static final String BIPED_NAME_5_CROCODILE = "Crocodile";
	public static final String BIPED_NAME_6_LIZARDS = "lizards";
	public static final String BIPED_NAME_7_FOX = "fox";
	/**
	 * Equals sBipedNames.length, and is the quadruped camp's first race id in CAMP_RACE_START.
	 */
	public static final int BIPED_UNIT_RACE_NUMBER = 8;	
	public static final String[] sBipedNames = {
		BIPED_NAME_0_BEAR		, 
		BIPED_NAME_1_CHICK		, 
		BIPED_NAME_2_WEREWOLF	,
		BIPED_NAME_3_CORILLA	, 
		BIPED_NAME_4_PANDA		, 
		BIPED_NAME_5_CROCODILE	,
		BIPED_NAME_6_LIZARDS	, 
		BIPED_NAME_7_FOX		,
	};
	
	/**
	 * Quadruped names in race order, where element i belongs to race 8 + i. So index 0 is race 8
	 * (pig) and index 7 is race 15 (elephant).
	 */
	public static final String QUAD_NAME_0_PIG = "pig";		
	public static final String QUAD_NAME_1_TIGER = "tiger";
	public static final String QUAD_NAME_2_HIPPO = "Hippo";		
	public static final String QUAD_NAME_3_LION = "Lion";
	public static final String QUAD_NAME_4_HORSE = "horse";
	public static final String QUAD_NAME_5_RHINOCEROS = "rhinoceros";
	public static final String QUAD_NAME_6_CATTLE = "Cattle";
	public static final String QUAD_NAME_7_ELEPHANT = "Elephant";
	/**
	 * Added to BIPED_UNIT_RACE_NUMBER it gives 8 + 8 = 16, the first dragon race id.
	 */
	public static final int QUAD_UNIT_RACE_NUMBER = 8;
	public static final String[] sQuadNames = {
		QUAD_NAME_0_PIG			, 
		QUAD_NAME_1_TIGER		, 
		QUAD_NAME_2_HIPPO		,
		QUAD_NAME_3_LION		, 
		QUAD_NAME_4_HORSE		, 
		QUAD_NAME_5_RHINOCEROS	,
		QUAD_NAME_6_CATTLE		, 
		QUAD_NAME_7_ELEPHANT	,
	};
	
	/**
	 * Dragon names, where element i belongs to race 16 + i. For example, index 2 is race 18, Ice
	 * Dragon.
	 */
	public static final String DRAGON_NAME_16_DESERT = "Desert Dragon";
	public static final String DRAGON_NAME_17_FIRE = "Fire Dragon";
	public static final String DRAGON_NAME_18_ICE = "Ice Dragon";
	public static final String DRAGON_NAME_19_SWAMP = "Swamp dragon";
	/**
	 * Four dragon races, ids 16 to 19; this count does not appear in CAMP_RACE_START.
	 */
	public static final int DRAGON_UNIT_RACE_NUMBER = 4;
	/**
	 * First race id of each camp, indexed by CAMP_BIPED, CAMP_QUADRUPED and CAMP_DRAGON, giving 0,
	 * 8 and 8 + 8 = 16.
	 */
	public static final int CAMP_RACE_START[] = {
		0,
		BIPED_UNIT_RACE_NUMBER,
		BIPED_UNIT_RACE_NUMBER + QUAD_UNIT_RACE_NUMBER, 
	};
	public static final String[] sDragonNames = {
		DRAGON_NAME_16_DESERT	, 
		DRAGON_NAME_17_FIRE		, 
		DRAGON_NAME_18_ICE		,
		DRAGON_NAME_19_SWAMP	, 
	};					
	/**
	 * Race names per camp, where sCampRaceNames[c][race - CAMP_RACE_START[c]] names a race. For
	 * example, race 17 in camp 2 gives sDragonNames[17 - 16] = sDragonNames[1], Fire Dragon.
	 */
	public static final String[][] sCampRaceNames = {
		sBipedNames, 
		sQuadNames, 
		sDragonNames,
		};	
	/**
	 * Lists three race ids, 3, 8 and 14: one biped and two quadrupeds. Being an unsorted plain
	 * array, testing whether a race is in it takes a linear scan.
	 */
	public static final int UNIT_RACE_NO_MOUTH[] = {
		UNIT_RACE_3_GORILLA		, 
		UNIT_RACE_8_PIG			, 
		UNIT_RACE_14_CATTLE		,
		};	
	
	/**
	 * Java string comparison is case-sensitive, and these names mix cases: some start with a
	 * capital (Blood, Weapon, Front_leg_L_1) and others do not.
	 */
	public static final String UNIT_PART_NAME_HEAD = "head";
	/**
	 * Mouth and tongue are named head_1 and head_2, so a startsWith("head") test matches them as
	 * well as the head itself.
	 */
	public static final String UNIT_PART_NAME_MOUTH = "head_1";
	public static final String UNIT_PART_NAME_TONGUE = "head_2";
	public static final String UNIT_PART_NAME_CHEST = "body";
	public static final String UNIT_PART_NAME_ARMS = "arms";
	public static final String UNIT_PART_NAME_LEGS = "legs";
	public static final String UNIT_PART_NAME_TAIL = "tail";
	public static final String UNIT_PART_NAME_LEFT_HAND_1 = "hand_L_1";
	public static final String UNIT_PART_NAME_RIGHT_HAND_1 = "hand_R_1";
	public static final String UNIT_PART_NAME_LEFT_HAND_2 = "hand_L_2";
	public static final String UNIT_PART_NAME_RIGHT_HAND_2 = "hand_R_2";
	public static final String UNIT_PART_NAME_LEFT_LEG_1 = "leg_L_1";
	public static final String UNIT_PART_NAME_RIGHT_LEG_1 = "leg_R_1";
	public static final String UNIT_PART_NAME_LEFT_LEG_2 = "leg_L_2";
	public static final String UNIT_PART_NAME_RIGHT_LEG_2 = "leg_R_2";
	public static final String UNIT_PART_NAME_LEFT_FOOT = "foot_L";
	public static final String UNIT_PART_NAME_RIGHT_FOOT = "foot_R";
	public static final String UNIT_PART_NAME_SHADOW = "shadow";
	public static final String UNIT_PART_NAME_ATTACK_1 = "attack_1";
	public static final String UNIT_PART_NAME_ATTACK_2_2 = "attack_2_2";
	public static final String UNIT_PART_NAME_ATTACK_2_3 = "attack_2_3";
	public static final String UNIT_PART_NAME_BLOOD = "Blood";
	public static final String UNIT_PART_NAME_GHOST = "ghost";
	public static final String UNIT_PART_NAME_DIE_EFFECT = "die_effect";
	public static final String UNIT_PART_NAME_DIE_BLOOD = "die_blood";
	public static final String UNIT_PART_NAME_WEAPON = "Weapon";
	public static final String UNIT_PART_NAME_LF_LEG_1 = "Front_leg_L_1";
	public static final String UNIT_PART_NAME_RF_LEG_1 = "Front_leg_R_1";
	public static final String UNIT_PART_NAME_LF_LEG_2 = "Front_leg_L_2";
	public static final String UNIT_PART_NAME_RF_LEG_2 = "Front_leg_R_2";
	public static final String UNIT_PART_NAME_LB_LEG_1 = "Hind_leg_L_1";
	public static final String UNIT_PART_NAME_RB_LEG_1 = "Hind_leg_R_1";
	public static final String UNIT_PART_NAME_LB_LEG_2 = "Hind_leg_L_2";
	public static final String UNIT_PART_NAME_RB_LEG_2 = "Hind_leg_R_2";
	public static final String UNIT_PART_NAME_LB_FOOT = "Hind_foot_L";
	public static final String UNIT_PART_NAME_RB_FOOT = "Hind_foot_R";
	public static final String UNIT_PART_NAME_LF_FOOT = "Front_foot_L";
	public static final String UNIT_PART_NAME_RF_FOOT = "Front_foot_R";
	public static final String UNIT_PART_NAME_LEFT_WING = "wing_L";
	public static final String UNIT_PART_NAME_RIGHT_WING = "wing_R";
	public static final String UNIT_PART_NAME_NOSE = "Nose";
	public static final String UNIT_PART_NAME_NECK_1 = "neck_1";
	public static final String UNIT_PART_NAME_NECK_2 = "neck_2";
	public static final String UNIT_PART_NAME_NECK_3 = "neck_3";
	public static final String UNIT_PART_NAME_NECK_4 = "neck_4";
	public static final String UNIT_PART_NAME_NECK_5 = "neck_5";
		
	public static final String UNIT_PART_NAME_UNKNOWN = "unknown part";
	
	//body part types
	public static final int UINT_PART_TYPE_TONGUE = 26;
	/**
	 * Shares the value 22 with UNIT_PART_TYPE_LF_FOOT, just as 26 is shared by the tongue and nose
	 * types, so these ids only name one part once the camp is known.
	 */
	public static final int UNIT_PART_TYPE_WEAPON = 22;
	public static final int UNIT_PART_TYPE_UNKNOWN = 999;	
	/**
	 * Part type ids 0 to 31 equal the index of the matching name in the camp's part-name array.
	 * Types 0–3 and 14–21 name the same part in every camp. Type 22 is weapon for bipeds but
	 * front-left foot for quadrupeds and dragons, and type 26 is nose for quadrupeds but tongue
	 * for dragons. For example, type 14 is shadow in all three arrays.
	 */
	public static final int UNIT_PART_TYPE_HEAD = 0;
	/**
	 * Building part types 100–102 follow sUnitBuildingNames offset by 100, so type 101 is
	 * sUnitBuildingNames[1], Smelter.
	 */
	public static final int UNIT_PART_TYPE_FORT = 100;
	public static final int UNIT_PART_TYPE_SMELTER = 101;
	public static final int UNIT_PART_TYPE_TOWER = 102;
	public static final int UNIT_PART_TYPE_CHARIOT = 200;
	public static final int UNIT_PART_TYPE_MOUTH = 1;
	public static final int UNIT_PART_TYPE_CHEST = 2;
	public static final int UNIT_PART_TYPE_TAIL = 3;
	public static final int UNIT_PART_TYPE_LF_LEG_1 = 4;
	public static final int UNIT_PART_TYPE_RF_LEG_1 = 5;
	public static final int UNIT_PART_TYPE_LF_LEG_2 = 6;
	public static final int UNIT_PART_TYPE_RF_LEG_2 = 7;
	public static final int UNIT_PART_TYPE_LB_LEG_1 = 8;
	public static final int UNIT_PART_TYPE_RB_LEG_1 = 9;
	public static final int UNIT_PART_TYPE_LB_LEG_2 = 10;
	public static final int UNIT_PART_TYPE_RB_LEG_2 = 11;
	public static final int UNIT_PART_TYPE_LB_FOOT = 12;
	public static final int UNIT_PART_TYPE_RB_FOOT = 13;
	public static final int UNIT_PART_TYPE_SHADOW = 14;
	public static final int UNIT_PART_TYPE_ATTACK_1 = 15;
	public static final int UNIT_PART_TYPE_ATTACK_2_2 = 16;
	public static final int UNIT_PART_TYPE_ATTACK_2_3 = 17;
	public static final int UNIT_PART_TYPE_BLOOD = 18;
	public static final int UNIT_PART_TYPE_GHOST = 19;
	public static final int UNIT_PART_TYPE_DIE_EFFECT = 20;
	public static final int UNIT_PART_TYPE_DIE_BLOOD = 21;
	public static final int UNIT_PART_TYPE_LF_FOOT = 22;
	public static final int UNIT_PART_TYPE_RF_FOOT = 23;
	public static final int UNIT_PART_TYPE_LEFT_WING = 24;
	public static final int UNIT_PART_TYPE_RIGHT_WING = 25;
	public static final int UNIT_PART_TYPE_NOSE = 26;
	public static final int UNIT_PART_TYPE_NECK_1 = 27;
	public static final int UNIT_PART_TYPE_NECK_2 = 28;
	public static final int UNIT_PART_TYPE_NECK_3 = 29;
	public static final int UNIT_PART_TYPE_NECK_4 = 30;
	public static final int UNIT_PART_TYPE_NECK_5 = 31;
	/**
	 * Ids from 34 up have no entry in any part-name array, which stop at index 31; the values 32,
	 * 33 and 39 are not assigned in this class.
	 */
	public static final int UNIT_PART_TYPE_BLOOD_BAR = 34;
	public static final int UNIT_PART_TYPE_BLOOD_BG = 35;
	public static final int UNIT_PART_TYPE_RADAR_POINT = 36;
	public static final int UNIT_PART_TYPE_FURY = 37;
	public static final int UNIT_PART_TYPE_FURY_HALO = 38;
	public static final int UNIT_PART_TYPE_FIREBALL = 40;
	public static final int UNIT_PART_TYPE_FIREBALL_EXPLODE = 41;
	public static final int UNIT_PART_TYPE_FIREBALL_EXPAND = 42;
	public static final int UNIT_PART_TYPE_FIREBALL_CIRCLE = 43;
	
	/**
	 * Twelve rows of three race ids each. Every row stays within one camp, alternating biped rows
	 * (ids below 8) with quadruped rows (8–15). For example, row 1 is pig, hippo and tiger (8, 10,
	 * 9). No row uses a dragon race.
	 */
	public static final int[][] ENEMY_FORMULA = {
		{UNIT_RACE_2_WEREWOLF, UNIT_RACE_1_CHICK   , UNIT_RACE_0_BEAR}, 
		{UNIT_RACE_8_PIG     , UNIT_RACE_10_HIPPO  , UNIT_RACE_9_TIGER}, 
		{UNIT_RACE_3_GORILLA , UNIT_RACE_2_WEREWOLF, UNIT_RACE_1_CHICK}, 
		
		{UNIT_RACE_11_LION   , UNIT_RACE_10_HIPPO  , UNIT_RACE_9_TIGER}, 
		{UNIT_RACE_0_BEAR    , UNIT_RACE_4_PANDA   , UNIT_RACE_3_GORILLA}, 
		{UNIT_RACE_9_TIGER   , UNIT_RACE_12_HORSE  , UNIT_RACE_10_HIPPO}, 
		
		{UNIT_RACE_5_CROCODILE,UNIT_RACE_2_WEREWOLF, UNIT_RACE_1_CHICK}, 
		{UNIT_RACE_12_HORSE  , UNIT_RACE_13_RHINOCEROS, UNIT_RACE_11_LION},
		
		{UNIT_RACE_6_LIZARDS , UNIT_RACE_5_CROCODILE, UNIT_RACE_2_WEREWOLF}, 
		{UNIT_RACE_14_CATTLE , UNIT_RACE_11_LION, UNIT_RACE_12_HORSE}, 
		{UNIT_RACE_1_CHICK   , UNIT_RACE_7_FOX, UNIT_RACE_2_WEREWOLF}, 
		{UNIT_RACE_13_RHINOCEROS, UNIT_RACE_15_ELEPHANT, UNIT_RACE_14_CATTLE}, 
	};
	/**
	 * Camp ids index CAMP_RACE_START, sCampRaceNames and sCampPartNames. Those tables have three
	 * rows each, so only 0 to 2 are in range there; CAMP_BUILDING (3) would throw
	 * ArrayIndexOutOfBoundsException.
	 */
	public static final int CAMP_BIPED = 0;
	public static final int CAMP_QUADRUPED = 1;
	public static final int CAMP_DRAGON = 2;
	public static final int CAMP_BUILDING = 3;
	
	public static final int TAIL_TYPE_NONE = 0;
	public static final int TAIL_TYPE_SINGLE = 1;
	public static final int TAIL_TYPE_ANIMATE = 2;

	/**
	 * Tail type per biped race, indexed by race id 0–7. For example, race 1 (chick) is
	 * TAIL_TYPE_SINGLE, race 2 (werewolf) is TAIL_TYPE_ANIMATE and race 3 (gorilla) is
	 * TAIL_TYPE_NONE. With eight entries, quadruped and dragon ids fall outside it.
	 */
	public static final int sBipudTailType[] = {
		TAIL_TYPE_NONE		,
		TAIL_TYPE_SINGLE	,
		TAIL_TYPE_ANIMATE	,
		TAIL_TYPE_NONE		,
		TAIL_TYPE_NONE		,
		TAIL_TYPE_ANIMATE	,
		TAIL_TYPE_ANIMATE	,
		TAIL_TYPE_ANIMATE	,
	};

	/**
	 * Three quality ids, 0, 1 and 2.
	 */
	public static final int UNIT_QUANLITY_GREEN = 0;
	public static final int UNIT_QUANLITY_BLUE = 1;
	public static final int UNIT_QUANLITY_PURPLE = 2;

	/**
	 * Biped part names, 23 entries at indexes 0–22. Hands, legs and feet fill 4–13, and the weapon
	 * comes last at 22.
	 */
	public static final String sBipedPartNames[] = {
		UNIT_PART_NAME_HEAD			,
		UNIT_PART_NAME_MOUTH		,
		UNIT_PART_NAME_CHEST		,
		UNIT_PART_NAME_TAIL			,
		UNIT_PART_NAME_LEFT_HAND_1	,
		UNIT_PART_NAME_RIGHT_HAND_1	,
		UNIT_PART_NAME_LEFT_HAND_2	,
		UNIT_PART_NAME_RIGHT_HAND_2	,
		UNIT_PART_NAME_LEFT_LEG_1	,
		UNIT_PART_NAME_RIGHT_LEG_1	,
		UNIT_PART_NAME_LEFT_LEG_2	,
		UNIT_PART_NAME_RIGHT_LEG_2	,
		UNIT_PART_NAME_LEFT_FOOT	,
		UNIT_PART_NAME_RIGHT_FOOT	,
		UNIT_PART_NAME_SHADOW		,
		UNIT_PART_NAME_ATTACK_1		,
		UNIT_PART_NAME_ATTACK_2_2	,
		UNIT_PART_NAME_ATTACK_2_3	,
		UNIT_PART_NAME_BLOOD		,
		UNIT_PART_NAME_GHOST		,
		UNIT_PART_NAME_DIE_EFFECT	,
		UNIT_PART_NAME_DIE_BLOOD	,
		UNIT_PART_NAME_WEAPON		,
	};
	
	/**
	 * Quadruped part names, 27 entries. Indexes 0–3 and 14–21 match the biped list, 4–13 hold
	 * front and hind legs and hind feet, and front feet, wings and nose follow at 22–26.
	 */
	public static final String sQuadPartNames[] = {
		UNIT_PART_NAME_HEAD			,
		UNIT_PART_NAME_MOUTH		,
		UNIT_PART_NAME_CHEST		,
		UNIT_PART_NAME_TAIL			,
		UNIT_PART_NAME_LF_LEG_1		,
		UNIT_PART_NAME_RF_LEG_1		,
		UNIT_PART_NAME_LF_LEG_2		,
		UNIT_PART_NAME_RF_LEG_2		,
		UNIT_PART_NAME_LB_LEG_1		,
		UNIT_PART_NAME_RB_LEG_1		,
		UNIT_PART_NAME_LB_LEG_2		,
		UNIT_PART_NAME_RB_LEG_2		,
		UNIT_PART_NAME_LB_FOOT		,
		UNIT_PART_NAME_RB_FOOT		,
		UNIT_PART_NAME_SHADOW		,
		UNIT_PART_NAME_ATTACK_1		,
		UNIT_PART_NAME_ATTACK_2_2	,
		UNIT_PART_NAME_ATTACK_2_3	,
		UNIT_PART_NAME_BLOOD		,
		UNIT_PART_NAME_GHOST		,
		UNIT_PART_NAME_DIE_EFFECT	,
		UNIT_PART_NAME_DIE_BLOOD	,
		UNIT_PART_NAME_LF_FOOT		,
		UNIT_PART_NAME_RF_FOOT		,
		UNIT_PART_NAME_LEFT_WING	,
		UNIT_PART_NAME_RIGHT_WING	,
		UNIT_PART_NAME_NOSE			,
	};
	/**
	 * Dragon part names, 32 entries, identical to the quadruped list up to index 25. Tongue takes
	 * index 26 where quadrupeds have nose, and five neck segments follow at 27–31.
	 */
	public static final String sDragonPartNames[] = {
		UNIT_PART_NAME_HEAD			,
		UNIT_PART_NAME_MOUTH		,
		UNIT_PART_NAME_CHEST		,
		UNIT_PART_NAME_TAIL			,
		UNIT_PART_NAME_LF_LEG_1		,
		UNIT_PART_NAME_RF_LEG_1		,
		UNIT_PART_NAME_LF_LEG_2		,
		UNIT_PART_NAME_RF_LEG_2		,
		UNIT_PART_NAME_LB_LEG_1		,
		UNIT_PART_NAME_RB_LEG_1		,
		UNIT_PART_NAME_LB_LEG_2		,
		UNIT_PART_NAME_RB_LEG_2		,
		UNIT_PART_NAME_LB_FOOT		,
		UNIT_PART_NAME_RB_FOOT		,
		UNIT_PART_NAME_SHADOW		,
		UNIT_PART_NAME_ATTACK_1		,
		UNIT_PART_NAME_ATTACK_2_2	,
		UNIT_PART_NAME_ATTACK_2_3	,
		UNIT_PART_NAME_BLOOD		,
		UNIT_PART_NAME_GHOST		,
		UNIT_PART_NAME_DIE_EFFECT	,
		UNIT_PART_NAME_DIE_BLOOD	,
		UNIT_PART_NAME_LF_FOOT		,
		UNIT_PART_NAME_RF_FOOT		,
		UNIT_PART_NAME_LEFT_WING	,
		UNIT_PART_NAME_RIGHT_WING	,
		UNIT_PART_NAME_TONGUE		,
		UNIT_PART_NAME_NECK_1		,
		UNIT_PART_NAME_NECK_2		,
		UNIT_PART_NAME_NECK_3		,
		UNIT_PART_NAME_NECK_4		,
		UNIT_PART_NAME_NECK_5		,
	};
	
	/**
	 * Part names per camp: for camp c and part type t, sCampPartNames[c][t] is the part's name.
	 * For example, [2][27] is neck_1 and [0][22] is Weapon.
	 */
	public static final String[][] sCampPartNames = {
		sBipedPartNames , 
		sQuadPartNames	, 
		sDragonPartNames, 
	};
	
	/**
	 * Buildings keep their own name list outside sCampPartNames, so no CAMP_BUILDING row is needed
	 * there.
	 */
	public static final String UNIT_NAME_BUILDING = "building";
	public static final String UNIT_PART_NAME_FORT = "Fort";
	public static final String UNIT_PART_NAME_SMELTER = "Smelter";
	public static final String UNIT_PART_NAME_TOWER = "Tower";
	public static final String sUnitBuildingNames[] = {
		UNIT_PART_NAME_FORT		, 
		UNIT_PART_NAME_SMELTER	, 
		UNIT_PART_NAME_TOWER	,
	};
}
