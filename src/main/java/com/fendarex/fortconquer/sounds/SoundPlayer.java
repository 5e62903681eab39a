/*
 * Loads the game's sound effects into an array indexed by the int constants below and two looping
 * music tracks, then plays them only while the matching enable flag is set. Both flags start
 * false, so nothing plays until setSoundEnabled or setMusicEnabled is called. switchBGMusic points
 * the static mSoundGameBg at the war track when the engine shows the game or arena scene and at
 * the title track otherwise. The pause, play and stop music methods each call it first, so they
 * always act on the track for the current scene.
 */
package com.fendarex.fortconquer.sounds;

import android.util.Log;

import com.fendarex.fortconquer.GameActivity;

import java.io.IOException;

import org.anddev.andengine.audio.music.Music;
import org.anddev.andengine.audio.music.MusicFactory;
import org.anddev.andengine.audio.sound.Sound;
import org.anddev.andengine.audio.sound.SoundFactory;

public class SoundPlayer {

	private static final String TAG = "SoundPlayer";


	/**
	 * Declared apart from the other ids, but it fills slot 18 of mSoundsPool like the rest.
	 */
	public static final int DRAGON_DIE = 18;
	/**
	 * Length of mSoundsPool, so the array has slots 0 through 24.
	 */
	public static final int SOUND_ID_MAX = 25;


	/**
	 * Defaults to false, so music stays off until setMusicEnabled(true).
	 */
	private boolean mIsMusicOn;

	/**
	 * Defaults to false, so playSound does nothing until setSoundEnabled(true).
	 */
	private boolean mIsSoundOn;

	// sound play object
	public Sound[] mSoundsPool;
	
	public Music mSoundGameTitle;
	public Music mSoundGameWar;
	/**
	 * Static and shared by every instance. It holds whichever of the title or war track
	 * switchBGMusic last chose, and stays null until switchBGMusic first runs.
	 */
	public static Music mSoundGameBg;
	
	public static final int BUTTON = 0;
    public static final int COIN = 1;
	public static final int LEVEL_PASS = 2;
    public static final int LEVEL_FAIL = 3;
    public static final int WIND_ATTACK = 4;
    public static final int FIRE_ATTACK = 5;
    public static final int LIGHT_ATTACK = 6;
    public static final int ICE_ATTACK = 7;
    public static final int EARTH_ATTACK = 8;
    public static final int POISON_ATTACK = 9;
    
    public static final int EVOLVE = 10;
    public static final int SELECTED = 11;
    public static final int FORT_RUIN = 12;
    public static final int SCENE_CHANGE = 13;

    public static final int HOLY_FIRE = 14;
    public static final int FIRE_EXPLODE = 15;
    public static final int BIPED_DIE = 16;
    public static final int QUAD_DIE = 17;
    
    public static final int LOGO = 20;
    public static final int WAVE_HORN = 19;
    public static final int STAGE_START = 21;
    
    public static final int FORT_EXPLODE = 22;
    
    public static final int DLG_OK = 23;
    public static final int DLG_CANCEL = 24;

	// global objects' references
	protected GameActivity mGame;

