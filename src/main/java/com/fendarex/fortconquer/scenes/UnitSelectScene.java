/*
 * Builds and runs the troop-selection screen shown before a stage or arena battle. The player
 * pages through owned cards eight at a time and taps one to copy it into the row of chosen slots.
 * Tapping a slot removes its card or offers to buy the next locked slot, and start enters battle.
 * The player's chosen-card list is the shared state: onChooseCard adds deep copies to it,
 * onCardDechoose removes them, and updateChosenCards and updateCardCover redraw from it, with gray
 * cover rectangles taken from and returned to a pool. setupUnitSelectScene refreshes pages, slots,
 * coins, guide steps and an optional discount poster on each visit.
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
import com.fendarex.fortconquer.CCPrefs;
import com.fendarex.fortconquer.GameActivity;
import com.fendarex.fortconquer.component.CoinBarEntity;
import com.fendarex.fortconquer.component.Guide;
import com.fendarex.fortconquer.kits.DiscountManager;
import com.fendarex.fortconquer.kits.NumberSprite;
import com.fendarex.fortconquer.layer.ComfirmDlg;
import com.fendarex.fortconquer.units.BlankCard;
import com.fendarex.fortconquer.units.Card;
import com.fendarex.fortconquer.units.Player;
import com.rallabex.mtteam2.R;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import org.anddev.andengine.entity.modifier.AlphaModifier;
import org.anddev.andengine.entity.modifier.LoopEntityModifier;
import org.anddev.andengine.entity.modifier.SequenceEntityModifier;
import org.anddev.andengine.entity.primitive.Rectangle;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.scene.background.SpriteBackground;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.opengl.font.Font;
import org.anddev.andengine.opengl.texture.Texture;
import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.anddev.andengine.opengl.texture.region.TextureRegion;

public class UnitSelectScene extends SmartScene implements Scene.IOnSceneTouchListener {
	private static final int CARD_NUM_PER_ROW = 4;
	/**
	 * Two rows of four; updateCards pads mAllCards with blank cards to a multiple of this, so
	 * every page is full.
	 */
	private static final int NUM_PER_PAGE = 2 * CARD_NUM_PER_ROW;// * 2 rows;
	/**
	 * Preference key holding the millisecond time the discount poster was last shown;
	 * updateDiscountPost both reads and writes it.
	 */
	public static final String SHOW_DISCOUNT_PIC_TIME = "discount.showTime";

	/**
	 * Static click tasks for the three circle buttons; each only opens another scene through the
	 * activity and holds no state of this scene.
	 */
	public static final Runnable mTaskMarket = new Runnable() {
		@Override
		public void run() {
			// 跳转到商店
			AppContext.getActivity().mShopScene.setupScene();
		}
	};
	public static final Runnable mTaskUpgrade = new Runnable() {
		@Override
		public void run() {
			AppContext.getActivity().mUpgradeScene.setupScene();
		}
	};
	public static final Runnable mTaskEvolve = new Runnable() {
		@Override
		public void run() {
			AppContext.getActivity().mUnitEvolveScene.setupScene();
		}
	};

	/**
	 * Layout constants: chosen slot i sits at CARDS_CHOSEN.X + i * X_MG, CARDS places the page
	 * grid relative to the card layer, and CARD_LAYER places that layer in the scene.
	 */
	public static interface POS {
		public static interface CARDS_CHOSEN {
			public static final int X = 238;
			public static final int Y = 399;
			public static final int X_MG = 75;
		};

		public static interface CARDS {
			public static final int X = 23;
			public static final int Y = 5;
			public static final int X_MG = 100;
			public static final int Y_MG = 150;
		}

		public static interface CARD_LAYER {
			public static final int X = 35;
			public static final int Y = 80;
		}
	}

	protected PlistTexture mUnitSelectTexture;
	protected SpriteBackground mUnitSelectBg;

	private PlistTextureRegion mrLEvolve;
	private PlistTextureRegion mrLTitle;
	private PlistTextureRegion mrLMarket;
	private PlistTextureRegion mrLUpgrade;
	private PlistTextureRegion mrLUnlock;
	private PlistTextureRegion mrIconCircle;
	private PlistComposedTextureRegion mrBtnArrow;
	private PlistTextureRegion mrBottomFrame;
	private PlistComposedTextureRegion mrCardSlot;
	private PlistComposedTextureRegion mrBtnUpgrade;
	private PlistComposedTextureRegion mrBtnEvolve;
	private PlistComposedTextureRegion mrBtnMarket;
	private PlistComposedTextureRegion mrBtnStart;
	private PlistTextureRegion mrTipChoose;
	private NumberSprite msStageNumber;
	private SmartEntity msUILayer, mUnitChosenLayer;
	private CoinBarEntity msCoinBar;
	private Rectangle msPostBg;
	private ComposedAnimatedButton msArrowL, msArrowR, msBtnUpgrade, msBtnEvolve, msBtnMarket, msBtnStart;
	/**
	 * Six chosen-card slots; tile 0 shows an open slot and tile 1 a locked one, and the slot index
	 * is compared with the player's bag number.
	 */
	private ComposedAnimatedButton[] msCardSlot;
	private Sprite msLStage, msLUpgrade, msLEvolve, msIconCircle, msLMarket, msLUnlock, msBottomFrame, msTipsNoChoose,
			msLNew, msDiscountPost;
	private ChangeableText msTRscSpeed;
	private Sprite msLTitle;

	/**
	 * Fade-in, hold, fade-out for the "please choose" tip; built lazily on first use, then reset
	 * and reused.
	 */
	private SequenceEntityModifier mmNoChooseTip;
	/**
	 * Looping pulse for msLNew, built in createUI and reset and re-registered by
	 * setupUnitSelectScene.
	 */
	public LoopEntityModifier mmLNew;

	/**
	 * 512x512 atlas refilled with DiscountManager.pic each time the poster shows; onSwitchOut
	 * unloads it again.
	 */
	private BitmapTextureAtlas mtDiscount;
	private TextureRegion mrDiscount;

	private SmartEntity msCardsLayer;
	/** 页码 */
	private int _page = 0;
	private Font commonFont;

	private BitmapTextureAtlas commonFontTexture;

	/**
	 * True while the slot-unlock dialog is open; the back key then closes the dialog before
	 * anything else, and mTaskUnlock clears it.
	 */
	public boolean bIsShowingDialog = false;

	/**
	 * This scene's own copies of the player's cards at scale 0.61, plus BlankCard padding; indices
	 * _page * 8 to _page * 8 + 7 form the visible page, and matching against the player's lists
	 * goes through contains and indexOf.
	 */
	private List<Card> mAllCards = new ArrayList<Card>();
	/**
	 * Maps the stage to a world index: 1 to 50 gives 0, 51 to 100 gives 1, 101 to 200 gives 2,
	 * anything higher 3; stage 120, for example, gives world 2. It then pauses the music and
	 * starts a stage or an arena battle by game mode.
	 */
	private Runnable mTaskStart = new Runnable() {

		@Override
		public void run() {
			int world;
			// 根据关卡数确定世界号
			if (GameActivity.sCurrentStage <= 50) {
				world = 0;
			} else if (GameActivity.sCurrentStage <= 100) {
				world = 1;
			} else if (GameActivity.sCurrentStage <= 200) {
				world = 2;
			} else {
				world = 3;
			}
			GameActivity.sCurrentWorld = world;
			GameActivity.sSoundPlayer.pauseBGMusic();
			if (AppContext.getGameMode() == AppContext.GAME_MODE_STAGE) {
				GameActivity.mGameScene.startNextStage();
			} else {
				GameActivity.mArenaScene.startBattle();
			}

		}
	};
	/**
	 * Installed on the start button instead of mTaskStart while no card is chosen; it flashes the
	 * tip with a 0.2 s fade-in, 1.5 s hold and 0.8 s fade-out.
	 */
	private Runnable mTaskStartNoChoose = new Runnable() {

		@Override
		public void run() {
			if (mmNoChooseTip == null) {
				mmNoChooseTip = new SequenceEntityModifier(new AlphaModifier(0.2f, 0, 1), new AlphaModifier(1.5f, 1, 1),
						new AlphaModifier(0.8f, 1, 0));
			} else {
				mmNoChooseTip.reset();
			}
			msTipsNoChoose.registerEntityModifier(mmNoChooseTip);
		}
	};

	/**
	 * Result 0 is the confirm branch, which charges the unlock price through changeCoins with a
	 * negative amount. If that returns false, the dialog is closed here, the coin store opens and
	 * false is returned. Otherwise the bag grows by one slot and true is returned, as it is for
	 * any other result.
	 */
	private ComfirmDlg.CallBack mTaskUnlock = new ComfirmDlg.CallBack() {

		@Override
		public boolean onCall(int result) {
			boolean bResult = false;
			if (result == 0) {// confirm
				if (!Player.changeCoins(-AppContext.getPlayer().getUnlockPackMoney())) {
					ComfirmDlg.close();
					bIsShowingDialog = false;
					AppContext.getActivity().mCoinStoreScene.setupScene();
					return bResult;
				}
				AppContext.getPlayer().upgradeBagNumber();
				// Redraws the slots so the newly bought one shows as open.
				AppContext.getActivity().mUnitSelectScene.updateSlots();
			}
			bIsShowingDialog = false;
			bResult = true;
			return bResult;
		}
	};

	/**
	 * Front-to-back traversal tests the most recently registered touch areas first, and binding
	 * keeps move and up events going to the area that took the down, which the card layer's swipe
	 * handling relies on.
	 */
	public UnitSelectScene(GameActivity gameActivity) {
		super(gameActivity);
		setOnAreaTouchTraversalFrontToBack();
		setTouchAreaBindingEnabled(true);
		setOnSceneTouchListenerBindingEnabled(true);
	}

	/**
	 * Places three buttons on the circle around its centre (x0, y0) with radius r. Upgrade goes at
	 * (x0 + √3/2·r, y0 + r/2), evolve mirrors it on the left at the same y, and market sits above
	 * at y0 − √3·r/2.5, each shifted by half a tile so the button centre lands on the point. With
	 * r = 100, upgrade is centred at x0 + 86.6, y0 + 50 and market at y0 − 69.3; msIconCircle must
	 * exist before this runs.
	 */
	private void createBtns() {
		float x0 = msIconCircle.getX() + msIconCircle.getWidth() / 2;
		float y0 = msIconCircle.getY() + msIconCircle.getHeight() / 2;
		float r = msIconCircle.getWidth() / 2;
		msBtnUpgrade = new ComposedAnimatedButton((float) (x0 + Math.sqrt(3) / 2 * r - mrBtnUpgrade.getTileWidth() / 2),
				y0 + r / 2 - mrBtnUpgrade.getTileHeight() / 2, mrBtnUpgrade, mTaskUpgrade);
		msBtnEvolve = new ComposedAnimatedButton((float) (x0 - Math.sqrt(3) / 2 * r - mrBtnEvolve.getTileWidth() / 2),
				msBtnUpgrade.getY(), mrBtnEvolve, mTaskEvolve);
		msBtnMarket = new ComposedAnimatedButton(x0 - mrBtnMarket.getTileWidth() / 2, (float) (y0 - Math.sqrt(3) * r
				/ 2.5 - mrBtnMarket.getTileHeight() / 2), mrBtnMarket, mTaskMarket);
		msBtnUpgrade.setScaleY(AppContext.getScaleYMakeup());
		msBtnEvolve.setScaleY(AppContext.getScaleYMakeup());
		msBtnMarket.setScaleY(AppContext.getScaleYMakeup());
		// Starts with mTaskStart; updateChosenCards later swaps its task and tile depending on
		// whether any card is chosen.
		msBtnStart = new ComposedAnimatedButton(696, 401, mrBtnStart, mTaskStart);
		// The arrows page by −1 and +1 through updateCards, which clamps the page; each hit box is
		// widened by 10 px on every side.
		msArrowL = new ComposedAnimatedButton(15, 205, mrBtnArrow, new Runnable() {

			@Override
			public void run() {
				updateCards(-1);

			}
		}) {
			public boolean contains(float pX, float pY) {
				return pX > getX() - 10 && pX < getX() + getWidth() + 10 && pY > getY() - 10
						&& pY < getY() + getHeight() + 10;
			};
		};
		msArrowL.setFlippedHorizontal(true);
		// Gets its own deep copy of the arrow region rather than sharing the left arrow's.
		msArrowR = new ComposedAnimatedButton(475, msArrowL.getY(), mrBtnArrow.deepCopy(), new Runnable() {

			@Override
			public void run() {
				updateCards(1);
			}
		}) {
			public boolean contains(float pX, float pY) {
				return pX > getX() - 10 && pX < getX() + getWidth() + 10 && pY > getY() - 10
						&& pY < getY() + getHeight() + 10;
			};
		};
	}

	private void createUI() {
		msUILayer = new SmartEntity(0, 0);
		mUnitChosenLayer = new SmartEntity(0, 0);
		msLTitle = new Sprite(60, 20, mrLTitle);
		msCoinBar = new CoinBarEntity(this, 2);
		msCardSlot = new ComposedAnimatedButton[6];
		// ChangeableText allows at most 20 characters; setupUnitSelectScene right-aligns it after
		// setting the text.
		msTRscSpeed = new ChangeableText(0, 422, commonFont, "", 20);
		for (int i = 0; i < msCardSlot.length; i++) {
			final int slotIndex = i;
			msCardSlot[i] = new ComposedAnimatedButton(POS.CARDS_CHOSEN.X + POS.CARDS_CHOSEN.X_MG * i,
					POS.CARDS_CHOSEN.Y, mrCardSlot.deepCopy(), new Runnable() {

						@Override
						public void run() {
							// On an open slot (tile 0), a tap removes the card at that position if
							// there is one. On a locked slot, only the first locked slot, whose
							// index equals the bag number, opens the purchase dialog. With a bag
							// number of 4, slots 0 to 3 are open, slot 4 offers the unlock and a
							// tap on slot 5 does nothing.
							if (msCardSlot[slotIndex].getCurrentTileIndex() == 0) {

								ArrayList<Card> chosenCards = mGameActivity.mPlayer.getChosenCards();
								if (slotIndex < chosenCards.size()) {
									if (chosenCards.get(slotIndex) != null) {// 移除卡牌
										UnitSelectScene.this.onCardDechoose(chosenCards.get(slotIndex));
									}
								}
							} else {
								if (slotIndex == mGameActivity.mPlayer.getBagNumber()) {
									bIsShowingDialog = true;
									ComfirmDlg.showDialog(UnitSelectScene.this, 0, null, mTaskUnlock);
								}
							}

						}
					});
			msCardSlot[i].setEnableAnimated(false);
		}
		msBottomFrame = new Sprite(0, POS.CARDS_CHOSEN.Y - 22, mrBottomFrame);
		// Card layer that handles both swipes for page turns and taps for choosing, using scene
		// coordinates from the event.
		msCardsLayer = new SmartEntity(POS.CARD_LAYER.X, POS.CARD_LAYER.Y) {
			float grabX, grabY;
			float prevX;
			float curX, curY;
			int roll = 0;
			// Fixed 430x300 hit area at the layer's position (35, 80), used instead of the
			// children's bounds so empty grid space still takes touches.
			private Rectangle recArea = new Rectangle(getX(), getY(), 430, 300);

			public boolean contains(float X, float Y) {
				return recArea.contains(X, Y);
			};

			@Override
			public boolean onAreaTouched(TouchEvent pAreaTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
				curY = pAreaTouchEvent.getY();
				curX = pAreaTouchEvent.getX();
				// A down records the start point used both for tap matching and for measuring
				// swipe distance, and clears the page-turn flag.
				if (pAreaTouchEvent.isActionDown()) {
					prevX = curX;
					grabX = curX;
					grabY = curY;
					roll = 0;
				} else if (pAreaTouchEvent.isActionMove()) {
					// At most one page turn per gesture: once horizontal travel from prevX exceeds
					// 50 px, roll takes the sign of prevX − curX, so a finger moving left turns to
					// the next page. Down at x = 300 then a move to 240 gives 60 > 50 and roll =
					// +1. Leaving the area resets prevX, so distance counts again from re-entry.
					if (contains(curX, curY)) {
						if (roll == 0) {
							if (!(Math.abs(curX - prevX) <= 50)) {
								roll = (int) Math.signum(prevX - curX);
								updateCards(roll);
								prevX = curX;
							}
						}
					} else {
						prevX = curX;
					}
				} else if (pAreaTouchEvent.isActionUp()) {
					// A gesture without a page turn is a tap: the first visible card containing
					// both the down and the up point is chosen.
					if (roll == 0) {
						for (int i = _page * NUM_PER_PAGE; i < (mAllCards.size() < (_page + 1) * NUM_PER_PAGE ? mAllCards
								.size() : (_page + 1) * NUM_PER_PAGE); i++) {// 选卡
							Card card = mAllCards.get(i);
							if (card.contains(grabX, grabY)) {
								if (card.contains(curX, curY)) {
									onChooseCard(card);
									break;
								}
							}
						}
						// During guide step 1, the vertical arrow moves over the first card on
						// this page that is not yet chosen. The 0.61 factor matches the page
						// copies' scale, so the arrow centres on the card's drawn width.
						if (Guide.getCurrentStep() == 1) {
							ArrayList<Card> chosenCard = mGameActivity.mPlayer.getChosenCards();
							for (int i = _page * NUM_PER_PAGE; i < (mAllCards.size() < (_page + 1) * NUM_PER_PAGE ? mAllCards
									.size() : (_page + 1) * NUM_PER_PAGE); i++) {
								Card card = mAllCards.get(i);
								if (chosenCard.contains(card)) {
									continue;
								}
								Guide.instance.sArrowV.setPosition(this.getX() + card.getX()
										+ (0.61f * card.getWidth() - Guide.instance.sArrowV.getWidth()) / 2,
										Guide.instance.sArrowV.getY());
								break;
							}
						}
					}
					roll = 0;
				}

				return true;
			}
		};
		// Must be created before createBtns, which positions the three buttons from this sprite's
		// bounds.
		msIconCircle = new Sprite(545, 150, mrIconCircle);
		msLStage = new Sprite(4, 393, UICommonTextureMgr.rLStage);
		msStageNumber = new NumberSprite(5, 425, UICommonTextureMgr.rNStage, 4, true);
		// 创建按钮以及文字
		createBtns();
		// Upgrade and evolve labels are centred 2 px below their buttons; the market label sits 5
		// px above its button and 2 px left of centre.
		msLUpgrade = new Sprite(msBtnUpgrade.getX() + (msBtnUpgrade.getWidth() - mrLUpgrade.getWidth()) / 2,
				msBtnUpgrade.getY() + msBtnUpgrade.getHeight() + 2, mrLUpgrade);
		msLMarket = new Sprite(msBtnMarket.getX() + (msBtnMarket.getWidth() - mrLMarket.getWidth()) / 2 - 2, msBtnMarket.getY()
				- 5 - mrLMarket.getHeight(), mrLMarket);
		msLEvolve = new Sprite(msBtnEvolve.getX() + (msBtnEvolve.getWidth() - mrLEvolve.getWidth()) / 2,
				msBtnEvolve.getY() + msBtnEvolve.getHeight() + 2, mrLEvolve);

		msTipsNoChoose = new Sprite(260, 420, mrTipChoose);
		msLNew = new Sprite(65 + msBtnMarket.getX(), msBtnMarket.getY(), UICommonTextureMgr.rLNew);
		msLNew.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_DST_ALPHA);
		// Positioned in slot-local coordinates, centred and 5 px above the tile bottom, because
		// updateSlots attaches it as a child of a slot.
		msLUnlock = new Sprite((mrCardSlot.getTileWidth() - mrLUnlock.getWidth()) / 2, mrCardSlot.getTileHeight()
				- mrLUnlock.getHeight() - 5, mrLUnlock);
		mmLNew = new LoopEntityModifier(new SequenceEntityModifier(new AlphaModifier(0.5f, 0.3f, 1.0f)
				, new AlphaModifier(0.3f, 1.0f, 1.0f), new AlphaModifier(0.5f, 1.0f, 0.3f)));
	}

	/**
	 * Both sprites are created lazily on first show, hence the null checks; they are detached and
	 * unregistered but kept for reuse.
	 */
	private void detachDiscountPost() {
		if (msDiscountPost != null) {
			msDiscountPost.detachSelf();
			unregisterTouchArea(msDiscountPost);
		}
		if (msPostBg != null) {
			msPostBg.detachSelf();
			unregisterTouchArea(msPostBg);
		}
	}

	/**
	 * The gray cover is put on the page card first, provided a free slot remains, before the
	 * duplicate and full-bag checks return early. The cover is inset 5 px on each side of the
	 * scaled card.
	 */
	private void onChooseCard(Card card) {
		List<Card> chosenCards = mGameActivity.mPlayer.getChosenCards();
		if (card.getCardFront() == null && chosenCards.size() < mGameActivity.mPlayer.getBagNumber()) {
			Rectangle cover = UICommonTextureMgr.spGrayCoverPool.get();
			card.setCardFront(cover);
			cover.setPosition(5, 5);
			cover.setSize(card.getWidthScaled() - 10, card.getHeightScaled() - 10);
			card.updateView();
		}
		if (chosenCards.contains(card)) {
			return;
		}
		if (chosenCards.size() >= mGameActivity.mPlayer.getBagNumber()) {
			return;
		}
		GameActivity.sSoundPlayer.stopAllSounds();
		GameActivity.sSoundPlayer.playSound(11);
		// A copy without the page scale is stored, so the page card and the chosen-row card are
		// separate entities; onCardDechoose finds each through indexOf.
		chosenCards.add(card.deepCopyWithoutScale());
		updateChosenCards();
		updateCardCover(card);
	}

	/**
	 * Adds a pooled cover only when the card has none and is in the chosen list; updateCards calls
	 * it for each visible card.
	 */
	private void updateCardCover(Card card) {
		if (card.getCardFront() == null && mGameActivity.mPlayer.getChosenCards().contains(card)) {
			Rectangle cover = UICommonTextureMgr.spGrayCoverPool.get();
			card.setCardFront(cover);
			cover.setPosition(5, 5);
			cover.setSize(card.getWidthScaled() - 10, card.getHeightScaled() - 10);
			card.updateView();
		}
	}

	/**
	 * Lays out every chosen card in list order at X + i * 75 with scale 0.84, so the third card (i
	 * = 2) lands at (388, 399). Then it switches the start button between the real start task and
	 * the "please choose" tip.
	 */
	private void updateChosenCards() {
		List<Card> chosenCards = mGameActivity.mPlayer.getChosenCards();
		for (int i = 0; i < chosenCards.size(); i++) {
			Card card = chosenCards.get(i);
			card.setPosition(i * POS.CARDS_CHOSEN.X_MG + POS.CARDS_CHOSEN.X, POS.CARDS_CHOSEN.Y);
			card.setIsSmall(true);
			card.setScale(0.84f);
			// Detaching first keeps a card already in the row from being attached a second time.
			card.detachSelf();
			card.reset();
			mUnitChosenLayer.attachChild(card);
		}

		if (chosenCards.size() > 0) {
			msBtnStart.setEnableAnimated(true);
			msBtnStart.setCurrentTileIndex(0);
			msBtnStart.setClickTask(mTaskStart);
			// Exactly three chosen cards triggers guide step 2.
			if (chosenCards.size() == 3) {
				Guide.showGuide(2);
			}
		} else {
			msBtnStart.setEnableAnimated(false);
			msBtnStart.setClickTask(mTaskStartNoChoose);
			msBtnStart.setCurrentTileIndex(1);
		}
	}

	/**
	 * Skips when no discount is running, there is no picture or the guide is unfinished. Otherwise
	 * it shows the poster at most once per 24 * 3600 * 1000 = 86,400,000 ms. Each show reloads the
	 * atlas, builds the poster and dim layer on first use, attaches both and saves the current
	 * time.
	 */
	private void updateDiscountPost() {
		detachDiscountPost();
		// 没有图片或者还在引导
		if (!DiscountManager.getInstance().inDiscountTime() || DiscountManager.pic == null || !Guide.hasGuideDone()) {
			return;
		}
		// 超过24小时后才再次显示
		long time_now = System.currentTimeMillis();
		long time_last = CCPrefs.getLong(mGameActivity, SHOW_DISCOUNT_PIC_TIME, 0);
		// A saved time of 0 means never shown, so the poster appears; shown at T and revisited at
		// T + 1 h, the 3,600,000 ms gap is within the window and the poster is skipped.
		if (time_now - time_last <= 24 * 3600 * 1000 && time_last != 0) {
			// A saved time ahead of the clock makes the gap negative; it is overwritten with now
			// so the 24-hour wait counts from this moment.
			if (time_last > time_now) {// 如果重新修改了系统时间
				CCPrefs.saveLong(mGameActivity, SHOW_DISCOUNT_PIC_TIME, time_now);
			}
			return;
		}
		// The region is resized to the picture so only the drawn area is used, not the whole
		// 512x512 atlas.
		mtDiscount.clearTextureAtlasSources();
		mtDiscount.addTextureAtlasSource(DiscountManager.pic, 0, 0);
		mrDiscount.setWidth(DiscountManager.pic.getWidth());
		mrDiscount.setHeight(DiscountManager.pic.getHeight());
		AppContext.loadTextures(new Texture[] { mtDiscount });

		// Centred on the point (400, 240) using the picture size at first creation.
		if (msDiscountPost == null) {
			msDiscountPost = new Sprite(400 - DiscountManager.pic.getWidth() / 2,
					240 - DiscountManager.pic.getHeight() / 2, mrDiscount) {
				private float downX = 0;
				private float downY = 0;

				// The close hit box is the strip from 440 px right of the poster's left edge to
				// its right edge, in the top 60 px.
				private boolean isClose(float x, float y) {
					if (x > 440 + getX() && x < getX() + getWidth() && y > getY() && y < 60 + getY()) {
						return true;
					}
					return false;
				}

				// For a release inside the poster: if both down and up hit the close box, the
				// poster closes; if neither does, the coin store opens; a mixed press does
				// nothing. Returning true keeps the touch from reaching areas below.
				@Override
				public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
					if (pSceneTouchEvent.isActionDown()) {
						downX = pSceneTouchEvent.getX();
						downY = pSceneTouchEvent.getY();
					} else if (pSceneTouchEvent.isActionUp()) {
						float upX = pSceneTouchEvent.getX();
						float upY = pSceneTouchEvent.getY();
						if (contains(upX, upY)) {
							if (isClose(downX, downY) && isClose(upX, upY)) {
								GameActivity.sSoundPlayer.stopAllSounds();
								GameActivity.sSoundPlayer.playSound(0);
								detachDiscountPost();
							} else if (!isClose(downX, downY) && !isClose(upX, upY)) {
								mGameActivity.mCoinStoreScene.setupScene();
							}
						}

					}
					return true;
				}
			};
		}

		if (msPostBg == null) {
			// Full-camera 70% black layer; a tap that starts and ends on it closes the poster. It
			// is registered before the poster, so front-to-back traversal tests the poster first,
			// and this layer then consumes touches aimed at the buttons registered earlier.
			msPostBg = new Rectangle(0, 0, GameActivity.CAMERA_WIDTH, GameActivity.CAMERA_HEIGHT) {
				private float downX = 0;
				private float downY = 0;

				@Override
				public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
					if (pSceneTouchEvent.isActionDown()) {
						downX = pSceneTouchEvent.getX();
						downY = pSceneTouchEvent.getY();
					} else if (pSceneTouchEvent.isActionUp()) {
						float upX = pSceneTouchEvent.getX();
						float upY = pSceneTouchEvent.getY();
						if (contains(upX, upY)) {
							if (contains(downX, downY)) {
								GameActivity.sSoundPlayer.stopAllSounds();
								GameActivity.sSoundPlayer.playSound(0);
								detachDiscountPost();
							}
						}

					}
					return true;
				}
			};
			msPostBg.setColor(0, 0, 0, 0.7f);
		}
		attachChild(msPostBg);
		registerTouchArea(msPostBg);
		attachChild(msDiscountPost);
		registerTouchArea(msDiscountPost);
		CCPrefs.saveLong(mGameActivity, SHOW_DISCOUNT_PIC_TIME, time_now);
	}

	/**
	 * Ready only when this scene's texture exists and is in hardware and the game scene's dragon
	 * wing textures are loaded too.
	 */
	@Override
	public boolean IsTexturesLoaded() {
		return mUnitSelectTexture != null && mUnitSelectTexture.isLoadedToHardware()
				&& GameSceneTextureMgr.mDragonWingTextures.isLoadedToHardware();
	}

	/**
	 * Resets the guide to step 0 when its current step is below 1.
	 */
	@Override
	public void afterSwitchIn(SmartScene from) {
		if (Guide.getCurrentStep() < 1 && Guide.getCurrentStep() < 13) {
			Guide.jump(0);
		}
	}

	/**
	 * Attach order is draw order: the card grid is drawn beneath the frame and buttons, and the
	 * chosen layer follows the slots so chosen cards cover the empty slot images. The tip starts
	 * fully transparent until mTaskStartNoChoose fades it in.
	 */
	@Override
	protected void attachEverything() {
		attachChild(msUILayer);
		msUILayer.attachChild(msCoinBar);
		msUILayer.attachChild(msCardsLayer);
		msUILayer.attachChild(msLTitle);
		msUILayer.attachChild(msBottomFrame);
		msUILayer.attachChild(msIconCircle);
		msUILayer.attachChild(msBtnMarket);
		msUILayer.attachChild(msLMarket);
		msUILayer.attachChild(msBtnEvolve);
		msUILayer.attachChild(msLEvolve);
		msUILayer.attachChild(msLUpgrade);
		msUILayer.attachChild(msBtnUpgrade);
		msUILayer.attachChild(msBtnStart);
		for (int i = 0; i < msCardSlot.length; i++) {
			msUILayer.attachChild(msCardSlot[i]);
		}
		msUILayer.attachChild(mUnitChosenLayer);
		msUILayer.attachChild(msArrowL);
		msUILayer.attachChild(msArrowR);
		msUILayer.attachChild(msLStage);
		msUILayer.attachChild(msStageNumber);
		msUILayer.attachChild(msTipsNoChoose);
		msUILayer.attachChild(msTRscSpeed);
		msUILayer.attachChild(msLNew);
		msTipsNoChoose.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_DST_ALPHA);
		msTipsNoChoose.setAlpha(0);

	}

	@Override
	protected void createBGAndSprites() {
		setBackground(UICommonTextureMgr.sBackground);
		createUI();
	}

	/**
	 * Reads from mUnitSelectTexture, so initTextures must have run first; each composed region has
	 * two tiles (slot open/locked, start up/down, arrow up/down).
	 */
	@Override
	protected void initTextureRegions() {
		mrCardSlot = PlistTextureRegionFactory.createComposedFromAsset(mUnitSelectTexture, new String[] { "blank_slot.png",
				"lock_slot.png" });
		mrBottomFrame = PlistTextureRegionFactory.createFromAsset(mUnitSelectTexture, "bottom_frame.png");

		// Uses copies of the common button regions rather than the shared objects.
		mrBtnUpgrade = UICommonTextureMgr.rBtnUpgrade.deepCopy();
		mrBtnEvolve = UICommonTextureMgr.rBtnEvolve.deepCopy();
		mrBtnMarket = UICommonTextureMgr.rBtnMarket.deepCopy();
		mrBtnStart = PlistTextureRegionFactory.createComposedFromAsset(mUnitSelectTexture, new String[] { "btn_start_up.png",
				"btn_start_down.png" });
		mrLEvolve = PlistTextureRegionFactory.createFromAsset(mUnitSelectTexture, "z_evolve.png");
		mrLTitle = PlistTextureRegionFactory.createFromAsset(mUnitSelectTexture, "z_select_troops.png");
		mrLMarket = PlistTextureRegionFactory.createFromAsset(mUnitSelectTexture, "z_market.png");
		mrLUpgrade = PlistTextureRegionFactory.createFromAsset(mUnitSelectTexture, "z_upgrade.png");
		mrBtnArrow = PlistTextureRegionFactory.createComposedFromAsset(mUnitSelectTexture, new String[] { "arrow.png",
				"arrow_down.png" });
		mrIconCircle = PlistTextureRegionFactory.createFromAsset(mUnitSelectTexture, "icon_circle.png");
		mrTipChoose = PlistTextureRegionFactory.createFromAsset(mUnitSelectTexture, "tips_please_choose.png");
		mrLUnlock = PlistTextureRegionFactory.createFromAsset(mUnitSelectTexture, "z_unlock.png");
		mrDiscount = new TextureRegion(mtDiscount, 0, 0, 512, 308);
	}

	/**
	 * The font gets its own 256x256 atlas at size 20 and is loaded directly through the engine's
	 * texture and font managers, apart from the textures listed in mTexturesAL.
	 */
	@Override
	protected void initTextures() {
		String[] grfxName = { "unit_select.png", "unit_select_kr.png" };
		String[] plistName = { "unit_select.plist", "unit_select_kr.plist" };

		// The locale index selects matching entries from both arrays, so it must be 0 or 1.
		mUnitSelectTexture = PlistTexture.getPlistTexture(mGameActivity.getAssets(), "gfx/unit_select/",
				grfxName[AppContext.getLocale()], plistName[AppContext.getLocale()], TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		mtDiscount = new BitmapTextureAtlas(512, 512, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		mTexturesAL = new ArrayList<>();
		mTexturesAL.add(mUnitSelectTexture);
		mTexturesAL.add(UICommonTextureMgr.tUICommon);
		mTexturesAL.add(ComfirmDlg.tDlg);
		mTexturesAL.add(UICommonTextureMgr.tBackground);
		commonFontTexture = new BitmapTextureAtlas(256, 256, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		commonFont = new Font(commonFontTexture, AppContext.getTypeFace(2, false), 20, true,
				Color.rgb(69, 227, 238));
		mGameActivity.getEngine().getTextureManager().loadTextures(commonFontTexture);
		mGameActivity.getEngine().getFontManager().loadFonts(commonFont);
	}

	/**
	 * Accepts either the page card or its chosen copy, since both lists are searched by indexOf.
	 * It returns the page card's cover to the pool, clears its front, removes the chosen copy and
	 * re-lays the row; cards not in the chosen list are ignored.
	 */
	public void onCardDechoose(Card card) {
		if (card != null) {
			List<Card> chosenCards = mGameActivity.mPlayer.getChosenCards();
			if (!chosenCards.contains(card)) {
				return;
			}
			GameActivity.sSoundPlayer.stopAllSounds();
			GameActivity.sSoundPlayer.playSound(11);

			Card chosen = chosenCards.get(chosenCards.indexOf(card));
			Card oriCard = mAllCards.get(mAllCards.indexOf(card));
			oriCard.detachChildren();
			if (oriCard.getCardFront() != null) {
				UICommonTextureMgr.spGrayCoverPool.put((Rectangle) oriCard.getCardFront());
			}
			oriCard.setCardFront(null);
			oriCard.updateView();
			chosen.detachSelf();
			chosenCards.remove(chosen);
			updateChosenCards();
		}

	}

	@Override
	public boolean onKeyDown(int pKeyCode, KeyEvent pEvent) {
		// Back dismisses the topmost thing first: the unlock dialog, then the discount poster,
		// then the scene itself by going to the status scene. Each change is posted to the update
		// thread, and the key is consumed.
		if (pKeyCode == KeyEvent.KEYCODE_BACK && pEvent.getAction() == KeyEvent.ACTION_DOWN) {
			if (bIsShowingDialog) {
				mGameActivity.runOnUpdateThread(new Runnable() {

					@Override
					public void run() {
						bIsShowingDialog = false;
						ComfirmDlg.close();
					}
				});
			} else if (msDiscountPost != null && msDiscountPost.hasParent()) {
				mGameActivity.runOnUpdateThread(new Runnable() {

					@Override
					public void run() {
						detachDiscountPost();
					}
				});
			} else {
				mGameActivity.runOnUpdateThread(new Runnable() {

					@Override
					public void run() {
						GameActivity.mStatusScene.setupScene();
					}
				});

			}
			return true;
		}
		return false;
	}

	/**
	 * Consumes every touch that reaches the scene listener.
	 */
	@Override
	public boolean onSceneTouchEvent(Scene pScene, TouchEvent pSceneTouchEvent) {
		return true;
	}

	@Override
	public boolean onSceneTouchEvent(TouchEvent pSceneTouchEvent) {
		// On a down with no poster shown, the guide at step 13 is hidden before normal dispatch
		// continues.
		if (pSceneTouchEvent.isActionDown()
				&& (msPostBg == null || !msPostBg.hasParent())// 没有弹窗出现
				&& !Guide.isHide() && Guide.getCurrentStep() == 13) {
			Guide.hide();
		}

		return super.onSceneTouchEvent(pSceneTouchEvent);
	}

	@Override
	public boolean onSwitchIn(SmartScene preScene) {
		// The guide texture joins the load list only while the guide needs it. During steps 11 to
		// 12 the guide jumps to 12 and shows 13. At step 13 on stage 6 the switch is abandoned for
		// the status scene, returning false without calling super.
		if (Guide.shouldLoadTexture(this)) {
			mTexturesAL.add(UICommonTextureMgr.getGuideTexture());
			if (Guide.getCurrentStep() >= 11 && Guide.getCurrentStep() < 13) {
				Guide.jump(12);
				Guide.showGuide(13);
			}
			if (Guide.getCurrentStep() == 13 && GameActivity.sCurrentStage == 6) {
				GameActivity.mStatusScene.setupScene();
				return false;
			}
		} else if (UICommonTextureMgr.getGuideTexture() != null) {
			mTexturesAL.remove(UICommonTextureMgr.getGuideTexture());
		}
		return super.onSwitchIn(preScene);
	}

	@Override
	public void onSwitchOut(SmartScene nextScene) {
		// Saves the chosen cards on every exit and frees the discount atlas, which
		// updateDiscountPost reloads next time.
		if (AppContext.getPlayer() != null) {
			AppContext.getPlayer().saveChosenCard();
		}
		if (mtDiscount != null && mtDiscount.isLoadedToHardware()) {// 卸载discount
			AppContext.unloadTextures(new Texture[] { mtDiscount });
		}
		super.onSwitchOut(nextScene);
	}

	@Override
	protected void registerHandlers() {
		this.setOnSceneTouchListener(this);
	}

	@Override
	protected void registerTouchAreas() {
		registerTouchArea(msArrowL);
		registerTouchArea(msArrowR);
		registerTouchArea(msBtnEvolve);
		registerTouchArea(msBtnUpgrade);
		registerTouchArea(msBtnMarket);
		registerTouchArea(msBtnStart);
		registerTouchArea(msCardsLayer);
		for (int i = 0; i < msCardSlot.length; i++) {
			registerTouchArea(msCardSlot[i]);
		}
	}

	@Override
	public void setupScene() {
		setupUnitSelectScene();
	}

	/**
	 * updateCards runs before updateChosenCards because page covers depend on the chosen list, and
	 * the battlefield cleanup runs only after the UI is refreshed.
	 */
	public void setupUnitSelectScene() {
		switchToScene();
		GameActivity.sSoundPlayer.stopAllSounds();
		GameActivity.sSoundPlayer.playSound(0);
		GameActivity.sSoundPlayer.playBGMusic();
		updateCards(0);
		updateSlots();
		updateCoinText();
		msStageNumber.setNumberDirect(mGameActivity.mStageData.mStage);
		// Shifts the number left 8 px per extra digit: stage 7 sits at x = 25, stage 45 at 17,
		// stage 120 at 9.
		msStageNumber.setPosition(25 - (int) Math.log10(mGameActivity.mStageData.mStage) * 8, 425);
		GameActivity.mGameScene.updateRscLv();
		msUILayer.attachChild(GameActivity.mGameScene.mRscLvText);
		msTRscSpeed.setText(AppContext.getString(R.string.select_stope_speed, AppContext.getPlayer().getMineralsPerMin()));
		// Right-aligns the speed text so it ends at x = 217.
		msTRscSpeed.setPosition(217 - msTRscSpeed.getWidth(), msTRscSpeed.getY());
		// The "new" badge shows on stages 11, 21, 31 and so on, whenever stage − 1 is a multiple
		// of 10 and the stage is above 10, until CCPrefs reports it checked; stage 21 gives 20 %
		// 10 == 0.
		if ((GameActivity.sCurrentStage - 1) % 10 == 0 && GameActivity.sCurrentStage > 10
				&& !CCPrefs.hasNewChecked(mGameActivity)) {
			msLNew.setVisible(true);
			mmLNew.reset();
			msLNew.clearEntityModifiers();
			msLNew.registerEntityModifier(mmLNew);
		} else {
			msLNew.setVisible(false);
		}
		mGameActivity.CheckAndHideAD();

		// 引导判断:
		if (Guide.isConcerned()) {
			// Tries guide step 1, then 6, then 9, stopping at the first one showGuide reports as
			// shown.
			if (!Guide.showGuide(1)) {
				if (!Guide.showGuide(6)) {
					Guide.showGuide(9);
				}
			}
		}
		updateChosenCards();// 更新布置界面

		// 这里做了一些数据回收
		if (GameActivity.mGameScene.mEnemy != null) {
			GameActivity.mGameScene.mEnemy = null;
		}
		GameActivity.mGameScene.cleanBattleField();
		updateDiscountPost();// 显示折扣信息
	}

	/**
	 * Syncs mAllCards with the player's cards by adding 0.61-scale copies of new cards and
	 * dropping blanks and cards the player no longer has. It then sorts, pads with blanks to a
	 * multiple of 8, applies direct to the page clamped to [0, last_page], and lays the eight
	 * visible cards in a 4x2 grid. With 11 cards the list pads to 16 and last_page is 1; on page
	 * 1, index 13 has posIndex 5, giving column 1, row 1 and layer position (123, 155).
	 */
	public void updateCards(int direct) {
		msCardsLayer.detachChildren();
		List<Card> playerCards = mGameActivity.mPlayer.getAllCards();
		for (int i = 0; i < playerCards.size(); i++) {
			Card card = playerCards.get(i);
			if (!mAllCards.contains(card)) {
				Card copy = card.deepCopyWithoutScale();
				copy.setIsSmall(false);
				copy.setScale(0.61f);
				mAllCards.add(copy);
			}
		}
		// Iterates backwards so removals do not shift entries still to be visited; blanks go back
		// to their pool and removed cards return their covers.
		for (int i = mAllCards.size() - 1; i >= 0; i--) {
			if (mAllCards.get(i) instanceof BlankCard) {
				BlankCard blankCard = (BlankCard) mAllCards.remove(i);
				blankCard.detachSelf();
				BlankCard.POOL.put(blankCard);
			} else if (!playerCards.contains(mAllCards.get(i))) {// 去掉不要的卡牌
				Card card = mAllCards.remove(i);
				card.detachSelf();
				card.detachChildren();
				if (card.getCardFront() != null) {
					UICommonTextureMgr.spGrayCoverPool.put((Rectangle) card.getCardFront());// 回收
				}
			}
		}
		Player.sortCards(mAllCards, CARD_NUM_PER_ROW);
		// 确定空位元素
		while (mAllCards.size() % NUM_PER_PAGE != 0) {
			BlankCard blankCard = BlankCard.get();
			blankCard.setScale(0.61f);
			blankCard.setType(0);
			mAllCards.add(blankCard);
		}

		// Integer division truncates toward zero, so an empty list also gives last_page 0.
		int last_page = ((mAllCards.size() - 1) / NUM_PER_PAGE);
		if (last_page < 0) {
			last_page = 0;
		}

		_page = _page + direct;
		if (_page < 0) {
			_page = 0;
		}
		if (_page > last_page) {
			_page = last_page;
		}

		for (int i = _page * NUM_PER_PAGE; i < (mAllCards.size() < (_page + 1) * NUM_PER_PAGE ? mAllCards.size()
				: (_page + 1) * NUM_PER_PAGE); i++) {
			int posIndex = i - _page * NUM_PER_PAGE;
			Card card = mAllCards.get(i);
			card.setPosition((posIndex % CARD_NUM_PER_ROW) * POS.CARDS.X_MG + POS.CARDS.X,
					(posIndex / CARD_NUM_PER_ROW) * POS.CARDS.Y_MG + POS.CARDS.Y);
			msCardsLayer.attachChild(card);
			updateCardCover(card);
		}
		// Arrows show only where a further page exists in that direction.
		if (_page == 0) {
			msArrowL.setVisible(false);
		} else {
			msArrowL.setVisible(true);
		}
		if (_page == last_page) {
			msArrowR.setVisible(false);
		} else {
			msArrowR.setVisible(true);
		}

	}

	public void updateCoinText() {
		msCoinBar.updateText();
	}

	/**
	 * Slots below the bag number become single-frame open tiles, and the rest two-frame locked
	 * tiles. The unlock label is detached first, then attached only to the first locked slot: bag
	 * 4 labels slot 4 and leaves slot 5 bare, while bag 6 shows no label.
	 */
	public void updateSlots() {
		msLUnlock.detachSelf();
		for (int i = 0; i < msCardSlot.length; i++) {
			if (i < mGameActivity.mPlayer.getBagNumber()) {
				msCardSlot[i].setFrameCount(1);
				msCardSlot[i].setCurrentTileIndex(0);
			} else {
				msCardSlot[i].setFrameCount(2);
				if (!msLUnlock.hasParent()) {
					msCardSlot[i].attachChild(msLUnlock);
				}
				msCardSlot[i].setCurrentTileIndex(1);
			}
		}
	}
}
