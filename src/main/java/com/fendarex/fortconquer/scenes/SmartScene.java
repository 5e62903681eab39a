package com.fendarex.fortconquer.scenes;

import android.view.KeyEvent;

import com.fendarex.andplugin.modifier.TriggerCondition;
import com.fendarex.andplugin.modifier.TriggerModifier;
import com.fendarex.fortconquer.GameActivity;

import java.util.ArrayList;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;

/**
 * Base scene. It builds itself once, swaps the shared set of loaded atlases on switch-in, and
 * calls onLoadDone once its textures load.
 */
public abstract class SmartScene extends Scene{
	/**
	 * Shared by all scenes. It is the list of atlases currently loaded.
	 */
	public static ArrayList< BitmapTextureAtlas> sCurrentTexturesAL;
	public ArrayList< BitmapTextureAtlas> mTexturesAL;
	private SmartScene from = null;
	public GameActivity mGameActivity;
	protected final TriggerModifier mLoadTrigger = new TriggerModifier(10,
			new TriggerCondition() {

				public boolean satisfied() {
					return IsTexturesLoaded();
				}

			}, new Runnable() {
				public void run() {
					onLoadDone();
				}
			});
	public boolean mbInitialized;

	/**
	 * Steps called once by init(), in this order, to create the textures,
	 * the texture regions, the background and sprites, attach them to the
	 * scene and register touch areas and handlers.
	 */
	protected abstract void initTextures();

	protected abstract void initTextureRegions();

	protected abstract void createBGAndSprites();

	protected abstract void attachEverything();

	protected abstract void registerTouchAreas();

	protected abstract void registerHandlers();

	/**
	 * Get whether the textures are loaded.
	 */
	public abstract boolean IsTexturesLoaded();

	/**
	 * Load the textures of this scene, unloading those of the previous one
	 * that are not needed any more.
	 */
	public void loadTexture() {
		swapInNewTexture(mTexturesAL);
	}
	

	// --------------------------------------------------------------------------------------
	// Constructor
	// --------------------------------------------------------------------------------------
	/**
	 * Keeps the game activity and marks the scene as not initialized yet.
	 * 
	 * @param gameActivity
	 */
	protected SmartScene(GameActivity gameActivity) {
		super();
		// cache this pointer to access the engine and other game resources
		this.mGameActivity = gameActivity;

		this.mbInitialized = false;
	}

	public final void back() {
		// Does nothing if this scene was never switched in from another.
		if (from != null)
			from.setupScene();
	}

	public abstract boolean onKeyDown(int pKeyCode, KeyEvent pEvent);
	
	/**
	 * Set a context before switch this scene
	 */
	public void setupScene() {
		switchToScene();
	}

	/**
	 * Switch this scene's context is current running context
	 */
	public final void switchToScene() {
		// Runs before reading the current scene, so building happens even when switching to
		// itself.
		init();

		from = GameActivity.sCurrentScene;

		// onSwitchIn may return false to cancel. Nothing changes then.
		if (onSwitchIn(from)) {
			// Textures are swapped before setScene, so the new scene is not drawn without them.
			swapInNewTexture(mTexturesAL);

			mGameActivity.getEngine().setScene(this);

			// The old scene is told only if it differs from this one.
			if (from != null && from != this)
				GameActivity.sCurrentScene.onSwitchOut(this);
			GameActivity.sCurrentScene = this;
			afterSwitchIn(from);
			// Resetting before registering lets onLoadDone fire again on each switch-in.
			this.mLoadTrigger.reset();
			this.registerEntityModifier(mLoadTrigger);
		}
	}

	/**
	 * Interface to do something when this scene switch in
	 * 
	 * @param from
	 * @return whether the switch may go on
	 */
	public boolean onSwitchIn(SmartScene from) {
		return true;
	}
	

	/**
	 * Interface to do something when this scene switched in
	 * 
	 * @param from
	 */
	public void afterSwitchIn(SmartScene from) {
	};

	/**
	 * Interface to do something when switch out to another scene
	 * 
	 * @param to
	 */
	public void onSwitchOut(SmartScene to) {
	}
	
	public String getString(final int pResID, final Object[] pFormatArgs) {
		return this.mGameActivity.getString(pResID, pFormatArgs);
	}

	public String getString(final int pResID) {
		return this.mGameActivity.getString(pResID);
	}

	/**
	 * Initialize scene.
	 */
	public void init() {
		// Builds only once. The flag is set after every step, so a thrown step leaves it false and
		// the next call reruns all steps.
		if ( mbInitialized) return;
		
		initTextures();
		initTextureRegions();
		createBGAndSprites();
		attachEverything();
		registerTouchAreas();
		registerHandlers();
		
		mbInitialized = true;
	}

	/**
	 * Interface to do somethings when finish load texture as necessary
	 */
	public void onLoadDone() {
	}

	/**
	 * Swap in new texture
	 * 
	 * @param swapIn
	 *            array texture
	 */
	private void swapInNewTexture(ArrayList<BitmapTextureAtlas> swapIn) {
		// Same list reference, including both null, does nothing.
		if (sCurrentTexturesAL == swapIn) {
			// Do nothing.
		} else {
			if (sCurrentTexturesAL != null) {
				for (int j = 0; j < sCurrentTexturesAL.size(); j++) {
					// Unloads an atlas only if the new list does not also use it; a scene without
					// a list (e.g. the logo) uses none.
					if (swapIn == null || !swapIn.contains(sCurrentTexturesAL.get(j))) {
						mGameActivity.getEngine().getTextureManager()
								.unloadTexture(sCurrentTexturesAL.get(j));
					}
				}
			}
			for (int i = 0; swapIn != null && i < swapIn.size(); i++) {
				mGameActivity.getEngine().getTextureManager()
						.loadTexture(swapIn.get(i));
			}

			// Stores the reference, so a later scene with this same list skips the swap.
			sCurrentTexturesAL = swapIn;
		}
	}

	@Override
	public synchronized void attachChild(final IEntity pEntity) {
		// Detaching first leaves a child with one parent only.
		pEntity.detachSelf();
		super.attachChild(pEntity);
	}

	@Override
	public synchronized boolean attachChild(final IEntity pEntity,
			final int pIndex) {
		pEntity.detachSelf();
		return super.attachChild(pEntity, pIndex);
	}
	
}