	/**
	 * @param game
	 */
	public SoundPlayer(final GameActivity game) {
		// Kept so switchBGMusic can read the engine's current scene.
		mGame = game;

		try {
			
			// Slots are filled in order. If one load throws, every later slot and both music
			// fields stay null.
			mSoundsPool = new Sound[SOUND_ID_MAX];
			this.mSoundsPool[BUTTON] = SoundFactory.createSoundFromAsset(game.getEngine().getSoundManager(), game, "mfx/3button.ogg");
			this.mSoundsPool[COIN] = SoundFactory.createSoundFromAsset(game.getEngine().getSoundManager(), game, "mfx/6coin.ogg");
			this.mSoundsPool[LEVEL_PASS] = SoundFactory.createSoundFromAsset(game.getEngine().getSoundManager(), game, "mfx/sound_pass_3.2.ogg");
			this.mSoundsPool[LEVEL_FAIL] = SoundFactory.createSoundFromAsset(game.getEngine().getSoundManager(), game, "mfx/sound_fail_3.3.ogg");
			this.mSoundsPool[WIND_ATTACK] = SoundFactory.createSoundFromAsset(game.getEngine().getSoundManager(), game, "mfx/1-1wind.ogg");
			// Only the attack effects and FORT_EXPLODE are turned down to 0.6. All other effects
			// keep the factory volume.
			this.mSoundsPool[WIND_ATTACK].setVolume(0.6f);
			this.mSoundsPool[FIRE_ATTACK] = SoundFactory.createSoundFromAsset(game.getEngine().getSoundManager(), game, "mfx/1-2fire.ogg");
			this.mSoundsPool[FIRE_ATTACK].setVolume(0.6f);
			this.mSoundsPool[LIGHT_ATTACK] = SoundFactory.createSoundFromAsset(game.getEngine().getSoundManager(), game, "mfx/1-3light.ogg");
			this.mSoundsPool[LIGHT_ATTACK].setVolume(0.6f);
			this.mSoundsPool[EARTH_ATTACK] = SoundFactory.createSoundFromAsset(game.getEngine().getSoundManager(), game, "mfx/1-5earth.ogg");
			this.mSoundsPool[EARTH_ATTACK].setVolume(0.6f);
			this.mSoundsPool[ICE_ATTACK] = SoundFactory.createSoundFromAsset(game.getEngine().getSoundManager(), game, "mfx/1-4ice.ogg");
			this.mSoundsPool[ICE_ATTACK].setVolume(0.6f);
			this.mSoundsPool[POISON_ATTACK] = SoundFactory.createSoundFromAsset(game.getEngine().getSoundManager(), game, "mfx/1-6poison.ogg");
			this.mSoundsPool[POISON_ATTACK].setVolume(0.6f);
			this.mSoundsPool[EVOLVE] = SoundFactory.createSoundFromAsset(game.getEngine().getSoundManager(), game, "mfx/2evolve.ogg");
			this.mSoundsPool[SELECTED] = SoundFactory.createSoundFromAsset(game.getEngine().getSoundManager(), game, "mfx/3selected.ogg");
			this.mSoundsPool[FORT_RUIN] = SoundFactory.createSoundFromAsset(game.getEngine().getSoundManager(), game, "mfx/4fort_ruin.ogg");
			this.mSoundsPool[SCENE_CHANGE] = SoundFactory.createSoundFromAsset(game.getEngine().getSoundManager(), game, "mfx/5scene.ogg");
			this.mSoundsPool[HOLY_FIRE] = SoundFactory.createSoundFromAsset(game.getEngine().getSoundManager(), game, "mfx/8fire_fly.ogg");
			this.mSoundsPool[FIRE_EXPLODE] = SoundFactory.createSoundFromAsset(game.getEngine().getSoundManager(), game, "mfx/8fire_explode.ogg");
			this.mSoundsPool[BIPED_DIE] = SoundFactory.createSoundFromAsset(game.getEngine().getSoundManager(), game, "mfx/9-1biped_die.ogg");
			this.mSoundsPool[QUAD_DIE] = SoundFactory.createSoundFromAsset(game.getEngine().getSoundManager(), game, "mfx/9-2quad_die.ogg");
			this.mSoundsPool[DRAGON_DIE] = SoundFactory.createSoundFromAsset(game.getEngine().getSoundManager(), game, "mfx/9-3dragon_die.ogg");
			this.mSoundsPool[LOGO] = SoundFactory.createSoundFromAsset(game.getEngine().getSoundManager(), game, "mfx/droidhen_logo.ogg");
			this.mSoundsPool[WAVE_HORN] = SoundFactory.createSoundFromAsset(game.getEngine().getSoundManager(), game, "mfx/10horn.ogg");
			this.mSoundsPool[STAGE_START] = SoundFactory.createSoundFromAsset(game.getEngine().getSoundManager(), game, "mfx/sound_stage_start.ogg");
			this.mSoundsPool[FORT_EXPLODE] = SoundFactory.createSoundFromAsset(game.getEngine().getSoundManager(), game, "mfx/sound_bomb_4.6.ogg");            
			this.mSoundsPool[FORT_EXPLODE].setVolume(0.6f);
			
			this.mSoundsPool[DLG_OK] = SoundFactory.createSoundFromAsset(game.getEngine().getSoundManager(), game, "mfx/dlg_ok.ogg");
			this.mSoundsPool[DLG_CANCEL] = SoundFactory.createSoundFromAsset(game.getEngine().getSoundManager(), game, "mfx/dlg_cancel.ogg");

			mSoundGameWar = MusicFactory.createMusicFromAsset(game.getEngine().getMusicManager(), game, "mfx/bg_snow.ogg"); 
			if(mSoundGameWar != null) {
				// An Android MediaPlayer must be prepared again after stop before it can start, so
				// each track is left stopped but ready for play.
				mSoundGameWar.stop();
				mSoundGameWar.getMediaPlayer().prepare();
				mSoundGameWar.setLooping(true);				
			}
			
			mSoundGameTitle = MusicFactory.createMusicFromAsset(game.getEngine().getMusicManager(), game, "mfx/bg_title.ogg"); 
			if(mSoundGameTitle != null) {
				mSoundGameTitle.stop();
				mSoundGameTitle.getMediaPlayer().prepare();
				mSoundGameTitle.setLooping(true);				
			}

		} catch (final IllegalStateException e) {
			e.printStackTrace();
		} catch (final IOException e) {
			e.printStackTrace();
		}

	}

