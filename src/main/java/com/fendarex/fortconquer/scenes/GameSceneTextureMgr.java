/*
 * Loads the game scene's textures from assets and cuts them into the texture regions that sprites
 * draw from, keeping everything in static fields shared by the whole scene. Callers set
 * mGameActivity first, then call initTextures before initTextureRegions (background, fort,
 * fireball and HUD regions) and initUnitTextures before createUnitTextureRegions (unit part
 * regions), because each region builder reads the textures its matching loader stored. Unit
 * regions sit in per-camp [race][part][side] arrays, with side 0 cut from the left-side texture
 * and side 1 from the enemy texture. getUnitTextureRegion maps an absolute race and part type onto
 * those arrays or onto shared effect regions, and hands out deep copies for animated parts.
 */
package com.fendarex.fortconquer.scenes;

import android.graphics.Color;

import com.fendarex.andplugin.PlistComposedTextureRegion;
import com.fendarex.andplugin.PlistTexture;
import com.fendarex.andplugin.PlistTextureRegionFactory;
import com.fendarex.fortconquer.AppContext;
import com.fendarex.fortconquer.GameActivity;
import com.fendarex.fortconquer.units.UnitConstants;
import com.fendarex.fortconquer.units.UnitMotion;

import java.util.ArrayList;

import org.anddev.andengine.opengl.font.Font;
import org.anddev.andengine.opengl.texture.TextureManager;
import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.anddev.andengine.opengl.texture.region.BaseTextureRegion;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;

public class GameSceneTextureMgr {

	/**
	 * Must be assigned before any init or create method runs, since they all read assets and the
	 * engine's texture and font managers through it.
	 */
	public static GameActivity mGameActivity;

	/**
	 * Created lazily by each of the three init methods that need it; loadCommonTextures appends
	 * the UI, fort, pause and fireball textures to it. Because it holds BitmapTextureAtlas,
	 * PlistTexture must be assignable to that type.
	 */
	public static ArrayList<BitmapTextureAtlas> mTexturesAL;

	protected static Font mFontRsc;
	protected static BitmapTextureAtlas mFontRscTexture;

	/**
	 * Combined with mBgNameExtStrings into 4 × 2 = 8 asset paths; index n uses name n / 2 and
	 * extension n % 2.
	 */
	protected static final String[] mBgNameStrings = new String[]{"gfx/bg/bg1", "gfx/bg/bg2", "gfx/bg/bg3", "gfx/bg/bg4"};
	protected static final String[] mBgNameExtStrings = new String[]{".jpg", "_r.jpg"};
	/**
	 * One atlas per background path, in the same index order as mBgTextureRegion. Even indexes
	 * (".jpg") get a 1024x512 atlas and odd indexes ("_r.jpg") a 512x512 one.
	 */
	protected static BitmapTextureAtlas[] mBgTexture;	
	protected static TextureRegion[] mBgTextureRegion;
	public static PlistTexture mFireballTexture;
	public static PlistTexture mMainUITexture;
	public static PlistTexture mFortTexture;
	public static PlistTexture mFortTexture2;
	protected static BitmapTextureAtlas mStagePauseTexture;

	/**
	 * Four forts with three frames each: entries 0 and 1 come from mFortTexture, and entries 2 and
	 * 3 come from mFortTexture2.
	 */
	protected static PlistComposedTextureRegion[] mFortTextureRegion;
	
	protected static PlistComposedTextureRegion mFireballTextureRegion;
	protected static PlistComposedTextureRegion mFireballExplodeTextureRegion;

	protected static TextureRegion
	mFortHealthBoxLeftTextureRegion,
	mFortHealthBoxRightTextureRegion,
	mFortHealthLeftTextureRegion,
	mFortHealthRightTextureRegion,
	mFortIconLeftTextureRegion,
	mFortIconRightTextureRegion;
	public static TextureRegion mFortSlashTextureRegion;

	protected static TextureRegion mMainUIBottomTextureRegion;
	protected static TextureRegion mFireballIconTextureRegion;
	protected static TextureRegion mFireballCircleTextureRegion;
	
	/**
	 * Eight slots, each its own region object cut from the same "cd.png" frame.
	 */
	protected static TextureRegion[] mCoolDownTextureRegion;
	protected static TextureRegion[] mDeactiveTextureRegion;
	
	/**
	 * Indexed [race within camp][part type][side], where side 0 is the left texture and side 1 the
	 * enemy texture. TR holds single-frame parts and TTR holds animated parts, and a slot stays
	 * null when that combination is not built.
	 */
	protected static TextureRegion[][][] mBipedUnitTR;
	protected static TiledTextureRegion[][][] mBipedUnitTTR;

	protected static TextureRegion[][][] mQuadUnitTR;
	protected static TiledTextureRegion[][][] mQuadUnitTTR;

	protected static TextureRegion[][][] mDragonUnitTR;
	protected static TiledTextureRegion[][][] mDragonUnitTTR;
	
	public static PlistTexture mUnitBipedTexture;
	public static PlistTexture mUnitQuadTexture;
	public static PlistTexture mUnitDragonTexture;	
	/**
	 * Indexed by camp (0 biped, 1 quad, 2 dragon) and filled by initCommonUnitTexture.
	 */
	public static PlistTexture[] mLeftUnitTextures;
	public static PlistTexture mDragonWingTextures;
	
