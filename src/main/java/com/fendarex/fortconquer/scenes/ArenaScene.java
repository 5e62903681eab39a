/*
 * Runs an arena battle between the player's chosen cards and a rival's cards received over the
 * network. startBattle lays out the player's cards and requests a rival; the reply comes through
 * receiveNetworkData or receiveNetworkError, which defer handleNetworkData or handleNetworkError
 * to the engine's update thread. The start button seats both sides with prebuilt modifier chains,
 * the V and S letters scale in, and startNextBattleStep launches the front cards' projectiles;
 * when the left flight ends, bothSideBeAttacked settles one exchange, dead cards spin away and
 * scrollCards brings the next living card forward, which starts the next step. mCurrentAttackStep
 * moves from preparing through data received and battle to win or lose, and most steps return
 * early once it is win or lose or this is no longer the engine's scene. Modifiers are built once
 * and reset before each reuse.
 */
package com.fendarex.fortconquer.scenes;

import android.graphics.Color;
import android.view.KeyEvent;

import com.fendarex.andplugin.ComposedAnimatedButton;
import com.fendarex.andplugin.PlistComposedTextureRegion;
import com.fendarex.andplugin.PlistTexture;
import com.fendarex.andplugin.PlistTextureRegionFactory;
import com.fendarex.andplugin.modifier.DelayCallModifier;
import com.fendarex.fortconquer.AppContext;
import com.fendarex.fortconquer.GameActivity;
import com.fendarex.fortconquer.component.LoadingCircle;
import com.fendarex.fortconquer.kits.ArenaAgent;
import com.fendarex.fortconquer.layer.ComfirmDlg;
import com.fendarex.fortconquer.layer.GameDlg;
import com.fendarex.fortconquer.stages.StageDataConstants;
import com.fendarex.fortconquer.units.Card;
import com.fendarex.fortconquer.units.Player;
import com.fendarex.fortconquer.units.Unit;
import com.umeng.analytics.MobclickAgent;
import com.rallabex.mtteam2.R;

import java.util.ArrayList;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.ColorModifier;
import org.anddev.andengine.entity.modifier.DelayModifier;
import org.anddev.andengine.entity.modifier.IEntityModifier;
import org.anddev.andengine.entity.modifier.MoveByModifier;
import org.anddev.andengine.entity.modifier.MoveModifier;
import org.anddev.andengine.entity.modifier.MoveXModifier;
import org.anddev.andengine.entity.modifier.ParallelEntityModifier;
import org.anddev.andengine.entity.modifier.RotationByModifier;
import org.anddev.andengine.entity.modifier.ScaleAtModifier;
import org.anddev.andengine.entity.modifier.ScaleModifier;
import org.anddev.andengine.entity.modifier.SequenceEntityModifier;
import org.anddev.andengine.entity.primitive.Rectangle;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.scene.background.SpriteBackground;
import org.anddev.andengine.entity.sprite.AnimatedSprite;
import org.anddev.andengine.entity.sprite.BaseSprite;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.opengl.font.Font;
import org.anddev.andengine.opengl.texture.Texture;
import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.util.modifier.IModifier;

public class ArenaScene extends ButtonSupportScene {
	protected static Font mFontPlayerInfo;
	protected static Font mFontWhite;
	protected static Font mFontGreen;
	
	private LoadingCircle mLoadingCircle;
	private ChangeableText mLoadingText;
	
	protected TextureRegion mBgTextureRegion;
	
	protected Sprite mFortIconLeftSprite;
	protected Sprite mFortIconRightSprite;
	
	protected Sprite mBattleEyeSprite;
	protected TextureRegion mBattleEyeTR;
	
	protected ComposedAnimatedButton mBattleStartButton;
	protected PlistComposedTextureRegion mBattleStartTR;
	
	protected PlistComposedTextureRegion mAttackExplodeTR;
	
	protected Sprite mErrorIconSprite;
	protected TextureRegion mErrorIconTR;
	protected ChangeableText mErrorText;
	
	protected ComposedAnimatedButton mRetryButton;
	protected PlistComposedTextureRegion mRetryTR;
	
	protected ComposedAnimatedButton mCancelButton;
	protected PlistComposedTextureRegion mCancelTR;
	
	protected TextureRegion mVTextureRegion;
	protected TextureRegion mSTextureRegion;
	
	/**
	 * Starting top-left positions of left-side cards, indexed [card count - 1][card index], so row
	 * 2 holds the three positions used when a side has three cards; right-side cards use the same
	 * table mirrored as 800 - x - width.
	 */
	protected final int[][][] CARD_POS_LEFT = {		
	{{55,122}},	
	{{75,34},{75, 296}},	
	{{162, 34},{31, 158},{162, 296}},
	{{193 , 9},{37 , 75},{37 , 252},{193 , 307}},		
	{{236, 10},{11 , 10},{123 , 156},{236 , 302},{11 , 302}},		
	{{236, 10}, {123, 40}, {10, 75}, {10, 252}, {123, 280}, {236, 302}} };
	
	/**
	 * Seat positions on the left side, indexed by seat; seat 0 is the front card that fights, and
	 * later seats queue behind it. The right side mirrors x the same way as CARD_POS_LEFT.
	 */
	protected final int[][] CARD_SEAT_LEFT = { {126, 147},  {90 , 172}, {73, 185}, {59, 185}, {45, 185}, {31, 185} };
	
	protected BitmapTextureAtlas mArenaBgTexture;
	protected static PlistTexture mArenaTexture;
	protected BitmapTextureAtlas mFontErrorTextureAtlas;
	protected Font mFontError;
	protected BitmapTextureAtlas mFontWhiteTextureAtlas;
	protected BitmapTextureAtlas mFontGreenTextureAtlas;
	protected static BitmapTextureAtlas mFontInfoTexture;
	
	protected ArrayList<Card> mPlayerCards;
	protected ArrayList<Card> mEnemyCards;
	protected float mPlayerTotalHP;
	protected float mPlayerHP;
	protected ChangeableText mPlayerText;
	protected String mPlayerInfoLeft;
	protected ChangeableText mEnemyText;	
	protected float mEnemyTotalHP;
	protected float mEnemyHP;
	protected String mEnemyInfoRight;
	protected int mEnemyLevel;
	public String mEnemyName;
	
	protected int mErrorCode;
	
	protected BaseSprite mLeftAttackSprite;
	protected BaseSprite mRightAttackSprite;
	protected BaseSprite mLeftExplodeSprite;
	protected BaseSprite mRightExplodeSprite;
	
	protected Sprite mVSprite;
	protected Sprite mSSprite;
	
	protected SmartEntity mAttackEffectLayer;
	
	
	/**
	 * Seat chains indexed [card count - 1][card index], built in createSeatModifiers; a side with
	 * n cards uses row n - 1, so only counts from one to six have a row.
	 */
	protected IEntityModifier[][] mLeftSeatModifiers;
	protected IEntityModifier[][] mRightSeatModifiers;
	
	/**
	 * Projectile flights for each side; only the left chain carries the listener that triggers
	 * bothSideBeAttacked, so one exchange is resolved per step.
	 */
	protected IEntityModifier mLeftAttackModifiers;
	protected IEntityModifier mRightAttackModifiers;
	
