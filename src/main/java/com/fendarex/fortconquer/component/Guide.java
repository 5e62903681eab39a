/*
 * Drives a step-by-step tutorial overlay that is drawn over whichever scene each tutorial step
 * belongs to. showGuide lazily builds a single shared instance and moves the stored step forward
 * only when asked for the step right after it. update then hides and reattaches every child, lets
 * one doStep method place the cover hole, arrows and tips, and attaches the overlay to the scene
 * that method returns. The step lives in a static field that preferences fill on reload, and it is
 * written back only at a few steps. reinit must load the font before an instance is built, because
 * the text fields take the font at construction.
 */
package com.fendarex.fortconquer.component;

import com.fendarex.fortconquer.AppContext;
import com.fendarex.fortconquer.CCPrefs;
import com.fendarex.fortconquer.GameActivity;
import com.fendarex.fortconquer.UIConstants;
import com.fendarex.fortconquer.scenes.SmartEntity;
import com.fendarex.fortconquer.scenes.SmartScene;
import com.fendarex.fortconquer.scenes.UICommonTextureMgr;
import com.rallabex.mtteam2.R;

import org.anddev.andengine.entity.modifier.LoopEntityModifier;
import org.anddev.andengine.entity.modifier.MoveByModifier;
import org.anddev.andengine.entity.modifier.SequenceEntityModifier;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.opengl.font.Font;
import org.anddev.andengine.opengl.texture.Texture;
import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;

/**
 * Shared tutorial overlay entity, reached through the static instance field and the static step
 * helpers.
 */
public class Guide extends SmartEntity {

	/**
	 * Step ids in tutorial order; each forward step must be the stored step plus one. INPUT_NAME
	 * sits far below that run, so it can only be shown through the exception in showGuide. DONE is
	 * the threshold that hasGuideDone tests.
	 */
	public static interface STEP {
		public static final int NOT_START = -1;
		public static final int INPUT_NAME = -100;
		public static final int TO_LOCAL = 0;
		public static final int SELECT = 1;
		public static final int START = 2;
		public static final int GAME_STOPE = 3;
		public static final int GAME_DRAG = 4;
		public static final int GAME_NEXT = 5;
		public static final int TO_MARKET = 6;
		public static final int BUY = 7;
		public static final int BUY_COMFIRM = 8;
		public static final int TO_EVOLVE = 9;
		public static final int EVOLVE_SELECT = 10;
		public static final int EVOLVE = 11;
		public static final int CLOSE = 12;
		public static final int GO_FIGHT = 13;
		public static final int TO_ARENA = 14;
		public static final int NEED_ENERGY = 15;
		public static final int DONE = 16;
	}

	/**
	 * Preference key holding the last saved step; reloadStep reads it and saveProgress writes it.
	 */
	private static final String STOR_KEY = "guide_step";
	/**
	 * Preference key set to 1 once the name-input step has been shown; hasShowInputName reads it.
	 */
	private static final String HAS_INPUT_NAME_KEY = "guide_input";
	private static Font fFont;
	public static Guide instance;
	private static BitmapTextureAtlas tFont;
	/**
	 * Static, so it outlives clear() and is shared by every instance; it starts at NOT_START so
	 * the first accepted step is TO_LOCAL (-1 + 1 = 0).
	 */
	private static int curStep = STEP.NOT_START;

	/**
	 * Main cover, used in every step that shows a cover; most steps resize it to the full camera
	 * and move only its hole.
	 */
	private CoverWithHole sCover = new CoverWithHole(0, 0, 800, 240, 0, 0, 5,
			30) {
		// Accepts touches only while the shared instance exists, is visible and is attached, so a
		// hidden or detached guide does not take touches even though the cover stays registered on
		// a scene.
		@Override
		public boolean contains(float pX, float pY) {
			return super.contains(pX, pY) && instance != null
					&& instance.isVisible() && instance.hasParent();
		}
	};