	public static PlistTexture mFlyDragonAffectTexture;
	public static PlistTexture mBipedAttack22Texture, mBipedAttack23Texture;
	public static PlistTexture mQuadAttack22Texture, mQuadAttack23Texture;
	public static PlistTexture mEnemyBipedTexture, mEnemyQuadTexture, mEnemyDragonTexture, mEnemyDragonWingTexture;
	/**
	 * Indexed by camp like mLeftUnitTextures. createCampTextureRegions reads it for every side-1
	 * region, so initUnitTextures must have run first. The enemy dragon wing texture is kept
	 * outside this array and used directly.
	 */
	public static PlistTexture[] mEnemyTextures;
	
	protected static TextureRegion mUnitHealthTextureRegion, mUnitHealthBgTextureRegion;

	protected static TextureRegion mRadarMapTextureRegion;
	protected static TextureRegion mRadarViewTextureRegion;
	protected static TextureRegion mRadarGreenTextureRegion;
	protected static TextureRegion mRadarRedTextureRegion;
	
	protected static TextureRegion mPauseIconTextureRegion;
	protected static TextureRegion mRadarHLTextureRegion;
	protected static TextureRegion mLanesHLTextureRegion;
	protected static TextureRegion mStageStartTextureRegion;
	protected static PlistComposedTextureRegion mGhostTextureRegion;
	protected static PlistComposedTextureRegion mMineRegion, mDieEffectTextureRegion, mDieBloodTextureRegion;
	
	/**
	 * Eight separate region objects built from the same 20-frame list.
	 */
	protected static PlistComposedTextureRegion[] mSmogTextureRegion;
	
	/**
	 * Shared by every unit plist texture loaded here.
	 */
	private static final TextureOptions sUnitTextureOption = TextureOptions.BILINEAR_PREMULTIPLYALPHA;
	
	/**
	 * Scratch buffer for the single-frame part name in createCampTextureRegions, cleared before
	 * each name is built.
	 */
	protected final static StringBuffer mStringBuffer = new StringBuffer();
	
	/**
	 * Needs mBgTexture, mFortTexture, mFortTexture2, mMainUITexture and mFireballTexture, all set
	 * by loadCommonTextures through initTextures.
	 */
	protected static void createBGTextureRegions () {
		int nIndex = 0;
		// Eight regions, one per background atlas, each placed at (0,0) of its own atlas.
		mBgTextureRegion = new TextureRegion[mBgNameStrings.length * mBgNameExtStrings.length];
		for (nIndex = 0; nIndex < (mBgNameStrings.length * mBgNameExtStrings.length); nIndex++) {
			// Example: nIndex 5 gives name 5 / 2 = 2 and extension 5 % 2 = 1, so the asset is
			// "gfx/bg/bg3_r.jpg", loaded into mBgTexture[5].
			mBgTextureRegion[nIndex] = BitmapTextureAtlasTextureRegionFactory.createFromAsset(
					mBgTexture[nIndex],
					mGameActivity,
					new StringBuilder(mBgNameStrings[nIndex / mBgNameExtStrings.length]).
					append(mBgNameExtStrings[nIndex % mBgNameExtStrings.length]).toString(),
					0,
					0);
		}	
		
		mFortTextureRegion = new PlistComposedTextureRegion[4];
		for (nIndex = 0; nIndex < mFortTextureRegion.length; nIndex ++) {
			// Fort n (1-based) uses frames castle_n_1 to castle_n_3. For example, nIndex 2 reads
			// castle_3_1.png to castle_3_3.png from mFortTexture2, because nIndex > 1 switches
			// textures.
			mFortTextureRegion[nIndex]
			= PlistTextureRegionFactory.createComposedFromAsset(nIndex > 1 ? mFortTexture2 : mFortTexture, new String[] {
						new StringBuilder("castle_").append(nIndex+1).append("_1.png").toString(),
						new StringBuilder("castle_").append(nIndex+1).append("_2.png").toString(),
						new StringBuilder("castle_").append(nIndex+1).append("_3.png").toString()});				
		}

		mFortHealthLeftTextureRegion = PlistTextureRegionFactory.createFromAsset(
				mMainUITexture,
				"health_left.png");
		
		mFortHealthRightTextureRegion = PlistTextureRegionFactory.createFromAsset(
				mMainUITexture,
				"health_right.png");		
		mFireballIconTextureRegion = PlistTextureRegionFactory.createFromAsset(
				mMainUITexture,
				"fireball.png");		
		mFireballCircleTextureRegion = PlistTextureRegionFactory.createFromAsset(
				mMainUITexture,
				"circle.png");
		
		// Builds four flight frames, fire_01.png to fire_04.png.
		String[] textureNames = new String[4];
		for (int i = 0; i < textureNames.length; i ++) {
			textureNames[i] = "fire_0" + (i+1) + ".png";
		}
		mFireballTextureRegion = PlistTextureRegionFactory.createComposedFromAsset(	mFireballTexture, textureNames);

		// The single "0" prefix gives fire_lv3_01.png up to fire_lv3_09.png for the nine frames.
		textureNames = new String[9];
		for (int i = 0; i < textureNames.length; i ++) {
			textureNames[i] = "fire_lv3_0" + (i+1) + ".png";
		}
		mFireballExplodeTextureRegion = PlistTextureRegionFactory.createComposedFromAsset(mFireballTexture, textureNames);

		// y_1.png to y_20.png; the names have no zero padding, unlike the fireball frames.
		mSmogTextureRegion = new PlistComposedTextureRegion[8];
		textureNames = new String[20];
		for (int i = 0; i < textureNames.length; i ++) {
			textureNames[i] = "y_" + (i+1) + ".png";
		}
		for (nIndex = 0; nIndex < mSmogTextureRegion.length; nIndex ++) {
			mSmogTextureRegion[nIndex] = PlistTextureRegionFactory.createComposedFromAsset(mFireballTexture, textureNames);				
		}
	}

