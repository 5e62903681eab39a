/*
 * Builds and runs the end-of-stage dialog on GameScene.mHUD. On a win it shows a pass layer with
 * kills, fort health percent and per-row coin and crystal rewards; on a loss it shows a fail layer
 * with the lost line. Both outcomes share the coin and crystal totals and an info table of
 * health-percent reward tiers. setupLevelCompleteMenu fills everything through showLevelCompleteUI
 * and makes the dialog the HUD's touch listener, and clear() hands touches back to the game scene.
 * onSceneTouchEvent picks buttons with getChosenBtn and passes plain-button clicks to onClick,
 * which opens another scene at once or, after a win at stage 11, only after the popNewCard overlay
 * is dismissed.
 */
package com.fendarex.fortconquer.scenes;

import android.graphics.Color;

import com.fendarex.andplugin.ComposedAnimatedButton;
import com.fendarex.andplugin.ComposedAnimatedSprite;
import com.fendarex.andplugin.PlistComposedTextureRegion;
import com.fendarex.andplugin.PlistTexture;
import com.fendarex.andplugin.PlistTextureRegion;
import com.fendarex.andplugin.PlistTextureRegionFactory;
import com.fendarex.andplugin.PlistTiledTextureRegion;
import com.fendarex.fortconquer.AppContext;
import com.fendarex.fortconquer.GameActivity;
import com.fendarex.fortconquer.component.Guide;
import com.fendarex.fortconquer.kits.NumberSprite;
import com.fendarex.fortconquer.layer.GameDlg;
import com.fendarex.fortconquer.units.Card;
import com.fendarex.fortconquer.units.Player;
import com.rallabex.mtteam2.R;

import org.anddev.andengine.entity.primitive.Rectangle;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.opengl.font.Font;
import org.anddev.andengine.opengl.texture.Texture;
import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.anddev.andengine.opengl.texture.region.TextureRegion;

public class StageCompleteDlg extends GameDlg implements Scene.IOnSceneTouchListener {
	/**
	 * Scale of the small row icons; initSprite offsets the row reward numbers by MARGIN plus this
	 * fraction of the crystal icon width.
	 */
	static final float COIN_SCALE = 0.75f;
	/**
	 * Scale for the kill and health numbers (sNumbers[5] and [6]); the percent sign is resized to
	 * the same scaled height.
	 */
	static final float NUM_SCALE = 0.8f;
	static final int MARGIN = 3;

	private BitmapTextureAtlas tFieldFont, tFieldFontSmall, tInfoFontG,
			tInfoFontB, tInfoFontBS, tInfoFontGS;
	private Font fFieldFont, fFieldFontSmall, fInfoG, fInfoB, fInfoBS, fInfoGS;
	protected PlistComposedTextureRegion rBtn;
	protected PlistTextureRegion rLReward, rLTry, rLNext, rLMore, rLRetry,
			rLEvolve, rCompleteBg;
	protected PlistComposedTextureRegion rLTitle;
	private PlistTextureRegion  rPercent;
	private PlistComposedTextureRegion rInfo;
	protected PlistTiledTextureRegion rNumber;
	private PlistTiledTextureRegion rNumberSmall;
	private Text sFields[];
	private Sprite[] sCoinSmalls;
	private Sprite[] sCrystalSmalls;
	private NumberSprite[] sNumbers;
	private Sprite sLReward, sLTry, sBLNext, sBLMore, sBLRetry, sBLEvolve;
	private Sprite sCoin, sCrystal;
	/**
	 * Plain button pressed by the current touch, set on ACTION_DOWN; null when the touch began on
	 * no button.
	 */
	private ComposedAnimatedSprite btnChosen = null;
	private ComposedAnimatedSprite sBtnL, sBtnM, sBtnR;
	private ComposedAnimatedSprite sLTitle;
	private ComposedAnimatedButton sBtnOkay;
	/**
	 * showLevelCompleteUI makes exactly one of the pass and fail layers visible, chosen by whether
	 * the enemy lost.
	 */
	protected SmartEntity sPassLayer;
	/**
	 * Whether sInfoLayer is visible decides which buttons getChosenBtn tests.
	 */
	private SmartEntity sFailLayer, sInfoLayer;
	private SmartEntity mPopCardLayer; // An overlay layer
	private Sprite sPercent, sBg, sInfoBg;
	private ComposedAnimatedButton sInfo;
	private ComposedAnimatedButton sInfoClose;
	protected GameScene mGameScene;
	private Rectangle sLine;

	private ChangeableText[] sTNum, sTCrystal, sTArea;
	private ChangeableText sTHead;
	private Text sTBottom, sTBottom2, sTTableHead[];
	private Sprite mLevelupSprite, mLvCrystalSprite;
	private NumberSprite mLvCrystalNumber, mXPNumber;
	private TextureRegion mLevelUpTextureRegion;