	/**
	 * Second cover for the lower half of the screen, shown only by the SELECT step.
	 */
	private CoverWithHole sCover2 = new CoverWithHole(0, 240, 800, 240, 0, 0,
			5, 30) {
		@Override
		public boolean contains(float pX, float pY) {
			return super.contains(pX, pY) && instance != null
					&& instance.isVisible() && instance.hasParent();
		}
	};

	public Sprite sArrowV = new Sprite(0, 0, UICommonTextureMgr.rArrowV);
	public Sprite sArrowH = new Sprite(0, 0, UICommonTextureMgr.rArrowH);
	public Sprite sHand = new Sprite(0, 0, UICommonTextureMgr.rHelpHand);
	/**
	 * Bottom edge sits at y = 385, whatever the texture height.
	 */
	private Sprite sHelpStope = new Sprite(80, 385
			- UICommonTextureMgr.rHelpStope.getHeight(),
			UICommonTextureMgr.rHelpStope);
	/**
	 * Right edge sits at x = 780 and bottom edge at y = 385.
	 */
	private Sprite sHelpFireball = new Sprite(780
			- UICommonTextureMgr.rHelpFireBall.getWidth(), 385
			- UICommonTextureMgr.rHelpFireBall.getHeight(),
			UICommonTextureMgr.rHelpFireBall);
	/**
	 * Right edge sits at x = 780 and bottom edge at y = 360.
	 */
	private Sprite sHelpDrag = new Sprite(780
			- UICommonTextureMgr.rHelpDrag.getWidth(), 360
			- UICommonTextureMgr.rHelpDrag.getHeight(),
			UICommonTextureMgr.rHelpDrag);

	/**
	 * Uses whatever fFont holds when the instance is built; the last argument is the text capacity
	 * in characters.
	 */
	private ChangeableText sTip = new ChangeableText(0, 0, fFont, "", 100);
	private ChangeableText sTip2 = new ChangeableText(0, 0, fFont, "", 100);

	/**
	 * Endless bob: 15 px up over half a second, then 15 px back, so each cycle ends where it
	 * began.
	 */
	private LoopEntityModifier mArrowV = new LoopEntityModifier(
			new SequenceEntityModifier(new MoveByModifier(.5f, 0, -15),
					new MoveByModifier(.5f, 0, 15)), -1);

	/**
	 * Horizontal version of the bob, 15 px left and back.
	 */
	private LoopEntityModifier mArrowH = new LoopEntityModifier(
			new SequenceEntityModifier(new MoveByModifier(.5f, -15, 0),
					new MoveByModifier(.5f, 15, 0)), -1);

	private RoundRectangle sTextBg = new RoundRectangle(
			UICommonTextureMgr.getGuideTexture(), "help_text_bg.png", 17);

	/**
	 * Private; instances are made only in showGuide.
	 */
	private Guide() {
		reattach();
	}

	/**
	 * Drops the shared instance and unloads the font texture; the step value and fFont are left as
	 * they are.
	 */
	public static void clear() {
		if (instance != null) {
			instance.detachSelf();
		}
		instance = null;
		if (tFont != null) {
			AppContext.unloadTextures(new Texture[] { tFont });
		}
		tFont = null;
	}

	/**
	 * Runs before every step so that nothing set by an earlier step stays on screen. reattach also
	 * removes extra children, such as the energy icon that the NEED_ENERGY step adds.
	 */
	private void doInitStep() {
		reattach();
		setVisible(true);
		sCover.setVisible(false);
		sCover2.setVisible(false);
		sArrowV.setVisible(false);
		sArrowH.setVisible(false);
		sHand.setVisible(false);
		sTextBg.setVisible(false);
		sHelpStope.setVisible(false);
		sHelpFireball.setVisible(false);
		sHelpDrag.setVisible(false);
		sTip.setVisible(false);
		sTip2.setVisible(false);

		// Reset to true on each update, so only the steps that set it to false keep it false.
		sCover.setSeen(true);
	}

