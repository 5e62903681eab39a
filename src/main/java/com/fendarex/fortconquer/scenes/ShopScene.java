/*
 * Runs the shop screen, which has two tabs: a buy tab that lists the shared goods array and a sell
 * tab that lists copies of the player's cards. Each list scrolls sideways in its own DragLayer
 * inside a framed area. createUI builds the UI tree from the regions and font made in
 * initTextureRegions and initTextures, and from the goods array that createBGAndSprites sets.
 * setupScene rebuilds both lists each time the scene is shown. Tapping a card opens ComfirmDlg,
 * whose answer runs mBuyTask or mSellTask to change coins, crystals and the card list, save them,
 * and rebuild the list through updateGoods or updateCards.
 */
package com.fendarex.fortconquer.scenes;

import android.graphics.Color;
import android.view.KeyEvent;

import com.fendarex.andplugin.ComposedAnimatedButton;
import com.fendarex.andplugin.ComposedAnimatedSprite;
import com.fendarex.andplugin.PlistComposedTextureRegion;
import com.fendarex.andplugin.PlistTexture;
import com.fendarex.andplugin.PlistTextureRegion;
import com.fendarex.andplugin.PlistTextureRegionFactory;
import com.fendarex.andplugin.modifier.ReuseMoveModifier;
import com.fendarex.fortconquer.AppContext;
import com.fendarex.fortconquer.CCPrefs;
import com.fendarex.fortconquer.GameActivity;
import com.fendarex.fortconquer.component.CoinBarEntity;
import com.fendarex.fortconquer.component.Guide;
import com.fendarex.fortconquer.kits.GreedPool;
import com.fendarex.fortconquer.kits.NumberSprite;
import com.fendarex.fortconquer.kits.ObjectGenerator;
import com.fendarex.fortconquer.kits.ObjectPool;
import com.fendarex.fortconquer.layer.ComfirmDlg;
import com.fendarex.fortconquer.layer.DragLayer;
import com.fendarex.fortconquer.units.BlankCard;
import com.fendarex.fortconquer.units.Card;
import com.fendarex.fortconquer.units.Player;
import com.fendarex.fortconquer.units.TroopsCard;
import com.rallabex.mtteam2.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import org.anddev.andengine.entity.primitive.Rectangle;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.AnimatedSprite;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.opengl.font.Font;
import org.anddev.andengine.opengl.texture.Texture;
import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.util.MathUtils;

public class ShopScene extends SmartScene implements Scene.IOnSceneTouchListener {
	/**
	 * Horizontal step between card slots in both drag layers; slot i sits at x = i * 169 + 8, so
	 * slot 2 is at 346.
	 */
	public static final int CARD_MARGIN = 169;
	public boolean bStoreFromWorld;
	/**
	 * Selected tab: 0 shows the goods (buy) layers and 1 the owned-cards (sell) layers. It starts
	 * at 0 to match createUI, which hides the card layers.
	 */
	private int curTab;
	private Font fFont;
	private SmartEntity mCardsFrontLayer;
	protected DragLayer mCardsLayer;
	private CoinBarEntity mCoinBar;
	private SmartEntity mGoodsFrontLayer;
	protected DragLayer mGoodsLayer;
	private Card mSellCard;
	protected TextureRegion mStoreCoin1TextureRegion;
	protected TextureRegion mStoreCoin2TextureRegion;
	protected Sprite mStoreCoinSelectedSprite;
	protected TextureRegion mStoreCoinSelectedTextureRegion;
	protected Sprite[] mStoreCoinSprite;
	protected Sprite[] mStorePriceSprite;
	protected TextureRegion[] mStorePriceTextureRegion;
	private SmartEntity mUILayer;
	private TextureRegion mUILeftCover;
	private TextureRegion mUIRightCover;
	private ComposedAnimatedButton[] mUITabs;
	private PlistTexture mUITexture;
	private PlistComposedTextureRegion mrBtnRefresh;
	private PlistTextureRegion mrBuyLabel;
	private PlistComposedTextureRegion mrCardBg;
	private PlistTextureRegion mrFrameB;
	private PlistTextureRegion mrFrameL;
	private PlistTextureRegion mrFrameR;
	private PlistTextureRegion mrFrameT;
	private PlistTextureRegion mrLSellSmall;
	private PlistTextureRegion mrSellLabel;
	public PlistTextureRegion mrTroopPack;
	private ComposedAnimatedButton msBtnRefresh;
	private AnimatedSprite[] msBuyBgs;
	private Sprite msBuyLabel;
	private GreedPool<ComposedAnimatedButton> msCardBgPool;
	private ObjectPool<Sprite> msCoinIconsPool;
	private GreedPool<ChangeableText> msCoinTextPool;
	private NumberSprite msCrystalNumber;
	private Sprite msFrameB;
	private Rectangle msFrameBg;
	private Sprite msFrameL;

	private Sprite msFrameR;
	private Sprite msFrameT;
	private ComposedAnimatedSprite[] msGoodCoins;

