/*
 * Drives the coin store through touches on its six slots with the SMS purchase stubbed by
 * SMSPurchase.setPaidForTest. The helpers press a slot, release it and wait until any purchase
 * dialog is gone. The first test checks that an unpaid order shows a dialog but credits nothing,
 * while paid orders credit coins or crystals. The second writes the "discount__" prefs, makes
 * DiscountManager reread them, and checks that the badge and the bonus show only while a rate is
 * set and the window is open.
 */
package com.fendarex.fortconquer.scenes;

import static com.fendarex.fortconquer.GameHarness.*;
import static org.junit.Assert.*;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.fendarex.fortconquer.CCPrefs;
import com.fendarex.fortconquer.GameActivity;
import com.fendarex.fortconquer.kits.DiscountManager;
import com.fendarex.fortconquer.units.Player;

import java.util.concurrent.Callable;

import mm.sms.purchasesdk.SMSPurchase;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.text.Text;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CoinStoreSceneTest {
	@After
	public void unpaid() {
		// The paid flag is static and shared, so it is reset after each test.
		SMSPurchase.setPaidForTest(false);
	}

	static void openStore() throws Exception {
		tap(420, 40);
		waitForScene(game.mCoinStoreScene, 10);
	}

	/** Presses slot k and releases at (x, y); returns once any order has been answered. */
	static void press(int k, float x, float y) throws Exception {
		// Slots lie in two columns 370 px apart and three rows 120 px apart; slot 4 is pressed at
		// (484, 258).
		touch(MotionEvent.ACTION_DOWN, 44 + k / 3 * 370 + 70, 113 + k % 3 * 120 + 25);
		touch(MotionEvent.ACTION_UP, x, y);
		pass(0.3);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				// Done when no dialog exists or the latest one is no longer showing.
				return d == null || !d.isShowing();
			}
		}, 10);
	}

	static void buy(int k) throws Exception {
		// Releasing on the pressed point places the order.
		press(k, 44 + k / 3 * 370 + 70, 113 + k % 3 * 120 + 25);
	}

	@Test
	public void storeOrdersSlotItemAndCreditsOnlyPaidOnce() throws Exception {
		goToStatus();
		openStore();
		int coins = Player.getCoins(), crystals = Player.getCrystals();
		// Releasing at (400, 470), away from the slot, orders nothing and opens no dialog.
		press(1, 400, 470);
		assertNull(ShadowDialog.getLatestDialog());
		buy(1);
		assertNotNull(ShadowDialog.getLatestDialog());
		assertEquals(coins, Player.getCoins());
		SMSPurchase.setPaidForTest(true);
		// Slot 1 credits coins and slot 4 credits crystals, each by its mStoreCoins entry.
		buy(1);
		buy(4);
		pass(0.5);
		assertEquals(coins + GameActivity.mStoreCoins[1], CCPrefs.getSafeInt(game, CCPrefs.TOTAL_COIN));
		assertEquals(crystals + GameActivity.mStoreCoins[4], CCPrefs.getSafeInt(game, CCPrefs.TOTAL_CRYSTAL));
	}

	static void discount(int rate, long endSeconds) {
		long now = System.currentTimeMillis();
		// The window starts 100 s ago and ends endSeconds from now, so a negative endSeconds gives
		// a window that has already closed.
		CCPrefs.saveLong(game, "discount__start", now / 1000 - 100);
		CCPrefs.saveLong(game, "discount__end", now / 1000 + endSeconds);
		CCPrefs.saveLong(game, "discount__now", now / 1000);
		CCPrefs.saveLong(game, "discount__local", now);
		CCPrefs.saveInt(game, "discount__rate", rate);
		DiscountManager.getInstance().updateDiscountRate();
	}

	@Test
	public void discountBadgesOnlyInsideWindowWithRate() throws Exception {
		goToStatus();
		CoinStoreScene store = game.mCoinStoreScene;
		discount(20, 100);
		openStore();
		assertTrue(((IEntity) field(store, "msDiscountLayer")).hasParent());
		assertEquals("20%", ((Text[]) field(store, "msTRates"))[0].getText());
		int coins = Player.getCoins();
		SMSPurchase.setPaidForTest(true);
		buy(0);
		// A 20% rate adds a fifth: a 100-coin slot credits 100 * 120 / 100 = 120 coins.
		assertEquals(coins + GameActivity.mStoreCoins[0] * 120 / 100, Player.getCoins());
		// With rate 0 the badge layer stays detached even though the window is still open.
		discount(0, 100);
		key(KeyEvent.KEYCODE_BACK);
		waitForScene(GameActivity.mStatusScene, 10);
		openStore();
		assertFalse(((IEntity) field(store, "msDiscountLayer")).hasParent());
		discount(20, -10);
		key(KeyEvent.KEYCODE_BACK);
		waitForScene(GameActivity.mStatusScene, 10);
		openStore();
		assertFalse(((IEntity) field(store, "msDiscountLayer")).hasParent());
	}
}
