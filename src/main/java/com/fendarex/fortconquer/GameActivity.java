/*
 * Main AndEngine activity: it builds an 800x480 landscape engine, shows the logo scene, then loads
 * every texture, pool and scene on a background thread before switching to the start menu on the
 * update thread. Scenes reach shared game state through its public static fields. Static order()
 * reaches the running activity through sInstance. A purchase goes through requestPurchaseItem,
 * which opens a progress dialog and starts an SMS order or the table-ad gallery. onBillingSuccess
 * credits coins, crystals or the full game, and orderSuccess or orderFailed dismisses the dialog.
 */
package com.fendarex.fortconquer;

import android.app.ProgressDialog;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.fendarex.fortconquer.component.Guide;
import com.fendarex.fortconquer.kits.DeviceInformation;
import com.fendarex.fortconquer.kits.DiscountManager;
import com.fendarex.fortconquer.layer.ComfirmDlg;
import com.fendarex.fortconquer.layer.GameDlg;
import com.fendarex.fortconquer.scenes.ArenaScene;
import com.fendarex.fortconquer.scenes.CoinStoreScene;
import com.fendarex.fortconquer.scenes.GameScene;
import com.fendarex.fortconquer.scenes.GameSceneTextureMgr;
import com.fendarex.fortconquer.scenes.LogoScene;
import com.fendarex.fortconquer.scenes.ShopScene;
import com.fendarex.fortconquer.scenes.SmartScene;
import com.fendarex.fortconquer.scenes.StartMenuScene;
import com.fendarex.fortconquer.scenes.StatusScene;
import com.fendarex.fortconquer.scenes.UICommonTextureMgr;
import com.fendarex.fortconquer.scenes.UnitEvolveScene;
import com.fendarex.fortconquer.scenes.UnitSelectScene;
import com.fendarex.fortconquer.scenes.UpgradeScene;
import com.fendarex.fortconquer.sounds.SoundPlayer;
import com.fendarex.fortconquer.stages.StageData;
import com.fendarex.fortconquer.units.BlankCard;
import com.fendarex.fortconquer.units.Mineral;
import com.fendarex.fortconquer.units.Player;
import com.fendarex.fortconquer.units.UnitMotion;
import com.game.plus.FxService;
import com.game.plus.OrderListener;

import java.util.Arrays;
import java.util.Locale;

import mm.sms.purchasesdk.SMSPurchase;

import org.anddev.andengine.engine.Engine;
import org.anddev.andengine.engine.camera.SmoothCamera;
import org.anddev.andengine.engine.options.EngineOptions;
import org.anddev.andengine.engine.options.EngineOptions.ScreenOrientation;
import org.anddev.andengine.engine.options.resolutionpolicy.RatioResolutionPolicy;
import org.anddev.andengine.entity.scene.Scene;

public class GameActivity extends MtGameActivity implements OrderListener {
	/**
	 * The camera size also fixes the aspect ratio that RatioResolutionPolicy keeps on any screen.
	 */
	public static final int CAMERA_WIDTH = 800;
	public static final int CAMERA_HEIGHT = 480;
	private static final String APP_ID = "300000000000";
	private static final String APP_KEY = "0000000000000000";
	/** Minutes between two "more games" galleries opened after a win. */
	private static final int MORE_GAME_GAP = 30;

	public static SoundPlayer sSoundPlayer;
	/**
	 * Stays 1 until startInitThread sets it to the stage after the last one passed.
	 */
	public static int sCurrentStage = 1;
	public static int sCurrentWorld;
	public static SmartScene sCurrentScene;
	public static GameScene mGameScene;
	public static StatusScene mStatusScene;
	public static StartMenuScene mStartMenuScene;
	public static ArenaScene mArenaScene;
	public static int sBoughtCoin;
	public static int mCurrentScore;
	/**
	 * Index into mStoreItems used by order(); it must be set before order() is called.
	 */
	public static int msgType;