	private Sprite msLNew;
	private ChangeableText[] msPriceTexts;
	private Sprite msSellLabel;
	private GreedPool<Sprite> msSmallSellPool;
	private ChangeableText msTRefreshTip;
	private BitmapTextureAtlas tFont;
	/**
	 * Display copies of the player's cards shown on the sell tab, padded with BlankCards to at
	 * least four entries; updateCards keeps it in step with the player's list.
	 */
	private List<Card> mAllCards = new ArrayList<Card>();
	/**
	 * Set while a buy or sell dialog is open; while it is true, the back-key task closes the
	 * dialog instead of leaving the scene.
	 */
	private boolean isInDlg = false;
	/**
	 * Same array object as Player.sAllGoods once createBGAndSprites runs, so nulling a slot here
	 * also changes the player's goods. Slot i matches msBuyBgs[i], msPriceTexts[i] and
	 * msGoodCoins[i].
	 */
	protected Card[] mAllGoods = null;
	/**
	 * Runs on the update thread, posted by onKeyDown. With the guide active, the dialog is closed
	 * and isInDlg cleared first, so the second check then takes the else branch and switches to
	 * the unit-select scene. Otherwise an open dialog is closed and the scene stays.
	 */
	private Runnable mBackTask = new Runnable() {
		public void run() {
			if (Guide.isConcerned()) {
				isInDlg = false;
				ComfirmDlg.close();
			}
			if (isInDlg) {
				isInDlg = false;
				ComfirmDlg.close();
			} else
				mGameActivity.mUnitSelectScene.setupScene();
		}
	};
	/**
	 * Placeholder shown after the last good on the buy tab, cached by position so updateGoods
	 * reuses the same BlankCard for a given goods count.
	 */
	private BlankCard[] mBlankCards = new BlankCard[4];
	/**
	 * Goods slot under the last press, or -1 when the press hit none; mBuyTask reads the same
	 * field when the dialog answers.
	 */
	private int mBuyIndex = 0;

	private final ComfirmDlg.CallBack mSellTask = new ComfirmDlg.CallBack() {
		public boolean onCall(int signal) {
			boolean bDone = true;
			// Signal 0 is YES. A sale is also refused while the player owns only one card; that
			// case, like any other answer, just clears isInDlg and reports done.
			if ((signal == 0/* YES */) && AppContext.getPlayer().getAllCards().size() > 1) {
				if (mSellCard != null) {
					GameActivity.sSoundPlayer.stopAllSounds();
					GameActivity.sSoundPlayer.playSound(0);
					// Coins are credited from the card's recycle value before the card leaves the
					// player's list.
					Player.changeCoins(mSellCard.getRecycleValue());
					// Removing it from the player's list first is what makes updateCards drop its
					// display copy below.
					mGameActivity.mPlayer.getAllCards().remove(mSellCard);
					mSellCard.detachChildren();
					mGameActivity.mUnitSelectScene.onCardDechoose(mSellCard);
					mSellCard.detachSelf();
					// Detaching the background's children lets the small sell sprite put itself
					// back into msSmallSellPool through its onDetached override.
					mSellCard.getCardBack().detachChildren();
					updateCards();
					mGameActivity.mPlayer.saveCardRecord();
					isInDlg = false;
					bDone = true;
					final HashMap<String, String> coinsInfo = new HashMap<String, String>();
					coinsInfo.put("Got Coins", mSellCard.getRecycleValue()+"");
				} else {
					// No card was chosen, so the callback reports not done.
					bDone = false;
				}
			} else {
				isInDlg = false;
			}
			return bDone;
		}
	};
	private final ComfirmDlg.CallBack mBuyTask = new ComfirmDlg.CallBack() {
		public boolean onCall(int signal) {
			boolean bDone = false;
			switch (signal) {
			// Buying needs fewer than 40 owned cards, and slot 0 also needs at most 32, so a
			// slot-0 TroopsCard bought at 32 cards ends at exactly 40.
			case 0/* YES */:
				if (mGameActivity.mPlayer.getAllCards().size() < 40
						&& (mBuyIndex != 0 || mGameActivity.mPlayer
								.getAllCards().size() <= 32)) {
					Card card = mAllGoods[mBuyIndex];
					boolean isCoinEnough = false;
					// Crystal-priced goods are charged in crystals and others in coins; a false
					// result from the change method is handled as not enough currency.
					if (card.useCrystalToBuy()) {
						isCoinEnough = Player.changeCrystals(-card.getValue());
					} else {
						isCoinEnough = Player.changeCoins(-card.getValue());
					}
					// Not enough currency: the dialog closes and the coin store scene opens, while
					// bDone stays false.
					if (!isCoinEnough) {
						ComfirmDlg.close();
						isInDlg = false;
						AppContext.getActivity().mCoinStoreScene.setupScene();
					} else {
						// Emptying the slot before updateGoods lets it compact the remaining goods
						// to the left.
						mAllGoods[mBuyIndex] = null;
						card.getCardBack().detachSelf();
						// A TroopsCard is not kept itself; it is opened into eight new cards.
						if (card instanceof TroopsCard) {
							// The first pass (i == 8) draws a dragon card: a chance below 0.2
							// gives genDragonCard(2) (20%), below 0.5 gives genDragonCard(1)
							// (30%), otherwise genDragonCard(0) (50%). The remaining seven passes
							// each add a random card.
							for (int i = 8; i > 0; --i) {
								Card newCard;
								if (i == 8) {
									float chance = MathUtils.RANDOM
											.nextFloat();
									if (chance < 0.2f) {
										newCard = Card.genDragonCard(2);
									} else if (chance < 0.5f) {
										newCard = Card.genDragonCard(1);
									} else {
										newCard = Card.genDragonCard(0);
									}
								} else {
									newCard = Card.genRandomCard();
								}
								mGameActivity.mPlayer.getAllCards().add(newCard);
							}
						} else
							mGameActivity.mPlayer.getAllCards().add(card);
						card.detachSelf();
						mGameActivity.mPlayer.saveGoodsList();
						updateGoods();

						// During the guide, progress is saved and guide step 9 is shown once the
						// purchase completes.
						if (Guide.isConcerned()) {
							Guide.saveProgress();
							Guide.showGuide(9);
						}
						mGameActivity.mPlayer.saveCardRecord();
						isInDlg = false;
						bDone = true;
					}
				} else {
					// Card limit reached: the dialog closes without buying.
					ComfirmDlg.close();
					isInDlg = false;
				}
				break;
			default:
				// Any other answer ends the dialog, except at guide step 8, where false is
				// returned and isInDlg stays set.
				if (Guide.getCurrentStep() != 8) {
					isInDlg = false;
					bDone = true;
				}
				break;
			}
			return bDone;
		}
	};

