/*
 * Robolectric tests of the Unit Select scene, driven by taps and by fields read through
 * reflection. goToSelect opens the scene from the Status scene. The first test checks three rules:
 * Start with no card chosen shows a tip and stays, choices stop at the bag size of 3, and the
 * choices are saved to prefs on leaving. The second test unlocks the fourth slot: with 1000 coins
 * the OK button opens the coin store, and with 2500 coins it takes 2000 and turns the slot on.
 */
package com.fendarex.fortconquer.scenes;

import static com.fendarex.fortconquer.GameHarness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.fendarex.fortconquer.CCPrefs;
import com.fendarex.fortconquer.GameActivity;
import com.fendarex.fortconquer.units.Card;
import com.fendarex.fortconquer.units.Player;

import java.util.List;
import java.util.concurrent.Callable;

import org.anddev.andengine.entity.sprite.AnimatedSprite;
import org.anddev.andengine.entity.sprite.Sprite;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UnitSelectSceneTest {
	private UnitSelectScene select;

	/**
	 * Expects the Status scene to be current.
	 */
	private void goToSelect() throws Exception {
		tapOn(GameActivity.mStatusScene, "msBtnL");
		select = game.mUnitSelectScene;
		waitForScene(select, 10);
	}

	@Test
	public void startNeedsACardAndChoicesAreCappedAtTheBag() throws Exception {
		goToStatus();
		goToSelect();
		List<Card> chosen = game.mPlayer.getChosenCards();
		assertEquals(0, chosen.size());
		tapOn(select, "msBtnStart");
		// The tip fades in, so the test waits until its alpha passes 0.5 rather than reading it at
		// once.
		final Sprite tip = (Sprite) field(select, "msTipsNoChoose");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return tip.getAlpha() > 0.5f;
			}
		}, 3);
		assertSame(select, GameActivity.sCurrentScene);
		@SuppressWarnings("unchecked")
		List<Card> cards = (List<Card>) field(select, "mAllCards");
		tapOn(cards.get(0), "mCardFrame");
		// A second tap on the same card does not add it twice.
		tapOn(cards.get(0), "mCardFrame");
		assertEquals(1, chosen.size());
		// Cards 1 to 3 are tapped, but only two more fit: the bag holds 3, so card 3 is refused.
		for (int i = 1; i < 4; i++)
			tapOn(cards.get(i), "mCardFrame");
		assertEquals(3, chosen.size());
		// Leaving saves the chosen cards under CHOSEN_PREFIX + index, so indices 0 to 2 exist and
		// 3 does not.
		backTo(GameActivity.mStatusScene);
		assertNotNull(CCPrefs.getString(game, CCPrefs.CHOSEN_PREFIX + 2));
		assertNull(CCPrefs.getString(game, CCPrefs.CHOSEN_PREFIX + 3));
		goToSelect();
		tapOn(select, "msBtnStart");
		// With cards chosen, Start enters the game scene.
		waitForScene(GameActivity.mGameScene, 10);
	}

	@Test
	public void unlockingASlotCostsCoinsOrOpensTheCoinStore() throws Exception {
		goToStatus();
		goToSelect();
		Object[] slots = (Object[]) field(select, "msCardSlot");
		// Tapping slot index 4 opens no dialog, while index 3 does.
		tapOn(slots[4]);
		assertFalse(select.bIsShowingDialog);
		tapOn(slots[3]);
		assertTrue(select.bIsShowingDialog);
		// Back closes only the dialog and leaves the scene current.
		key(KeyEvent.KEYCODE_BACK);
		assertSame(select, GameActivity.sCurrentScene);
		tapOn(slots[3]);
		// The dialog's OK button, at the same position the Upgrade tests tap.
		tap(485, 335);
		assertSame(game.mCoinStoreScene, GameActivity.sCurrentScene);
		assertEquals(3, game.mPlayer.getBagNumber());
		// With only 1000 coins the unlock fails, so the bag and the coins stay as they were.
		assertEquals(1000, Player.getCoins());
		backTo(select);
		backTo(GameActivity.mStatusScene);
		goToSelect();
		// 1000 + 1500 = 2500 coins; the unlock takes 2000, leaving the 500 checked below.
		Player.changeCoins(1500);
		tapOn(slots[3]);
		tap(485, 335);
		assertEquals(4, game.mPlayer.getBagNumber());
		assertEquals(500, Player.getCoins());
		// Tile 0 is the slot's unlocked frame.
		assertEquals(0, ((AnimatedSprite) slots[3]).getCurrentTileIndex());
	}
}
