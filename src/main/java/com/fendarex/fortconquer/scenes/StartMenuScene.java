/*
 * Builds the start menu scene: a background plus play, music and sound buttons. initTextures
 * creates the background atlas and the button plist texture, initTextureRegions cuts regions from
 * those fields, and createBGAndSprites builds the sprites from the regions, so the three must run
 * in that order. registerTouchAreas makes the buttons touchable. setupScene routes to
 * backToStartMenu, which starts menu audio, syncs the switch tiles with the stored preferences and
 * switches to this scene. The music and sound buttons flip the stored preference and mirror it
 * into the shared sound player.
 */
package com.fendarex.fortconquer.scenes;

import android.util.Log;
import android.view.KeyEvent;

import com.fendarex.andplugin.ComposedAnimatedButton;
import com.fendarex.andplugin.PlistComposedTextureRegion;
import com.fendarex.andplugin.PlistTexture;
import com.fendarex.andplugin.PlistTextureRegionFactory;
import com.fendarex.fortconquer.AppContext;
import com.fendarex.fortconquer.CCPrefs;
import com.fendarex.fortconquer.GameActivity;

import java.util.ArrayList;

import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.scene.background.SpriteBackground;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.anddev.andengine.opengl.texture.region.TextureRegion;

public class StartMenuScene extends SmartScene implements Scene.IOnSceneTouchListener {

	protected static final String TAG = "StartMenuScene";
	protected SpriteBackground mStartMenuBg;
	protected BitmapTextureAtlas mStartBgTexture;
	protected PlistTexture mStartBtnsTexture;
	
	protected TextureRegion mCoverBgRegion;
	protected PlistComposedTextureRegion mBtnPlayRegion;
	protected PlistComposedTextureRegion mBtnMusicRegion;
	protected PlistComposedTextureRegion mBtnSoundRegion;
	
	protected ComposedAnimatedButton mBtnPlaySprite;
	protected ComposedAnimatedButton mBtnMusicSprite;
	protected ComposedAnimatedButton mBtnSoundSprite;
	
	/**
	 * Tile 0 shows an enabled switch and tile 1 a disabled one. The off tile is set to the same
	 * index, so the button's resting tile matches the preference. Dereferences the button fields,
	 * so it needs createBGAndSprites to have run.
	 */
	protected void updateMusicSwitch(){
		mBtnMusicSprite.setCurrentTileIndex(CCPrefs.isMusicEnabled(mGameActivity) ? 0:1);
		mBtnSoundSprite.setCurrentTileIndex(CCPrefs.isSoundEnabled(mGameActivity) ? 0:1);
		
		mBtnMusicSprite.setOffTileIndex(mBtnMusicSprite.getCurrentTileIndex());
		mBtnSoundSprite.setOffTileIndex(mBtnSoundSprite.getCurrentTileIndex());
	}
	
	/**
	 * With touch area binding on, a touch that starts on a registered button keeps delivering its
	 * move and up events to that button.
	 */
	public StartMenuScene(GameActivity app) {
		super(app);
		setTouchAreaBindingEnabled(true);
		setOnSceneTouchListenerBindingEnabled(true);

	}
	
	/**
	 * Checks only this scene's two textures; the shared tUICommon added in initTextures is not
	 * checked.
	 */
	@Override
	public boolean IsTexturesLoaded() {
		return mStartBgTexture != null && mStartBgTexture.isLoadedToHardware() 
				&& mStartBtnsTexture != null && mStartBtnsTexture.isLoadedToHardware();
	}

	public void backToStartMenu(){
		GameActivity.sSoundPlayer.playSound(0);
		GameActivity.sSoundPlayer.playBGMusic();
		updateMusicSwitch();
		
		switchToScene();
		mGameActivity.CheckAndShowAD();
		
		// The offset is taken from the initial position, not the current one, so repeated calls do
		// not drift: an initial Y of 319 always gives 337.
		if (GameActivity.sBoughtCoin > 0) {
			mBtnPlaySprite.setPosition(mBtnPlaySprite.getInitialX(), 
					mBtnPlaySprite.getInitialY() + 18);
		}
	}
	
	@Override
	protected void attachEverything() {
		
	}

