/*
 * Builds a scene that shows only the cover background. Through SmartScene.init() it creates a
 * 1024x512 atlas, loads cover_bg.jpg into it at the origin and wraps that region as a sprite
 * background. loadTexture sends the atlas to AppContext, and IsTexturesLoaded reports when it
 * reaches the hardware. No sprites are attached, no touch areas or handlers are registered, and
 * back key presses are consumed.
 */
package com.fendarex.fortconquer.scenes;

import android.view.KeyEvent;

import com.fendarex.andplugin.ComposedAnimatedButton;
import com.fendarex.andplugin.ComposedAnimatedSprite;
import com.fendarex.andplugin.modifier.DelayCallModifier;
import com.fendarex.andplugin.modifier.TriggerModifier;
import com.fendarex.fortconquer.AppContext;
import com.fendarex.fortconquer.GameActivity;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.IEntityModifier;
import org.anddev.andengine.entity.modifier.LoopEntityModifier;
import org.anddev.andengine.entity.modifier.SequenceEntityModifier;
import org.anddev.andengine.entity.scene.background.SpriteBackground;
import org.anddev.andengine.entity.sprite.AnimatedSprite;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.opengl.texture.Texture;
import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.util.modifier.IModifier;

public class LogoSceneTest extends SmartScene {
	private TextureRegion tLogo;
	protected BitmapTextureAtlas mStartBgTexture;
	protected TextureRegion mCoverBgRegion;
	protected SpriteBackground mStartMenuBg;
	private ComposedAnimatedSprite sLine;
	private TriggerModifier mBlock;
	private SequenceEntityModifier mLine, mDHAnimate, mDHText, mGameText,
			mDHLight;
	private LoopEntityModifier mDHTextLight, mGameLight;
	private DelayCallModifier[] mTrigger;
	private Object myTextureRegion;
	/**
	 * Steps an AnimatedSprite to its next tile whenever a modifier carrying this listener
	 * finishes; other entities are ignored.
	 */
	private IEntityModifier.IEntityModifierListener animateListener = new IEntityModifier.IEntityModifierListener(){
		@Override
		public void onModifierFinished(IModifier<IEntity> modifier,
				IEntity entity) {
			if(entity instanceof AnimatedSprite){
				((AnimatedSprite)entity).nextTile();
			}
		}

		@Override
		public void onModifierStarted(IModifier<IEntity> modifier,
				IEntity entity) {
		}
		
	};
	/**
	 * 42 ms per frame, in seconds.
	 */
	private static final float TIME_PER_FRAME = 42f / 1000;
	private static final float LINE_MOVE_SPEED = 2380.9524F;
	private static final float LINE_FADE_SPEED = 4.7619047F;
	private static final float DROIDHEN_TEXT_SHOW_SPEED = 0.85F;
	private static final float LIGHT_FADE_SPEED = 2.9761906F;
	private static final float LIGHT_SHOW_SPEED = 1.4880953F;
	private static final float GAME_TEXT_SHOW_SPEED = 1.4880953F;
	public LogoSceneTest(GameActivity gameActivity) {
		super(gameActivity);
	}

	private Texture mTexture;
	ComposedAnimatedButton mBtnPlaySprite;
	long st = 0;

	/**
	 * Load images to memory
	 * 
	 * 
	 */
	@Override
	public void loadTexture() {
		
		// Only the background atlas is handed to AppContext.
		AppContext
				.loadTextures(new Texture[] { mStartBgTexture });
	}

	@Override
	public boolean IsTexturesLoaded() {
		// False before initTextures creates the atlas, then true once it is on the hardware.
		return mStartBgTexture != null && mStartBgTexture.isLoadedToHardware() ;
	}

	public void animate() {
		sLine.registerEntityModifier(mBlock);
	}

	public void unloadResource() {
		// Releases the background atlas from the engine's texture manager.
		AppContext.getActivity().getEngine().getTextureManager()
		.unloadTextures( mStartBgTexture );
	}

	/**
	 * Load images to engine
	 * 
	 * 
	 */
	@Override
	protected void initTextures() {
		// Created empty; initTextureRegions places the cover image at its origin.
		mStartBgTexture = new BitmapTextureAtlas(1024, 512,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
	}

	/**
	 * Load Sprites
	 * 
	 * 
	 */
	@Override
	protected void initTextureRegions() {
		// Loads cover_bg.jpg into the atlas at (0, 0); the region takes the image's size.
		mCoverBgRegion = BitmapTextureAtlasTextureRegionFactory
		.createFromAsset(mStartBgTexture, mGameActivity
				.getApplicationContext(), "gfx/cover/cover_bg.jpg", 0, 0);
	}

	/**
	 * Set the background
	 * 
	 * 
	 */
	@Override
	protected void createBGAndSprites() {
		// Wraps the cover region in a sprite at (0, 0) and sets it as the scene background.
		mStartMenuBg = new SpriteBackground(new Sprite(0, 0, mCoverBgRegion));
		setBackground(mStartMenuBg);

	}

	/**
	 * Attaches nothing, so the background is all this scene draws.
	 */
	@Override
	protected void attachEverything() {
	}

	/**
	 * Register handle touch
	 * 
	 * 
	 */
	@Override
	protected void registerTouchAreas() {

	}

	/**
	 * Handle callbacks
	 * 
	 * 
	 */
	@Override
	protected void registerHandlers() {

	}

	/**
	 * When click back button
	 * 
	 * 
	 */
	@Override
	public boolean onKeyDown(int pKeyCode, KeyEvent pEvent) {
		// Reports a back key press as handled; any other key event returns false.
		if (pKeyCode == KeyEvent.KEYCODE_BACK
				&& pEvent.getAction() == KeyEvent.ACTION_DOWN) {
			return true;
		}
		return false;
	}

}
