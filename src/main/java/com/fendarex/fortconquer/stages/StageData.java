/*
 * Times a stage by scheduling TimeUpdater every 100 ms on a java.util.Timer once updateStage
 * resets the counters. Each tick while running advances a tick count and updates the scene. Every
 * tenth tick it turns ticks into whole seconds, runs the wave and team checks, and on even seconds
 * posts mSendUnitTask to the engine's update thread. Several counters are static and shared by all
 * instances.
 */
package com.fendarex.fortconquer.stages;

import com.fendarex.fortconquer.GameActivity;
import com.fendarex.fortconquer.scenes.GameScene;

import java.util.Timer;
import java.util.TimerTask;

import org.anddev.andengine.util.MathUtils;

public class StageData {
	
	protected static int mNextWaveTime;
	protected int mNextTeamTime;		
	protected int mTeamsSent;
	protected static int mTotalTime;
	/**
	 * Counts 100 ms ticks. mTotalTime holds the same time in whole seconds.
	 */
	public static int mTotalTimeSlot;
	protected Timer mStageTimer;	
	protected GameScene mGameScene;
	public int mStage;
	
	/**
	 * The number of waves sent so far
	 */
	protected int mWavesSent;	
	protected TimeUpdater mTimeUpdater;
	
	/**
	 * Runs on the engine update thread through runOnUpdateThread, not on the Timer thread.
	 */
	final Runnable mSendUnitTask = new Runnable() {
		
		@Override
		public void run() {
			if (mGameScene != null && mGameScene.mEnemy != null) {
				mGameScene.mEnemy.sendUnits();
			}
		}
	};
	
	public StageData(GameScene pGameScene, int stage) {
		mGameScene = pGameScene;
		mStage = stage;
		mStageTimer = new Timer();
		mWavesSent = 0;
	}
	
	public static int getTotalTime() {
		return mTotalTime;
	}
	
	public void enemyTeamCheck(int time) {
		if (mGameScene.mEnemy != null) {
			// An exact match is needed, so a team is created only when the check runs at that very
			// second.
			if (time == mNextTeamTime) {
				mGameScene.mEnemy.createATeam(0, null);
				mTeamsSent += 1;
				
				// After a team at second T, the next comes at T plus a random interval, plus 2
				// more for stages 36 to 60 or 1 more for stages 61 to 100.
				mNextTeamTime += MathUtils.random(StageDataConstants.TEAM_INTERVAL_MIN, StageDataConstants.TEAM_INTERVAL_MAX);
				if( mStage > 35 && mStage <= 60) {
					mNextTeamTime += 2;
				}else if( mStage > 60 && mStage <= 100) {
					mNextTeamTime += 1;
				}
			}
		}
	}
	
	public void enemyWaveCheck(int time) {
		if (mGameScene.mEnemy != null) {
			if (time == mNextWaveTime) {
				mGameScene.mEnemy.createAWave();
				mWavesSent += 1;				
				// The integer division grows the gap by 5 s every four waves. After waves 1 to 3
				// the gap is WAVE_INTERVAL, and after waves 4 to 7 it is WAVE_INTERVAL + 5.
				mNextWaveTime += ((mWavesSent / 4) * 5 + StageDataConstants.WAVE_INTERVAL);				
			}
		}
	}
	
	protected void resetStageTimer() {
	
		mWavesSent = 0;
		mTotalTime = 0;
		mTotalTimeSlot = 0;
		mNextWaveTime = StageDataConstants.WAVE_START_TIME;
		mNextTeamTime = StageDataConstants.TEAM_START_TIME;
		
		// Cancels the previous updater so two tasks never tick at once. The same Timer is reused.
		if (mTimeUpdater != null) {
			mTimeUpdater.cancel();
		}
		mTimeUpdater = new TimeUpdater();
		mStageTimer.scheduleAtFixedRate(mTimeUpdater, 100, 100);
	}
	
	public	void stopTimer(){
		mTotalTimeSlot = 0;
		mTotalTime = 0;
		if(mTimeUpdater != null) {
			mTimeUpdater.cancel();
		}
	}
	
	public void updateStage(){
		
		this.resetStageTimer();		
		GameActivity.sSoundPlayer.playBGMusic();
		
	}
	
	class TimeUpdater extends TimerTask {

		@Override
		public void run() {				
			// Pass, fail or a missing scene ends the task. Any other state leaves it scheduled
			// without counting.
			if (mGameScene == null  
					|| GameScene.mState == GameScene.GameSceneState.GAME_PASS 
					|| GameScene.mState == GameScene.GameSceneState.GAME_FAIL) {
				cancel();
				return;
			} else if (GameScene.mState == GameScene.GameSceneState.GAME_RUNNING) {
				mTotalTimeSlot += 1;
				mGameScene.updateGameScene(mTotalTimeSlot);
				
				if(mTotalTimeSlot % 10 == 0) {
					mTotalTime = mTotalTimeSlot/10;
					// In stage 1, waves and units stop after 90 s while time keeps counting.
					if (mStage == 1 && mTotalTime > 90) {
						return;
					}					
					enemyWaveCheck(mTotalTime);
					enemyTeamCheck(mTotalTime);
					if( mTotalTime > 0 && mTotalTime%2 == 0) {
						mGameScene.mGameActivity.runOnUpdateThread(mSendUnitTask);
					}
				}  
			}

		}
		
	}

}