	// camp: 0 = biped, 1 = quad, 2 = dragon; last index: 0 = left side, 1 = enemy side
	protected static void createCampTextureRegions(PlistTexture campPlistTexture,
			final TextureRegion[][][] pCampUnitTR, final TiledTextureRegion[][][] pCampUnitTTR,
			final int camp, final int pRaceMaxCount, final int pPartMaxCount) {
		
		// Race and part names are looked up per camp, so race here is relative to the camp, and
		// CAMP_RACE_START[camp] + race gives the absolute race used elsewhere.
		String[] campRaceNames = UnitConstants.sCampRaceNames[camp];
		String[] campRacePartNames = UnitConstants.sCampPartNames[camp];
		
		for (int race = 0; race < pRaceMaxCount; race ++) {
			
			for (int part = 0; part < pPartMaxCount; part++) {
				
				// Parts that UnitMotion reports as absent for this camp and race get no region, so
				// their slots stay null.
				if (!UnitMotion.unitPartExist(camp, race, part)) {
					continue;
				}
				
				// This name is used only by the single-frame fallthrough at the end of the loop;
				// every animated branch builds its own names and ends with continue.
				mStringBuffer.setLength(0);
				mStringBuffer.append(campRaceNames[race]).append('_').append(campRacePartNames[part]).append(".png");

				// The tail is animated with six frames for bipeds whose tail type is 2, for quads
				// other than absolute race 15, and for all dragons. Any other tail falls through
				// to a single-frame region.
				if (part == 3) { // tail
					if ((camp == 0 && UnitConstants.sBipudTailType[race] == 2)
							|| (camp == 1 && UnitConstants.CAMP_RACE_START[camp] + race != 15)
							|| (camp == 2)) {
						
						// Frames are named <race>_<part>_1.png to _6.png in both the camp texture
						// and the enemy texture.
						final String[] textureNames = new String[6];
						for (int i = 0; i < textureNames.length; i++) {
							textureNames[i] = new StringBuilder(campRaceNames[race]).append("_")
									.append(campRacePartNames[part]).append("_").append(i+1).append(".png").toString();
						}
						
						pCampUnitTTR[race][part][0]
								= PlistTextureRegionFactory.createComposedFromAsset(campPlistTexture, textureNames);

						pCampUnitTTR[race][part][1]
								= PlistTextureRegionFactory.createComposedFromAsset(mEnemyTextures[camp], textureNames);						
						continue;
					}
				} else {
					// Wing parts 24 and 25 for any camp, and part 26 for quads only, get eight
					// frame names. The first six are also copied into textureNames2.
					if ((part == 24) || (part == 25) || ((part == 26) && (camp == 1))) { // wings
						final String[] textureNames = new String[8];
						final String[] textureNames2 = new String[6];
						for (int i = 0; i < textureNames.length; i++) {
							textureNames[i] = new StringBuilder(campRaceNames[race]).append("_")
									.append(campRacePartNames[part]).append("_").append(i+1).append(".png").toString();
							if (i < textureNames2.length)
								textureNames2[i] = textureNames[i];
						}
						
						// Part 26 uses six frames. Parts 24 and 25 use eight frames only for
						// absolute race 12, and six frames from the separate dragon wing textures
						// for any other dragon. Any other combination builds nothing and still
						// skips the single-frame fallthrough.
						if (part == 26) {
							pCampUnitTTR[race][part][0]
									= PlistTextureRegionFactory.createComposedFromAsset(campPlistTexture, textureNames2);
							
							pCampUnitTTR[race][part][1]
									= PlistTextureRegionFactory.createComposedFromAsset(mEnemyTextures[camp], textureNames2);
							
						} else if (race == 12 - UnitConstants.CAMP_RACE_START[camp]) {
							pCampUnitTTR[race][part][0]
									= PlistTextureRegionFactory.createComposedFromAsset(campPlistTexture, textureNames);
							
							pCampUnitTTR[race][part][1]
									= PlistTextureRegionFactory.createComposedFromAsset(mEnemyTextures[camp], textureNames);
						} else if (camp == 2) {
							pCampUnitTTR[race][part][0]
									= PlistTextureRegionFactory.createComposedFromAsset(mDragonWingTextures, textureNames2);
							
							pCampUnitTTR[race][part][1]
									= PlistTextureRegionFactory.createComposedFromAsset(mEnemyDragonWingTexture, textureNames2);
							
						}
						
						continue;
					} else if (part == 15) { // attack 1
						// The only biped with its own attack 1 is relative race 3, which gets two
						// fixed frames from mBipedAttack22Texture on both sides. Quads get nothing
						// for this part.
						if (camp == 0) {				
							if (race == 3) {
								final String[] textureNames = new String[2];
								textureNames[0] = "Gorilla_attack_1_1.png";
								textureNames[1] = "Gorilla_attack_1_2.png";
								
								pCampUnitTTR[race][part][0]
										= PlistTextureRegionFactory.createComposedFromAsset(mBipedAttack22Texture, textureNames);
								
								pCampUnitTTR[race][part][1]
										= PlistTextureRegionFactory.createComposedFromAsset(mBipedAttack22Texture, textureNames);
							}
						} else if (camp != 1) {
							// Dragons get six frames, or four for absolute race 17, from
							// mFlyDragonAffectTexture.
							int frames = 6;
							if (UnitConstants.CAMP_RACE_START[camp] + race == 17) {
								frames = 4;
							}
							
							final String[] textureNames = new String[frames];
							for (int i = 0; i < textureNames.length; i++) {
								textureNames[i] = new StringBuilder(campRaceNames[race]).append("_")
										.append(campRacePartNames[part]).append("_").append(i+1).append(".png").toString();
							}
							
							pCampUnitTTR[race][part][0]
									= PlistTextureRegionFactory.createComposedFromAsset(mFlyDragonAffectTexture, textureNames);
							
							// The enemy side is not read from mEnemyTextures; it is a deepCopy of
							// the left-side region.
							pCampUnitTTR[race][part][1]
									= pCampUnitTTR[race][part][0].deepCopy();
						}
						
						continue;

					} else if (part == 14) { // shadow
						
						// Shadow is a one-frame composed region. Dragons take it from the biped
						// texture and deep-copy it for side 1, while the other camps take it from
						// their own and enemy textures.
						if (camp == 2) {
							pCampUnitTTR[race][part][0]
									= PlistTextureRegionFactory.createComposedFromAsset(mUnitBipedTexture, new String[]{"shadow.png"});

							pCampUnitTTR[race][part][1]
									= pCampUnitTTR[race][part][0].deepCopy();
						} else {
							pCampUnitTTR[race][part][0]
									= PlistTextureRegionFactory.createComposedFromAsset(campPlistTexture, new String[]{"shadow.png"});

							pCampUnitTTR[race][part][1]
									= PlistTextureRegionFactory.createComposedFromAsset(mEnemyTextures[camp], new String[]{"shadow.png"});
						}
						continue;
						
					} else if (part == 16) { // attack 2_2
						
						if (camp == 0) {
							// Frame counts per biped relative race. For example, race 1 gets 6
							// frames named <race>_attack_2_2_1.png to _6.png. The lookup
							// frame[race] assumes race is below 8.
							int[] frame = new int[8];
							frame[0] = 2;
							frame[1] = 6;
							frame[2] = 3;
							frame[3] = 5;
							frame[4] = 2;
							frame[5] = 4;
							frame[6] = 4;
							frame[7] = 6;
							
							// Both sides use the same mBipedAttack22Texture, so enemy units share
							// the left-side look for this part.
							final String[] textureNames = new String[frame[race]];
							for (int i = 0; i < textureNames.length; i++) {
								textureNames[i] = new StringBuilder(campRaceNames[race]).append("_attack_2_2_")
										.append(i+1).append(".png").toString();
							}
							
							pCampUnitTTR[race][part][0]
									= PlistTextureRegionFactory.createComposedFromAsset(mBipedAttack22Texture, textureNames);
							
							pCampUnitTTR[race][part][1]
									= PlistTextureRegionFactory.createComposedFromAsset(mBipedAttack22Texture, textureNames);
							
						} else if (camp == 1) {
							// Frame counts per quad relative race. For example, race 4 gets 6
							// frames from mQuadAttack22Texture. Dragons get no region for part 16.
							int[] frame = new int[8];
							frame[0] = 4;
							frame[1] = 2;
							frame[2] = 2;
							frame[3] = 2;
							frame[4] = 6;
							frame[5] = 4;
							frame[6] = 2;
							frame[7] = 2;

							final String[] textureNames = new String[frame[race]];
							for (int i = 0; i < textureNames.length; i++) {
								textureNames[i] = new StringBuilder(campRaceNames[race]).append("_attack_2_2_")
										.append(i+1).append(".png").toString();
							}
							
							pCampUnitTTR[race][part][0]
									= PlistTextureRegionFactory.createComposedFromAsset(mQuadAttack22Texture, textureNames);
							
							pCampUnitTTR[race][part][1]
									= PlistTextureRegionFactory.createComposedFromAsset(mQuadAttack22Texture, textureNames);

						}
						continue;
					} else if (part == 17) { // attack 2_3
						
						if (camp == 0) {
							String[] textureNames;
							// Biped race 0 has eight numbered frames. Race 3 repeats its single
							// un-numbered image six times, and the other races have six numbered
							// frames.
							if (race == 0) {
								textureNames = new String[8];
								for (int i = 0; i < textureNames.length; i++) {
									textureNames[i] = new StringBuilder(campRaceNames[race]).append("_attack_2_3_")
											.append(i + 1).append(".png").toString();
								}
								
							} else {
								textureNames = new String[6];
								for (int i = 0; i < textureNames.length; i++) {
									if (race == 3) {
										textureNames[i] = new StringBuilder(campRaceNames[race]).append("_attack_2_3.png").toString();
										
									} else {
										textureNames[i] = new StringBuilder(campRaceNames[race]).append("_attack_2_3_")
												.append(i + 1).append(".png").toString();
									}
								}								
							}
							
							// Relative race 1 reads these frames from the attack 2_2 texture;
							// every other biped race reads the attack 2_3 texture.
							pCampUnitTTR[race][part][0]
									= PlistTextureRegionFactory.createComposedFromAsset(race == 1 ? mBipedAttack22Texture : mBipedAttack23Texture, textureNames);
							
							pCampUnitTTR[race][part][1]
									= PlistTextureRegionFactory.createComposedFromAsset(race == 1 ? mBipedAttack22Texture : mBipedAttack23Texture, textureNames);
							
						} else if (camp == 1) {
							// Absolute races 9 and 11 use nine frames named after relative race 1,
							// taken from mQuadAttack22Texture. Other quads use six frames under
							// their own name from mQuadAttack23Texture.
							if ((UnitConstants.CAMP_RACE_START[camp] + race == 11) || (UnitConstants.CAMP_RACE_START[camp] + race == 9)) {
								// these races share the frames of race index 1
								String[] textureNames = new String[9];
								for (int i = 0; i < textureNames.length; i++) {
									textureNames[i] = new StringBuilder(campRaceNames[1]).append("_attack_2_3_")
											.append(i + 1).append(".png").toString();
								}
								
								pCampUnitTTR[race][part][0]
										= PlistTextureRegionFactory.createComposedFromAsset(mQuadAttack22Texture, textureNames);

								pCampUnitTTR[race][part][1]
										= PlistTextureRegionFactory.createComposedFromAsset(mQuadAttack22Texture, textureNames);
								
							} else {
								String[] textureNames = new String[6];
								for (int i = 0; i < textureNames.length; i++) {
									textureNames[i] = new StringBuilder(campRaceNames[race]).append("_attack_2_3_")
											.append(i + 1).append(".png").toString();
								}

								pCampUnitTTR[race][part][0]
										= PlistTextureRegionFactory.createComposedFromAsset(mQuadAttack23Texture, textureNames);
								
								pCampUnitTTR[race][part][1]
										= PlistTextureRegionFactory.createComposedFromAsset(mQuadAttack23Texture, textureNames);
							}
							
						}
						continue;
					} else if (part == 18) { // blood
						
						// Blood_1.png to Blood_7.png from the biped texture, used for both sides
						// and for every camp.
						String[] textureNames = new String[7];
						for (int i = 0; i < textureNames.length; i++) {
							textureNames[i] = "Blood_" + (i + 1) + ".png";
						}
						
						pCampUnitTTR[race][part][0]
								= PlistTextureRegionFactory.createComposedFromAsset(mUnitBipedTexture, textureNames);
						
						pCampUnitTTR[race][part][1]
								= PlistTextureRegionFactory.createComposedFromAsset(mUnitBipedTexture, textureNames);
						continue;
						
					} else if (part == 19) { // ghost, created in createUnitTextureRegions
						// Parts 19 to 21 stay null in the camp arrays; getUnitTextureRegion
						// returns the shared regions built in createUnitTextureRegions before it
						// looks at race.
						continue;
						
					} else if (part == 20) { // die effect, created in createUnitTextureRegions
						continue;
						
					} else if (part == 21) { // die blood, created in createUnitTextureRegions
						continue;
					}
				}
				
				// Single-frame parts: the same frame name is looked up in the camp texture for
				// side 0 and in mEnemyTextures[camp] for side 1.
				pCampUnitTR[race][part][0]
						= PlistTextureRegionFactory.createFromAsset(campPlistTexture, mStringBuffer.toString());

				pCampUnitTR[race][part][1]
						= PlistTextureRegionFactory.createFromAsset(mEnemyTextures[camp], mStringBuffer.toString());
			}
		}
	}

