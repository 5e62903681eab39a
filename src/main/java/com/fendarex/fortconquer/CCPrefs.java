/*
 * Wraps the app's default SharedPreferences in static synchronized methods. The first call of any
 * method loads the preferences lazily through ensureInit, using the Context it was given. Getters
 * return fixed defaults for missing keys, and each setter commits its edit at once. Indexed keys
 * are built by appending an int to a prefix. getSafeInt and setSafeInt store an MD5 stamp beside a
 * value under name + "_md5"; a value whose stamp does not match is reset to its default on read.
 */
package com.fendarex.fortconquer;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.security.MessageDigest;

public class CCPrefs {
	
	/**
	 * BEST_RECORD, NO_PASSED_LEVEL and NO_RECORD are the defaults returned when a level score, a
	 * world's passed count or the record flag has never been saved.
	 */
	private static final int BEST_RECORD = 0;
	private static final int NO_PASSED_LEVEL = 0;
	private static final boolean NO_RECORD = false;
	private static final String RECORD = "record";
	private static final String MUSIC_ENABLED = "music_enabled";
	private static final String SOUND_EFFECT_ENABLED = "sound_enabled";
	/**
	 * Level keys are the prefix plus the number, so level 3 reads "level_score_3".
	 */
	private static final String LEVEL_SCORE = "level_score_";
	/**
	 * No separator is appended, so world 2 maps to "level_passed2".
	 */
	private static final String LEVEL_PASSED = "level_passed";
	private static final String ACHIEVEMENT_PREF = "achievements_";
	private static final String CARD = "card";
	private static final String ARENA_RECORD = "arena_record";
	public static final String GOOD = "good_";
	private static final String NEW_CHECKED = "NEW_CHECKED";
	private static final String CARD_NUM="card_num";
	/**
	 * Suffix for the stamp key that accompanies each safe int, e.g. "total_coin_md5".
	 */
	private static final String _MD5 = "_md5";
	/**
	 * Default used only when getSafeInt(context, name) is asked for TOTAL_COIN; every other name
	 * defaults to 0.
	 */
	private static final int DEFAULT_COINS = 1000;
	private static final int DEFAULT_INT = 0;
    private static final int NO_CARD=0;
	public static final int NONE = 0;
	public static final String BOUGHT_COIN = "bought_coin";
	public static final String TOTAL_COIN = "total_coin";
	public static final String PLAYER_STAMINA = "player_stamina";
	public static final String PLAYER_LEVEL = "player_level";
	public static final String PLAYER_EXP = "player_exp";
	public static final String PLAYER_NAME = "player_name";
	public static final String TOTAL_CRYSTAL = "TOTAL_CRYSTAL";
	public static final String MINERAL_LEVEL = "MINERAL_LEVEL";
	public static final String FORT_LEVEL = "Fort_LEVEL";
	public static final String CATAPULT_LEVEL = "CATAPULT_LEVEL";
	public static final String ARENA_WON = "arena_won";
	public static final String ARENA_LOST = "arena_lost";
	public static final String PACK_NUM = "pack_number";
	public static final String CHOSEN_PREFIX = "CHOSEN_PREFIX";
	public static final String TIME_STAMP = "time_stamp";
	public static final String GOOD_RECOED = "good_recoed";

	/**
	 * Loaded once and kept for the process, so the Context passed to the first call decides which
	 * preferences are used.
	 */
	private static SharedPreferences _preferences;

	public static synchronized void enableMusic(Context context, boolean enable) {
		ensureInit(context);
		SharedPreferences.Editor preferencesEditor = _preferences.edit();
		preferencesEditor.putBoolean(MUSIC_ENABLED, enable);
		preferencesEditor.commit();
	}

	public static synchronized void enableSound(Context context, boolean enable) {
		ensureInit(context);
		SharedPreferences.Editor preferencesEditor = _preferences.edit();
		preferencesEditor.putBoolean(SOUND_EFFECT_ENABLED, enable);
		preferencesEditor.commit();
	}

	/**
	 * Not synchronized itself, but every caller is a static synchronized method, so the null check
	 * and the assignment run under the class lock.
	 */
	private static void ensureInit(Context context) {
		if (_preferences == null) {
			_preferences = PreferenceManager.getDefaultSharedPreferences(context);
		}
	}

	public static synchronized boolean getArenaRecord(Context context) {
		ensureInit(context);
		return _preferences.getBoolean(ARENA_RECORD, false);
	}

	/**
	 * Returns null for an index that was never stored.
	 */
	public static synchronized String getCard(Context context, int index) {
		ensureInit(context);
		return _preferences.getString(CARD + index, null);
	}

