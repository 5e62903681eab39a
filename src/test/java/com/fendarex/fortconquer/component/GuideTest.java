/*
 * Drives the step-by-step guide under Robolectric by tapping scenes and reading Guide's current
 * step and the saved guide prefs. The first test follows a new player from the start menu through
 * Status into UnitSelect and checks that a step cannot be skipped. It then checks CoverWithHole's
 * hit test after a resize. The second test seeds the prefs as if the first battle were won, then
 * follows Market, the purchase, Evolve and the way back to UnitSelect. Each assertion on the step
 * holds only after the taps made before it.
 */
package com.fendarex.fortconquer.component;

import static com.fendarex.fortconquer.GameHarness.*;
import static org.junit.Assert.*;

import android.view.KeyEvent;

import com.fendarex.fortconquer.CCPrefs;
import com.fendarex.fortconquer.GameActivity;
import com.fendarex.fortconquer.units.Card;

import org.anddev.andengine.entity.Entity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GuideTest {
	/** A new player: the name prompt first, then "go to Local"; the cover swallows taps outside its hole. */
	@Test
	public void newPlayerIsLedStepByStep() throws Exception {
		// startGame leaves the start menu showing, where the tap at (400, 340) leads to Status.
		startGame();
		tap(400, 340);
		waitForScene(GameActivity.mStatusScene, 10);
		assertSame(GameActivity.mStatusScene, Guide.instance.getParent());
		// The first Status visit stores 1 under "guide_input", yet the step stays NOT_START until
		// the player comes back.
		assertEquals(1, CCPrefs.getInt(game, "guide_input", 0));
		assertEquals(Guide.STEP.NOT_START, Guide.getCurrentStep());
		// On this first visit the left button leads nowhere; after 0.3 s Status is still the
		// current scene.
		tapOn(GameActivity.mStatusScene, "msBtnL");
		pass(0.3);
		assertSame(GameActivity.mStatusScene, GameActivity.sCurrentScene);

		// Back to the start menu and in again is what moves the guide on to TO_LOCAL.
		key(KeyEvent.KEYCODE_BACK);
		waitForScene(GameActivity.mStartMenuScene, 10);
		tap(400, 340);
		waitForScene(GameActivity.mStatusScene, 10);
		assertEquals(Guide.STEP.TO_LOCAL, Guide.getCurrentStep());
		tapOn(GameActivity.mStatusScene, "msBtnL");
		waitForScene(game.mUnitSelectScene, 10);
		assertEquals(Guide.STEP.SELECT, Guide.getCurrentStep());
		assertSame(game.mUnitSelectScene, Guide.instance.getParent());
		// only the next step may follow
		assertFalse(Guide.showGuide(Guide.STEP.GAME_DRAG));
		assertEquals(Guide.STEP.SELECT, Guide.getCurrentStep());

		// a cover made wider swallows taps across its whole top strip
		CoverWithHole cover = new CoverWithHole(0, 0, 400, 240, 100, 100, 50, 50);
		// Built 400 by 240, then resized to 800 by 480, so (600, 50) lies outside the built area
		// but inside the resized one.
		cover.setSize(800, 480);
		new Entity(0, 0).attachChild(cover);
		assertTrue(cover.contains(600, 50));
		// (120, 120) falls in the hole, so contains reports false there.
		assertFalse(cover.contains(120, 120));
	}

	/** After the first win: Market, the good under the arrow (equal to a starter card), then Evolve takes three quadrupeds. */
	@Test
	public void boughtGoodIsEvolvedWithTheStarterQuadrupeds() throws Exception {
		startGame();
		// Seeding "guide_input" and "guide_step" before entering Status makes the guide resume
		// after GAME_NEXT, so UnitSelect opens on TO_MARKET.
		CCPrefs.saveInt(game, "guide_input", 1);
		CCPrefs.saveInt(game, "guide_step", Guide.STEP.GAME_NEXT);
		tap(400, 340);
		waitForScene(GameActivity.mStatusScene, 10);
		tapOn(GameActivity.mStatusScene, "msBtnL");
		waitForScene(game.mUnitSelectScene, 10);
		assertEquals(Guide.STEP.TO_MARKET, Guide.getCurrentStep());
		tapOn(game.mUnitSelectScene, "msBtnMarket");
		waitForScene(game.mShopScene, 10);
		assertEquals(Guide.STEP.BUY, Guide.getCurrentStep());
		// Shop slot 6 holds a good whose text matches the player's third starter card.
		Card good = ((Card[]) field(game.mShopScene, "mAllGoods"))[6];
		assertEquals(good.toString(), game.mPlayer.getAllCards().get(2).toString());
		tapOn(good, "mCardFrame");
		// Confirms the purchase, after which the player owns 5 cards and the step is TO_EVOLVE.
		tap(485, 335);
		assertEquals(Guide.STEP.TO_EVOLVE, Guide.getCurrentStep());
		assertEquals(5, game.mPlayer.getAllCards().size());
		tap(144, 45); // the Evolve tab in the guide's hole
		waitForScene(game.mUnitEvolveScene, 10);
		assertEquals(Guide.STEP.EVOLVE_SELECT, Guide.getCurrentStep());
		// Taps three cards in a row at x = 178, 343 and 508 (103 + 165 k + 75 for k = 0, 1, 2),
		// all at y = 197.
		for (int k = 0; k < 3; k++)
			tap(103 + 165 * k + 75, 197);
		assertNotNull(field(game.mUnitEvolveScene, "mSelLimbsCard"));
		assertEquals(Guide.STEP.EVOLVE, Guide.getCurrentStep());
		// Evolving uses up the three chosen cards and adds one new card, so 5 cards become 3.
		tap(701, 429);
		assertEquals(3, game.mPlayer.getAllCards().size());
		// A tap in the middle moves the guide to CLOSE; the close button at (752, 38) then leads
		// back to UnitSelect and GO_FIGHT.
		tap(400, 240);
		assertEquals(Guide.STEP.CLOSE, Guide.getCurrentStep());
		tap(752, 38);
		waitForScene(game.mUnitSelectScene, 10);
		assertEquals(Guide.STEP.GO_FIGHT, Guide.getCurrentStep());
	}
}
