/*
 * Shows an upgrade screen with two side-by-side panels, fort wall on the left and stope on the
 * right, each with its level, current and next value, cost and an upgrade button. Setup goes
 * initTextures, then initTextureRegions, then createBGAndSprites, then attachEverything;
 * setupScene then refreshes every label through updateText. Pressing a button opens a confirmation
 * dialog whose callback spends coins or crystals, upgrades the player and re-runs updateText. The
 * isInDlg flag is shared by the button tasks and the back task so that Back closes an open dialog
 * instead of leaving the scene.
 */
package com.fendarex.fortconquer.scenes;

import android.graphics.Color;
import android.view.KeyEvent;

import com.fendarex.andplugin.ComposedAnimatedButton;
import com.fendarex.andplugin.PlistComposedTextureRegion;
import com.fendarex.andplugin.PlistTexture;
import com.fendarex.andplugin.PlistTextureRegion;
import com.fendarex.andplugin.PlistTextureRegionFactory;
import com.fendarex.fortconquer.AppContext;
import com.fendarex.fortconquer.GameActivity;
import com.fendarex.fortconquer.component.CoinBarEntity;
import com.fendarex.fortconquer.layer.ComfirmDlg;
import com.fendarex.fortconquer.units.Player;
import com.rallabex.mtteam2.R;

import java.util.ArrayList;

import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.opengl.font.Font;
import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.anddev.andengine.util.HorizontalAlign;

/**
 * Holds the two upgrade panels; sTexts indexes 0 to 4 belong to the wall panel (level, current hp,
 * next hp or requirement, cost label, cost amount) and 5 to 9 mirror them for the stope panel.
 */
public class UpgradeScene extends ButtonSupportScene {
	private CoinBarEntity sTopBar;
	private Sprite sFrameL;
	private Sprite sFrameR;
	private Sprite sIconWall;
	private Sprite sIconStope;
	private ComposedAnimatedButton sBtnWall;
	private ComposedAnimatedButton sBtnStope;
	private Sprite sLWall;
	private Sprite sLStope;
	private ChangeableText sTexts[];
	private Sprite sIconCoinL;
	private Sprite sIconCoinR;	
	private PlistTexture tUI;
	private BitmapTextureAtlas tFontBlueB;
	private BitmapTextureAtlas tFontBlueS;
	private BitmapTextureAtlas tFontOrange;
	private BitmapTextureAtlas tFontWhite;
	private PlistTextureRegion rFrame;
	private PlistTextureRegion rIconWall;
	private PlistTextureRegion rIconStope;
	private PlistComposedTextureRegion rBtnUpgrade;
	private PlistTextureRegion rLWall;
	private PlistTextureRegion rLStope;
	private Font fBlueB;
	private Font fBlueS;
	private Font fOrange;
	private Font fWhite;
	/**
	 * True only while a confirmation dialog opened by upgradeWall or upgradeStope is showing.
	 */
	private boolean isInDlg = false;
	public UpgradeScene(GameActivity ga) {
		super(ga);
		setTouchAreaBindingEnabled(true);
        setOnSceneTouchListenerBindingEnabled(true);
	}
	