	/**
	 * All regions here are cut from mMainUITexture, so loadCommonTextures must have run first.
	 */
	private static void createInGameMenuTextureRegions() {

		mMainUIBottomTextureRegion = PlistTextureRegionFactory.createFromAsset(
				mMainUITexture,
				"bottom_base.png");

		mStageStartTextureRegion = PlistTextureRegionFactory.createFromAsset(
				mMainUITexture,
				"z_stage_big.png");
		
		mRadarMapTextureRegion  = PlistTextureRegionFactory.createFromAsset(
				mMainUITexture,
				"battle_moniter.png");
		
		mRadarViewTextureRegion = PlistTextureRegionFactory.createFromAsset(
				mMainUITexture,
				"minitor_screen_box.png");

		mRadarGreenTextureRegion = PlistTextureRegionFactory.createFromAsset(
				mMainUITexture,
				"monitor_unit_left.png");
		
		mRadarRedTextureRegion = PlistTextureRegionFactory.createFromAsset(
				mMainUITexture,
				"monitor_unit_right.png");	

		mFortIconLeftTextureRegion = PlistTextureRegionFactory.createFromAsset(
				mMainUITexture,
				"fort_icon_left.png");

		mFortIconRightTextureRegion = PlistTextureRegionFactory.createFromAsset(
				mMainUITexture,
				"fort_icon_right.png");

		mFortHealthBoxLeftTextureRegion = PlistTextureRegionFactory.createFromAsset(
				mMainUITexture,
				"health_box_left.png");

		mFortHealthBoxRightTextureRegion = PlistTextureRegionFactory.createFromAsset(
				mMainUITexture,
				"health_box_right.png");

		mFortHealthLeftTextureRegion = PlistTextureRegionFactory.createFromAsset(
				mMainUITexture,
				"health_left.png");
		
		mFortHealthRightTextureRegion = PlistTextureRegionFactory.createFromAsset(
				mMainUITexture,
				"health_right.png");		
		
		mFortSlashTextureRegion = PlistTextureRegionFactory.createFromAsset(
				mMainUITexture,
				"health_slash.png");		
		
		mPauseIconTextureRegion = PlistTextureRegionFactory.createFromAsset(
				mMainUITexture,
				"btn_pause.png");
		
		mLanesHLTextureRegion = PlistTextureRegionFactory.createFromAsset(
				mMainUITexture,
				"lane_hl.png");
		
		mRadarHLTextureRegion = PlistTextureRegionFactory.createFromAsset(
				mMainUITexture,
				"monitor_lane_hl.png");
		
		// Fixed at eight slots, matching the loop bound below.
		mCoolDownTextureRegion = new TextureRegion[8];
		mDeactiveTextureRegion = new TextureRegion[8];
		
		for (int nIndex = 0; nIndex < 8; ++nIndex) {
			mCoolDownTextureRegion[nIndex] = PlistTextureRegionFactory.createFromAsset(
					mMainUITexture,
					"cd.png");	

			mDeactiveTextureRegion[nIndex] = PlistTextureRegionFactory.createFromAsset(
					mMainUITexture,
					"cd.png");	
		}
		
		// Five frames of the mine animation.
		mMineRegion = PlistTextureRegionFactory.createComposedFromAsset(mMainUITexture,
				new String[] {"mine_01.png", "mine_02.png", "mine_03.png", "mine_04.png", "mine_05.png"});
	}

