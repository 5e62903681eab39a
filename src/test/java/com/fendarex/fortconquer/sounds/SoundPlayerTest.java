/*
 * Robolectric test that the start menu's music and sound switches work. Turning music off stops
 * the title track and saves the choice, and turning it on restarts the track. Sound is then
 * switched off and the test plays into a stage by fixed taps. Once the game scene's background
 * track is the war track and it plays, the title track and every pooled sound effect must be
 * silent.
 */
package com.fendarex.fortconquer.sounds;

import static com.fendarex.fortconquer.GameHarness.*;
import static org.junit.Assert.*;

import com.fendarex.fortconquer.CCPrefs;
import com.fendarex.fortconquer.GameActivity;

import java.util.concurrent.Callable;

import org.anddev.andengine.audio.sound.Sound;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SoundPlayerTest {
	/** The start menu's switches: music stops and starts again; with sound off no effect plays up to a stage, whose war track plays. */
	@Test
	public void soundAndMusicFollowTheSwitches() throws Exception {
		startGame();
		CCPrefs.saveInt(game, "guide_input", 1);
		CCPrefs.saveInt(game, "guide_step", 16);
		final SoundPlayer sp = GameActivity.sSoundPlayer;
		assertTrue(sp.mSoundGameTitle.isPlaying());
		tapOn(GameActivity.mStartMenuScene, "mBtnMusicSprite");
		assertFalse(sp.mSoundGameTitle.isPlaying());
		assertFalse(CCPrefs.isMusicEnabled(game));
		tapOn(GameActivity.mStartMenuScene, "mBtnMusicSprite");
		assertTrue(sp.mSoundGameTitle.isPlaying());
		tapOn(GameActivity.mStartMenuScene, "mBtnSoundSprite");
		assertFalse(CCPrefs.isSoundEnabled(game));
		// Clears anything already playing, so the checks below only see sounds started later.
		sp.stopAllSounds();

		// The taps leave the start menu for Status, then Unit Select, then choose a card and press
		// Start.
		tap(400, 340);
		waitForScene(GameActivity.mStatusScene, 10);
		tapOn(GameActivity.mStatusScene, "msBtnL");
		waitForScene(game.mUnitSelectScene, 10);
		tap(98, 145);
		tap(740, 440);
		waitForScene(GameActivity.mGameScene, 10);
		// The check passes only once the shared background-track field points at the war track and
		// that track is playing.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return SoundPlayer.mSoundGameBg == sp.mSoundGameWar && sp.mSoundGameWar.isPlaying();
			}
		}, 10);
		assertFalse(sp.mSoundGameTitle.isPlaying());
		for (Sound s : sp.mSoundsPool)
			assertFalse(s != null && s.isPlaying());
	}
}
