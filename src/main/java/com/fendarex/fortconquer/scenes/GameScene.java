/*
 * Runs the battle screen: it builds the background, forts, smoke, five lanes and a bottom card
 * bar, then lets the player drag a card's unit or a fireball onto a lane and scroll the camera
 * sideways between centre x 400 and 800. startNextStage resets the field and queues an intro
 * (stage banner, camera pan), and mStartRunnable then slides the UI in through showMainUI and sets
 * GAME_RUNNING. A per-frame update handler ticks the lanes, moves the radar frame, detects a win
 * or loss, grants coins and crystals, and queues the fort-destruction sequence and result dialog.
 * Much state is static (mState, mHUD, mMainUILayer and other layers), so touch handlers, runnables
 * and other scenes all read and write the same values.
 */
package com.fendarex.fortconquer.scenes;

import android.util.Log;
import android.view.KeyEvent;

import com.fendarex.andplugin.ComposedAnimatedSprite;
import com.fendarex.andplugin.PlistComposedTextureRegion;
import com.fendarex.andplugin.modifier.AcceleratedMoveModifier;
import com.fendarex.andplugin.modifier.LoopModifier;
import com.fendarex.andplugin.modifier.SeqModifier;
import com.fendarex.andplugin.modifier.TriggerCondition;
import com.fendarex.fortconquer.AppContext;
import com.fendarex.fortconquer.CCPrefs;
import com.fendarex.fortconquer.EffectUtil;
import com.fendarex.fortconquer.GameActivity;
import com.fendarex.fortconquer.component.Guide;
import com.fendarex.fortconquer.kits.NumberSprite;
import com.fendarex.fortconquer.layer.GameDlg;
import com.fendarex.fortconquer.stages.StageData;
import com.fendarex.fortconquer.stages.StageDataConstants;
import com.fendarex.fortconquer.units.Card;
import com.fendarex.fortconquer.units.Enemy;
import com.fendarex.fortconquer.units.Fort;
import com.fendarex.fortconquer.units.Lane;
import com.fendarex.fortconquer.units.Player;
import com.fendarex.fortconquer.units.Unit;
import com.rallabex.mtteam2.R;

import java.util.ArrayList;
import java.util.TimerTask;

import javax.microedition.khronos.opengles.GL10;

import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.engine.camera.SmoothCamera;
import org.anddev.andengine.engine.camera.hud.HUD;
import org.anddev.andengine.engine.handler.IUpdateHandler;
import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.AlphaModifier;
import org.anddev.andengine.entity.modifier.DelayModifier;
import org.anddev.andengine.entity.modifier.FadeOutModifier;
import org.anddev.andengine.entity.modifier.IEntityModifier;
import org.anddev.andengine.entity.modifier.LoopEntityModifier;
import org.anddev.andengine.entity.modifier.MoveByModifier;
import org.anddev.andengine.entity.modifier.MoveModifier;
import org.anddev.andengine.entity.modifier.ScaleAtModifier;
import org.anddev.andengine.entity.modifier.SequenceEntityModifier;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.AnimatedSprite;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.anddev.andengine.util.MathUtils;
import org.anddev.andengine.util.modifier.IModifier;

/**
 * Acts as its own scene-touch and area-touch listener; the area callback returns false, so real
 * input goes through onSceneTouchEvent and the pause icon's own onAreaTouched.
 */
public class GameScene extends SmartScene implements Scene.IOnSceneTouchListener, Scene.IOnAreaTouchListener {
	/**
	 * Registered in registerHandlers (after an unregister, so it is never added twice) and removed
	 * in onSwitchOut.
	 */
	protected gameSceneUpdateHandler mIUpdateHandler;
	/**
	 * Static and replaced by every constructor call; playStartShow installs it on the camera if
	 * another HUD is set.
	 */
	public static HUD mHUD = null;

	/* game states */
	public static enum GameSceneState {
		GAME_RUNNING, GAME_PAUSE, GAME_PASS, GAME_FAIL
	}

	/**
	 * Shared game state: touch, back key, onPause/onResume, the pause runnable and the update
	 * handler all gate on it, and only GAME_RUNNING lets drags, scrolling and win/loss checks
	 * proceed.
	 */
	public static GameSceneState mState;

	/**
	 * Radar highlight Y for lane 0; each lower lane adds 10, so lane 3 sits at 38.
	 */
	public static final int RADAR_LANE_START_Y = 8;
	private static final String TAG = "GameScene";

	/* for user touch scrolling */
	protected boolean bGrabbed;
	/**
	 * Set once a grabbed finger moves at least 30 px sideways; from then on every move scrolls
	 * until the finger lifts.
	 */
	protected boolean bXScrolled;
	protected float curX, curY;
	/**
	 * Camera centre X and finger X captured on press, the fixed origin that onSceneScrolled
	 * measures the drag from.
	 */
	protected float mInitCameraX;
	protected float mCameraX, mCameraY;
	protected float mGrabbedX;

	/**
	 * Indices 0 to 3 lie near the left fort and 4 to 7 near the right (x past 1000);
	 * playFortExplode reuses them with offset 0 or 4, and the update handler places smog sprite i
	 * at entry i.
	 */
	int[] sSmogX = { -20, -50, -50, -20, 1080, 1060, 1080, 1060 };
	int[] sSmogY = {0,90,190,290,-10,300,80,180};

	/**
	 * Countdown used by the camera shake listeners; it carries over between shakes instead of
	 * being reset.
	 */
	protected int mShakeRange = 0;
	protected Sprite[] mSpriteBg;
	protected StageCompleteDlg mStageCompleteDlg;
	protected ComposedAnimatedSprite mMineSprite;
	protected AnimatedSprite[] mSmogSprites;

	/* user check state */
	protected int mUserSelIndex;
	/**
	 * Deep copy of the picked card's unit that follows the finger until dropped or cleared.
	 */
	protected Unit mUserSelUnit;
	/**
	 * Fireball icon that follows the finger; mDetachFBRunnable removes it on the update thread.
	 */
	protected Sprite mUserSelFireBall;

	/* current game data */
	public int[] mUnitAliveNum;

	public SmartEntity mFrontBgLayer;
	public static SmartEntity mMainUILayer;
	public static SmartSpriteGroup mTopUILayer;
	/**
	 * Index 0 and 1 are the player's (left) fort pieces, 2 and 3 the enemy's (right); odd ones go
	 * on the front layer so they draw over units, and tiles 0, 1 and 2 are intact, damaged and
	 * destroyed.
	 */
	public ComposedAnimatedSprite[] mFortSprites;
	/**
	 * Four explosion sprites reused for whichever side playFortExplode is called with.
	 */
	public ComposedAnimatedSprite[] mFortExplodeSprite;

	/* Dialog */
	protected GamePauseDlg mGamePauseDlg;

	/* Lane */
	public Lane[] mLanes;

	protected Sprite mMainUIBottomSprite;
	protected Sprite mStageSprite;
	protected NumberSprite mStageNumberSprite;
	protected Sprite mStageStartSprite;
	protected NumberSprite mStageStartNumberSprite;
	/* 关卡开始信息以及其Modifier */
	protected SequenceEntityModifier mStageStartModifier;

	protected Sprite mPauseIconSprite;

	/* 场上矿石数量 */
	protected NumberSprite mMineralNumberSprite;

	/**
	 * Tile 0 shows an open empty slot and tile 1 a lock, set in addPlayerUI for slots without a
	 * chosen card.
	 */
	protected ComposedAnimatedSprite[] mCardLockSprite;

	protected Sprite mRadarMapSprite;
	protected Sprite mRadarViewSprite;

	protected Sprite mFireBallIconSprite;
	protected NumberSprite mFBCrystalNumberSprite;
	protected Sprite mFBCrystalSprite;
	protected NumberSprite mTotalCrystalNumberSprite;
	protected Sprite mTotalCrystalSprite;

	protected Sprite mFortHealthBoxLeftSprite;
	protected Sprite mFortHealthBoxRightSprite;
	protected Sprite mFortIconLeftSprite;
	protected Sprite mFortIconRightSprite;

	/**
	 * Highlights for the lane under the finger and its radar stripe; each fades out through its
	 * FadeOutModifier and is hidden when that finishes.
	 */
	protected Sprite mRadarHLSprite;
	public Sprite mLaneHLSprite;
	protected AlphaModifier mRadarHLModifier;
	protected AlphaModifier mLaneHLModifier;

	/**
	 * Per-slot price label, cooldown modifier, cooldown overlay and "cannot afford" overlay, all
	 * indexed by chosen-card position.
	 */
	protected NumberSprite[] mRscText;
	protected ScaleAtModifier[] mCDScaleAtModifier;
	protected Sprite[] mCoolDownSprite;
	protected Sprite[] mDeactiveSprite;

	/**
	 * Posted to the update thread by showMainUI's timer once the slide-in ends, because that timer
	 * runs on its own thread.
	 */
	private final Runnable mAddPlayerUITask = new Runnable() {
		public void run() {
			addPlayerUI();
		}
	};
	protected ChangeableText mRscLvText;
	/* short cuts for scene elements */
	public SmartEntity mMineralLayer;
	public SmartEntity mAnimalLayer;
	/**
	 * True while showMainUI's timer moves UI children; the update handler leaves the radar view
	 * frame alone meanwhile.
	 */
	private boolean isInAnimated;
	/** 游戏音效控制 */
	public static int sAttackSoundCount;
	public static int[] sDieSoundCount;
	/** 关卡开始画面的Text */
	public static SmartEntity mStageStartLayer;
	public static SmartEntity mEffectLayer;
	/* enemy's data */
	public Enemy mEnemy;
	public SequenceEntityModifier mCameraShakeModifier;
	public LoopEntityModifier mFortShakeModifier;
	public GameActivity mGameActivity;
	/**
	 * Reused for the clock text in updateGameScene so no new buffer is made each call.
	 */
	protected StringBuffer mStringBuffer;
	public Camera mCamera;

