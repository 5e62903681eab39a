/*
 * Base game activity that pauses and resumes background music and the game scene as window focus
 * changes. It also reports pause, resume and errors to MobclickAgent analytics. bNeedResumeSound
 * records that pauseBgMusic really paused music that was playing. On regaining focus, music
 * resumes only if it was paused that way and the engine is showing the game scene. Energy restore
 * is handled on both focus loss and focus gain.
 */
package com.fendarex.fortconquer;

import android.os.Bundle;

import com.fendarex.fortconquer.sounds.SoundPlayer;
import com.fendarex.fortconquer.stages.StageData;
import com.umeng.analytics.MobclickAgent;

import org.anddev.andengine.ui.activity.BaseGameActivity;

public abstract class MtGameActivity extends BaseGameActivity
{
	private boolean bNeedResumeSound;
	/**
	 * Static, so every activity shares it; it holds the most recent window focus state.
	 */
	public static boolean bHasFocus = true; //是否焦点落于游戏进程

	@Override
	protected void onCreate(Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		pauseBgMusic(); //1. 游戏暂停背景音乐
		MobclickAgent.onPause(this);
		MobclickAgent.onError(this); 
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onWindowFocusChanged(boolean pHasWindowFocus) {
		super.onWindowFocusChanged(pHasWindowFocus);
		bHasFocus = pHasWindowFocus;
		
		if (!bHasFocus) {
			pauseBgMusic(); //1. 游戏暂停背景音乐
			
			//2. 游戏暂停
			if (GameActivity.mGameScene != null && 
					StageData.mTotalTimeSlot > 0) {
				GameActivity.mGameScene.onPause();
			}
			
			//3. 记录体力更新
			if (GameActivity.mStatusScene != null) {
				GameActivity.mStatusScene.handleEnergyRestore();
			}
		} else {
			//1. 是否恢复背景音乐
			if (this.bNeedResumeSound) {
				this.bNeedResumeSound = false;
				if (SoundPlayer.mSoundGameBg != null &&
						this.getEngine().getScene() == GameActivity.mGameScene) {
 					try {
						SoundPlayer.mSoundGameBg.resume();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					}
				}
			}
			//2. 游戏恢复
			if (GameActivity.mGameScene != null) {
				GameActivity.mGameScene.onResume();
			}
			
			//3. 记录体力更新
			if (GameActivity.mStatusScene != null) {
				GameActivity.mStatusScene.handleEnergyRestore();
			}
		}
	}
	
	protected void pauseBgMusic() {
		if (SoundPlayer.mSoundGameBg != null) {
			if (SoundPlayer.mSoundGameBg.isPlaying()) {
				try {
					SoundPlayer.mSoundGameBg.pause();
					// The flag is set only after pause succeeds; an IllegalStateException leaves
					// it unchanged.
					this.bNeedResumeSound = true;
				} catch (IllegalStateException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