	/**
	 * Hole over the shop item area; the arrow is centred across the hole and overlaps its top edge
	 * by 25 px, e.g. a 40 px wide arrow gets x = 97 + (172 - 40) / 2 = 163.
	 */
	private Scene doStepBuy() {
		Scene sBase = AppContext.getActivity().mShopScene;
		sBase.registerTouchArea(sCover);
		sCover.setSize(GameActivity.CAMERA_WIDTH, GameActivity.CAMERA_HEIGHT);
		sCover.setVisible(true);

		sCover.setHolePosition(97, 97);
		sCover.setHoleSize(172, 294);
		sArrowV.setVisible(true);
		sArrowV.setPosition(sCover.getHoleX() + (sCover.getHoleWidth() - sArrowV.getWidth()) / 2,
				sCover.getHoleY() - sArrowV.getHeight() + 25);
		// Clearing before registering stops two bob loops from running on the sprite at once.
		sArrowV.clearEntityModifiers();
		sArrowV.registerEntityModifier(mArrowV);
		return sBase;
	}

	/**
	 * Hole over the top-right close button, with the unflipped horizontal arrow 2 px to its left.
	 */
	private Scene doStepClose() {
		Scene sBase = AppContext.getActivity().mUnitEvolveScene;
		sCover.setSize(GameActivity.CAMERA_WIDTH, GameActivity.CAMERA_HEIGHT);
		sCover.setVisible(true);
		sCover.setHolePosition(710, 16);
		sCover.setHoleSize(84, 44);
		sCover.setSeen(false);
		sBase.registerTouchArea(sCover);

		sArrowH.setPosition(710 - sArrowH.getWidth() - 2, 6);
		sArrowH.setVisible(true);
		sArrowH.clearEntityModifiers();
		sArrowH.setFlippedHorizontal(false);
		sArrowH.registerEntityModifier(mArrowH);
		return sBase;
	}

	/**
	 * Shows only a flipped arrow at a fixed point; no cover is shown, since doInitStep has already
	 * hidden it.
	 */
	private Scene doStepComfirm() {
		Scene sBase = AppContext.getActivity().mShopScene;
		sArrowH.setVisible(true);
		sArrowH.setFlippedHorizontal(true);
		sArrowH.setPosition(575, 296);
		sArrowH.clearEntityModifiers();
		sArrowH.registerEntityModifier(mArrowH);
		return sBase;
	}

	/**
	 * Shows the drag hint and a hand sprite on the camera HUD; the hand stays still because its
	 * modifiers are cleared and none are registered.
	 */
	private Scene doStepDrag() {
		Scene sBase = AppContext.getActivity().getCamera().getHUD();
		sHelpDrag.setVisible(true);
		sHand.clearEntityModifiers();
		sHand.setPosition(270, 510 - sHand.getHeight());
		sHand.setVisible(true);

		return sBase;
	}

	/**
	 * Hole over the evolve button at the bottom right, with a bobbing arrow above it.
	 */
	private Scene doStepEvolve() {
		Scene sBase = AppContext.getActivity().mUnitEvolveScene;
		sCover.setSize(GameActivity.CAMERA_WIDTH, GameActivity.CAMERA_HEIGHT);
		sCover.setVisible(true);
		sCover.setHolePosition(623, 401);
		sCover.setHoleSize(156, 57);
		sCover.setSeen(false);

		sArrowV.setVisible(true);
		sArrowV.setPosition(665, 380 - sArrowH.getHeight() + 5);
		sArrowV.clearEntityModifiers();
		sArrowV.registerEntityModifier(mArrowV);
		return sBase;
	}

	/**
	 * A large hole that leaves the unit list open, with the arrow 170 px right of the hole's left
	 * edge.
	 */
	private Scene doStepEvolveSelect() {
		Scene sBase = AppContext.getActivity().mUnitEvolveScene;
		sBase.registerTouchArea(sCover);
		sCover.setSize(GameActivity.CAMERA_WIDTH, GameActivity.CAMERA_HEIGHT);
		sCover.setVisible(true);

		sCover.setHolePosition(92, 93);
		sCover.setHoleSize(670, 242);

		sArrowV.setVisible(true);

		sArrowV.setPosition(sCover.getHoleX() + 170, sCover.getHoleY()
				- sArrowH.getHeight() + 5);
		sArrowV.clearEntityModifiers();
		sArrowV.registerEntityModifier(mArrowV);

		return sBase;
	}