	/**
	 * Touch areas are checked front to back and bound to the pointer, so a drag that starts on a
	 * layer keeps reaching it.
	 */
	public ShopScene(GameActivity activity) {
		super(activity);

		this.setOnAreaTouchTraversalFrontToBack();
		this.setTouchAreaBindingEnabled(true);
		this.setOnSceneTouchListenerBindingEnabled(true);
	}

	/**
	 * Refresh cost in crystals is four times the current stage's base crystal value; a base of 3
	 * gives 12.
	 */
	private int getRefreshCrystal() {
		return GameScene.getBaseCrystal(GameActivity.sCurrentStage) * 4;
	}

	/**
	 * Binds each non-empty goods slot to its own buy background: it sets the price text, shows
	 * coin icon tile 1 for crystal prices and 0 for coin prices, and places the background 8 px up
	 * and left of the card.
	 */
	private void initCardView() {
		for (int i = 0; i < mAllGoods.length; ++i) {
			final Card card = mAllGoods[i];
			if (card != null) {
				msPriceTexts[i].setText(String.valueOf(card.getValue()));
				if (card.useCrystalToBuy())
					msGoodCoins[i].setCurrentTileIndex(1);
				else
					msGoodCoins[i].setCurrentTileIndex(0);
				card.setCardBack(msBuyBgs[i]);
				card.getCardBack().setPosition(-8, -8);
				mGoodsLayer.attachChild(card);
			}
		}
	}

	/**
	 * Scrolls the goods layer so the card in slot index lines up with the layer's initial x; a
	 * card at x 346 moves the layer to initialX - 346. Out-of-range or empty slots leave the layer
	 * where it is.
	 */
	private void setGoodsLayerPos(int index) {
		if (index < mAllGoods.length && index >= 0) {
			final Card card = mAllGoods[index];
			if (card != null) {
				mGoodsLayer.setPosition(mGoodsLayer.getInitialX()
						- card.getX(), mGoodsLayer.getY());
			}
		}
	}

	/**
	 * Syncs the sell tab with the player's card list in four passes (add, remove, pad, trim), then
	 * sorts and lays out.
	 */
	private void updateCards() {
		final List<Card> allCards = mGameActivity.mPlayer.getAllCards();
		// Insert new cards
		for (int i = 0; i < allCards.size(); ++i) {
			final Card card = allCards.get(i);
			if (!mAllCards.contains(card)) {
				// New cards are shown as deep copies, each given a pooled button background and a
				// small sell sprite; they start at x 805 until the layout loop below moves them.
				final Card copy = card.deepCopyWithoutScale();
				mAllCards.add(copy);
				copy.setCardBack(msCardBgPool.get());
				copy.getCardBack().setPosition(-8, -8);
				copy.getCardBack().attachChild(msSmallSellPool.get());
				mCardsLayer.attachChild(copy);
				copy.setPosition(805, 8);
			}
		}
		// Remove not-existed cards
		for (int i = mAllCards.size() - 1; i >= 0; --i) {
			// Entries are visited from the end, so removing one does not shift entries not yet
			// checked.
			if (!allCards.contains(mAllCards.get(i))) {
				mAllCards.get(i).detachChildren();
				mAllCards.get(i).detachSelf();
				if (mAllCards.get(i).getCardBack() != null)
					mAllCards.get(i).getCardBack().detachChildren();
				mAllCards.remove(i);
			}
		}
		// Fill the blanks with blankcards
		while (mAllCards.size() < 4) {
			// At least four slots are always shown; empty ones are BlankCards.
			BlankCard card = BlankCard.get(true);
			card.setType(1);
			mCardsLayer.attachChild(card);
			mAllCards.add(card);
		}
		// Pop the blank cards
		while (mAllCards.size() > 4
				&& mAllCards.get(mAllCards.size() - 1) instanceof BlankCard) {
			// Only BlankCards at the end of the list, beyond four entries, are dropped, and this
			// happens before sorting.
			mAllCards.remove(mAllCards.size() - 1).detachSelf();
		}

		// After sortCards with argument 3, positions follow list order: index i goes to x = i *
		// 169 + 8.
		Player.sortCards(this.mAllCards, 3);

		for (int i = 0; i < mAllCards.size(); ++i) {
			Card card = mAllCards.get(i);
			card.setIsSmall(false);
			card.setPosition(i * CARD_MARGIN + 8, 8);
		}
	}