	public static synchronized int getCardNum(Context context){
		ensureInit(context);
		return _preferences.getInt(CARD_NUM, NO_CARD);
	}

	public static synchronized String getGood(Context context, int index) {
		ensureInit(context);
		return _preferences.getString(GOOD + index, null);
	}

	public static synchronized int getInt(Context context, String name) {
		ensureInit(context);
		return _preferences.getInt(name, DEFAULT_INT);
	}

	public static synchronized int getInt(Context context, String name, int defalt) {
		ensureInit(context);
		return _preferences.getInt(name, defalt);
	}

	public static synchronized int getLevelPassed(Context context, int world) {
		ensureInit(context);
		return _preferences.getInt(LEVEL_PASSED + world, NO_PASSED_LEVEL);
	}

	public static synchronized int getLevelRecord(Context context, int level) {
		ensureInit(context);
		return _preferences.getInt(LEVEL_SCORE + level, BEST_RECORD);
	}

	public static synchronized long getLong(Context context, String name, long defalt) {
		ensureInit(context);
		return _preferences.getLong(name, defalt);
	}

	public static synchronized boolean getRecord(Context context) {
		ensureInit(context);
		return _preferences.getBoolean(RECORD, NO_RECORD);
	}
	
	/**
	 * Recomputes the hash of the salt plus the stored value and compares it with the saved stamp.
	 * When there is no stamp, md5.equals(null) is false, so a first read of TOTAL_COIN stores 1000
	 * with its stamp and returns 1000. If the int is changed without the stamp, the value is
	 * rewritten to the default and the default is returned.
	 */
	public static synchronized int getSafeInt(Context context, String name, int defalt) {
		ensureInit(context);
		String salt = getWifiMac(context);
		int current = _preferences.getInt(name, defalt);
		String md5 = md5(salt + current);
		String stamp = _preferences.getString(name  + _MD5 ,null);
		if(!md5.equals(stamp)){			
			setSafeInt(context, name, defalt);
			return defalt;
		}
		return current;		
	}
	public static synchronized int getSafeInt(Context context, String name) {
		// Picks 1000 for TOTAL_COIN and 0 for any other name before delegating to the
		// three-argument form.
		int defaultValue = name.equals(TOTAL_COIN) ? DEFAULT_COINS : DEFAULT_INT;
		return getSafeInt(context, name, defaultValue);
	}

	public static synchronized String getString(Context context, String name) {
		ensureInit(context);
		return _preferences.getString(name, null);
	}

	/**
	 * Returns the same constant for every context. Its result salts every safe-int hash, so
	 * changing it makes all stored stamps mismatch and resets those values to their defaults on
	 * the next read.
	 */
	public static synchronized String getWifiMac(Context context) {
		return "InfiniteWar";
			
	}
	public static synchronized boolean hasNewChecked(Context context) {
		ensureInit(context);
		return _preferences.getBoolean(NEW_CHECKED, false);
	}

	public static synchronized boolean isAchieved(Context context, int achievement) {
		ensureInit(context);
		return _preferences.getBoolean(ACHIEVEMENT_PREF + achievement, false);
	}

	public static synchronized boolean isMusicEnabled(Context context) {
		ensureInit(context);
		// Music and sound effects default to on when never set.
		return _preferences.getBoolean(MUSIC_ENABLED, true);
	}
	
	public static synchronized boolean isActFeeGame(Context context){
		ensureInit(context);
		// Uses a literal key instead of a named constant; setActFeeGame writes the same key.
		return _preferences.getBoolean("actfeegame", false);		
	}
	public static synchronized void setActFeeGame(Context context, boolean ret){
		ensureInit(context);
		SharedPreferences.Editor preferencesEditor = _preferences.edit();
		preferencesEditor.putBoolean("actfeegame", ret);
		preferencesEditor.commit();		
	}

	public static synchronized boolean isSoundEnabled(Context context) {
		ensureInit(context);
		return _preferences.getBoolean(SOUND_EFFECT_ENABLED, true);
	}

