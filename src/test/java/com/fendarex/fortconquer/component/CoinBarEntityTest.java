/*
 * Moves between the status, unit-select, coin store, shop, evolve and upgrade scenes through their
 * top-bar and coin-bar buttons and the Back and Menu keys. After each step it checks which scene
 * GameActivity.sCurrentScene holds. goToStatus starts it with a player who has finished the guide,
 * on the status scene.
 */
package com.fendarex.fortconquer.component;

import static com.fendarex.fortconquer.GameHarness.*;
import static org.junit.Assert.assertSame;

import android.view.KeyEvent;

import com.fendarex.fortconquer.GameActivity;
import com.fendarex.fortconquer.scenes.SmartScene;
import com.fendarex.fortconquer.units.Player;

import java.util.concurrent.Callable;

import org.anddev.andengine.entity.text.ChangeableText;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CoinBarEntityTest {
	private static void shown(SmartScene scene) {
		// assertSame compares identity. tapOn lets 0.1 s pass after the tap, so the scene switch
		// must be done by then.
		assertSame(scene, GameActivity.sCurrentScene);
	}

	@Test
	public void topBarButtonsAndBackKeysMoveBetweenScenes() throws Exception {
		goToStatus();
		SmartScene status = GameActivity.mStatusScene, select = game.mUnitSelectScene, store = game.mCoinStoreScene;
		// 500 is added to a new player's 1000 coins. The top bar's text is expected to read "1500"
		// within 5 s.
		Player.changeCoins(500);
		final ChangeableText coins = (ChangeableText) field(status, "msTopBar", "mCoinText");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return coins.getText().equals("1500");
			}
		}, 5);
		tapOn(status, "msTopBar", "mTotalCoinSprite");
		shown(store);
		tapOn(store, "msTopBar", "msBtnClose");
		shown(status);
		tapOn(status, "msTopBar", "msBtnHome");
		shown(GameActivity.mStartMenuScene);
		// After Home, (400, 340) is the Play tap on the start menu, and it leads back to the
		// status scene.
		tap(400, 340);
		tapOn(status, "msBtnL");
		tapOn(select, "msCoinBar", "msBtnHome");
		shown(status);
		tapOn(status, "msBtnL");
		tapOn(select, "msCoinBar", "mTotalCoinSprite");
		shown(store);
		tapOn(store, "msTopBar", "msBtnClose");
		tapOn(select, "msBtnMarket");
		shown(game.mShopScene);
		tapOn(game.mShopScene, "mCoinBar", "msBtnEvolve");
		shown(game.mUnitEvolveScene);
		tapOn(game.mUnitEvolveScene, "mCoinBar", "msBtnUpgrade");
		shown(game.mUpgradeScene);
		tapOn(game.mUpgradeScene, "sTopBar", "msBtnMarket");
		shown(game.mShopScene);
		key(KeyEvent.KEYCODE_BACK);
		waitForScene(select, 10);
		tapOn(select, "msBtnEvolve");
		// Menu from the evolve scene is expected to return to the unit-select scene, as Back does
		// from the shop.
		key(KeyEvent.KEYCODE_MENU);
		waitForScene(select, 10);
		tapOn(select, "msBtnUpgrade");
		tapOn(game.mUpgradeScene, "sTopBar", "msBtnClose");
		shown(select);
	}
}
