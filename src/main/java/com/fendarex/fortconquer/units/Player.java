/*
 * Holds the player's profile and economy: coins, crystals, fort and mineral levels, arena level,
 * experience and stamina, owned and chosen cards, and the store goods. Most of this lives in
 * static fields shared by every Player instance, and most changes are written straight back to
 * preferences through CCPrefs. loadPrefs fills the statics and must run before a Player is built,
 * since the constructor derives minerals per minute from the loaded mineral level. After
 * construction, genCards fills the owned cards, then the chosen cards, then the goods, in that
 * order; reset then prepares the per-battle state. recoverRecord rebuilds preferences from a
 * key=value text file on external storage.
 */
package com.fendarex.fortconquer.units;

import android.os.Environment;
import android.util.Log;

import com.fendarex.fortconquer.AppContext;
import com.fendarex.fortconquer.CCPrefs;
import com.fendarex.fortconquer.Calculator;
import com.fendarex.fortconquer.GameActivity;
import com.fendarex.fortconquer.component.CoinBarEntity;
import com.fendarex.fortconquer.scenes.GameScene;
import com.fendarex.fortconquer.stages.StageData;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.anddev.andengine.util.MathUtils;

public class Player {

	// the most recently set name of player
	private static String mPlayerName = "Player";

	// the player level in arena, each level cost 2 additional stamina
	private static int mPlayerLevel;

	// the player exp in arena
	private static int mPlayerExp;

	// the current player stamina, use to challenge/attack in arena
	private static int mPlayerStamina;

	// the win times of current player in arena
	private static int mArenaWon;

	// the lose times of current player in arena
	private static int mArenaLost;

	/**
	 * Not saved to preferences: initArenaPrefs sets it to 0 and only setArenaLostLasted changes it
	 * afterwards.
	 */
	private static int mArenaLostLasted;
	
	protected GameScene mGameScene;

	// number of cards the player owns
	protected static int sCardNum;

	// the local level of player fort
	protected static int sFortLevel;

	// the local level of minerals gathered per min level
	protected static int sMineralsLevel;
	
	// the local level of minerals gathered per min
	protected static int sMineralsPerMin;

	// player bag number used for storing cards
	protected int mBagNum;

	// The current local player resource
	protected float mResource;

	// all cards that player own
	protected static ArrayList<Card> sCards;

	// current selected cards
	protected ArrayList<Card> mCardSelected;

	// currently created Units
	protected ArrayList<Unit> mUnitCreated;

	// save the game progress track
	protected StageData mStageData;

	// fort of the player
	protected static Fort sFort;

	// the total number of crystals(a kind of digital money)
	private static int sCrystals;

	// The total number of game currency
	private static int sCoins;

	/**
	 * Per-stage totals; reset zeroes them at the start of each battle.
	 */
	private static int sLastStageCoins;

	private static int sLastStageCrystals;

	private static int sKillNum;
	
	/**
	 * Crystal count computed by getArenaCrystalCost and later spent by payArenaCrystal, so the two
	 * must be called in that order.
	 */
	public static int mArenaUseCrystalShowed;

	// store goods
	public static Card[] sAllGoods = null;

	/**
	 * GOODS_P_N + GOODS_D_N + GOODS_N_N adds up to GOODS_NUM, which matches the later-stage layout
	 * in genGoodsList: 1 troops slot, 3 dragon slots and 16 random slots.
	 */
	public static final int GOODS_NUM = 20;

	public static final int GOODS_N_N = 16;

	public static final int GOODS_D_N = 3;

	public static final int GOODS_P_N = 1;

	/**
	 * Seven slots, all zeroed by reset.
	 */
	public static int[] sLastStageReward;

	/**
	 * The experience needed for the next level is level times this; experience is cumulative, so
	 * level 3 needs 300 in total.
	 */
	public static final int EXP_PER_LV = 100;

	public static final int MAX_LEVEL = 500;

	public static final int STAMINA_PER_CRYSTAL = 10;

	/**
	 * Full stamina starts here and grows by 2 per stage passed.
	 */
	public static final int INIT_STAMINA = 30;