	public GameScene(GameActivity activity) {
		super(activity);

		// HUD that detaches an entity from its old parent before attaching it
		mHUD = new HUD() {
			@Override
			public synchronized void attachChild(IEntity pEntity) {
				pEntity.detachSelf();
				super.attachChild(pEntity);
			}
		};
		mGameActivity = activity;
		mCamera = mGameActivity.getEngine().getCamera();
		mIUpdateHandler = new gameSceneUpdateHandler();
		mStringBuffer = new StringBuffer();
		// Three die-sound counters and six alive counts, one per card slot of the bottom bar.
		sDieSoundCount = new int[3];
		mUnitAliveNum = new int[6];
		// initialize camera modifier
		createCameraShakeModifier();
		// initialize fort shake modifier
		createFortShakeModifier();
	}

	/**
	 * Rebuilds the bottom and top UI from scratch for a new stage; the layers are cleared first,
	 * so repeated stages do not stack duplicate sprites. Static pieces get setIgnoreUpdate(true)
	 * to skip per-frame updates. Reads mPlayer's resource, so the player must already be reset.
	 */
	private void addGameMenuSprites() {
		// ////////////////////////////////////////////////////////////////////
		// //// Main UIs attached to scene layer
		// ////////////////////////////////////////////////////////////////////
		mMainUILayer.detachChildren();
		mMainUILayer.attachChild(mMainUIBottomSprite);
		mMainUIBottomSprite.setIgnoreUpdate(true);
		// 关卡icon
		mMainUILayer.attachChild(mStageSprite);
		mStageSprite.setIgnoreUpdate(true);
		// 关卡数目
		mStageNumberSprite.setNumberDirect(mGameActivity.mStageData.mStage);
		// Moves the stage number 8 px left per extra digit: stage 7 gives log10 0 and x 25, stage
		// 120 gives 2 and x 9.
		mStageNumberSprite.setPosition(25 - (int) Math.log10(mGameActivity.mStageData.mStage) * 8, 425);
		mStageNumberSprite.attachToLayer(mMainUILayer);

		mStageNumberSprite.setIgnoreUpdate(true);

		// The banner is placed at y 170 inside mStageStartLayer; the layer itself, not the
		// sprites, is moved by mStageStartModifier.
		mStageStartLayer.attachChild(mStageStartSprite);
		mStageStartNumberSprite.setNumberDirect(mGameActivity.mStageData.mStage);
		mStageStartNumberSprite.attachToLayer(mStageStartLayer);
		mStageStartSprite.setPosition(mStageStartSprite.getX(), 170);
		mStageStartNumberSprite.setPosition(mStageStartNumberSprite.getX(), 170);

		// 玩家场上当前矿石数目
		mMineralNumberSprite.setNumberDirect((int) mGameActivity.mPlayer.getResource());
		mMineralNumberSprite.attachToLayer(mMainUILayer);

		for (int i = 0; i < 6; i++) {
			mMainUILayer.attachChild(mCardLockSprite[i]);
			mCardLockSprite[i].setIgnoreUpdate(true);
		}

		mMainUILayer.attachChild(mFireBallIconSprite);
		mFireBallIconSprite.setIgnoreUpdate(true);
		mMainUILayer.attachChild(mFBCrystalSprite);
		mFBCrystalSprite.setIgnoreUpdate(true);
		mMainUILayer.attachChild(mTotalCrystalSprite);
		mTotalCrystalSprite.setIgnoreUpdate(true);

		mTotalCrystalNumberSprite.attachToLayer(mMainUILayer);
		// Fireball price is shown as two digits from 10 upward, so it starts 5 px further right
		// (753 vs 748) to keep alignment.
		int crystalNum = getFBCrystal();
		mFBCrystalNumberSprite.setNumberDirect(crystalNum);
		if (crystalNum >= 10) {
			mFBCrystalNumberSprite.setPosition(753, 434);
		} else {
			mFBCrystalNumberSprite.setPosition(748, 434);
		}
		mFBCrystalNumberSprite.attachToLayer(mMainUILayer);
		mFBCrystalNumberSprite.setIgnoreUpdate(true);
		// The top group is put under the main layer and then emptied before the radar pieces are
		// re-added.
		mMainUILayer.attachChild(mTopUILayer);
		mTopUILayer.detachChildren();
		// 已方地图
		mTopUILayer.attachChild(mRadarMapSprite);
		mRadarMapSprite.setIgnoreUpdate(true);
		// 已方地图的可视范围；
		mTopUILayer.attachChild(mRadarViewSprite);

		mMainUILayer.attachChild(mFortHealthBoxLeftSprite);
		mFortHealthBoxLeftSprite.setIgnoreUpdate(true);
		mMainUILayer.attachChild(mFortHealthBoxRightSprite);
		mFortHealthBoxRightSprite.setIgnoreUpdate(true);
		mMainUILayer.attachChild(mFortIconLeftSprite);
		mFortIconLeftSprite.setIgnoreUpdate(true);
		mMainUILayer.attachChild(mFortIconRightSprite);
		mFortIconRightSprite.setIgnoreUpdate(true);


		mMainUILayer.attachChild(mPauseIconSprite);
		// The lane highlight lives in the world (mineral layer) so it scrolls with the camera,
		// while the radar highlight stays on the HUD group.
		mMineralLayer.attachChild(mLaneHLSprite);
		mLaneHLSprite.setVisible(false);
		mTopUILayer.attachChild(mRadarHLSprite);
		mRadarHLSprite.setVisible(false);
		mMainUILayer.attachChild(mMineSprite);
	}

	
	/**
	 * Run on the update thread so the fireball icon is detached between frames rather than from
	 * the touch thread.
	 */
	Runnable mDetachFBRunnable = new Runnable() {

		@Override
		public void run() {
			if (mUserSelFireBall != null) {
				mUserSelFireBall.detachSelf();
				mUserSelFireBall = null;
			}
		}
	};