	/**
	 * Last step before energy: two lines of text stacked 2.9 px apart and an arrow. The step is
	 * saved here, so a restart resumes from GO_FIGHT.
	 */
	private Scene doStepFinal() {
		Scene sBase = AppContext.getActivity().mUnitSelectScene;
		sTip.setText(AppContext.getString(R.string.guide_final_welltrained));
		sTip.setPosition(36.4f, 296.5f);
		sTip2.setText(AppContext.getString(R.string.guide_final_fight));
		sTip2.setPosition(sTip.getX() + 0.4f,
				sTip.getY() + sTip.getHeight() + 2.9f);

		sTip.setVisible(true);
		sTip2.setVisible(true);

		sArrowV.setVisible(true);
		sArrowV.setPosition(73, 90 - sArrowH.getHeight());
		sArrowV.clearEntityModifiers();
		sArrowV.registerEntityModifier(mArrowV);

		saveProgress();

		return sBase;
	}

	/**
	 * Hole over the next button on the HUD, with a flipped arrow to its right.
	 */
	private Scene doStepGameNext() {
		Scene sBase = AppContext.getActivity().getCamera().getHUD();
		sCover.setSize(GameActivity.CAMERA_WIDTH, GameActivity.CAMERA_HEIGHT);
		sCover.setVisible(true);

		sCover.setHolePosition(490, 315);
		sCover.setHoleSize(156, 64);
		sCover.setSeen(false);
		sBase.registerTouchArea(sCover);

		sArrowH.setVisible(true);
		sArrowH.setFlippedHorizontal(true);

		sArrowH.setPosition(655, 313);

		sArrowH.clearEntityModifiers();
		sArrowH.registerEntityModifier(mArrowH);

		return sBase;
	}

	/**
	 * Hole over the name field with a centred tip below it. This step is not tied to the step
	 * order and records in preferences that it has been shown.
	 */
	private Scene doStepInputName() {
		Scene sBase = GameActivity.mStatusScene;
		sCover.setSize(GameActivity.CAMERA_WIDTH, GameActivity.CAMERA_HEIGHT);
		sCover.setVisible(true);

		sCover.setHolePosition(54, 80);
		sCover.setHoleSize(280, 72);

		sTextBg.setVisible(true);
		sTextBg.setPosition(85, 355);

		sTip.setText(AppContext.getString(R.string.guide_input_name));
		sTip.setVisible(true);
		sTextBg.setSize(630, 120);

		// Centres the tip in the background, e.g. 120 px of height with a 40 px tip gives offsetY = 40.
		// Fractions are truncated.
		int offsetY = (int) ((sTextBg.getHeight() - sTip.getHeight()) / 2f);
		int offsetX = (int) ((sTextBg.getWidth() - sTip.getWidth()) / 2f);
		sTip.setPosition(sTextBg.getX() + offsetX, sTextBg.getY() + offsetY);

		CCPrefs.saveInt(AppContext.getActivity(), HAS_INPUT_NAME_KEY, 1);

		sBase.registerTouchArea(sCover);
		return sBase;
	}

	/**
	 * Hole over the market entry, with the unflipped arrow to its left and centred on the hole's
	 * height, e.g. x = 580 - arrow width.
	 */
	private Scene doStepMarket() {
		Scene sBase = AppContext.getActivity().mUnitSelectScene;
		sBase.registerTouchArea(sCover);
		sArrowH.setFlippedHorizontal(false);
		sCover.setSize(GameActivity.CAMERA_WIDTH, GameActivity.CAMERA_HEIGHT);
		sCover.setVisible(true);
		sCover.setHolePosition(580, 100);
		sCover.setHoleSize(108, 125);
		sArrowH.setPosition(sCover.getHoleX() - sArrowH.getWidth(),
				sCover.getHoleY()
						+ (sCover.getHoleHeight() - sArrowH.getHeight()) / 2);
		sArrowH.setVisible(true);
		sArrowH.clearEntityModifiers();
		sArrowH.registerEntityModifier(mArrowH);

		return sBase;
	}

