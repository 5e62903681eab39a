/*
 * Top bar layer that shows the player's coin and crystal totals and, depending on the screen
 * sequence value passed in, a home button, a close or back button and a row of market, evolve and
 * upgrade tabs. The constructor builds the chosen layout and registers each clickable button as a
 * touch area of the parent scene. Each frame, the displayed totals move toward target values held
 * in static fields. So updateCurText retargets every bar at once, while updateText and onAttached
 * jump straight to the player's current values.
 */
package com.fendarex.fortconquer.component;

import com.fendarex.andplugin.ComposedAnimatedButton;
import com.fendarex.fortconquer.AppContext;
import com.fendarex.fortconquer.GameActivity;
import com.fendarex.fortconquer.layer.Layer;
import com.fendarex.fortconquer.scenes.SmartScene;
import com.fendarex.fortconquer.scenes.UICommonTextureMgr;
import com.fendarex.fortconquer.scenes.UnitSelectScene;
import com.fendarex.fortconquer.units.Player;

import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;

public class CoinBarEntity extends Layer {
	/**
	 * Units per second. Below this pace the display snaps to the target; the same value is also
	 * added to the distance to size each frame's step.
	 */
	public static final int COIN_SPEED = 400;
	public static final int CRYSTAL_SPEED = 10;

	/**
	 * Static, so every bar animates toward the same targets.
	 */
	private static int dst_coin = 0;
	private static int dst_crystal = 0;

	/**
	 * Sets only the targets, leaving the displayed values alone, so the change is animated rather
	 * than jumped.
	 */
	public static void updateCurText() {
		dst_coin = Player.getCoins();
		dst_crystal = Player.getCrystals();
	}

	public interface SEQ {
		public static final int MARKET = 0;
		public static final int EVOLVE = 1;
		public static final int TROOP = 2;
		public static final int UPGRADE = 3;
		public static final int COIN_SHOP = 4;
		public static final int STATUS = 5;
	}

	/**
	 * Displayed values for this bar only; they trail the static targets.
	 */
	private int cur_coin = 0;
	private int cur_crystal = 0;
	private final ChangeableText mCoinText;
	private final ChangeableText mCrystalText;
	private SmartScene parent = null;

	private static final Runnable taskBuyCoin = new Runnable() {
		@Override
		public void run() {
			AppContext.getActivity().mCoinStoreScene.setupScene();
		}
	};

	private final ComposedAnimatedButton mTotalCoinSprite;

	public CoinBarEntity(SmartScene parent, int seq) {
		this.parent = parent;
		// Uses its own copy of the region because the tile index set below differs per layout.
		mTotalCoinSprite = new ComposedAnimatedButton(394, 25, UICommonTextureMgr.rCoinBar.deepCopy(), taskBuyCoin);
		mTotalCoinSprite.setEnableAnimated(false);
		// The last argument is the text capacity, 10 characters.
		mCoinText = new ChangeableText(430, 32, UICommonTextureMgr.fTotalCoin, String.valueOf(Player.getCoins()), 10);
		mCrystalText = new ChangeableText(574, mCoinText.getY(), UICommonTextureMgr.fTotalCoin, String
				.valueOf(Player.getCrystals()), 10);
		if (seq == SEQ.TROOP || seq == SEQ.STATUS) {
			msTopBg = new Sprite(0, 0, UICommonTextureMgr.rBgTop);
			msBtnHome = new ComposedAnimatedButton(710, 16, UICommonTextureMgr.rBtnHome,
					(seq == SEQ.TROOP) ? taskStatus : taskHome);
			attachChild(msTopBg);
			attachChild(msBtnHome);
			mTotalCoinSprite.setCurrentTileIndex(0);
			parent.registerTouchArea(msBtnHome);
		} else {
			msBtnClose = new ComposedAnimatedButton(710, 16, UICommonTextureMgr.rBtnClose, taskClose);
			attachChild(msBtnClose);
			if (seq == SEQ.COIN_SHOP)
				msBtnClose.setClickTask(taskBack);
			mTotalCoinSprite.setCurrentTileIndex(1);
			parent.registerTouchArea(msBtnClose);
			if (seq != SEQ.COIN_SHOP) {
				// Centres the tab background and the buttons vertically around y = 46.
				msTopBg = new Sprite(0, 46 - UICommonTextureMgr.rBgTopTab.getHeight() / 2,
						UICommonTextureMgr.rBgTopTab);
				msBtnMarket = new ComposedAnimatedButton(20, 46 - UICommonTextureMgr.rBtnUpgrade.getHeight() * 0.77f
						/ 2f, UICommonTextureMgr.rBtnMarket, UnitSelectScene.mTaskMarket);
				msBtnEvolve = new ComposedAnimatedButton(msBtnMarket.getX() + 87, msBtnMarket.getY(),
						UICommonTextureMgr.rBtnEvolve, UnitSelectScene.mTaskEvolve);
				// Upgrade sits at evolve.x + 87, so the three tabs are spaced evenly (market x=20,
				// evolve 107, upgrade 194).
				msBtnUpgrade = new ComposedAnimatedButton(2.f * msBtnEvolve.getX() - msBtnMarket.getX(),
						msBtnMarket.getY(), UICommonTextureMgr.rBtnUpgrade, UnitSelectScene.mTaskUpgrade);
				msBtnUpgrade.setScale(0.77f);
				msBtnEvolve.setScale(0.77f);
				msBtnMarket.setScale(0.77f);
				msBtnUpgrade.setScaleY(AppContext.getScaleYMakeup() * 0.77f);
				msBtnEvolve.setScaleY(AppContext.getScaleYMakeup() * 0.77f);
				msBtnMarket.setScaleY(AppContext.getScaleYMakeup() * 0.77f);
				// Scaling from the top-left corner keeps each button's position fixed while it
				// shrinks.
				msBtnUpgrade.setScaleCenter(0f, 0f);
				msBtnEvolve.setScaleCenter(0f, 0f);
				msBtnMarket.setScaleCenter(0f, 0f);
				msBtnBack = new Sprite(0, msBtnUpgrade.getY() - 9, UICommonTextureMgr.rSelectCircle);
				parent.registerTouchArea(msBtnUpgrade);
				parent.registerTouchArea(msBtnEvolve);
				parent.registerTouchArea(msBtnMarket);
				// Puts the highlight circle behind the current tab and stops that tab from taking
				// touches, so the screen already shown can't be reopened.
				switch (seq) {
				case SEQ.UPGRADE:
					msBtnBack.setPosition(msBtnUpgrade.getX() - 9, msBtnBack.getY());
					parent.unregisterTouchArea(msBtnUpgrade);
					break;
				case SEQ.EVOLVE:
					msBtnBack.setPosition(msBtnEvolve.getX() - 9, msBtnBack.getY());
					parent.unregisterTouchArea(msBtnEvolve);
					break;
				case SEQ.MARKET:
					msBtnBack.setPosition(msBtnMarket.getX() - 9, msBtnBack.getY());
					parent.unregisterTouchArea(msBtnMarket);
					break;
				}
				// The background and circle are attached first, so they draw beneath the buttons.
				attachChild(msTopBg);
				attachChild(msBtnBack);
				attachChild(msBtnUpgrade);
				attachChild(msBtnEvolve);
				attachChild(msBtnMarket);
			}
		}
		// The coin shop shows no totals; elsewhere tapping the coin bar opens the coin store.
		if (seq != SEQ.COIN_SHOP) {
			attachChild(mTotalCoinSprite);
			attachChild(mCoinText);
			attachChild(mCrystalText);
			parent.registerTouchArea(mTotalCoinSprite);
		}
	}