	/** Pay events whose second-confirmation percentage the "twopop" config gives. */
	public static String[] event = { ConstantData.PayDollors, ConstantData.PayScreen };
	/**
	 * Matches event index for index; both entries are 100 until changed.
	 */
	public static int[] twoPopPercent = { 100, 100 };
	/** Coin store items for slots 0 to 5, then the full game (msgType 6). */
	public static String[] mStoreItems = { "30000000000001", "30000000000002", "30000000000003",
			"30000000000004", "30000000000005", "30000000000006", "30000000000007" };
	/**
	 * Slot i here sells the same amount and currency as mStoreItems[i], raised by the percentage
	 * in mPayload.
	 */
	public static String[] mDiscountItems = { "30000000000011", "30000000000012", "30000000000013",
			"30000000000014", "30000000000015", "30000000000016" };
	/**
	 * Amounts for slots 0 to 5; mIsCoins says whether each slot pays coins (true) or crystals
	 * (false).
	 */
	public static int[] mStoreCoins = { 20000, 45000, 80000, 40, 90, 150 };
	public static boolean[] mIsCoins = { true, true, true, false, false, false };

	/**
	 * Set in onLoadEngine; until then order() would hit a null reference.
	 */
	private static GameActivity sInstance;

	public Player mPlayer;
	public StageData mStageData;
	public UnitSelectScene mUnitSelectScene;
	public UpgradeScene mUpgradeScene;
	public UnitEvolveScene mUnitEvolveScene;
	public ShopScene mShopScene;
	public CoinStoreScene mCoinStoreScene;

	private SmoothCamera mCamera;
	private LogoScene mLogoScene;
	private IAPListener mIAPListener;
	private ProgressDialog mProgressDialog;
	private View mAdArea;
	private FxService mFxService;
	/**
	 * Percentage bonus, as a decimal string, from the latest requestPurchaseItem call;
	 * onBillingSuccess reads it.
	 */
	private String mPayload = "0";

	public SmoothCamera getCamera() {
		return mCamera;
	}

	@Override
	public Engine onLoadEngine() {
		sInstance = this;
		AppContext.setActivity(this);
		// Korean when the device language is "ko", otherwise the default locale.
		AppContext.setLocale("ko".equals(Locale.getDefault().getLanguage()) ? UIConstants.KOREAN
				: UIConstants.LOCALE_DEFAULT);
		AppContext.setScaleYMakeup(1f);
		// Starts at the origin with both maximum velocities 1000 and zoom factor 1.
		mCamera = new SmoothCamera(0, 0, CAMERA_WIDTH, CAMERA_HEIGHT, 1000, 1000, 1);
		return new Engine(new EngineOptions(true, ScreenOrientation.LANDSCAPE,
				new RatioResolutionPolicy(CAMERA_WIDTH, CAMERA_HEIGHT), mCamera)
				.setNeedsSound(true).setNeedsMusic(true));
	}

	@Override
	public void onLoadResources() {
		sSoundPlayer = new SoundPlayer(this);
		sSoundPlayer.setMusicEnabled(CCPrefs.isMusicEnabled(this));
		sSoundPlayer.setSoundEnabled(CCPrefs.isSoundEnabled(this));
		sBoughtCoin = CCPrefs.getInt(this, CCPrefs.BOUGHT_COIN, 0);
	}

	@Override
	public Scene onLoadScene() {
		// A new engine has no scene shown and no textures loaded yet.
		SmartScene.sCurrentTexturesAL = null;
		// A new engine has no scene yet, so the static pointer is cleared before the logo scene
		// becomes current.
		sCurrentScene = null;
		mLogoScene = new LogoScene(this);
		mLogoScene.init();
		mLogoScene.loadTexture();
		mLogoScene.animate();
		mLogoScene.switchToScene();
		return mLogoScene;
	}