	/**
	 * Same hole as TO_ARENA but with a shorter text box and an energy icon. The step is saved so
	 * it is not lost.
	 */
	private Scene doStepNeedEnergy() {
		Scene sBase = GameActivity.mStatusScene;
		sCover.setSize(GameActivity.CAMERA_WIDTH, GameActivity.CAMERA_HEIGHT);
		sCover.setVisible(true);

		sCover.setHolePosition(418, 162);
		sCover.setHoleSize(320, 270);

		sTextBg.setVisible(true);
		sTextBg.setPosition(47, 306);

		sTip.setText(AppContext.getString(R.string.guide_need_energy));
		sTip.setVisible(true);
		sTextBg.setSize(350, 140);
		sCover.setSeen(false);
		sCover.frame.setVisible(true);

		int offsetY = (int) ((sTextBg.getHeight() - sTip.getHeight()) / 2f);
		int offsetX = (int) ((sTextBg.getWidth() - sTip.getWidth()) / 2f);
		sTip.setPosition(sTextBg.getX() + offsetX, sTextBg.getY() + offsetY);

		// A new icon is made on each call, 95 px in from the box's right edge and 15 px below its
		// top (47 + 350 - 95 = 302, 306 + 15 = 321); the next doInitStep detaches it.
		Sprite sIconEnergy = new Sprite(sTextBg.getX() + sTextBg.getWidth()
				- 95, sTextBg.getY() + 15, GameActivity.mStatusScene.mrEnergy);
		attachChild(sIconEnergy);

		saveProgress();

		return sBase;
	}

	/**
	 * Splits the screen into two covers of 800x240, each with its own hole, so two areas stay open
	 * together.
	 */
	private Scene doStepSelect() {
		Scene sBase = AppContext.getActivity().mUnitSelectScene;
		sBase.registerTouchArea(sCover);
		sBase.registerTouchArea(sCover2);
		sCover.setSize(800, 240);
		sCover2.setSize(800, 240);

		sCover.setPosition(0, 0);
		sCover2.setPosition(0, 240);
		sCover.setHoleSize(305, 150);
		sCover.setHolePosition(53, 80);
		sCover2.setHoleSize(228, 78);

		// Turns the screen point (238, 399) into the lower cover's own coordinates: 238 - 0 - 4 =
		// 234 and 399 - 240 - 2 = 157.
		sCover2.setHolePosition(238 - sCover2.getX() - 4, 399 - sCover2.getY()
				- 2);

		sArrowV.clearEntityModifiers();
		sArrowV.setPosition(sCover.getHoleX() + 20,
				sCover.getHoleY() - sArrowV.getHeight() + 20);
		sArrowV.registerEntityModifier(mArrowV);

		sTip.setText(AppContext.getString(R.string.guide_select_tap));
		sTip.setPosition(60, 260);

		sCover.setVisible(true);
		sCover2.setVisible(true);
		sArrowV.setVisible(true);
		sTip.setVisible(true);
		return sBase;
	}

	/**
	 * Hole over the start button at the bottom right, with the arrow 10 px into the hole.
	 */
	private Scene doStepStart() {
		Scene sBase = AppContext.getActivity().mUnitSelectScene;
		sBase.registerTouchArea(sCover);
		sCover.setVisible(true);
		sCover.setSize(GameActivity.CAMERA_WIDTH, GameActivity.CAMERA_HEIGHT);
		sCover.setHoleSize(95, 80);
		sCover.setHolePosition(700, 395);

		sArrowV.setVisible(true);
		sArrowV.clearEntityModifiers();

		sArrowV.setPosition(sCover.getHoleX() + 10,
				sCover.getHoleY() - sArrowV.getHeight() + 10);
		sArrowV.registerEntityModifier(mArrowV);
		return sBase;
	}