	/**
	 * Battle states kept in mCurrentAttackStep; checkWinLose and most battle steps stop acting
	 * once the state is STEP_WIN or STEP_LOSE.
	 */
	protected final int STEP_PREPARING = 0;
	protected final int STEP_DATA_RECEIVED = 1;  // enemy data received
	protected final int STEP_BATTLE = 2;
	protected final int STEP_WIN = 3;
	protected final int STEP_LOSE = 4;
	
	protected int mCurrentAttackStep = STEP_PREPARING;
	protected int mCurrentDragonIndex = 0;
	/**
	 * Indexes into mPlayerCards and mEnemyCards of the card now in the front seat; showVSandStart
	 * sets both to 0 and scrollCards moves them to the next living card.
	 */
	protected int mLeftAttackIndex;
	protected int mRightAttackIndex;
	
	protected IEntityModifier mLeftDeadModifier;
	protected IEntityModifier mRightDeadModifier;
	
	protected IEntityModifier mLeftBeAttackedModifiers;
	protected IEntityModifier mRightBeAttackedModifiers;
	
	protected IEntityModifier mLeftColorModifiers;
	protected IEntityModifier mRightColorModifiers;
	
	protected ScaleAtModifier mVScaleAtModifier;
	protected ScaleAtModifier mSScaleAtModifier;
	
	protected float mCurrentTotalDamage = 0.0f;
	
	
	/**
	 * Dim overlay taken from a shared pool; attached while a network error is shown and detached
	 * again in handleNetworkData.
	 */
	protected Rectangle sGrayCover;
	protected SpriteBackground mSpriteBackground;
	
	public GameActivity mGameActivity;
	
	public static boolean bArenaFinished = false;
	protected ArenaCompleteDlg mArenaCompleteDlg;
	
	/**
	 * The network reply and error handlers are run through these runnables so that scene changes
	 * happen on the engine's update thread rather than the caller's thread.
	 */
	Runnable mNetworkDataRunnable = new Runnable () {
		@Override
		public void run () {
			handleNetworkData ();
		}
	};
	
	Runnable mNetworkErrorRunnable = new Runnable () {
		@Override
		public void run () {
			handleNetworkError ();
		}
	};
	
	/**
	 * Leaves the arena: stops all effects and animations, removes every child and the error
	 * widgets, stops the music and sets up the status scene.
	 */
	Runnable mUnitSelRunnable = new Runnable () {
		@Override
		public void run () {
			clearModifiers();
			detachChildren();
			detachNetworkError();
			
			GameActivity.sSoundPlayer.stopBGMusic();
			
			// change the layer
			GameActivity.mStatusScene.setupScene();
		}
	};
	
	/**
	 * Retry removes the error widgets and starts the whole request again through startBattle.
	 */
	Runnable mRetryRunnable = new Runnable () {
		@Override
		public void run () {
			detachNetworkError();
			startBattle();
		}
	};
	
	/**
	 * Handed to setHPercent in bothSideBeAttacked; they lead to the dead-card checks for each
	 * side.
	 */
	Runnable mRightDamageDoneRunnable = new Runnable () {
		@Override
		public void run () {
			checkRightCardDead();
		}
	};
	
	Runnable mLeftDamageDoneRunnable = new Runnable () {
		@Override
		public void run () {
			checkLeftCardDead();
		}
	};
	
	/**
	 * Shows the result dialog and makes both of its buttons touchable in one step, without the
	 * music and sound handling of mShowDlgRunnable.
	 */
	Runnable mArenaCompleteRunnable = new Runnable () {
		@Override
		public void run () {
			mArenaCompleteDlg.showArenaCompleteDlg();
			attachChild(mArenaCompleteDlg);
			registerTouchArea(mArenaCompleteDlg.sBtnL);
			registerTouchArea(mArenaCompleteDlg.sBtnR);
		}
	};
	
	Runnable mAttachInfoRunnable = new Runnable () {
		@Override
		public void run () {
			attachPlayersInfo();
		}
	};
	
	/**
	 * Shows the result dialog, stops music and all sounds, then plays sound 2 for a win and sound
	 * 3 for any other outcome.
	 */
	Runnable mShowDlgRunnable = new Runnable () {
		@Override
		public void run () {
			mArenaCompleteDlg.showArenaCompleteDlg();
			attachChild(mArenaCompleteDlg);
			GameActivity.sSoundPlayer.stopBGMusic();
			GameActivity.sSoundPlayer.stopAllSounds();
			if (mCurrentAttackStep == STEP_WIN)
				GameActivity.sSoundPlayer.playSound(2);
			else
				GameActivity.sSoundPlayer.playSound(3);
		}
	};
	
	/**
	 * Run by the delayed call set up in checkWinLose; the dialog itself is shown on the update
	 * thread while its two buttons are made touchable here.
	 */
	Runnable mDelayShowRunnable = new Runnable () {
		@Override
		public void run () {
			mGameActivity.runOnUpdateThread(mShowDlgRunnable);
			registerTouchArea(mArenaCompleteDlg.sBtnL);
			registerTouchArea(mArenaCompleteDlg.sBtnR);
		}
	};
	
	// hides an explosion and moves it off screen once it has played
	AnimatedSprite.IAnimationListener mExplodeListener = new AnimatedSprite.IAnimationListener () {
		@Override
		public void onAnimationEnd( AnimatedSprite pAnimatedSprite) {
			BaseSprite entity = pAnimatedSprite;
			entity.setVisible(false);
			entity.setPosition(900, 500);
		}
		
	};
	
	public ArenaScene (GameActivity ga) {
		super(ga);
		mGameActivity = ga;
	}
	
	@Override
	public boolean IsTexturesLoaded () {
		return false;
	}
	
	/**
	 * Needs initTextures to have run first, since it reads mArenaBgTexture and mArenaTexture.
	 */
	@Override
	protected void initTextureRegions () {
		mBgTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(
				mArenaBgTexture, mGameActivity, "gfx/bg/arena_bg.jpg", 0, 0);
		
		
		mBattleEyeTR = PlistTextureRegionFactory.createFromAsset(mArenaTexture, "light_eye.png");
		mBattleStartTR = PlistTextureRegionFactory.createComposedFromAsset(mArenaTexture, new String[] {"btn_attack_up.png", "btn_attack_down.png"});
		mErrorIconTR = PlistTextureRegionFactory.createFromAsset(mArenaTexture, "arena_error.png");
		mRetryTR = PlistTextureRegionFactory.createComposedFromAsset(mArenaTexture, new String[] {"btn_retry_up.png", "btn_retry_down.png"});
		// The cancel button's frames come from the confirm dialog's texture, which is why
		// ComfirmDlg.tDlg is listed in mTexturesAL.
		mCancelTR = PlistTextureRegionFactory.createComposedFromAsset(ComfirmDlg.tDlg, new String[] {"btn_cancel_up.png", "btn_cancel_down.png"});
		
		mVTextureRegion = PlistTextureRegionFactory.createFromAsset(mArenaTexture, "font_v.png");
		mSTextureRegion = PlistTextureRegionFactory.createFromAsset(mArenaTexture, "font_s.png");
		
	}
	