	private void updateCoinText() {
		mCoinBar.updateText();
	}

	/**
	 * Compacts the goods to the left and skips empty slots; with only slots 0 and 2 filled, they
	 * land at x 8 and 177.
	 */
	private void updateGoods() {
		int availCardCount = 0;
		for (int i = 0; i < mAllGoods.length; ++i) {
			Card card = mAllGoods[i];
			if (card != null) {
				card.setPosition(availCardCount * CARD_MARGIN + 8, 8);
				if (card.getCardBack() != null)
					card.getCardBack().setPosition(-8, -8);
				++availCardCount;
			}
		}
		// Four or more goods fill the view, so every placeholder is detached.
		if (availCardCount >= 4) {
			for (int i = 0; i < mBlankCards.length; ++i) {
				if (mBlankCards[i] != null)
					mBlankCards[i].detachSelf();
			}
		}

		// Otherwise one BlankCard goes to the first free position; with two goods it is
		// mBlankCards[2] at x 2 * 169 = 338. availCardCount is below 4 here, so it stays within
		// the four-entry array.
		if (availCardCount < 4) {
			BlankCard card = mBlankCards[availCardCount];
			if (card == null) {
				card = BlankCard.get(true);
			}
			card.setType(1);
			mBlankCards[availCardCount] = card;
			++availCardCount;
			card.setPosition((availCardCount - 1) * CARD_MARGIN, 8);
			mGoodsLayer.attachChild(card);
		}
	}

	/**
	 * index must be 0 or 1; (1 - index) % 2 gives the other tab. Tile states are set on every
	 * call, but the sound, layer visibility and list rebuild happen only when the tab actually
	 * changes.
	 */
	private void updateTabs(int index) {
		mUITabs[index].setCurrentTileIndex(1);
		mUITabs[(1 - index) % 2].setCurrentTileIndex(0);
		if (curTab != index) {
			curTab = index;
			GameActivity.sSoundPlayer.stopAllSounds();
			GameActivity.sSoundPlayer.playSound(0);

			if (curTab == 0) {
				mGoodsLayer.setVisible(true);
				mGoodsFrontLayer.setVisible(true);
				mCardsLayer.setVisible(false);
				mCardsFrontLayer.setVisible(false);
				updateGoods();
			} else {
				mGoodsLayer.setVisible(false);
				mGoodsFrontLayer.setVisible(false);
				mCardsLayer.setVisible(true);
				mCardsFrontLayer.setVisible(true);
				updateCards();
			}
		}
	}

	/**
	 * Reports only whether the dragon-wing textures are on the hardware.
	 */
	public boolean IsTexturesLoaded() {
		return GameSceneTextureMgr.mDragonWingTextures.isLoadedToHardware();
	}

	@Override
	protected void attachEverything() {
	}

	/**
	 * Detaches every buy background and every current good, clearing each good's background, then
	 * regenerates the goods list and rebinds it; with no goods array yet, it only regenerates.
	 */
	public void clearGoods() {
		if (mAllGoods != null) {
			for (int i = 0; i < mAllGoods.length; ++i) {
				msBuyBgs[i].detachSelf();
				if (mAllGoods[i] != null) {
					mAllGoods[i].setCardBack(null);
					mAllGoods[i].detachSelf();
				}
			}
			mGameActivity.mPlayer.genGoodsList();
			initCardView();
		} else
			mGameActivity.mPlayer.genGoodsList();
	}

	@Override
	protected void createBGAndSprites() {
		// createUI sizes the per-slot arrays from mAllGoods, so it has to be assigned first.
		mAllGoods = Player.sAllGoods;
		createUI();
	}

	/**
	 * Fixed screen coordinates for the framed area, the two side covers and the two tabs; the
	 * UI_TABS arrays are indexed by tab number.
	 */
	public interface POS {
		public interface AREA_FRAME {
			public static final int W = 722;
			public static final int X = 77;
			public static final int Y = 87;
		}

		public interface AREA_LEFT_COVER {
			public static final int H = 340;
			public static final int W = 90;
			public static final int X = 0;
			public static final int Y = 86;
		}

		public interface AREA_RIGHT_COVER {
			public static final int H = 340;
			public static final int W = 25;
			public static final int X = 775;
			public static final int Y = 86;
		}

		public interface UI_TABS {
			public static final int[] X = { 4, 4 };
			public static final int[] Y = { 107, 173 };
		}

	}