	/**
	 * Runs on the update thread; with a dialog open it only closes it, otherwise it returns to the
	 * unit select scene.
	 */
	private final Runnable mBackTask = new Runnable() {

		@Override
		public void run() {			
			if(isInDlg){
				isInDlg = false;
				ComfirmDlg.close();
			}
			else{
				mGameActivity.mUnitSelectScene.setupScene();
			}
		} 
    };
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
        // Only the back key's down action is consumed; the task is posted to the update thread
        // rather than run directly from the key callback.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			mGameActivity.runOnUpdateThread(mBackTask);
        	ret = true;
        }
        return ret;
	}
	private void updateText(){
		sTexts[0].setText(AppContext.getString(R.string.upgrade_cur_level, AppContext.getPlayer().getFortLevel()));
		// Centers the text in its frame: x = frameX + (frameWidth - textWidth) / 2, so a 200 wide
		// frame and 100 wide text give an offset of 50.
		sTexts[0].setPosition(sFrameL.getX() + (sFrameL.getWidth() - sTexts[0].getWidth()) / 2, sTexts[0].getY());
		sTexts[1].setText(AppContext.getString(R.string.upgrade_cur_hp, AppContext.getPlayer().getCurLvFortHealth()));
		// At level 999 or above there is no next level, so a max message replaces the next-hp
		// line.
		if(AppContext.getPlayer().getFortLevel() < 999)
			sTexts[2].setText(AppContext.getString(R.string.upgrade_next_hp, AppContext.getPlayer().getCurLvFortHealth() + 500));
		else
			sTexts[2].setText(AppContext.getString(R.string.upgrade_fort_max));
		// The extra -5 shifts the centered text 2.5 pixels left, e.g. offset 47.5 instead of 50
		// for the widths above.
		sTexts[1].setPosition(sFrameL.getX() + (sFrameL.getWidth() - sTexts[1].getWidth() - 5) / 2, sTexts[1].getY());			
		// Uses getInitialY rather than getY so repeated calls reset the line and never stack the
		// +22 offset applied below.
		sTexts[2].setPosition(sFrameL.getX() + (sFrameL.getWidth() - sTexts[2].getWidth() - 5) / 2, sTexts[2].getInitialY());
		sTexts[4].setText("" + AppContext.getPlayer().getFortUpgradeMoney());
		// The cost turns red when it exceeds the coin balance, white otherwise; the button stays
		// enabled either way.
		if(AppContext.getPlayer().getFortUpgradeMoney() > Player.getCoins())
			sTexts[4].setColor(1, 0, 0);		
		else
			sTexts[4].setColor(1, 1, 1);
		// Locks the wall panel until the current stage reaches the requirement: the button shows
		// its disabled tile 2 and stops running its task, the next-hp line is replaced by a
		// requirement message moved down, and the cost row is hidden.
		if (GameActivity.sCurrentStage < getCityWallUpRequire()) {
			sBtnWall.setEnableAnimated(false);
			sBtnWall.setEnableTask(false);
			sBtnWall.setCurrentTileIndex(2);
			sTexts[2].setText(AppContext.getString(R.string.upgrade_require,	
					getCityWallUpRequire()));
			// The line is moved to initialY + 22 minus half its height so the requirement message
			// sits lower in the space left by the hidden cost row.
			sTexts[2].setPosition(sFrameL.getX() + (sFrameL.getWidth() - sTexts[2].getWidth() - 5) / 2, sTexts[2].getInitialY() + 22 - sTexts[2].getHeight() / 2);
			sTexts[4].setVisible(false);
			sTexts[3].setVisible(false);
			sIconCoinL.setVisible(false);
		}
		else {
			sBtnWall.setEnableAnimated(true);
			sBtnWall.setEnableTask(true);
			sBtnWall.setCurrentTileIndex(0);
			sTexts[4].setVisible(true);
			sTexts[3].setVisible(true);
			sIconCoinL.setVisible(true);
		}
		sTexts[5].setText(AppContext.getString(R.string.upgrade_cur_level, AppContext.getPlayer().getMineralsLevel()));
		sTexts[5].setPosition(sFrameR.getX() + (sFrameR.getWidth() - sTexts[5].getWidth()) / 2, sTexts[5].getY());
		sTexts[6].setText(AppContext.getPlayer().getMineralsPerMin() + " Stones/Min");
		// Below level 60 the next rate is the current rate plus the increase returned for the
		// current level; at 60 a max message is shown.
		if(AppContext.getPlayer().getMineralsLevel() < 60)
			sTexts[7].setText(AppContext.getString(R.string.upgrade_next_stope,
				(AppContext.getPlayer().getMineralsPerMin() + 
				AppContext.getPlayer().getNextLvIncrPerMin(AppContext.getPlayer().getMineralsLevel()))));
		else
			sTexts[7].setText(AppContext.getString(R.string.upgrade_stope_max));
		sTexts[6].setPosition(sFrameR.getX() + (sFrameR.getWidth() - sTexts[6].getWidth() - 5) / 2, sTexts[6].getY());
		sTexts[7].setPosition(sFrameR.getX() + (sFrameR.getWidth() - sTexts[7].getWidth() - 5) / 2, sTexts[7].getInitialY());
		sTexts[9].setText("" + AppContext.getPlayer().getMineralsUpgradeMoney());
		// Stope upgrades are paid in crystals, so the cost is compared with the crystal balance.
		if(AppContext.getPlayer().getMineralsUpgradeMoney() > Player.getCrystals())
			sTexts[9].setColor(1, 0, 0);
		else
			sTexts[9].setColor(1, 1, 1);
		// Same locking as the wall panel, using the stope requirement.
		if (GameActivity.sCurrentStage < getStopeUpRequire()) {
			sBtnStope.setEnableAnimated(false);
			sBtnStope.setEnableTask(false);
			sBtnStope.setCurrentTileIndex(2);
			sTexts[7].setText(AppContext.getString(R.string.upgrade_require,
					getStopeUpRequire()));
			sTexts[7].setPosition(sFrameR.getX() + (sFrameR.getWidth() - sTexts[7].getWidth() - 5) / 2, sTexts[7].getInitialY() + 22 - sTexts[7].getHeight() / 2);
			sTexts[9].setVisible(false);
			sTexts[8].setVisible(false);
			sIconCoinR.setVisible(false);
		} else {
			sBtnStope.setEnableAnimated(true);
			sBtnStope.setEnableTask(true);
			sBtnStope.setCurrentTileIndex(0);
			sTexts[9].setVisible(true);
			sTexts[8].setVisible(true);
			sIconCoinR.setVisible(true);
		}
	}
	/**
	 * Bound to sBtnWall; does nothing at level 999 or above.
	 */
	private Runnable upgradeWall = new Runnable(){

		@Override
		public void run() {
			if(AppContext.getPlayer().getFortLevel() < 999){
				isInDlg = true;
				ComfirmDlg.showDialog(UpgradeScene.this, 2, null, new ComfirmDlg.CallBack() {				
					@Override
					public boolean onCall(int result) {
						// A result of 0 attempts the purchase; any other result just clears
						// isInDlg.
						if(result == 0){
							// When changeCoins returns false the dialog is closed, the flag
							// cleared and the coin store opened, and the callback returns false;
							// nothing is upgraded.
							if (!Player.changeCoins(-AppContext.getPlayer().getFortUpgradeMoney())) {
								ComfirmDlg.close();
								isInDlg = false;
								AppContext.getActivity().mCoinStoreScene.setupScene();
								return false;
							} else {
								// Upgrade first, then refresh so the labels, costs and
								// requirements reflect the new level.
								AppContext.getPlayer().upgradeFort();
								updateText();
							}
						}		
						isInDlg = false;					
						return true;
					}
				});
			}
		}
		
	};
	/**
	 * Same flow as upgradeWall but capped at level 60 and paid in crystals.
	 */
	private Runnable upgradeStope = new Runnable(){

		@Override
		public void run() {
			if(AppContext.getPlayer().getMineralsLevel() < 60){
				isInDlg = true;
				ComfirmDlg.showDialog(UpgradeScene.this, 1, null, new ComfirmDlg.CallBack() {				
					@Override
					public boolean onCall(int result) {
						if(result == 0){
							if (!Player.changeCrystals(-AppContext.getPlayer().getMineralsUpgradeMoney())) {
								ComfirmDlg.close();
								isInDlg = false;
								AppContext.getActivity().mCoinStoreScene.setupScene();
								return false;
							} else {
								AppContext.getPlayer().upgradeMineralsLevel();
								updateText();
							}
						}		
						isInDlg = false;					
						return true;
					}
				});
			}
		}
		
	};
	// Stage the player must reach before the next wall upgrade
	public int getCityWallUpRequire() {
		// Example: fort level 12 gives 5 * (12 - 9) = 15, so stage 15 or higher unlocks the
		// button; level 9 or lower gives 0 or less.
		return 5 * (AppContext.getPlayer().getFortLevel() - 9);
	}
	// Stage the player must reach before the next stope upgrade
	public int getStopeUpRequire() {
		// Example: stope level 6 gives 10 * (6 - 4) = 20; level 4 or lower gives 0 or less.
		return 10 * (AppContext.getPlayer().getMineralsLevel() - 4);
	}
	@Override
	public void initTextureRegions() {
		// Needs tUI from initTextures; all regions come from that one atlas.
		rFrame = PlistTextureRegionFactory.createFromAsset(tUI, "upgrade_bg.png");
		rIconWall = PlistTextureRegionFactory.createFromAsset(tUI, "icon_wall.png");
		rIconStope = PlistTextureRegionFactory.createFromAsset(tUI, "icon_stope.png");
		// Three tiles: 0 is the normal state, 1 the pressed state and 2 the disabled state used by
		// updateText.
		rBtnUpgrade = PlistTextureRegionFactory.createComposedFromAsset(tUI, "btn_upgrade_up.png",
				"btn_upgrade_down.png","btn_upgrade_disable.png");
		rLWall = PlistTextureRegionFactory.createFromAsset(tUI, "z_city_wall.png");
		rLStope = PlistTextureRegionFactory.createFromAsset(tUI, "z_stope.png");
	}
	@Override
	public void initTextures() {
		// AppContext.getLocale() indexes these two-element arrays, so it must return 0 or 1.
		String upgradePic[] = { "upgrade.png","upgrade_kr.png" };
		String upgradePlist[] = { "upgrade.plist","upgrade_kr.plist" };
		tUI = PlistTexture.getPlistTexture(this.mGameActivity.getAssets(), "gfx/unit_evolve/", 
				upgradePic[AppContext.getLocale()], upgradePlist[AppContext.getLocale()], TextureOptions.BILINEAR_PREMULTIPLYALPHA);		
		// Each font gets its own 256 by 256 atlas, loaded before the fonts that draw into them.
		tFontBlueB = new BitmapTextureAtlas(256, 256,TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		tFontBlueS = new BitmapTextureAtlas(256, 256,TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		tFontOrange = new BitmapTextureAtlas(256, 256,TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		tFontWhite = new BitmapTextureAtlas(256, 256,TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		AppContext.loadTextures(tFontBlueB, tFontBlueS, tFontOrange, tFontWhite);
		
		fBlueB = new Font(tFontBlueB, AppContext.getTypeFace(2, false), 26,
				true, Color.rgb(11, 236, 242));
		fBlueS = new Font(tFontBlueS, AppContext.getTypeFace(2, false), 20,
				true, Color.rgb(11, 236, 242));
		fOrange = new Font(tFontOrange, AppContext.getTypeFace(2, true), 20,
				true, Color.rgb(253, 102, 11));
		fWhite = new Font(tFontWhite, AppContext.getTypeFace(1, false), 20,
				true, Color.WHITE);
		AppContext.loadFonts(fBlueB, fBlueS, fOrange, fWhite);
		
		// Collects the textures the scene depends on, including the shared dialog, common UI and
		// background textures, into the inherited list.
		mTexturesAL = new ArrayList<>();
		mTexturesAL.add(tUI);
		mTexturesAL.add(ComfirmDlg.tDlg);
		mTexturesAL.add(UICommonTextureMgr.tUICommon);                                 
		mTexturesAL.add(UICommonTextureMgr.tBackground);
	}
	@Override
	protected void createBGAndSprites() {
		sTopBar = new CoinBarEntity(this, 3);
		// The left frame's right edge sits at x 385 and the right frame starts at 415, leaving a
		// 30 pixel gap at the center.
		sFrameL = new Sprite(385 - rFrame.getWidth(), 85, rFrame);
		sFrameR = new Sprite(415, 85, rFrame);
		sIconWall = new Sprite(sFrameL.getX() + (sFrameL.getWidth() - rIconWall.getWidth()) / 2, 176, rIconWall);
		sIconStope = new Sprite(sFrameR.getX() + (sFrameR.getWidth() - rIconStope.getWidth()) / 2, sIconWall.getY(), rIconStope);
		sIconWall.setScaleY(AppContext.getScaleYMakeup());
		sIconStope.setScaleY(AppContext.getScaleYMakeup());
		sBtnWall = new ComposedAnimatedButton(sFrameL.getX() + (sFrameL.getWidth() - rBtnUpgrade.getTileWidth()) / 2,
				342, rBtnUpgrade,upgradeWall);
		// The stope button uses a deep copy of the region so setting one button's tile index does
		// not change the other's.
		sBtnStope = new ComposedAnimatedButton(sFrameR.getX() + (sFrameR.getWidth() - rBtnUpgrade.getTileWidth()) / 2,
				sBtnWall.getY(), rBtnUpgrade.deepCopy(),upgradeStope);
		
		sLWall = new Sprite(sFrameL.getX() + (sFrameL.getWidth() - rLWall.getWidth()) / 2, 98, rLWall);
		sLStope = new Sprite(sFrameR.getX() + (sFrameR.getWidth() - rLStope.getWidth()) / 2, sLWall.getY(), rLStope);
		
		// The ChangeableText capacities (8, 10, 20, 40) limit how long the text set later in
		// updateText can be; the cost labels get their final text here.
		sTexts = new ChangeableText[10];
		sTexts[0] = new ChangeableText(203, 130, fBlueB, "", 8);
		sTexts[1] = new ChangeableText(196, 156, fBlueS, "", 10);
		sTexts[2] = new ChangeableText(196, 296.2f, fOrange, "", HorizontalAlign.CENTER, 40);
		sTexts[3] = new ChangeableText(177, 318, fWhite, AppContext.getString(R.string.upgrade_cost, ": "));
		// The amount starts 76 pixels right of its label on the same row.
		sTexts[4] = new ChangeableText(76 + sTexts[3].getX(), sTexts[3].getY(), fWhite, "", 10);
		
		sTexts[5] = new ChangeableText(520, sTexts[0].getY(), fBlueB, "", 8);
		sTexts[6] = new ChangeableText(500, sTexts[1].getY(), fBlueS, "", 20);
		sTexts[7] = new ChangeableText(523, sTexts[2].getY(), fOrange, "", HorizontalAlign.CENTER, 40);
		sTexts[8] = new ChangeableText(513, sTexts[3].getY(), fWhite, AppContext.getString(R.string.upgrade_cost, ": "));
		sTexts[9] = new ChangeableText(76 + sTexts[8].getX(), sTexts[3].getY(), fWhite, "", 10);
		// The icon's right edge touches the amount's left edge and it is vertically centered on
		// the label row.
		sIconCoinL = new Sprite(sTexts[4].getX() - UICommonTextureMgr.rIconCoin.getWidth(),
				sTexts[3].getY() + (sTexts[3].getHeight() - UICommonTextureMgr.rIconCoin.getHeight()) / 2, UICommonTextureMgr.rIconCoin);
		sIconCoinR = new Sprite(sTexts[9].getX() - UICommonTextureMgr.rIconCrystal.getWidth(), sIconCoinL.getY(),
				UICommonTextureMgr.rIconCrystal);
	}
	@Override
	protected void attachEverything() {
		this.setBackground(UICommonTextureMgr.sBackground);
		this.attachChild(sTopBar);
		this.attachChild(sFrameL);
		this.attachChild(sFrameR);
		this.attachChild(sIconWall);
		this.attachChild(sIconStope);
		this.attachChild(sBtnWall);
		this.attachChild(sBtnStope);
		this.attachChild(sLWall);
		this.attachChild(sLStope);
		this.attachChild(sIconCoinL);
		this.attachChild(sIconCoinR);
		for(int i = 0; i < sTexts.length; ++ i)
			this.attachChild(sTexts[i]);
	}
	@Override
	public boolean IsTexturesLoaded() {
		// Only the scene's own atlas is checked; the shared textures in mTexturesAL are not.
		return tUI != null && tUI.isLoadedToHardware();
	}
	@Override
	public void setupScene() {	
		// Labels are refreshed on every entry, so values changed elsewhere since the last visit
		// show up.
		this.switchToScene();
		GameActivity.sSoundPlayer.stopAllSounds();
		GameActivity.sSoundPlayer.playSound(0);
		GameActivity.sSoundPlayer.playBGMusic();
		this.updateText();
		this.sTopBar.updateText();
		mGameActivity.CheckAndShowAD();
	}
	@Override
	protected void registerTouchAreas() {
		// Only the two upgrade buttons receive touches from this scene.
		this.registerTouchArea(sBtnWall);
		this.registerTouchArea(sBtnStope);
	}
}
