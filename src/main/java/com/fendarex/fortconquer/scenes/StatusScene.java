/*
 * Status screen of the game, from which the player starts a stage game (left frame) or an arena
 * game (right frame). It loads its textures, fonts and regions, builds and attaches sprites and
 * texts, and then fills them from Player: name, level, experience, stamina with a countdown,
 * current stage, and arena wins and losses. Stamina is restored from a saved timestamp at one
 * point per 20 seconds elapsed, and a one-second DelayModifier keeps the countdown ticking while
 * stamina is below full. Buttons post Runnables that start a mode, open the name dialog on the UI
 * thread, or show a crystal confirm dialog when arena stamina is short. createBGAndSprites reads
 * the regions from initTextureRegions, which reads the texture from initTextures, so they must run
 * in that order.
 */
package com.fendarex.fortconquer.scenes;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.InputFilter;
import android.text.format.Time;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.EditText;

import com.fendarex.andplugin.ComposedAnimatedButton;
import com.fendarex.andplugin.PlistComposedTextureRegion;
import com.fendarex.andplugin.PlistTexture;
import com.fendarex.andplugin.PlistTextureRegion;
import com.fendarex.andplugin.PlistTextureRegionFactory;
import com.fendarex.andplugin.PlistTiledTextureRegion;
import com.fendarex.fortconquer.AppContext;
import com.fendarex.fortconquer.CCPrefs;
import com.fendarex.fortconquer.GameActivity;
import com.fendarex.fortconquer.component.CoinBarEntity;
import com.fendarex.fortconquer.component.Guide;
import com.fendarex.fortconquer.component.TripleBarEntity;
import com.fendarex.fortconquer.kits.NumberSprite;
import com.fendarex.fortconquer.layer.ComfirmDlg;
import com.fendarex.fortconquer.layer.GameDlg;
import com.fendarex.fortconquer.units.Player;
import com.rallabex.mtteam2.R;

import java.util.ArrayList;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.DelayModifier;
import org.anddev.andengine.entity.modifier.IEntityModifier;
import org.anddev.andengine.entity.primitive.Rectangle;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.opengl.font.Font;
import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.anddev.andengine.util.HorizontalAlign;
import org.anddev.andengine.util.modifier.IModifier;

public class StatusScene extends ButtonSupportScene implements Scene.IOnSceneTouchListener{
	
	private static final String TAG = "StatusScene";
	private BitmapTextureAtlas mtFontWhite;
	private Font mfFontWhite;
	private BitmapTextureAtlas mtFontYellow;
	private Font mfFontYellow;
	private BitmapTextureAtlas mtFontYellowS;
	private Font mfFontYellowS;
	private BitmapTextureAtlas mtFontGray;
	private Font mfFontGray;
	private BitmapTextureAtlas mtFontGreen;
	private Font mfFontGreen;
	private BitmapTextureAtlas mtFontWhiteDefault;
	private Font mfFontWhiteDefault;
	private BitmapTextureAtlas mtFontDgreen;
	private Font mfFontDgreen;
	/**
	 * Static, so the same loaded status texture is shared by every instance and is what
	 * IsTexturesLoaded checks.
	 */
	public static PlistTexture mStatusTexture;

	
	private PlistTextureRegion mrProcessBar;
	private PlistTextureRegion mrProcessBarBg;
	private Sprite msProcessBarBg;
	
	private PlistComposedTextureRegion mrBtn;
	private ComposedAnimatedButton msBtnL;
	private ComposedAnimatedButton msBtnR;
	
	private PlistTextureRegion mrFrameT;
	private Sprite msFrameLT;
	private Sprite msFrameRT;
	private PlistTextureRegion mrFrameB;
	private Sprite msFrameLB;
	private Sprite msFrameRB;
	private PlistTextureRegion mrFrameL;
	private Sprite msFrameLL;
	private Sprite msFrameRL;
	private PlistTextureRegion mrFrameR;
	private Sprite msFrameLR;
	private Sprite msFrameRR;
	
	private CoinBarEntity msTopBar;
	
	private PlistTextureRegion mrLocal;
	private Sprite msLocal;
	private PlistTextureRegion mrLLocal;
	private Sprite msLLocal;
	private PlistTextureRegion mrArena;
	private Sprite msArena;
	private PlistTextureRegion mrLArena;
	private Sprite msLArena;
	
	private PlistTextureRegion mrStatus;
	private Sprite msStatus;
	
	private Rectangle msFrameLBg;
	private Rectangle msFrameRBg;
	
	private PlistComposedTextureRegion mrText;
	private Sprite msLStage;
	private ComposedAnimatedButton msText;
	
	public PlistTextureRegion mrEnergy;
	private PlistTextureRegion mrEnergyS;
	private Sprite msEnergyIcon;
	private Sprite msEnergy;
	private Sprite msEnergyS;
	
	private PlistTiledTextureRegion mrNEnergy;
	private NumberSprite msNEnergy;
	
	private PlistTextureRegion mrStart;
	private Sprite msStartL;
	private Sprite msStartR;
	
