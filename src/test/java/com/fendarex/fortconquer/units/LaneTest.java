package com.fendarex.fortconquer.units;

import static com.fendarex.fortconquer.GameHarness.*;
import static org.junit.Assert.*;

import com.fendarex.fortconquer.GameActivity;
import com.fendarex.fortconquer.scenes.GameScene;
import com.fendarex.fortconquer.units.UnitPart.UnitState;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaneTest {
	/** J23: a unit walks to an enemy in range and fights until it dies; the kill counts, its mineral adds stones; then the unit damages the enemy fort. */
	@Test
	public void unitKillsEnemyCollectsMineralAndHitsTheFort() throws Exception {
		final int[] li = { laneWithEnemy() };
		final GameScene gs = GameActivity.mGameScene;
		final Lane lane = gs.mLanes[li[0]];
		final Unit enemy = lane.mAllUnits.get(0);
		assertFalse(enemy.mbLeftSide);
		// a strong copy of the first card's unit, placed on that lane as GameScene places a dragged card
		final Unit u = game.mPlayer.getChosenCards().get(0).getUnit().deepCopy();
		u.setKeyValues(20000, 400, u.getSpeed());
		game.runOnUpdateThread(new Runnable() {
			public void run() {
				u.setAlive(true);
				u.setPos(70, li[0], lane);
				lane.addUnit(u, 70);
				u.attachToScene(u.getCamp() == 0 ? lane.mBipedLayer : lane.mQuadLayer);
			}
		});
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return enemy.mState == UnitState.UNIT_DEAD;
			}
		}, 20);
		float res = game.mPlayer.getResource();
		assertTrue(u.mPosCol > 70);
		assertEquals(UnitState.UNIT_DEAD, enemy.mState);
		assertFalse(lane.mAllUnits.contains(enemy));
		assertEquals(1, Player.getLastStageKill());
		synchronized (lane) {
			assertEquals(1, lane.mMinerals.size() + lane.mMineralsForRemove.size());
		}
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				synchronized (lane) {
					return lane.mMinerals.isEmpty() && lane.mMineralsForRemove.isEmpty();
				}
			}
		}, 5);
		assertTrue(game.mPlayer.getResource() >= res + 4);

		final Fort fort = gs.mEnemy.getFort();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return fort.getHealth() < fort.getInitHealth();
			}
		}, 20);
		assertTrue(u.mPosCol > 90);
	}

	/** J20: a fireball's explosion kills the enemies within its own reach; one a little further waits for the next fireball. */
	@Test
	public void fireballKillsWithinItsOwnReach() throws Exception {
		final int li = laneWithEnemy();
		final Lane lane = GameActivity.mGameScene.mLanes[li];
		final Unit enemy = lane.mAllUnits.get(0);
		// 8 columns past fireball 2's reach; fireball 3 reaches 10 columns further
		final int col = (int) ((lane.mFireballSprite[2].getX() + lane.mFireballSprite[2].getWidth() - Lane.sCellXStart) / Lane.sCellWidth) + 8;
		game.runOnUpdateThread(new Runnable() {
			public void run() {
				enemy.setPos(col, li, lane);
			}
		});
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return enemy.mPosCol <= col;
			}
		}, 5);
		Player.changeCrystals(10);
		drag(740, 440, 400, 129 + 58 * li);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return lane.mCurrentFireball == 3 && !lane.mFireballExplodeSprite[2].isVisible();
			}
		}, 5);
		assertNotEquals(UnitState.UNIT_DEAD, enemy.mState);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return enemy.mState == UnitState.UNIT_DEAD;
			}
		}, 5);
	}

	/** Stage 1 running: the index of the first lane an enemy has entered. */
	private static int laneWithEnemy() throws Exception {
		startStage(1);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return GameScene.mState == GameScene.GameSceneState.GAME_RUNNING;
			}
		}, 15);
		final GameScene gs = GameActivity.mGameScene;
		final int[] li = new int[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				for (li[0] = 0; li[0] < 5; li[0]++) {
					if (gs.mLanes[li[0]].hasUnit())
						return true;
				}
				return false;
			}
		}, 15);
		return li[0];
	}
}