	public static final int INIT_STAMINA_COST = 10;

	public static final int EXP_ARENA_WIN = 15;

	public static final int EXP_ARENA_LOSE = 1;

	/**
	 * Used by initArenaPrefs to seed arena experience: 5 for each stage already passed.
	 */
	public static final int EXP_STAGE_WIN = 5;

	// constructor
	public Player(GameScene gameScene, StageData data) {
		mStageData = data;
		mGameScene = gameScene;
		
		// These are fresh, empty containers, so cards from any earlier Player are dropped;
		// genCards must be called to fill them.
		sCards = new ArrayList<Card>();
		mCardSelected = new ArrayList<Card>();
		sAllGoods = new Card[GOODS_NUM];
		sLastStageReward = new int[7];

		// set initial resource
		setResource(8 + mStageData.mStage / 30);

		// Base of 60 plus 10 for each mineral level above 1: level 4 gives 60 + 3 × 10 = 90. If
		// loadPrefs has not run, sMineralsLevel is 0 and the loop adds nothing.
		sMineralsPerMin = 60;
		for (int i = 1; i < sMineralsLevel; i++) {
			sMineralsPerMin += getNextLvIncrPerMin(i);
		}
	}

	private void addItems() {

	}

	/**
	 * A change that would make the balance negative is refused: with 50 coins, -80 returns false
	 * and nothing changes. Otherwise the change is applied, capped at 9,999,999, saved, and the
	 * coin bar is refreshed.
	 */
	public static synchronized boolean changeCoins(int coinsChange) {
		boolean ret = true;
		if (sCoins + coinsChange < 0) {
			ret = false;
		} else {
			sCoins += coinsChange;
			if (sCoins > 9999999) {
				sCoins = 9999999;
			}
			CCPrefs.setSafeInt(AppContext.getActivity(), "total_coin", sCoins);
			CoinBarEntity.updateCurText();
		}

		return ret;
	}

	/**
	 * Same rule as changeCoins, with a cap of 99,999 and the "TOTAL_CRYSTAL" key.
	 */
	public static synchronized boolean changeCrystals(int crystalChange) {
		boolean ret = true;
		if (sCrystals + crystalChange < 0) {
			ret = false;
		} else {
			sCrystals += crystalChange;
			if (sCrystals > 99999) {
				sCrystals = 99999;
			}
			CCPrefs.setSafeInt(AppContext.getActivity(), "TOTAL_CRYSTAL",
					sCrystals);
			CoinBarEntity.updateCurText();
		}

		return ret;
	}

	/**
	 * Returns null unless a uniform draw in [0,1) falls below probability, so 0.25 yields a dragon
	 * card about one time in four.
	 */
	private Card genDragonCardIfLucky(float probability, int quality) {
		Card ret = null;

		if (MathUtils.RANDOM.nextFloat() < probability) {
			ret = Card.genDragonCard(quality);
		}

		return ret;
	}

	/**
	 * Crystals needed to cover the stamina shortfall, rounded up to whole crystals of 10 stamina
	 * each. With a cost of 30 and stamina of 7, the shortfall is 23, so 1 + 22/10 = 3 crystals.
	 * When stamina is enough it returns 0 and leaves mArenaUseCrystalShowed unchanged.
	 */
	public static synchronized int getArenaCrystalCost() {
		int ret = 0;
		
		if (Player.getStamCost() > Player.mPlayerStamina) {
			Player.mArenaUseCrystalShowed = 1 + (Player.getStamCost() - Player.mPlayerStamina - 1) / STAMINA_PER_CRYSTAL;
			ret = Player.mArenaUseCrystalShowed;
		}
		
		return ret;
	}

	public static int getArenaLost() {
		return mArenaLost;
	}

	public static int getArenaLostLasted() {
		return mArenaLostLasted;
	}

	public static int getArenaWon() {
		return mArenaWon;
	}

	public static int getCoins() {
		return sCoins;
	}

	public static int getCrystals() {
		return sCrystals;
	}

