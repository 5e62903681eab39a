/*
 * Builds and shows the end-of-match dialog for an arena battle. initRegion loads the texture
 * regions and four fonts, and initSprite builds the sprites, texts, number displays and buttons
 * from them, so it depends on initRegion having run first. showArenaCompleteDlg attaches these
 * pieces and applies the outcome chosen by mArenaScene.mCurrentAttackStep to Player: a win gives
 * 15 exp and coins based on level, and a loss gives 1 exp and coins equal to the stamina cost.
 * When the new exp crosses a multiple of 100, showLevelupReward adds crystals.
 */
package com.fendarex.fortconquer.scenes;

import android.graphics.Color;

import com.fendarex.andplugin.ComposedAnimatedButton;
import com.fendarex.andplugin.ComposedAnimatedSprite;
import com.fendarex.andplugin.PlistComposedTextureRegion;
import com.fendarex.andplugin.PlistTextureRegion;
import com.fendarex.andplugin.PlistTextureRegionFactory;
import com.fendarex.fortconquer.AppContext;
import com.fendarex.fortconquer.GameActivity;
import com.fendarex.fortconquer.component.TripleBarEntity;
import com.fendarex.fortconquer.kits.NumberSprite;
import com.fendarex.fortconquer.layer.GameDlg;
import com.fendarex.fortconquer.units.Player;
import com.rallabex.mtteam2.R;

import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.opengl.font.Font;
import org.anddev.andengine.opengl.texture.Texture;
import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.anddev.andengine.opengl.texture.region.TextureRegion;

public class ArenaCompleteDlg extends GameDlg {

	private NumberSprite mXPNumber, mCoinNumber, mCrystalNumber;
	private Sprite mXPSprite, mCoinSprite, mCrystalSprite;
	private TextureRegion mXPTextureRegion;
	private Sprite sBLNext;
	private Sprite sBLMore;
	private Sprite mWinSprite, mLoseSprite;
	private TextureRegion mWinTR, mLoseTR;
	private ChangeableText mPlayerLevelText, mPlayerExpText;
	private Sprite mLevelupSprite;
	private TextureRegion mLevelUpTextureRegion;

	private Text mPlayerNameText, mEnemyNameText, mRewardText, mLostTips;
	private TripleBarEntity msProcessBar;
	private Sprite msProcessBarBg;
	private PlistTextureRegion mrProcessBar;
	private PlistTextureRegion mrProcessBarBg;

	private Sprite sBg;
	protected ComposedAnimatedSprite sBtnL, sBtnM, sBtnR;

	protected PlistComposedTextureRegion rBtn;
	protected PlistTextureRegion rCompleteBg;
	protected PlistTextureRegion rLMore;
	protected PlistTextureRegion rLNext;

	protected Sprite mRiverSprite;
	protected TextureRegion mRiverTR;
	protected Sprite mSmallVSSprite;
	protected TextureRegion mSmallVSTR;

	private BitmapTextureAtlas tInfoFontG;
	private BitmapTextureAtlas tInfoFontB1;
	private BitmapTextureAtlas tInfoFontB2;
	private BitmapTextureAtlas tInfoFontB3;
	private Font fInfoG, fInfoB1, fInfoB2, fInfoB3;

	private ArenaScene mArenaScene;

	/**
	 * The scene is stored before init() because initSprite reads a string resource through
	 * mArenaScene to build the lose tip.
	 */
	public ArenaCompleteDlg(ArenaScene arenaScene) {
		mArenaScene = arenaScene;
		init();
	}

	@Override
	protected void attachEverything() {
		// The labels become children of the buttons, so their positions from initSprite are
		// relative to the button, which centres each label inside it.
		sBtnL.attachChild(sBLMore);
		sBtnR.attachChild(sBLNext);
	}

	/**
	 * Unregisters both buttons from the scene's touch areas so they stop responding once the
	 * dialog's children are detached.
	 */
	protected void clear() {
		mArenaScene.unregisterTouchArea(sBtnL);
		mArenaScene.unregisterTouchArea(sBtnR);
		this.detachChildren();
	}