	/**
	 * Builds the whole UI tree once, using regions from initTextureRegions, the font from
	 * initTextures and mAllGoods for the slot count.
	 */
	protected void createUI() {
		this.setBackground(UICommonTextureMgr.sBackground);

		mUILayer = new SmartEntity(0, 0);

		mGoodsLayer = new DragLayer(98, 98) {

			final static int W = 690;
			final ReuseMoveModifier modifier = new ReuseMoveModifier(0, 0, 240);

			// Touches count only inside the frame background and only while this layer is visible,
			// so the hidden tab's layer ignores them although both layers are registered.
			public boolean contains(final float pX, final float pY) {
				return msFrameBg.contains(pX, pY) && this.isVisible();
			}

			@Override
			public void onClick(float pX, float pY) {
				// The good must exist and not be a placeholder; at guide step 7, only a camp-1
				// card the player can afford in coins opens the dialog.
				if (mBuyIndex >= 0 && mBuyIndex < msBuyBgs.length) {
					Card card = mAllGoods[mBuyIndex];
					if (card != null && !(card instanceof BlankCard)) {
						if (!(Guide.getCurrentStep() == 7)
								|| (card.getUnit().getCamp() == 1 && card
										.getValue() <= Player.getCoins())) {
							isInDlg = true;

							ComfirmDlg
									.showDialog(
											ShopScene.this,
											5,
											mAllGoods[mBuyIndex].deepCopy(),
											mBuyTask);
							Guide.showGuide(8);
						}
					}
				}
			}

			@Override
			public void onPressDown(float pX, float pY) {
				// The first buy background under the press wins and is highlighted; -1 marks a
				// press that lands between slots.
				mBuyIndex = -1;
				for (int i = 0; i < msBuyBgs.length; ++i)
					if (msBuyBgs[i].contains(pX, pY))
					{
						mBuyIndex = i;
						msBuyBgs[i].setCurrentTileIndex(1);
						break;
					}
			}

			@Override
			public void onPressUp(float pX, float pY) {
				if (mBuyIndex >= 0 && mBuyIndex < msBuyBgs.length)
					msBuyBgs[mBuyIndex].setCurrentTileIndex(0);
			}

			@Override
			protected void onStop() {
				// Snaps to the nearest whole slot relative to the initial x: an offset of -250
				// gives round(-1.48) = -1, so the layer animates to init.x - 169.
				int x = Math
						.round((getX() - this.init.x) / CARD_MARGIN);
				modifier.reset(x * CARD_MARGIN + this.init.x, this.getY());
				registerEntityModifier(modifier);
			}

			@Override
			protected void updateSpring() {
				// Spring-back rules: if dragged right of the start, it returns there. With four or
				// more children, the left end stops at init.x + 690 - n * 169 - 15 (six children
				// give init.x - 339). With fewer than four, it never goes left of the start. The
				// child count includes BlankCards.
				if (getX() - this.init.x > 0)
					this.spring.reset(this.init.x - getX(), 0);
				else if (getChildCount() >= 4
						&& this.getX() < this.init.x + W
								- getChildCount() * CARD_MARGIN - 15) {
					this.spring.reset(this.init.x + W - getChildCount()
							* CARD_MARGIN - 15
							- getX(), 0);
				} else if (getChildCount() < 4 && this.getX() < this.init.x) {
					this.spring.reset(init.x - getX(), 0);
				} else {
					this.spring.reset(0, 0);
				}
			}
		};
		mGoodsFrontLayer = new SmartEntity(0, 0);
		mCardsFrontLayer = new SmartEntity(0, 0);
		// Sell-tab layer with the same snapping and spring limits as the goods layer, but a click
		// opens the sell dialog.
		mCardsLayer = new DragLayer(98, 98) {
			final static int W = 690;
			final ReuseMoveModifier modifier = new ReuseMoveModifier(0, 0, 240);
			Card chosenCard;

			public boolean contains(final float pX, final float pY) {
				return msFrameBg.contains(pX, pY) && this.isVisible();
			}

			@Override
			public void onClick(float pX, float pY) {
				// The click must land on the same card background that was pressed.
				if (chosenCard != null
						&& chosenCard.getCardBack().contains(pX, pY)) {
					mSellCard = chosenCard;
					isInDlg = true;
					ComfirmDlg.showDialog(ShopScene.this, 4,
							chosenCard.deepCopy(), mSellTask);
				}
			}

			@Override
			public void onPressDown(float pX, float pY) {
				// BlankCards may have no background, hence the null check; backgrounds here come
				// from msCardBgPool, which is why the cast to ComposedAnimatedButton holds.
				chosenCard = null;
				for (int i = 0; i < mAllCards.size(); ++i) {
					final Card card = mAllCards.get(i);
					if (card.getCardBack() != null
							&& card.getCardBack().contains(pX, pY)) {
						chosenCard = card;
						((ComposedAnimatedButton) chosenCard.getCardBack()).onPressDown();
						break;
					}
				}
			}

			@Override
			public void onPressUp(float pX, float pY) {
				if (chosenCard != null)
					((ComposedAnimatedButton) chosenCard.getCardBack()).onPressUp();
			}

			@Override
			protected void onStop() {
				int x = Math
						.round((getX() - this.init.x) / CARD_MARGIN);
				modifier.reset(x * CARD_MARGIN + this.init.x, this.getY());
				registerEntityModifier(modifier);
			}

			@Override
			protected void updateSpring() {
				if (getX() - this.init.x > 0)
					this.spring.reset(this.init.x - getX(), 0);
				else if (getChildCount() >= 4
						&& this.getX() < this.init.x + W
								- getChildCount() * CARD_MARGIN - 15) {
					this.spring.reset(this.init.x + W - getChildCount()
							* CARD_MARGIN - 15
							- getX(), 0);
				} else if (getChildCount() < 4 && this.getX() < this.init.x) {
					this.spring.reset(init.x - getX(), 0);
				} else {
					this.spring.reset(0, 0);
				}
			}
		};
		// The sell layers start hidden because the buy tab (curTab 0) is selected first.
		mCardsLayer.setVisible(false);
		mCardsFrontLayer.setVisible(false);

		mUITabs = new ComposedAnimatedButton[2];
		for (int i = 0; i < mUITabs.length; ++i) {
			// Copied on each iteration so each tab's Runnable selects its own index.
			final int tabIndex = i;
			mUITabs[i] = new ComposedAnimatedButton(POS.UI_TABS.X[i],
					POS.UI_TABS.Y[i], UICommonTextureMgr.rTab.deepCopy(),
					new Runnable() {
						@Override
						public void run() {
							updateTabs(tabIndex);
						}
					});
			mUITabs[i].setCurrentTileIndex(0);
			mUITabs[i].setWidth(mUITabs[i].getWidth() - 4);
		}
		mUITabs[0].setCurrentTileIndex(1);

		// The NEW badge sits on the buy tab and stays hidden until setupScene decides to show it.
		msLNew = new Sprite(10, -15, UICommonTextureMgr.rLNew);
		msLNew.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_DST_ALPHA);
		msLNew.setVisible(false);
		mUITabs[0].attachChild(msLNew);