	private final static Runnable taskClose = new Runnable() {
		@Override
		public void run() {
			AppContext.getActivity().mUnitSelectScene.setupScene();
		}
	};

	/**
	 * An instance field rather than static because it needs this bar's parent scene.
	 */
	private final Runnable taskBack = new Runnable() {
		@Override
		public void run() {
			parent.back();
		}
	};

	private final static Runnable taskHome = new Runnable() {
		@Override
		public void run() {
			GameActivity.mStartMenuScene.setupScene();
		}
	};

	private final static Runnable taskStatus = new Runnable() {
		@Override
		public void run() {
			GameActivity.mStatusScene.setupScene();

		}
	};

	@Override
	public void onAttached() {
		updateText();
	};

	@Override
	public void onDetached() {
	}

	@Override
	protected void onManagedUpdate(float pSecondsElapsed) {
		if (dst_coin != cur_coin) {
			int distance = Math.abs(dst_coin - cur_coin);
			int dir = (dst_coin - cur_coin) / distance;
			if (distance < COIN_SPEED * pSecondsElapsed)
				cur_coin = dst_coin;
			else
				cur_coin += dir * (1 + (COIN_SPEED + distance) * pSecondsElapsed);
			mCoinText.setText(String.valueOf(cur_coin));
		}
		if (dst_crystal != cur_crystal) {
			int distance = Math.abs(dst_crystal - cur_crystal);
			int dir = (dst_crystal - cur_crystal) / distance;
			if (distance < CRYSTAL_SPEED * pSecondsElapsed)
				cur_crystal = dst_crystal;
			else
				cur_crystal += dir * (1 + (CRYSTAL_SPEED + distance) * pSecondsElapsed);
			mCrystalText.setText(String.valueOf(cur_crystal));
		}
		super.onManagedUpdate(pSecondsElapsed);
	}

	public void updateText() {
		// Sets the target and the displayed value together, so nothing animates afterward.
		cur_coin = dst_coin = Player.getCoins();
		cur_crystal = dst_crystal = Player.getCrystals();
		mCoinText.setText(String.valueOf(cur_coin));
		mCrystalText.setText(String.valueOf(cur_crystal));
	}

	private Sprite msTopBg;
	private Sprite msBtnBack;
	private ComposedAnimatedButton msBtnUpgrade;
	private ComposedAnimatedButton msBtnEvolve;
	private ComposedAnimatedButton msBtnMarket;
	private ComposedAnimatedButton msBtnClose;
	private ComposedAnimatedButton msBtnHome;
}