	/**
	 * Shows the two in-game help pictures on the HUD, with no cover.
	 */
	private Scene doStepStope() {
		Scene sBase = AppContext.getActivity().getCamera().getHUD();
		sHelpStope.setVisible(true);
		sHelpFireball.setVisible(true);
		return sBase;
	}

	/**
	 * Hole over the arena entry, with the tip centred in a 350x170 box to the left.
	 */
	private Scene doStepToArena() {
		Scene sBase = GameActivity.mStatusScene;
		sCover.setSize(GameActivity.CAMERA_WIDTH, GameActivity.CAMERA_HEIGHT);
		sCover.setVisible(true);

		sCover.setHolePosition(418, 162);
		sCover.setHoleSize(320, 270);

		sTextBg.setVisible(true);
		sTextBg.setPosition(47, 275);

		sTip.setText(AppContext.getString(R.string.guide_to_arena));
		sTip.setVisible(true);
		sTextBg.setSize(350, 170);

		int offsetY = (int) ((sTextBg.getHeight() - sTip.getHeight()) / 2f);
		int offsetX = (int) ((sTextBg.getWidth() - sTip.getWidth()) / 2f);
		sTip.setPosition(sTextBg.getX() + offsetX, sTextBg.getY() + offsetY);

		sBase.registerTouchArea(sCover);
		return sBase;
	}

	/**
	 * The same step is shown on the shop or on the unit select screen, whichever is current. The
	 * hole moves to match, and the flipped arrow goes 5 px right of the hole, centred on its
	 * height, e.g. x = 502 + 108 + 5 = 615 on unit select.
	 */
	private Scene doStepToEvolve() {
		Scene sBase = AppContext.getActivity().mShopScene;
		if (GameActivity.sCurrentScene != sBase) {
			sBase = AppContext.getActivity().mUnitSelectScene;

			sCover.setHolePosition(502, 233);
			sCover.setHoleSize(108, 125);
		} else {

			sCover.setHolePosition(104, 5);
			sCover.setHoleSize(80, 81);
		}

		sBase.registerTouchArea(sCover);
		sCover.setSize(GameActivity.CAMERA_WIDTH, GameActivity.CAMERA_HEIGHT);
		sCover.setVisible(true);

		sArrowH.setPosition(sCover.getHoleX() + sCover.getHoleWidth() + 5,
				sCover.getHoleY()
						+ (sCover.getHoleHeight() - sArrowH.getHeight()) / 2);
		sArrowH.setVisible(true);
		sArrowH.clearEntityModifiers();
		sArrowH.setFlippedHorizontal(true);
		sArrowH.registerEntityModifier(mArrowH);

		return sBase;
	}

	/**
	 * First step: hole over the local-play entry, with the tip box to its right.
	 */
	private Scene doStepToLocal() {
		Scene sBase = GameActivity.mStatusScene;
		sCover.setSize(GameActivity.CAMERA_WIDTH, GameActivity.CAMERA_HEIGHT);
		sCover.setVisible(true);

		sCover.setHolePosition(60, 160);
		sCover.setHoleSize(320, 270);

		sTextBg.setVisible(true);
		sTextBg.setPosition(404, 306);

		sTip.setText(AppContext.getString(R.string.guide_to_local));
		sTip.setVisible(true);
		sTextBg.setSize(350, 140);

		int offsetY = (int) ((sTextBg.getHeight() - sTip.getHeight()) / 2f);
		int offsetX = (int) ((sTextBg.getWidth() - sTip.getWidth()) / 2f);
		sTip.setPosition(sTextBg.getX() + offsetX, sTextBg.getY() + offsetY);
		sBase.registerTouchArea(sCover);
		return sBase;
	}

	public static int getCurrentStep() {
		return curStep;
	}

	/**
	 * True for DONE and anything above it; the stored step only reaches that through jump.
	 */
	public static boolean hasGuideDone() {
		return curStep >= STEP.DONE;
	}