	public static int getLastStageCoins() {
		return sLastStageCoins;
	}

	public static int getLastStageCrystals() {
		return sLastStageCrystals;
	}

	public static int getLastStageKill() {
		return sKillNum;
	}

	/**
	 * 2 plus 2 for every full 10 levels, capped at 20: level 25 gives 2 + 4 = 6, and the cap is
	 * reached at level 90.
	 */
	public static int getLvUpReward() {
		int ret = 2 + 2 * (getPlayerLevel() / 10);
		
		if (ret > 20) {
			ret = 20;
		}
		
		return ret;
	}

	public static synchronized int getNexLvExp() {
		return mPlayerLevel * EXP_PER_LV;
	}

	public static synchronized int getPlayerExp() {
		return mPlayerExp;
	}

	/**
	 * 30 + 2 × (stage - 1), capped at 1000: stage 11 gives 50. The cap is reached from stage 486.
	 */
	public static synchronized int getPlayerFullStamina() {
		int ret = INIT_STAMINA + (GameActivity.sCurrentStage - 1) * 2;
		
		if (ret > 1000) {
			ret = 1000;
		}
		
		return ret;
	}

	public static synchronized int getPlayerLevel() {
		return mPlayerLevel;
	}

	/**
	 * Falls back to "Player" when the stored name is null.
	 */
	public static synchronized String getPlayerName() {
		return mPlayerName == null ? "Player" : mPlayerName;
	}

	public static synchronized int getPlayerStamina() {
		return mPlayerStamina;
	}

	/**
	 * 10 + 2 × (level - 1), capped at 200: level 5 costs 18, and the cap is reached from level 96.
	 */
	public static synchronized int getStamCost() {
		int ret = INIT_STAMINA_COST + 2 * (mPlayerLevel - 1);
		
		if (ret > 200){
			ret = 200;
		}
		
		return ret;
	}

	/**
	 * On the first arena visit, it seeds the values from stage progress: at stage 41 the
	 * experience is 5 × 40 = 200 and the level is 1 + 200/100 = 3, with stamina set to full. On
	 * every call it then reloads all the arena statics from preferences.
	 */
	protected static synchronized void initArenaPrefs() {
		GameActivity gameActivity = AppContext.getActivity();
		// check whether player plays arena for the first time
		if (!CCPrefs.getArenaRecord(gameActivity)) {
			int playerExp = EXP_STAGE_WIN * (GameActivity.sCurrentStage - 1);

			CCPrefs.setSafeInt(gameActivity, "player_exp", playerExp);
			CCPrefs.setSafeInt(gameActivity, "player_level", 1 + playerExp
					/ EXP_PER_LV);
			CCPrefs.setSafeInt(gameActivity, "player_stamina",
					getPlayerFullStamina());

			CCPrefs.setArenaRecord(gameActivity, true);
			CCPrefs.saveString(gameActivity, "player_name", "Player");
			CCPrefs.setSafeInt(gameActivity, "arena_won", 0);
			CCPrefs.setSafeInt(gameActivity, "arena_lost", 0);
			CCPrefs.saveLong(gameActivity, "time_stamp",
					System.currentTimeMillis());
		}
		mPlayerLevel = CCPrefs.getSafeInt(gameActivity, "player_level");
		mPlayerStamina = CCPrefs.getSafeInt(gameActivity, "player_stamina");
		mPlayerExp = CCPrefs.getSafeInt(gameActivity, "player_exp");
		mPlayerName = CCPrefs.getString(gameActivity, "player_name");
		mArenaWon = CCPrefs.getSafeInt(gameActivity, "arena_won");
		mArenaLost = CCPrefs.getSafeInt(gameActivity, "arena_lost");
		mArenaLostLasted = 0;
	}