	/**
	 * 显示玩家的卡牌、冷却框及城堡血条
	 * */
	private void addPlayerUI() {
		// The task can arrive after the player has left the battle; only fill the bar while the
		// game scene is still the engine's scene.
		if (mGameActivity.getEngine().getScene() != GameActivity.mGameScene) {
			return;
		}

		ArrayList<Card> cards = mGameActivity.mPlayer.getChosenCards();
		int len = cards.size();
		// One cooldown modifier per chosen card, rebuilt each stage; handleUnitDrag treats a null
		// array or entry as "card unavailable".
		mCDScaleAtModifier = new ScaleAtModifier[len];

		for (int i = 0; i < len; i++) {
			if (cards != null) {
				// 把玩家已选择的卡牌显示到下方
				cards.get(i).setPosition(237 + 75 * i, 397);
				cards.get(i).setIsSmall(true);
				cards.get(i).setScale(0.84f);
				Unit u = cards.get(i).getUnit();
				mMainUILayer.attachChild(cards.get(i));

				// 把相应的CD卡添加在下方
				mCoolDownSprite[i].setPosition(237 + 75 * i + 4, 401);
				mDeactiveSprite[i].setPosition(237 + 75 * i + 4, 401);
				mMainUILayer.attachChild(mCoolDownSprite[i]);
				mCoolDownSprite[i].setVisible(false);
				mMainUILayer.attachChild(mDeactiveSprite[i]);

				// 把对应的矿石显示到各个卡牌下面
				mRscText[i].attachToLayer(mMainUILayer);

				// 给各个卡牌CD设置Modifier
				mCDScaleAtModifier[i] = new ScaleAtModifier(i < len ? u.getCD() : 1f, 1.04f, 1.04f, 1.1f, 0, mCoolDownSprite[i].getBaseWidth()
						/ 2f, 0, new IEntityModifier.IEntityModifierListener() {
					@Override
					public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
						pItem.setVisible(true);
					}

					@Override
					public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
						pItem.setVisible(false);
					}
				});
			}
		}

		// 剩余卡槽：背包已开放的显示空格，否则显示锁
		for (int i = len; i < 6; i++) {
			if (i < AppContext.getActivity().mPlayer.getBagNumber()) {
				mCardLockSprite[i].setCurrentTileIndex(0);
			} else {
				mCardLockSprite[i].setCurrentTileIndex(1);
			}
		}

		mMainUILayer.attachChild(mRscLvText);
		// 更新各等级信息
		updateRscLv();

		// Both forts attach their own sprites to the main UI layer, which is on the HUD by this
		// point.
		mEnemy.getFort().attachSprites(mMainUILayer);
		mGameActivity.mPlayer.getFort().attachSprites(mMainUILayer);
	}

	/**
	 * Base crystal reward grows by one every 50 stages and stops at 10: stage 49 gives 1, stage
	 * 120 gives 3, stage 600 gives 10.
	 */
	public static int getBaseCrystal(int stage) {
		return Math.min(stage / 50 + 1, 10);
	}

	/**
	 * Fireball price: 4 crystals for stages 1 to 50, plus 2 per further 50 stages, capped at 20
	 * (reached at stage 401).
	 */
	private int getFBCrystal() {
		int crystal = (GameActivity.sCurrentStage - 1) / 50 * 2 + 4;
		if (crystal > 20) crystal = 20;
		return crystal;
	}

	/**
	 * Drag right moves the view left, 1.2 camera px per finger px, with the centre clamped to
	 * 400..800 and y held at 240; started at 600 with the finger moved from 300 to 400, the centre
	 * becomes 480.
	 */
	private void onSceneScrolled() {
		if (GameScene.mState == GameSceneState.GAME_RUNNING) {
			float nx = mInitCameraX - (curX - mGrabbedX) * 1.2f;

			if (nx <= 400) {
				mCamera.setCenter(400, 240);
			} else if (nx >= 800) {
				mCamera.setCenter(800, 240);
			} else {
				mCamera.setCenter(nx, 240);
			}
		}
	}

	/**
	 * Installs the HUD, clears it, then queues the intro: the queue is held on mStartTrigger
	 * (textures loaded), shows the stage banner, waits, jumps the camera to the enemy side at x
	 * 800 and pans back to 400, and finally runs mStartRunnable, which starts play.
	 */
	private void playStartShow() {
		if (mCamera.getHUD() != mHUD) {
			mCamera.setHUD(mHUD);
		}
		mHUD.detachChildren();

		// 初始化动画列表
		EffectUtil.startQueue(mFrontBgLayer);
		EffectUtil.blockUntil(mFrontBgLayer, 2000, mStartTrigger);

		EffectUtil.delayCall(mAnimalLayer, mStageNumberRunnable, 0);
		EffectUtil.blank(mFrontBgLayer, 200);
		EffectUtil.moveCamera(mFrontBgLayer, 800, 240, 300);
		EffectUtil.moveCamera(mFrontBgLayer, 800, 240, 400, 240, 750);
		EffectUtil.delayCall(mAnimalLayer, mStartRunnable, 10);
		EffectUtil.executeQueue();
	}

	/**
	 * Slides the UI in on EffectUtil.timer: each 10 ms tick sets every child's Y to (initialY -
	 * 200) * scale + 200 with scale dropping 0.015 from 1.5, so a child at 400 starts at 500.
	 * After about 34 ticks (scale at most 1) each child is snapped to its initial Y, the card bar
	 * is filled and the timer task cancels itself.
	 */
	private void showMainUI() {
		mMainUILayer.detachSelf();
		// Leaving the layer detached keeps the UI off screen if the player switched scenes before
		// the intro ended.
		if (GameActivity.sCurrentScene != this) {
			return;
		}
		mMainUILayer.setScaleCenter(400, 240);
		isInAnimated = true;
		// slide the UI children from a stretched position back to their initial Y
		TimerTask topMove = new TimerTask() {

			float scale = 1.5f;
			final float step = 0.015f;

			@Override
			public void run() {
				for (int i = 0; i < mMainUILayer.getChildCount(); i++) {
					IEntity entity = mMainUILayer.getChild(i);
					float x = entity.getX();
					entity.setPosition(x, (entity.getInitialY() - 200) * scale + 200);
				}

				if (scale <= 1) {
					for (int i = 0; i < mMainUILayer.getChildCount(); i++) {
						IEntity entity = mMainUILayer.getChild(i);
						entity.setPosition(entity.getX(), entity.getInitialY());
					}

					// The timer runs off the engine's update thread, so entity changes are posted
					// there.
					mGameActivity.runOnUpdateThread(mAddPlayerUITask);
					if (Guide.isConcerned()) {
						mGameActivity.runOnUpdateThread(mShowStopeGuide);
					}
					isInAnimated = false;
					mMineSprite.setIgnoreUpdate(false);
					cancel();
				}
				scale -= step;
			}
		};
		EffectUtil.timer.schedule(topMove, 0, 10);
		// Attached right away; the timer moves the children while the layer is already visible.
		mHUD.attachChild(mMainUILayer);
		mHUD.registerTouchArea(mPauseIconSprite);
		mHUD.setOnSceneTouchListener(this);
	}

	@Override
	public boolean IsTexturesLoaded() {
		// Readiness is judged by the last texture in mTexturesAL, the one most recently appended
		// by initTextures or onSwitchIn.
		return mTexturesAL.get(mTexturesAL.size() - 1).isLoadedToHardware();
	}

	@Override
	public void afterSwitchIn(SmartScene before) {
	}

	/**
	 * Shows only the current world's background set: index world * extCount + i, so with two parts
	 * per world, world 1 uses sprites 2 and 3. Odd fort pieces go on the front layer, which
	 * initBattlefield attaches last so they draw over units.
	 */
	protected void attachBackground() {
		mFrontBgLayer.detachChildren();
		for (int i = 0; i < GameSceneTextureMgr.mBgNameExtStrings.length; i++) {
			this.attachChild(mSpriteBg[GameActivity.sCurrentWorld * GameSceneTextureMgr.mBgNameExtStrings.length + i]);
		}
		for (int i = 0; i < mFortSprites.length; i++) {
			if (i % 2 == 1) {
				mFrontBgLayer.attachChild(mFortSprites[i]);
			} else {
				this.attachChild(mFortSprites[i]);
			}
		}
	}

	@Override
	protected void attachEverything() {
		// 创建5个Lane
		mLanes = new Lane[5];

		for (int i = 0; i < 5; i++) {
			mLanes[i] = new Lane(this, i);
		}

		mRscText = new NumberSprite[6];
		for (int i = 0; i < 6; i++) {
			mRscText[i] = new NumberSprite(237 + 75 * i + 26, 392, GameSceneTextureMgr.mMainUITexture, "mine_spend_number.png", 3, false);
		}
	}

	/**
	 * Clears the effect, mineral and animal layers and resets the lanes; the lane reset is skipped
	 * unless all five lanes exist.
	 */
	void cleanBattleField() {
		if (mEffectLayer != null) {
			mEffectLayer.detachChildren();
		}
		if (mMineralLayer != null) {
			mMineralLayer.detachChildren();// 先detach掉，建立矿石图层
		}
		if (mAnimalLayer != null) {
			mAnimalLayer.detachChildren();// 然后detach掉动物图层
		}
		if (mLanes == null || mLanes.length != 5) return;
		for (int i = 0; i < 5; i++) {
			mLanes[i].reset();
		}
	}

	/**
	 * Removes any unit or fireball still being dragged and fades out highlights; it runs after
	 * every drop, so only an item not placed on a lane is discarded here.
	 */
	protected void clearUserUnit() {
		if (mUserSelUnit != null) {
			mUserSelUnit.detachUnit();
			mUserSelUnit = null;
		}
		if (mUserSelFireBall != null) {
			mGameActivity.runOnUpdateThread(mDetachFBRunnable);
		}

		// don't hide green light if it's showing guide
		if (Guide.getCurrentStep() != Guide.STEP.GAME_DRAG || Guide.isHide()) {
			if (mLaneHLSprite != null) {
				mLaneHLSprite.setVisible(false);
				mRadarHLSprite.setVisible(false);
			}
		}

		hideFBCircle();
	}

	@Override
	protected void createBGAndSprites() {
		/* Bg */
		mSpriteBg = new Sprite[GameSceneTextureMgr.mBgNameStrings.length * GameSceneTextureMgr.mBgNameExtStrings.length];
		for (int i = 0; i < GameSceneTextureMgr.mBgNameStrings.length * GameSceneTextureMgr.mBgNameExtStrings.length; i++) {
			if (i % GameSceneTextureMgr.mBgNameExtStrings.length < GameSceneTextureMgr.mBgNameExtStrings.length / 2) {
				mSpriteBg[i] = new Sprite(-5, -5, GameSceneTextureMgr.mBgTextureRegion[i]);				
			} else {
				mSpriteBg[i] = new Sprite(1014, -5, GameSceneTextureMgr.mBgTextureRegion[i]);		
			}
			mSpriteBg[i].setIgnoreUpdate(true);
		}


		mSmogSprites = new AnimatedSprite[8];
		for (int i = 0; i < 8; i++) {
			mSmogSprites[i] = new ComposedAnimatedSprite(sSmogX[i], sSmogY[i], GameSceneTextureMgr.mSmogTextureRegion[i]);
			mSmogSprites[i].setScale(1.3f);
		}
		
		mFortSprites = new ComposedAnimatedSprite[GameSceneTextureMgr.mFortTextureRegion.length];
		// Four x positions (left pair, right pair), so at most four fort regions can be placed.
		int[] fortPos = new int[]{-5,-5,1046,1036};
		for (int i = 0; i < mFortSprites.length; i++) {
			mFortSprites[i] = new ComposedAnimatedSprite(fortPos[i], 0, GameSceneTextureMgr.mFortTextureRegion[i]);
		}
		


		mFortExplodeSprite = new ComposedAnimatedSprite[4];
		for (int i = 0; i < 4; i++) {
			mFortExplodeSprite[i] = new ComposedAnimatedSprite(-200, -200, (PlistComposedTextureRegion) GameSceneTextureMgr
					.getUnitTextureRegion(0, 41, true));
		}

		/* Dlgs */
		mGamePauseDlg = new GamePauseDlg(this);
		mStageCompleteDlg = new StageCompleteDlg(this);
		// create mine sprite
		mMineSprite = new ComposedAnimatedSprite(80,404, GameSceneTextureMgr.mMineRegion);
		// The mine sprite animates at 180 ms per frame; onPause stops its updates and showMainUI
		// resumes them.
		mMineSprite.animate(180);
		/* UIs */
		createGameUI();
	}

	/**
	 * Init the camera shake action modifier according to time
	 */
	protected void createCameraShakeModifier() {
		int loopCount = 4;
		int durationOfShake = 100;
		DelayModifier modifier = new DelayModifier(.25f);
		DelayModifier[] modifiers = new DelayModifier[loopCount * 2 + 1];
		modifiers[0] = modifier;
		for (int i = 0; i < loopCount; i++) {
			modifier = new DelayModifier(durationOfShake / 1000f, new IEntityModifier.IEntityModifierListener() {
				public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
					if (mShakeRange <= 1) {
						mShakeRange = 5;
					} else {
						mShakeRange--;
					}
					if (mShakeRange == 5) {
						mCameraX = mCamera.getCenterX();
						mCameraY = mCamera.getCenterY();
					}
					((SmoothCamera) mCamera).setMaxVelocity(50.0f, 50.0f);
					mCamera.setCenter(mCamera.getCenterX() - mShakeRange, (mShakeRange == 5) ? (mCamera.getCenterY() - mShakeRange)
							: (mCamera.getCenterY() - 1));
				}

				public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
				}
			});
			modifiers[i * 2 + 1] = modifier;
			modifier = new DelayModifier(durationOfShake / 1000f, new IEntityModifier.IEntityModifierListener() {
				public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
					mCamera.setCenter(mCamera.getCenterX() + mShakeRange, 2 + mCamera.getCenterY());
				}

				public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
					((SmoothCamera) mCamera).setMaxVelocity(1000.0f, 1000.0f);
				}
			});
			modifiers[i * 2 + 2] = modifier;
		}
		mCameraShakeModifier = new SequenceEntityModifier(new IEntityModifier.IEntityModifierListener() {
			public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
			}

			public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
				// Whatever drift remains, the shake ends with the camera's Y back at 240.
				mCamera.setCenter(mCamera.getCenterX(), 240);
			}
		}, modifiers);
	}

	/**
	 * 初始化城堡动画所需要的动画
	 * */
	protected void createFortShakeModifier() {
		float shakeDuration = 0.05f;
		MoveByModifier[] modifiers = new MoveByModifier[4];
		modifiers[0] = new MoveByModifier(shakeDuration, 5, 0);
		modifiers[1] = new MoveByModifier(shakeDuration, -5, 0);
		modifiers[2] = new MoveByModifier(shakeDuration, 0, 3);
		modifiers[3] = new MoveByModifier(shakeDuration, 0, -3);

		SequenceEntityModifier modifier = new SequenceEntityModifier(modifiers);
		mFortShakeModifier = new LoopEntityModifier(modifier, 6) {
			@Override
			public void reset() {
				// Clearing mFinished after the base reset lets playDialog register the same
				// instance again after an earlier run finished.
				super.reset();
				mFinished = false;
			}
		};
	}

	/**
	 * Creates every UI sprite and layer once; addGameMenuSprites and addPlayerUI later attach them
	 * for each stage.
	 */
	protected void createGameUI() {

		// ////////////////////////////////////////////////////////////////////
		// //// UI layers
		// ////////////////////////////////////////////////////////////////////
		mMainUILayer = new SmartEntity(0, 0);
		mEffectLayer = new SmartEntity(0, 0);
		mMineralLayer = new SmartEntity(0, 0);
		mFrontBgLayer = new SmartEntity(0, 0);
		mAnimalLayer = new SmartEntity(0, 0);
		mStageStartLayer = new SmartEntity(0, 0);
		mTopUILayer = new SmartSpriteGroup(GameSceneTextureMgr.mMainUITexture, 200);

		// ////////////////////////////////////////////////////////////////////
		// //// Static UI
		// ////////////////////////////////////////////////////////////////////

		createMainUIBottom();
		// 关卡
		mStageSprite = new Sprite(4, 393, UICommonTextureMgr.rLStage);
		mStageNumberSprite = new NumberSprite(29, 425, UICommonTextureMgr.tUICommon, "stage_number.png", 4, true);

		mStageStartSprite = new Sprite(0, 140, GameSceneTextureMgr.mStageStartTextureRegion);
		mStageStartNumberSprite = new NumberSprite(270, 140, GameSceneTextureMgr.mMainUITexture, "stage_start_number.png", 4, true);

		// The banner layer slides in from x -100 to 230 in 0.6 s, holds for 1.9 s and leaves to
		// 800 in 0.3 s (2.8 s total); the listener restores alpha and visibility so the modifier
		// can be replayed each stage.
		MoveModifier tMoveModifier = new MoveModifier(0.6f, -100, 230, 0, 0);
		DelayModifier tDelayModifier = new DelayModifier(1.9f);
		MoveModifier tMoveModifier2 = new MoveModifier(0.3f, 230, 800, 0, 0);
		mStageStartModifier = new SequenceEntityModifier(new IEntityModifier.IEntityModifierListener() {

			public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
				pItem.setAlpha(1);
				pItem.setVisible(true);
			}

			public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
				pItem.setVisible(false);
			}

		}, tMoveModifier, tDelayModifier, tMoveModifier2);

		mMineralNumberSprite = new NumberSprite(134, 416, GameSceneTextureMgr.mMainUITexture, "mine_number.png", 5, false);

		mCardLockSprite = new ComposedAnimatedSprite[6];
		for (int i = 0; i < 6; i++) {
			mCardLockSprite[i] = new ComposedAnimatedSprite(237 + 75 * i, 397, UICommonTextureMgr.mrCardSlot.deepCopy());
		}

		mFireBallIconSprite = new Sprite(697, 417, GameSceneTextureMgr.mFireballIconTextureRegion);
		mFBCrystalSprite = new Sprite(752, 434, UICommonTextureMgr.rIconCrystalBig);
		mTotalCrystalSprite = new Sprite(690, 386, UICommonTextureMgr.rIconCrystal);
		mTotalCrystalSprite.setScale(.8f);
		mTotalCrystalNumberSprite = new NumberSprite(718, 390, GameSceneTextureMgr.mMainUITexture, "mine_number.png", 5, true);

		mFBCrystalNumberSprite = new NumberSprite(748, 447, GameSceneTextureMgr.mMainUITexture, "crystal_number.png", 2, false);
		// 城堡图标
		mFortIconLeftSprite = new Sprite(2, 1, GameSceneTextureMgr.mFortIconLeftTextureRegion);
		mFortIconRightSprite = new Sprite(720, 1, GameSceneTextureMgr.mFortIconRightTextureRegion);
		// The fort icons are stretched vertically by the screen-ratio factor from AppContext, as
		// is the pause icon.
		mFortIconLeftSprite.setScaleY(AppContext.getScaleYMakeup());
		mFortIconRightSprite.setScaleY(AppContext.getScaleYMakeup());

		mFortHealthBoxLeftSprite = new Sprite(58, 4, GameSceneTextureMgr.mFortHealthBoxLeftTextureRegion);
		mFortHealthBoxRightSprite = new Sprite(532, 4, GameSceneTextureMgr.mFortHealthBoxRightTextureRegion);

		mRadarMapSprite = new Sprite(240, 5, GameSceneTextureMgr.mRadarMapTextureRegion);
		mRadarViewSprite = new Sprite(275, 4, GameSceneTextureMgr.mRadarViewTextureRegion);
		mRadarViewSprite.setScaleY(1.02f);
		mRadarHLSprite = new Sprite(240, 8, GameSceneTextureMgr.mRadarHLTextureRegion);
		mRadarHLSprite.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

		mRadarHLModifier = new FadeOutModifier(1f, new IEntityModifier.IEntityModifierListener() {
			public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
			}

			public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
				pItem.setVisible(false);
			}

		});
		createPauseButton();
		mLaneHLSprite = new Sprite(0, 100, GameSceneTextureMgr.mLanesHLTextureRegion);
		mLaneHLSprite.setScaleCenter(0, 0);
		mLaneHLSprite.setScaleX(1.5f);
		mLaneHLSprite.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

		mLaneHLModifier = new FadeOutModifier(1f, new IEntityModifier.IEntityModifierListener() {
			public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
			}

			public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
				pItem.setVisible(false);
			}

		});

		// The cooldown and deactive overlays share a texture region per slot and start off screen
		// at -200 until addPlayerUI positions them.
		mCoolDownSprite = new Sprite[6];
		mDeactiveSprite = new Sprite[6];
		for (int i = 0; i < 6; i++) {
			mCoolDownSprite[i] = new Sprite(-200, -200, GameSceneTextureMgr.mCoolDownTextureRegion[i]);
			mDeactiveSprite[i] = new Sprite(-200, -200, GameSceneTextureMgr.mCoolDownTextureRegion[i]);
			mCoolDownSprite[i].setScaleY(1.2f);
			mCoolDownSprite[i].setScaleX(1.04f);
			mDeactiveSprite[i].setScaleY(1.2f);
			mDeactiveSprite[i].setScaleX(1.04f);
		}
	}

	/**
	 * Returning false lets touches on the bar background fall through instead of being consumed.
	 */
	protected void createMainUIBottom() {
		mMainUIBottomSprite = new Sprite(0, 374, GameSceneTextureMgr.mMainUIBottomTextureRegion) {

			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
				return false;
			}

		};
	}

	/**
	 * A press followed by a release on the icon pauses, but only while running with time left; any
	 * other event (such as a move) is passed to handleUnitDrag with the last scene coordinates, so
	 * a drag over the icon keeps working.
	 */
	protected void createPauseButton() {
		mPauseIconSprite = new Sprite(15, 95, GameSceneTextureMgr.mPauseIconTextureRegion) {
			boolean bClicked = false;

			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
				if (pSceneTouchEvent.isActionDown()) {
					bClicked = true;
				} else if (pSceneTouchEvent.isActionUp() && bClicked) {
					if (GameScene.mState == GameSceneState.GAME_RUNNING && StageData.mTotalTimeSlot > 0)
						mGameActivity.runOnUpdateThread(mPauseRunnable);
				} else {
					handleUnitDrag(pSceneTouchEvent, curX, curY);
				}
				return true;
			}

		};
		mPauseIconSprite.setScaleY(AppContext.getScaleYMakeup());
	}

	/**
	 * Looks in the other lanes for a unit that reached their fort: the first with column 80 or
	 * more wins at once, otherwise the lane with the largest column; -1 if none has one. With
	 * columns 40 in lane 1 and 70 in lane 3 (lane 0 asking), it returns 3.
	 */
	public int findNextFortEnemy(int lane) {
		Unit fortEnemy = null;
		int index = -1;
		for (int i = 0; i < 5; i++) {
			if (i == lane) continue;
			Unit target = mLanes[i].getFortEnemy();
			if (target == null) continue;
			if (target.mPosCol >= 80) {
				return i;
			}
			if (fortEnemy == null || target.mPosCol > fortEnemy.mPosCol) {
				fortEnemy = target;
				index = i;
			}
		}
		return index;
	}

	/**
	 * Price rises by an eighth of the base per unit placed from this card this stage, rounded and
	 * capped at 999: base 40 with 3 placed gives round(40 * 1.375) = 55.
	 */
	protected int getUnitStoneCost(int index) {

		ArrayList<Card> cards = mGameActivity.mPlayer.getChosenCards();
		Unit tmpUnit = cards.get(index).getUnit();
		// each alive unit of this card raises its price by 1/8
		int stoneCost = (tmpUnit.getCamp() == 2 ? 
				Math.round(tmpUnit.getStoneCost() * ((1+ 1.0f * mUnitAliveNum[index] / 8))) :
					Math.round(tmpUnit.getStoneCost() * ((1+ 1.0f * mUnitAliveNum[index] / 8))));
		if(stoneCost > 999){stoneCost = 999;}
		return stoneCost;
	}

	/**
	 * Only a press above the card bar (y below 397) can scroll; a 30 px dead zone keeps small
	 * wobbles from moving the camera. Pressing at x 300, a move to 320 does nothing and a move to
	 * 335 starts scrolling.
	 */
	protected void handleSceneScroll(TouchEvent touch) {
		if (touch.isActionDown()) {
			if (curY < 397) {
				// we pressed the upper part of the screen
				// meaning user want to scroll the scene
				bGrabbed = true;
				mGrabbedX = curX;
				mInitCameraX = mCamera.getCenterX();
			}
		} else if (touch.isActionMove()) {
			if (bGrabbed) {
				// we was pressed the screen, and now we moved
				if (bXScrolled || (curX >= mGrabbedX + 30f) || (curX <= mGrabbedX - 30f)) {
					bXScrolled = true;
					onSceneScrolled();
				}
			}
		} else if (touch.isActionUp()) {
			if (bGrabbed && bXScrolled) {
				// User scrolled the viewpoint already
				// do some update work
				onSceneScrolled();
			}
			// restore states
			bGrabbed = false;
			bXScrolled = false;

			// A release below the visible height cancels the pending drag and fades out the
			// highlights.
			if (curY > GameActivity.CAMERA_HEIGHT) {
				// 弹开卡牌后，手移动到屏幕下方了，想要取消战斗动作
				clearUserUnit();
				mLaneHLModifier.reset();
				mLaneHLSprite.registerEntityModifier(mLaneHLModifier);
				mRadarHLModifier.reset();
				mRadarHLSprite.registerEntityModifier(mRadarHLModifier);
			}
		}
	}

	/**
	 * Press picks a card or the fireball from the bottom bar, move drags it and shows highlights
	 * for the lane under the finger, release drops it on a lane. Lane i spans y strictly between
	 * 100 + 58i and 100 + 58(i + 1); y 250 falls in lane 2 (216 to 274).
	 */
	protected void handleUnitDrag(TouchEvent touch, float sx, float sy) {
		if (touch.isActionDown()) {
			mUserSelUnit = null;
			mUserSelFireBall = null;

			// touched the card bar at the bottom
			if ((sx >= 237 && sx <= 790) && sy >= 397 && sy < GameActivity.CAMERA_HEIGHT) {
				ArrayList<Card> cards = mGameActivity.mPlayer.getChosenCards();
				if (cards == null || cards.size() == 0) {
					return;
				}
				for (int i = 0; i < cards.size(); i++) {
					int unitPrice = getUnitStoneCost(i);
					// A card is skipped unless the touch is in its 75 px column, its cooldown
					// modifier exists and is not mid-run, the player can pay the current price,
					// and the guide has reached the drag step.
					if ((mGameActivity.mPlayer.getChosenCards() == null || !((sx >= 237 + 75 * i) && (sx < 237 + 75 * (i + 1))))
							|| null == mCDScaleAtModifier || null == mCDScaleAtModifier[i] || (!mCDScaleAtModifier[i].isFinished() && mCDScaleAtModifier[i].getSecondsElapsed() > 0)
							|| mGameActivity.mPlayer.getResource() < unitPrice || Guide.getCurrentStep()<Guide.STEP.GAME_DRAG) {
						continue;
					}
					mUserSelUnit = mGameActivity.mPlayer.getChosenCards().get(i).getUnit().deepCopy();
					// Camp-0 units are drawn at the finger, others offset by (-50, -25).
					if (mUserSelUnit.getCamp() == 0) {
						mUserSelUnit.setSpritePos(sx, sy);
					} else {
						mUserSelUnit.setSpritePos(sx - 50, sy - 25);
					}
					mUserSelUnit.setAlive(true);
					mUserSelUnit.attachToScene(mMainUILayer);
					mUserSelIndex = i;
					mUserSelUnit.setSelectedLink(i);
					break;
				}

				// if user has enough crystal.
				if (sx >= 695 && sx <= 790 && Player.getCrystals() >= getFBCrystal() && mUserSelUnit == null) {
					mUserSelFireBall = new Sprite(sx - 44, sy - 50, GameSceneTextureMgr.mFireballIconTextureRegion);
					mMainUILayer.attachChild(mUserSelFireBall);
					// Set one past the card count, so the cooldown restart after a drop (index
					// below the array length) never fires for a fireball.
					mUserSelIndex = mGameActivity.mPlayer.getChosenCards().size() + 1;
				}
			}
		} else if (touch.isActionMove()) {
			if (mUserSelUnit != null) {
				if (mUserSelUnit.getCamp() == 0) {
					mUserSelUnit.setSpritePos(sx, sy);
				} else {
					mUserSelUnit.setSpritePos(sx - 50, sy - 25);
				}
			} else if (mUserSelFireBall != null) {
				mUserSelFireBall.setPosition(sx - 44, sy - 50);
			} else {
				return;
			}

			for (int i = 0; i < 5; i++) {
				if (sy > (100 + i * 58) && sy < (100 + (i + 1) * 58)) {
					if (Guide.getCurrentStep() != Guide.STEP.GAME_DRAG || Guide.isHide()) {
						mLaneHLSprite.setPosition(0, 100 + i * 58);
						mLaneHLSprite.setAlpha(1);
						mLaneHLSprite.setVisible(true);
					}
					mRadarHLSprite.setPosition(240, RADAR_LANE_START_Y + i * 10);
					mRadarHLSprite.setAlpha(1);
					mRadarHLSprite.setVisible(true);

					if (mUserSelFireBall != null) {
						mLanes[i].showFBCircle(true);
					}
				} else {
					mLanes[i].showFBCircle(false);
				}
			}
			// Above the lanes or over the card bar, highlights hide, unless the drag guide is
			// showing.
			if ((sy < 100 || (sy > 390 && !(Guide.getCurrentStep() == Guide.STEP.GAME_DRAG && !Guide.isHide()))))
			{
				mLaneHLSprite.setVisible(false);
				mRadarHLSprite.setVisible(false);
			}
		} else if (touch.isActionUp()) {
			if (mUserSelUnit != null) {
				if (mUserSelUnit.getCamp() == 0) {
					mUserSelUnit.setSpritePos(sx, sy);
				} else {
					mUserSelUnit.setSpritePos(sx - 50, sy - 25);
				}
			} else if (mUserSelFireBall != null) {
				mUserSelFireBall.setPosition(sx - 44, sy - 50);
			}

			for (int i = 0; i < 5; i++) {
				if (mUserSelUnit != null)
				{
					// Lane 0 also accepts drops from y 60, a larger target at the top edge; the
					// other lanes use their exact band.
					int laneTop = i == 0 ? 60 : 100;
					int laneBottom = 100 + i * 58;
					if (sy > (laneTop + i * 58) && sy < (100 + (i + 1) * 58)) {
						// While the drag guide is shown, a drop must land inside its highlighted
						// lane; breaking out leaves the unit set so clearUserUnit discards it.
						if (Guide.getCurrentStep() == Guide.STEP.GAME_DRAG && !Guide.isHide()) {
							if (!mLaneHLSprite.contains(sx, sy)) {
								break;
							}
						} else {
							mLaneHLSprite.setPosition(0, laneBottom);
						}

						mRadarHLSprite.setPosition(240, RADAR_LANE_START_Y + i * 10);
						mUserSelUnit.setPos(0, i, mLanes[i]);
						mLanes[i].addUnit(mUserSelUnit, 0);
						mUserSelUnit.detachFromScene(mMainUILayer);
						if (mUserSelUnit.getCamp() == 0) {
							mUserSelUnit.attachToScene(mLanes[i].mBipedLayer);
						} else {
							mUserSelUnit.attachToScene(mLanes[i].mQuadLayer);
						}
						mUserSelUnit.updateRadarPosition();
						mUserSelUnit.flashRadarPoint();

						// The price is read before the alive count is raised, so the player pays
						// the pre-drop price and the next unit of that card costs more.
						int cost = getUnitStoneCost(mUserSelUnit.getSelectedLink());
						mGameActivity.mPlayer.updateResource(-cost);
						mUnitAliveNum[mUserSelUnit.getSelectedLink()]++;
						if (Guide.getCurrentStep() == Guide.STEP.GAME_DRAG) {
							Guide.hide();
						}
						updateCDBoxes();
						updateTotalMineral();
						if (mUserSelIndex < mCDScaleAtModifier.length) {
							mCDScaleAtModifier[mUserSelIndex].reset();
							mCoolDownSprite[mUserSelIndex].setVisible(true);
							mCoolDownSprite[mUserSelIndex].registerEntityModifier(mCDScaleAtModifier[mUserSelIndex]);
						}
						mUserSelUnit = null;
					}
				} else if (mUserSelFireBall != null) {
					// Fireball drops use the strict lane bands; a release outside every lane
					// leaves it for clearUserUnit to remove.
					if (sy <= (100 + i * 58) || sy >= (100 + (i + 1) * 58)) {
						continue;
					}
					mLaneHLSprite.setPosition(0, 100 + i * 58);
					mRadarHLSprite.setPosition(240, RADAR_LANE_START_Y + i * 10);
					mUserSelFireBall.detachSelf();
					mLanes[i].startFireball();
					Player.changeCrystals(-getFBCrystal());
					updateTotalCrystalText();
					mUserSelFireBall = null;
					mLanes[i].showFBCircle(false);
				}
			}

			// Anything not placed above is removed here, and highlights then fade out.
			clearUserUnit();
			// 播放过一次引导了之后，就不需要每只小兵放置过后，都进行一次清屏
			if (Guide.getCurrentStep() != Guide.STEP.GAME_DRAG || Guide.isHide()) {
				mLaneHLModifier.reset();
				mLaneHLSprite.registerEntityModifier(mLaneHLModifier);
			}
			mRadarHLModifier.reset();
			mRadarHLSprite.registerEntityModifier(mRadarHLModifier);
		}
	}

	void hideFBCircle() {
		if (mLanes == null || mLanes.length != 5) return;
		for (int i = 0; i < 5; i++) {
			mLanes[i].showFBCircle(false);
		}
	}

	protected void hideMainUI() {
		mMainUILayer.detachSelf();
		mHUD.clearTouchAreas();
		mHUD.setOnSceneTouchListener(null);
	}

	/**
	 * Rebuilds the battle layers: each lane contributes its four fireball circles and four unit
	 * layers to the animal layer, and the scene gets the mineral, animal, effect and front layers
	 * in that order, so later ones draw on top.
	 */
	void initBattlefield(StageData data) {
		mEffectLayer.detachChildren();
		mMineralLayer.detachChildren();// 先detach掉，建立矿石图层
		mAnimalLayer.detachChildren();// 然后detach掉动物图层
		// 先清空，然后往Lanes里添加数据
		if (mLanes != null && mLanes.length == 5) {
			for (int i = 0; i < 5; i++) {
				mLanes[i].reset();
				mLanes[i].showFBCircle(false);
				for (int j = 0; j < 4; j++) {
					mAnimalLayer.attachChild(mLanes[i].mFireballCircleSprite[j]);
				}
				// attach animal layer to every lane
				mAnimalLayer.attachChild(mLanes[i].mBipedLayerRight);
				mAnimalLayer.attachChild(mLanes[i].mQuadLayerRight);
				mAnimalLayer.attachChild(mLanes[i].mBipedLayer);
				mAnimalLayer.attachChild(mLanes[i].mQuadLayer);
			}
		}
		// Attach the layer to the scene
		this.attachChild(mMineralLayer);// 比较靠后
		this.attachChild(mAnimalLayer);
		this.attachChild(mEffectLayer);
		this.attachChild(mFrontBgLayer);
	}

	@Override
	protected void initTextureRegions() {

	}

	@Override
	protected void initTextures() {
		// The scene shares the texture manager's list object, so these additions also appear in
		// GameSceneTextureMgr.mTexturesAL.
		mTexturesAL = GameSceneTextureMgr.mTexturesAL;
		mTexturesAL.add(UICommonTextureMgr.tUICommon);
		mTexturesAL.add(GameDlg.tGameDlg);
	}

	@Override
	public boolean onAreaTouched(TouchEvent pSceneTouchEvent, Scene.ITouchArea pTouchArea, float pTouchAreaLocalX, float pTouchAreaLocalY) {
		return false;
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if (StageData.mTotalTimeSlot > 0 && mUserSelUnit == null && mUserSelFireBall == null) {
				if (mState == GameSceneState.GAME_RUNNING) {
					mState = GameSceneState.GAME_PAUSE;
					mHUD.clearTouchAreas();
					mGameActivity.runOnUpdateThread(mPauseRunnable);
				} else {
					mGameActivity.runOnUpdateThread(mUnitSelRunnable);
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * Only acts when this scene is on screen; pauses a running game, hides the ad and stops the
	 * mine animation.
	 */
	public void onPause() {
		if (mGameActivity.getEngine().getScene() != this) {
			return;
		}
		if (StageData.mTotalTimeSlot > 0) {
			if (mState == GameSceneState.GAME_RUNNING) {
				mState = GameSceneState.GAME_PAUSE;
				mGameActivity.runOnUpdateThread(mPauseRunnable);
			}
			mGameActivity.CheckAndHideAD();
			mMineSprite.setIgnoreUpdate(true);
		}
	}

	/**
	 * Touches go to the pause dialog while paused; any half-finished drag is cleared, and if the
	 * game is not running an ad check is posted that rechecks scene and state on the update
	 * thread.
	 */
	public void onResume() {
		if (GameSceneState.GAME_PAUSE == mState) {
			setOnSceneTouchListener(mGamePauseDlg);
		} else {
			setOnSceneTouchListener(this);
		}

		// 保证2次点击后，不会出现拖拽的小怪
		clearUserUnit();

		if (mGameActivity.getEngine().getScene() == this && mState != GameSceneState.GAME_RUNNING && StageData.mTotalTimeSlot > 0) {
			mGameActivity.runOnUpdateThread(new Runnable() {
				public void run() {
					if (mGameActivity.getEngine().getScene() != GameActivity.mGameScene) {
						return;
					}
					if (mState != GameSceneState.GAME_RUNNING && (StageData.mTotalTimeSlot > 0)) {
						mGameActivity.CheckAndShowAD();
					}
				}
			});
		}
	}

	@Override
	public boolean onSceneTouchEvent(Scene pScene, TouchEvent pSceneTouchEvent) {
		if (Guide.getCurrentStep() == Guide.STEP.GAME_STOPE) {
			Guide.hide();
		}
		curX = pSceneTouchEvent.getX();
		curY = pSceneTouchEvent.getY();

		if (mState != GameSceneState.GAME_RUNNING) {
			return false;
		}
		handleUnitDrag(pSceneTouchEvent, curX, curY);
		handleSceneScroll(pSceneTouchEvent);
		return true;
	}

	@Override
	public boolean onSwitchIn(SmartScene before) {
		for (int i = 0; i < GameSceneTextureMgr.mBgNameStrings.length; i++) {
			for (int j = 0; j < GameSceneTextureMgr.mBgNameExtStrings.length; j++) {
				BitmapTextureAtlas bg = GameSceneTextureMgr.mBgTexture[i * GameSceneTextureMgr.mBgNameExtStrings.length + j];
				mTexturesAL.remove(bg);
			}
		}
		for (int i = 0; i < GameSceneTextureMgr.mBgNameExtStrings.length; i++) {
			mTexturesAL.add(GameSceneTextureMgr.mBgTexture[GameActivity.sCurrentWorld * GameSceneTextureMgr.mBgNameExtStrings.length + i]);
		}
		if (Guide.shouldLoadTexture(this)) {
			mTexturesAL.add(UICommonTextureMgr.getGuideTexture());
		} else if (UICommonTextureMgr.getGuideTexture() != null) {
			mTexturesAL.remove(UICommonTextureMgr.getGuideTexture());
		}
		return super.onSwitchIn(before);
	}

	@Override
	public void onSwitchOut(SmartScene next) {
		// <mHUD>
		hideMainUI();// <ChildLayer> remain but detach from scene
		mHUD.detachChildren();// <ChildLayer> detach
		// make sure everything go back to the begining
		((SmoothCamera) mCamera).setCenterDirect(400, 240);
		// clear update handlers
		unregisterUpdateHandler(mIUpdateHandler);
		Player.changeCoins(0);
		mGameActivity.mStageData.stopTimer();
		if (Guide.getCurrentStep() <= Guide.STEP.GAME_NEXT) {
			Guide.reloadStep();
		}
	}

	/**
	 * Queues the end sequence on the animal layer: the camera moves to the beaten fort (x 800 for
	 * the enemy's when the player wins), that fort's front piece shakes, explosions play on its
	 * side, both pieces switch to tile 2, and mSetupDlgTask opens the result dialog.
	 */
	protected void playDialog(boolean playerWin) {
		// Before the tutorial's final battle step, the guide is advanced past the battle; progress
		// is saved only on a win.
		if (Guide.getCurrentStep() < Guide.STEP.GAME_NEXT) {
			Guide.jump(Guide.STEP.GAME_DRAG);
			Guide.showGuide(Guide.STEP.GAME_NEXT);
			Guide.hide();
			if (playerWin) Guide.saveProgress();
		}
		// move camera to the defeated fort
		EffectUtil.startQueue(mAnimalLayer);
		EffectUtil.moveCamera(mAnimalLayer, playerWin ? 800 : 400, 240, 650);
		// fort shake
		EffectUtil.delayCall(mAnimalLayer, new Runnable() {
			public void run() {
				mFortSprites[playerWin ? 3 : 1].unregisterEntityModifier(mFortShakeModifier);
				mFortShakeModifier.reset();
				mFortSprites[playerWin ? 3 : 1].registerEntityModifier(mFortShakeModifier);
			}
		}, 500);
		// fort explode
		EffectUtil.delayCall(mAnimalLayer, new Runnable() {
			public void run() {
				playFortExplode(!playerWin);
			}
		}, 1200);
		// delay for a while to enable good view effect
		EffectUtil.delayCall(mAnimalLayer, new Runnable() {
			public void run() {
				GameActivity.sSoundPlayer.playSound(12);
				mFortSprites[playerWin ? 2 : 0].setCurrentTileIndex(2);
				mFortSprites[playerWin ? 3 : 1].setCurrentTileIndex(2);
			}
		}, 1000);

		// delay for a while to enable good view effect
		EffectUtil.delayCall(mAnimalLayer, mSetupDlgTask, 500);

		EffectUtil.executeQueue();
	}

	/**
	 * Checked again inside the lock so two update frames cannot both start the hand animation. The
	 * hand accelerates to the lane's centre (100 + (0.5 + lane) * 58, 187 for lane 1) and moves
	 * back by the same distance, at 150 px per second each way, looping forever.
	 */
	public void playDragGuide(final int laneIndex) {
		if (Guide.getCurrentStep() == Guide.STEP.GAME_STOPE && Guide.isHide()) {
			synchronized (Guide.class) {
				if (Guide.getCurrentStep() == Guide.STEP.GAME_STOPE && Guide.isHide()) {
					AppContext.getActivity().runOnUpdateThread(new Runnable() {
						@Override
						public void run() {
							Guide.showGuide(Guide.STEP.GAME_DRAG);
							float laneY = 100 + (0.5f + laneIndex) * 58;
							float length = Guide.instance.sHand.getY() - laneY;
							float duration = length / 150;
							AcceleratedMoveModifier accModifier = new AcceleratedMoveModifier(Guide.instance.sHand.getX(), laneY, duration, 50);
							MoveByModifier moveByModifier = new MoveByModifier(duration, 0, length);
							IEntityModifier[] modifiers = { accModifier, moveByModifier };
							SeqModifier seqModifier = new SeqModifier(modifiers);
							LoopModifier loop = new LoopModifier(seqModifier, -1);
							Guide.instance.sHand.registerEntityModifier(loop);
							GameActivity.mGameScene.mLaneHLSprite.setPosition(0, 100 + laneIndex * 58);
							GameActivity.mGameScene.mLaneHLSprite.setAlpha(1);
							GameActivity.mGameScene.mLaneHLSprite.setVisible(true);
						}
					});
				}
			}
		}
	}

	/**
	 * Left side uses smoke positions 0 to 3 and the right side 4 to 7, each jittered by up to 5
	 * px; every sprite waits a random 0 to 1 s, plays a sound, shows, runs its animation once at
	 * 42 ms per frame and hides at the end.
	 */
	protected void playFortExplode(boolean bLeftside) {
		int index = bLeftside ? 0 : 4;
		for (int i = 0; i < 4; i++) {
			int xjitter = MathUtils.random(-5, 5);
			int yjitter = MathUtils.random(-5, 5);
			mFortExplodeSprite[i].setPosition(sSmogX[index + i] + xjitter, sSmogY[index + i] + yjitter);
			mFortExplodeSprite[i].setVisible(false);
			mFrontBgLayer.attachChild(mFortExplodeSprite[i]);
			// set delay modifier
			float delayTime = MathUtils.random(0, 1000) / 1000.0f;
			DelayModifier modifier = new DelayModifier(delayTime, new IEntityModifier.IEntityModifierListener() {
				public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
				}

				public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
					GameActivity.sSoundPlayer.playSound(22);
					pItem.setVisible(true);
					((AnimatedSprite) pItem).animate(42, false, new AnimatedSprite.IAnimationListener() {
						public void onAnimationEnd(AnimatedSprite pAnimatedSprite) {
							pAnimatedSprite.setVisible(false);
						}
					});
				}
			});
			// start the delay modifier
			mFortExplodeSprite[i].registerEntityModifier(modifier);
		}
	}

	@Override
	protected void registerHandlers() {
		// Register Engine's regular update task.
		this.unregisterUpdateHandler(mIUpdateHandler);
		this.registerUpdateHandler(mIUpdateHandler);
		this.setOnSceneTouchListener(this);
		this.setOnAreaTouchListener(this);
	}

	@Override
	protected void registerTouchAreas() {

	}

	/* starter methods */
	public void startNextStage() {
		// reset flags and all
		mGameActivity.mStageData.stopTimer();
		mState = GameSceneState.GAME_PAUSE;
		switchToScene();
		// clear up
		GameActivity.sSoundPlayer.stopAllSounds();
		mGameActivity.CheckAndHideAD();
		this.detachChildren();
		clearTouchAreas();
		// restore status
		attachBackground();
		hideMainUI();
		// 清空游戏数据，把mUI里的卡牌也清理出游戏场景
		initBattlefield(mGameActivity.mStageData);
		// 初始化敌人
		mEnemy = new Enemy(this, mGameActivity.mStageData);
		mGameActivity.mPlayer.reset();
		addGameMenuSprites();

		for (int i = 0; i < 6; i++) {
			mUnitAliveNum[i] = 0;
		}

		// 恢复绑定事件
		registerHandlers();
		GameActivity.mCurrentScore = 0;
		mUserSelUnit = null;
		mUserSelFireBall = null;
		for (int i = 0; i < mFortSprites.length; i++) {
			mFortSprites[i].setCurrentTileIndex(0);
		}
		playStartShow();
	}

	/**
	 * 更新卡牌价格以及是否可用
	 */
	public void updateCDBoxes() {

		ArrayList<Card> cards = mGameActivity.mPlayer.getChosenCards();
		int len = cards.size();
		for (int i = 0; i < len; i++) {
			if (cards != null) {
				int unitPrice = getUnitStoneCost(i);
				mRscText[i].setNumberDirect(unitPrice);
				if (!(mGameActivity.mPlayer.getResource() >= unitPrice) || !(Guide.getCurrentStep() >= Guide.STEP.GAME_DRAG)) {
					mDeactiveSprite[i].setVisible(true);
				} else {
					mDeactiveSprite[i].setVisible(false);
				}
			}
		}
	}

	/*
	 * update methods
	 */
	public void updateGameScene(int totalTime) {
		int totalSeconds = totalTime / 10;
		if (totalTime % 10 == 0) {
			mStringBuffer.setLength(0);
			mStringBuffer.append(totalSeconds / 60).append(':');
			if (totalSeconds % 60 >= 10) {
				mStringBuffer.append(totalSeconds % 60);
			} else {
				mStringBuffer.append("0").append(totalSeconds % 60);
			}
		}
		if (totalSeconds == 12 && Guide.getCurrentStep() == Guide.STEP.GAME_STOPE) {
			Guide.hide();
		}
		updateTotalCrystalText();
		mGameActivity.mPlayer.updateResource(mGameActivity.mPlayer.getMineralsPerMin() / 600.0f);
		updateCDBoxes();
		updateTotalMineral();
		if (totalTime % 10 == 0) {
			sAttackSoundCount = 0;
			sDieSoundCount[0] = 0;
			sDieSoundCount[1] = 0;
			sDieSoundCount[2] = 0;
		}
	}

	protected void updateRscLv() {
		if (mRscLvText == null) {
			mRscLvText = new ChangeableText(164, 398, GameSceneTextureMgr.mFontRsc, "Lv.1", 6);
		}
		// Two-digit levels start 10 px further left to keep the text aligned.
		mRscLvText.setText(AppContext.getString(R.string.common_lv_dot_s, new Object[] { mGameActivity.mPlayer.getMineralsLevel() }));
		if (mGameActivity.mPlayer.getMineralsLevel() >= 10) {
			mRscLvText.setPosition(164, 398);
		} else {
			mRscLvText.setPosition(174, 398);
		}
	}

	/**
	 * Failures while setting the crystal count are logged and otherwise ignored.
	 */
	public void updateTotalCrystalText() {
		try {
			mTotalCrystalNumberSprite.setNumberDirect(Player.getCrystals());
		} catch (Exception e) {
			Log.i(TAG, e.toString());
		}
	}

	protected void updateTotalMineral() {
		mMineralNumberSprite.setNumberDirect((int) mGameActivity.mPlayer.getResource());
	}

	/* GUI data refresh handler class */
	private class gameSceneUpdateHandler implements IUpdateHandler {

		@Override
		public void onUpdate(float pSecondsElapsed) {
			for (int i = 0; i < 5; i++) {
				if (Guide.getCurrentStep() == Guide.STEP.GAME_STOPE && Guide.isHide() && mLanes[i].hasUnit()) {
					playDragGuide(i);
				}
				mLanes[i].onUpdata();
			}

			// 如果在战斗中...
			if (mState != GameSceneState.GAME_RUNNING) {
				return;
			}

			// 根据相机位置更新雷达视野框
			if (!isInAnimated) {
				// Maps the camera centre 400..800 to radar frame x 276..356 (one fifth of the
				// offset).
				mRadarViewSprite.setPosition(276 + (mCamera.getCenterX() - 400) / 5, 4);
			}
			// determine if gameover.
			if (StageData.getTotalTime() > 10 && mEnemy.lost()) {
				GameActivity.sSoundPlayer.pauseBGMusic();
				GameActivity.sSoundPlayer.stopAllSounds();
				GameActivity.sSoundPlayer.playSound(2);
				mState = GameSceneState.GAME_PASS;
				clearTouchAreas();
				clearUserUnit();

				int beforeCoins = Player.getLastStageCoins();
				int totalCoins = beforeCoins;
				Player.sLastStageReward[0] = totalCoins;

				// Win coins are a base of 80 times the stage's coin speed plus the same base
				// scaled by remaining fort health: base 80 at 75% health gives 60 extra, 140 in
				// all. sLastStageReward keeps prior coins, health bonus, base, coin total, crystal
				// bonus, base crystals and crystal total in slots 0 to 6.
				int baseCoins = (int) (80 * StageDataConstants
						.getCoinIncrSpeed(GameActivity.sCurrentStage));
				int fortCoins = baseCoins;
				Player.sLastStageReward[2] = fortCoins;

				Fort fort = mGameActivity.mPlayer.getFort();
				float ratio = fort.getHealth() / fort.getInitHealth();
				int healthReward = (int) (fortCoins * ratio);
				Player.sLastStageReward[1] = healthReward;

				fortCoins += healthReward;

				Player.updateLastStageCoins(fortCoins);
				Player.changeCoins(totalCoins + fortCoins);
				Player.sLastStageReward[3] = Player.getLastStageCoins();
				// crystal
				int baseCrystal = getBaseCrystal(GameActivity.sCurrentStage);
				int totalCrystal = baseCrystal;
				Player.sLastStageReward[5] = totalCrystal;
				if (ratio >= 0.5f) {
					// Crystal bonus needs at least half health: min(int((ratio - 0.5) / 0.5 *
					// base) + 1, base). With base 3, 75% gives int(1.5) + 1 = 2 (5 total) and full
					// health gives 3 (6 total).
					int bonus = Math.min((int) ((ratio - 0.5f) / 0.5f * baseCrystal) + 1, baseCrystal);
					Player.sLastStageReward[4] = bonus;
					totalCrystal += bonus;
				}
				Player.setLastStageCrystals(totalCrystal);
				Player.changeCrystals(totalCrystal);
				Player.sLastStageReward[6] = Player.getLastStageCrystals();

				mGameActivity.mStageData.mStage++;
				// The old stage number is marked passed before sCurrentStage is incremented.
				CCPrefs.setLevelPassed(mGameActivity, 0, GameActivity.sCurrentStage);
				GameActivity.sCurrentStage++;
				Player.updatePlayerExp(5);
				// 每10关清空商店货物
				if ((mGameActivity.mStageData.mStage - 1) % 10 == 0) {
					mGameActivity.mShopScene.clearGoods();
					if (GameActivity.sCurrentStage > 10) {
						CCPrefs.setNewChecked(mGameActivity, false);
					}
				}
				playDialog(true);
			} else if (StageData.getTotalTime() > 10 && mGameActivity.mPlayer.lost()) {
				int beforeCoins = Player.getLastStageCoins();
				// Loss coins start from half the win base and pay for damage dealt to the enemy
				// fort: base 40 with the enemy at 25% health gives 30. With at least one kill,
				// time adds up to another base, full at 150: time 75 adds 20.
				int baseCoins = (int) (80 * StageDataConstants
						.getCoinIncrSpeed(GameActivity.sCurrentStage) / 2);
				Fort fort = mEnemy.getFort();
				int coinsHealth = (int) (baseCoins * (1 - (fort.getHealth() / fort.getInitHealth())));
				if (Player.getLastStageKill() > 0) {
					float ratio = StageData.getTotalTime() / 150f;
					if (ratio > 1) ratio = 1f;
					int coinsTime = (int) (ratio * baseCoins);
					coinsHealth += coinsTime;
				}
				Player.updateLastStageCoins(coinsHealth);
				Player.changeCoins(beforeCoins + coinsHealth);
				// crystal
				int baseCrystal = getBaseCrystal(GameActivity.sCurrentStage);
				int coinsCrystal = 0;
				if (Player.getLastStageKill() > 0) {
					// Crystals on a loss need a kill; with t = min(time - 60, 120) and a roll of 0
					// to 1200, below t gives the full base, below 3t half and below 9t a quarter
					// (each at least 1). At time 180, t is 120, so rolls up to 1079 pay something;
					// at time 60 or less nothing is paid.
					int time = Math.min(StageData.getTotalTime() - 60, 120);
					int rand = MathUtils.random(0, 1200);
					if (rand < time) {
						coinsCrystal = baseCrystal;
					} else if (rand < time * 3) {
						coinsCrystal = Math.max(baseCrystal / 2, 1);
					} else if (rand < time * 9) {
						coinsCrystal = Math.max(baseCrystal / 4, 1);
					}
				}
				if (coinsCrystal > 0) {
					Player.setLastStageCrystals(coinsCrystal);
					Player.changeCrystals(coinsCrystal);
				} else {
					Player.setLastStageCrystals(0);
				}
				GameActivity.sSoundPlayer.pauseBGMusic();
				GameActivity.sSoundPlayer.stopAllSounds();
				GameActivity.sSoundPlayer.playSound(3);
				mState = GameSceneState.GAME_FAIL;
				clearTouchAreas();
				clearUserUnit();
				playDialog(false);
			}
			// Below half health a fort shows its damaged tile, and its four smoke sprites are
			// attached and animated once, guarded by the first one's parent check.
			if (mEnemy.getFort().getHealth() < 0.5f * mEnemy.getFort().getInitHealth()) {
				mFortSprites[2].setCurrentTileIndex(1);
				mFortSprites[3].setCurrentTileIndex(1);
				if(!mSmogSprites[4].hasParent()){
					for (int i = 0; i < 4; i++) {
						mEffectLayer.attachChild(mSmogSprites[i + 4]);
						mSmogSprites[i + 4].animate(i*10+40);
					}
				}
			}
			if (mGameActivity.mPlayer.getFort().getHealth() < 0.5f * mGameActivity.mPlayer.getFort().getInitHealth()) {
				mFortSprites[0].setCurrentTileIndex(1);
				mFortSprites[1].setCurrentTileIndex(1);
				if(!mSmogSprites[0].hasParent()){
					for (int i = 0; i < 4; i++) {
						mEffectLayer.attachChild(mSmogSprites[i]);
						mSmogSprites[i].animate(i*10+40);
					}
				}
			}
			
		}

		@Override
		public void reset() {

		}
	}

	/**
	 * Plays the stage-start banner on the HUD; resetting the modifier lets the same instance run
	 * every stage.
	 */
	Runnable mStageNumberRunnable = new Runnable() {
		@Override
		public void run() {
			mHUD.attachChild(mStageStartLayer);
			mStageStartModifier.reset();
			mStageStartLayer.registerEntityModifier(mStageStartModifier);
			GameActivity.sSoundPlayer.playSound(21);
		}
	};

	/**
	 * Holds the intro queue in playStartShow until the textures are on the hardware.
	 */
	TriggerCondition mStartTrigger = new TriggerCondition() {
		public boolean satisfied() {
			return IsTexturesLoaded();
		}
	};

	/**
	 * Posted to the update thread; showMainUI runs before the state turns GAME_RUNNING and the
	 * stage data starts.
	 */
	Runnable mStartRunnable = new Runnable() {

		@Override
		public void run() {
			mGameActivity.runOnUpdateThread(new Runnable() {
				public void run() {
					showMainUI();
					mState = GameSceneState.GAME_RUNNING;
					mGameActivity.mStageData.updateStage();
				}
			});
		}
	};

	Runnable mSetupDlgTask = new Runnable() {
		@Override
		public void run() {
			mGameActivity.runOnUpdateThread(new Runnable() {
				@Override
				public void run() {
					mStageCompleteDlg.setupLevelCompleteMenu();
				}
			});
		}
	};
	/**
	 * Leaves the battle for unit selection. When sCurrentStage is 11 (already incremented after a
	 * win) and the enemy has lost, a new card is offered once first, and selection waits for a
	 * later call.
	 */
	Runnable mUnitSelRunnable = new Runnable() {
		@Override
		public void run() {
			if (mAnimalLayer != null && mState != GameSceneState.GAME_PAUSE) {
				mAnimalLayer.clearEntityModifiers();
			}
			if (GameActivity.sCurrentStage == 11 && mEnemy != null && mEnemy.lost() && !mStageCompleteDlg.isNewCardPoped()) {
				mStageCompleteDlg.popNewCard(AppContext.getActivity().mUnitSelectScene);
				return;
			}
			GameActivity.sSoundPlayer.pauseBGMusic();
			mGameActivity.mUnitSelectScene.setupUnitSelectScene();
		}
	};
	/**
	 * Sets GAME_PAUSE even when the scene has changed, but only removes touch areas and shows the
	 * pause dialog and ad while the game scene is on screen.
	 */
	Runnable mPauseRunnable = new Runnable() {
		@Override
		public void run() {
			mState = GameSceneState.GAME_PAUSE;

			if (mGameActivity.getEngine().getScene() == GameActivity.mGameScene) {
				clearTouchAreas();
				// this will display game pause dlg
				mGamePauseDlg.setupGamePauseMenu();
				mGameActivity.CheckAndShowAD();
			}
		}
	};

	/**
	 * Posted after the UI slide-in when the guide applies; onSceneTouchEvent hides this step on
	 * the next touch, and updateGameScene hides it at 12 seconds.
	 */
	Runnable mShowStopeGuide = new Runnable() {
		@Override
		public void run() {
			Guide.showGuide(Guide.STEP.GAME_STOPE);
		}
	};
}
