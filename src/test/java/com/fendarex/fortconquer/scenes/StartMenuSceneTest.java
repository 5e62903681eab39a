/*
 * Checks the start menu: back pressed during the logo does not close the activity and the menu
 * still follows, while the music and sound buttons switch both the saved pref and the sound
 * player, and back on the menu finishes the activity.
 */
package com.fendarex.fortconquer.scenes;

import static com.fendarex.fortconquer.GameHarness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.fendarex.fortconquer.CCPrefs;
import com.fendarex.fortconquer.GameActivity;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartMenuSceneTest {
	@Test
	public void backDuringLogoIsIgnoredAndStartMenuFollows() throws Exception {
		// The activity is built here instead of by startGame, so the logo scene is still showing
		// when back is pressed.
		prepare();
		controller = Robolectric.buildActivity(GameActivity.class).setup();
		game = controller.get();
		assertTrue(GameActivity.sCurrentScene instanceof LogoScene);
		key(KeyEvent.KEYCODE_BACK);
		assertFalse(game.isFinishing());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return GameActivity.sCurrentScene instanceof StartMenuScene;
			}
		}, 30);
	}

	@Test
	public void musicAndSoundSwitchesFollowThePrefAndBackExits() throws Exception {
		startGame();
		StartMenuScene menu = GameActivity.mStartMenuScene;
		// The first pass taps each switch off and the second pass taps it on again.
		for (boolean on : new boolean[] { false, true }) {
			tapOn(menu, "mBtnMusicSprite");
			assertEquals(on, CCPrefs.isMusicEnabled(game));
			assertEquals(on, GameActivity.sSoundPlayer.isMusicEnabled());
			assertEquals(on, GameActivity.sSoundPlayer.mSoundGameTitle.isPlaying());
			// Tile 0 shows the switch on and tile 1 shows it off.
			assertEquals(on ? 0 : 1, menu.mBtnMusicSprite.getCurrentTileIndex());
			tapOn(menu, "mBtnSoundSprite");
			assertEquals(on, CCPrefs.isSoundEnabled(game));
			assertEquals(on, GameActivity.sSoundPlayer.isSoundEnabled());
			assertEquals(on ? 0 : 1, menu.mBtnSoundSprite.getCurrentTileIndex());
		}
		key(KeyEvent.KEYCODE_BACK);
		assertTrue(game.isFinishing());
	}
}