	/**
	 * Fort and mineral levels below 1 are raised to 1 and saved back, so fort health, upgrade
	 * costs and minerals per minute never work from level 0.
	 */
	public static synchronized void loadPrefs() {

		GameActivity gameActivity = AppContext.getActivity();
		sCoins = CCPrefs.getSafeInt(gameActivity, "total_coin");
		sCrystals = CCPrefs.getSafeInt(gameActivity, "TOTAL_CRYSTAL");
		sFortLevel = CCPrefs.getSafeInt(gameActivity, "Fort_LEVEL");
		if (sFortLevel <= 0) {
			sFortLevel = 1;
			CCPrefs.setSafeInt(gameActivity, "Fort_LEVEL", sFortLevel);
		}
		sMineralsLevel = CCPrefs.getSafeInt(gameActivity, "MINERAL_LEVEL");
		if (sMineralsLevel <= 0) {
			sMineralsLevel = 1;
			CCPrefs.setSafeInt(gameActivity, "MINERAL_LEVEL", sMineralsLevel);
		}
		initArenaPrefs();
	}

	/**
	 * Spends the crystal count left by the last getArenaCrystalCost and adds 10 stamina per
	 * crystal, clamped by updatePlayerStamina.
	 */
	public static synchronized void payArenaCrystal() {
		changeCrystals(-mArenaUseCrystalShowed);
		updatePlayerStamina(STAMINA_PER_CRYSTAL * mArenaUseCrystalShowed);
	}

	/**
	 * Stamina is floored at 0 by updatePlayerStamina.
	 */
	public static synchronized void payArenaStam() {
		updatePlayerStamina(-getStamCost());
	}

	// read goods list
	private void readGoodsList() {
		// A slot with no saved string becomes null, which mirrors saveGoodsList removing the key
		// for an empty slot.
		for (int i = 0; i < sAllGoods.length; i++) {
			String g = CCPrefs.getGood(mGameScene.mGameActivity, i);
			if (g != null) {
				sAllGoods[i] = Card.str2card(g);
			} else {
				sAllGoods[i] = null;
			}
		}
	}

	public static synchronized void setArenaLostLasted(int lastedLost) {
		mArenaLostLasted = lastedLost;
	}

	public static synchronized void setLastStageCrystals(int crystal) {
		sLastStageCrystals = crystal;
	}

	public static synchronized void setPlayerName(String name) {
		CCPrefs.saveString(AppContext.getActivity(), "player_name", name);
		mPlayerName = name;
	}

	// method to sort cards
	public static void sortCards(List<Card> cards, int compare) {
		Card.setCompareType(compare);
		Collections.sort(cards);
	}

	/**
	 * The pre-increment means the saved value is the new count.
	 */
	public static synchronized void updateArenaLost() {
		CCPrefs.setSafeInt(AppContext.getActivity(), "arena_lost",
				++mArenaLost);
	}

	public static synchronized void updateArenaWon() {
		CCPrefs.setSafeInt(AppContext.getActivity(), "arena_won", ++mArenaWon);
	}

	public static synchronized void updateLastStageCoins(int num) {
		sLastStageCoins += num;
		if (sLastStageCoins < 0) {
			sLastStageCoins = 0;
		}
	}

	public static synchronized void updateLastStageKill() {
		sKillNum++;
	}

	/**
	 * The threshold is read before the gain is added, and at most one level is gained per call. At
	 * level 2 (threshold 200) with 190 experience, a gain of 15 gives 205 and level 3; the next
	 * threshold is 300.
	 */
	public static synchronized void updatePlayerExp(int expGain) {
		int nextLvExp = getNexLvExp();
		mPlayerExp += expGain;
		CCPrefs.setSafeInt(AppContext.getActivity(), "player_exp", mPlayerExp);
		if (mPlayerExp >= nextLvExp) {
			updatePlayerLevel();
		}
	}

	private static synchronized void updatePlayerLevel() {
		if (++mPlayerLevel > MAX_LEVEL) {
			mPlayerLevel = MAX_LEVEL;
		}
		CCPrefs.setSafeInt(AppContext.getActivity(), "player_level",
				mPlayerLevel);
	}

