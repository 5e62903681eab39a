/*
 * Static store of UI textures, regions, a background and a font shared by scenes such as the start
 * menu. init clears the guide texture, then calls createTexture, createRegion and createSprite in
 * that order: the regions are cut from the textures, and the background sprite needs rBackground.
 * getGuideTexture builds the guide texture and its regions lazily on first call, and only while
 * the guide is not finished.
 */
package com.fendarex.fortconquer.scenes;

import android.graphics.Color;

import com.fendarex.andplugin.PlistComposedTextureRegion;
import com.fendarex.andplugin.PlistTexture;
import com.fendarex.andplugin.PlistTextureRegion;
import com.fendarex.andplugin.PlistTextureRegionFactory;
import com.fendarex.andplugin.PlistTiledTextureRegion;
import com.fendarex.fortconquer.AppContext;
import com.fendarex.fortconquer.component.Guide;
import com.fendarex.fortconquer.kits.GreedPool;
import com.fendarex.fortconquer.kits.ObjectGenerator;
import com.fendarex.fortconquer.kits.ObjectPool;

import org.anddev.andengine.entity.primitive.Rectangle;
import org.anddev.andengine.entity.scene.background.SpriteBackground;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.opengl.font.Font;
import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.anddev.andengine.opengl.texture.region.TextureRegion;

public abstract class UICommonTextureMgr {

	// ui_common.png
	public static PlistTexture tUICommon;
	
	/**
	 * Each composed region holds several named frames and is indexed by frame, for example
	 * rCardFrame's green, blue and purple cards at 0, 1 and 2.
	 */
	public static PlistComposedTextureRegion rCardFrame;
	public static PlistComposedTextureRegion rCampIcon;
	public static PlistComposedTextureRegion rCardSmall;
	public static PlistComposedTextureRegion rCardBlank;
	public static PlistComposedTextureRegion rCoinBar;
	public static PlistComposedTextureRegion rBtnHome;
	public static PlistComposedTextureRegion rBtnClose;
	public static PlistComposedTextureRegion rBtnUpgrade;
	public static PlistComposedTextureRegion rBtnEvolve;
	public static PlistComposedTextureRegion rBtnMarket;
	public static PlistComposedTextureRegion rIconCoinCrystal;
	public static PlistComposedTextureRegion rTab;
	
	public static PlistTextureRegion rIconCoin;
	public static PlistTextureRegion rIconCrystal;
	public static PlistTextureRegion rIconCrystalBig;
	public static PlistTextureRegion rLStage;
	public static PlistTextureRegion rBgTopTab;
	public static PlistTextureRegion rBgTop;
	public static PlistTextureRegion mrIconMine;
	public static PlistTextureRegion rLNew;
	public static PlistTextureRegion rHPBar;
	public static PlistTextureRegion rHPBarBg;
	public static PlistTextureRegion rCardCover;

	/**
	 * Tiled regions of ten tiles in one row, picked by tile index 0 to 9.
	 */
	public static PlistTiledTextureRegion rNumbers;
	public static PlistTiledTextureRegion rNumbersSmall;
	public static PlistTiledTextureRegion rNStage;

	public static PlistTextureRegion rSelectCircle;
	public static PlistComposedTextureRegion mrCardSlot;
	
	public static BitmapTextureAtlas tBackground;
	public static TextureRegion rBackground;
	public static SpriteBackground sBackground;
	/**
	 * Pool of half-transparent black rectangles built by createSprite.
	 */
	public static ObjectPool<Rectangle> spGrayCoverPool;
	
	// font for the total coin count
	private static BitmapTextureAtlas tTotalCoinFont;
	/**
	 * tTotalCoinFont is kept so createTexture can unload the previous atlas before building a new
	 * one.
	 */
	public static Font fTotalCoin;
	
	// guide texture
	private static PlistTexture tGuide;
	/**
	 * These regions stay unset until getGuideTexture builds tGuide.
	 */
	public static PlistTextureRegion rArrowH;
	public static PlistTextureRegion rArrowV;
	public static PlistTextureRegion rHelpStope;
	public static PlistTextureRegion rHelpDrag;
	public static PlistTextureRegion rHelpFireBall;
	public static PlistTextureRegion rHelpHand;
	
