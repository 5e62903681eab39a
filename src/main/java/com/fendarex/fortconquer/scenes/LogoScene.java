/*
 * Plays an opening logo animation over a cover background and then starts the game's init thread.
 * SmartScene.init() runs initTextures, initTextureRegions, createBGAndSprites and attachEverything
 * in that order. So the plist texture and atlas exist before regions are cut from them, and the
 * sprites are placed and attached after that. animate() must come after init: it puts mBlock on
 * sLine, which waits until IsTexturesLoaded holds. Then it registers delayed calls that start each
 * sprite's modifier in turn, plays a sound and finally calls startInitThread.
 */
package com.fendarex.fortconquer.scenes;

import android.view.KeyEvent;

import com.fendarex.andplugin.ComposedAnimatedSprite;
import com.fendarex.andplugin.PlistComposedTextureRegion;
import com.fendarex.andplugin.PlistTexture;
import com.fendarex.andplugin.PlistTextureRegionFactory;
import com.fendarex.andplugin.modifier.DelayCallModifier;
import com.fendarex.andplugin.modifier.TriggerCondition;
import com.fendarex.andplugin.modifier.TriggerModifier;
import com.fendarex.fortconquer.AppContext;
import com.fendarex.fortconquer.GameActivity;

import javax.microedition.khronos.opengles.GL10;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.AlphaModifier;
import org.anddev.andengine.entity.modifier.IEntityModifier;
import org.anddev.andengine.entity.modifier.LoopEntityModifier;
import org.anddev.andengine.entity.modifier.MoveModifier;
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

public class LogoScene extends SmartScene {
	/**
	 * Plist-described texture holding every logo piece; each composed region below is looked up in
	 * it by frame name.
	 */
	private PlistTexture tLogo;
	protected BitmapTextureAtlas mStartBgTexture;
	protected TextureRegion mCoverBgRegion;
	protected SpriteBackground mStartMenuBg;
	private ComposedAnimatedSprite sDH, sDHLight, sLine,
			sDHText, sGameText, sDHTextLight, sGameTextLight;
	private PlistComposedTextureRegion rDHText, rDHTextLight, rLogoLight,
			rLine, rGameText, rDroidhen, rGameLight;
	private TriggerModifier mBlock;
	private SequenceEntityModifier mLine, mDHAnimate, mDHText, mGameText,
			mDHLight;
	private LoopEntityModifier mDHTextLight, mGameLight;
	private DelayCallModifier[] mTrigger;
	/**
	 * Advances an AnimatedSprite one tile each time a modifier carrying this listener finishes;
	 * other entities are left alone.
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
	 * 42 ms per frame, expressed in seconds like every modifier duration here.
	 */
	private static final float TIME_PER_FRAME = 42f / 1000;
	/**
	 * Pixels per second: the line's travel distance divided by this gives its move time in mLine.
	 */
	private static final float LINE_MOVE_SPEED = 2380.9524F;
	/**
	 * Reciprocals of these rates equal the fixed durations in createBGAndSprites: 1/4.7619047 =
	 * 0.21 s for the line fade, 1/0.85 ≈ 1.1765 s for the text fade, 1/1.4880953 = 0.672 s for
	 * fading in, and 1/2.9761906 = 0.336 s for the light fade-out.
	 */
	private static final float LINE_FADE_SPEED = 4.7619047F;
	private static final float DROIDHEN_TEXT_SHOW_SPEED = 0.85F;
	private static final float LIGHT_FADE_SPEED = 2.9761906F;
	private static final float LIGHT_SHOW_SPEED = 1.4880953F;
	private static final float GAME_TEXT_SHOW_SPEED = 1.4880953F;
	public LogoScene(GameActivity gameActivity) {
		super(gameActivity);
	}

	long st = 0;

	/**
	 * Load images to memory
	 * 
	 * 
	 */
	@Override
	public void loadTexture() {
		// Hands both textures to AppContext; IsTexturesLoaded reports when they have reached the
		// hardware.
		AppContext
				.loadTextures(new Texture[] { tLogo ,mStartBgTexture });
	}

	@Override
	public boolean IsTexturesLoaded() {
		// False until initTextures has created both textures and both are on the hardware; mBlock
		// polls this before the timeline starts.
		return tLogo!= null && tLogo.isLoadedToHardware() && 
				mStartBgTexture != null && mStartBgTexture.isLoadedToHardware() ;
	}

	public void animate() {
		// Needs init() to have run first, since sLine and mBlock are null before
		// createBGAndSprites.
		sLine.registerEntityModifier(mBlock);
	}