	/**
	 * Clamps stamina to between 0 and the current full stamina, then saves it.
	 */
	public static synchronized void updatePlayerStamina(int num) {
		mPlayerStamina += num;
		if (mPlayerStamina < 0) {
			mPlayerStamina = 0;
		} else if (mPlayerStamina > getPlayerFullStamina()) {
			mPlayerStamina = getPlayerFullStamina();
		}
		CCPrefs.setSafeInt(AppContext.getActivity(), "player_stamina",
				mPlayerStamina);
	}

	public void attachUnits() {
		addItems();
	}

	// generate all race cards
	public void genAllRaceCards() {
		// Builds 20 cards, passing the index i for all three Unit arguments, with health and
		// damage per second scaled by 1.2 and speed unchanged.
		for (int i = 0; i < 20; i++) {
			Unit unit = new Unit(i, i, i, true);
			unit.setKeyValues(unit.mHealth * 1.2f, unit.mDps
					* 1.2f, unit.mSpeed);
			sCards.add(new Card(unit));
		}

		sCardNum = sCards.size();
	}

	// load recorded cards or generate the initial ones
	public boolean genCards() {
		// Owned cards are loaded first because readChosenCard matches saved choices against
		// sCards.
		if (CCPrefs.getRecord(mGameScene.mGameActivity)) {
			genRecordCards();
		} else {
			genInitialCards();
		}

		readChosenCard();
		
		// A "good_recoed" value of 0 means no goods have been saved yet; genGoodsList saves them
		// and sets the flag, so later calls read them instead.
		if (CCPrefs.getSafeInt(mGameScene.mGameActivity, "good_recoed", 0) == 0) {
			genGoodsList();
		} else {
			readGoodsList();
		}

		return CCPrefs.getRecord(mGameScene.mGameActivity);
	}

	// generate the first dragon card
	public Card genFirstFreeDragon() {
		// Appends the card and saves the whole list, so the new card persists.
		Card c = Card.genFirstDragonCard();
		sCards.add(c);
		sCardNum = sCards.size();
		saveCardRecord();

		return c;
	}

	// generate lists of goods
	public void genGoodsList() {
		// Up to stage 10: slot 0 is troops, slots 1–3 are empty, slots 4–6 are fixed newbie cards
		// and slots 7–19 are random. Later: 1 troops slot, a quality-2 dragon at 25%, a quality-1
		// dragon at 50%, an assured quality-0 dragon, then 16 random cards. Empty slots are saved
		// as removed keys.
		if (GameActivity.sCurrentStage <= 10) {
			sAllGoods[0] = new TroopsCard();
			sAllGoods[1] = sAllGoods[2] = sAllGoods[3] = null;
			sAllGoods[4] = Card.genCardForNewbie(1);
			sAllGoods[5] = Card.genCardForNewbie(2);
			sAllGoods[6] = Card.genCardForNewbie(9);
			for (int i = 7; i < sAllGoods.length; i++) {
				sAllGoods[i] = Card.genRandomCard();
			}
		} else {
			int i = 0;
			for (; i < GOODS_P_N; i++) {
				sAllGoods[i] = new TroopsCard();
			}
			sAllGoods[i++] = genDragonCardIfLucky(0.25f, 2);
			sAllGoods[i++] = genDragonCardIfLucky(0.5f, 1);
			sAllGoods[i++] = Card.genDragonCard(0);

			for (; i < sAllGoods.length; i++) {
				sAllGoods[i] = Card.genRandomCard();
			}
		}

		saveGoodsList();
	}

	public void genInitialCards() {
		sCards.add(Card.genCardForNewbie(0));
		sCards.add(Card.genCardForNewbie(2));
		sCards.add(Card.genCardForNewbie(9));
		sCards.add(Card.genCardForNewbie(10));
		sCardNum = sCards.size();
		saveCardRecord();
	}

	public void genRecordCards() {
		// The saved count bounds the reads, so card entries stored beyond it are ignored.
		sCardNum = CCPrefs.getCardNum(mGameScene.mGameActivity);
		for (int i = 0; i < sCardNum; i++) {
			String str = CCPrefs.getCard(mGameScene.mGameActivity, i);
			Card c = Card.str2card(str);
			sCards.add(c);
		}
	}