		msBuyLabel = new Sprite(POS.UI_TABS.X[0] + 25, POS.UI_TABS.Y[0] + 11,
				mrBuyLabel);
		msSellLabel = new Sprite(POS.UI_TABS.X[1] + 25, POS.UI_TABS.Y[1] + 11,
				mrSellLabel);
		msFrameL = new Sprite(POS.AREA_FRAME.X, POS.AREA_FRAME.Y, mrFrameL);
		// The right piece ends 1 px inside the frame width. The top and bottom pieces start half a
		// pixel into the left piece. The background rectangle fills the inside, 5 px in from the
		// left edge, with a width of 722 - 10 = 712.
		msFrameR = new Sprite(POS.AREA_FRAME.X + POS.AREA_FRAME.W
				- mrFrameR.getWidth() - 1, POS.AREA_FRAME.Y, mrFrameR);
		msFrameT = new Sprite(POS.AREA_FRAME.X + msFrameL.getWidth() - 0.5f,
				POS.AREA_FRAME.Y, mrFrameT);
		msFrameB = new Sprite(msFrameT.getX(), POS.AREA_FRAME.Y
				+ msFrameL.getHeight() - mrFrameB.getHeight(), mrFrameB);
		msFrameBg = new Rectangle(msFrameL.getX() + 5, msFrameT.getY()
				+ msFrameT.getHeight(), POS.AREA_FRAME.W - 10, msFrameB.getY()
				- msFrameT.getY() - msFrameT.getHeight());
		msFrameBg.setColor(0.0666667f, 0.08627451f, 0.1098039f);
		// The bottom piece is attached before the background rectangle, so it is drawn beneath it.
		mUILayer.attachChild(msFrameB);

		mCoinBar = new CoinBarEntity(this, 0);

		mUILayer.attachChild(msFrameBg);
		mUILayer.attachChild(mGoodsLayer);
		mUILayer.attachChild(mGoodsFrontLayer);
		mUILayer.attachChild(mCardsLayer);
		mUILayer.attachChild(mCardsFrontLayer);
		// The side covers are attached after both drag layers, so scrolled cards pass under them.
		mUILayer.attachChild(new Sprite(POS.AREA_LEFT_COVER.X,
				POS.AREA_LEFT_COVER.Y, POS.AREA_LEFT_COVER.W,
				POS.AREA_LEFT_COVER.H, mUILeftCover));
		mUILayer.attachChild(new Sprite(POS.AREA_RIGHT_COVER.X,
				POS.AREA_RIGHT_COVER.Y, POS.AREA_RIGHT_COVER.W,
				POS.AREA_RIGHT_COVER.H, mUIRightCover));
		for (int i = 0; i < mUITabs.length; ++i) {
			mUILayer.attachChild(mUITabs[i]);
		}
		mUILayer.attachChild(msSellLabel);
		mUILayer.attachChild(msBuyLabel);
		mUILayer.attachChild(msFrameL);
		mUILayer.attachChild(msFrameR);
		mUILayer.attachChild(msFrameT);

		// Pooled sprites put themselves back into their pool from onDetached, so detaching one is
		// enough to recycle it.
		msCardBgPool = new GreedPool<ComposedAnimatedButton>(
				new ObjectGenerator<ComposedAnimatedButton>() {
					public ComposedAnimatedButton newObject() {
						return new ComposedAnimatedButton(0, 0, mrCardBg
								.deepCopy());
					}
				}, 5);
		msCoinIconsPool = new GreedPool<Sprite>(new ObjectGenerator<Sprite>() {
			public Sprite newObject() {
				return new Sprite(18, 242, UICommonTextureMgr.rIconCoin) {
					@Override
					public void onDetached() {
						super.onDetached();
						msCoinIconsPool.put(this);
					}
				};
			}
		}, 5);

		msSmallSellPool = new GreedPool<Sprite>(new ObjectGenerator<Sprite>() {
			public Sprite newObject() {
				return new Sprite(61, 242,
						mrLSellSmall) {
					@Override
					public void onDetached() {
						super.onDetached();
						msSmallSellPool.put(this);
					}
				};
			}
		}, 5);
		msCoinTextPool = new GreedPool<ChangeableText>(
				new ObjectGenerator<ChangeableText>() {
					public ChangeableText newObject() {
						return new ChangeableText(50, 247,
								UICommonTextureMgr.fTotalCoin, "0", 10) {
							@Override
							public void onDetached() {
								msCoinTextPool.put(this);
							}
						};
					}
				}, 5);

