/*
 * Checks through GameHarness that tapping Play on a fresh start menu reaches the status scene with
 * a new player's coins and stage, that Back leads back to the start menu, and that a level passed
 * through CCPrefs sets the current stage when the game starts again.
 */
package com.fendarex.fortconquer;

import static com.fendarex.fortconquer.GameHarness.*;
import static org.junit.Assert.assertEquals;

import android.view.KeyEvent;

import com.fendarex.fortconquer.units.Player;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
	@Test
	public void playShowsStatusWithNewPlayerAndBackReturns() throws Exception {
		startGame();
		// The point (400, 340) is in the game's 800x480 coordinates, and the status scene must
		// come up within 10 seconds.
		tap(400, 340);
		waitForScene(GameActivity.mStatusScene, 10);
		assertEquals(1000, Player.getCoins());
		assertEquals(1, GameActivity.sCurrentStage);
		key(KeyEvent.KEYCODE_BACK);
		waitForScene(GameActivity.mStartMenuScene, 10);
	}

	@Test
	public void savedProgressIsReadBack() throws Exception {
		startGame();
		CCPrefs.setLevelPassed(game, 0, 7);
		// The activity is destroyed before the next startGame, so the stage is read from the saved
		// preferences rather than from the running game.
		controller.pause().stop().destroy();
		startGame();
		// Level 7 stored as passed is expected to give stage 8: the stage after the last one
		// passed.
		assertEquals(8, GameActivity.sCurrentStage);
	}
}