	/**
	 * Array sizes must cover every race and part index that createCampTextureRegions and
	 * getUnitTextureRegion use: biped 8 races × 23 parts, quad 8 × 27, dragon 4 × 32.
	 */
	public static void createUnitTextureRegions() {
		mBipedUnitTR = new TextureRegion[8][23][2];
		mBipedUnitTTR = new TiledTextureRegion[8][23][2];
		createCampTextureRegions(mUnitBipedTexture, mBipedUnitTR, mBipedUnitTTR, 0, 8, 23);

		mQuadUnitTR = new TextureRegion[8][27][2];
		mQuadUnitTTR = new TiledTextureRegion[8][27][2];
		createCampTextureRegions(mUnitQuadTexture, mQuadUnitTR, mQuadUnitTTR, 1, 8, 27);

		mDragonUnitTR = new TextureRegion[4][32][2];
		mDragonUnitTTR = new TiledTextureRegion[4][32][2];
		createCampTextureRegions(mUnitDragonTexture, mDragonUnitTR, mDragonUnitTTR, 2, 4, 32);
		
		mUnitHealthTextureRegion = PlistTextureRegionFactory.createFromAsset(mUnitBipedTexture, "unit_health.png");

		mUnitHealthBgTextureRegion = PlistTextureRegionFactory.createFromAsset(mUnitBipedTexture, "blood_bg.png");
		
		// Ghost, die blood and die effect are shared across all races and sides and are served by
		// part types 19, 20 and 21.
		mGhostTextureRegion = PlistTextureRegionFactory.createComposedFromAsset(mFlyDragonAffectTexture, new String[] {"ghost.png"});
		mDieBloodTextureRegion = PlistTextureRegionFactory.createComposedFromAsset(mFlyDragonAffectTexture, new String[] {"blood.png"});
		
		String[] textureNames = new String[5];
		for (int j = 0; j < textureNames.length; j++) {
			// Names contain a space, for example "death effect_1.png" up to "death effect_5.png".
			textureNames[j] = "death effect_" + (j+1) + ".png";
		}
		mDieEffectTextureRegion = PlistTextureRegionFactory.createComposedFromAsset(mFlyDragonAffectTexture, textureNames);
	}

