/*
 * Base for in-game dialogs. initTexture loads one shared, locale-specific texture atlas, and init
 * then builds regions, sprites and the attached tree in that order for each dialog. initRegion
 * reads tGameDlg, so initTexture must run first; subclasses supply initSprite and
 * attachEverything.
 */
package com.fendarex.fortconquer.layer;

import com.fendarex.andplugin.PlistTexture;
import com.fendarex.andplugin.PlistTextureRegion;
import com.fendarex.andplugin.PlistTextureRegionFactory;
import com.fendarex.fortconquer.AppContext;
import com.fendarex.fortconquer.scenes.UICommonTextureMgr;

import org.anddev.andengine.entity.primitive.Rectangle;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.opengl.texture.TextureOptions;

public abstract class GameDlg extends Layer {
	
	public static PlistTexture tGameDlg;
	

	public static void initTexture() {
		String[] dlgPic = new String[] {
				"game_dlg.png",
				"game_dlg_kr.png"
		};
		String[] dlgPlist = new String[] {
				"game_dlg.plist",
				"game_dlg_kr.plist"
		};
		// The locale value indexes both two-entry arrays, so only 0 and 1 are valid.
		tGameDlg = PlistTexture.getPlistTexture(AppContext.getActivity().getAssets(), 
				"gfx/game_common/", dlgPic[AppContext.getLocale()], dlgPlist[AppContext.getLocale()], 
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
	}
	
	protected Rectangle sGrayCover;
	private PlistTextureRegion rXP;
	protected Sprite sXP;
	
	protected abstract void attachEverything();

	@Override
	public void onAttached() {
	}

	@Override
	public void onDetached() {
	}
	
	public final void init() {
		initRegion();
		initSprite();
		attachEverything();
	}
	
	protected void initRegion() {
		// gray
		sGrayCover = UICommonTextureMgr.spGrayCoverPool.get();
		// Offset by -20 and sized 840 by 520, the half-transparent cover reaches 20 past an 800 by
		// 480 area on every side.
		sGrayCover.setPosition(-20.0f, -20.0f);
		sGrayCover.setSize(840.0f, 520.0f);
		sGrayCover.setAlpha(0.5f);
		rXP = PlistTextureRegionFactory.
				createFromAsset(tGameDlg, "xp_s.png");
		sXP = new Sprite(0.0f, 0.0f, rXP);
	}

	protected abstract void initSprite();
	
}