	public static void createRegion(){
		// Needs createTexture to have run, since every region reads tUICommon or tBackground.
		// rBtnUpgrade, rBtnEvolve and rBtnMarket use the same image for both frames, so their two
		// states look alike.
		rCardFrame = PlistTextureRegionFactory.createComposedFromAsset(tUICommon, 
				new String[]{"card_green.png", "card_blue.png", "card_purple.png"});
		rCampIcon = PlistTextureRegionFactory.createComposedFromAsset(tUICommon, 
				new String[]{"icon_biped.png", "icon_quad.png", "icon_dragon.png"});
		rCardSmall = PlistTextureRegionFactory.createComposedFromAsset(tUICommon, 
				new String[]{"card_green_s.png", "card_blue_s.png", "card_purple_s.png"});
		rTab = PlistTextureRegionFactory.createComposedFromAsset(tUICommon, 
				new String[]{"tab_up.png", "tab_down.png"});
		rIconCoin = PlistTextureRegionFactory.createFromAsset(tUICommon, "icon_coin.png");
		rIconCrystal = PlistTextureRegionFactory.createFromAsset(tUICommon, "icon_crystal.png");
		rIconCrystalBig = PlistTextureRegionFactory.createFromAsset(tUICommon, "icon_crystal_big.png");
		rIconCoinCrystal = PlistTextureRegionFactory.createComposedFromAsset(tUICommon, 
				new String[]{"icon_coin.png", "icon_crystal.png"});
		rCoinBar = PlistTextureRegionFactory.createComposedFromAsset(tUICommon, 
				new String[]{"coin_bar.png", "coin_bar_trans.png"});
		
		rNumbers = PlistTextureRegionFactory.createTiledFromAsset(tUICommon, "n_card.png", 10, 1);
		rNumbersSmall = PlistTextureRegionFactory.createTiledFromAsset(tUICommon, "n_card_small.png", 10, 1);
		rCardBlank = PlistTextureRegionFactory.createComposedFromAsset(tUICommon, 
				new String[]{"card_blank.png", "card_blank_long.png"});
		rLStage = PlistTextureRegionFactory.createFromAsset(tUICommon, "z_stage.png");
		rNStage = PlistTextureRegionFactory.createTiledFromAsset(tUICommon, "stage_number.png", 10, 1);

		// Unlike the other regions, the background comes from its own 512x256 bitmap atlas and is
		// placed at its origin.
		rBackground = BitmapTextureAtlasTextureRegionFactory.createFromAsset(tBackground, 
				AppContext.getActivity(), "gfx/common/background.jpg", 0, 0);
		
		rBtnHome = PlistTextureRegionFactory.createComposedFromAsset(tUICommon, 
				new String[]{"btn_menu_up.png", "btn_menu_down.png"});
		rBtnClose = PlistTextureRegionFactory.createComposedFromAsset(tUICommon, 
				new String[]{"btn_close_up.png", "btn_close_down.png"});
		rBtnUpgrade = PlistTextureRegionFactory.createComposedFromAsset(tUICommon, 
				new String[]{"icon_upgrade.png", "icon_upgrade.png"});
		rBtnEvolve = PlistTextureRegionFactory.createComposedFromAsset(tUICommon, 
				new String[]{"icon_evolve.png", "icon_evolve.png"});
		rBtnMarket = PlistTextureRegionFactory.createComposedFromAsset(tUICommon, 
				new String[]{"icon_market.png", "icon_market.png"});
		
		rSelectCircle = PlistTextureRegionFactory.createFromAsset(tUICommon, "btn_back.png");
		rBgTopTab = PlistTextureRegionFactory.createFromAsset(tUICommon, "bg_top_tab.png");
		rBgTop = PlistTextureRegionFactory.createFromAsset(tUICommon, "bg_top.png");
		
		mrIconMine = PlistTextureRegionFactory.createFromAsset(tUICommon, "mine_icon.png");
		mrCardSlot = PlistTextureRegionFactory.createComposedFromAsset(tUICommon, 
				new String[]{"blank_slot.png", "lock_slot.png"});
		rLNew = PlistTextureRegionFactory.createFromAsset(tUICommon, "label_new.png");
		
		rHPBar = PlistTextureRegionFactory.createFromAsset(tUICommon, "unit_health.png");
		rHPBarBg = PlistTextureRegionFactory.createFromAsset(tUICommon, "blood_bg.png");
		rCardCover = PlistTextureRegionFactory.createFromAsset(tUICommon, "card_cover.png");
	}
	