	private PlistTextureRegion mrCountDownBar;
	private PlistTextureRegion mrCountDownBarBg;
	private TripleBarEntity msCountDownBar;
	private Sprite msCountDownBg;
	
	private ChangeableText msTEnrgCur;
	private ChangeableText msTEnrgTotal;
	private ChangeableText msTLv;
	private ChangeableText msTExp;
	private ChangeableText msTTime;
	private ChangeableText msTName;
	
	private Text msTWelcome;
	private Text msTUnlockTip;
	
	private TripleBarEntity msProcessBar;
	private NumberSprite msStageNumber;
	
	private PlistTextureRegion mrLStage;
	private PlistTextureRegion mrLWon;
	private Sprite msLWon;
	private PlistTextureRegion mrLLost;
	private Sprite msLLost;
	private NumberSprite msNWon;
	private NumberSprite msNLost;
	
	private PlistTiledTextureRegion mrNumber;
	private PlistTiledTextureRegion mrNumberSmall;
	
	private IEntityModifier mTimeModifier;
	/**
	 * Maximum player name length, used both by the input dialog's length filter and as the
	 * capacity of the name text, so any accepted name fits.
	 */
	public static int NAME_LEN = 20;
	
	private boolean bShow = false;
	
	/**
	 * Stage thresholds for the start tasks: from this stage on, starting is replaced by
	 * startActGame until the fee flag is set.
	 */
	public static int showFeeStageIndex = 5;
	/**
	 * Stages from showFeeTip1 through showFeeTip2 call startActGame but then still start the game.
	 */
	public static int showFeeTip1 = 3;
	public static int showFeeTip2 = 4;

	private BitmapTextureAtlas tFont;
	private Font fFont;

	public StatusScene(GameActivity game) {
		super(game);
		setTouchAreaBindingEnabled(true);
		setOnSceneTouchListenerBindingEnabled(true);
	}

	/**
	 * Answer from the arena confirm dialog (type 3) shown when stamina is short; result 0 accepts
	 * paying crystals, and any other result does nothing.
	 */
	private final ComfirmDlg.CallBack mCBArenaUseCrystal = new ComfirmDlg.CallBack(){

		@Override
		public boolean onCall(int result) {
			if (result == 0) {
				// If the crystal price shown is more than the player holds, the coin store opens
				// instead of charging. For example, price 5 with 3 crystals opens the store; with
				// 8 crystals it pays and goes to unit selection.
				if (Player.mArenaUseCrystalShowed > Player.getCrystals()) {
					mGameActivity.mCoinStoreScene.setupScene();
				} else {
					Player.payArenaCrystal();
					mGameActivity.mUnitSelectScene.setupScene();
				}
			}
			// Always returns true, whatever the result.
			return true;
		}
		
	};

	/**
	 * Posted to the update thread after a name change so the label shows the new name and guide
	 * selection is re-run there with it in place.
	 */
	private final Runnable mTaskChangeName = new Runnable() {
		public void run() {
			updateName();
			showGuide();
		}
	};
	/**
	 * Task of the name button: the dialog builds Android views, which must happen on the UI
	 * thread, so the task only forwards the work there.
	 */
	private final Runnable mTaskOpenInput = new Runnable() {
		Runnable open = new Runnable(){
			@Override
			public void run() {
				showInputDialog();
			}
		};
		public void run() {
			AppContext.getActivity().runOnUiThread(open);
		}
	};

	/**
	 * Task of the left (stage) start button.
	 */
	private final Runnable mTaskStart = new Runnable() {

		public void run() {
			// When the fee flag is not set, stage 5 or above only calls startActGame and returns,
			// so no game starts. Stages 3 and 4 call it and then fall through to start normally.
			// Stages below 3 start with no call.
			if (!CCPrefs.isActFeeGame(AppContext.getActivity())) {
				if (GameActivity.sCurrentStage >= showFeeStageIndex) {
					startActGame(null);
					return;
				} else {
					if (GameActivity.sCurrentStage >= showFeeTip1 && GameActivity.sCurrentStage <= showFeeTip2) {
						startActGame(null);
					}
				}
			}

			// The game mode must be set before unit selection is set up so that the next scenes
			// know this is a stage game.
			AppContext.setGameMode(AppContext.GAME_MODE_STAGE);
			mGameActivity.mUnitSelectScene.setupScene();
		}
    };
    
	/**
	 * Task of the right (arena) start button; the fee check matches the stage task.
	 */
	private final Runnable mTaskStartArena = new Runnable() {

		public void run() {
			if (!CCPrefs.isActFeeGame(AppContext.getActivity())) {
				if (GameActivity.sCurrentStage >= showFeeStageIndex) {
					startActGame(null);
					return;
				} else {
					if (GameActivity.sCurrentStage >= showFeeTip1 && GameActivity.sCurrentStage <= showFeeTip2) {
						startActGame(null);
					}
				}
			}
			
			// Guide step 14 points at the arena button, so pressing it ends that step and saves
			// guide progress.
			if (Guide.getCurrentStep() == 14) {
				Guide.hide();
				Guide.saveProgress();
			}
			
			AppContext.setGameMode(AppContext.GAME_MODE_ARENA);
			// If the arena stamina cost is above current stamina, the crystal confirm dialog
			// opens, anchored on msEnergyIcon, and mCBArenaUseCrystal decides what follows;
			// otherwise unit selection opens directly.
			if (Player.getStamCost() > Player.getPlayerStamina()) {
				ComfirmDlg.showDialog(StatusScene.this, 3, msEnergyIcon,  mCBArenaUseCrystal);
			} else {
				mGameActivity.mUnitSelectScene.setupScene();
			}
			
		}
	};
    