	public void unloadResource() {
		// Releases both textures through the engine's texture manager.
		AppContext.getActivity().getEngine().getTextureManager()
		.unloadTextures( tLogo );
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
		// The 1024x512 atlas receives only the cover background, placed at its origin in
		// initTextureRegions.
		mStartBgTexture = new BitmapTextureAtlas(1024, 512,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		// Reads the logo image and its plist frame list from the gfx/cover assets folder.
		tLogo = PlistTexture.getPlistTexture( mGameActivity.getAssets(), "gfx/cover/", "mt_logo.png", "mt_logo.plist", TextureOptions.BILINEAR_PREMULTIPLYALPHA);
	}

	/**
	 * Load Sprites
	 * 
	 * 
	 */
	@Override
	protected void initTextureRegions() {
		// Five frames for the logo sprite, which mDHAnimate steps through; every other region
		// holds one frame.
		rDroidhen = PlistTextureRegionFactory.createComposedFromAsset(tLogo, new String[]{ "clash_1.png","clash_2.png","clash_3.png","clash_4.png","clash_5.png" });
		rLine = PlistTextureRegionFactory.createComposedFromAsset(tLogo, new String[]{"line_01.png"});
		rLogoLight = PlistTextureRegionFactory.createComposedFromAsset(tLogo, new String[]{"clash_008.png"});
		rDHTextLight = PlistTextureRegionFactory.createComposedFromAsset(tLogo, new String[]{"dh_f.png"});
		rGameLight = PlistTextureRegionFactory.createComposedFromAsset(tLogo, new String[]{"game_f.png"});
		rDHText = PlistTextureRegionFactory.createComposedFromAsset(tLogo, new String[]{"clash_dh.png"});
		rGameText = PlistTextureRegionFactory.createComposedFromAsset(tLogo, new String[]{"game.png"});
		mCoverBgRegion = BitmapTextureAtlasTextureRegionFactory
		.createFromAsset(mStartBgTexture, mGameActivity
				.getApplicationContext(), "gfx/cover/cover_bg.jpg", 0, 0);
	}

	/**
	 * Set positions of sprites
	 * 
	 * 
	 */
	@Override
	protected void createBGAndSprites() {
		mStartMenuBg = new SpriteBackground(new Sprite(0, 0, mCoverBgRegion));
		setBackground(mStartMenuBg);
		
		// Centers the logo on x = 400 at y = 80; every other sprite is positioned relative to it.
		sDH = new ComposedAnimatedSprite(
				400 - rDroidhen.getTileWidth() / 2,
				80f, rDroidhen);
		// Starts with its right edge at x = 0, so it is entirely left of it, and sits 14 pixels
		// above the logo's vertical middle.
		sLine = new ComposedAnimatedSprite(
				-rLine.getTileWidth(),
				sDH.getY() + sDH.getHeight() / 2 - 14, rLine);

		// Centers the light over the logo, and the text lights use the same formula. For example,
		// a 200-wide light over a 160-wide logo at x 320 starts at 320 - (200 - 160) / 2 = 300,
		// overhanging 20 on each side.
		sDHLight = new ComposedAnimatedSprite(sDH.getX()
				- (rLogoLight.getTileWidth() - sDH.getWidth()) / 2,
				sDH.getY() - (rLogoLight.getTileHeight() - sDH.getHeight())
						/ 2, rLogoLight);

		// The text sits 25 pixels below the logo and the game text 20 pixels below that, each
		// centered on x = 400.
		sDHText = new ComposedAnimatedSprite(400
				- rDHText.getTileWidth() / 2, sDH.getY()	+ sDH.getHeight() + 25f, rDHText);
		sDHTextLight = new ComposedAnimatedSprite(sDHText.getX()
				- (rDHTextLight.getTileWidth() - sDHText.getWidth()) / 2f,
				sDHText.getY() - (rDHTextLight.getTileHeight() - sDHText.getHeight()) / 2f,rDHTextLight);
		sGameText = new ComposedAnimatedSprite(400
				- rGameText.getTileWidth() / 2, sDHText.getY()	+ sDHText.getHeight() + 20f, rGameText);
		sGameTextLight = new ComposedAnimatedSprite(sGameText.getX()
				- (rGameLight.getTileWidth() - sGameText.getWidth()) / 2f,
				sGameText.getY() - (rGameLight.getTileHeight() - sGameText.getHeight()) / 2f, rGameLight);
		

		// With this blend pair the result is the sprite's colour times its alpha plus the
		// framebuffer colour times the framebuffer alpha.
		sDHLight.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_DST_ALPHA);
		sLine.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_DST_ALPHA);
		sDHTextLight.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_DST_ALPHA);
		sGameTextLight.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_DST_ALPHA);
		sDHText.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_DST_ALPHA);
		sGameText.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_DST_ALPHA);
		sDH.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_DST_ALPHA);
		
		// Polls IsTexturesLoaded; once it holds, it registers every entry of mTrigger on sLine and
		// plays sound 20. This way the staged animation begins only with the textures ready.
		mBlock = new TriggerModifier(1, new TriggerCondition() {

			@Override
			public boolean satisfied() {
				return IsTexturesLoaded();
			}

		}, new Runnable() {
			@Override
			public void run() {
				for (int i = 0; i < mTrigger.length; i++) {
					sLine.registerEntityModifier(mTrigger[i]);
				}

				GameActivity.sSoundPlayer.playSound(20);
			}

		});

		// mTrigger and the modifiers below are assigned after mBlock, but before any of these
		// runnables can run, since that only happens after animate(). Read as offsets from one
		// start, the game-text fade runs from 1.932 to 1.932 + 0.672 = 2.604, the moment the
		// lights begin. The init thread starts at 3.444, while the lights are still fading until
		// 2.604 + 1.008 = 3.612.
		mTrigger = new DelayCallModifier[] {
				new DelayCallModifier(TIME_PER_FRAME,
						new Runnable() {
							@Override
							public void run() {
								sLine.registerEntityModifier(mLine);
							}
						}), new DelayCallModifier(0.504F,
						new Runnable() {
							@Override
							public void run() {
								sDH.registerEntityModifier(mDHAnimate);
							}
						}), new DelayCallModifier(1.218F,
						new Runnable() {
							@Override
							public void run() {
								sDHText.registerEntityModifier(mDHText);
							}
						}), new DelayCallModifier(1.932F,
						new Runnable() {
							@Override
							public void run() {
								sGameText.registerEntityModifier(mGameText);
							}
						}), new DelayCallModifier(2.604F,
						new Runnable() {
							@Override
							public void run() {
								sDHLight.registerEntityModifier(mDHLight);
								sGameTextLight.registerEntityModifier(mGameLight);
								sDHTextLight.registerEntityModifier(mDHTextLight);
							}
						}), new DelayCallModifier(3.444F,
								new Runnable() {
									@Override
									public void run() {
										mGameActivity.startInitThread();
									}
								}) };

		// Slides sLine to center on x = 400 in (width / 2 + 400) / 2380.9524 seconds, then fades
		// it out over 0.21 s. For example, a 400-wide line takes 600 / 2380.9524 ≈ 0.252 s.
		mLine = new SequenceEntityModifier(
				new MoveModifier((rLine.getWidth() / 2 + 400)
						/ LINE_MOVE_SPEED, sLine.getX(),
						400 - rLine.getTileWidth() / 2,
						sLine.getY(), sLine.getY()), new AlphaModifier(0.21F, 1.0F, 0.0F));

		// Each step holds alpha at 1, which makes the hidden logo visible. On finishing, each step
		// calls animateListener, so the four steps advance the logo through its five frames in 4 ×
		// 0.042 = 0.168 s.
		mDHAnimate = new SequenceEntityModifier(
				new AlphaModifier(TIME_PER_FRAME, 1.0f, 1.0f,animateListener),
				new AlphaModifier(TIME_PER_FRAME, 1.0f, 1.0f,animateListener),
				new AlphaModifier(TIME_PER_FRAME, 1.0f, 1.0f,animateListener),
				new AlphaModifier(TIME_PER_FRAME, 1.0f, 1.0f,animateListener));
		// Fades the text in over 1/0.85 ≈ 1.1765 s; the game text then fades in over 0.672 s.
		mDHText = new SequenceEntityModifier(new AlphaModifier(
				1.176471F, 0, 1));
		mGameText = new SequenceEntityModifier(new AlphaModifier(0.672F, 0, 1));
		// The logo light fades in over 0.672 s and out over 0.336 s; the two text lights run the
		// same pair inside a loop with a count of 1.
		mDHLight = new SequenceEntityModifier (new AlphaModifier(0.672F, 0, 1),
				new AlphaModifier(0.336F, 1, 0));
		mGameLight = new LoopEntityModifier (new SequenceEntityModifier(new AlphaModifier(0.672F, 0, 1),
				new AlphaModifier(0.336F, 1, 0)), 1);
		mDHTextLight = new LoopEntityModifier (new SequenceEntityModifier(new AlphaModifier(0.672F, 0, 1),
				new AlphaModifier(0.336F, 1, 0)), 1);
	}

	/**
	 * Set entities not visible before loading done
	 * 
	 * 
	 */
	@Override
	protected void attachEverything() {
		
		// Children draw in attach order, so the line lies beneath the logo and each light above
		// the sprite it surrounds.
		attachChild(sLine);
		attachChild(sDH);
		attachChild(sDHLight);
		attachChild(sDHText);
		attachChild(sDHTextLight);
		attachChild(sGameText);
		attachChild(sGameTextLight);
		// Everything but the line starts hidden; the modifiers started through mTrigger raise
		// these alphas.
		sDHLight.setAlpha(0.0f); 
		sDHTextLight.setAlpha(0.0f); 
		sGameTextLight.setAlpha(0.0f); 
		sDHText.setAlpha(0.0f);
		sGameText.setAlpha(0.0f);
		sDH.setAlpha(0.0f);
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
		// Returns true for a back key press so it is reported handled; every other event,
		// including the back key's release, returns false.
		if (pKeyCode == KeyEvent.KEYCODE_BACK
				&& pEvent.getAction() == KeyEvent.ACTION_DOWN) {
			return true;
		}
		return false;
	}

}
