/*
 * Runs the unit evolve screen. The player's cards sit in three camp rows that scroll sideways
 * inside a framed window. Tapping a card puts a copy into the first empty slot of three (head,
 * chest, limbs), and tapping a filled slot gives the card back. With all three slots filled, the
 * normal button pays coins and the super button pays crystals. UnitFactory then builds the evolved
 * card, which replaces the three sources in the player's card list, and a timed ray animation
 * shows it until the player taps. Most handlers change the three slot fields, then call
 * updateEvolvers to re-attach the slot copies and updateAllCards to rebuild the rows from
 * mAllCards. createUI reads regions and the font built in initTextureRegions and initTextures, so
 * those must run first.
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
import com.fendarex.fortconquer.Calculator;
import com.fendarex.fortconquer.GameActivity;
import com.fendarex.fortconquer.component.CoinBarEntity;
import com.fendarex.fortconquer.component.Guide;
import com.fendarex.fortconquer.kits.NumberSprite;
import com.fendarex.fortconquer.layer.DragLayer;
import com.fendarex.fortconquer.units.BlankCard;
import com.fendarex.fortconquer.units.Card;
import com.fendarex.fortconquer.units.Player;
import com.fendarex.fortconquer.units.UnitFactory;
import com.rallabex.mtteam2.R;

import java.util.ArrayList;
import java.util.List;

import org.anddev.andengine.entity.modifier.AlphaModifier;
import org.anddev.andengine.entity.modifier.IEntityModifier;
import org.anddev.andengine.entity.modifier.LoopEntityModifier;
import org.anddev.andengine.entity.modifier.RotationByModifier;
import org.anddev.andengine.entity.modifier.ScaleModifier;
import org.anddev.andengine.entity.modifier.SequenceEntityModifier;
import org.anddev.andengine.entity.primitive.Rectangle;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.opengl.font.Font;
import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.anddev.andengine.opengl.texture.region.TextureRegion;

public class UnitEvolveScene extends SmartScene implements
        Scene.IOnSceneTouchListener {

    float curX;
    float curY;
    float grabX;
    float prevX;
    boolean isScrolling = false;

    /**
     * Touch area binding sends the rest of a gesture to the area that took the down event; the
     * evolve frame depends on this to see its own up event. Front-to-back traversal tries
     * later-registered areas first, so the ray overlay registered in playNewCard catches taps
     * before the rows and buttons under it.
     */
    public UnitEvolveScene(GameActivity gameActivity) {
        super(gameActivity);
        setTouchAreaBindingEnabled(true);
        setOnSceneTouchListenerBindingEnabled(true);
        setOnAreaTouchTraversalFrontToBack();
    }

    @Override
    public boolean IsTexturesLoaded() {
        return false;
    }

    @Override
    protected void attachEverything() {
    }

    /**
     * Every duration in playNewCard is multiplied by this factor; 1.0 keeps the timings exactly as
     * written there.
     */
    static final float ANIMATE_SPEED = 1.0f;

    /**
     * Layout coordinates in scene pixels. UI_ALL_LAYER.W is the visible width of a card row and
     * sets the left scroll limit in updateSpring.
     */
    public interface POS {
        interface UI_ALL_LAYER {
            int X = 103;
            int Y = 97;
            int W = 670;
        }

        interface UI_EVOLVE_FRAME {
            int X = 82;
            int Y = 350;
        }

        /**
         * Slot x positions in head, chest, limbs order; index i is shared by the slot sprite and
         * by mmEvolversFly[i].
         */
        interface AREA_EVOLVE {
            int Y = 362;
            int[] X = { 95, 194, 293 };
        }

        interface BTN_EVO {
            int X = 623;
            int Y = 404;
        }

        interface BTN_SEVO {
            int X = 417;
            int Y = 404;
        }

        interface UI_TABS {
            int[] X = { 4, 4, 4 };
            int[] Y = { 107, 173, 240 };
        }

        interface UI_CARD_FRAME {
            int X = 77;
            int Y = 87;
        }

        /**
         * Strips over the two ends of the card window. They are attached after the camp rows, so
         * cards scrolled past the frame are drawn underneath them.
         */
        interface AREA_LEFT_COVER {
            int X = 0;
            int Y = 97;
            int W = 90;
            int H = 232;
        }

        interface AREA_RIGHT_COVER {
            int X = 765;
            int Y = 97;
            int W = 35;
            int H = 232;
        }
    }

    /** 新卡片出场表演的模组 **/
    private SequenceEntityModifier mmRayBgModifier,mmRayModifier,mmCardModifier;
    /**
     * One reusable move per slot, reset and registered again each time updateEvolvers places a
     * selected card.
     */
    private IEntityModifier[] mmEvolversFly;
    private LoopEntityModifier mmRayRotationModifier;

    /** 背景星星放光的效果 **/
    private Sprite msStarRay;
    /**
     * Copy shown by playNewCard. setupUnitEvolveScene sets it to null, so the overlay tap only
     * detaches a card that was shown since then.
     */
    protected Card mEvolvedCard;
    private CoinBarEntity mCoinBar;
    private NumberSprite msEvolveCrystal;

    /** UI资源 **/
    private PlistTexture mUITexture;
    private TextureRegion mUILeftCover, mUIRightCover;
    private ComposedAnimatedSprite mTabCampIcons[];

    private PlistTextureRegion mrStarRay;
    private PlistTextureRegion mUIEvolveFrameRegion;
    private Sprite mUIEvolveFrameSprite;
    private PlistTextureRegion mUIEvolveHeadRegion;
    private Sprite mUIEvolveHeadSprite;
    private PlistTextureRegion mUIEvolveLimbRegion;
    private Sprite mUIEvolveLimbSprite;
    private PlistTextureRegion mUIEvolveChestRegion;
    private Sprite mUIEvolveChestSprite;
    private PlistComposedTextureRegion mBtnEvolveRegion;
    private ComposedAnimatedButton mBtnEvolveSprite;
    private PlistComposedTextureRegion mBtnSuperEvolveRegion;
    private ComposedAnimatedButton mBtnSuperEvolveSprite;
    private ComposedAnimatedButton[] mUITabs;
    private BitmapTextureAtlas mFontTexture;
    private Font mFont;
    private Text msText;

    private TextureRegion mrCardFrameT;
    private PlistTextureRegion mrCardFrameB;
    private PlistTextureRegion mrCardFrameL;
    private PlistTextureRegion mrCardFrameR;
    private Rectangle msCardFrameBg;
    private Sprite msCardFrameT;
    private Sprite msCardFrameB;
    private Sprite msCardFrameL;
    private Sprite msCardFrameR;

    /** 三个主要界面容器 **/
    private SmartEntity mUILayer, mUnitEvolveLayer,mUnitChosenLayer;
    private Rectangle msRayBg;

    /** 三个主要选择物件 **/
    protected Card mSelHeadCard;
    protected Card mSelChestCard;
    protected Card mSelLimbsCard;
    protected int mPickPart;

    /**
     * Builds every entity once. Child attach order is draw order: the frame background goes first,
     * then the rows, the covers, the tabs, the frame sprites, the slots, the chosen layer and the
     * buttons. The reveal overlay msRayBg is kept apart and only attached by playNewCard.
     */
    private void createUI() {
        mUILayer = new SmartEntity(0.0f, 0.0f);
        // Centres the star ray on the point (400, 240) by subtracting half of the region's size.
        msStarRay = new Sprite(400 - mrStarRay.getWidth() / 2, 240 - mrStarRay.getHeight() / 2, mrStarRay);
        // Full-camera overlay behind the evolved card. Its touch area is registered only while a
        // reveal is playing.
        msRayBg = new Rectangle(0.0f, 0.0f, GameActivity.CAMERA_WIDTH, GameActivity.CAMERA_HEIGHT) {
            @Override
            public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
                // On release the overlay unregisters itself so it stops swallowing touches, then
                // hides and removes the evolved card. It then rebuilds the rows, which brings in
                // the new card and drops the three consumed ones.
                if (pSceneTouchEvent.isActionUp()) {
                    GameActivity.sSoundPlayer.stopAllSounds();
                    GameActivity.sSoundPlayer.playSound(11);
                    unregisterTouchArea(UnitEvolveScene.this.msRayBg);
                    UnitEvolveScene.this.msRayBg.setVisible(false);
                    if (mEvolvedCard != null) {
                        mEvolvedCard.detachSelf();
                        Guide.showGuide(12);
                    }
                    updateAllCards();
                }
                return true;
            }
        };
        for (int i = 0; i < mCampAllLayer.length; i++) {
            final int curCamp = i;
            // One drag row per camp, all starting at the same origin; switchTab shows only one of
            // them at a time.
            mCampAllLayer[i] = new DragLayer(POS.UI_ALL_LAYER.X, POS.UI_ALL_LAYER.Y) {
                final ReuseMoveModifier modifier = new ReuseMoveModifier(0, 0, 240);

                @Override
                public boolean contains(float pX, float pY) {
                    // A row accepts touches only inside the frame background and only while
                    // visible. Hidden rows stay registered as touch areas, and this visibility
                    // check is what keeps them from taking taps.
                    return msCardFrameBg.contains(pX, pY) && isVisible();
                }

                @Override
                public void onClick(final float pX, final float pY) {
                    // Clicks do nothing once all three slots are full. Otherwise the first card of
                    // this camp under the point that is not already chosen fills the first empty
                    // slot, in head, chest, limbs order.
                    if (mSelHeadCard == null || mSelChestCard == null || mSelLimbsCard == null) {
                        for (int i = 0; i < mAllCards.size(); i++) {
                            final Card card = mAllCards.get(i);
                            if (curCamp == card.getUnit().getCamp()) {
                                if (card.contains(pX, pY)) {
                                    if (hasChosen(card)) {
                                        continue;
                                    } else {
                                        GameActivity.sSoundPlayer.stopAllSounds();
                                        GameActivity.sSoundPlayer.playSound(11);
                                        final Card chosen;
                                        if (mSelHeadCard == null) {
                                            // The copy starts at the card's scene position, its
                                            // row offset plus its own offset, so the fly modifier
                                            // set by updateEvolvers moves it from where it was
                                            // tapped to its slot.
                                            chosen = card.deepCopyWithoutScale();
                                            mSelHeadCard = chosen;
                                        } else if (mSelChestCard == null) {
                                            chosen = card.deepCopyWithoutScale();
                                            mSelChestCard = chosen;
                                        } else if (mSelLimbsCard == null) {
                                            chosen = card.deepCopyWithoutScale();
                                            mSelLimbsCard = chosen;
                                        } else {
                                            break;
                                        }
                                        chosen.setPosition(card.getX() + getX(), card.getY() + getY());
                                        updateEvolvers();
                                        updateAllCards();
                                        break;
                                    }
                                }
                            }
                        }
                        // During guide step 10 the arrow moves over the first card of this camp
                        // that is still unchosen, centred on that card and measured from the row's
                        // initial x. The early return stops after that first match.
                        if (Guide.isConcerned() && Guide.getCurrentStep() == 10) {
                            for (int i = 0; i < mAllCards.size(); i++) {
                                final Card card = mAllCards.get(i);
                                if (curCamp == card.getUnit().getCamp()) {
                                    if (!hasChosen(card)) {
                                        Guide.instance.sArrowV.setPosition(getInitialX()
                                                + card.getX()
                                                + (card.getWidth() - Guide.instance.sArrowV.getWidth())
                                                / 2, Guide.instance.sArrowV.getY());
                                        return;
                                    }
                                }
                            }
                        }
                    }

                }

                @Override
                protected void onStop() {
                    // Snaps the row to the nearest whole column. For example, an offset of -250
                    // gives -250 / 165 = -1.52, which rounds to -2, so the row slides to init.x -
                    // 330.
                    int w = Math.round((getX() - init.x) / CARD_MARGIN);
                    modifier.reset((w * (CARD_MARGIN)) + init.x, getY());
                    registerEntityModifier(modifier);
                }

                @Override
                protected void updateSpring() {
                    // The spring pulls the row back when it is dragged right of its start. With
                    // four or more children, it also pulls back when the row is dragged left past
                    // the point where the last card meets the window's right edge. For example,
                    // with 6 cards the limit is init.x + 670 - 990 - 15 = init.x - 335.
                    if ((getX() - init.x) > 0) {
                        spring.reset(init.x - getX(), 0);
                    } else if (getChildCount() >= 4 && getX() < init.x + POS.UI_ALL_LAYER.W - getChildCount() * CARD_MARGIN - 15) {
                        spring.reset(
                                init.x + POS.UI_ALL_LAYER.W - getChildCount() * CARD_MARGIN - 15 - getX(),
                                0);
                    } else if (getChildCount() < 4 && getX() < init.x) {
                        spring.reset(init.x - getX(), 0);
                    } else {
                        spring.reset(0, 0);
                    }
                }
            };
        }

        mUIEvolveFrameSprite = new Sprite(POS.UI_EVOLVE_FRAME.X, POS.UI_EVOLVE_FRAME.Y, mUIEvolveFrameRegion) {
            boolean grab = false;

            @Override
            public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
                // The grab flag makes the frame act only on an up that follows a down on itself.
                if (pSceneTouchEvent.isActionDown()) {
                    grab = true;
                } else if (pSceneTouchEvent.isActionUp()) {
                    float pX = pSceneTouchEvent.getX();
                    float pY = pSceneTouchEvent.getY();
                    if (grab) {
                        GameActivity.sSoundPlayer.stopAllSounds();
                        GameActivity.sSoundPlayer.playSound(11);
                        grab = false;

                        Card card = null;
                        // The slots are checked in head, chest, limbs order, and only the first
                        // one whose copy contains the release point is emptied. The click sound
                        // plays even when no slot was hit.
                        if (mSelHeadCard != null && mSelHeadCard.contains(pX, pY)) {
                            card = mSelHeadCard;
                            mSelHeadCard = null;
                        } else if (mSelChestCard != null && mSelChestCard.contains(pX, pY)) {
                            card = mSelChestCard;
                            mSelChestCard = null;
                        } else if (mSelLimbsCard != null && mSelLimbsCard.contains(pX, pY)) {
                            card = mSelLimbsCard;
                            mSelLimbsCard = null;
                        }
                        if (card != null) {
                            // indexOf finds the row entry equal to the removed copy. Detaching
                            // that entry's children drops its gray chosen cover before the views
                            // refresh.
                            card = mAllCards.get(mAllCards.indexOf(card));
                            card.detachChildren();
                            card.updateView();
                            updateEvolvers();
                            updateAllCards();
                        }
                    }
                }

                return true;
            }
        };

        mUIEvolveHeadSprite = new Sprite(POS.AREA_EVOLVE.X[0], POS.AREA_EVOLVE.Y, mUIEvolveHeadRegion);
        mUIEvolveChestSprite = new Sprite(POS.AREA_EVOLVE.X[1], POS.AREA_EVOLVE.Y, mUIEvolveChestRegion);
        mUIEvolveLimbSprite = new Sprite(POS.AREA_EVOLVE.X[2], POS.AREA_EVOLVE.Y, mUIEvolveLimbRegion);
        mBtnSuperEvolveSprite = new ComposedAnimatedButton(POS.BTN_SEVO.X, POS.BTN_SEVO.Y, mBtnSuperEvolveRegion, new Runnable() {
            @Override
            public void run() {
                evolve(true);
            }
        });

        mBtnEvolveSprite = new ComposedAnimatedButton(POS.BTN_EVO.X, POS.BTN_EVO.Y, mBtnEvolveRegion, new Runnable() {
            @Override
            public void run() {
                evolve(false);
            }
        });
        mUITabs = new ComposedAnimatedButton[3];
        for (int i = 0; i < mUITabs.length; i++) {
            final int camp = i;
            mUITabs[i] = new ComposedAnimatedButton(POS.UI_TABS.X[i], POS.UI_TABS.Y[i], UICommonTextureMgr.rTab.deepCopy(), new Runnable() {

                @Override
                public void run() {
                    // The tab sound plays only on a real change. switchTab still runs in every
                    // case, and it always clears all three slots.
                    if (mCurrentCamp != camp) {
                        GameActivity.sSoundPlayer.stopAllSounds();
                        GameActivity.sSoundPlayer.playSound(0);
                    }
                    mCurrentCamp = camp;
                    switchTab();
                }
            });

            mUITabs[i].setCurrentTileIndex(0);
            mUITabs[i].setWidth(mUITabs[i].getWidth() - 3);
        }
        mTabCampIcons = new ComposedAnimatedSprite[3];
        for (int i = 0; i < mTabCampIcons.length; i++) {
            // Centres the camp icon inside its tab, 2 px higher, and picks icon tile i for camp i.
            mTabCampIcons[i] = new ComposedAnimatedSprite(mUITabs[i].getX()
                    + (mUITabs[i].getWidth() - UICommonTextureMgr.rCampIcon.getTileWidth()) / 2, mUITabs[i].getY()
                    + (mUITabs[i].getHeight() - UICommonTextureMgr.rCampIcon.getTileHeight()) / 2
                    - 2, UICommonTextureMgr.rCampIcon.deepCopy());
            mTabCampIcons[i].setCurrentTileIndex(i);
        }
        // Tile 1 with animation off marks the active tab; switchTab later applies the same
        // convention to whichever camp is current.
        mUITabs[0].setCurrentTileIndex(1);
        mUITabs[0].setEnableAnimated(false);
        // The frame is pieced together from the left piece: the top starts at its right edge and
        // sits 1 px higher, the bottom shares the top's x and lines up with the left piece's
        // bottom, and the right piece follows the top's end. The overlaps of 0.5 and 1 px close
        // the seams.
        msCardFrameL = new Sprite(POS.UI_CARD_FRAME.X, POS.UI_CARD_FRAME.Y, mrCardFrameL);
        msCardFrameT = new Sprite(msCardFrameL.getX() + msCardFrameL.getWidth() - 0.5f, msCardFrameL.getY() - 1.0f, mrCardFrameT);
        msCardFrameB = new Sprite(msCardFrameT.getX(), msCardFrameL.getY() + msCardFrameL.getHeight() - mrCardFrameB.getHeight(), mrCardFrameB);
        msCardFrameR = new Sprite(msCardFrameT.getX() + msCardFrameT.getWidth() - 1.0f, msCardFrameL.getY(), mrCardFrameR);
        final float fCorner = msCardFrameT.getHeight();
        // The background is inset by the top piece's height (fCorner) on each side: x and y move
        // in by fCorner, the width is the outer span minus 2 * fCorner, and the height runs from
        // the top piece to the bottom piece minus fCorner. DragLayer.contains uses these bounds as
        // the clickable window.
        msCardFrameBg = new Rectangle(msCardFrameL.getX() + fCorner, msCardFrameL.getY() + fCorner, msCardFrameR.getX() + msCardFrameR.getWidth() - msCardFrameL.getX() - 2 * fCorner, msCardFrameB.getY() - msCardFrameT.getY() - fCorner);

        msCardFrameBg.setColor(17 / 255.0f, 22 / 255.0f, 28 / 255.0f);
        mUILayer.attachChild(msCardFrameBg);

        for (int i = 0; i < mCampAllLayer.length; i++) {
            mUILayer.attachChild(mCampAllLayer[i]);
            mCampAllLayer[i].setVisible(false);
        }
        // Only camp 0 starts visible, matching tab 0 being marked active above.
        mCampAllLayer[0].setVisible(true);
        registerTouchArea(mCampAllLayer[0]);

        mUILayer.attachChild(new Sprite(POS.AREA_LEFT_COVER.X, POS.AREA_LEFT_COVER.Y, POS.AREA_LEFT_COVER.W, POS.AREA_LEFT_COVER.H, mUILeftCover));
        mUILayer.attachChild(new Sprite(POS.AREA_RIGHT_COVER.X, POS.AREA_RIGHT_COVER.Y, POS.AREA_RIGHT_COVER.W, POS.AREA_RIGHT_COVER.H, mUIRightCover));

        for (int i = 0; i < mUITabs.length; i++) {
            mUILayer.attachChild(mUITabs[i]);
        }
        for (int i = 0; i < mTabCampIcons.length; i++) {
            mUILayer.attachChild(mTabCampIcons[i]);

        }
        msText = new Text(mBtnSuperEvolveSprite.getX() - 15, mBtnSuperEvolveSprite.getY() - 40, mFont, AppContext.getString(R.string.evolve_select_tip));

        mUILayer.attachChild(msCardFrameL);
        mUILayer.attachChild(msCardFrameR);
        mUILayer.attachChild(msCardFrameT);
        mUILayer.attachChild(msCardFrameB);
        mUILayer.attachChild(mUIEvolveFrameSprite);
        mUILayer.attachChild(mUIEvolveHeadSprite);
        mUILayer.attachChild(mUIEvolveChestSprite);
        mUILayer.attachChild(mUIEvolveLimbSprite);
        // The chosen layer goes after the slot sprites so the selected copies draw over them.
        mUILayer.attachChild(mUnitChosenLayer);
        mUILayer.attachChild(mBtnSuperEvolveSprite);
        mUILayer.attachChild(mBtnEvolveSprite);
        mUILayer.attachChild(msText);
        mCoinBar = new CoinBarEntity(this, 1);
		mUILayer.attachChild(mCoinBar);
        // Shows the super-evolve crystal price; updateCoinText keeps it equal to getEvolvePrice.
        msEvolveCrystal = new NumberSprite(mBtnSuperEvolveSprite.getX() + 10,mBtnSuperEvolveSprite.getY() + 9,mUITexture,"n_evolve.png",2,false);
        mUILayer.attachChild(msEvolveCrystal);

        // Slot targets in the same order as the three selection fields; each modifier's last
        // argument is the same 1000.
        mmEvolversFly = new IEntityModifier[] {
                new ReuseMoveModifier(POS.AREA_EVOLVE.X[0], POS.AREA_EVOLVE.Y, 1000)
                , new ReuseMoveModifier(POS.AREA_EVOLVE.X[1], POS.AREA_EVOLVE.Y, 1000)
                , new ReuseMoveModifier(POS.AREA_EVOLVE.X[2], POS.AREA_EVOLVE.Y, 1000)
        };
    }

    /**
     * Evolves the three selected cards and returns the new card, or null when a slot is empty or
     * payment fails. On success it rewrites the player's card list, saves it, and starts the
     * reveal.
     */
    private Card evolve(boolean bSuper) {
        if (mSelHeadCard != null && mSelChestCard != null && mSelLimbsCard != null) {
            // Each payment call's boolean result gates the evolve. A normal evolve charges
            // Calculator.evolveCoin coins. A super evolve charges getEvolvePrice crystals, and the
            // two camp branches together cover every camp. When the normal payment fails, bSuper
            // is false, so neither crystal branch runs.
            if (!bSuper && Player.changeCoins(-Calculator.evolveCoin(mSelHeadCard, mSelChestCard, mSelLimbsCard)) || (bSuper && mSelHeadCard.getUnit().getCamp() == 2 && Player.changeCrystals(-getEvolvePrice())) || (bSuper && mSelHeadCard.getUnit().getCamp() != 2 && Player.changeCrystals(-getEvolvePrice())))
            {
                // Reaching step 11 of the guide during an evolve ends that guide step and saves
                // guide progress.
                if (Guide.getCurrentStep() == 11) {
                    Guide.hide();
                    Guide.saveProgress();
                }

                final Card evolved = UnitFactory.evolveCards(mSelHeadCard, mSelChestCard, mSelLimbsCard, bSuper);
                // The select scene is told about each source card before the cards leave the
                // player's list. The list removals use the slot copies, so they depend on
                // Card.equals matching a copy with its source.
                mGameActivity.mUnitSelectScene.onCardDechoose(mSelHeadCard);
                mGameActivity.mUnitSelectScene.onCardDechoose(mSelChestCard);
                mGameActivity.mUnitSelectScene.onCardDechoose(mSelLimbsCard);
                mGameActivity.mPlayer.getAllCards().remove(mSelHeadCard);
                mGameActivity.mPlayer.getAllCards().remove(mSelChestCard);
                mGameActivity.mPlayer.getAllCards().remove(mSelLimbsCard);
                mGameActivity.mPlayer.getAllCards().add(evolved);

                // clearEvolvers empties the three slots, so the updateEvolvers call below finds
                // them all null and only empties mUnitChosenLayer. The rows themselves are rebuilt
                // later, when the overlay is tapped.
                clearEvolvers();

                updateCoinText();

                updateEvolvers();

                mGameActivity.mPlayer.saveCardRecord();

                // The overlay shows evolved.deepCopy(), not the instance added to the player's
                // list.
                playNewCard(evolved.deepCopy());

                return evolved;
            }

            // A failed super evolve opens the coin store when crystals are below the current
            // price. A failed normal evolve just returns null.
            if (bSuper) {
                if ((mSelHeadCard.getUnit().getCamp() == 2 && Player.getCrystals() < getEvolvePrice()) || (mSelHeadCard.getUnit().getCamp() != 2 && Player.getCrystals() < getEvolvePrice())) {
                    AppContext.getActivity().mCoinStoreScene.setupScene();
                }
            }

        }
        return null;
    }

    /**
     * Notifies the select scene for each slot card, then empties all three slots. The copies stay
     * attached until updateEvolvers clears mUnitChosenLayer.
     */
    protected void clearEvolvers() {
        mGameActivity.mUnitSelectScene.onCardDechoose(mSelHeadCard);
        mGameActivity.mUnitSelectScene.onCardDechoose(mSelChestCard);
        mGameActivity.mUnitSelectScene.onCardDechoose(mSelLimbsCard);
        mSelHeadCard = null;
        mSelChestCard = null;
        mSelLimbsCard = null;
    }

    @Override
    protected void createBGAndSprites() {
        // Both layers must exist before createUI, which attaches mUnitChosenLayer to mUILayer.
        mUnitEvolveLayer = new SmartEntity(0.0f, 0.0f);
        mUnitChosenLayer = new SmartEntity(0.0f,0.0f);
        setBackground(UICommonTextureMgr.sBackground);
        createUI();

    }

    @Override
    protected void initTextureRegions() {
        // The covers are slices of the shared background texture: 45x116 and 17x116, drawn at
        // 90x232 and 35x232 in createUI.
        mUILeftCover = new TextureRegion(UICommonTextureMgr.tBackground, 0, 48, 45, 116);
        mUIRightCover = new TextureRegion(UICommonTextureMgr.tBackground, 382, 48, 17, 116);
        mrCardFrameT = PlistTextureRegionFactory.createFromAsset(mUITexture, "card_frame_bg_t.png");
        mrCardFrameB = PlistTextureRegionFactory.createFromAsset(mUITexture, "card_frame_bg_b.png");
        mrCardFrameL = PlistTextureRegionFactory.createFromAsset(mUITexture, "card_frame_bg_l.png");
        mrCardFrameR = PlistTextureRegionFactory.createFromAsset(mUITexture, "card_frame_bg_r.png");
        mrStarRay = PlistTextureRegionFactory.createFromAsset(mUITexture, "star_ray.png");
        mUIEvolveFrameRegion = PlistTextureRegionFactory.createFromAsset(mUITexture, "evolve_bg.png");
        mUIEvolveHeadRegion = PlistTextureRegionFactory.createFromAsset(mUITexture, "evolve_head.png");
        mUIEvolveLimbRegion = PlistTextureRegionFactory.createFromAsset(mUITexture, "evolve_foot.png");
        mUIEvolveChestRegion = PlistTextureRegionFactory.createFromAsset(mUITexture, "evolve_body.png");
        // Each button region holds two frames, up then down.
        mBtnSuperEvolveRegion = PlistTextureRegionFactory.createComposedFromAsset(mUITexture, new String[] { "btn_evolve_01_up.png", "btn_evolve_01_down.png" });
        mBtnEvolveRegion = PlistTextureRegionFactory.createComposedFromAsset(mUITexture, new String[] { "btn_evolve_02_up.png", "btn_evolve_02_down.png" });
    }

    @Override
    protected void initTextures() {
        // AppContext.getLocale() indexes both arrays, so it must be 0 or 1 here; it picks a
        // matching image and plist pair.
        final String[] evolvePic = { "evolve.png", "evolve_kr.png" };
        final String[] evolvePlist = { "evolve.plist", "evolve_kr.plist" };

        mUITexture = PlistTexture.getPlistTexture(mGameActivity.getAssets(), "gfx/unit_evolve/", evolvePic[AppContext.getLocale()], evolvePlist[AppContext.getLocale()], TextureOptions.BILINEAR_PREMULTIPLYALPHA);

        // The font atlas and font are loaded straight away because createUI builds msText from
        // mFont.
        mFontTexture = new BitmapTextureAtlas(256, 256, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
        mFont = new Font(mFontTexture, AppContext.getTypeFace(2, true), 22, true, Color.rgb(69, 227, 238));

        mGameActivity.getEngine().getTextureManager().loadTextures(mFontTexture);
        mGameActivity.getEngine().getFontManager().loadFonts(mFont);
        // Textures this scene depends on; onSwitchIn adds or removes the guide texture from this
        // list.
        mTexturesAL = new ArrayList<>();
        mTexturesAL.add(UICommonTextureMgr.tBackground);
        mTexturesAL.add(mUITexture);
        mTexturesAL.add(UICommonTextureMgr.tUICommon);
    }

    /**
     * Removes a deleted card from its row. If that card was selected, the matching slot is emptied
     * and its copy detached. Finally the card's children, such as a gray cover, are dropped.
     */
    public void notifyCardDeleted(Card card) {
        card.detachSelf();
        if (hasChosen(card)) {
            Card curChooseCard = null;
            if (card.equals(mSelHeadCard)) {
                curChooseCard = mSelHeadCard;
                mSelHeadCard = null;
            } else if (card.equals(mSelChestCard)) {
                curChooseCard = mSelChestCard;
                mSelChestCard = null;

            } else if (card.equals(mSelLimbsCard)) {
                curChooseCard = mSelLimbsCard;
                mSelLimbsCard = null;

            }
            // curChooseCard cannot be null here, because hasChosen uses the same three equals
            // tests as the branches above.
            curChooseCard.detachSelf();
        }
        card.detachChildren();
    }

    @Override
    public boolean onKeyDown(final int pKeyCode, final KeyEvent pEvent) {
        // Any key, not just back, returns to the unit select scene, and the switch runs on the
        // engine's update thread.
        mGameActivity.runOnUpdateThread(mBackRunnable);
        return true;
    }

    @Override
    public boolean onSceneTouchEvent(Scene scene, TouchEvent pSceneTouchEvent) {
        // Consumes every scene touch that no touch area took.
        return true;
    }

    @Override
    public boolean onSwitchIn(SmartScene prev) {
        // The guide texture is loaded only when the guide needs this scene; otherwise it is
        // dropped from mTexturesAL before the base switch-in runs.
        if(Guide.shouldLoadTexture(this)){
            mTexturesAL.add(UICommonTextureMgr.getGuideTexture());
        } else if (UICommonTextureMgr.getGuideTexture() != null) {
            mTexturesAL.remove(UICommonTextureMgr.getGuideTexture());
        }
        return super.onSwitchIn(prev);
    }

    @Override
    public void onSwitchOut(SmartScene next) {
        // Leaving before guide step 12 reloads the current step, so an unfinished evolve tutorial
        // starts again on the next visit.
        if ( Guide.getCurrentStep() < 12){
            Guide.reloadStep();
        }
    }

    @Override
    protected void registerHandlers() {
        setOnSceneTouchListener(this);

    }

    @Override
    protected void registerTouchAreas() {
        // msRayBg is left out here; playNewCard registers it only while a reveal is showing.
        for (int i = 0; i < mCampAllLayer.length; i++) {
            registerTouchArea(mCampAllLayer[i]);
        }
        registerTouchArea(mUIEvolveFrameSprite);
        registerTouchArea(mBtnEvolveSprite);
        registerTouchArea(mBtnSuperEvolveSprite);
        for (int i = 0; i < mUITabs.length; i++) {
            registerTouchArea(mUITabs[i]);
        }
    }

    private Runnable mBackRunnable = new Runnable() {
        public void run() {
            mGameActivity.mUnitSelectScene.setupScene();
        }
    };
    /**
     * Copies that mirror the player's card list. A card's index in this list decides its column in
     * its camp row.
     */
    private final List<Card> mAllCards = new ArrayList<Card>();
    /** 所有阵营UI界面 */
    private DragLayer[] mCampAllLayer = new DragLayer[3];

    @Override
    public void setupScene() {
        setupUnitEvolveScene();
    }

    /**
     * Rebuilds the scene each time it is entered: mUILayer goes first and mUnitEvolveLayer on top,
     * then everything is refreshed. Under the guide, camp 1 is forced, its row is fixed at its
     * start position with dragging off, and the arrow is placed 78 px into the row.
     */
    public void setupUnitEvolveScene() {
        switchToScene();
        GameActivity.sSoundPlayer.stopAllSounds();
        GameActivity.sSoundPlayer.playSound(0);
        GameActivity.sSoundPlayer.playBGMusic();
        detachChildren();
        attachChild(mUILayer);
        mUnitEvolveLayer.detachChildren();
        mUnitChosenLayer.detachChildren();
        attachChild(mUnitEvolveLayer);
        mEvolvedCard = null;
        updateEvolvers();
        updateAllCards();
        updateCoinText();
        mCoinBar.updateText();
        if (Guide.isConcerned()) {
            mCurrentCamp = 1;
            Guide.showGuide(10);
            mCampAllLayer[1].setEnableDrag(false);
            mCampAllLayer[1].setPosition(mCampAllLayer[1].getInitialX(), mCampAllLayer[1].getInitialY());
            Guide.instance.sArrowV.setPosition(78 + mCampAllLayer[1].getInitialX() - Guide.instance.sArrowV.getWidth() / 2, Guide.instance.sArrowV.getY());
        } else {
            mCampAllLayer[1].setEnableDrag(true);
        }

        // switchTab runs last and empties all slots, so the scene always opens with nothing
        // selected.
        switchTab();
        mGameActivity.CheckAndHideAD();
    }

    /**
     * Null-safe; matches through equals against all three slots.
     */
    private boolean hasChosen(final Card card) {
        return card != null && (card.equals(mSelChestCard) || card.equals(mSelHeadCard) || card.equals(mSelLimbsCard));
    }

    /**
     * 当前选中阵营界面
     */
    private int mCurrentCamp = 0;

    /**
     * Shows only the current camp's row and marks its tab. It also empties every slot, since
     * selections are not kept across camps, and it refreshes the views only if something was
     * actually cleared. The price is updated because it depends on mCurrentCamp.
     */
    protected void switchTab() {
        for (int i = 0; i < mCampAllLayer.length; i++) {
            mUITabs[i].setCurrentTileIndex(0);
            mCampAllLayer[i].setVisible(false);
            mUITabs[i].setEnableAnimated(true);
        }
        mCampAllLayer[mCurrentCamp].setVisible(true);
        mUITabs[mCurrentCamp].setCurrentTileIndex(1);
        mUITabs[mCurrentCamp].setEnableAnimated(false);

        int count = 0;
        if (mSelHeadCard != null)
            count++;
        if (mSelChestCard != null)
            count++;
        if (mSelLimbsCard != null)
            count++;

        mSelLimbsCard = mSelHeadCard = mSelChestCard = null;

        if (count > 0) {
            updateEvolvers();
            updateAllCards();
        }
        updateCoinText();
    }

    /**
     * Rebuilds the three rows from scratch. It syncs mAllCards with the player's list, lays the
     * cards out by camp, grays out the chosen ones, and pads each row with blank cards.
     */
    protected void updateAllCards() {
        Rectangle cover;
        BlankCard blankCard;
        /** 清除掉所有界面的数据 **/
        for (int i = 0; i < mCampAllLayer.length; i++) {
            mCampAllLayer[i].detachChildren();
        }

        /** 重新遍历一次所有的卡片 **/
        final List<Card> allCards = mGameActivity.mPlayer.getAllCards();
        // Adds copies of player cards not yet mirrored. Both contains checks depend on Card.equals
        // matching a copy with its source.
        for (int i = 0; i < allCards.size(); i++) {
            if (!mAllCards.contains(allCards.get(i))) {
                mAllCards.add(allCards.get(i).deepCopy());
            }
        }
        // Walks backwards so removing an index does not skip the next entry. Each removal also
        // clears any slot holding that card.
        for (int i = mAllCards.size() - 1; i >= 0; i--) {
            if (!allCards.contains(mAllCards.get(i))) {
                final Card card = mAllCards.remove(i);
                notifyCardDeleted(card);
            }

        }

        /** 遍历所有卡片进行排列 **/
        for (int i = 0; i < mAllCards.size(); i++) {
            final Card card = mAllCards.get(i);
            card.detachChildren();
            card.setIsSmall(false);
            // Each card goes in the next free column of its camp row. For example, the third
            // camp-1 card in list order lands at x = 2 * 165 = 330.
            card.setPosition(mCampAllLayer[card.getUnit().getCamp()].getChildCount() * CARD_MARGIN, 0);
            mCampAllLayer[card.getUnit().getCamp()].attachChild(card);
            // The pooled gray cover is inset 5 px on every side of the scaled card to mark it as
            // already used in a slot.
            if (hasChosen(card)) {
                cover = UICommonTextureMgr.spGrayCoverPool.get();
                card.attachChild(cover);
                cover.setPosition(5.0f, 5.0f);
                cover.setSize(card.getWidthScaled() - 10.0f, card.getHeightScaled() - 10.0f);
            }
        }
        for (int i = 0; i < mCampAllLayer.length; i++) {
            // Every row is padded to at least four columns. For example, a camp with 2 cards gets
            // blanks at x = 330 and 495.
            while (mCampAllLayer[i].getChildCount() < 4) {
                blankCard = BlankCard.get(true);
                blankCard.setType(0);
                blankCard.setPosition(mCampAllLayer[i].getChildCount() * CARD_MARGIN, 0);
                mCampAllLayer[i].attachChild(blankCard);
            }
        }

    }

    /**
     * Shows the current super-evolve crystal price.
     */
    public void updateCoinText() {
		msEvolveCrystal.setNumberDirect(getEvolvePrice());
    }

    /**
     * Horizontal step between card columns, used for layout, snapping and the spring limits.
     */
    static final int CARD_MARGIN = 165;

    /**
     * Starts the reveal. The overlay and star ray are attached with the card on top, and the
     * overlay's touch area is registered so a tap dismisses it.
     */
    private void playNewCard(Card card){
        mEvolvedCard = card;
        card.setTextSize((byte) 1);
        msRayBg.detachChildren();
        msRayBg.setVisible(true);
        registerTouchArea(msRayBg);
        attachChild(msRayBg);
        msRayBg.attachChild(msStarRay);
        attachChild(card);
        // The modifiers are built on the first reveal and only reset on later ones. The endless
        // rotation is registered once, here, and stays on the star ray.
        if (mmRayBgModifier == null) {
            // The background alpha goes 0 to 0.75 over 1.5 s, holds for 0.8 s, falls to 0.2 over
            // 2.5 s, then to 0.1 over 1.2 s: 6.0 s in all.
            mmRayBgModifier = new SequenceEntityModifier(new AlphaModifier(
                    1.5f * ANIMATE_SPEED, 0.0f, 0.75f), new AlphaModifier(0.8f
                    * ANIMATE_SPEED, 0.75f, 0.75f), new AlphaModifier(
                    2.5f * ANIMATE_SPEED, 0.75f, 0.2f), new AlphaModifier(
                    1.2f * ANIMATE_SPEED, 0.2f, 0.1f));
            // A -1 loop count repeats endlessly, turning the ray -60 degrees every 2 s.
            mmRayRotationModifier = new LoopEntityModifier(new RotationByModifier(2 * ANIMATE_SPEED,-60),-1);
            msStarRay.registerEntityModifier(mmRayRotationModifier);
            // The ray grows from 1x to 3x over 2 s, shrinks to 0.8x over 3 s, then fades out over
            // 1 s: 6 s in all.
            mmRayModifier = new SequenceEntityModifier(
                    new ScaleModifier(2 * ANIMATE_SPEED, 1.0f, 3.0f),
                    new ScaleModifier(3 * ANIMATE_SPEED, 3.0f, 0.8f),
                    new AlphaModifier(1 * ANIMATE_SPEED, 1.0f, 0.0f));
            // The card scales from 0.2 to 1 over 0.8 s, then holds for 6 - 1.8 = 4.2 s. It
            // finishes at 5.0 s, just as the ray starts fading.
            mmCardModifier = new SequenceEntityModifier(new ScaleModifier(
                    0.8f * ANIMATE_SPEED, 0.2f, 1.0f), new ScaleModifier(
                    (mmRayModifier.getDuration() - 1.8f * ANIMATE_SPEED) * ANIMATE_SPEED,
                    1.0f, 1.0f));
        } else {
            mmRayBgModifier.reset();
            mmRayRotationModifier.reset();
            mmRayModifier.reset();
            mmCardModifier.reset();
        }

        // The scale centre is the card's middle, so it grows in place at (322, 124).
        card.setPosition(
                322,
                124);
        card.setScaleCenter(card.getWidth() / 2,
                card.getHeight() / 2);
        msRayBg.registerEntityModifier(mmRayBgModifier);
        card.registerEntityModifier(mmCardModifier);
        msStarRay.registerEntityModifier(mmRayModifier);

        GameActivity.sSoundPlayer.stopAllSounds();
        GameActivity.sSoundPlayer.playSound(10);
    }

    /**
     * The price is (dragon base value + 10) / 2, capped at 100, then halved unless the current tab
     * is camp 2. It uses integer division and depends on the open tab, not the cards. For example,
     * a base of 150 gives 80, which becomes 40 outside camp 2; a base of 250 is capped at 100,
     * which becomes 50.
     */
    private int getEvolvePrice(){
        int price = (Card.calcDragonBaseValue() + 10) / 2;
        if (price > 100){
            price = 100;
        }
        if (mCurrentCamp != 2){
            price /= 2;
        }

        return price;
    }

    /**
     * Puts the slot copies back into mUnitChosenLayer. Each copy is detached from wherever it was,
     * shrunk, and given its slot's fly modifier afresh. When all three slots are full during the
     * guide, step 11 is shown.
     */
    private void updateEvolvers() {
        mUnitChosenLayer.detachChildren();
        int count = 0;
        if (mSelHeadCard != null) {
            mSelHeadCard.detachSelf();
            mSelHeadCard.setIsSmall(true);
            mUnitChosenLayer.attachChild(mSelHeadCard);
            mSelHeadCard.clearEntityModifiers();
            // The shared modifier is reset before it is registered again, so each call replays the
            // move toward slot 0.
            mmEvolversFly[0].reset();
            mSelHeadCard.registerEntityModifier(mmEvolversFly[0]);
            count++;
        }
        if (mSelChestCard != null) {
            mSelChestCard.detachSelf();
            mSelChestCard.setIsSmall(true);
            mUnitChosenLayer.attachChild(mSelChestCard);
            mSelChestCard.clearEntityModifiers();
            mmEvolversFly[1].reset();
            mSelChestCard.registerEntityModifier(mmEvolversFly[1]);
            count++;
        }
        if (mSelLimbsCard != null) {
            mSelLimbsCard.detachSelf();
            mSelLimbsCard.setIsSmall(true);
            mUnitChosenLayer.attachChild(mSelLimbsCard);
            mSelLimbsCard.clearEntityModifiers();
            mmEvolversFly[2].reset();
            mSelLimbsCard.registerEntityModifier(mmEvolversFly[2]);
            count++;
        }
        if ( count == 3){
            if( Guide.isConcerned()) {
                Guide.showGuide(11);
            }
        }
        updateCoinText();
    }

}