	public static boolean hasShowInputName() {
		return CCPrefs.getInt(AppContext.getActivity(), HAS_INPUT_NAME_KEY, 0) == 1;
	}

	/**
	 * Only hides the overlay; it stays attached, and the covers reject touches while it is hidden.
	 */
	public static void hide() {
		if (instance != null) {
			instance.setVisible(false);
		}
	}

	/**
	 * True when the current scene is the one on which the next step (stored step + 1) is shown.
	 * For example, a stored GAME_NEXT (5) on unit select gives TO_MARKET (6), so the result is
	 * true. TO_EVOLVE is listed for both the unit select and shop scenes, to match doStepToEvolve.
	 */
	public static boolean isConcerned() {
		boolean ret = false;
		SmartScene curScene = GameActivity.sCurrentScene;
		if (curScene != null && !Guide.hasGuideDone()) {
			if (curScene == AppContext.getActivity().mUnitSelectScene) {
				// 选择单位的场景
				if (Guide.getCurrentStep() + 1 == Guide.STEP.SELECT
						|| Guide.getCurrentStep() + 1 == Guide.STEP.START
						|| Guide.getCurrentStep() + 1 == Guide.STEP.TO_MARKET
						|| Guide.getCurrentStep() + 1 == Guide.STEP.TO_EVOLVE) {
					ret = true;
				}
			} else if (curScene == GameActivity.mGameScene) {
				// 游戏场景
				if (curStep + 1 == Guide.STEP.GAME_STOPE
						|| curStep + 1 == Guide.STEP.GAME_DRAG
						|| curStep + 1 == Guide.STEP.GAME_NEXT) {
					ret = true;
				}
			} else if (curScene == AppContext.getActivity().mShopScene) {
				// 商店场景
				if (curStep + 1 == Guide.STEP.BUY
						|| curStep + 1 == Guide.STEP.BUY_COMFIRM
						|| curStep + 1 == Guide.STEP.TO_EVOLVE) {
					ret = true;
				}
			} else if (curScene == AppContext.getActivity().mUnitEvolveScene) {
				// 进化场景
				if (curStep + 1 == Guide.STEP.EVOLVE_SELECT
						|| curStep + 1 == Guide.STEP.EVOLVE) {
					ret = true;
				}
			} else if (curScene == GameActivity.mStatusScene) {
				// 状态场景
				if (curStep + 1 == Guide.STEP.NEED_ENERGY
						|| curStep + 1 == Guide.STEP.TO_LOCAL
						|| curStep + 1 == Guide.STEP.INPUT_NAME
						|| curStep + 1 == Guide.STEP.TO_ARENA) {
					ret = true;
				}
			}
		}
		return ret;
	}

	/**
	 * True when there is no instance or it is invisible.
	 */
	public static boolean isHide() {
		if (instance == null || !instance.isVisible()) {
			return true;
		}
		return false;
	}

	/**
	 * Sets the step directly and does not save it.
	 */
	public static void jump(int debugStep) {
		Guide.curStep = debugStep;
	}

	/**
	 * Fixed attach order; later children draw on top, so the tips cover their background and the
	 * arrows cover the covers.
	 */
	private void reattach() {
		detachChildren();
		attachChild(sCover);
		attachChild(sCover2);
		attachChild(sArrowV);
		attachChild(sArrowH);
		attachChild(sHand);
		attachChild(sHelpStope);
		attachChild(sHelpFireball);
		attachChild(sHelpDrag);
		attachChild(sTextBg);
		attachChild(sTip);
		attachChild(sTip2);
	}

	/**
	 * Must run before the first showGuide, so that fFont is loaded when the text fields are built.
	 * The font is loaded only while the guide is unfinished.
	 */
	public static void reinit() {
		clear();
		reloadStep();
		if (!hasGuideDone()) {
			tFont = new BitmapTextureAtlas(512, 256,
					TextureOptions.BILINEAR_PREMULTIPLYALPHA);
			AppContext.loadTextures(new Texture[] { tFont });

			fFont = new Font(
					tFont,
					AppContext.getTypeFace(AppContext.FontType.ArnoPro, true),
					AppContext.getLocale() == UIConstants.LOCALE_DEFAULT ? 26 : 22, true, 0xffffff00);
			AppContext.loadFonts(new Font[] { fFont });
		}
	}