	/**
	 * Digests the UTF-8 bytes of s and writes each of the 16 digest bytes as two lowercase hex
	 * characters, giving 32 characters. Any exception returns null.
	 */
	public static String md5(String s) {
		char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
		try {
			byte[] btInput = s.getBytes("UTF-8");
			MessageDigest mdInst = MessageDigest.getInstance("MD5");
			mdInst.update(btInput);
			byte[] md = mdInst.digest();
			int j = md.length;
			char str[] = new char[j * 2];
			int k = 0;
			for (int i = 0; i < j; i++) {
				byte byte0 = md[i];
				// The & 0xf mask removes the sign extension of a negative byte. For byte 0xAB
				// (-85), the high nibble maps to 'a' and the low nibble to 'b'.
				str[k++] = hexDigits[byte0 >>> 4 & 0xf];
				str[k++] = hexDigits[byte0 & 0xf];
			}
			return new String(str);
		} catch (Exception e) {
			return null;
		}
	}

	public static synchronized void remove(Context context, String name) {
		ensureInit(context);
		SharedPreferences.Editor preferencesEditor = _preferences.edit();
		preferencesEditor.remove(name);
		preferencesEditor.commit();
	}

	public static synchronized void saveGood(Context context, int good_index, String good) {
		ensureInit(context);
		SharedPreferences.Editor preferencesEditor = _preferences.edit();
		preferencesEditor.putString(GOOD + good_index, good);
		preferencesEditor.commit();
	}
	public static synchronized void saveInt(Context context, String name, int value){
		ensureInit(context);
		SharedPreferences.Editor preferencesEditor = _preferences.edit();		
		preferencesEditor.putInt(name, value);
		preferencesEditor.commit();
	}
	public static synchronized void saveLong(Context context, String name, long value){
		ensureInit(context);
		SharedPreferences.Editor preferencesEditor = _preferences.edit();
		preferencesEditor.putLong(name, value);
		preferencesEditor.commit();
	}
	public static synchronized void saveString(Context context, String name, String value){
		ensureInit(context);
		SharedPreferences.Editor preferencesEditor = _preferences.edit();
		preferencesEditor.putString(name, value);
		preferencesEditor.commit();
	}
	public static synchronized void setAchieved(Context context, int achievement) {
		ensureInit(context);
		SharedPreferences.Editor preferencesEditor = _preferences.edit();
		preferencesEditor.putBoolean(ACHIEVEMENT_PREF + achievement, true);
		preferencesEditor.commit();
	}

	public static synchronized void setArenaRecord(Context context, boolean record) {
		ensureInit(context);
		SharedPreferences.Editor preferencesEditor = _preferences.edit();
		preferencesEditor.putBoolean(ARENA_RECORD, record);
		preferencesEditor.commit();
	}

	public static synchronized void setCard(Context context, int index, String card) {
		ensureInit(context);
		SharedPreferences.Editor preferencesEditor = _preferences.edit();
		preferencesEditor.putString(CARD + index, card);
		preferencesEditor.commit();
	}

	public static synchronized void setCardNum(Context context, int num) {
		ensureInit(context);
		SharedPreferences.Editor preferencesEditor = _preferences.edit();		
		preferencesEditor.putInt(CARD_NUM, num);
		preferencesEditor.commit();
	}

	public static synchronized void setLevelPassed(Context context, int world, int passed) {
		ensureInit(context);
		SharedPreferences.Editor preferencesEditor = _preferences.edit();
		preferencesEditor.putInt(LEVEL_PASSED + world, passed);
		preferencesEditor.commit();
	}

	public static synchronized void setLevelRecord(Context context, int level, int record) {
		ensureInit(context);
		SharedPreferences.Editor preferencesEditor = _preferences.edit();
		preferencesEditor.putInt(LEVEL_SCORE + level, record);
		preferencesEditor.commit();
	}

	public static synchronized void setNewChecked(Context context, boolean checked) {
		ensureInit(context);
		SharedPreferences.Editor preferencesEditor = _preferences.edit();
		preferencesEditor.putBoolean(NEW_CHECKED, checked);
		preferencesEditor.commit();
	}

	public static synchronized void setRecord(Context context, boolean record) {
		ensureInit(context);
		SharedPreferences.Editor preferencesEditor = _preferences.edit();
		preferencesEditor.putBoolean(RECORD, record);
		preferencesEditor.commit();
	}
	
	/**
	 * Hashes salt + value, for example the salt followed by "1000", in the same way getSafeInt
	 * checks it. The int and then the stamp are written with two commits on one editor, so both
	 * keys hold matching data once the method returns.
	 */
	public static synchronized void setSafeInt(Context context, String name, int value) {
		String salt = getWifiMac(context);
		String md5 = md5(salt + value);
		ensureInit(context);
		SharedPreferences.Editor preferencesEditor = _preferences.edit();		
		preferencesEditor.putInt(name, value);
		preferencesEditor.commit();
		preferencesEditor.putString(name  + _MD5, md5);
		preferencesEditor.commit();
	}
}