	/**
	 * Creates six font atlases and fonts, then runs init() with the game scene already stored.
	 */
	StageCompleteDlg(GameScene gameScene) {
		super();

		tFieldFont = new BitmapTextureAtlas(256, 256,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		tFieldFontSmall = new BitmapTextureAtlas(256, 256,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		tInfoFontBS = new BitmapTextureAtlas(256, 256,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		tInfoFontB = new BitmapTextureAtlas(256, 256,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		tInfoFontG = new BitmapTextureAtlas(256, 256,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		tInfoFontGS = new BitmapTextureAtlas(256, 256,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);

		// The atlases are loaded before the Font objects that render into them are created and
		// loaded.
		AppContext
				.loadTextures(new Texture[] { tFieldFont, tFieldFontSmall, tInfoFontG,
						tInfoFontB, tInfoFontBS, tInfoFontGS });

		fFieldFont = new Font(tFieldFont, AppContext.getTypeFace(
				2, true), 28, true, Color.rgb(36, 103, 254));
		fFieldFontSmall = new Font(tFieldFontSmall, AppContext.getTypeFace(
				2, true), 20, true, Color.rgb(36, 103, 254));
		fInfoB = new Font(tInfoFontB, AppContext.getTypeFace(2,
				false), 22, true, Color.rgb(0, 168, 255));
		fInfoBS = new Font(tInfoFontBS, AppContext.getTypeFace(
				2, true), 20, true, Color.rgb(0, 168, 255));
		fInfoG = new Font(tInfoFontG, AppContext.getTypeFace(1,
				false), 24, true, Color.rgb(0, 246, 255));
		fInfoGS = new Font(tInfoFontGS, AppContext.getTypeFace(
				2, false), 22, true, Color.rgb(0, 246, 255));

		AppContext
				.loadFonts(new Font[] { fFieldFont, fFieldFontSmall, fInfoG, fInfoB,
						fInfoBS, fInfoGS });
		sFields = null;
		mGameScene = gameScene;
		// init() runs last, after the fonts and mGameScene are in place, because the sprite setup
		// below builds its Text objects with these fonts.
		init();
	}

	/**
	 * Returns the button under (x, y), or null; the order of the checks decides which button wins.
	 */
	private ComposedAnimatedSprite getChosenBtn(float x, float y) {
		ComposedAnimatedSprite chosen = null;
		// sBtnOkay is non-null only while the new-card overlay is up. It is tested before
		// isVisible() because popNewCard hides this dialog.
		if (sBtnOkay != null && sBtnOkay.contains(x, y)) {
			chosen = sBtnOkay;
		} else if (isVisible()) {
			// With the info table open, only sInfoClose can be hit; it sits exactly on sInfo, so
			// the two never compete.
			if (!sInfoLayer.isVisible()) {
				if (sBtnL.contains(x, y))
					chosen = sBtnL;
				else if (sBtnM.contains(x, y))
					chosen = sBtnM;
				else if (sBtnR.contains(x, y))
					chosen = sBtnR;
				else if (sInfo.contains(x, y))
					chosen = sInfo;
			} else if (sInfoClose.contains(x, y))
				chosen = sInfoClose;
		}
		return chosen;
	}

	/**
	 * Handles a release on a plain button. The info buttons are ComposedAnimatedButtons and run
	 * their own tasks, so they never reach here.
	 */
	private void onClick(ComposedAnimatedSprite btn) {

		if (btn == sBtnL) {
			AppContext.getActivity().openMoreGameScreen();
		} else if (btn == sBtnM) {
			// A win at stage 11 first shows the card overlay; its okay task later calls clear()
			// and opens the same next scene.
			if (GameActivity.sCurrentStage == 11 && mGameScene.mEnemy.lost()) {
				popNewCard(AppContext.getActivity().mUnitEvolveScene);
			} else {
				clear();
				AppContext.getActivity().mUnitEvolveScene.setupScene();
			}
		} else if (btn == sBtnR) {
			if (GameActivity.sCurrentStage == 11 && mGameScene.mEnemy.lost()) {
				popNewCard(AppContext.getActivity().mUnitSelectScene);
			} else {
				clear();
				AppContext.getActivity().mStatusScene.setupScene();
			}

		}

	}

	/**
	 * X edge that the bonus labels are right-aligned to; the row icons start 3 pixels to its
	 * right.
	 */
	static final int BASE_X = 291;

	/**
	 * Fills or hides one info-table row; i indexes the 11 preallocated cells shared by sTArea,
	 * sTNum and sTCrystal.
	 */
	private void setInfoRow(String prefix, int i, float hpPercent, int coins,
			boolean visible) {
		if (visible) {
			// An empty prefix prints one decimal (87.5%); any other prefix leads a whole
			// percent (<50%).
			if (prefix.length() > 0)
				sTArea[i].setText(prefix + String.format("%.0f", hpPercent) + "%");
			else
				sTArea[i].setText(String.format("%.1f", hpPercent) + "%");
			sTNum[i].setText(String.valueOf(coins));
			// Right-aligns the coin count so it ends 5 pixels before the crystal label in the same
			// cell.
			sTNum[i].setPosition(sTCrystal[i].getX() - sTNum[i].getWidth() - 5, sTNum[i].getY());
			if (coins <= 1) {
				sTCrystal[i].setText(AppContext.getString(
						R.string.common_crystals));
			} else {
				sTCrystal[i].setText(AppContext.getString(
						R.string.common_crystals));
			}
		}
		// Visibility is set even for hidden rows, so stale text from an earlier fill never shows.
		sTArea[i].setVisible(visible);
		sTNum[i].setVisible(visible);
		sTCrystal[i].setVisible(visible);
	}

	private boolean bIsInfoUpdated;

	/**
	 * Builds the reward-tier table once per dialog showing; setupLevelCompleteMenu clears
	 * bIsInfoUpdated.
	 */
	private void updateInfo() {
		if (bIsInfoUpdated)
			return;
		bIsInfoUpdated = true;

		// Chi tao 1 lan

		int n = GameScene.getBaseCrystal(GameActivity.sCurrentStage - 1);
		n = Math.min(n+ 1, n);

		// When n is 10 or more, the header shows the fixed range 450 to infinity instead of a
		// computed stage band.
		if (n >= 10)
			sTHead.setText(AppContext.getString(R.string.info_top, "450", "\u221e"));
		else {
			int c = GameActivity.sCurrentStage-1;
			// Rounds the previous stage index down to a multiple of 50. For example, stage 73
			// gives 72, then 50, so the header shows 50 to 99; stages 1 to 50 give 0, shown as 1
			// to 49.
			c = c - (c % 50);
			sTHead.setText(AppContext.getString(R.string.info_top, c==0 ?1 :c, c + 49));
		}
		// Centers the header on x = 400 after its text, and so its width, has changed.
		sTHead.setPosition(400 - sTHead.getWidth() / 2, sTHead.getY());

		float hp = 0;
		int j = 0;
		// With n = 4, rows come out as 87.5% for 8, 75% for 7, 62.5% for 6 and 50% for 5, since hp
		// = 50 + 50(i-1)/n and coins = n + i.
		for (int i = n; i >= 1; i--) {

			hp = 50 + 100f * (i - 1) / n / 2;
			if (hp >= 100)
				continue;
			setInfoRow("", j++, hp, n + i, true);
		}

		// The closing "<" row reuses the last hp and pays n, e.g. "<50%" with 4 for n = 4; it
		// only fits while fewer than 11 rows are used.
		if (j < 11) {
			setInfoRow("<", j++, hp, 0 + n, true);
		}
		// Hides every cell left unused after the closing row.
		for (int i = j; i < sTArea.length; i++) {
			setInfoRow("<", i, 0, 1, false);
		}
	}

	@Override
	protected void attachEverything() {
		attachChild(sGrayCover);
		attachChild(sBg);
		attachChild(sPassLayer);

		attachChild(sFailLayer);
		// sBtnR gets no label here; showLevelCompleteUI attaches next or retry on each showing.
		attachChild(sBtnL);
		attachChild(sBtnR);
		attachChild(sBtnM);

		attachChild(sCoin);
		attachChild(sCrystal);
		sBtnL.attachChild(sBLMore);
		sBtnM.attachChild(sBLEvolve);

		sPassLayer.attachChild(sLReward);
		sPassLayer.attachChild(sPercent);
		sFailLayer.attachChild(sLTry);

		for (int i = 0; i < 4; i++)
			sPassLayer.attachChild(sFields[i]);
		for (int i = 0; i < sCoinSmalls.length; i++)
			sPassLayer.attachChild(sCoinSmalls[i]);

		for (int i = 0; i < sCrystalSmalls.length; i++)
			sPassLayer.attachChild(sCrystalSmalls[i]);

		// The lost-coin line is the only text on the fail layer.
		sFailLayer.attachChild(sFields[4]);
		for (int i = 0; i < 7; i++) {
			sPassLayer.attachChild(sNumbers[i]);
		}
		// The totals sit on the dialog itself, not on a layer, so they show after both wins and
		// losses.
		attachChild(sNumbers[7]);
		attachChild(sNumbers[8]);

		attachChild(sInfo);
		attachChild(sInfoLayer);
		attachChild(sLTitle);
		
		sPassLayer.attachChild(sXP);
		sPassLayer.attachChild(mXPNumber);
	}
	/**
	 * Undoes the last steps of showLevelCompleteUI: the dialog leaves the HUD, and the game scene
	 * gets back the touch listener and its bottom UI touch area.
	 */
	public void clear() {
		detachSelf();
		GameScene.mHUD.setOnSceneTouchListener(mGameScene);
		GameScene.mHUD.registerTouchArea(mGameScene.mMainUIBottomSprite);
	}

	@Override
	protected final void initRegion() {
		super.initRegion();

		rPercent = PlistTextureRegionFactory.createFromAsset(tGameDlg,
		"percent.png");
		rBtn = PlistTextureRegionFactory.createComposedFromAsset(tGameDlg,
				"btn_up.png", "btn_down.png");
		// Tile 0 is the stage-complete title and tile 1 the game-over title; showLevelCompleteUI
		// picks one by outcome.
		rLTitle = PlistTextureRegionFactory.createComposedFromAsset(tGameDlg,
				"z_stage_complete.png", "z_game_over.png");
		rInfo = PlistTextureRegionFactory.createComposedFromAsset(tGameDlg,
				"info.png", "info_closed.png");
		rLReward = PlistTextureRegionFactory.createFromAsset(tGameDlg,
				"z_reward.png");
		rLTry = PlistTextureRegionFactory.createFromAsset(tGameDlg,
				"z_try.png");
		rLMore = PlistTextureRegionFactory.createFromAsset(tGameDlg,
				"z_more.png");
		rLNext = PlistTextureRegionFactory.createFromAsset(tGameDlg,
				"z_next.png");
		rLRetry = PlistTextureRegionFactory.createFromAsset(tGameDlg,
				"z_retry.png");

		rLEvolve = PlistTextureRegionFactory.createFromAsset(tGameDlg,
				"z_evolve.png");
		rCompleteBg = PlistTextureRegionFactory.createFromAsset(tGameDlg,
				"complete_bg.png");

		// Ten tiles in one row, used by the NumberSprite displays.
		rNumber = PlistTextureRegionFactory.createTiledFromAsset(tGameDlg,
				"z_number.png", 10, 1);
		rNumberSmall = PlistTextureRegionFactory.createTiledFromAsset(
				tGameDlg, "z_number_small.png", 10, 1);

		mLevelUpTextureRegion = PlistTextureRegionFactory.createFromAsset(
				tGameDlg, "level-up.png");
	}

	@Override
	protected void initSprite() {
		sPassLayer = new SmartEntity(0, 0);
		sFailLayer = new SmartEntity(0, 0);
		sInfoLayer = new SmartEntity(0, 0);

		sBg = new Sprite(400 - rCompleteBg.getWidth() / 2, 33, rCompleteBg);

		sInfoBg = new Sprite(400 - rCompleteBg.getWidth() / 2, 33, rCompleteBg);

		sInfoLayer.setVisible(false);

		// sBtnM and sBtnR get copies of rBtn while sBtnL keeps the original, so each button's tile
		// index is set apart from the others.
		sBtnM = new ComposedAnimatedSprite(
				400 - rBtn.getTileWidth() / 2, 315, rBtn.deepCopy());

		sBtnL = new ComposedAnimatedSprite(sBtnM.getX() - 14
				- rBtn.getTileWidth(), sBtnM.getY(), rBtn);
		sBtnR = new ComposedAnimatedSprite(14 + sBtnM.getX()
				+ sBtnM.getWidth(), sBtnM.getY(), rBtn.deepCopy());

		sLTitle = new ComposedAnimatedSprite(
				400 - rLTitle.getTileWidth() / 2, 60, rLTitle);

		// Sits 38 pixels in from the background's right edge and 70 down from its top. A click
		// fills the table before showing it.
		sInfo = new ComposedAnimatedButton(sBg.getX() + sBg.getWidth()
				- rInfo.getTileWidth() - 38, 70 + sBg.getY(), 
				rInfo,
				new Runnable(){
					public void run() {
						updateInfo();
						sInfoLayer.setVisible(true);
				}});
		sInfo.setEnableAnimated(false);
		sInfo.setAreaExtend(6);
		
		// Same spot as sInfo, showing tile 1 (the closed image); a click only hides the table.
		sInfoClose = new ComposedAnimatedButton(sInfo.getX(), sInfo.getY(), rInfo.deepCopy(),new Runnable(){
			public void run() {
				sInfoLayer.setVisible(false);
			}
		});
		sInfoClose.setEnableAnimated(false);
		sInfoClose.setCurrentTileIndex(1);
		sInfoClose.setAreaExtend(6);

		sLReward = new Sprite(150, 130, rLReward);
		sLTry = new Sprite(150 + 15, 150, rLTry);

		// Each button label is centered inside its button: (button size - label size) / 2.
		sBLMore = new Sprite((sBtnL.getWidth() - rLMore.getWidth()) / 2,
				(sBtnL.getHeight() - rLMore.getHeight()) / 2, rLMore);
		sBLNext = new Sprite((sBtnR.getWidth() - rLNext.getWidth()) / 2,
				(sBtnR.getHeight() - rLNext.getHeight()) / 2, rLNext);
		sBLRetry = new Sprite((sBtnR.getWidth() - rLRetry.getWidth()) / 2,
				(sBtnR.getHeight() - rLRetry.getHeight()) / 2, rLRetry);
		sBLEvolve = new Sprite((sBtnM.getWidth() - rLEvolve.getWidth()) / 2,
				(sBtnM.getHeight() - rLEvolve.getHeight()) / 2, rLEvolve);

		sFields = new Text[5];
		sCoin = new Sprite(BASE_X + 3, 260, UICommonTextureMgr.rIconCoin);
		sCrystal = new Sprite(sCoin.getX() + 183, sCoin.getY(), UICommonTextureMgr.rIconCrystal);

		sFields[0] = new Text(BASE_X - 53, 200, fFieldFontSmall,
				AppContext.getString(R.string.complete_bonus_kill));
		sFields[1] = new Text(BASE_X - 72, 225, fFieldFontSmall,
				AppContext.getString(R.string.complete_bonus_life));
		sFields[2] = new Text(BASE_X - 80, 250, fFieldFontSmall,
				AppContext.getString(R.string.complete_bonus_stage));
		sFields[3] = new Text(BASE_X - 119, 287, fFieldFont,
				AppContext.getString(R.string.complete_bonus_total));

		sFields[4] = new Text(sLTry.getX() - 5, 254, fFieldFont,
				AppContext.getString(R.string.complete_bonus_lost));

		sNumbers = new NumberSprite[9];
		// Puts the row coin numbers just right of the scaled icon, MARGIN pixels past its scaled
		// width.
		float x = MARGIN + COIN_SCALE * UICommonTextureMgr.rIconCrystal.getWidth();
		sNumbers[0] = new NumberSprite(BASE_X + x, sFields[0].getY()
				- rNumberSmall.getHeight(), rNumberSmall, 4, true);
		sNumbers[1] = new NumberSprite(BASE_X + x, sFields[1].getY()
				- rNumberSmall.getHeight(), rNumberSmall, 3, true);
		// The x of the crystal-amount numbers sNumbers[2] and [4] is replaced in
		// showLevelCompleteUI by sNumbers[8]'s x.
		sNumbers[2] = new NumberSprite(BASE_X, sFields[1].getY()
				- rNumberSmall.getHeight(), rNumberSmall, 8, true);

		sNumbers[3] = new NumberSprite(BASE_X + x, sFields[2].getY()
				- rNumberSmall.getHeight(), rNumberSmall, 4, true);
		sNumbers[4] = new NumberSprite(BASE_X, sFields[2].getY()
				- rNumberSmall.getHeight(), rNumberSmall, 3, true);

		sNumbers[5] = new NumberSprite(294, 131, rNumber, 3, true);

		sNumbers[6] = new NumberSprite(448, sNumbers[5].getY(), rNumber, 8,
				true);
		// Scales around the top-left corner, so the scaled numbers keep their position instead of
		// shrinking toward their center.
		sNumbers[5].setScaleCenter(0, 0);
		sNumbers[6].setScaleCenter(0, 0);

		sNumbers[5].setScale(NUM_SCALE);
		sNumbers[6].setScale(NUM_SCALE);

		sPercent = new Sprite(225, sNumbers[5].getY(), rPercent);
		// Only the height is changed, to match the scaled digits; the x is set per showing, after
		// the health number.
		sPercent.setHeight(NUM_SCALE*rNumber.getHeight());
		sNumbers[7] = new NumberSprite(500 - 175, sFields[3].getY()
				- rNumber.getHeight(), rNumber, 8, true);

		sNumbers[8] = new NumberSprite(500 - 203, sFields[3].getY()
				- rNumber.getHeight(), rNumber, 4, true);

		// Reposition
		sFields[0].setPosition(BASE_X - sFields[0].getWidth(),
				sFields[0].getInitialY() - sFields[0].getHeight());
		sFields[1].setPosition(BASE_X - sFields[1].getWidth(),
				sFields[1].getInitialY() - sFields[1].getHeight());
		sFields[2].setPosition(BASE_X - sFields[2].getWidth(),
				sFields[2].getInitialY() - sFields[2].getHeight());
		sFields[3].setPosition(BASE_X - sFields[3].getWidth(),
				sFields[3].getInitialY() - sFields[3].getHeight());
		sFields[4].setPosition(sLTry.getX() + 15, sFields[4].getInitialY()
				- sFields[4].getHeight());

		sCoinSmalls = new Sprite[3];
		sCrystalSmalls = new Sprite[2];
		float y;
		for (int i = 0; i < sCoinSmalls.length; i++) {
			// y is the vertical middle of row i, and each small icon is centered on it.
			y = sFields[i].getInitialY() - (sFields[i].getHeight() / 2);
			sCoinSmalls[i] = new Sprite(BASE_X + 3, y
					- UICommonTextureMgr.rIconCoin.getHeight() / 2,
					UICommonTextureMgr.rIconCoin);
			sCoinSmalls[i].setScale(COIN_SCALE);
			// Only rows 1 and 2 get a crystal icon, so sCrystalSmalls[0] belongs to row 1 and [1]
			// to row 2.
			if (i > 0) {
				sCrystalSmalls[i - 1] = new Sprite(BASE_X + 3, y
						- UICommonTextureMgr.rIconCrystal.getHeight() / 2,
						UICommonTextureMgr.rIconCrystal);
				sCrystalSmalls[i - 1].setScale(COIN_SCALE);
			}
		}

		sInfoLayer.attachChild(sInfoBg);
		sInfoLayer.attachChild(sInfoClose);

		sTHead = new ChangeableText(300, 120, fInfoBS,"",64);
		sTBottom = new Text(300, 348, fInfoBS,AppContext.getString(R.string.info_bottom));
		sTBottom.setPosition(400 - sTBottom.getWidth() / 2,sTBottom.getY());
		sTBottom2 = new Text(300, 400, fInfoBS,AppContext.getString(R.string.info_bottom2));
		// Placed directly under sTBottom, using sTBottom's y plus its height rather than the y of
		// 400 it was built with.
		sTBottom2.setPosition(400 - sTBottom2.getWidth() / 2,sTBottom.getY()+ sTBottom.getHeight());

		

		sInfoLayer.attachChild(sTHead);
		sInfoLayer.attachChild(sTBottom);
		sInfoLayer.attachChild(sTBottom2);

		sTTableHead = new Text[4];
		int pos[] = new int[] { 210, 300, 420, 510 };
		for (int i = 0; i < sTTableHead.length; i++) {
			x = pos[i];
			// Even columns (x 210 and 420) get the hp heading and odd columns (300 and 510) the
			// reward heading, making two hp/reward pairs.
			sTTableHead[i] = new Text(x, 150, fInfoG,AppContext.getString(i % 2 == 0 ? R.string.common_hp : R.string.info_reward));
			sInfoLayer.attachChild(sTTableHead[i]);
		}
		

		sLine = new Rectangle(165,sTTableHead[0].getY()+sTTableHead[0].getHeight(), 470, 1);
		// Same cyan as the fInfoG heading font, Color.rgb(0, 246, 255).
		sLine.setColor(0, (float) 246 / 255, (float) 255 / 255);
		sInfoLayer.attachChild(sLine);

		sTArea = new ChangeableText[11];

		for (int i = 0; i < sTArea.length; i++) {
			// Cells fill two columns row by row: i % 2 picks x 210 or 420 and i / 2 the row. For
			// example, i = 3 goes to x 420, y 205. At most 6 characters fit, enough for 87.5%.
			sTArea[i] = new ChangeableText(pos[(i % 2) * 2], i/2*25+180, fInfoGS, "",6);
			sInfoLayer.attachChild(sTArea[i]);
		}

		sTCrystal = new ChangeableText[11];
		for (int i = 0; i < sTCrystal.length; i++) {
			sTCrystal[i] = new ChangeableText(pos[(i % 2) * 2 + 1] + 24, sTArea[i].getY(), fInfoB, AppContext.getString(R.string.common_crystals));
			sInfoLayer.attachChild(sTCrystal[i]);
		}
		
		sTNum = new ChangeableText[11];
		for (int i = 0; i < sTNum.length; i++) {
			// Built at the reward column x; setInfoRow later right-aligns it against the crystal
			// label.
			sTNum[i] = new ChangeableText(pos[(i % 2) * 2 + 1], sTArea[i].getY(), fInfoGS, "",5);
			sInfoLayer.attachChild(sTNum[i]);
		}

		// The level-up sprites are attached only when showLevelCompleteUI detects a level-up.
		mLevelupSprite = new Sprite(516, 162, mLevelUpTextureRegion);
		mLvCrystalSprite = new Sprite(561, 238, UICommonTextureMgr.rIconCrystal);
		mLvCrystalNumber = new NumberSprite(590, 242,
				GameSceneTextureMgr.mMainUITexture, "mine_number.png", 3, true);

		mXPNumber = new NumberSprite(290, 186, rNumberSmall, 2, true);
	}

	/**
	 * True while the card overlay is attached to the HUD.
	 */
	boolean isNewCardPoped() {
		return mPopCardLayer != null && mPopCardLayer.hasParent();
	}

	@Override
	public boolean onSceneTouchEvent(Scene scene, TouchEvent sceneTouchEvent) {
		float x = sceneTouchEvent.getX();
		float y = sceneTouchEvent.getY();

		if (sceneTouchEvent.isActionDown()) {			
			btnChosen = getChosenBtn(x, y);
			// ComposedAnimatedButtons change their own tiles, so only plain sprites are set to the
			// pressed tile here.
			if (btnChosen != null && !(btnChosen instanceof ComposedAnimatedButton))
				btnChosen.setCurrentTileIndex(1);
		} else if (btnChosen != null) {
			btnChosen.onAreaTouched(sceneTouchEvent, sceneTouchEvent.getX(), sceneTouchEvent.getY());
			if (!(btnChosen instanceof ComposedAnimatedButton)) {
				if (btnChosen.contains(x, y)) {
					if (sceneTouchEvent.isActionUp()) {
						// onClick may call clear(), but btnChosen is still reset below.
						onClick(btnChosen);
					} else
						btnChosen.setCurrentTileIndex(1);
				} else
					btnChosen.setCurrentTileIndex(0);

				// Any release restores the up tile and ends the press, whether inside or outside.
				if (sceneTouchEvent.isActionUp()) {
					btnChosen.setCurrentTileIndex(0);
					btnChosen = null;
				}
			}
		}

		if (btnChosen != null) {
			btnChosen.onAreaTouched(sceneTouchEvent, sceneTouchEvent.getX(),
					sceneTouchEvent.getY());
		}

		return true;
	}

	/**
	 * Hides the dialog and shows a full-screen overlay with the dragon card from
	 * genFirstFreeDragon. It loads fonts and the evolve texture for it; the okay button's task
	 * frees them and opens nextScene.
	 */
	void popNewCard(final SmartScene nextScene) {
		final PlistTexture tPlistTexture;
		final BitmapTextureAtlas tFont, tFontS;

		tPlistTexture = PlistTexture.getPlistTexture(AppContext.getAssets(),
				"gfx/unit_evolve/", "evolve.png", "evolve.plist",
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);

		// With the dialog hidden, getChosenBtn can only match sBtnOkay.
		setVisible(false);

		AppContext.getActivity().getCamera()
				.setCenter(600, 240);

		Card card = AppContext.getPlayer().genFirstFreeDragon();

		mPopCardLayer = new SmartEntity();

		tFont = new BitmapTextureAtlas(256, 256,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		Font font = new Font(tFont, AppContext.getTypeFace(2,
				true), 44, true, Color.rgb(246, 230, 143));
		tFontS = new BitmapTextureAtlas(512, 256,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		Font fontS = new Font(tFontS, AppContext.getTypeFace(2,
				true), 26, true, Color.rgb(246, 230, 143));

		// These three textures belong to this overlay alone; the click task unloads the same set.
		AppContext.loadTextures(new Texture[] { tFont, tFontS, tPlistTexture });
		AppContext.loadFonts(new Font[] { font, fontS });
		Text title = new Text(360, 108, font,AppContext.getString(
				R.string.dragon_welldone));
		Text detail = new Text(title.getX(), title.getY() + title.getHeight() + 10,
				fontS,
				AppContext.getString(R.string.dragon_detail));

		sBtnOkay = new ComposedAnimatedButton(560, 350,	rBtn.deepCopy());
		PlistTextureRegion okayRegion= 
			PlistTextureRegionFactory.createFromAsset(tGameDlg,
						"z_okay.png");

		final Sprite lbok = new Sprite((sBtnOkay.getWidth() - okayRegion.getWidth()) / 2,
				(sBtnOkay.getHeight() - okayRegion.getHeight()) / 2, okayRegion);
		// Removes the overlay, returns input to the game scene, opens nextScene and frees the
		// overlay textures. Nulling sBtnOkay stops getChosenBtn from testing it.
		Runnable clickTask = new Runnable() {
			public void run() {
				mPopCardLayer.detachSelf();
				mPopCardLayer.detachChildren();
				GameActivity.mGameScene.unregisterTouchArea(sBtnOkay);
				clear();
				nextScene.setupScene();
				AppContext.unloadTextures(new Texture[] { tFont, tFontS, tPlistTexture });
				sBtnOkay = null;
			}
		};
		sBtnOkay.setClickTask(clickTask);
		sBtnOkay.attachChild(lbok);

		TextureRegion starRayRegion = null;
		
		starRayRegion = PlistTextureRegionFactory.createFromAsset(tPlistTexture,"star_ray.png");

		Sprite starRay = new Sprite(170 - starRayRegion.getWidth() / 2, 240 - starRayRegion.getHeight() / 2, starRayRegion);
 

		

		// A 70% black cover over the whole camera area dims everything under the overlay.
		Rectangle cover = new Rectangle(0, 0, GameActivity.CAMERA_WIDTH, GameActivity.CAMERA_HEIGHT);
		cover.setColor(0, 0, 0, 0.7f);
		mPopCardLayer.attachChild(cover);
		mPopCardLayer.attachChild(starRay);
		mPopCardLayer.attachChild(card);
		mPopCardLayer.attachChild(detail);

		mPopCardLayer.attachChild(title);
		// The card is centered on (170, 240), the same point as the star ray behind it.
		card.setPosition(170 - card.getWidth() / 2, 240 - card.getHeight() / 2);
		

		mPopCardLayer.attachChild(sBtnOkay);
		// The okay button is registered on the game scene as well as hit-tested through this
		// dialog's listener; the click task unregisters it.
		GameActivity.mGameScene.registerTouchArea(sBtnOkay);
		GameScene.mHUD.attachChild(mPopCardLayer);
	}

	/**
	 * Does nothing unless the engine is showing mGameScene; otherwise it hides the main UI and
	 * shows the dialog.
	 */
	protected synchronized void setupLevelCompleteMenu() {
		if (mGameScene.mGameActivity.getEngine().getScene() != mGameScene)
			return;

		mGameScene.hideMainUI();
		setVisible(true);
		showLevelCompleteUI();
		// Clearing this after showLevelCompleteUI makes the next info click rebuild the table.
		bIsInfoUpdated = false;
		sInfoLayer.setVisible(false);

		System.gc();
	}

	/* Update UI */
	protected synchronized void showLevelCompleteUI() {

		// Both layers start hidden, and the right button's label is detached, so exactly one of
		// each is added back below.
		sPassLayer.setVisible(false);
		sFailLayer.setVisible(false);
		sBtnR.detachChildren();

		sNumbers[7].setNumberDirect(Player.getLastStageCoins()); // Coins total
		sNumbers[8].setNumberDirect(Player.getLastStageCrystals()); // New add
		// crystals

		float y, total_y, c_x;

		if (mGameScene.mEnemy.lost()) {

			sNumbers[5].setNumberDirect(Player.getLastStageKill()); // Kills

			// Fort health as a rounded percent; for example, 45 of 60 gives 75.
			sNumbers[6].setNumberDirect(Math.round(100f * AppContext.getPlayer()
					.getFort().getHealth()
					/ AppContext.getPlayer().getFort().getInitHealth()));

			// Maps reward slots to rows: [0] kill coins, [1] and [4] life coins and crystals, [2]
			// and [5] stage coins and crystals.
			sNumbers[0].setNumberDirect(Player.sLastStageReward[0]);
			sNumbers[1].setNumberDirect(Player.sLastStageReward[1]);

			sNumbers[2].setNumberDirect(Player.sLastStageReward[4]);

			sNumbers[3].setNumberDirect(Player.sLastStageReward[2]);
			sNumbers[4].setNumberDirect(Player.sLastStageReward[5]);

			// Percent
			sPercent.setPosition(sNumbers[6].getX() + sNumbers[6].getWidth()
					- 5, sNumbers[6].getY());

			sLTitle.setCurrentTileIndex(0);
			sPassLayer.setVisible(true);
			sBtnR.attachChild(sBLNext);
			y = sFields[3].getInitialY() - (sFields[3].getHeight() / 2);
			total_y = sFields[3].getInitialY();
			c_x = sCoin.getInitialX();

			int lvUpReward = Player.getLvUpReward();
			mLvCrystalNumber.setNumberDirect(lvUpReward);
			int mod = Player.getPlayerExp() % 100;
			// Shows the level-up badge and grants the crystal reward when the experience's last
			// two digits are 0 to 4 and it is below 50000. For example, 1203 gives mod 3.
			if (mod <= 4 && Player.getPlayerExp() < 50000) {
				this.attachChild(mLevelupSprite);
				mLevelupSprite.setVisible(true);

				this.attachChild(mLvCrystalSprite);
				mLvCrystalSprite.setVisible(true);

				this.attachChild(mLvCrystalNumber);
				mLvCrystalNumber.setVisible(true);

				Player.changeCrystals(lvUpReward);
			} else {
				mLevelupSprite.setVisible(false);
				mLvCrystalSprite.setVisible(false);
				mLvCrystalNumber.setVisible(false);
			}
		} else {
			sLTitle.setCurrentTileIndex(1);
			sFailLayer.setVisible(true);
			sBtnR.attachChild(sBLRetry);
			y = sFields[4].getInitialY() - (sFields[4].getHeight() / 2);
			total_y = sFields[4].getInitialY();
			// On a loss, the coin icon follows the lost text, 3 pixels past its right edge.
			c_x = sFields[4].getX() + sFields[4].getWidth() + 3;
		}

		// Centers the coin icon on the middle of the chosen row; the totals then chain to its
		// right.
		sCoin.setPosition(c_x, y - sCoin.getHeight() / 2);

		sNumbers[7]
				.setPosition(3 + sCoin.getX() + sCoin.getWidth(), total_y-rNumber.getHeight());
		// The crystal icon starts 40 pixels after the coin total, so its position depends on how
		// wide that number is.
		sCrystal.setPosition(40 + sNumbers[7].getX() + sNumbers[7].getWidth(),sCoin.getY());
		sNumbers[8].setPosition(3 + sCrystal.getX() + sCrystal.getWidth(),sNumbers[7].getY());

		// Lines up the row crystal amounts and icons under the crystal total column.
		sNumbers[2].setPosition(sNumbers[8].getX(),
				sNumbers[2].getY());

		sNumbers[4].setPosition(sNumbers[8].getX(),
				sNumbers[4].getY());

		for (int i = 0; i < sCrystalSmalls.length; i++) 
			sCrystalSmalls[i].setPosition(sCrystal.getX(),
					sCrystalSmalls[i].getY());

		// Vertically centers sXP on row 0's number, 5 pixels into the crystal column; mXPNumber
		// follows it, always showing 5.
		sXP.setPosition(sCrystal.getX()+5 , sNumbers[0].getY() + (sNumbers[0].getHeight() - sXP.getHeight())/2 );
		
		mXPNumber.setPosition(sXP.getX()+sXP.getWidth()+5, sXP.getY() + (sXP.getHeight() - mXPNumber.getHeight())/2);
		mXPNumber.setNumberDirect(5);
		
		// Attaches the dialog to the HUD and takes its touches; clear() reverses these three
		// steps.
		GameScene.mHUD.attachChild(this);
		GameScene.mHUD.unregisterTouchArea(mGameScene.mMainUIBottomSprite);
		GameScene.mHUD.setOnSceneTouchListener(this);
		
		// Only before the guide has passed GAME_NEXT: jumps it to GAME_DRAG, then shows the
		// GAME_NEXT step. Progress is saved only on a win.
		if(Guide.getCurrentStep() <= Guide.STEP.GAME_NEXT){
			Guide.jump(Guide.STEP.GAME_DRAG);
			Guide.showGuide(Guide.STEP.GAME_NEXT);
			if(mGameScene.mEnemy.lost())
				Guide.saveProgress();
		}
		if (mGameScene.mEnemy.lost()) {
			AppContext.getActivity().openMoreGameInterval();
		}
	}
}
