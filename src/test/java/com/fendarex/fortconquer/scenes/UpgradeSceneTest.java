/*
 * Robolectric tests of the Upgrade scene, reached through Unit Select's upgrade button. text(i)
 * reads the scene's label array by index: 0 to 4 cover the wall, 6 to 9 the stope. upgrade taps a
 * button and then the dialog's OK. The tests check each cost. The wall costs coins and the stope
 * costs crystals, and too few of either opens the coin store. Levels are saved in CCPrefs, and an
 * upgrade whose required stage is not reached does nothing.
 */
package com.fendarex.fortconquer.scenes;

import static com.fendarex.fortconquer.GameHarness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.KeyEvent;

import com.fendarex.fortconquer.CCPrefs;
import com.fendarex.fortconquer.GameActivity;
import com.fendarex.fortconquer.units.Player;

import org.anddev.andengine.entity.text.ChangeableText;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UpgradeSceneTest {
	private UpgradeScene up;

	private void goToUpgrade() throws Exception {
		tapOn(GameActivity.mStatusScene, "msBtnL");
		tapOn(game.mUnitSelectScene, "msBtnUpgrade");
		up = game.mUpgradeScene;
		// The scene switch is checked at once, with no wait.
		assertSame(up, GameActivity.sCurrentScene);
	}

	private ChangeableText text(int i) throws Exception {
		return ((ChangeableText[]) field(up, "sTexts"))[i];
	}

	/** Taps the button and the dialog's OK. */
	private void upgrade(String button) throws Exception {
		tapOn(up, button);
		tap(485, 335);
	}

	@Test
	public void wallCostsCoinsAndStopeCrystalsElseTheCoinStoreOpens() throws Exception {
		goToStatus();
		goToUpgrade();
		assertEquals("Lv.1", text(0).getText());
		assertEquals("1000", text(4).getText());
		upgrade("sBtnWall");
		// The new player's 1000 coins pay the 1000 price exactly, leaving 0.
		assertEquals(0, Player.getCoins());
		assertEquals(2, CCPrefs.getSafeInt(game, CCPrefs.FORT_LEVEL));
		assertEquals("Lv.2", text(0).getText());
		assertEquals("HP 3500", text(1).getText());
		assertEquals("Next: HP 4000", text(2).getText());
		assertEquals("1200", text(4).getText());
		// The next price of 1200 is more than the 0 coins left, and its label's green channel
		// drops to 0.
		assertEquals(0, text(4).getGreen(), 0);
		upgrade("sBtnWall");
		assertSame(game.mCoinStoreScene, GameActivity.sCurrentScene);
		// A failed upgrade leaves the saved fort level at 2.
		assertEquals(2, CCPrefs.getSafeInt(game, CCPrefs.FORT_LEVEL));
		backTo(up);
		// The stope's price is 10 crystals, and the player has none yet.
		assertEquals("10", text(9).getText());
		upgrade("sBtnStope");
		assertSame(game.mCoinStoreScene, GameActivity.sCurrentScene);
		assertEquals(1, CCPrefs.getSafeInt(game, CCPrefs.MINERAL_LEVEL));
		backTo(up);
		Player.changeCrystals(10);
		upgrade("sBtnStope");
		// 10 crystals minus the price of 10 leaves 0.
		assertEquals(0, Player.getCrystals());
		assertEquals(2, CCPrefs.getSafeInt(game, CCPrefs.MINERAL_LEVEL));
		assertEquals("70 Stones/Min", text(6).getText());
		// Back first closes an open dialog, then leaves.
		tapOn(up, "sBtnWall");
		key(KeyEvent.KEYCODE_BACK);
		assertSame(up, GameActivity.sCurrentScene);
		// A second Back, with no dialog open, leaves for Unit Select.
		backTo(game.mUnitSelectScene);
	}

	@Test
	public void upgradesWaitForTheStageTheyRequire() throws Exception {
		goToStatus();
		CCPrefs.setSafeInt(game, CCPrefs.FORT_LEVEL, 10);
		CCPrefs.setSafeInt(game, CCPrefs.MINERAL_LEVEL, 5);
		Player.changeCrystals(100);
		// The levels are written to prefs, then reloaded so Player sees them before the scene
		// reads them.
		Player.loadPrefs();
		goToUpgrade();
		assertEquals("Requires stage 5", text(2).getText());
		assertEquals("Requires stage 10", text(7).getText());
		upgrade("sBtnWall");
		upgrade("sBtnStope");
		// Neither tap upgrades anything: the crystals and the fort level are unchanged.
		assertSame(up, GameActivity.sCurrentScene);
		assertEquals(100, Player.getCrystals());
		assertEquals(10, CCPrefs.getSafeInt(game, CCPrefs.FORT_LEVEL));
	}
}