	@Override
	public void onLoadComplete() {
		// Made here, on the UI thread: its handler needs this thread's looper.
		mFxService = new FxService(this);
		// A dark strip 50 pixels high along the bottom, hidden until CheckAndShowAD; it is made
		// here because content views need the created window.
		mAdArea = new View(this);
		mAdArea.setBackgroundColor(0xff202020);
		mAdArea.setVisibility(View.GONE);
		addContentView(mAdArea, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 50,
				Gravity.BOTTOM));
	}

	/** Loads everything off the update thread, then shows the start menu. */
	public void startInitThread() {
		new Thread() {
			@Override
			public void run() {
				// The order matters: shared textures and regions are loaded before the pools and
				// scenes that use them.
				UICommonTextureMgr.init();
				GameDlg.initTexture();
				ComfirmDlg.initTexture();
				ComfirmDlg.reinit();
				GameSceneTextureMgr.mGameActivity = GameActivity.this;
				GameSceneTextureMgr.initTextures();
				GameSceneTextureMgr.initTextureRegions();
				GameSceneTextureMgr.initUnitTextures();
				GameSceneTextureMgr.createUnitTextureRegions();
				UnitMotion.init(GameActivity.this);
				BlankCard.initPool();
				Mineral.initPool();
				Guide.reinit();
				// The saved count of passed levels plus one; for example, 3 passed gives stage 4,
				// and nothing saved gives stage 1.
				sCurrentStage = CCPrefs.getLevelPassed(GameActivity.this, 0) + 1;
				mGameScene = new GameScene(GameActivity.this);
				mGameScene.init();
				// Built after mGameScene.init(), since the stage data is tied to that scene.
				mStageData = new StageData(mGameScene, sCurrentStage);
				mStartMenuScene = new StartMenuScene(GameActivity.this);
				mStartMenuScene.init();
				mStatusScene = new StatusScene(GameActivity.this);
				mUnitSelectScene = new UnitSelectScene(GameActivity.this);
				mUpgradeScene = new UpgradeScene(GameActivity.this);
				mUnitEvolveScene = new UnitEvolveScene(GameActivity.this);
				mShopScene = new ShopScene(GameActivity.this);
				mCoinStoreScene = new CoinStoreScene(GameActivity.this);
				mArenaScene = new ArenaScene(GameActivity.this);
				DeviceInformation.getDeviceInformation(GameActivity.this);
				DiscountManager.getInstance().updateDiscountRate();
				new ParseAil(GameActivity.this);
				// Runs on this background thread, but IAPHandler is bound to the main looper, so
				// billing reports are handled on the UI thread.
				initPurchase();
				// The scene switch and the logo's resource release go to the engine's update
				// thread, not this one.
				runOnUpdateThread(new Runnable() {
					public void run() {
						mStartMenuScene.setupScene();
						mLogoScene.unloadResource();
					}
				});
			}
		}.start();
	}

	/** First Play press: the saved player, or a new one, with its cards. */
	public void createPlayer() {
		// Saved preferences are loaded first so the new Player and its cards start from the stored
		// state.
		Player.loadPrefs();
		mPlayer = new Player(mGameScene, mStageData);
		mPlayer.genCards();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The current scene may consume the key; otherwise the activity's default handling
		// applies.
		if (sCurrentScene != null && sCurrentScene.onKeyDown(keyCode, event))
			return true;
		return super.onKeyDown(keyCode, event);
	}

	public void CheckAndShowAD() {
		setAdVisible(View.VISIBLE);
	}

	public void CheckAndHideAD() {
		setAdVisible(View.GONE);
	}

	private void setAdVisible(final int visibility) {
		runOnUiThread(new Runnable() {
			public void run() {
				// Before onLoadComplete the strip does not exist, so a show or hide request made
				// then does nothing.
				if (mAdArea != null)
					mAdArea.setVisibility(visibility);
			}
		});
	}

	public void openMoreGameScreen() {
		runOnUiThread(new Runnable() {
			public void run() {
				mFxService.createTableAdView(GameActivity.this);
			}
		});
	}

	public void openMoreGameInterval() {
		// The gallery opens only if at least MORE_GAME_GAP minutes have passed since the saved
		// time, and the time is saved only when it opens.
		if (mFxService.bTableadtimeGap(this, MORE_GAME_GAP)) {
			openMoreGameScreen();
			mFxService.saveTableTimeNow(this);
		}
	}

	private void initPurchase() {
		Looper looper = Looper.getMainLooper();
		mIAPListener = new IAPListener(this, new IAPHandler(looper));
		SMSPurchase.getInstance().setAppInfo(APP_ID, APP_KEY);
		SMSPurchase.getInstance().smsInit(this, mIAPListener);
	}

	public void checkPurchaseSupportted() {
		// Starts billing here if startInitThread has not yet reached initPurchase.
		if (mIAPListener == null)
			initPurchase();
	}

	/** Buys msgType's item (6: the full game). */
	public static void order() {
		sInstance.requestPurchaseItem(mStoreItems[msgType], "0");
	}

	public void requestPurchaseItem(final String itemId, String payload) {
		// Stored before the UI work is posted, so the bonus is known when the billing result
		// arrives.
		mPayload = payload;
		runOnUiThread(new Runnable() {
			public void run() {
				// Indeterminate and left open until hideProgressDialog runs after an order result.
				mProgressDialog = ProgressDialog.show(GameActivity.this, null, "Ordering…", true);
				// 2 shows the promoted games; 1 has no billing of its own and goes by SMS as 0 does.
				if (ParseAil.getInstance() != null && ParseAil.getInstance().getPayType() == 2) {
					mFxService.createTableAdView(GameActivity.this);
				} else {
					SMSPurchase.getInstance().smsOrder(GameActivity.this, itemId, mIAPListener);
				}
			}
		});
	}

	public void hideProgressDialog() {
		runOnUiThread(new Runnable() {
			public void run() {
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
					mProgressDialog = null;
				}
			}
		});
	}

	/** Credits exactly what the paycode sells. */
	public void onBillingSuccess(String paycode) {
		// The full-game item unlocks the game and adds nothing to coins or to sBoughtCoin.
		if (mStoreItems[6].equals(paycode)) {
			CCPrefs.setActFeeGame(this, true);
			return;
		}
		// -1 when paycode is not a store item; 6 cannot occur here because it was handled above.
		int slot = Arrays.asList(mStoreItems).indexOf(paycode);
		int amount = 0;
		// Slots 0 to 5 get the fixed amount; any other paycode is looked up among the discount
		// items.
		if (slot >= 0 && slot < mStoreCoins.length) {
			amount = mStoreCoins[slot];
		} else {
			slot = Arrays.asList(mDiscountItems).indexOf(paycode);
			if (slot < 0)
				return;
			// For example, mDiscountItems[1] with mPayload "50" gives 45000 * 150 / 100 = 67500
			// coins.
			amount = mStoreCoins[slot] * (100 + Integer.parseInt(mPayload)) / 100;
		}
		// The slot, from either list, picks the currency, so a discount item pays the same
		// currency as its store slot.
		if (mIsCoins[slot])
			Player.changeCoins(amount);
		else
			Player.changeCrystals(amount);
		// The running total adds coins and crystals alike and is saved right away.
		sBoughtCoin += amount;
		CCPrefs.saveInt(this, CCPrefs.BOUGHT_COIN, sBoughtCoin);
	}

	/** The table-ad gallery was used or closed: nothing is bought through it. */
	public void orderSuccess() {
		// The gallery itself buys nothing, so only the dialog is dismissed.
		hideProgressDialog();
	}

	public void orderFailed() {
		hideProgressDialog();
	}
}
