/*
 * Pause overlay for the battle scene, placed in GameScene's HUD with a pause title and two
 * buttons, Quit and Resume. setupGamePauseMenu mutes sound, hides the highlights, freezes the mine
 * sprite, attaches the dialog and routes HUD scene touches to it. The touch handler tracks one
 * pressed button from press to release and calls onClick only when the release stays inside it.
 * Both actions call clear, which detaches the dialog and gives the HUD's touch handling back to
 * the game scene.
 */
package com.fendarex.fortconquer.scenes;

import com.fendarex.andplugin.ComposedAnimatedSprite;
import com.fendarex.andplugin.PlistComposedTextureRegion;
import com.fendarex.andplugin.PlistTextureRegion;
import com.fendarex.andplugin.PlistTextureRegionFactory;
import com.fendarex.fortconquer.GameActivity;
import com.fendarex.fortconquer.layer.GameDlg;

import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.input.touch.TouchEvent;

public class GamePauseDlg extends GameDlg implements Scene.IOnSceneTouchListener
{
	private Sprite sLPause, sLResume, sLQuit;
	protected PlistTextureRegion rLPause;
	protected PlistComposedTextureRegion rBtn;
	private PlistTextureRegion rLResume, rLQuit;
	/**
	 * btnChosen holds the button pressed by the current gesture, or null.
	 */
	private ComposedAnimatedSprite sBtnResume, sBtnQuit, btnChosen = null;

	protected GameScene mGameScene;

	public GamePauseDlg(GameScene gameScene){
		this.mGameScene = gameScene;
		init();
	}
	
	@Override
	protected void initRegion( )
	{
		super.initRegion();
		rBtn = PlistTextureRegionFactory.createComposedFromAsset(tGameDlg, new String[]{"pause_btn_up.png","pause_btn_down.png"});
		rLPause = PlistTextureRegionFactory.createFromAsset(tGameDlg, "z_pause.png");
		rLQuit = PlistTextureRegionFactory.createFromAsset(tGameDlg, "z_quit.png");
		rLResume = PlistTextureRegionFactory.createFromAsset(tGameDlg, "z_resume.png");
	}
	
	@Override
	protected void initSprite( )
	{
		sLPause = new Sprite(400 - rLPause.getWidth() / 2, 120, rLPause);
		// Resume sits 30 px right of center and Quit 30 px left of center minus one button width,
		// leaving a 60 px gap between them.
		sBtnResume = new ComposedAnimatedSprite(GameActivity.CAMERA_WIDTH / 2 + 30, GameActivity.CAMERA_HEIGHT / 2, rBtn);
		sBtnQuit = new ComposedAnimatedSprite(GameActivity.CAMERA_WIDTH / 2 - 30 - rBtn.getTileWidth(), sBtnResume.getY(), rBtn.deepCopy());
		// Each label is centered on its button using the difference in widths and heights.
		sLQuit = new Sprite(sBtnQuit.getX() + (sBtnQuit.getWidth() - rLQuit.getWidth()) / 2, sBtnQuit.getY() + (sBtnQuit.getHeight() - rLQuit.getHeight()) / 2, rLQuit);
		sLResume = new Sprite(sBtnResume.getX() + (sBtnResume.getWidth() - rLResume.getWidth()) / 2, sBtnResume.getY() + (sBtnResume.getHeight() - rLResume.getHeight()) / 2, rLResume);
	}
	
	@Override
	protected void attachEverything( )
	{
		attachChild(sGrayCover);
		attachChild(sLPause);
		attachChild(sBtnQuit);
		attachChild(sBtnResume);
		attachChild(sLQuit);
		attachChild(sLResume);
	}
	
	private ComposedAnimatedSprite getChosenBtn(float touchX, float touchY)
	{
		ComposedAnimatedSprite sTemp;
		// Quit is tested first, so a point inside both boxes picks Quit.
		if(sBtnQuit.contains(touchX, touchY))
			sTemp = sBtnQuit;
		else if(sBtnResume.contains(touchX, touchY))
			sTemp = sBtnResume;
		else
			sTemp = null;
		return sTemp;
	}
	
	private void onClick(ComposedAnimatedSprite btn)
	{
		if(btn == sBtnResume){
			clear();
			// Resuming sets the running state, restarts the music paused by setupGamePauseMenu and
			// lets the mine sprite update again.
			GameScene.mState = GameScene.GameSceneState.GAME_RUNNING;
			GameActivity.sSoundPlayer.playBGMusic();
			mGameScene.mMineSprite.setIgnoreUpdate(false);
			mGameScene.clearUserUnit();
		}
		else if(btn == sBtnQuit){
			clear();
			mGameScene.back();
			// The failed state is set after back() has run.
			GameScene.mState = GameScene.GameSceneState.GAME_FAIL;
		}
	}
	
	@Override
	public boolean onSceneTouchEvent( Scene pScene, TouchEvent pSceneTouchEvent )
	{
		float touchX = pSceneTouchEvent.getX();
		float touchY = pSceneTouchEvent.getY();
		if(pSceneTouchEvent.isActionDown())
		{
			btnChosen = getChosenBtn(touchX, touchY);
			if(btnChosen != null)
			{
				btnChosen.setCurrentTileIndex(1);
			}
		}
		else
		{
			if(btnChosen != null)
			{
				// While the finger is inside the chosen button it shows pressed; sliding out shows
				// it released, and sliding back in presses it again.
				if(btnChosen.contains(touchX, touchY))
				{
					if(pSceneTouchEvent.isActionUp())
					{
						onClick(btnChosen);
					}
					else
					{
						btnChosen.setCurrentTileIndex(1);
					}
				}
				else
				{
					btnChosen.setCurrentTileIndex(0);
				}
				// Every release resets the tile and ends the gesture, inside the button or not.
				if(pSceneTouchEvent.isActionUp())
				{
					btnChosen.setCurrentTileIndex(0);
					btnChosen = null;
				}
			}
		}
		
		return true;
	}
	
	public void clear(){
		this.detachSelf( );
		// Undoes the touch routing from setupGamePauseMenu so the HUD reports touches to the game
		// scene again.
		GameScene.mHUD.setOnSceneTouchListener(mGameScene);
		GameScene.mHUD.registerTouchArea(mGameScene.mMainUIBottomSprite);
		GameScene.mHUD.registerTouchArea(mGameScene.mPauseIconSprite);
		mGameScene.mGameActivity.CheckAndHideAD();
	}
	
	public synchronized void setupGamePauseMenu( )
	{
		GameActivity.sSoundPlayer.pauseBGMusic( );
		GameActivity.sSoundPlayer.stopAllSounds();
		
		mGameScene.mLaneHLSprite.setVisible(false);
		mGameScene.mRadarHLSprite.setVisible(false);
		
		mGameScene.clearUserUnit();
		
		// Detaching first lets the dialog be attached to the HUD again when the menu is reopened.
		this.detachSelf( );
		this.setPosition(0, 0);
		GameScene.mHUD.attachChild(this);
		// Removes the bottom UI's touch area while paused so touches on it do nothing; clear
		// registers it again.
		GameScene.mHUD.unregisterTouchArea(mGameScene.mMainUIBottomSprite);		
		GameScene.mHUD.setOnSceneTouchListener(this);
		
		mGameScene.mMineSprite.setIgnoreUpdate(true);
	}
	
}