	@Override
	protected void createBGAndSprites() {
		mStartMenuBg = new SpriteBackground(new Sprite(0, 0, mCoverBgRegion));
		setBackground(mStartMenuBg);
		
		// Centres the play button on x = 400, so a 200-wide tile starts at 300. Its action creates
		// the player only if none exists yet, then sets up the status scene.
		mBtnPlaySprite = new ComposedAnimatedButton(400 - mBtnPlayRegion.getTileWidth()/2, 319, 
				mBtnPlayRegion,new Runnable() {@Override public void run() {
					if (mGameActivity.mPlayer == null) {
						mGameActivity.createPlayer();
					}
					GameActivity.mStatusScene.setupScene();
				}});

		mBtnMusicSprite = new ComposedAnimatedButton(680, 16, 
				mBtnMusicRegion, new Runnable() {@Override public void run() {
					// Writes the inverse of the stored flag, then reads it back, so the player and
					// the switch tiles follow whatever the preferences actually hold.
					boolean ret = !CCPrefs.isMusicEnabled(mGameActivity);
					CCPrefs.enableMusic(mGameActivity, ret);
					ret = CCPrefs.isMusicEnabled(mGameActivity);
					Log.i(TAG, "ret = "+ret);
					GameActivity.sSoundPlayer.setMusicEnabled(ret);
					updateMusicSwitch();
					if (GameActivity.sSoundPlayer.isMusicEnabled()) {
						GameActivity.sSoundPlayer.playBGMusic();
					} else {
						GameActivity.sSoundPlayer.stopBGMusic();
					}
				}});
		
		// Sits 60 pixels to the right of the music button at the same height, for example at (740,
		// 16).
		mBtnSoundSprite = new ComposedAnimatedButton(mBtnMusicSprite.getX() + 60,
				mBtnMusicSprite.getY(), mBtnSoundRegion, new Runnable() {@Override public void run() {
					boolean ret = !CCPrefs.isSoundEnabled(mGameActivity);
					CCPrefs.enableSound(mGameActivity, ret);
					ret = CCPrefs.isSoundEnabled(mGameActivity);
					GameActivity.sSoundPlayer.setSoundEnabled(ret);
					updateMusicSwitch();
				}});
		
		// Attaching only draws the buttons; they receive touches once registerTouchAreas has run.
		attachChild(mBtnPlaySprite);
		attachChild(mBtnMusicSprite);
		attachChild(mBtnSoundSprite);
	}

	@Override
	public void initTextureRegions() {
		// AppContext.getLocale() indexes two-entry arrays here and in initTextures, so it must
		// return 0 or 1; index 1 selects the _kr assets. The image goes at the origin of the
		// 1024x512 atlas.
		String [] bgNames = new String[]{"gfx/cover/cover_bg.jpg", "gfx/cover/cover_bg_kr.jpg"};
		mCoverBgRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mStartBgTexture, mGameActivity, 
				bgNames[AppContext.getLocale()] , 0, 0);
		
		mBtnPlayRegion = PlistTextureRegionFactory.createComposedFromAsset(mStartBtnsTexture, 
				new String[]{"cover_btn_start_up.png", "cover_btn_start_down.png"});
		
		mBtnMusicRegion = PlistTextureRegionFactory.createComposedFromAsset(mStartBtnsTexture,
				new String[]{"cover_btn_music_up.png", "cover_btn_music_down.png"});
		
		mBtnSoundRegion = PlistTextureRegionFactory.createComposedFromAsset(mStartBtnsTexture,
				new String[]{"cover_btn_sound_up.png", "cover_btn_sound_down.png"});
	}

	@Override
	public void initTextures() {
		this.mStartBgTexture = new BitmapTextureAtlas(1024, 512, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		
		String [] btnNames = new String[]{"cover_btns.png", "cover_btns_kr.png"};
		String [] plistNames = new String[]{"cover_btns.plist", "cover_btns_kr.plist"};
		this.mStartBtnsTexture = PlistTexture.getPlistTexture(mGameActivity.getAssets(), 
				"gfx/cover/", btnNames[AppContext.getLocale()] , 
				plistNames[AppContext.getLocale()], TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		
		// tUICommon is read at this moment, so UICommonTextureMgr.createTexture must already have
		// run, or a null entry is added.
		mTexturesAL = new ArrayList<>();
		mTexturesAL.add(this.mStartBgTexture);
		mTexturesAL.add(this.mStartBtnsTexture);
		mTexturesAL.add(UICommonTextureMgr.tUICommon);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns false for every key, so the key is not reported as handled.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() != KeyEvent.ACTION_DOWN){
			
		}
		
		return false;
	}

	@Override
	public boolean onSceneTouchEvent(Scene pScene, TouchEvent pSceneTouchEvent) {
		
		// Returns true, marking every scene touch as handled.
		return true;
	}

	@Override
	protected void registerHandlers() {
		setOnSceneTouchListener(this);
	}

	@Override
	protected void registerTouchAreas() {
		registerTouchArea(mBtnPlaySprite);
		registerTouchArea(mBtnMusicSprite);
		registerTouchArea(mBtnSoundSprite);
	}

	@Override
	public void setupScene() {
		backToStartMenu();
	}

}
