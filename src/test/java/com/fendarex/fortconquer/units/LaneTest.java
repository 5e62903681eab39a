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
}