	/**
	 * unitRace is absolute: 0–7 biped, 8–15 quad and 16–19 dragon, offset back to the
	 * camp-relative array index. Any other race, with no special part type, returns null.
	 */
	public static BaseTextureRegion getUnitTextureRegion(final int unitRace, final int unitPartType, final boolean bLeftSide) {
		BaseTextureRegion baseTR = null;
		// Special part types are checked first, whatever the race. Types 100, 40, 41 and 20 return
		// a deepCopy, while 34, 35, 43, 36, 19 and 21 return the shared instance.
		if (unitPartType == 34) {
			baseTR = mUnitHealthTextureRegion;
			
		} else if (unitPartType == 35) {
			baseTR = mUnitHealthBgTextureRegion;
			
		} else if (unitPartType == 100) {
			baseTR = bLeftSide ? mFortHealthLeftTextureRegion.deepCopy() : mFortHealthRightTextureRegion.deepCopy();
			
		} else if (unitPartType == 40) {
			baseTR = mFireballTextureRegion.deepCopy();
			
		} else if (unitPartType == 41) {
			baseTR = mFireballExplodeTextureRegion.deepCopy();				
			
		} else if (unitPartType == 43) {
			baseTR = mFireballCircleTextureRegion;
			
		} else if (unitPartType == 36) {
			baseTR = bLeftSide ? mRadarGreenTextureRegion : mRadarRedTextureRegion;
			
		} else if (unitPartType == 19) {
			baseTR = mGhostTextureRegion;
			
		} else if (unitPartType == 20) {
			baseTR = mDieEffectTextureRegion.deepCopy();
			
		} else if (unitPartType == 21) {
			baseTR = mDieBloodTextureRegion;
			
		} else if (unitRace < 8) { // biped				
			if ((unitPartType == 3 && (UnitConstants.sBipudTailType[unitRace] == 2))
					|| (unitPartType == 18)
					|| (unitPartType == 16)
					|| (unitPartType == 17)		
					|| (unitPartType == 15)
					|| (unitPartType == 14)) {
				baseTR = mBipedUnitTTR[unitRace][unitPartType][bLeftSide ? 0 : 1].deepCopy();
				
			} else {
				baseTR = mBipedUnitTR[unitRace][unitPartType][bLeftSide ? 0 : 1];
			}									
			
		} else if ((unitRace >= 8) && (unitRace <= 15)) { // quad
			// Example: race 10 with part 16 returns mQuadUnitTTR[2][16][side].deepCopy(), with
			// side 0 when bLeftSide is true and 1 otherwise. Here unitRace != 15 is the same
			// absolute race check the tail builder uses.
			if ((unitPartType == 3 && unitRace != 15)
					|| (unitPartType == 24)					
					|| (unitPartType == 25)					
					|| (unitPartType == 26)
					|| (unitPartType == 14)
					|| (unitPartType == 16)
					|| (unitPartType == 17)
					|| (unitPartType == 18)) {
				baseTR = mQuadUnitTTR[unitRace - 8][unitPartType][bLeftSide ? 0 : 1].deepCopy();
				
			} else {
				baseTR = mQuadUnitTR[unitRace - 8][unitPartType][bLeftSide ? 0 : 1];
			}
			
		} else if ((unitRace >= 16) && (unitRace <= 19)) { // dragon				
			// For dragons, part 15 is animated and part 26 is not, which mirrors how
			// createCampTextureRegions builds this camp.
			if ((unitPartType == 3)
					|| (unitPartType == 24)
					|| (unitPartType == 25)
					|| (unitPartType == 15)
					|| (unitPartType == 14)
					|| (unitPartType == 18)) {
				baseTR = mDragonUnitTTR[unitRace - 16][unitPartType][bLeftSide ? 0 : 1].deepCopy();
				
			} else {
				baseTR = mDragonUnitTR[unitRace - 16][unitPartType][bLeftSide ? 0 : 1];
			}
		}
		
		return baseTR;
	}

