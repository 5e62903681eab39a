/*
 * Acts as a static access point for the single GameActivity, which must be registered with
 * setActivity before any accessor that reaches through it is called; otherwise those calls throw
 * NullPointerException. Assets, strings, the device id, the player and the engine's font and
 * texture managers are all reached through that activity. The class also keeps process-wide values
 * set by callers: game mode, locale index and a vertical scale correction. getTypeFace combines
 * the locale with a requested font type to pick a Typeface.
 */
package com.fendarex.fortconquer;

import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.provider.Settings;

import com.fendarex.fortconquer.units.Player;

import org.anddev.andengine.opengl.font.Font;
import org.anddev.andengine.opengl.texture.Texture;

public class AppContext {

	/**
	 * These constants match the switch cases in getTypeFace.
	 */
	public static interface FontType {
		public static final int SYSTEM_SANS_SERIF = 0;
		public static final int CONSTAN = 1;
		public static final int ArnoPro = 2;
	}
	private static GameActivity activity;
	private static float scaleYMakeup;
	private static int language = 0;
	/**
	 * Starts at 0, which equals GAME_MODE_STAGE until setGameMode is called.
	 */
	private static int sGameMode;
	public static int GAME_MODE_STAGE = 0;
	public static int GAME_MODE_ARENA = 1;

	public static GameActivity getActivity() {
		return activity;
	}

	public static AssetManager getAssets() {
		return activity.getAssets();
	}

	/**
	 * Reads the ANDROID_ID setting through the activity's content resolver.
	 */
	public static String getDeviceId() {
		return Settings.System.getString(getActivity().getContentResolver(),Settings.System.ANDROID_ID);
	}

	public static int getGameMode() {
		return sGameMode;
	}

	public static int getLocale() {
		return language;
	}

	public static Player getPlayer() {
		return activity.mPlayer;
	}

	public static float getScaleYMakeup() {
		return scaleYMakeup;
	}

	public static String getString(int id, Object... format) {
		return activity.getString(id, format);

	}

	//type: 0-system; 1-Constan; 2-ArnoPro
	public static Typeface getTypeFace(int type, boolean withLocale) {

		Typeface tf = null;
		// The requested font is used only when the locale is the default one or the caller ignores
		// locale. Any other locale gets SANS_SERIF whatever the type; for example, type 2 with
		// withLocale true under another locale yields SANS_SERIF. An unknown type with the default
		// locale leaves tf null.
		if (getLocale() == UIConstants.LOCALE_DEFAULT || !withLocale) {
			switch (type) {
				case FontType.SYSTEM_SANS_SERIF:
					tf = Typeface.SANS_SERIF;
					break;
				case FontType.CONSTAN:
					// createFromAsset builds a new Typeface from the asset file on every call,
					// with nothing cached here.
					tf = Typeface.createFromAsset(getAssets(), "font/CONSTAN.TTF");
					break;
				case FontType.ArnoPro:
					tf = Typeface.createFromAsset(getAssets(), "font/ArnoPro-Bold.otf");
					break;
			}
		} else {
			tf = Typeface.SANS_SERIF;
		}
		return tf;
	}

	public static void loadFonts(Font... fonts) {
		activity.getEngine().getFontManager().loadFonts(fonts);
	}

	public static void loadTextures(Texture... textures) {
		activity.getEngine().getTextureManager().loadTextures(textures);
	}

	/**
	 * Protected, so only this package or subclasses can register the activity that every other
	 * accessor depends on.
	 */
	protected static void setActivity(GameActivity activity) {
		AppContext.activity = activity;
	}

	public static void setGameMode(int mode) {
		sGameMode = mode;
	}

	public static void setLocale(int loc) {
		language = loc;
	}

	public static void setScaleYMakeup(float scaleYMakeup) {
		AppContext.scaleYMakeup = scaleYMakeup;
	}

	public static void unloadTextures(Texture... textures) {
		activity.getEngine().getTextureManager().unloadTextures(textures);
	}
}