	@Override
	final protected void initRegion() {
		super.initRegion();

		mWinTR = PlistTextureRegionFactory.createFromAsset(
				ArenaScene.mArenaTexture, "z_win.png");
		mLoseTR = PlistTextureRegionFactory.createFromAsset(
				ArenaScene.mArenaTexture, "z_lose.png");

		mrProcessBar = PlistTextureRegionFactory.createFromAsset(
				ArenaScene.mArenaTexture, "process_bar.png");
		mrProcessBarBg = PlistTextureRegionFactory.createFromAsset(
				ArenaScene.mArenaTexture, "process_bar_bg.png");

		mXPTextureRegion = PlistTextureRegionFactory.createFromAsset(
				tGameDlg, "xp_s.png");

		mLevelUpTextureRegion = PlistTextureRegionFactory.createFromAsset(
				GameDlg.tGameDlg, "level-up.png");

		rBtn = PlistTextureRegionFactory.createComposedFromAsset(
				tGameDlg,
				new String[] { "btn_up.png"
						, "btn_down.png"
						});
		rLMore = PlistTextureRegionFactory.createFromAsset(
				tGameDlg, "z_more.png");
		rLNext = PlistTextureRegionFactory.createFromAsset(
				tGameDlg, "z_next.png");
		rCompleteBg = PlistTextureRegionFactory.createFromAsset(
				tGameDlg, "complete_bg.png");
		
		mRiverTR = PlistTextureRegionFactory.createFromAsset(ArenaScene.mArenaTexture, "z_wave.png");
		mSmallVSTR = PlistTextureRegionFactory.createFromAsset(ArenaScene.mArenaTexture, "z_vs_new.png");
		
		// Each font draws its glyphs into its own atlas, sized for its point size. All four
		// atlases and fonts are passed to AppContext together at the end of this method.
		tInfoFontG = new BitmapTextureAtlas(
				256
				, 256
				, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		fInfoG = new Font(tInfoFontG, AppContext.getTypeFace(
				0, true)
				, 24, true, Color.rgb(0xFF, 0xC5, 0x23));
		tInfoFontB1 = new BitmapTextureAtlas(
				128
				, 128
				, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		fInfoB1 = new Font(tInfoFontB1, AppContext.getTypeFace(
				2, false)
				, 26, true, Color.rgb(0x24, 0x67, 0xFF));
		tInfoFontB2 = new BitmapTextureAtlas(
				128
				, 128
				, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		fInfoB2 = new Font(tInfoFontB2, AppContext.getTypeFace(
				2, false)
				, 22, true, Color.rgb(0x24, 0x67, 0xFF));
		tInfoFontB3 = new BitmapTextureAtlas(
				256
				, 128
				, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		fInfoB3 = new Font(tInfoFontB3, AppContext.getTypeFace(
				1, true)
				, 17, true, Color.rgb(0x24, 0x67, 0xFF));
		
		AppContext.loadTextures(new Texture[] {
				tInfoFontG, tInfoFontB1, tInfoFontB2, tInfoFontB3});
		AppContext.loadFonts(new Font[] {
				fInfoG, fInfoB1, fInfoB2, fInfoB3});

	}


	@Override
	protected void initSprite() {
		// Centred on x = 400, for example a 500-wide background starts at x = 150.
		sBg = new Sprite(400 - rCompleteBg.getWidth()
				/ 2, 33, rCompleteBg);

		mWinSprite = new Sprite(295, 58, mWinTR);
		mLoseSprite = new Sprite(295, 58, mLoseTR);

		mPlayerLevelText =
				new ChangeableText(
						162, 175
						, fInfoB1
						, "Level:" + Player.getPlayerLevel()
						, 10
						);

		mPlayerExpText =
				new ChangeableText(
						577, 175
						, ArenaScene.mFontGreen
						, Player.getPlayerExp() + "/" + Player.getNexLvExp()
						, 12
						);

		msProcessBar = new TripleBarEntity(mrProcessBar, 11, 10);
		msProcessBar.setPosition(260, 175);
		msProcessBar.setPercentDirect(0);
		msProcessBarBg = new Sprite(260, 175, mrProcessBarBg);
		
		mRewardText = new Text(162, 210, fInfoB2, "Reward:");
		mLostTips = new Text(162, 260, fInfoB3,
				mArenaScene.getString(R.string.arena_lose_tip));

		mXPSprite = new Sprite(380, 205, mXPTextureRegion);
		mCoinSprite = new Sprite(256, 201, UICommonTextureMgr.rIconCoin);
		mCrystalSprite = new Sprite(551, 268, UICommonTextureMgr.rIconCrystal);

		mXPNumber = new NumberSprite(410, 201, tGameDlg, "z_number.png", 2, true);
		mCoinNumber = new NumberSprite(286, 201, tGameDlg, "z_number.png", 4, true);
		mCrystalNumber = new NumberSprite(580, 272, GameSceneTextureMgr.mMainUITexture, "mine_number.png", 3, true);

		mLevelupSprite = new Sprite(506, 192, mLevelUpTextureRegion);

		// sBtnM is not attached in this class. Its position and size only lay out the two visible
		// buttons. The left button sits at middleX - 14 - tileWidth + 50 and the right one at
		// middleX + width + 14 - 50. For example, with tileWidth 200 and middleX 300, these give
		// 136 and 464.
		sBtnM = new ComposedAnimatedSprite(400 - rBtn.getTileWidth() / 2, 320, rBtn.deepCopy());

		sBtnL = new ComposedAnimatedButton(sBtnM.getX() - 14 - rBtn.getTileWidth()
				+ 50, sBtnM.getY(), rBtn, new Runnable() {
			@Override
			public void run() {
				AppContext.getActivity().openMoreGameScreen();
			}
		});

		sBtnR = new ComposedAnimatedButton(sBtnM.getX() + sBtnM.getWidth() + 14
				- 50, sBtnM.getY(), rBtn.deepCopy(), new Runnable() {
			@Override
			public void run() {
				// The right button plays sound 0, stops the background music and sets up the
				// status scene.
				GameActivity.sSoundPlayer.playSound(0);
				GameActivity.sSoundPlayer.stopBGMusic();
				GameActivity.mStatusScene.setupScene();
			}
		});
		
		sBLMore = new Sprite((sBtnL.getWidth() - rLMore.getWidth()) / 2, (sBtnL.getHeight() - rLMore.getHeight()) / 2
				, rLMore);
		
		sBLNext = new Sprite((sBtnR.getWidth() - rLNext.getWidth()) / 2, (sBtnR.getHeight() - rLNext.getHeight()) / 2
				, rLNext);
		
		mRiverSprite = new Sprite(180, 129, mRiverTR);
		mSmallVSSprite = new Sprite(370, 113, mSmallVSTR);
	}

	protected void showArenaCompleteDlg() {
		// Nothing is attached and no reward is applied unless the arena scene is the engine's
		// current scene.
		if (AppContext.getActivity().getEngine().getScene() == GameActivity.mArenaScene) {
			attachChild(sGrayCover);
			attachChild(sBg);
			
			attachChild(mRiverSprite);
			attachChild(mSmallVSSprite);
			

			mPlayerNameText = new Text(271, 130, fInfoG, Player.getPlayerName());
			// Right-aligns the player's name so it ends at x = 348, for example a 100-wide name
			// starts at x = 248.
			mPlayerNameText.setPosition(348
					- mPlayerNameText.getWidth(), 130);
			String enemyName = mArenaScene.mEnemyName;
			// Limits the enemy name to at most 12 characters. Shorter names keep their full
			// length, so substring's end index never exceeds the length.
			int nameLength = 12;
			if (nameLength > enemyName.length())
				nameLength = enemyName.length();

			enemyName = enemyName.substring(0, nameLength);
			mEnemyNameText = new Text(444, 130, fInfoG, enemyName);

			attachChild(mPlayerNameText);
			attachChild(mEnemyNameText);

			// The bar first shows the exp within the current level before the reward, for example
			// exp 245 gives 45 percent.
			msProcessBar.setPercentDirect(((float) (Player.getPlayerExp() % 100) / 100.0f) * 100.0f);

			// step 3: the player won, step 4: the player lost
			if (mArenaScene.mCurrentAttackStep == mArenaScene.STEP_WIN) {
				attachChild(mWinSprite);
				mXPNumber.setNumberDirect(15);
				Player.updatePlayerExp(15);
				Player.updateArenaWon();
				// Coins grow with level, for example level 3 gives 3 * 10 + 90 = 120.
				int coins = Player.getPlayerLevel() * 10 + 90;
				mCoinNumber.setNumberDirect(coins);
				Player.changeCoins(coins);

				// Exp just rose by 15, so a remainder of 14 or less means a multiple of 100 was
				// crossed, for example 90 + 15 = 105 gives 5.
				if ((Player.getPlayerExp() % 100) <= 14) {
					showLevelupReward();
				}

				// A win resets the consecutive-loss counter.
				Player.setArenaLostLasted(0);
			} else if (mArenaScene.mCurrentAttackStep == mArenaScene.STEP_LOSE) {
				mXPNumber.setNumberDirect(1);
				Player.updatePlayerExp(1);
				Player.updateArenaLost();
				// A loss still pays coins, equal to getStamCost().
				int coins = Player.getStamCost();
				mCoinNumber.setNumberDirect(coins);
				Player.changeCoins(coins);
				attachChild(mLoseSprite);

				// With only 1 exp gained, a remainder of 0 means the total has just reached a
				// multiple of 100, for example 99 + 1 = 100.
				if ((Player.getPlayerExp() % 100) <= 0) {
					showLevelupReward();
				}

				// The counter grows with each consecutive loss, and from the third one on the lose
				// tip is shown.
				Player.setArenaLostLasted(Player.getArenaLostLasted() + 1);

				if (Player.getArenaLostLasted() >= 3) {
					attachChild(mLostTips);
				}
			}


			mPlayerLevelText.setText("Level:" + Player.getPlayerLevel());

			// Shows the exp within the current level out of 100. This replaces the getNexLvExp()
			// value the text was created with.
			mPlayerExpText.setText((Player.getPlayerExp() % 100) + "/100");

			// Below the exp just gained (15 for a win, 1 for a loss), the level wrapped during this
			// update, so the bar is reset to empty first. setPercent then moves it up from 0
			// instead of down from the old value.
			if ((Player.getPlayerExp() % 100) < (mArenaScene.mCurrentAttackStep == mArenaScene.STEP_WIN ? 15 : 1)) {
				msProcessBar.setPercentDirect(0);
			}
			msProcessBar.setPercent(((float) (Player.getPlayerExp() % 100) / 100.0f) * 100.0f);

			attachChild(mPlayerLevelText);
			attachChild(msProcessBarBg);
			attachChild(msProcessBar);
			attachChild(mPlayerExpText);
			attachChild(mXPSprite);
			attachChild(mXPNumber);
			attachChild(mRewardText);
			attachChild(mCoinSprite);
			attachChild(mCoinNumber);
			attachChild(sBtnL);
			attachChild(sBtnR);

			// The ad check runs on every result, but only a win also calls openMoreGameInterval.
			mArenaScene.mGameActivity.CheckAndShowAD();
			if(mArenaScene.mCurrentAttackStep
			 == mArenaScene.STEP_WIN) { 
				 AppContext.getActivity().openMoreGameInterval();
			 }
		}
	}

	public void showLevelupReward() {

		// Crystals are granted only while total exp is below 50000. Otherwise nothing is attached
		// and no crystals are added.
		if (Player.getPlayerExp() < 50000) {
			int crystals = Player.getLvUpReward();
			mCrystalNumber.setNumberDirect(crystals);

			attachChild(mLevelupSprite);
			attachChild(mCrystalSprite);
			attachChild(mCrystalNumber);

			// The same getLvUpReward() value is both displayed and added, so the number shown
			// matches the crystals granted.
			Player.changeCrystals(crystals);
		}
	}



}