	// ===========================================================
	// getter and setter
	// ===========================================================
	public ArrayList<Card> getAllCards() {
		return sCards;
	}

	public int getBagNumber() {
		// Defaults to 3 bags.
		return CCPrefs.getSafeInt(AppContext.getActivity(), "pack_number", 3);
	}

	// get all chosen Cards
	public ArrayList<Card> getChosenCards() {
		return mCardSelected;
	}

	public int getCurLvFortHealth() {
		// Base fort health plus the per-level amount for each level above 1.
		return Fort.FORT_HEALTH + (getFortLevel() - 1) * Fort.FORT_HEALTH_PER_LEVEL;
	}

	public Fort getFort() {
		return sFort;
	}

	public int getFortLevel() {
		return sFortLevel;
	}

	public int getFortUpgradeMoney() {
		return Calculator.fortUpgrade(sFortLevel);
	}

	public int getMineralsLevel() {
		return sMineralsLevel;
	}

	public int getMineralsPerMin() {
		return sMineralsPerMin;
	}

	public int getMineralsUpgradeMoney() {
		return Calculator.mineralsUpgrade(sMineralsLevel);
	}
	
	public int getNextLvIncrPerMin(int curLv) {
		return 10;
	}
	
	public float getResource() {
		return mResource;
	}

	public int getUnlockPackMoney() {
		// Indexed by the bags beyond the first 3: with 3 bags the price is UNLOCK_PACK[0].
		return Calculator.ECONOMY.UNLOCK_PACK[getBagNumber() - 3];
	}

	public boolean lost() {
		// sFort is created in reset, so reset must run before this is called.
		return sFort.getHealth() <= 0;
	}

	public void onUpdate() {

	}

	// read the chosen cards saved in prefs, keeping only the owned ones
	public void readChosenCard() {
		mCardSelected.clear();
		// Saved slots that are null are skipped, and a saved card with no matching owned card is
		// dropped.
		for (int i = 0; i < Card.SELECTED_CARD_MAX; i++) {
			String s = CCPrefs.getString(mGameScene.mGameActivity, "CHOSEN_PREFIX" + i);
			if (s == null) {
				continue;
			}
			Card c = Card.str2card(s);
			// The read card has a fresh id: it takes the id of the first owned card with the same
			// properties that isn't chosen yet, so each owned card is matched once.
			for (Card owned : sCards) {
				if (owned.getUnit().isPropertyEq(c.getUnit()) && !mCardSelected.contains(owned)) {
					c.id = owned.id;
					mCardSelected.add(c);
					break;
				}
			}
		}
	}

	/**
	 * Returns null if storage is not mounted, the directory or file is missing, or any exception
	 * occurs. Each byte is read and cast to a char on its own, so multi-byte text does not come
	 * back as its original characters.
	 */
	public String readFileFromSD() {

		String ret = null;

		// SD卡是否存在
		String status = Environment.getExternalStorageState();
		StringBuffer sb = new StringBuffer();

		if (!status.equals(Environment.MEDIA_MOUNTED)) {
			Log.d("TestFile", "SD card is not avaiable/writeable right now.");

		} else {

			try {

				File path = new File("/mnt/sdcard/");
				File file = new File("/mnt/sdcard/infinitewar.txt");

				if (!path.exists()) {
					Log.d("TestFile", "Path does not exist");

				} else {
					if (file.exists()) {
						FileInputStream fis = new FileInputStream(file);
						while (true) {
							int c = fis.read();
							if (c == -1) {
								break;
							}
							sb.append((char) c);
						}
						fis.close();

						Log.i("readFileFromSD", sb.toString());

						ret = sb.toString();
					} else {
						Log.d("TestFile", "Fire does not exist");
					}
				}

			} catch (Exception e) {
				Log.e("TestFile", "Error on writeFilToSD.");
			}
		}

		return ret;
	}