	@Override
	public boolean IsTexturesLoaded() {
		// False while the status texture is null or not yet on the hardware.
		return (mStatusTexture != null) && mStatusTexture.isLoadedToHardware();
	}

	@Override
	public void initTextures() {
	    // The locale index picks the matching pair of image and plist: index 0 gives status.png
	    // with status.plist, index 1 gives the status_kr files.
	    String texMapFile[] = {"status.png", "status_kr.png"};
	    String plistFile[] = {"status.plist", "status_kr.plist"};
	    mStatusTexture = PlistTexture.getPlistTexture(mGameActivity.getAssets(),
	            "gfx/cover/",
	            texMapFile[AppContext.getLocale()],
	            plistFile[AppContext.getLocale()],
	            TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		// Each of the seven fonts gets its own 256x256 atlas; the atlases and fonts are then
		// loaded together in the two calls below.
		mtFontWhite = new BitmapTextureAtlas(256, 256,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		mfFontWhite = new Font(mtFontWhite, AppContext.getTypeFace(2, true),
				24, true, 0xFFFFFFFF);
		mtFontWhiteDefault = new BitmapTextureAtlas(256, 256,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		mfFontWhiteDefault = new Font(mtFontWhiteDefault,
				AppContext.getTypeFace(0, false), 26, true, 0xFFFFFFFF);
		
		mtFontGreen = new BitmapTextureAtlas(256, 256,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		mfFontGreen = new Font(mtFontGreen, AppContext.getTypeFace(2, false),
				20, true, 0xFF00FF00);
		mtFontYellow = new BitmapTextureAtlas(256, 256,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		mfFontYellow = new Font(mtFontYellow, AppContext.getTypeFace(2, false),
				28, true, 0xFFFFFF00);
		mtFontYellowS = new BitmapTextureAtlas(256, 256,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		mfFontYellowS = new Font(mtFontYellowS, AppContext.getTypeFace(2, false),
				22, true, 0xFFFFFF00);
		mtFontGray = new BitmapTextureAtlas(256, 256,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		mfFontGray = new Font(mtFontGray, AppContext.getTypeFace(2, false),
				24, true, 0xFF888888);
		mtFontDgreen = new BitmapTextureAtlas(256, 256,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		mfFontDgreen = new Font(mtFontDgreen, AppContext.getTypeFace(2, true),
				22, true, Color.rgb(0x42, 0x80, 0xa7));
		
		AppContext.loadTextures(mtFontWhite,mtFontGreen, mtFontYellow, mtFontYellowS, mtFontGray, mtFontDgreen, mtFontWhiteDefault);
		AppContext.loadFonts(mfFontWhite,mfFontGreen, mfFontYellow, mfFontYellowS, mfFontGray, mfFontDgreen, mfFontWhiteDefault);
		
		// Textures this scene depends on; the number regions come from GameDlg.tGameDlg, so it is
		// listed here too.
		mTexturesAL = new ArrayList<>();
		mTexturesAL.add(mStatusTexture);
		mTexturesAL.add(UICommonTextureMgr.tUICommon);
		mTexturesAL.add(UICommonTextureMgr.tBackground);
		mTexturesAL.add(ComfirmDlg.tDlg);
		mTexturesAL.add(GameDlg.tGameDlg);
		
		// The unlock-tip font is created only for stages up to 5. createBGAndSprites uses the same
		// condition to create msTUnlockTip, which is the only user of fFont. Its size is 30 for
		// locale 0 and 24 otherwise.
		if (GameActivity.sCurrentStage <= 5) {
			tFont = new BitmapTextureAtlas(512, 128, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
	    	fFont = new Font(tFont, AppContext.getTypeFace(2, true), AppContext.getLocale() == 0 ? 30 : 24, true, Color.rgb(11, 236, 242));
			AppContext.loadTextures(tFont);
			AppContext.loadFonts(fFont);
		}
	
		
	}

	@Override
	public void initTextureRegions() {
		// Region names are looked up in the plist of mStatusTexture loaded in initTextures.
		mrProcessBar = PlistTextureRegionFactory.createFromAsset(
				mStatusTexture, "precess_bar.png");
		mrProcessBarBg = PlistTextureRegionFactory.createFromAsset(
                mStatusTexture, "process_bar_bg.png");
		mrBtn = PlistTextureRegionFactory.createComposedFromAsset(
				mStatusTexture, "btn_up.png", "btn_down.png");
		mrFrameT = PlistTextureRegionFactory.createFromAsset(mStatusTexture,
				"frame_top.png");
		mrFrameB = PlistTextureRegionFactory.createFromAsset(mStatusTexture,
				"frame_bottom.png");
		mrFrameL = PlistTextureRegionFactory.createFromAsset(mStatusTexture,
				"frame_left.png");
		mrFrameR = PlistTextureRegionFactory.createFromAsset(mStatusTexture,
				"frame_right.png");
		mrLocal = PlistTextureRegionFactory.createFromAsset(mStatusTexture,
				"p_local.png");
		mrArena= PlistTextureRegionFactory.createFromAsset(mStatusTexture,
				"p_arena.png");
		mrStatus = PlistTextureRegionFactory.createFromAsset(mStatusTexture,
        		"z_status.png");
		
		mrText = PlistTextureRegionFactory.createComposedFromAsset(
				mStatusTexture, "text.png");
		
		mrEnergy = PlistTextureRegionFactory.createFromAsset(mStatusTexture, "icon_light.png");
		mrEnergyS = PlistTextureRegionFactory.createFromAsset(mStatusTexture, "icon_energy_s.png");
		// Strips of ten tiles in one row each, which NumberSprite uses to draw numbers.
		mrNEnergy = PlistTextureRegionFactory.createTiledFromAsset(mStatusTexture, "z_energy.png", 10, 1);
		
		mrStart = PlistTextureRegionFactory.createFromAsset(mStatusTexture, "z_start.png");
		
		mrLLocal = PlistTextureRegionFactory.createFromAsset(mStatusTexture, "z_local.png");
		mrLArena = PlistTextureRegionFactory.createFromAsset(mStatusTexture, "z_arena.png");
		
		mrCountDownBar = PlistTextureRegionFactory.createFromAsset(mStatusTexture, "countdown.png");
		mrCountDownBarBg = PlistTextureRegionFactory.createFromAsset(mStatusTexture, "countdown_bg.png");
		
		mrLStage = PlistTextureRegionFactory.createFromAsset(mStatusTexture, "z_stage.png");
		mrLWon = PlistTextureRegionFactory.createFromAsset(mStatusTexture, "z_won.png");
		mrLLost = PlistTextureRegionFactory.createFromAsset(mStatusTexture, "z_lost.png");
		
		mrNumber = PlistTextureRegionFactory.createTiledFromAsset(GameDlg.tGameDlg, "z_number.png", 10, 1);
		mrNumberSmall = PlistTextureRegionFactory.createTiledFromAsset(GameDlg.tGameDlg, "z_number_small.png", 10, 1);

	}

	@Override
	protected void createBGAndSprites() {

		setBackground(UICommonTextureMgr.sBackground);
		
		// Experience bar, set to empty at first and placed over its background sprite; updateText
		// fills it.
		msProcessBar = new TripleBarEntity(mrProcessBar, 11, 10);
		msProcessBar.setPercentDirect(0);
		
		msProcessBarBg = new Sprite(410, 125, mrProcessBarBg);
		msProcessBar.setPosition(msProcessBarBg.getX(), msProcessBarBg.getY());

		// Name field; touching it runs mTaskOpenInput.
		msText = new ComposedAnimatedButton(68, 106, mrText, mTaskOpenInput);
		
		msTopBar = new CoinBarEntity(this, 5);
		
		// The left frame is built leftward from x = 395: right edge first, then top, then left.
		// Each piece overlaps its neighbour by 0.4 px. The bottom sits at the foot of the left
		// piece.
		msFrameLR = new Sprite(395 - mrFrameR.getWidth(), 156, mrFrameR);
		msFrameLT = new Sprite(msFrameLR.getX() - mrFrameT.getWidth() + 0.4f, msFrameLR.getY(), mrFrameT);
		msFrameLL = new Sprite(msFrameLT.getX() - mrFrameL.getWidth() + 0.4f, msFrameLR.getY(), mrFrameL);
		msFrameLB = new Sprite(msFrameLT.getX(), msFrameLL.getY() + msFrameLL.getHeight() - mrFrameB.getHeight(), mrFrameB);
		// The fill rectangle runs from the inner edge of the left piece to the right piece,
		// starting under the top piece. It is grown by 1 px at each edge so that no gap shows
		// under the frame pieces.
		msFrameLBg = new Rectangle(msFrameLL.getX() + msFrameLL.getWidth() - 1,
				msFrameLT.getY() + msFrameLT.getHeight() - 1,
				msFrameLR.getX() - msFrameLL.getX() - msFrameLL.getWidth() + 2,
				msFrameLB.getY() - msFrameLT.getY() - msFrameLT.getHeight() + 2);
		msFrameLBg.setColor(0.0666666667f,0.08627450980392156862745098039216f, 0.1098039f);
		// 右framem
		msFrameRL = new Sprite(405, msFrameLR.getY(), mrFrameL);
		msFrameRT = new Sprite(msFrameRL.getX() + msFrameRL.getWidth() - 0.4f, msFrameLR.getY(), mrFrameT);
		msFrameRR = new Sprite(msFrameRT.getX() + msFrameRT.getWidth() - 0.4f, msFrameLR.getY(), mrFrameR);
		msFrameRB = new Sprite(msFrameRT.getX(), msFrameLB.getY(), mrFrameB);
		msFrameRBg = new Rectangle(msFrameRL.getX() + msFrameRL.getWidth() - 1,
				msFrameLBg.getY(), msFrameLBg.getWidth(), msFrameLBg.getHeight());
		msFrameRBg.setColor(0.06666666666666666666666666666667f,0.08627450980392156862745098039216f, 0.1098039f);
		
		// Mode pictures are centred horizontally on each fill and raised 3 px over its top; the
		// mode labels sit 10 px inside their lower corners.
		msLocal = new Sprite(msFrameLBg.getX() + (msFrameLBg.getWidth() - mrLocal.getWidth()) / 2, msFrameLBg.getY() - 3, mrLocal);
		msArena = new Sprite(msFrameRBg.getX() + (msFrameRBg.getWidth() - mrArena.getWidth()) / 2, msLocal.getY(), mrArena);
	
		msLLocal = new Sprite(msLocal.getX() + 10, msLocal.getY() + msLocal.getHeight()  - mrLLocal.getHeight() - 10, mrLLocal);
		msLArena = new Sprite(msArena.getX() + msArena.getWidth()  - mrLArena.getWidth() - 10, msLLocal.getY(), mrLArena);
		
		msStatus = new Sprite(80, 20, mrStatus);
		
		// Both start buttons are centred in their fills at y = 360. The arena button gets a
		// deepCopy of the button region instead of sharing mrBtn.
		msBtnL = new ComposedAnimatedButton(msFrameLBg.getX() + (msFrameLBg.getWidth() - mrBtn.getTileWidth()) / 2, 360, mrBtn, mTaskStart);
		msBtnR = new ComposedAnimatedButton(msFrameRBg.getX() + (msFrameRBg.getWidth() - mrBtn.getTileWidth()) / 2, msBtnL.getY(), mrBtn.deepCopy(), mTaskStartArena);
		// The stamina cost number goes to the right of the arena button's small energy icon, with
		// digits 12 px apart.
		msEnergyS = new Sprite(msBtnR.getX() + 140, msBtnR.getY() + (msBtnR.getHeight() - mrEnergyS.getHeight()) / 2, mrEnergyS);
		msNEnergy = new NumberSprite(msEnergyS.getX() + msEnergyS.getWidth() - 10, msBtnR.getY() + (msBtnR.getHeight() - mrNEnergy.getHeight()) / 2, mrNEnergy, 3, true);
		msNEnergy.setOffsetX(12);
		// Not attached to the scene; it is only passed to ComfirmDlg as the anchor of the crystal
		// dialog.
		msEnergyIcon = new Sprite(200, 180, mrEnergy);
		msEnergyIcon.setScaleCenter(0, 0);
		msEnergyIcon.setScale(1.5f);
		
		msStartL = new Sprite(msBtnL.getX() + (msBtnL.getWidth() - mrStart.getWidth()) / 2, msBtnL.getY() + (msBtnL.getHeight() - mrStart.getHeight()) / 2, mrStart);
		// The arena start label is moved 36 px left of centre, leaving room for the cost icon and
		// number.
		msStartR = new Sprite(msBtnR.getX() + (msBtnR.getWidth() - mrStart.getWidth()) / 2 - 36, msBtnR.getY() + (msBtnR.getHeight() - mrStart.getHeight()) / 2, mrStart);
		
		// The stamina, level and experience texts start at the origin. updateStaminaText and
		// updateText place them after each setText, because their width depends on the text. The
		// last argument is the most characters each text can hold.
		msTEnrgCur = new ChangeableText(0, 0, mfFontYellow, "" + Player.getPlayerStamina(), 4);
		msTEnrgTotal = new ChangeableText(0, 0, mfFontYellowS, "/" + Player.getPlayerFullStamina() ,5);
		msTLv = new ChangeableText(0, 0, mfFontWhite, "Level:" + Player.getPlayerLevel(), 10);
		msTExp = new ChangeableText(0, 0, mfFontGreen, Player.getPlayerExp() + "/" + Player.getNexLvExp(), 12);		
		msTTime = new ChangeableText(0, 300, mfFontGray, getTimeString(), 10);
		
		msTWelcome = new Text(70,82,mfFontDgreen,getString(R.string.status_input_welcome));
		
		// One-second delay whose finish calls updateTimeString. updateStaminaText resets and
		// re-registers it each time while stamina is below full, which makes it a repeating tick.
		mTimeModifier = new DelayModifier(1, new IEntityModifier.IEntityModifierListener() {
			public void onModifierStarted(
					IModifier<IEntity> pModifier, IEntity pItem) {
			}
			public void onModifierFinished(
					IModifier<IEntity> pModifier, IEntity pItem) {
				updateTimeString();
			}
			
		});
		
		// Capacity NAME_LEN matches the dialog's filter; updateName centres the text on the field.
		msTName = new ChangeableText(msText.getX() + 10, msText.getY(), mfFontWhiteDefault, "", NAME_LEN);
		msEnergy = new Sprite(msArena.getX() + msArena.getWidth() - mrEnergy.getWidth() - 5, 248, mrEnergy);		
		msCountDownBg = new Sprite(msArena.getX() + msArena.getWidth() - mrCountDownBarBg.getWidth() - 5, 340, mrCountDownBarBg);
		// Countdown bar placed over its background at the arena frame's right side;
		// updateStaminaText sets its fill from stamina.
		msCountDownBar = new TripleBarEntity(mrCountDownBar, 0, 0);
		msCountDownBar.setPosition(msCountDownBg);

		// Created only when initTextures made fFont, under the same stage condition. The tip is
		// centred on the right fill and starts hidden.
		if (GameActivity.sCurrentStage <= 5) {
	        msTUnlockTip = new Text(200, 310, fFont, AppContext.getString(R.string.arena_unlock), HorizontalAlign.CENTER);
	        float cx = msFrameRBg.getX() + msFrameRBg.getWidth() / 2;
	        msTUnlockTip.setPosition(cx - msTUnlockTip.getWidth() / 2, msTUnlockTip.getY());
	        msTUnlockTip.setVisible(false);
		}
		
		msLStage = new Sprite(94, 260, mrLStage);
		msLWon = new Sprite(440, 255, mrLWon);
		msLLost = new Sprite(msLWon.getX(), msLWon.getY() + msLWon.getHeight(), mrLLost);
		// Stage number at the right of the stage label, centred vertically; won and lost counts
		// use the small digits and share one x.
		msStageNumber = new NumberSprite(msLStage.getX() + msLStage.getWidth(), msLStage.getY() + (msLStage.getHeight() - mrNumber.getHeight()) / 2, mrNumber, 4, true);
		msStageNumber.setOffsetX(8);
		msNWon = new NumberSprite(msLWon.getX() + msLWon.getWidth(), msLWon.getY() + (msLWon.getHeight() - mrNumberSmall.getHeight()) / 2, mrNumberSmall, 5, true);
		msNLost = new NumberSprite(msNWon.getX(), msLLost.getY() + (msLLost.getHeight() - mrNumberSmall.getHeight()) / 2, mrNumberSmall, 5, true);

	}
	
	/**
	 * Credits one stamina point per whole 20 seconds since the saved timestamp. With no saved
	 * value, the default is now, so diff is 0 and nothing is credited. A clock set backwards gives
	 * a negative diff, which is skipped.
	 */
	public void handleEnergyRestore() {
		long tnow = System.currentTimeMillis();
		long lastTime = CCPrefs.getLong(mGameActivity, "time_stamp", tnow);
		// Example: stamp 100000 ms and now 145500 ms give diff 45 s, so 45 / 20 = 2 points.
		long diff = (tnow - lastTime) / 1000;
		if (diff > 0) {
			Player.updatePlayerStamina((int) (diff / 20)); 
		}
		
		// The saved stamp is rounded down to a 20-second boundary: 145500 becomes 140000. The 5.5
		// s past the last boundary then count toward the next point, and nothing is lost.
		CCPrefs.saveLong(mGameActivity, "time_stamp", tnow - (tnow % 20000));
	}

	@Override
	protected void attachEverything() {

		// Children draw in attach order, so each fill rectangle comes before its frame pieces, and
		// texts and numbers come after their frames and buttons.
		attachChild(msFrameLBg);
		attachChild(msFrameLR);
		attachChild(msFrameLT);
		attachChild(msFrameLL);
		attachChild(msFrameLB);
		attachChild(msLocal);
		attachChild(msLLocal);
		attachChild(msFrameRBg);
		attachChild(msFrameRR);
		attachChild(msFrameRT);
		attachChild(msFrameRL);
		attachChild(msFrameRB);
		attachChild(msArena);
		attachChild(msLArena);

		attachChild(msTopBar);
		attachChild(msStatus);
		attachChild(msProcessBarBg);
		attachChild(msProcessBar);

		attachChild(msText);

		attachChild(msBtnL);
		attachChild(msBtnR);
		attachChild(msEnergyS);
		attachChild(msEnergy);
		attachChild(msNEnergy);
		
		attachChild(msLStage);
		attachChild(msStageNumber);
		
		attachChild(msTEnrgCur);
		attachChild(msTEnrgTotal);
		attachChild(msTLv);
		attachChild(msTExp);
		attachChild(msTTime);
		attachChild(msTWelcome);
		attachChild(msStartL);
		attachChild(msStartR);
		attachChild(msTName);
		// Null for stages above 5, because createBGAndSprites created it only for stage 5 or
		// below.
		if (msTUnlockTip != null) {
			attachChild(msTUnlockTip);
		}
		
		attachChild(msLWon);
		attachChild(msLLost);
		attachChild(msNWon);
		attachChild(msNLost);

		attachChild(msCountDownBg);
		attachChild(msCountDownBar);
	}

	@Override
	protected void registerHandlers() {
		setOnSceneTouchListener(this);
	}
	
	@Override
	protected void registerTouchAreas() {
		// Only the two start buttons and the name field take touches; the scene itself also
		// listens through registerHandlers.
		registerTouchArea(msBtnL);
		registerTouchArea(msBtnR);
		registerTouchArea(msText);
	}
	@Override
	public void setupScene() {
		Log.i(TAG, "setupScene Begin");
		super.setupScene();
		GameActivity.sSoundPlayer.stopAllSounds();
		GameActivity.sSoundPlayer.playSound(0);
		GameActivity.sSoundPlayer.playBGMusic();
		mGameActivity.CheckAndHideAD();
 		// Stamina is restored before updateText, so the numbers shown include the time spent away.
 		handleEnergyRestore();
		updateName();
		setArenaVisible(true);
		if (msTUnlockTip != null) {
		    // The arena unlock tip shows for stages 5 and below and is hidden otherwise.
		    msTUnlockTip.setVisible(GameActivity.sCurrentStage > 5 ? false : true);
		}
		updateText();
		msTopBar.updateText();

		// Guide selection runs last, after every value on screen has been set.
		showGuide();
	}
	
	/**
	 * Until the name-input guide has been shown, step -100 is shown. After that, while the guide
	 * is unfinished, step 0 is tried first. Above stage 5, steps 14 and then 15 are tried next. If
	 * no step reports being shown, the guide is hidden.
	 */
	public void showGuide() {
		if (!Guide.hasShowInputName()) {
			Guide.showGuide(-100);
		} else if (!Guide.hasGuideDone()) {
			boolean show = Guide.showGuide(0);
			if (!show && GameActivity.sCurrentStage > 5) {
				show = Guide.showGuide(14);
				if (!show) {
					show = Guide.showGuide(15);
				}
			}
			if (!show) {
				Guide.hide();
			}
		}
	}
	
	/**
	 * Shows or hides every arena-side element together. setupScene always passes true.
	 */
	private void setArenaVisible(boolean show) {
		msNWon.setVisible(show);
		msNLost.setVisible(show);
		msLWon.setVisible(show);
		msLLost.setVisible(show);
		msBtnR.setVisible(show);
		msStartR.setVisible(show);
		msTEnrgCur.setVisible(show);
		msTEnrgTotal.setVisible(show);
		msTTime.setVisible(show);
		msNEnergy.setVisible(show);
		msEnergyS.setVisible(show);
		msEnergy.setVisible(show);
		msCountDownBar.setVisible(show);
		msCountDownBg.setVisible(show);
	}

	private void updateName() {
		msTName.setText(Player.getPlayerName());
		// Centres the name on the name field, and must run after setText because the width changes
		// with the name.
		msTName.setPosition(msText.getX() + (msText.getWidth() - msTName.getWidth()) / 2, msText.getY() + (msText.getHeight() - msTName.getHeight()) / 2);
	}
	
	private void updateStaminaText() {
		msTEnrgCur.setText("" + Player.getPlayerStamina());
		msTEnrgTotal.setText("/" + Player.getPlayerFullStamina());
		// Fill percent is stamina over full, for example 30 of 50 gives 60.
		msCountDownBar.setPercent(100f * Player.getPlayerStamina() / Player.getPlayerFullStamina());
		msTTime.setText(getTimeString());
		
		// The total is right-aligned 9 px inside the arena frame below the energy icon. The
		// current value sits 2 px to its left, with bottoms aligned, because the two fonts differ
		// in size.
		msTEnrgTotal.setPosition(msArena.getX() + msArena.getWidth() - msTEnrgTotal.getWidth() - 9, msEnergy.getY() + msEnergy.getHeight() + 8);
		msTEnrgCur.setPosition(msTEnrgTotal.getX() - msTEnrgCur.getWidth() - 2, msTEnrgTotal.getY() + msTEnrgTotal.getHeight() - msTEnrgCur.getHeight());
		msTTime.setPosition(msCountDownBg.getX() - msTTime.getWidth() - 8, msCountDownBg.getY() + (msCountDownBg.getHeight() - msTTime.getHeight()) / 2);
		
		// At full stamina the countdown is hidden and no new delay is armed, so the one-second
		// tick stops until stamina drops and this runs again.
		if (Player.getPlayerStamina() >= Player.getPlayerFullStamina()) {
			msTTime.setVisible(false);
		} else {
			msTTime.setVisible(true);
			// Unregistering and resetting before registering restarts the finished delay without
			// adding it twice.
			msTTime.unregisterEntityModifier(mTimeModifier);
			mTimeModifier.reset();
			msTTime.registerEntityModifier(mTimeModifier);
		}
	}
	
	private void updateText() {
		// Experience is shown within a 100-point level. For remainders 0 to 14, the bar is first
		// set straight to 0 before setPercent. For example, exp 312 gives remainder 12: the bar is
		// reset, then set to 12%, and the text reads "12/100".
		if (Player.getPlayerExp() % 100 < 15) {
			msProcessBar.setPercentDirect(0);
		}
		msProcessBar.setPercent(100 * ((Player.getPlayerExp() % 100) / 100f));
		msNEnergy.setNumberDirect(Player.getStamCost());
		msStageNumber.setNumberDirect(GameActivity.sCurrentStage);
		msTLv.setText("Level:" + Player.getPlayerLevel());
		msTExp.setText((Player.getPlayerExp() % 100) + "/" + 100);
		msNWon.setNumberDirect(Player.getArenaWon());
		msNLost.setNumberDirect(Player.getArenaLost());
		updateStaminaText();
		
		// Level and experience texts sit just above the bar's y of 125, one left-aligned at 410
		// and one right-aligned to 720. Their widths are known only after setText.
		msTLv.setPosition(410, 125 - msTLv.getHeight());
		msTExp.setPosition(720 - msTExp.getWidth(), 125 - msTExp.getHeight());

	}
	
	/**
	 * Seconds left until the next 20-second boundary, from 1 to 20. Second 47 gives 20 - 7 = 13,
	 * shown as "(00:13)". Second 40 gives 20, shown as "(00:20)". Values below 10 get a leading
	 * zero.
	 */
	private String getTimeString() {
		Time now = new Time();
		now.setToNow();
		int cur = 20 - now.second % 20;
		return "(00:" + (cur < 10 ? "0" + cur : cur) + ")";
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes to the start menu on the update thread, and the key is consumed. Other keys
		// are left to the caller.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			mGameActivity.runOnUpdateThread(new Runnable() {
				@Override
				public void run() {
					GameActivity.mStartMenuScene.setupScene();					
				}
			});
			return true;
		}
		return false;
	}

	@Override
	public boolean onSceneTouchEvent(Scene pScene, TouchEvent pSceneTouchEvent) {
		return super.onSceneTouchEvent(pScene, pSceneTouchEvent);
	}
	
	@Override
	public boolean onSceneTouchEvent(TouchEvent pSceneTouchEvent) {
		// Any touch first ends guide step 15, if it is showing, before the normal touch handling.
		guideDone();
		return super.onSceneTouchEvent(pSceneTouchEvent);
	}

	@Override
	public boolean onSwitchIn(SmartScene old) {
		// An unfinished guide reloads its step on entry.
		if (!Guide.hasGuideDone()) {
			Guide.reloadStep();
		}
		
		// The guide texture is added to or removed from mTexturesAL before the superclass handles
		// the switch, so it is in the list only when the guide needs it here.
		if (Guide.shouldLoadTexture(this)) {
			mTexturesAL.add(UICommonTextureMgr.getGuideTexture());
		} else if (UICommonTextureMgr.getGuideTexture() != null) {
			mTexturesAL.remove(UICommonTextureMgr.getGuideTexture());
		}
		return super.onSwitchIn(old);
	}
	
	@Override
	public void onSwitchOut(SmartScene newer) {
		// Leaving closes guide step 15 and saves the stamina timestamp, so the time spent
		// elsewhere counts on return.
		guideDone();
		handleEnergyRestore();
	}
	
	/**
	 * Step 15 ends by showing step 16, saving progress and clearing the guide.
	 */
	private void guideDone() {
		if (Guide.getCurrentStep() == 15) {			
			Guide.showGuide(16);
			Guide.saveProgress();
			Guide.clear();
		}
	}
	
	public static void startActGame(DialogInterface.OnCancelListener listener) {
		Log.i(TAG, "startActGame");
		AppContext.getActivity();
    	// Sets the message type to 6, then calls GameActivity.order; the listener argument is not
    	// read.
    	GameActivity.msgType = 6;
    	GameActivity.order();		
	}
	
	public void showInputDialog() {
		// The dialog is filled with the current name and all of it is selected, so typing replaces
		// the name. The filter caps input at NAME_LEN characters.
		InputFilter[] filters = {new InputFilter.LengthFilter(NAME_LEN)};
		final EditText editText = new EditText(mGameActivity);
		editText.setSingleLine();
		editText.setFilters(filters);
		editText.append(Player.getPlayerName());
		editText.selectAll();
		new AlertDialog.Builder(mGameActivity)
			.setTitle(getString(R.string.status_input_title))
			.setIcon(R.drawable.icon)
			.setView(editText)
			.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
		    	
				@Override
				public void onClick(DialogInterface dialog, int which) {
				 	String name = editText.getEditableText().toString();
				 	// An empty entry keeps the old name. A new name is stored, then
				 	// mTaskChangeName runs on the update thread to refresh the label and guide.
				 	if ((null != name) && (!name.equals(""))) {
						Player.setPlayerName(name);
						mGameActivity.runOnUpdateThread(mTaskChangeName);
					}
					
				}
			})
			.show();
	}
	
	/**
	 * Runs once a second from mTimeModifier. A point is credited, through handleEnergyRestore, only
	 * on the tick whose wall-clock second is 0, 20 or 40.
	 */
	protected void updateTimeString() {
		Time now = new Time();
		now.setToNow();
		// one stamina point is restored every 20 seconds
		if ((20 - (now.second % 20)) == 20) {
			// handleEnergyRestore does the crediting itself, from the saved stamp, so a tick that
			// is late or skipped only delays the point and does not lose it.
			handleEnergyRestore();
		}
		
		// Runs on every tick. It refreshes the countdown text and, while stamina is below full,
		// re-arms the delay that calls this method again.
		updateStaminaText();
	}
}