	public boolean isMusicEnabled() {		
		Log.i(TAG, "mIsMusicOn = " + mIsMusicOn);
		return this.mIsMusicOn;
	}

	/**
	 * @return current sound status
	 */
	public boolean isSoundEnabled() {
		return this.mIsSoundOn;
	}

	/**
	 * Switching first makes the pause hit the current scene's track. A track that is not playing
	 * is left alone.
	 */
	public void pauseBGMusic() {
		switchBGMusic();
		if (mSoundGameBg != null && mSoundGameBg.isPlaying()) {
			mSoundGameBg.pause();
		}
	}

	public void playBGMusic() {
		// Stops the old track before switching, so leaving a scene silences the music that was
		// playing.
		if(mSoundGameBg != null){
			mSoundGameBg.stop();
		}

		switchBGMusic();

		// With music on and the activity focused, the newly chosen track is stopped too, so the
		// prepare below runs on a stopped player.
		if (mSoundGameBg != null && isMusicEnabled() && GameActivity.bHasFocus) {
			mSoundGameBg.stop();
		}

		try {
			// When music is off, the chosen track just stays stopped.
			if(isMusicEnabled()){
				mSoundGameBg.getMediaPlayer().prepare();
				mSoundGameBg.play();
				mSoundGameBg.setLooping(true);					
			}
		} catch (final IllegalStateException e) {
			e.printStackTrace();
		} catch (final IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * @param index
	 */
	public void playSound(final int index) {
		// A loop count of 0 skips setLoopCount, so any count set earlier on that slot still
		// applies.
		this.playSound(index, 0);
	}

	/**
	 * @param index
	 * @param loopTimes
	 */
	public void playSound(final int index, final int loopTimes) {
		if (index <= SOUND_ID_MAX) {
			// check if sound option is on
			if (this.mIsSoundOn) {
				// Only positive counts are applied, and the count stays on that Sound for later
				// plays.
				if (loopTimes > 0) {
					this.mSoundsPool[index].setLoopCount(loopTimes);
				}
				this.mSoundsPool[index].play();
			}
		}
	}

	/**
	 * @param index
	 * @param isLoop
	 */
	public void playSound(final int index, final boolean isLoop) {
		if (index <= SOUND_ID_MAX) {
			// check if sound option is on
			if (this.mIsSoundOn) {
				// The looping state stays on the slot for later plays as well.
				this.mSoundsPool[index].setLooping(isLoop);
				this.mSoundsPool[index].play();
			}
		}
	}

	/**
	 * @param index
	 * @param loopCount
	 */
	public void setLoopCount(final int index, int loopCount) {
		if (index <= SOUND_ID_MAX) {
			// Applies whether or not sounds are enabled.
			this.mSoundsPool[index].setLoopCount(loopCount);
		}
	}

	/**
	 * @param status
	 */
	public void setMusicEnabled(final boolean status) {
		mIsMusicOn = status;
		Log.i(TAG, "mIsMusicOn = " + mIsMusicOn);
	}

	/**
	 * @param status
	 */
	public void setSoundEnabled(final boolean status) {
		this.mIsSoundOn = status;
	}

	/**
	 * stop all sounds of game
	 */
	public void stopAllSounds() {
		// The null check skips slots that failed to load.
		for (int index = 0; index < SOUND_ID_MAX; index++) {
			if ( mSoundsPool[index] != null) {
				mSoundsPool[index].stop();
			}			
		}
	}

	public void stopBGMusic() {
		switchBGMusic();
		if (mSoundGameBg != null) {
			mSoundGameBg.stop();
		}
	}

	/**
	 * @param index
	 */
	public void stopSound(final int index) {
		if (index <= SOUND_ID_MAX) {
			// Stops the sound whether or not sounds are enabled.
			mSoundsPool[index].stop();
		}
	}
	
	public void switchBGMusic() {
		// For example, while the game scene or arena scene is shown, mSoundGameBg becomes the war
		// track. For any other scene it becomes the title track.
		if (mGame.getEngine().getScene() != GameActivity.mGameScene &&
				mGame.getEngine().getScene() != GameActivity.mArenaScene) {
			 // Use the Music mSoundGameTitle
			mSoundGameBg = mSoundGameTitle;
			} else {
				// Use the Music mSoundGameWar
				mSoundGameBg = mSoundGameWar;
			}
	}


}
