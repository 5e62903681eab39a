/*
 * Plays real stages on the engine's update thread and reads the GameScene state, the lanes' unit
 * lists, the camera and the player's stones and crystals. The helpers start a stage, wait for a
 * state or a camera centre, and copy a lane's units under the lane's lock. The tests cover the
 * intro and deploying, scrolling and pausing, an enemy cleared by a fireball, and winning and
 * losing. quit() stops the timer and destroys the activity after each test, since GameScene.mState
 * and the other statics outlive a test.
 */
package com.fendarex.fortconquer.scenes;

import static com.fendarex.fortconquer.GameHarness.*;
import static org.junit.Assert.*;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.fendarex.andplugin.ComposedAnimatedSprite;
import com.fendarex.fortconquer.CCPrefs;
import com.fendarex.fortconquer.GameActivity;
import com.fendarex.fortconquer.scenes.GameScene.GameSceneState;
import com.fendarex.fortconquer.stages.StageData;
import com.fendarex.fortconquer.units.Card;
import com.fendarex.fortconquer.units.Lane;
import com.fendarex.fortconquer.units.Player;
import com.fendarex.fortconquer.units.Unit;
import com.fendarex.fortconquer.units.UnitPart.UnitState;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameSceneTest {
	private GameScene gs;

	/**
	 * GameScene.mState is static and polled for up to the given seconds.
	 */
	private void waitState(final GameSceneState state, double seconds) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return GameScene.mState == state;
			}
		}, seconds);
	}

	/**
	 * Done once the camera's centre x is within 1 px of x.
	 */
	private void waitCamera(final float x) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return Math.abs(gs.mCamera.getCenterX() - x) < 1;
			}
		}, 5);
	}

	/** The stage ends only after 10 s, then its complete dialog shows. */
	private StageCompleteDlg ended(GameSceneState state) throws Exception {
		// The end state can be reached early, but the dialog follows only after more than 10 s of
		// stage time, so up to 15 s more is allowed for it.
		waitState(state, 15);
		assertTrue(StageData.getTotalTime() > 10);
		final StageCompleteDlg dlg = gs.mStageCompleteDlg;
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return dlg.hasParent() && dlg.isVisible();
			}
		}, 15);
		return dlg;
	}

	/**
	 * Skips the intro by waiting for GAME_RUNNING; startStage leaves the stage paused first.
	 */
	private void running(int stage) throws Exception {
		startStage(stage);
		gs = GameActivity.mGameScene;
		waitState(GameSceneState.GAME_RUNNING, 15);
	}

	/** The next test's game must not share the engine statics with a battle still running. */
	@After
	public void quit() {
		game.mStageData.stopTimer();
		controller.pause().stop().destroy();
	}

	@SuppressWarnings("unchecked")
	static List<Unit> units(Lane lane) throws Exception {
		// Copies the lane's private unit list while holding the lane's monitor, so callers iterate
		// a snapshot and not the live list.
		synchronized (lane) {
			return new ArrayList<Unit>((List<Unit>) field(lane, "mAllUnits"));
		}
	}

	/** J18 intro and clock, J19 deploying, J21 scrolling, J24 pause, resume and quit. */
	@Test
	public void introDeployScrollAndPause() throws Exception {
		startStage(1);
		gs = GameActivity.mGameScene;
		// The stage opens paused on its intro, and back starts the battle.
		assertEquals(GameSceneState.GAME_PAUSE, GameScene.mState);
		key(KeyEvent.KEYCODE_BACK);
		waitState(GameSceneState.GAME_RUNNING, 15);
		// in the first battle since launch, a card touched while the main UI slides in is ignored
		touch(MotionEvent.ACTION_DOWN, 274, 440);
		touch(MotionEvent.ACTION_UP, 274, 440);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return StageData.getTotalTime() >= 1;
			}
		}, 5);
		assertSame(gs, GameActivity.sCurrentScene);
		assertFalse(gs.mGamePauseDlg.hasParent());

		// too few stones: the card is greyed and cannot be picked
		final int price = gs.getUnitStoneCost(0);
		assertTrue(game.mPlayer.getResource() < price);
		assertTrue(gs.mDeactiveSprite[0].isVisible());
		drag(274, 440, 300, 245);
		assertEquals(0, gs.mUnitAliveNum[0]);

		drag(600, 200, 400, 200);
		// Each wait allows 5 s for the camera to settle at the expected centre.
		waitCamera(640);
		drag(600, 200, 100, 200);
		waitCamera(800);
		drag(100, 200, 700, 200);
		waitCamera(400);

		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return game.mPlayer.getResource() >= price;
			}
		}, 10);
		float res = game.mPlayer.getResource();
		// Dropping at y = 40, above the lanes, places no unit and spends no stones.
		drag(274, 440, 300, 40);
		assertEquals(0, gs.mUnitAliveNum[0]);
		assertTrue(game.mPlayer.getResource() >= res);
		res = game.mPlayer.getResource();
		touch(MotionEvent.ACTION_DOWN, 274, 440);
		touch(MotionEvent.ACTION_MOVE, 300, 245);
		// Back is ignored while a card is held, and the state stays GAME_RUNNING.
		key(KeyEvent.KEYCODE_BACK); // ignored while a card is dragged
		assertEquals(GameSceneState.GAME_RUNNING, GameScene.mState);
		touch(MotionEvent.ACTION_UP, 300, 245);
		// Dropping at y = 245 places the unit in lane 2, where a left-side unit now stands.
		assertEquals(1, gs.mUnitAliveNum[0]);
		boolean placed = false;
		for (Unit u : units(gs.mLanes[2]))
			placed |= u.mbLeftSide;
		assertTrue(placed);
		// Stones keep growing during the drag, so the cost is checked with 1 stone of slack.
		assertTrue(res - game.mPlayer.getResource() > price - 1);
		assertTrue(gs.mCoolDownSprite[0].isVisible());

		tapOn(gs, "mPauseIconSprite");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return gs.mGamePauseDlg.hasParent();
			}
		}, 5);
		assertEquals(GameSceneState.GAME_PAUSE, GameScene.mState);
		tapOn(gs, "mGamePauseDlg", "sBtnResume");
		assertEquals(GameSceneState.GAME_RUNNING, GameScene.mState);
		assertFalse(gs.mGamePauseDlg.hasParent());
		key(KeyEvent.KEYCODE_BACK);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return gs.mGamePauseDlg.hasParent();
			}
		}, 5);
		tapOn(gs, "mGamePauseDlg", "sBtnQuit");
		waitForScene(game.mUnitSelectScene, 10);
	}

	/** J22 an enemy team enters on the right; J20 the fireball needs crystals, then clears the lane. */
	@Test
	public void enemyArrivesAndFireballClearsTheLane() throws Exception {
		running(1);
		final Unit[] enemy = new Unit[1];
		final int[] lane = new int[1];
		// The inner loop returns on the first unit found, so this is the first unit in the
		// lowest-numbered lane that has one.
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				for (int i = 0; i < 5; i++) {
					for (Unit u : units(gs.mLanes[i])) {
						enemy[0] = u;
						lane[0] = i;
						return true;
					}
				}
				return false;
			}
		}, 15);
		final Unit e = enemy[0];
		final Lane l = gs.mLanes[lane[0]];
		assertFalse(e.mbLeftSide);
		assertTrue(e.mPosCol >= 90);
		// Lanes are 58 px apart from y = 129, so lane 2 is at y = 245.
		float laneY = 129 + 58 * lane[0];

		// bring the enemy into the fireballs' reach near the player's fort
		game.runOnUpdateThread(new Runnable() {
			public void run() {
				e.setPos(10, lane[0], l);
			}
		});
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return e.mPosCol <= 12;
			}
		}, 5);
		// With no crystals the fireball is not cast, and the enemy stays in the lane.
		assertEquals(0, Player.getCrystals());
		drag(740, 440, 400, laneY);
		assertFalse(l.mFireballSprite[0].hasParent());
		assertTrue(units(l).contains(e));

		Player.changeCrystals(10);
		drag(740, 440, 400, laneY);
		// With 10 crystals the cast takes 4, leaving 6.
		assertEquals(6, Player.getCrystals());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return e.mState == UnitState.UNIT_DEAD;
			}
		}, 5);
		assertFalse(units(l).contains(e));
		assertEquals(1, Player.getLastStageKill());
		// the kill earns the enemy's price, shown as the kill bonus when the stage ends
		assertEquals(e.getStoneCost(), Player.getLastStageCoins());
	}

	/** J25 win at stage 10: rewards credited and saved, Next grants the free dragon (race 17). */
	@Test
	public void winningStageTenSavesRewardsAndGrantsTheDragon() throws Exception {
		running(10);
		int coins = Player.getCoins();
		int crystals = Player.getCrystals();
		int cards = game.mPlayer.getAllCards().size();
		// Emptying the enemy fort makes the stage end in GAME_PASS.
		gs.mEnemy.getFort().mHealth = 0;
		final StageCompleteDlg dlg = ended(GameSceneState.GAME_PASS);
		// Title tile 0 is the win title; the losing test sees tile 1.
		assertEquals(0, ((ComposedAnimatedSprite) field(dlg, "sLTitle")).getCurrentTileIndex());
		assertEquals(10, CCPrefs.getLevelPassed(game, 0));
		// Passing stage 10 stores 10 as passed and moves the current stage on to 11.
		assertEquals(11, GameActivity.sCurrentStage);
		assertTrue(Player.getLastStageCoins() > 0);
		assertEquals(coins + Player.getLastStageCoins(), Player.getCoins());
		assertEquals(Player.getCoins(), CCPrefs.getSafeInt(game, CCPrefs.TOTAL_COIN, -1));
		assertTrue(Player.getLastStageCrystals() > 0);
		assertTrue(Player.getCrystals() >= crystals + Player.getLastStageCrystals());

		// Next grants the dragon; the test waits until the dialog's Okay button exists.
		tapOn(dlg, "sBtnR");
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return field(dlg, "sBtnOkay") != null;
			}
		}, 5);
		List<Card> all = game.mPlayer.getAllCards();
		assertEquals(cards + 1, all.size());
		// The dragon is appended after the old cards, and its chest race is 17.
		assertEquals(17, all.get(cards).getUnit().getChestRace());
		assertEquals(cards + 1, CCPrefs.getCardNum(game));
		tapOn(dlg, "sBtnOkay");
		waitForScene(game.mUnitSelectScene, 10);
	}

	/** J25 losing: "game over", nothing passed, Retry goes to the status scene. */
	@Test
	public void losingShowsGameOverAndRetryGoesToStatus() throws Exception {
		running(1);
		// Emptying the player's fort makes the stage end in GAME_FAIL, and nothing is stored as
		// passed.
		game.mPlayer.getFort().mHealth = 0;
		final StageCompleteDlg dlg = ended(GameSceneState.GAME_FAIL);
		assertEquals(1, ((ComposedAnimatedSprite) field(dlg, "sLTitle")).getCurrentTileIndex());
		assertEquals(0, CCPrefs.getLevelPassed(game, 0));
		assertEquals(1, GameActivity.sCurrentStage);
		tapOn(dlg, "sBtnR");
		waitForScene(GameActivity.mStatusScene, 10);
	}
}