	/**
	 * Parses key=value lines and writes each value back to preferences. A malformed number makes
	 * Integer.parseInt throw, since nothing here catches it. The method returns true whenever the
	 * file was read, even if no key matched.
	 */
	public boolean recoverRecord() {
		String content = readFileFromSD();
		if (content != null) {

			String lines[] = content.split("\n");
			for (String line : lines) {
				if (line.startsWith("card_num=")) {
					sCardNum = Integer.parseInt(line.substring("card_num="
							.length()).trim());
					CCPrefs.setRecord(mGameScene.mGameActivity, true);
					CCPrefs.setCardNum(mGameScene.mGameActivity, sCardNum);
					continue;
				} else if (line.startsWith("level_passed0=")) {
					// A stored value n means stages up to n are passed, so the current stage
					// becomes n + 1.
					GameActivity.sCurrentStage = 1 + Integer.parseInt(line
							.substring("level_passed0=".length()).trim());
					mGameScene.mGameActivity.mStageData.mStage = GameActivity.sCurrentStage;
					CCPrefs.setLevelPassed(mGameScene.mGameActivity, 0,
							GameActivity.sCurrentStage - 1);
					continue;
				} else if (line.startsWith("pack_number=")) {
					mBagNum = Integer.parseInt(line.substring(
							"pack_number=".length()).trim());
					CCPrefs.setSafeInt(mGameScene.mGameActivity, "pack_number",
							mBagNum);
					continue;
				} else if (line.startsWith("total_coin=")) {
					sCoins = Integer.parseInt(line.substring(
							"total_coin=".length()).trim());
					CCPrefs.setSafeInt(AppContext.getActivity(), "total_coin",
							sCoins);
					continue;
				} else if (line.startsWith("TOTAL_CRYSTAL=")) {
					sCrystals = Integer.parseInt(line.substring(
							"TOTAL_CRYSTAL=".length()).trim());
					CCPrefs.setSafeInt(mGameScene.mGameActivity,
							"TOTAL_CRYSTAL", sCrystals);
					continue;
				} else if (line.startsWith("Fort_LEVEL=")) {
					sFortLevel = Integer.parseInt(line.substring(
							"Fort_LEVEL=".length()).trim());
					CCPrefs.setSafeInt(mGameScene.mGameActivity, "Fort_LEVEL",
							sFortLevel);
					continue;
				} else if (line.startsWith("MINERAL_LEVEL=")) {
					sMineralsLevel = Integer.parseInt(line.substring(
							"MINERAL_LEVEL=".length()).trim());
					CCPrefs.setSafeInt(mGameScene.mGameActivity,
							"MINERAL_LEVEL", sMineralsLevel);
					continue;
				} else {
					// Card lines are matched only against card0 to card(sCardNum - 1), so they are
					// read only if a card_num line came before them.
					for (int i = 0; i < sCardNum; i++) {
						String head = "card" + i + "=";
						if (line.startsWith(head)) {
							Card crd = Card.str2card(line.substring(
									head.length()).trim());
							sCards.add(crd);
							CCPrefs.setCard(mGameScene.mGameActivity, i,
									sCards.get(i).toString());
						}
					}
				}
			}

			Log.i("recoverRecord", "succ");
			return true;
		} else {
			return false;
		}

	}

	/**
	 * Clears the link on both sides so the paired card no longer points at the removed one.
	 */
	public Card removeChosenCard(int index) {
		Card c = mCardSelected.remove(index);
		if (c.getSelectedLink() != null) {
			c.getSelectedLink().setSelectedLink(null);
		}
		c.setSelectedLink(null);
		return c;
	}

	public void reset() {
		// A new fort is built at the current fort level for each battle.
		sFort = new Fort(mGameScene, sFortLevel, true);

		sCardNum = sCards.size();
		for (int i = 0; i < sCardNum; i++) {
			sCards.get(i).setSelectedLink(null);
		}

		// 8 plus 1 per 30 stages, capped at 24: stage 300 gives 18, and the cap is reached from
		// stage 480. The constructor's setResource call has no such cap.
		mResource = 8 + mStageData.mStage / 30;
		if (mResource > 24.0f) {
			mResource = 24.0f;
		}

		sKillNum = 0;
		sLastStageCoins = 0;
		sLastStageCrystals = 0;
		for (int i = 0; i < 7; i++) {
			sLastStageReward[i] = 0;
		}
		int n = mCardSelected.size();
		for (int i = 0; i < n; i++) {
			Unit u = mCardSelected.get(i).getUnit();
			u.resetCopylist();
			// Modifiers are created only once per unit and reused after that.
			if (u.mMoveByModifier == null) {
				u.createModifiers();
			}
		}
	}