	public static void reloadStep() {
		curStep = CCPrefs.getInt(AppContext.getActivity(), STOR_KEY,
				Guide.STEP.NOT_START);
	}

	/**
	 * The only place the step is saved; showGuide changes it in memory only.
	 */
	public static void saveProgress() {
		CCPrefs.saveInt(AppContext.getActivity(), STOR_KEY, curStep);
	}

	/**
	 * Depends only on whether the guide is done; the scene argument does not change the result.
	 */
	public static boolean shouldLoadTexture(SmartScene curScene) {
		return !hasGuideDone();
	}

	public static boolean showGuide(int curStep) {
		return showGuide(curStep, false);
	}

	/**
	 * The parameter hides the static field, so the field is reached as Guide.curStep. If stored is
	 * 2, asking for 3 stores 3 and shows it, while asking for 4 returns false with nothing
	 * changed. A forced call or INPUT_NAME shows the step without changing the stored value.
	 */
	public static boolean showGuide(int curStep, boolean force) {
		boolean ret = false;
		if (instance == null) {
			if (Guide.hasGuideDone()) {
				return false;
			}

			synchronized (Guide.class) {
				instance = new Guide();
			}
		}

		// Only the step directly after the stored one moves it forward.
		if (Guide.curStep + 1 == curStep) {
			// 前一步记录的后一步，更新步骤
			Guide.curStep = curStep;

		} else if (curStep != STEP.INPUT_NAME && !force) {
			// 不是输入名字，也没有强制更新，就直接跳过
			return ret;
		}

		// Detached first so that the overlay can move to another scene.
		instance.detachSelf();

		// A null scene, e.g. for NOT_START or DONE, leaves the overlay detached and returns false,
		// even though the step may already have moved forward.
		Scene layer = instance.update(curStep);
		if (layer != null) {
			layer.attachChild(instance);
			ret = true;
		}
		return ret;
	}

	/**
	 * Resets the overlay, runs the doStep method for the given step and returns the scene it built
	 * the overlay for.
	 */
	public Scene update(int curStep) {
		Scene sCurrent;
		doInitStep();
		switch (curStep) {
		case STEP.TO_LOCAL:
			sCurrent = doStepToLocal();
			break;
		case STEP.SELECT:
			sCurrent = doStepSelect();
			break;
		case STEP.START:
			sCurrent = doStepStart();
			break;
		case STEP.GAME_STOPE:
			sCurrent = doStepStope();
			break;
		case STEP.GAME_DRAG:
			sCurrent = doStepDrag();
			break;
		case STEP.GAME_NEXT:
			sCurrent = doStepGameNext();
			break;
		case STEP.TO_MARKET:
			sCurrent = doStepMarket();
			break;
		case STEP.BUY:
			sCurrent = doStepBuy();
			break;
		case STEP.BUY_COMFIRM:
			sCurrent = doStepComfirm();
			break;
		case STEP.TO_EVOLVE:
			sCurrent = doStepToEvolve();
			break;
		case STEP.EVOLVE_SELECT:
			sCurrent = doStepEvolveSelect();
			break;
		case STEP.EVOLVE:
			sCurrent = doStepEvolve();
			break;
		case STEP.CLOSE:
			sCurrent = doStepClose();
			break;
		case STEP.GO_FIGHT:
			sCurrent = doStepFinal();
			break;
		case STEP.NEED_ENERGY:
			sCurrent = doStepNeedEnergy();
			break;
		case STEP.TO_ARENA:
			sCurrent = doStepToArena();
			break;
		case STEP.INPUT_NAME:
			sCurrent = doStepInputName();
			break;
		// NOT_START, DONE and unknown ids have no overlay.
		default:
			sCurrent = null;
		}
		return sCurrent;
	}
}
