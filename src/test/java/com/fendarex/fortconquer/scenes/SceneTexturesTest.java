/*
 * Checks GameSceneTextureMgr's unit regions and the way switching scenes loads and unloads the
 * shown scene's texture atlases.
 */
package com.fendarex.fortconquer.scenes;

import static com.fendarex.fortconquer.GameHarness.*;
import static org.junit.Assert.*;

import com.fendarex.fortconquer.GameActivity;

import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SceneTexturesTest {
	/** The elephant (race 15) has no tail region; a scene without a texture list unloads the shown scene's atlases. */
	@Test
	public void regionsAndAtlasesAsScenesAsk() throws Exception {
		startGame();
		// The lookup returns null for race 15, part 3, whichever the boolean argument.
		assertNull(GameSceneTextureMgr.getUnitTextureRegion(15, 3, true));
		assertNull(GameSceneTextureMgr.getUnitTextureRegion(15, 3, false));

		StartMenuScene menu = GameActivity.mStartMenuScene;
		BitmapTextureAtlas atlas = menu.mTexturesAL.get(0);
		assertTrue(atlas.isLoadedToHardware());
		// LogoScene has no texture list of its own, and switching to it unloads the start menu's
		// first atlas.
		LogoScene logo = new LogoScene(game);
		logo.switchToScene();
		assertSame(logo, GameActivity.sCurrentScene);
		assertFalse(atlas.isLoadedToHardware());
		// setupScene makes the menu current again and reloads that atlas.
		menu.setupScene();
		assertSame(menu, GameActivity.sCurrentScene);
		assertTrue(atlas.isLoadedToHardware());
	}
}