	public static void createSprite(){
		Sprite backgroundSprite = new Sprite(-5, -5, rBackground);
		// Starting at (-5, -5) with size 810x490, the sprite spans x from -5 to 805 and y from -5
		// to 485, a 5-pixel margin around 0..800 by 0..480.
		backgroundSprite.setSize(810, 490);
		sBackground = new SpriteBackground(backgroundSprite);
		
		// Each generated rectangle is 1x1 at the origin, coloured black with alpha 0.5, so users
		// must size and place it.
		spGrayCoverPool = new GreedPool<Rectangle>(new ObjectGenerator<Rectangle>() {
			@Override
			public Rectangle newObject() {
				Rectangle r = new Rectangle(0, 0, 1, 1);
				r.setColor(0, 0, 0, 0.5f);
				return r;
			}
		}, 3);
	}
	
	public static void createTexture(){
		tUICommon = PlistTexture.getPlistTexture(AppContext.getActivity().getAssets(), 
				"gfx/common/", "ui_common.png", "ui_common.plist", TextureOptions.BILINEAR_PREMULTIPLYALPHA);

		tBackground = new BitmapTextureAtlas(512, 256, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		
		// Unloads the font atlas from an earlier init before replacing it, so a re-init does not
		// leave the old one loaded.
		if (tTotalCoinFont != null) {
			AppContext.unloadTextures(tTotalCoinFont);
		}
		
		tTotalCoinFont = new BitmapTextureAtlas(512, 128, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		AppContext.loadTextures(tTotalCoinFont);
		// Builds a white, antialiased 26-size font from typeface 2 on the atlas just loaded.
		fTotalCoin = new Font(tTotalCoinFont, AppContext.getTypeFace(2, false), 26, true, Color.WHITE);
		AppContext.loadFonts(fTotalCoin);
	}
	
	public static PlistTexture getGuideTexture(){
		// Builds the texture only once. If the guide is already done and nothing was built, it
		// returns null and the guide regions stay unset.
		if(tGuide == null && !Guide.hasGuideDone()){
			String guide = "guide.png";
			String guidePlist = "guide.plist";
			// locale
			String [] guideNames = new String[]{guide, guide.replace(".png", "_kr.png")};
			String [] guidePlists = new String[]{guidePlist, guidePlist.replace(".plist", "_kr.plist")}; 
			tGuide = PlistTexture.getPlistTexture(AppContext.getActivity().getAssets(), 
					"gfx/common/", guideNames[AppContext.getLocale()], guidePlists[AppContext.getLocale()], 
					TextureOptions.BILINEAR_PREMULTIPLYALPHA);

			rArrowV = PlistTextureRegionFactory.createFromAsset(tGuide, "arrow_v.png");
			rArrowH = PlistTextureRegionFactory.createFromAsset(tGuide, "arrow_h.png");
			rHelpStope = PlistTextureRegionFactory.createFromAsset(tGuide, "help_stope.png");
			rHelpFireBall = PlistTextureRegionFactory.createFromAsset(tGuide, "help_fireball.png");
			rHelpDrag = PlistTextureRegionFactory.createFromAsset(tGuide, "help_drag.png");
			rHelpHand = PlistTextureRegionFactory.createFromAsset(tGuide, "help_hand.png");
		}
		return tGuide;
	}
	
	public static void init(){
		// Clearing tGuide makes the next getGuideTexture call rebuild the guide texture and
		// regions, if the guide is not yet done.
		tGuide = null;
		createTexture();
		createRegion();
		createSprite();
	}
	
}