		// Refresh charges crystals; on success the goods are regenerated and laid out, otherwise
		// the coin store opens. The button takes touches only while the buy tab is visible.
		msBtnRefresh = new ComposedAnimatedButton(620, 414, mrBtnRefresh,
				new Runnable() {
					@Override
					public void run() {
						if (Player
								.changeCrystals(-getRefreshCrystal())) {
							clearGoods();
							updateGoods();
						} else {
							AppContext.getActivity().mCoinStoreScene
									.setupScene();
						}
					}
				}) {
			@Override
			public boolean contains(float pX, float pY) {
				return super.contains(pX, pY) && mGoodsLayer.isVisible();
			}
		};

		msCrystalNumber = new NumberSprite(msBtnRefresh.getX() + 7,
				msBtnRefresh.getY() + 3, mUITexture, "n_crystals.png", 2, true);

		mGoodsFrontLayer.attachChild(msBtnRefresh);
		mGoodsFrontLayer.attachChild(msCrystalNumber);

		// One buy background per goods slot, each carrying a pooled price text and a coin/crystal
		// icon as children.
		msBuyBgs = new AnimatedSprite[mAllGoods.length];
		msPriceTexts = new ChangeableText[msBuyBgs.length];
		msGoodCoins = new ComposedAnimatedSprite[msBuyBgs.length];
		for (int i = 0; i < msBuyBgs.length; i++) {
			msPriceTexts[i] = msCoinTextPool.get();
			msBuyBgs[i] = new ComposedAnimatedSprite(0, 0, mrCardBg
					.deepCopy());
			msGoodCoins[i] = new ComposedAnimatedSprite(18, 242,
					UICommonTextureMgr.rIconCoinCrystal.deepCopy());
			msBuyBgs[i].attachChild(msPriceTexts[i]);
			msBuyBgs[i].attachChild(msGoodCoins[i]);
		}

		mUILayer.attachChild(mCoinBar);
		// setupScene replaces this initial text with the tip for the current stage.
		msTRefreshTip = new ChangeableText(
				120,
				415,
				fFont,
				AppContext.getString(R.string.shop_refresh_tip, 99999999));
		mGoodsFrontLayer.attachChild(msTRefreshTip);