	/**
	 * Saves the count and each card at its index; older entries beyond the new count stay stored
	 * but are not read back.
	 */
	public synchronized void saveCardRecord() {
		sCardNum = sCards.size();
		CCPrefs.setRecord(mGameScene.mGameActivity, true);
		CCPrefs.setCardNum(mGameScene.mGameActivity, sCardNum);
		for (int i = 0; i < sCardNum; i++) {
			CCPrefs.setCard(mGameScene.mGameActivity, i, sCards.get(i)
					.toString());
		}
	}

	// save the chosen cards
	public void saveChosenCard() {

		// Every slot up to the maximum is written, with null for unused ones, so entries left over
		// from a longer selection are overwritten.
		for (int i = 0; i < Card.SELECTED_CARD_MAX; i++) {
			if (mCardSelected == null || i >= mCardSelected.size()
					|| mCardSelected.get(i) == null) {
				CCPrefs.saveString(mGameScene.mGameActivity,
						"CHOSEN_PREFIX" + i, null);
			} else {
				CCPrefs.saveString(mGameScene.mGameActivity,
						"CHOSEN_PREFIX" + i, mCardSelected.get(i).toString());
			}
		}
	}

	// save goods list
	public void saveGoodsList() {
		// Setting the flag makes the next genCards read the goods back instead of regenerating
		// them.
		CCPrefs.setSafeInt(mGameScene.mGameActivity, "good_recoed", 1);
		for (int i = 0; i < sAllGoods.length; i++) {
			if (sAllGoods[i] == null) {
				CCPrefs.remove(mGameScene.mGameActivity, "good_"
						+ i);
			} else {
				CCPrefs.saveGood(mGameScene.mGameActivity, i, sAllGoods[i]
						.toString());
			}
		}
	}

	/**
	 * Clamps the value to between 0 and 99,999.
	 */
	public synchronized void setResource(float value) {
		if (value < 0) {
			value = 0;
		} else if (value > 99999.0f) {
			value = 99999.0f;
		}
		mResource = value;
	}

	/**
	 * Adds delta directly; unlike setResource, it applies no bounds.
	 */
	public synchronized void updateResource(float delta) {
		mResource += delta;
	}

	/**
	 * Adds one to the stored bag count, which changes the index getUnlockPackMoney uses.
	 */
	public synchronized void upgradeBagNumber() {
		CCPrefs.setSafeInt(mGameScene.mGameActivity, "pack_number", getBagNumber() + 1);
	}

	/**
	 * Caps the level at 999, saves it, and reports the new level as an analytics event.
	 */
	public void upgradeFort() {
		if (++sFortLevel > 999) {
			sFortLevel = 999;
		}

		CCPrefs.setSafeInt(mGameScene.mGameActivity, "Fort_LEVEL", sFortLevel);

		MobclickAgent.onEvent(mGameScene.mGameActivity.getApplicationContext(), "LocalLevel", sFortLevel);
	}

	public synchronized void upgradeMineralsLevel() {
		// The increment is taken for the current level before the level changes.
		int increment = getNextLvIncrPerMin(sMineralsLevel);
		
		// At level 60 the increment goes to 61 and is set back to 60; nothing is saved and
		// minerals per minute stay the same. Below the cap, level 5 becomes 6 and gains 10 per
		// minute.
		if (++sMineralsLevel > 60) {
			sMineralsLevel = 60;
		} else {
			CCPrefs.setSafeInt(mGameScene.mGameActivity, "MINERAL_LEVEL",
					sMineralsLevel);
			sMineralsPerMin += increment;
		}
	}

}