	/**
	 * Creates and loads the left-side unit textures and the dragon wing texture. initUnitTextures
	 * calls it before it loads the attack and enemy textures.
	 */
	public static void initCommonUnitTexture() {
		if (mTexturesAL == null) {
			mTexturesAL = new ArrayList<BitmapTextureAtlas>();
		}		
		
		// Each texture pairs a sprite sheet image with a plist describing its named frames, both
		// under the given asset folder.
		mUnitBipedTexture = PlistTexture.getPlistTexture(mGameActivity.getAssets(), "gfx/unit/biped/", "biped.png", "biped.plist", sUnitTextureOption);
		mUnitQuadTexture = PlistTexture.getPlistTexture(mGameActivity.getAssets(), "gfx/unit/quad/", "quad.png", "quad.plist", sUnitTextureOption);
		mUnitDragonTexture = PlistTexture.getPlistTexture(mGameActivity.getAssets(), "gfx/unit/dragon/", "fly_dragon.png", "fly_dragon.plist", sUnitTextureOption);
		
		mDragonWingTextures = PlistTexture.getPlistTexture(mGameActivity.getAssets(), "gfx/unit/dragon/", "dragon_wing.png", "dragon_wing.plist", sUnitTextureOption);
		// Each texture is handed to the engine's TextureManager here.
		final TextureManager texManager = mGameActivity.getEngine().getTextureManager();
		texManager.loadTexture(mUnitBipedTexture);
		texManager.loadTexture(mUnitQuadTexture);
		texManager.loadTexture(mUnitDragonTexture);
		texManager.loadTexture(mDragonWingTextures);

		// Order matches the camp index: 0 biped, 1 quad, 2 dragon.
		mLeftUnitTextures = new PlistTexture[3];
		mLeftUnitTextures[0] = mUnitBipedTexture;
		mLeftUnitTextures[1] = mUnitQuadTexture;
		mLeftUnitTextures[2] = mUnitDragonTexture;
	}
	
	/**
	 * Requires initTextures first, because both builders read textures that loadCommonTextures
	 * stores.
	 */
	public static void initTextureRegions() {
		createBGTextureRegions ();
		createInGameMenuTextureRegions();
	}
	
	/**
	 * Only prepares the textures; the background, fort, fireball and UI regions are cut later by
	 * initTextureRegions.
	 */
	public static void initTextures() {
		if (mTexturesAL == null) {
			mTexturesAL = new ArrayList<BitmapTextureAtlas>();
		}
		
		loadCommonTextures();		
	}
	