		// Binds the current goods to their backgrounds before the scene is first shown.
		initCardView();
	}

	/**
	 * All regions except the side covers come from mUITexture, so initTextures must have run
	 * first.
	 */
	@Override
	protected void initTextureRegions() {
		mrSellLabel = PlistTextureRegionFactory.createFromAsset(mUITexture,
				"z_sell.png");
		mrLSellSmall = PlistTextureRegionFactory.createFromAsset(mUITexture,
				"z_sell_small.png");
		mrBuyLabel = PlistTextureRegionFactory.createFromAsset(mUITexture,
				"z_buy.png");
		mrFrameL = PlistTextureRegionFactory.createFromAsset(mUITexture,
				"frame_l.png");
		mrFrameR = PlistTextureRegionFactory.createFromAsset(mUITexture,
				"frame_r.png");
		mrFrameT = PlistTextureRegionFactory.createFromAsset(mUITexture,
				"frame_t.png");
		mrFrameB = PlistTextureRegionFactory.createFromAsset(mUITexture,
				"frame_b.png");
		mrBtnRefresh = PlistTextureRegionFactory.createComposedFromAsset(
				mUITexture, new String[] { "btn_refresh_up.png",
						"btn_refresh_down.png" });
		mrCardBg = PlistTextureRegionFactory.createComposedFromAsset(
				mUITexture,
				new String[] { "buy_bg.png", "buy_bg_chosen.png" });

		// The side covers are cut from the shared background texture rather than the shop atlas.
		mUILeftCover = new TextureRegion(UICommonTextureMgr.tBackground, 0, 43,
				45, 170);
		mUIRightCover = new TextureRegion(UICommonTextureMgr.tBackground, 387,
				43, 12, 170);
		mrTroopPack = PlistTextureRegionFactory.createFromAsset(mUITexture,
				"troops_pack.png");
	}

	@Override
	protected void initTextures() {
		mTexturesAL = new ArrayList<>();

		// AppContext.getLocale() indexes both arrays, so it must return 0 or 1; it picks the
		// matching image and plist pair.
		final String texturePic[] = new String[] { "shop.png", "shop_kr.png" };
		final String textureList[] = new String[] { "shop.plist",
				"shop_kr.plist" };

		this.mUITexture = PlistTexture.getPlistTexture(mGameActivity
				.getAssets(), "gfx/store/", texturePic[AppContext.getLocale()],
				textureList[AppContext.getLocale()],
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);

		// Textures gathered here form the scene's texture list; onSwitchIn adds or removes the
		// guide texture from it.
		mTexturesAL.add(UICommonTextureMgr.tBackground);
		mTexturesAL.add(UICommonTextureMgr.tUICommon);
		this.mTexturesAL.add(mUITexture);
		this.mTexturesAL.add(ComfirmDlg.tDlg);
		// The font texture is loaded here directly rather than through that list.
		tFont = new BitmapTextureAtlas(512, 128,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		fFont = new Font(tFont, AppContext.getTypeFace(2, true), 24, true,
				Color.rgb(11, 236, 242));
		AppContext.loadTextures(new Texture[] { tFont });
		AppContext.loadFonts(new Font[] { fFont });
	}

	/**
	 * Only the BACK key's down event is consumed, and its work is posted to the update thread.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
			mGameActivity.runOnUpdateThread(mBackTask);
			return true;
		}
		return false;
	}

	@Override
	protected void onManagedUpdate(float pSecondsElapsed) {
		super.onManagedUpdate(pSecondsElapsed);
	}

	/**
	 * Consumes every scene touch that no touch area took.
	 */
	public boolean onSceneTouchEvent(Scene pScene, TouchEvent pSceneTouchEvent) {
		return true;
	}

	@Override
	public boolean onSwitchIn(SmartScene inScene) {
		// Adds the guide texture to the list only when the guide needs it in this scene, and
		// removes it otherwise.
		if (Guide.shouldLoadTexture(this))
			this.mTexturesAL.add(UICommonTextureMgr.getGuideTexture());
		else if (UICommonTextureMgr.getGuideTexture() != null)
			this.mTexturesAL.remove(UICommonTextureMgr.getGuideTexture());
		return super.onSwitchIn(inScene);
	}

	public void onSwitchOut(SmartScene outScene) {
		// Leaving for the unit-select scene while the guide is at step 9 or earlier reloads the
		// guide step.
		if (Guide.getCurrentStep() <= 9
				&& outScene == AppContext.getActivity().mUnitSelectScene) {
			Guide.reloadStep();
		}
	}

	@Override
	protected void registerHandlers() {
		this.setOnSceneTouchListener(this);
	}

	@Override
	protected void registerTouchAreas() {
		// Both drag layers are registered, and their contains overrides decide which one is live.
		for (int i = 0; i < mUITabs.length; ++i)
			registerTouchArea(mUITabs[i]);
		registerTouchArea(mCardsLayer);
		registerTouchArea(mGoodsLayer);
		registerTouchArea(msBtnRefresh);
	}

	/**
	 * Shows the scene: switches to it, plays sounds, rebuilds both lists, attaches the UI layer
	 * and resets to the buy tab.
	 */
	public void setupScene() {
		this.switchToScene();

		GameActivity.sSoundPlayer.stopAllSounds();
		GameActivity.sSoundPlayer.playSound(0);
		GameActivity.sSoundPlayer.playBGMusic();

		this.attachEverything();
		updateGoods();
		updateCards();

		this.attachChild(mUILayer);
		final int MIN_STAGE_4_NEW = 10;
		this.updateCoinText();

		// The NEW badge shows once, on stages 11, 21, 31 and so on: stage 21 gives (21 - 1) % 10 =
		// 0 and 21 > 10. The stored flag stops it from showing again.
		if ((GameActivity.sCurrentStage - 1) % 10 == 0
				&& GameActivity.sCurrentStage > MIN_STAGE_4_NEW
				&& !CCPrefs.hasNewChecked(mGameActivity)) {
			CCPrefs.setNewChecked(mGameActivity, true);
			msLNew.setVisible(true);
			this.mGameActivity.mUnitSelectScene.mmLNew.reset();
			msLNew.clearEntityModifiers();
			msLNew.registerEntityModifier(mGameActivity.mUnitSelectScene.mmLNew);
		} else {
			msLNew.setVisible(false);
		}

		// Always reopens on the buy tab, scrolled back to its start.
		this.updateTabs(0);
		mGoodsLayer.setPosition(mGoodsLayer.getInitialX(), mGoodsLayer
				.getInitialY());
		// At guide step 7, dragging is disabled and the layer scrolls to the first affordable
		// camp-1, quality-0 good. The arrow is placed after the scroll because its x adds the new
		// layer x to the card x, plus 35% of the card width.
		if (Guide.isConcerned() && Guide.showGuide(7)) {
			mGoodsLayer.setEnableDrag(false);

			for (int i = 0; i < mAllGoods.length; ++i) {
				final Card card = mAllGoods[i];
				if (card != null
						&& card.getUnit() != null
						&& card.getUnit().getCamp() == 1
						&& card.getValue() <= Player.getCoins()
						&& card.getUnit().getQuality() == 0) {
					setGoodsLayerPos(i);
					Guide.instance.sArrowV.setPosition(mGoodsLayer.getX()
							+ card.getX() + card.getWidth() * 0.35f, Guide.instance.sArrowV.getY());
					break;
				}
			}

		} else
			mGoodsLayer.setEnableDrag(true);
		mGameActivity.CheckAndHideAD();

		// Integer division rounds the stage up to the next multiple of ten: stages 1 to 10 give
		// 10, and stage 15 gives 14 / 10 * 10 + 10 = 20.
		msTRefreshTip.setText(AppContext.getString(
				R.string.shop_refresh_tip,
				(GameActivity.sCurrentStage - 1) / 10 * 10 + 10));
		msCrystalNumber.setNumberDirect(getRefreshCrystal());
		// A single-digit refresh cost is shifted 8 px right.
		if (getRefreshCrystal() < 10) {
			msCrystalNumber.setPosition(
					msCrystalNumber.getInitialX() + 8,
					msCrystalNumber.getInitialY());
		} else {
			msCrystalNumber.setPosition(msCrystalNumber.getInitialX(),
					msCrystalNumber.getInitialY());
		}
	}

}