	/**
	 * Creates the atlases and the four fonts, loads them, picks the arena sprite sheet for the
	 * locale, and lists every texture this scene depends on.
	 */
	@Override
	protected void initTextures () {
		mArenaBgTexture = new BitmapTextureAtlas(1024, 512, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		mFontErrorTextureAtlas= new BitmapTextureAtlas (256, 256,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		mFontWhiteTextureAtlas = new BitmapTextureAtlas (128, 128,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		
		mFontGreenTextureAtlas = new BitmapTextureAtlas (128, 128,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		
		mFontInfoTexture = new BitmapTextureAtlas (256,256, TextureOptions.BILINEAR);
		mFontPlayerInfo = new Font(mFontInfoTexture, AppContext.getTypeFace(0, false), 22,
				true, Color.rgb(19, 12, 0));
		
		mFontError = new Font (mFontErrorTextureAtlas, AppContext.getTypeFace(2, true), 36,
				true, Color.WHITE);
		
		mFontWhite = new Font (mFontWhiteTextureAtlas, AppContext.getTypeFace(2, false), 24,
				true, Color.WHITE);
		
		mFontGreen = new Font (mFontGreenTextureAtlas, AppContext.getTypeFace(2, false), 20,
				true, Color.GREEN);
		
		AppContext.loadTextures(new Texture[] {mFontInfoTexture, mFontErrorTextureAtlas, mFontGreenTextureAtlas,
				mFontWhiteTextureAtlas});
		AppContext.loadFonts(new Font[] {mFontPlayerInfo, mFontError, mFontGreen, mFontWhite});
		// AppContext.getLocale() indexes both arrays, so it must return 0 or 1 here.
		String[] png= {"arena.png", "arena_kr.png"};
		String[] plist = {"arena.plist", "arena_kr.plist"};
		mArenaTexture = PlistTexture.getPlistTexture(mGameActivity.getAssets(), "gfx/game_common/",
				png[AppContext.getLocale()], plist[AppContext.getLocale()], TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		
		// The textures this scene needs; onSwitchIn removes the game scene's background atlases
		// from this list.
		mTexturesAL = new ArrayList<>();
		mTexturesAL.add(GameSceneTextureMgr.mMainUITexture);
		mTexturesAL.add(UICommonTextureMgr.tUICommon);
		mTexturesAL.add(GameDlg.tGameDlg);
		mTexturesAL.add(ComfirmDlg.tDlg);
		mTexturesAL.add(mArenaTexture);
		mTexturesAL.add(mArenaBgTexture);
	}
	
	/**
	 * Seat and attack chains are rebuilt here each time everything is attached, so later code can
	 * reset and reuse them.
	 */
	@Override
	protected void attachEverything () {
		setBackground(mSpriteBackground);
		
		createSeatModifiers();
		createAttackModifiers();
	}
	
	protected void createSeatModifiers () {
		mLeftSeatModifiers = new IEntityModifier[6][];
		mRightSeatModifiers = new IEntityModifier[6][];
		
		createOneSideSeatModifiers(true, mLeftSeatModifiers);
		createOneSideSeatModifiers(false, mRightSeatModifiers);
	}
	
	/**
	 * For each card count i + 1 and card j, builds: a wait of 0.25 + 0.05 * j s so cards leave one
	 * after another, a 0.25 s scale and move to the front x at seat j's y, a 0.25 s wait, then a
	 * 0.25 s slide to seat j's x.
	 */
	protected void createOneSideSeatModifiers(boolean bLeft,
			IEntityModifier[][]  seatModifiers) {
		for ( int i = 0; i < 6; ++i) {
			seatModifiers[i] = new IEntityModifier[i+1];
			for ( int j = 0; j <= i; ++j) {
				ScaleModifier sm;
				float fromSize;
				// Matches the scale attachPlayerCards gives: a lone card starts at full size, any
				// other count at 0.72.
				if ( i == 0) {
					fromSize = 1.0f;
				} else {
					fromSize = 0.72f;
				}
				
				// Front seat full size, second seat 0.8, every later seat 0.7, as scrollCards also
				// uses.
				float toSize;
				if ( j == 0)
					toSize = 1.0f;
				else if ( j == 1)
					toSize = 0.8f;
				else
					toSize = 0.7f;
				sm = new ScaleModifier (0.25f, fromSize, toSize);
				
				float fromX = CARD_POS_LEFT[i][j][0];
				float fromY = CARD_POS_LEFT[i][j][1];
				float frontX = CARD_SEAT_LEFT[0][0];
				float seatY = CARD_SEAT_LEFT[j][1];
				float seatX = CARD_SEAT_LEFT[j][0];
				float width = 156 * fromSize;
				float wBasic = 156 * toSize;
				// Right side mirrors by width: a lone right card starts at 800 - 55 - 156 = 589
				// and its front x is 800 - 126 - 156 = 518.
				if ( !bLeft){
					fromX = 800 - fromX - width;
					frontX = 800 - frontX - wBasic;
					seatX = 800 - seatX - wBasic;
				}
				
				MoveModifier mm = new MoveModifier(0.25f, fromX, frontX, fromY, seatY);
				
				// x below 400 tells a left card from a right one, since left seats end well left
				// of 400 and mirrored right seats well right of it.
				IEntityModifier.IEntityModifierListener l = new IEntityModifier.IEntityModifierListener () {
					@Override
					public void onModifierStarted (IModifier<IEntity> pModifier, IEntity pItem) {
						if ( pItem.getX() < 400) {
							int leftIndex = mPlayerCards.indexOf(pItem);
							if ( leftIndex == 0) {
								GameActivity.sSoundPlayer.playSound(10);
							}
						}
					}
					
					@Override
					public void onModifierFinished ( IModifier<IEntity> pModifier, IEntity pItem) {
						int playerCardsLen = mPlayerCards.size();
						int enemyCardsLen = mEnemyCards.size();
						// The last card of the longer side finishes seating last, having the
						// longest wait; on a tie the left side's last card starts the V/S display,
						// so it runs once.
						if ( pItem.getX() < 400 ) { // left
							if ( playerCardsLen >= enemyCardsLen) {
								int index = mPlayerCards.indexOf(pItem);
								if ( playerCardsLen == index + 1) {
									showVSandStart();
								}
							}
						} else {
							if ( playerCardsLen < enemyCardsLen) {
								int index = mEnemyCards.indexOf(pItem);
								if ( enemyCardsLen == index + 1) {
									showVSandStart();
								}
							}
						}
					}
				};
				
				ParallelEntityModifier pm1 = new ParallelEntityModifier (sm, mm);
				// The extra 0.05 s per index staggers the cards so they do not move in lockstep.
				DelayModifier dm1 = new DelayModifier (0.25f + 0.05f * j);
				DelayModifier dm2 = new DelayModifier (0.25f);
				MoveXModifier mm2 = new MoveXModifier (0.25f, frontX, seatX, l);
				SequenceEntityModifier sqe = new SequenceEntityModifier(
						dm1, pm1, dm2, mm2);
				seatModifiers[i][j] = sqe;
			}
		}
	}
	
	/**
	 * Each flash tints a card frame red: red stays at 1 while green and blue go from 0.3 back to 1
	 * over 0.1 s.
	 */
	protected void createAttackModifiers () {
		mLeftColorModifiers = new ColorModifier (0.1f, 1.0f, 1.0f, 0.3f, 1.0f, 0.3f, 1.0f);
		mRightColorModifiers = new ColorModifier (0.1f, 1.0f, 1.0f, 0.3f, 1.0f, 0.3f, 1.0f);
		
		createOneSideModifiers(true);
		createOneSideModifiers(false);
	}
	
	/**
	 * Builds one side's chains: the projectile flight (0.4 s wait, then 236 px toward the other
	 * side over 0.25 s, shown and animated once while moving and hidden at the end), a 0.1 s shake
	 * when hit, and a 0.4 s spin and slide out when dead.
	 */
	protected void createOneSideModifiers (boolean bLeft) {
		IEntityModifier.IEntityModifierListener l = new IEntityModifier.IEntityModifierListener () {
			@Override
			public void onModifierStarted (IModifier<IEntity> pModifier, IEntity pItem) {
				
			}
			
			@Override
			public void onModifierFinished ( IModifier<IEntity> pModifier, IEntity pItem) {
				bothSideBeAttacked();
			}
		};
		
		DelayModifier dm = new DelayModifier (0.4f);
		// A left projectile centred at x 282 travels 236 px and ends at 518, the right side's
		// launch point; the right one travels the reverse.
		MoveByModifier mm = new MoveByModifier(0.25f, bLeft ? 236:-236, 0, new IEntityModifier.IEntityModifierListener () {
			@Override
			public void onModifierStarted (IModifier<IEntity> pModifier, IEntity pItem) {
				pItem.setVisible(true);
				if ( pItem instanceof AnimatedSprite)
					((AnimatedSprite) pItem).animate(50, 1);
			}
			
			@Override
			public void onModifierFinished ( IModifier<IEntity> pModifier, IEntity pItem) {
				pItem.setVisible(false);
			}
		});
		// Only the left sequence gets the listener, so bothSideBeAttacked runs once per exchange
		// when the left flight ends.
		if ( bLeft)
			mLeftAttackModifiers = new SequenceEntityModifier (l, dm, mm);
		else
			mRightAttackModifiers = new SequenceEntityModifier (dm, mm);
		
		
		// attacked sequence
		MoveByModifier mm1 = new MoveByModifier (0.05f, 0, bLeft? -10:10);
		MoveByModifier mm2 = new MoveByModifier (0.05f, 0, bLeft? 10:-10);
		// The shake moves 10 px and back in 0.1 s, up for the left side and down for the right.
		if ( bLeft)
			mLeftBeAttackedModifiers = new SequenceEntityModifier (mm1, mm2);
		else
			mRightBeAttackedModifiers = new SequenceEntityModifier (mm1, mm2);
		
		// dead 
		RotationByModifier em = new RotationByModifier(0.4f,
				bLeft?-720f:720f);
		MoveByModifier dismissEm = new MoveByModifier(0.4f,bLeft? -300f:300f, 0);
		
		// Dead cards spin two full turns and slide 300 px outward, left cards to the left and
		// right cards to the right.
		if ( bLeft)
			mLeftDeadModifier = new ParallelEntityModifier(em, dismissEm);
		else
			mRightDeadModifier = new ParallelEntityModifier(em, dismissEm);
		
	}
	
	/**
	 * Does nothing on a null or empty list; resetting rotation undoes a spin left by the dead
	 * chain.
	 */
	public void clearCardModifiers (ArrayList<Card> cards) {
		if ( cards == null || cards.size() == 0)
			return;
		int len = cards.size();
		for ( int i = 0; i < len; ++i) {
			Card card = cards.get(i);
			card.clearEntityModifiers();
			card.setRotation(0.0f);
		}
	}
	
	protected void clearModifier (BaseSprite sprite) {
		if ( sprite != null) {
			sprite.setVisible(false);
			sprite.clearEntityModifiers();
			if ( sprite instanceof AnimatedSprite) {
				((AnimatedSprite)sprite).stopAnimation(0);
			}
		}
	}
	
	/**
	 * Hides and stops the projectile, explosion and V/S sprites and strips all card modifiers so
	 * no listener fires after leaving.
	 */
	protected void clearModifiers () {
		clearModifier(mLeftAttackSprite);
		clearModifier (mRightAttackSprite);
		clearModifier (mLeftExplodeSprite);
		clearModifier (mRightExplodeSprite);
		
		clearModifier (mVSprite);
		clearModifier (mSSprite);
		
		clearCardModifiers(mPlayerCards);
		clearCardModifiers(mEnemyCards);
		
	}
	
	@Override
	protected void registerTouchAreas () {
		
	}
	
	@Override
	protected void registerHandlers () {
		
	}
	
	@Override
	protected void createBGAndSprites () {
		// The overlay runs from -20 to 820 across and -20 to 500 down, a margin beyond the
		// 800-wide layout used for mirroring.
		sGrayCover = UICommonTextureMgr.spGrayCoverPool.get();
		sGrayCover.setPosition(-20, -20);
		sGrayCover.setSize(840, 520);
		sGrayCover.setAlpha(0.6f);
		
		mSpriteBackground = new SpriteBackground(new Sprite (0,0, mBgTextureRegion));
		
		mFortIconLeftSprite = new Sprite (12, 11, GameSceneTextureMgr.mFortIconLeftTextureRegion);
		mFortIconRightSprite = new Sprite (710, 386, GameSceneTextureMgr.mFortIconRightTextureRegion);
		mFortIconLeftSprite.setScaleY(AppContext.getScaleYMakeup());
		mFortIconRightSprite.setScaleY(AppContext.getScaleYMakeup());
		
		mBattleEyeSprite = new Sprite(222, 127, mBattleEyeTR);
		
		// Start button action; it only acts once rival cards exist and their HP is above zero,
		// i.e. after handleNetworkData.
		Runnable startTask = new Runnable () {
			@Override
			public void run () {
				GameActivity.sSoundPlayer.playSound(0);
				
				if ( mEnemyCards != null && mEnemyCards.size() > 0
						&& mEnemyHP > 0) {
					// STEP_BATTLE also makes onKeyDown ignore the back key until the battle ends.
					mCurrentAttackStep = STEP_BATTLE;
					mBattleStartButton.setVisible (false);
					unregisterTouchArea(mBattleStartButton);
					mBattleEyeSprite.setVisible(false);
					
					attachChild (mVSprite);
					mVSprite.setVisible(false);
					attachChild (mSSprite);
					mSSprite.setVisible(false);
					
					// Seating both sides eventually calls showVSandStart from the last card's seat
					// listener.
					getNextCardSeated(true);
					getNextCardSeated(false);
					
					MobclickAgent.onEvent(mGameActivity.getApplicationContext(), "ArenaAttack");
				}
			}
		};
		mBattleStartButton = new ComposedAnimatedButton (350.5f, 194, mBattleStartTR, startTask);
		
		mVSprite = new Sprite (328, 186, mVTextureRegion);
		mSSprite = new Sprite (404, 210, mSTextureRegion);
		
		// Both letters shrink from 3x to 1x in 0.2 s; V scales about its right edge and S about
		// its left edge, so they close in on the gap between them.
		mVScaleAtModifier = new ScaleAtModifier (0.2f, 3.0f, 1.0f, mVSprite.getWidth(), mVSprite.getScaleCenterY());
		mSScaleAtModifier = new ScaleAtModifier (0.2f, 3.0f, 1.0f, 0, mSSprite.getScaleCenterY(), new IEntityModifier.IEntityModifierListener () {
			@Override
			public void onModifierStarted (IModifier<IEntity> pModifier, IEntity pItem) {
				
			}
			
			@Override
			public void onModifierFinished ( IModifier<IEntity> pModifier, IEntity pItem) {
				// Sending V and S to child index 0 puts them behind the cards before the first
				// exchange starts.
				setChildIndex(mVSprite, 0);
				setChildIndex(mSSprite, 0);
				startNextBattleStep();
			}
		});
		
		mErrorIconSprite = new Sprite (377, 120, mErrorIconTR);
		mErrorText = new ChangeableText (310, 180, mFontError,
				getString(R.string.arena_net_err), 20);
		// Centres the text on x 400.
		mErrorText.setPosition(400 - mErrorText.getWidth() / 2, 180);
		mRetryButton = new ComposedAnimatedButton (416, 225, mRetryTR, mRetryRunnable);
		mCancelButton = new ComposedAnimatedButton (262, 225, mCancelTR, mUnitSelRunnable);
		
		mAttackEffectLayer = new SmartEntity ();
		
		mArenaCompleteDlg = new ArenaCompleteDlg (this);
		mLoadingCircle = new LoadingCircle (360, 180,
				PlistTextureRegionFactory.createFromAsset(mArenaTexture, "waiting_point.png"),
				40, 16);
		mLoadingCircle.animate(0.1f);
		mLoadingText = new ChangeableText(310, 180, mFontError,
				getString(R.string.arena_loading), 20);
		mLoadingText.setPosition(400 - mLoadingText.getWidth() / 2, 270);
	}
	
	/**
	 * Synchronised with receiveNetworkData so the state test and the stored rival data stay
	 * consistent.
	 */
	public synchronized void handleNetworkData () {
		Scene scene = mGameActivity.getEngine().getScene();
		// Drops the call when another scene is showing or the reply was already handled, so
		// stamina is paid once per battle.
		if((scene != this)||(mCurrentAttackStep != STEP_PREPARING)) // not scene or in the process of fight
			return;
		
		mCurrentAttackStep = STEP_DATA_RECEIVED;
		
		GameActivity.sSoundPlayer.playSound(0);
		
		Player.payArenaStam();
		
		GameActivity.sSoundPlayer.playBGMusic();
		
		// The rival's total starting health becomes both its total and current HP.
		mEnemyTotalHP = attachPlayerCards(false, mEnemyCards);
		mEnemyHP = mEnemyTotalHP;
		
		mLoadingCircle.detachSelf();
		mLoadingText.detachSelf();
		
		// The eye sprite goes to index 0, behind the rival cards that attachPlayerCards also put
		// at index 0.
		setChildIndex(mBattleEyeSprite, 0);
		detachChild(sGrayCover);
		
		attachChild(mBattleStartButton);
		registerTouchArea(mBattleStartButton);
		mBattleStartButton.setVisible(true);
		
		attachChild(mAttackEffectLayer);
	}
	
	protected void detachNetworkError () {
		if( mGameActivity.getEngine().getScene() == this ) {
			detachChild(mErrorIconSprite);
			detachChild(mErrorText);
			detachChild(mRetryButton);
			detachChild(mCancelButton);
			
			unregisterTouchArea(mRetryButton);
			unregisterTouchArea(mCancelButton);
		}
	}
	
	/**
	 * Hides the start button, dims the scene and shows an error message with retry and cancel;
	 * ignored if another scene is showing.
	 */
	public void handleNetworkError () {
		if( mGameActivity.getEngine().getScene() == this ) {
			mBattleStartButton.setVisible(false);
			unregisterTouchArea(mBattleStartButton);
			GameActivity.sSoundPlayer.playSound(0);
			attachChild(sGrayCover);
			attachChild(mErrorIconSprite);
			// Codes above 4 get the network error text and codes up to 4 the no-rival text, e.g.
			// code 5 gives the network message and code 3 the no-rival one.
			if ( mErrorCode > 4)
				mErrorText.setText(getString(R.string.arena_net_err));
			else
				mErrorText.setText(getString(R.string.arena_no_rival));
			
			attachChild(mErrorText);
			
			attachChild(mRetryButton);
			attachChild(mCancelButton);
			
			registerTouchArea(mRetryButton);
			registerTouchArea(mCancelButton);
			
			mLoadingCircle.detachSelf();
			mLoadingText.detachSelf();
		}
	}
	
	/**
	 * Back is always consumed; during a battle it does nothing, at any other step it leaves for
	 * the status scene.
	 */
	@Override
	public boolean onKeyDown (int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if ( mCurrentAttackStep != STEP_BATTLE) {
				GameActivity.sSoundPlayer.stopBGMusic();
				mGameActivity.runOnUpdateThread(mUnitSelRunnable);
			}
			return true;
		}
		return false;
	}
	
	/* Keeps the game scene's background textures out of this scene's texture list. */
	@Override
	public boolean onSwitchIn (SmartScene lastScene) {
		int bgLength = GameSceneTextureMgr.mBgNameStrings.length;
		int bgExtLength = GameSceneTextureMgr.mBgNameExtStrings.length;
		for (int i = 0; i < bgLength; ++i) {
			for (int j = 0; j < bgExtLength; ++j) {
				// The background atlases are stored flat, so name i with extension j sits at
				// bgExtLength * i + j.
				BitmapTextureAtlas bta = GameSceneTextureMgr.mBgTexture [bgExtLength*i + j];
				mTexturesAL.remove(bta);
			}
		}
		return super.onSwitchIn(lastScene);
	}
	
	/**
	 * Stores the reply and defers all scene changes to the engine's update thread. A reply that
	 * comes once the rival is seated (a late or repeated one) is dropped, as handleNetworkData
	 * would drop it, so the cards in play stay those seated.
	 */
	public synchronized void receiveNetworkData (int level, String name, ArrayList<Card> cards) {
		if (mCurrentAttackStep != STEP_PREPARING)
			return;
		mEnemyLevel = level;
		mEnemyName = name;
		mEnemyCards = cards;
		mGameActivity.runOnUpdateThread(mNetworkDataRunnable);
	}
	
	/**
	 * Unlike receiveNetworkData this has no state check; handleNetworkError only tests whether
	 * this is the current scene.
	 */
	public void receiveNetworkError (int errorCode) {
		mErrorCode = errorCode;
		mGameActivity.runOnUpdateThread(mNetworkErrorRunnable);
	}
	
	/**
	 * Only acts when the front left card has no health left: spins it out, brings the next living
	 * card forward and checks for an outcome.
	 */
	public void checkLeftCardDead () {
		Card leftCard = mPlayerCards.get(mLeftAttackIndex);
		if ( leftCard.getUnit().getHealth() <= 0) {
			// 78 is half of the 156-unit card width, so the spin turns about the card's horizontal
			// centre.
			leftCard.setRotationCenter(78, 116);
			mLeftDeadModifier.reset();
			leftCard.registerEntityModifier(mLeftDeadModifier);
			scrollCards(true);
			checkWinLose ();
		}
	}
	
	public void checkRightCardDead () {
		Card rightCard = mEnemyCards.get(mRightAttackIndex);
		if ( rightCard.getUnit().getHealth() <= 0) {
			rightCard.setRotationCenter(78, 116);
			mRightDeadModifier.reset();
			rightCard.registerEntityModifier(mRightDeadModifier);
			scrollCards(false);
			checkWinLose ();
		}
	}
	
	
	/**
	 * Once set, the outcome stays; the dialog is shown 1.2 s later through mDelayShowRunnable.
	 */
	public synchronized void checkWinLose () {
		if( mCurrentAttackStep == STEP_WIN || mCurrentAttackStep == STEP_LOSE)
			return;
		
		if ( mGameActivity.getEngine().getScene() == this ) {
			// The rival is checked first, so if both sides reach zero in one exchange the result
			// is a win.
			if ( mEnemyHP <= 0) {
				mCurrentAttackStep = STEP_WIN;
				registerEntityModifier( new DelayCallModifier (1.2f, mDelayShowRunnable));
			}
			else if ( mPlayerHP <= 0) {
				mCurrentAttackStep = STEP_LOSE;
				registerEntityModifier( new DelayCallModifier (1.2f, mDelayShowRunnable));
			}
		}
	}
	
	/**
	 * Posts attachPlayersInfo to the update thread, puts both front indexes at 0 and starts the V
	 * and S scale-in; S's listener then starts the first step.
	 */
	public void showVSandStart() {
		if ( mGameActivity.getEngine().getScene() == this) {
			mGameActivity.runOnUpdateThread(mAttachInfoRunnable);
			
			GameActivity.sSoundPlayer.playSound(21);
			mLeftAttackIndex = 0;
			mRightAttackIndex = 0;
			
			mVSprite.setVisible(true);
			mVScaleAtModifier.reset();
			mVSprite.registerEntityModifier(mVScaleAtModifier);
			
			mSSprite.setVisible(true);
			mSScaleAtModifier.reset();
			mSSprite.registerEntityModifier(mSScaleAtModifier);
		}
	}
	
	/**
	 * Shows both fort icons and level-and-name labels, the player's at the top left and the
	 * rival's right-aligned to x 700 at the bottom.
	 */
	public void attachPlayersInfo () {
		if ( mCurrentAttackStep == STEP_WIN ||
				mCurrentAttackStep == STEP_LOSE)
			return;

		if ( mGameActivity.getEngine().getScene() == this) {
			attachChild(mFortIconLeftSprite);
			attachChild(mFortIconRightSprite);
			
			mPlayerInfoLeft = "Lv." + Player.getPlayerLevel() + "  " +
					Player.getPlayerName();
			mPlayerText = new ChangeableText (95, 22, mFontPlayerInfo, mPlayerInfoLeft, 30);
			attachChild(mPlayerText);
			
			int enemyLevel = mEnemyLevel;
			String enemyName = mEnemyName;
			final int MAX_ENEMY_UNAME_LEN = 12;
			// Rival names are cut to 12 characters; a 16-character name keeps its first 12 and a
			// 5-character name is kept whole.
			int subLen = ((MAX_ENEMY_UNAME_LEN > (enemyName.length())) ? (enemyName.length()) :MAX_ENEMY_UNAME_LEN);
			String subName = enemyName.substring(0, subLen);
			mEnemyInfoRight = "Lv." + enemyLevel + "  " + subName;
			mEnemyText = new ChangeableText (650-subName.length()*12, 430, mFontPlayerInfo, mEnemyInfoRight, 30);
			// The first x is replaced here once the text width is known, so the label ends at x
			// 700.
			mEnemyText.setPosition(700-mEnemyText.getWidth(), 430);
			attachChild(mEnemyText);
		}
	}
	
	/**
	 * Launches both front cards' projectiles; a side whose front index is past its list launches
	 * nothing.
	 */
	protected void startNextBattleStep () {
		if ( mCurrentAttackStep == STEP_WIN ||
				mCurrentAttackStep == STEP_LOSE)
			return;
		
		if ( mGameActivity.getEngine().getScene() != this)
			return;
		ArrayList<Card> leftCards = mPlayerCards;
		int leftCardsSize = leftCards.size();
		if ( mLeftAttackIndex < leftCardsSize) {
			Card leftAttackCard = leftCards.get(mLeftAttackIndex);
			mLeftAttackSprite = leftAttackCard.getUnit().getAttackSprite ();
			if( mLeftAttackSprite != null) {
				// Centres the projectile on (282, 240); race 17 instead puts its top edge at y
				// 250.
				mLeftAttackSprite.setPosition( 282 - mLeftAttackSprite.getWidth() / 2, 240 - mLeftAttackSprite.getHeight() / 2);
				if(leftAttackCard.getUnit().mUnitPartHead.mRace == 17){
					mLeftAttackSprite.setPosition( 282 - mLeftAttackSprite.getWidth() / 2, 250);
				}
				mLeftAttackModifiers.reset();
				mLeftAttackSprite.registerEntityModifier(mLeftAttackModifiers);
				
				// Column 7 of the unit's race row in UNIT_BASE_PROPS gives the sound id for the
				// launch.
				int sound = (int)StageDataConstants.UNIT_BASE_PROPS[leftAttackCard.getUnit().mUnitPartHead.mRace][7];
				GameActivity.sSoundPlayer.playSound(sound);
			} else {
				// Without a projectile the exchange still resolves when the flight would end.
				registerEntityModifier(new DelayCallModifier(mLeftAttackModifiers.getDuration(), new Runnable () {
					@Override
					public void run () {
						bothSideBeAttacked();
					}
				}));
			}
		}
		
		ArrayList<Card> rightCards = mEnemyCards;
		int rightCardsSize = rightCards.size();
		// The right side has no fallback when its unit has no projectile, because the exchange is
		// driven by the left chain.
		if ( mRightAttackIndex < rightCardsSize) {
			Card rightAttackCard = rightCards.get(mRightAttackIndex);
			mRightAttackSprite = rightAttackCard.getUnit().getAttackSprite ();
			if ( mRightAttackSprite != null) {
				mRightAttackSprite.setFlippedHorizontal(true);
				mRightAttackSprite.setPosition( 518 - mRightAttackSprite.getWidth() / 2, 240 - mRightAttackSprite.getHeight() / 2);
				if(rightAttackCard.getUnit().mUnitPartHead.mRace == 17){
					mRightAttackSprite.setPosition( 518 - mRightAttackSprite.getWidth() / 2, 250);
				}
				mRightAttackModifiers.reset();
				mRightAttackSprite.registerEntityModifier(mRightAttackModifiers);
				
				int sound = (int)StageDataConstants.UNIT_BASE_PROPS[rightAttackCard.getUnit().mUnitPartHead.mRace][7];
				GameActivity.sSoundPlayer.playSound(sound);
			}
		}
	}
	
	/**
	 * Plays each unit's hit effect on the opposite side; the sound plays once if at least one
	 * effect was shown.
	 */
	public void playExplode (final Card leftCard, final Card rightCard) {
		if ( mCurrentAttackStep == STEP_WIN ||
				mCurrentAttackStep == STEP_LOSE)
			return;
		if ( mGameActivity.getEngine().getScene() != this)
			return;
		mLeftExplodeSprite = leftCard.getUnit().getExplodeSprite();
		mRightExplodeSprite = rightCard.getUnit().getExplodeSprite();
		
		boolean bOnePlayed = false;
		if ( mLeftExplodeSprite != null) {
			// The left unit's hit lands at x 596 on the rival's side and the right unit's at x
			// 204; race 1 instead puts its top edge at y 250.
			mLeftExplodeSprite.setPosition(596 - mLeftExplodeSprite.getWidth() / 2, 240 - mLeftExplodeSprite.getHeight() / 2);
			if ( leftCard.getUnit().mUnitPartHead.mRace == 1)
				mLeftExplodeSprite.setPosition(596-mLeftExplodeSprite.getWidth() / 2, 250);
			mLeftExplodeSprite.setVisible(true);
			if ( mLeftExplodeSprite instanceof AnimatedSprite ) {
				((AnimatedSprite)mLeftExplodeSprite).animate(83, 1, mExplodeListener);
			}
			bOnePlayed = true;
		}
		
		if ( mRightExplodeSprite != null) {
			mRightExplodeSprite.setFlippedHorizontal(true);
			mRightExplodeSprite.setPosition(204 - mRightExplodeSprite.getWidth() / 2, 240 - mRightExplodeSprite.getHeight() / 2);
			if ( rightCard.getUnit().mUnitPartHead.mRace == 1)
				mRightExplodeSprite.setPosition(204 - mRightExplodeSprite.getWidth() / 2, 250);
			mRightExplodeSprite.setVisible(true);
			if (  mRightExplodeSprite instanceof AnimatedSprite) {
				((AnimatedSprite)mRightExplodeSprite).animate(83, 1, mExplodeListener);
			}
			bOnePlayed = true;
		}
		
		if(bOnePlayed) {
			GameActivity.sSoundPlayer.playSound(22);
		}
	} 
	
	/**
	 * Settles one exchange between the two front cards: each hits the other until the weaker one
	 * would die, so the card needing fewer hits loses all health and the other takes that many
	 * hits of damage.
	 */
	protected void bothSideBeAttacked() {
		if ( mCurrentAttackStep == STEP_WIN ||
				mCurrentAttackStep == STEP_LOSE)
			return;
		
		if ( mGameActivity.getEngine().getScene() != this)
			return;
		
		Card leftCard = mPlayerCards.get(mLeftAttackIndex);
		Card rightCard = mEnemyCards.get(mRightAttackIndex);
		float leftAttack = leftCard.getUnit().getAttack();
		float rightAttack = rightCard.getUnit().getAttack();
		
		// camp 2 deals 1.5x damage
		if ( leftCard.getUnit().getCamp() == 2)
			leftAttack *= 1.5f;
		if ( rightCard.getUnit().getCamp() == 2)
			rightAttack *= 1.5f;
		
		// Example: left attack 20 from camp 2 becomes 30, left health 100; right attack 25, health
		// 90. hit1 = 100/25 = 4 and hit2 = 90/30 = 3, so hitCount is 3; the right card is set to 0
		// and the left loses 25 * 3 = 75, keeping 25.
		float hit1 = leftCard.getUnit().getHealth() / rightAttack;
		float hit2 = rightCard.getUnit().getHealth() / leftAttack;
		
		float hitCount = Math.min(hit1, hit2);
		float leftHurt = rightAttack * hitCount;
		float rightHurt = leftAttack * hitCount;
		
		// right card takes damage
		mRightColorModifiers.reset();
		rightCard.getCardFrame().registerEntityModifier(mRightColorModifiers);
		
		// On equal hit counts the right card is set to 0 and the left loses its health divided by
		// rightAttack times rightAttack, its whole health up to float rounding.
		if ( hit1 >= hit2) {
			rightCard.getUnit().setHealth(0);
		} else {
			rightCard.getUnit().setHealth(rightCard.getUnit().getHealth() - rightHurt);
		}
		
		// Health is passed as a percent of the unit's initial health, e.g. 25 of 100 gives 25.
		rightCard.setHPercent(
				(rightCard.getUnit().getHealth() / rightCard.getUnit().getInitHealth()) * 100,
				mRightDamageDoneRunnable, 1000);
		
		// shaking
		mRightBeAttackedModifiers.reset();
		rightCard.registerEntityModifier(mRightBeAttackedModifiers);
		
		// left card takes damage
		mLeftColorModifiers.reset();
		leftCard.getCardFrame().registerEntityModifier(mLeftColorModifiers);
		
		
		if ( hit1 < hit2) {
			leftCard.getUnit().setHealth(0);
		} else {
			leftCard.getUnit().setHealth(leftCard.getUnit().getHealth() - leftHurt);
		}
		
		leftCard.setHPercent(
				(leftCard.getUnit().getHealth() / leftCard.getUnit().getInitHealth()) * 100,
				mLeftDamageDoneRunnable, 1000);
		
		// shaking
		mLeftBeAttackedModifiers.reset();
		leftCard.registerEntityModifier(mLeftBeAttackedModifiers);
		
		updateLeftHealthBar ();
		updateRightHealthBar ();
		
		// The projectiles are hidden before the explosions start.
		if (mLeftAttackSprite != null)
			mLeftAttackSprite.setVisible(false);
		if (mRightAttackSprite != null)
			mRightAttackSprite.setVisible(false);
		
		playExplode(leftCard, rightCard);
	}
	
	/**
	 * Brings a side's living cards forward after its front card dies: the search starts just after
	 * the dead index and wraps around, the first card found takes the front seat and becomes the
	 * new attack index.
	 */
	protected void scrollCards (boolean bLeft) {
		if ( mCurrentAttackStep == STEP_WIN ||
				mCurrentAttackStep == STEP_LOSE)
			return;
		
		if ( mGameActivity.getEngine().getScene() != this)
			return;
		
		GameActivity.sSoundPlayer.playSound(10);
		ArrayList<Card> cards = (bLeft ? mPlayerCards:mEnemyCards);
		int previousIndex = (bLeft ? mLeftAttackIndex:mRightAttackIndex);
		int len = cards.size();
		int placeIndex = 0;
		int aliveCardsLen = 0;
		// Counts living cards; with none left the loop below does nothing, and checkWinLose
		// decides the outcome.
		for ( int i = 0; i < cards.size(); ++i) {
			Card card = cards.get(i);
			if ( card.getUnit().getHealth() > 0)
				++aliveCardsLen;
		}
		while ( placeIndex < aliveCardsLen) {
			// Wraps with modulo; it stops through the break once every living card has a seat.
			// Example: four cards with index 1 dead and 0, 2, 3 alive: 2 gets seat 0, 3 seat 1, 0
			// seat 2.
			for ( int i = ((previousIndex + 1) % len); i < cards.size(); i = ((i + 1) % len)) {
				Card card = cards.get(i);
				if ( card.getUnit().getHealth() <= 0)
					continue;
				float sizeFrom = card.getScaleX();
				float sizeTo;
				// Same seat sizes as the seat chains: front 1.0, second 0.8, later 0.7.
				if ( placeIndex == 0)
					sizeTo = 1.0f;
				else if ( placeIndex == 1)
					sizeTo = 0.8f;
				else
					sizeTo = 0.7f;
				ScaleModifier sm = new ScaleModifier(0.2f, sizeFrom, sizeTo);
				
				float xFrom = card.getX();
				float yFrom = card.getY();
				float xTo = CARD_SEAT_LEFT[placeIndex][0];
				float yTo = CARD_SEAT_LEFT[placeIndex][1];
				float widthTo = 156 * sizeTo;
				if (!bLeft){
					xTo = 800 - xTo - widthTo;
				}
				
				MoveModifier mm = new MoveModifier (0.2f, xFrom, xTo, yFrom, yTo);
				IEntityModifier.IEntityModifierListener l = new IEntityModifier.IEntityModifierListener () {
					
					@Override
					public void onModifierStarted (
							IModifier<IEntity> pModifier, IEntity pItem) {
						
					}
					
					@Override
					public void onModifierFinished (
							IModifier<IEntity> pModifier, IEntity pItem) {
						// Only the card now in front starts the next step when its move ends, so
						// the other moving cards do not trigger extra steps.
						if ( pItem.getX() < 400) {
							if (mPlayerCards.indexOf(pItem) == mLeftAttackIndex)
								startNextBattleStep();
						} else {
							if ( mEnemyCards.indexOf(pItem) == mRightAttackIndex)
								startNextBattleStep();
						}
						
					}
				};
				SequenceEntityModifier sem = new SequenceEntityModifier (l, sm, mm);
				card.registerEntityModifier(sem);
				
				if ( placeIndex == 0) {
					if ( bLeft)
						mLeftAttackIndex = i;
					else
						mRightAttackIndex = i;
				}
				
				++placeIndex;
				if ( placeIndex == aliveCardsLen)
					break;
			}
		}
	}
	
	/**
	 * Seats every card of a side with row size - 1 of the seat chains, so it expects one to six
	 * cards.
	 */
	protected synchronized void getNextCardSeated(boolean bLeft) {
		if ( mCurrentAttackStep == STEP_WIN ||
				mCurrentAttackStep == STEP_LOSE)
			return;
		
		if ( mGameActivity.getEngine().getScene() != this)
			return;
		
		ArrayList<Card> cards = bLeft ? mPlayerCards : mEnemyCards;
		int size = cards.size();
		IEntityModifier[][] seatModifiers = bLeft ? mLeftSeatModifiers : mRightSeatModifiers;
		for ( int i = 0; i < size; ++i) {
			Card card = cards.get(i);
			// Each chain is reset because the same objects are reused in every battle.
			seatModifiers[size-1][i].reset();
			card.registerEntityModifier(seatModifiers[size - 1][i]);
			
			if ( i == 0 && bLeft) {
				GameActivity.sSoundPlayer.playSound(10);
			}
		}
	}
	
	/**
	 * Lays out a side's cards at their starting positions, fills their health and HP bars, and
	 * returns the summed initial health; it returns 0 when the battle is over or another scene is
	 * showing.
	 */
	protected float attachPlayerCards (boolean bLeft, ArrayList<Card> cards) {
		if(mCurrentAttackStep == STEP_WIN || mCurrentAttackStep == STEP_LOSE)
			return 0;
		
		if ( mGameActivity.getEngine().getScene() != this)
			return 0;
		
		float resultHP = 0;		
		int size = cards.size();
		for ( int i = 0; i < size; ++i) {
			if(cards!= null)
			{
				int xLeft;
				int yLeft;
				xLeft = CARD_POS_LEFT[size - 1][i][0];
				yLeft = CARD_POS_LEFT[size - 1][i][1];
				Card card = cards.get(i);
				card.setIsSmall(false);
				card.updateView();
				float width;
				// A lone card is shown full size; with more cards all start at 0.72, the size the
				// seat chains expect.
				if ( size == 1 && i == 0) {
					card.setScale(1.0f);
					width = 156;
				} else {
					card.setScale(0.72f);
					width = 156 * 0.72f;
				}
				// Right-side x is mirrored by the scaled width, e.g. a lone card at x 55 becomes
				// 800 - 55 - 156 = 589.
				if ( !bLeft)
					xLeft = (int) (800 - xLeft - width);
				
				card.setPosition(xLeft, yLeft);
				card.showHPBar ();
				card.setHPercentDirect(100);
				
				Unit unit = card.getUnit();
				// Health is restored here, so damage from an earlier battle does not carry over.
				unit.setHealth(unit.getInitHealth());
				resultHP += unit.getInitHealth();
				
				// Index 0 puts each card behind children attached earlier.
				attachChild(card,0);
				card.setVisible(true);
				
				unit.attachAttackEffects(mAttackEffectLayer);
			}
		}
		return resultHP;
	}
	
	/**
	 * Sums only positive health into mPlayerHP, so it reaches 0 only when every left card is dead.
	 */
	protected void updateLeftHealthBar () {
		float tmpHP = 0;
		for(int i=0;i<mPlayerCards.size();++i)
		{
			if ( mPlayerCards.get(i).getUnit().getHealth() > 0)
				tmpHP += mPlayerCards.get(i).getUnit().getHealth();
		}
		
		mPlayerHP = tmpHP;
	}
	
	protected void updateRightHealthBar () {
		float tmpHP = 0;
		for(int i=0;i<mEnemyCards.size();++i)
		{
			if ( mEnemyCards.get(i).getUnit().getHealth() > 0)
				tmpHP += mEnemyCards.get(i).getUnit().getHealth();
		}
		
		mEnemyHP = tmpHP;
	}
	
	/**
	 * Starts or restarts a battle: shows this scene, clears it, lays out the player's chosen cards
	 * behind the eye sprite, shows the loading circle and asks for a rival.
	 */
	public void startBattle () {
		switchToScene();
		
		mCurrentAttackStep = STEP_PREPARING;
		mGameActivity.CheckAndHideAD();
		detachChildren();
		
		mArenaCompleteDlg.clear();
		
		mBattleEyeSprite.setVisible(true);
		attachChild(mBattleEyeSprite);
		
		// The player's cards are fetched fresh each time, so a retry uses the current choice.
		mPlayerCards = mGameActivity.mPlayer.getChosenCards();
		mPlayerTotalHP = attachPlayerCards(true, mPlayerCards);
		setChildIndex(mBattleEyeSprite, 0);
		mPlayerHP = mPlayerTotalHP;
		mCurrentDragonIndex = 0;
		
		attachChild(mLoadingCircle);
		attachChild(mLoadingText);
		
		mGameActivity.CheckAndHideAD();
		
		// The reply comes back through receiveNetworkData or receiveNetworkError.
		ArenaAgent.getInstance().requestBattle();
	}
	
	/**
	 * Calls requestBattle(i) for i from 1 to 500 in 300 rounds, sleeping 500 ms before each call,
	 * so it blocks its thread for 150000 calls.
	 */
	public void uploadFakeData () {
		for ( int j = 0; j < 300; ++j) {
			for (int i = 1; i <= 500; ++i) {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				ArenaAgent.getInstance().requestBattle(i);
			}
		}
	}
}