	/**
	 * Also builds the in-game font, then all unit textures. It must run before
	 * createUnitTextureRegions, which reads mEnemyTextures and the attack, wing and effect
	 * textures set here.
	 */
	public static void initUnitTextures() {
		// A 512x128 atlas backs the glyphs of a 24-size font drawn in color rgb(11, 249, 255).
		mFontRscTexture = new BitmapTextureAtlas(512, 128, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		mFontRsc = new Font(mFontRscTexture, AppContext.getTypeFace(2, false), 24, true, Color.rgb(11, 249, 255));
		mGameActivity.getEngine().getTextureManager().loadTexture(mFontRscTexture);
		mGameActivity.getEngine().getFontManager().loadFont(mFontRsc);
		
		if (mTexturesAL == null) {
			mTexturesAL = new ArrayList<BitmapTextureAtlas>();
		}
		
		// Loads the left-side textures and mLeftUnitTextures before the attack and enemy textures
		// below.
		initCommonUnitTexture();
		mBipedAttack22Texture = PlistTexture.getPlistTexture(mGameActivity.getAssets(), "gfx/unit/biped/", "biped_attack_2_2.png", "biped_attack_2_2.plist", sUnitTextureOption);
		mBipedAttack23Texture = PlistTexture.getPlistTexture(mGameActivity.getAssets(), "gfx/unit/biped/", "biped_attack_2_3.png", "biped_attack_2_3.plist", sUnitTextureOption);
		
		mQuadAttack22Texture = PlistTexture.getPlistTexture(mGameActivity.getAssets(), "gfx/unit/quad/", "quad_attack_2_2.png", "quad_attack_2_2.plist", sUnitTextureOption);
		mQuadAttack23Texture = PlistTexture.getPlistTexture(mGameActivity.getAssets(), "gfx/unit/quad/", "quad_attack_2_3.png", "quad_attack_2_3.plist", sUnitTextureOption);
		
		mFlyDragonAffectTexture = PlistTexture.getPlistTexture(mGameActivity.getAssets(), "gfx/unit/dragon/", "dragon_attack.png", "dragon_attack.plist", sUnitTextureOption);
		
		mEnemyBipedTexture = PlistTexture.getPlistTexture(mGameActivity.getAssets(), "gfx/unit/biped/", "enemy_biped.png", "enemy_biped.plist", sUnitTextureOption);
		mEnemyQuadTexture = PlistTexture.getPlistTexture(mGameActivity.getAssets(), "gfx/unit/quad/", "enemy_quad.png", "enemy_quad.plist", sUnitTextureOption);
		mEnemyDragonTexture = PlistTexture.getPlistTexture(mGameActivity.getAssets(), "gfx/unit/dragon/", "enemy_dragon.png", "enemy_dragon.plist", sUnitTextureOption);
		mEnemyDragonWingTexture = PlistTexture.getPlistTexture(mGameActivity.getAssets(), "gfx/unit/dragon/", "enemy_dragon_wing.png", "enemy_dragon_wing.plist", sUnitTextureOption);
		
		// Same camp order as mLeftUnitTextures, so createCampTextureRegions can pick the enemy
		// texture with the same camp index.
		mEnemyTextures = new PlistTexture[3];
		mEnemyTextures[0] = mEnemyBipedTexture;
		mEnemyTextures[1] = mEnemyQuadTexture;
		mEnemyTextures[2] = mEnemyDragonTexture;

		// Every texture created in this method is passed to the engine's TextureManager, including
		// the enemy dragon wing texture that sits outside mEnemyTextures.
		final TextureManager texManager = mGameActivity.getEngine().getTextureManager();
		texManager.loadTexture(mBipedAttack22Texture);
		texManager.loadTexture(mBipedAttack23Texture);
		texManager.loadTexture(mQuadAttack22Texture);
		texManager.loadTexture(mQuadAttack23Texture);
		texManager.loadTexture(mFlyDragonAffectTexture);
		texManager.loadTexture(mEnemyBipedTexture);
		texManager.loadTexture(mEnemyQuadTexture);
		texManager.loadTexture(mEnemyDragonTexture);
		texManager.loadTexture(mEnemyDragonWingTexture);
	}
	
	/**
	 * Creates the empty background atlases, the fort, UI and fireball plist textures, and the
	 * pause atlas. Background images are only placed into their atlases later by
	 * createBGTextureRegions.
	 */
	private static void loadCommonTextures() {				
		int nIndex = 0;
		mBgTexture = new BitmapTextureAtlas[mBgNameStrings.length * mBgNameExtStrings.length];
		for (nIndex = 0; nIndex < (mBgNameStrings.length * mBgNameExtStrings.length); nIndex++) {
			// Even indexes hold the ".jpg" variant and get 1024x512 atlases; odd indexes hold
			// "_r.jpg" and get 512x512.
			if (nIndex % mBgNameExtStrings.length == 0) {
				mBgTexture[nIndex] = new BitmapTextureAtlas(1024, 512, TextureOptions.BILINEAR);					
			} else {
				mBgTexture[nIndex] = new BitmapTextureAtlas(512, 512, TextureOptions.BILINEAR);
			}
		}
		
		// Fort textures use plain BILINEAR, while the UI and fireball textures use premultiplied
		// alpha.
		mFortTexture = PlistTexture.getPlistTexture(mGameActivity.getAssets(), "gfx/bg/", "forts.png", "forts.plist", TextureOptions.BILINEAR);
		mFortTexture2 = PlistTexture.getPlistTexture(mGameActivity.getAssets(), "gfx/bg/", "forts2.png", "forts2.plist", TextureOptions.BILINEAR);
		mMainUITexture = PlistTexture.getPlistTexture(mGameActivity.getAssets(), "gfx/game_common/", "gamescene_ui.png", "gamescene_ui.plist", TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		mStagePauseTexture = new BitmapTextureAtlas(512, 512, TextureOptions.BILINEAR);		
	
		mFireballTexture = PlistTexture.getPlistTexture(mGameActivity.getAssets(), "gfx/unit/", "holy_fire.png", "holy_fire.plist", TextureOptions.BILINEAR_PREMULTIPLYALPHA);

		// Only these five textures go into mTexturesAL; the background atlases stay in mBgTexture.
		mTexturesAL.add(mMainUITexture);
		mTexturesAL.add(mFortTexture);
		mTexturesAL.add(mFortTexture2);
		mTexturesAL.add(mStagePauseTexture);
		mTexturesAL.add(mFireballTexture);
	}	
}
