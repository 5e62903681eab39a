/*
 * Card wraps a Unit as a drawable entity. It shows a big or a small frame, the unit sprite, a camp
 * icon, stat numbers and an optional HP bar. Static factories build cards at a level derived from
 * GameActivity.sCurrentStage and price them by how far the rebuilt unit's level lies from that
 * standard. compareTo sorts by a per-thread criterion, which setCompareType must set on the
 * sorting thread first. toString and str2card turn a card into and out of key=value text. The view
 * is built lazily: updateView runs on attach, on every setScale and when the size mode changes.
 */
package com.fendarex.fortconquer.units;

import com.fendarex.andplugin.ComposedAnimatedSprite;
import com.fendarex.fortconquer.Calculator;
import com.fendarex.fortconquer.GameActivity;
import com.fendarex.fortconquer.component.TripleBarEntity;
import com.fendarex.fortconquer.kits.NumberSprite;
import com.fendarex.fortconquer.scenes.SmartEntity;
import com.fendarex.fortconquer.scenes.UICommonTextureMgr;

import org.anddev.andengine.entity.shape.IShape;
import org.anddev.andengine.entity.sprite.AnimatedSprite;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.util.MathUtils;

/**
 * IShape geometry, collision, blending and culling calls go to mCardSmallFrame when isSmall is
 * set, otherwise to mCardFrame.
 */
public class Card extends SmartEntity implements Comparable<Card>, IShape {

	/**
	 * Selects the compareTo criterion; any value other than the first four falls into the
	 * stone-cost branch.
	 */
	public interface COMPARE_TYPE {
		public int ATTACK = 0;
		public int HEALTH = 1;
		public int SPEED = 2;
		public int VALUE = 3;
		public int RSC = 4;
	}

	/**
	 * With AUTO, setScale picks the number font from the scale; BIG and SMALL force one font and
	 * turn off the counter-scaling of the numbers.
	 */
	public interface TEXT_SIZE {
		byte AUTO = 0;
		byte BIG = 1;
		byte SMALL = 2;
	}

	public static final int CARD_PACK_NUM = 8;
	public static final int SELECTED_CARD_MAX = 6;
	public static final float SELECTED_CARD_WIDTH = 75f;

	public static final float SELECTED_CARD_START_X = 237;
	public static final float SELECTED_CARD_START_Y = 397;

	public static final int MAX_CARD_NUM = 40;

	/**
	 * Sole basis of equals and hashCode; the copy constructor keeps it, so a copy equals its
	 * source.
	 */
	protected int id;

	/**
	 * Standard level for stages 1 to 10; later stages use LEVEL_PLUS instead.
	 */
	private static final int LEVEL_PLUS_FIRST = 7;

	protected Unit mUnit;
	/**
	 * Price stored by the factories and str2card; getRecycleValue ignores it and uses the unit's
	 * sell price.
	 */
	private int mValue;
	protected Card mSelectLink;
	protected Card mEvolveProto;

	public static final int LEVEL_PLUS = 3;

	/**
	 * Level bonus added for quality 1 (this) and quality 2 (STAGE_PLUS_PURPLE).
	 */
	static final int STAGE_PLUS_BLUE = 10;
	static final int STAGE_PLUS_PURPLE = 20;

	/**
	 * Assigns only id; mUnit stays null.
	 */
	protected Card() {
		id = super.hashCode();
	}

	/**
	 * The unit is deep-copied, but the select link and evolve prototype are shared references. No
	 * display sprites are copied; the copy builds its own in updateView.
	 */
	public Card(Card pCard) {
		mUnit = pCard.mUnit.deepCopy();
		mValue = pCard.mValue;
		mSelectLink = pCard.mSelectLink;
		mEvolveProto = pCard.mEvolveProto;
		id = pCard.id;
		setPosition(pCard.getX(), pCard.getY());
	}

	public Card(Unit pUnit) {
		mSelectLink = null;
		mUnit = pUnit;
		id = super.hashCode();
	}

	/**
	 * Step function of the stage: each band of 10 stages adds a step that grows by one per band of
	 * 100. For example stage 50 gives 4+9=13, stage 51 gives 14, stage 150 gives 9*2+14=32, stage
	 * 151 gives 34, and any stage above 550 gives 214.
	 */
	public static int calcDragonBaseValue() {
		int value = -1;
		if (GameActivity.sCurrentStage <= 50) {
			value = ((GameActivity.sCurrentStage - 1) / 10) + 9;
		} else if (GameActivity.sCurrentStage <= 150) {
			value = ((GameActivity.sCurrentStage - 51) / 10) * 2 + 14;
		} else if (GameActivity.sCurrentStage <= 250) {
			value = ((GameActivity.sCurrentStage - 151) / 10) * 3 + 34;
		} else if (GameActivity.sCurrentStage <= 350) {
			value = ((GameActivity.sCurrentStage - 251) / 10) * 4 + 64;
		} else if (GameActivity.sCurrentStage <= 450) {
			value = ((GameActivity.sCurrentStage - 351) / 10) * 5 + 104;
		} else if (GameActivity.sCurrentStage <= 550) {
			value = ((GameActivity.sCurrentStage - 451) / 10) * 6 + 154;
		} else {
			value = 214;
		}
		return value;
	}

	/**
	 * Generates a card of the given race at the current standard level for a new player.
	 */
	public static Card genCardForNewbie(int race) {
		// No quality bonus is added, so the unit sits at exactly the standard level.
		int stageLevel = Card.getCardStandardLevel();
		Unit unitTmp = new Unit(race, race, race, true);
		unitTmp.setScaleRate(0.35f);
		unitTmp.rebuildAttributes(stageLevel);
		int qualityIndicator = 0;
		unitTmp.setQuality(qualityIndicator);
		Card card = new Card(unitTmp);
		// Priced at the plain sell price, with no level-based multiplier.
		int sellPrice = unitTmp.getSellPrice();
		card.setValue(sellPrice);
		return card;
	}

	/**
	 * Generates a random dragon card of the given quality.
	 * 
	 * @return Card
	 */
	public static Card genDragonCard(int qualityIndicator) {
		// Draws a race index from the dragon block of DRAGON_UNIT_RACE_NUMBER entries that starts
		// at CAMP_RACE_START[2].
		int partType = MathUtils.random(UnitConstants.CAMP_RACE_START[2],
				UnitConstants.CAMP_RACE_START[2] + UnitConstants.DRAGON_UNIT_RACE_NUMBER - 1);
		Unit unitTmp = new Unit(partType, partType, partType, true);
		unitTmp.setScaleRate(0.35f);
		int stageLevel = Card.getCardStandardLevel();
		stageLevel += Card.getQualityStagePlus(qualityIndicator);
		unitTmp.rebuildAttributes(stageLevel);
		// Measured from the rebuilt attributes, not the requested level, so the price follows the
		// stats the unit really got.
		int levelDiff = unitTmp.calcLevelFromAttr() - Card.getCardStandardLevel();
		unitTmp.setQuality(qualityIndicator);
		Card card = new Card(unitTmp);
		int sellPrice = calcDragonBaseValue();
		// This call sets the unit's quality again from levelDiff, replacing the qualityIndicator
		// set just above.
		float modifyRate = Card.getValueModifierViaLevelDetla(levelDiff, unitTmp);
		card.setValue((int) (sellPrice * modifyRate));
		return card;
	}

	/**
	 * Generates the first dragon card.
	 * 
	 * @return Card
	 */
	public static Card genFirstDragonCard() {
		// Head, chest and limbs all use the same part index; no value is set, so mValue stays 0.
		int part = 17;
		Unit unitTmp = new Unit(part, part, part, true);
		unitTmp.setScaleRate(0.35f);
		int stageLevel = getCardStandardLevel();
		unitTmp.rebuildAttributes(stageLevel);
		unitTmp.setQuality(0);
		return new Card(unitTmp);
	}

	/**
	 * Big frame; its tile index is the unit's quality. Created by updateView the first time the
	 * card is shown big.
	 */
	private AnimatedSprite mCardFrame;
	/**
	 * Attached before every other layer by updateView; mCardFront is attached after them all.
	 */
	protected IShape mCardBack = null;
	protected IShape mCardFront = null;

	private AnimatedSprite mCardSmallFrame;

	/**
	 * unitLayer holds the unit sprite, numberLayer the stats, msHPLayer the HP bar; bigLayer and
	 * smallLayer each hold a frame plus the camp icon while their mode is active.
	 */
	private SmartEntity unitLayer, numberLayer, bigLayer = null, smallLayer = null, msHPLayer;
	/**
	 * Normal-font and small-font number sets; genNum and genNumS each detach the other set, so
	 * only one set is attached to numberLayer at a time.
	 */
	private NumberSprite snAttack = null, snHealth = null, snRange = null, snSpeed = null;
	private NumberSprite snAttackS, snHealthS, snRangeS, snSpeedS;

	private boolean isSmall = false;

	private ComposedAnimatedSprite mCampIcon;
	private TripleBarEntity msHPBar;
	private Sprite msHPBarBg;

	private Sprite msCover;
	private Sprite msHurt;

	/**
	 * Unset on a thread until setCompareType runs there; compareTo's switch unboxes it, so sorting
	 * before that throws NullPointerException.
	 */
	private static ThreadLocal<Integer> compareType = new ThreadLocal<Integer>();

	private byte m_valueTextSize = 0;

	@Override
	public boolean collidesWith(IShape pOtherShape) {
		if (isSmall) {
			return mCardSmallFrame.collidesWith(pOtherShape);
		} else {
			return mCardFrame.collidesWith(pOtherShape);
		}
	}

	/**
	 * A BlankCard or TroopsCard argument always yields -1. Float criteria are multiplied by 100000
	 * and truncated, so differences under 0.00001 count as equal. REVERSE makes the order
	 * descending: health 120.5 against 120 gives 50000, negated to -50000, so the healthier card
	 * sorts first.
	 */
	@Override
	public int compareTo(Card pCard) {
		if ((pCard instanceof BlankCard) || (pCard instanceof TroopsCard)) {
			return -1;
		}
		int ret;
		switch (compareType.get()) {
		case COMPARE_TYPE.HEALTH:
			ret = (int) ((getUnit().getHealth() - pCard.getUnit().getHealth()) * 100000.0f);
			return REVERSE * ret;
		case COMPARE_TYPE.SPEED:
			ret = (int) ((getUnit().getSpeed() - pCard.getUnit().getSpeed()) * 100000.0f);
			return REVERSE * ret;
		case COMPARE_TYPE.ATTACK:
			// Attack weighted by range: attack 10 at distance 25 scores 10*50/25 = 20.
			ret = (int) ((getUnit().getAttack() * (getUnit().mAttackDistance + 25) / 25.0f - pCard.getUnit()
					.getAttack()
					* (pCard.getUnit().mAttackDistance + 25) / 25.0f) * 100000.0f);
			return REVERSE * ret;
		case COMPARE_TYPE.VALUE:
			ret = mUnit.getBasicValue() - pCard.mUnit.getBasicValue();
			return REVERSE * ret;
		default: // RSC
			// Stone cost decides; equal costs fall back to basic value, both descending.
			if (getUnit().getStoneCost() == pCard.getUnit().getStoneCost()) {
				ret = getUnit().getBasicValue() - pCard.getUnit().getBasicValue();
				return REVERSE * ret;
			}
			ret = getUnit().getStoneCost() - pCard.getUnit().getStoneCost();
			return REVERSE * ret;
		}
	}

	@Override
	public boolean contains(float pX, float pY) {
		if (isSmall && mCardSmallFrame != null) {
			return mCardSmallFrame.contains(pX, pY);
		} else {
			if (mCardFrame != null) {
				return mCardFrame.contains(pX, pY);
			} else {
				return false;
			}
		}
	}

	/**
	 * Resets the copied unit's scale to 0.35, the scale the factories use.
	 */
	public Card deepCopy() {
		Card c = deepCopyWithoutScale();

		c.getUnit().setScaleRate(0.35f);

		return c;
	}

	public Card deepCopyWithoutScale() {
		return new Card(this);
	}

	/**
	 * The HP sprites must exist, which means showHPBar must have run before this.
	 */
	public void detachHPBar() {
		msCover.detachSelf();
		msHPBar.detachSelf();
		msHPBarBg.detachSelf();
	}

	public void detachHurt() {
		if (msHurt != null)
			msHurt.detachSelf();
	}

	/**
	 * Compares ids only, so equality matches hashCode and ignores the unit's stats.
	 */
	@Override
	public boolean equals(Object pObject) {
		if (pObject == null)
			return false;
		if (!(pObject instanceof Card))
			return false;
		return id == ((Card) pObject).id;
	}

	/**
	 * Returns this card unchanged and ignores the argument.
	 */
	public Card evolve(Card pCard) {
		return this;
	}

	@Override
	public float getBaseHeight() {
		return (isSmall ? mCardSmallFrame.getBaseHeight() : mCardFrame.getBaseHeight());
	}

	@Override
	public float getBaseWidth() {
		return (isSmall ? mCardSmallFrame.getBaseWidth() : mCardFrame.getBaseWidth());
	}

	public IShape getCardBack() {
		return mCardBack;
	}

	public AnimatedSprite getCardFrame() {
		return mCardFrame;
	}

	public IShape getCardFront() {
		return mCardFront;
	}

	@Override
	public float getHeight() {
		return (isSmall ? mCardSmallFrame.getHeight() : mCardFrame.getHeight());
	}

	@Override
	public float getHeightScaled() {
		return (isSmall ? mCardSmallFrame.getHeightScaled() : mCardFrame.getHeightScaled());
	}

	/**
	 * Integer division truncates: a sell price of 7 recycles for 3.
	 */
	public int getRecycleValue() {
		return mUnit.getSellPrice() / 2;
	}

	public Card getSelectedLink() {
		return mSelectLink;
	}

	public Unit getUnit() {
		return mUnit;
	}

	public int getValue() {
		return mValue;
	}

	@Override
	public float getWidth() {
		return (isSmall ? mCardSmallFrame.getWidth() : mCardFrame.getWidth());
	}

	@Override
	public float getWidthScaled() {
		return (isSmall ? mCardSmallFrame.getWidthScaled() : mCardFrame.getWidthScaled());
	}

	@Override
	public int hashCode() {
		return id;
	}

	@Override
	public boolean isCullingEnabled() {
		return false;
	}

	/**
	 * Scaling about the top-left corner keeps the card anchored at its position while setScale
	 * resizes it.
	 */
	@Override
	public void onAttached() {
		setScaleCenter(0, 0);
		updateView();
	}

	@Override
	public void onDetached() {
		super.onDetached();
	}

	/**
	 * Shows the card again and restores the unit to its initial health.
	 */
	@Override
	public void reset() {
		setVisible(true);
		getUnit().setHealth(getUnit().getInitHealth());
	}

	@Override
	public void setAlpha(float pAlpha) {
		super.setAlpha(pAlpha);
		if (mCardFrame != null) {
			mCardFrame.setAlpha(pAlpha);
		}
		if (mCardSmallFrame != null) {
			mCardSmallFrame.setAlpha(pAlpha);
		}
	}

	@Override
	public void setBlendFunction(int pSourceBlendFunction, int pDestinationBlendFunction) {
		if (isSmall) {
			mCardSmallFrame.setBlendFunction(pSourceBlendFunction, pDestinationBlendFunction);
		} else {
			mCardFrame.setBlendFunction(pSourceBlendFunction, pDestinationBlendFunction);
		}
	}

	public void setCardBack(IShape pShape) {
		mCardBack = pShape;
	}

	public void setCardFront(IShape pShape) {
		mCardFront = pShape;
	}

	@Override
	public void setCullingEnabled(boolean pCullingEnabled) {
		if (isSmall) {
			mCardSmallFrame.setCullingEnabled(pCullingEnabled);
		} else {
			mCardFrame.setCullingEnabled(pCullingEnabled);
		}
	}

	public void setHPercent(float pPercent) {
		msHPBar.setPercent(pPercent);
	}

	public void setHPercent(float pPercent, Runnable pRunnable) {
		msHPBar.setPercent(pPercent, pRunnable);
	}

	public void setHPercent(float pPercent, Runnable pRunnable, long pMinAffectTime) {
		msHPBar.setPercent(pPercent, pRunnable, pMinAffectTime);
	}

	public void setHPercentDirect(float pPercent) {
		msHPBar.setPercentDirect(pPercent);
	}

	/**
	 * A call with the current mode returns early, so the view is rebuilt only on a real change.
	 */
	public void setIsSmall(boolean pIsSmall) {
		if (isSmall == pIsSmall)
			return;
		isSmall = pIsSmall;
		updateView();
	}

	@Override
	public void setScale(float pScale) {
		setScale(pScale, pScale);
	}

	/**
	 * updateView runs first, so the layers and numbers exist before the font choice below.
	 */
	@Override
	public void setScale(float pScaleX, float pScaleY) {
		super.setScale(pScaleX, pScaleY);
		updateView();
		if (unitLayer == null) {
			return;
		}
		// pick the small or big number font depending on the scale or the forced text size
		if (((snHealthS == null) || (!snHealthS.hasParent()))
				&& ((pScaleX < 0.75f && !isSmall && m_valueTextSize == TEXT_SIZE.AUTO) || m_valueTextSize == TEXT_SIZE.SMALL)) {
			this.genNumS();
		}
		if ((pScaleX >= 0.95f && !isSmall && m_valueTextSize == TEXT_SIZE.AUTO)
				|| (m_valueTextSize == TEXT_SIZE.BIG && (snHealth == null || !snHealth.hasParent()))) {
			genNum();
		}
		// keep the numbers at their natural size while the card is scaled
		if ((snAttack != null) && (snAttack.hasParent()) && m_valueTextSize == TEXT_SIZE.AUTO) {
			// Counter-scaling keeps the digits at screen size: at card scale 0.5 they are scaled
			// by 2.
			snAttack.setScale(1 / pScaleX, 1 / pScaleY);
			snHealth.setScale(1 / pScaleX, 1 / pScaleY);
			snRange.setScale(1 / pScaleX, 1 / pScaleY);
			snSpeed.setScale(1 / pScaleX, 1 / pScaleY);
		}
		if ((snAttackS != null) && (snAttackS.hasParent()) && m_valueTextSize == TEXT_SIZE.AUTO) {
			snAttackS.setScale(1 / pScaleX, 1 / pScaleY);
			snHealthS.setScale(1 / pScaleX, 1 / pScaleY);
			snRangeS.setScale(1 / pScaleX, 1 / pScaleY);
			snSpeedS.setScale(1 / pScaleX, 1 / pScaleY);
		}
	}

	/**
	 * Both single-axis setters go through setScale(x, y), so the font choice and counter-scaling
	 * apply to them too.
	 */
	@Override
	public void setScaleX(float pScaleX) {
		this.setScale(pScaleX, this.getScaleY());
	}

	@Override
	public void setScaleY(float pScaleY) {
		this.setScale(this.getScaleX(), pScaleY);
	}

	public void setSelectedLink(Card pCard) {
		mSelectLink = pCard;
	}

	public void setTextSize(byte size) {
		m_valueTextSize = size;
	}

	public void setValue(int value) {
		mValue = value;
	}

	/**
	 * The three HP sprites are created once and attached together, with the cover as the marker.
	 * The bar is stretched to 126 px wide and 4 px taller than its texture. The background is 1 px
	 * larger on each side, 128 by sh+2.
	 */
	public void showHPBar() {
		if (msCover == null) {
			msCover = new Sprite(5, 184, 145, 38, UICommonTextureMgr.rCardCover);
			msHPBar = new TripleBarEntity(UICommonTextureMgr.rHPBar, 0, 0);
			msHPBar.setPosition(15, 200);
			msHPBar.setSpeedScale(1.5f);

			float sh = UICommonTextureMgr.rHPBar.getHeight() + 4;
			msHPBar.setScale(126f / UICommonTextureMgr.rHPBar.getWidth(), sh / UICommonTextureMgr.rHPBar.getHeight());

			msHPBarBg = new Sprite(msHPBar.getX() - 1, msHPBar.getY() - 1, 128, sh + 2,
					UICommonTextureMgr.rHPBarBg);
		}
		// msHPLayer only exists after updateView has run; before that, nothing is attached.
		if (null == msHPLayer) {
			return;
		}
		if (!(msCover.hasParent())) {
			msHPLayer.attachChild(msCover);
			msHPLayer.attachChild(msHPBarBg);
			msHPLayer.attachChild(msHPBar);
		}
	}

	public void showHurt() {
	}

	/**
	 * Produces text such as h=1;c=1;l=1;hp=..;da=..;sp=..;qu=0;va=..; that str2card reads back.
	 * The id is not written, and hp comes from the initial health, da from mDps.
	 */
	@Override
	public String toString() {
		return HEAD + "" + mUnit.mUnitPartHead.mRace + SPLITTER + CHEST + "" + mUnit.mUnitPartChest.mRace + SPLITTER
				+ LIMBS + "" + mUnit.mUnitPartLimbs.mRace + SPLITTER + HP + "" + mUnit.mInitHealth + SPLITTER + DAMAGE
				+ "" + mUnit.mDps + SPLITTER + SPEED + "" + mUnit.mSpeed + SPLITTER + QUALITY + "" + mUnit.getQuality()
				+ SPLITTER + VALUE + "" + mValue + SPLITTER + "";
	}

	/**
	 * The first call creates the shared layers, sets the camp icon's tile to the camp and attaches
	 * the unit sprite. Each frame is built the first time its mode is shown, and the big frame
	 * brings the big numbers with it. The layers are then attached in draw order: back, frame
	 * layer, unit, numbers, HP bar, front.
	 */
	public void updateView() {
		if (unitLayer == null) {
			unitLayer = new SmartEntity(0, 0);
			numberLayer = new SmartEntity(0, 0);
			msHPLayer = new SmartEntity();
			mCampIcon = new ComposedAnimatedSprite(13, 10, UICommonTextureMgr.rCampIcon.deepCopy());
			mCampIcon.setCurrentTileIndex(mUnit.getCamp());
			mCampIcon.setScaleCenter(0, 0);
			mUnit.attachToScene(unitLayer);
		}
		if (mCardFrame == null && !isSmall) {
			bigLayer = new SmartEntity(0, 0);
			mCardFrame = new AnimatedSprite(0, 0, UICommonTextureMgr.rCardFrame.deepCopy());
			genNum();
			bigLayer.attachChild(mCardFrame);
			mCardFrame.setCurrentTileIndex(mUnit.getQuality());
		}
		if (mCardSmallFrame == null && isSmall) {
			smallLayer = new SmartEntity(0, 0);
			mCardSmallFrame = new AnimatedSprite(0, 0, UICommonTextureMgr.rCardSmall.deepCopy());
			smallLayer.attachChild(mCardSmallFrame);
			mCardSmallFrame.setCurrentTileIndex(mUnit.getQuality());
		}

		// Offsets passed to Calculator.fixCardPos to place the unit sprite: 77,90 on the big
		// frame, 42,50 on the small one.
		int fixX = 77;
		int fixY = 90;

		if (mCardBack != null) {
			this.attachChild(mCardBack);
		}

		if (isSmall) {
			// Camp 0 units get a larger sprite scale than other camps, in both modes.
			if (mUnit.getCamp() == 0) {
				mUnit.setScaleRate(0.48f);
			} else {
				mUnit.setScaleRate(0.41f);
			}
			fixX = 42;
			fixY = 50;
			smallLayer.attachChild(mCampIcon);
			mCampIcon.setScale(0.4f);
			mCampIcon.setPosition(8, 8);
			// The other mode's frame layer is detached so that only one frame shows.
			if (bigLayer != null) {
				bigLayer.detachSelf();
			}
			attachChild(smallLayer);
		} else {
			if (mUnit.getCamp() == 0) {
				mUnit.setScaleRate(0.8f);
			} else {
				mUnit.setScaleRate(0.75f);
			}
			bigLayer.attachChild(mCampIcon);
			mCampIcon.setScale(0.71f);
			mCampIcon.setPosition(12, 10);
			if (smallLayer != null) {
				smallLayer.detachSelf();
			}
			attachChild(bigLayer);
		}
		this.attachChild(unitLayer);
		this.attachChild(numberLayer);
		this.attachChild(msHPLayer);

		if (mCardFront != null) {
			this.attachChild(mCardFront);
		}

		float pos[] = Calculator.fixCardPos(fixX, fixY, this);
		mUnit.setSpritePos(pos[0], pos[1]);
	}

	/**
	 * Only camp 2 cards return true.
	 */
	public boolean useCrystalToBuy() {
		return (mUnit.getCamp() == 2);
	}

	/**
	 * Built once, holding the unit's rounded stats at that moment; later unit changes do not
	 * update them. The rows sit 16 px apart from y 169, lifted by the glyph height minus 2.
	 */
	private void genNum() {
		if (snHealthS != null) {
			snHealthS.detachSelf();
			snAttackS.detachSelf();
			snSpeedS.detachSelf();
			snRangeS.detachSelf();
		}
		if (snHealth == null) {
			int tempY = UICommonTextureMgr.rNumbers.getHeight() - 2;
			snAttack = new NumberSprite((11f + 47), (135f + 34 - tempY), UICommonTextureMgr.rNumbers, 5, true);
			snAttack.setNumberDirect(Math.round(mUnit.getAttack()));
			snHealth = new NumberSprite((11f + 47), (135f + 50 - tempY), UICommonTextureMgr.rNumbers, 6, true);
			snHealth.setNumberDirect(Math.round(mUnit.getInitHealth()));
			snRange = new NumberSprite((11f + 47), (135f + 66 - tempY), UICommonTextureMgr.rNumbers, 5, true);
			snRange.setNumberDirect(Math.round(mUnit.getAttackDistance()));
			snSpeed = new NumberSprite((11f + 47), (135f + 82 - tempY), UICommonTextureMgr.rNumbers, 5, true);
			snSpeed.setNumberDirect(Math.round(mUnit.getSpeed()));
		}
		snHealth.attachToLayer(numberLayer);
		snAttack.attachToLayer(numberLayer);
		snSpeed.attachToLayer(numberLayer);
		snRange.attachToLayer(numberLayer);
	}

	/**
	 * Mirror of genNum using the small number texture.
	 */
	private void genNumS() {
		if (snHealth != null) {
			snHealth.detachSelf();
			snAttack.detachSelf();
			snSpeed.detachSelf();
			snRange.detachSelf();
		}
		if (snHealthS == null) {
			int tempY = UICommonTextureMgr.rNumbersSmall.getHeight() - 2;
			snAttackS = new NumberSprite((11f + 47), (135f + 34 - tempY), UICommonTextureMgr.rNumbersSmall, 5, true);
			snAttackS.setNumberDirect(Math.round(mUnit.getAttack()));
			snHealthS = new NumberSprite((11f + 47), (135f + 50 - tempY), UICommonTextureMgr.rNumbersSmall, 6, true);
			snHealthS.setNumberDirect(Math.round(mUnit.getInitHealth()));
			snRangeS = new NumberSprite((11f + 47), (135f + 66 - tempY), UICommonTextureMgr.rNumbersSmall, 5, true);
			snRangeS.setNumberDirect(Math.round(mUnit.getAttackDistance()));
			snSpeedS = new NumberSprite((11f + 47), (135f + 82 - tempY), UICommonTextureMgr.rNumbersSmall, 5, true);
			snSpeedS.setNumberDirect(Math.round(mUnit.getSpeed()));
		}
		snHealthS.attachToLayer(numberLayer);
		snAttackS.attachToLayer(numberLayer);
		snSpeedS.attachToLayer(numberLayer);
		snRangeS.attachToLayer(numberLayer);

	}

	/**
	 * Generates a random card for the current stage.
	 * 
	 * @return Card
	 */
	public static Card genRandomCard() {
		int qualityIndicator = 0;
		int blueOrPurple = MathUtils.random(1, 100);
		// 15% quality 2, 25% quality 1
		if (blueOrPurple <= 15) {
			qualityIndicator = 2;// PURPLE
		} else if (blueOrPurple <= 40) {
			qualityIndicator = 1;
		}

		// Past stage 101 the roll ceiling is CAMP_RACE_START[0]+15. Up to stage 101 it grows by
		// one every 10 stages: stage 1 allows CAMP_RACE_START[0]+5, stage 101 allows +15.
		int equipNum = UnitConstants.CAMP_RACE_START[0] + 8 + 8 - 1;
		if (GameActivity.sCurrentStage <= 101) {
			equipNum = UnitConstants.CAMP_RACE_START[0] + 6 + (GameActivity.sCurrentStage - 1) / 10 - 1;
		}

		int range = MathUtils.random(UnitConstants.CAMP_RACE_START[0], equipNum);
		// even values map to the first camp, odd values to the second
		int partType;
		// The parity picks the camp and half the roll is the offset: a roll of 7 gives
		// CAMP_RACE_START[1]+3.
		if (range % 2 == 0) {
			partType = UnitConstants.CAMP_RACE_START[0] + (range / 2);
		} else {
			partType = UnitConstants.CAMP_RACE_START[1] + (range / 2);
		}

		// about one third each: one level lower, one level higher, unchanged
		range = MathUtils.random(1, 100);
		// Exact split: 1-32 gives -1, 33-65 gives +1, 66-100 gives 0.
		int levelDelta = 0;
		if (range < 33) {
			levelDelta = -1;
		} else if (range < 66) {
			levelDelta = 1;
		}

		int stageLevel = Card.getCardStandardLevel();
		stageLevel += Card.getQualityStagePlus(qualityIndicator);
		stageLevel += levelDelta;

		Unit unitTmp = new Unit(partType, partType, partType, true);
		unitTmp.setScaleRate(0.35f);
		unitTmp.rebuildAttributes(stageLevel);
		// Reused to hold the actual level distance, which sets the final quality and the price
		// multiplier.
		levelDelta = unitTmp.calcLevelFromAttr() - Card.getCardStandardLevel();
		unitTmp.setQuality(qualityIndicator);
		Card card = new Card(unitTmp);
		
		int sellPrice = unitTmp.getSellPrice();
		float modifyRate = Card.getValueModifierViaLevelDetla(levelDelta, unitTmp);
		card.setValue((int) (sellPrice * modifyRate));
		return card;
	}

	/**
	 * Stages 1-10 give 7. After that: stage 11 gives 13, stage 25 gives 23, stage 101 gives 103.
	 */
	public static int getCardStandardLevel() {
		int stageLevel;

		if (GameActivity.sCurrentStage - 1 <= 9) {
			stageLevel = LEVEL_PLUS_FIRST;
		} else {
			stageLevel = (GameActivity.sCurrentStage - 1) / 10 * 10 + LEVEL_PLUS;
		}
		return stageLevel;
	}

	/**
	 * Thresholds match the quality bonuses: 20 or more gives 2, 10-19 gives 1, anything lower
	 * gives 0.
	 */
	public static int getQualifyViaLevelDelta(int levelDelta) {
		int qualityIndicator = 0;
		if (levelDelta >= 20) {
			qualityIndicator = 2;
		} else if (levelDelta >= 10) {
			qualityIndicator = 1;
		} else {
			qualityIndicator = 0;
		}
		return qualityIndicator;
	}

	/**
	 * Any indicator other than 1 or 2 adds nothing.
	 */
	public static int getQualityStagePlus(int qualityIndicator) {
		int stagePlus = 0;
		if (qualityIndicator == 1) {
			stagePlus = STAGE_PLUS_BLUE;
		} else if (qualityIndicator == 2) {
			stagePlus = STAGE_PLUS_PURPLE;
		}
		return stagePlus;
	}

	/**
	 * Sets the unit's quality from the level difference and returns the matching value multiplier.
	 * 
	 * @param levelDiff
	 * @param unit
	 */
	public static float getValueModifierViaLevelDetla(int levelDiff, Unit unit) {
		float modifyRate = 1;
		if (levelDiff < 0) {
			unit.setQuality(0);
		} else if (levelDiff < 5) {
			unit.setQuality(0);
			modifyRate += levelDiff * 0.1f;
		} else if (levelDiff < 15) {
			unit.setQuality(1);
			modifyRate = 2.5f + (levelDiff - 10) * 0.1f;
		} else {
			unit.setQuality(2);
			modifyRate = 4 + (levelDiff - 20) * 0.1f;
		}
		return modifyRate;
	}

	/**
	 * Affects only the calling thread's sorts.
	 */
	public static void setCompareType(int type) {
		compareType.set(type);
	}

	/**
	 * Keys shared by toString and str2card; their prefixes are distinct, so "hp=" never matches
	 * "h=".
	 */
	public static String SPLITTER = ";";
	public static String HEAD = "h=";
	public static String CHEST = "c=";
	public static String LIMBS = "l=";

	public static String HP = "hp=";
	public static String DAMAGE = "da=";
	public static String SPEED = "sp=";

	public static String QUALITY = "qu=";
	public static String VALUE = "va=";
	/**
	 * Negates each comparison in compareTo so that sorting is descending.
	 */
	protected static final int REVERSE = -1;

	/**
	 * Returns null for null or empty input. Unknown keys are ignored, missing ones default to 0,
	 * and a malformed number throws NumberFormatException. The parsed card gets a fresh id, so it
	 * does not equal its source; readChosenCard pairs it by unit properties.
	 */
	public static Card str2card(String value) {
		Card result = null;
		// Empty or null input leaves result null.
		if (value == null || value.length() == 0) {
		}
		else if ("__TroopsCard__".equals(value)) {
			result = new TroopsCard();
		} else {
			int head = 0;
			int chest = 0;
			int limbs = 0;

			int quality = 0;
			int v = 0;

			float hp = 0;
			float da = 0;
			float sp = 0;

			// A trailing separator yields no extra term. A repeated key keeps its last value.
			String[] terms = value.split(SPLITTER);
			for (String str : terms) {
				if (str.startsWith(HEAD)) {
					head = Integer.parseInt(str.substring(HEAD.length()));
				} else if (str.startsWith(CHEST)) {
					chest = Integer.parseInt(str.substring(CHEST.length()));
				} else if (str.startsWith(LIMBS)) {
					limbs = Integer.parseInt(str.substring(LIMBS.length()));
				} else if (str.startsWith(HP)) {
					hp = Float.parseFloat(str.substring(HP.length()));
				} else if (str.startsWith(DAMAGE)) {
					da = Float.parseFloat(str.substring(DAMAGE.length()));
				} else if (str.startsWith(SPEED)) {
					sp = Float.parseFloat(str.substring(SPEED.length()));
				} else if (str.startsWith(QUALITY)) {
					quality = Integer.parseInt(str.substring(QUALITY.length()));
				} else if (str.startsWith(VALUE)) {
					v = Integer.parseInt(str.substring(VALUE.length()));
				}
			}
			Unit u = new Unit(head, chest, limbs, true);
			u.setKeyValues(hp, da, sp);
			u.setQuality(quality);

			u.setScaleRate(0.35f);

			Card c = new Card(u);
			// Assigned directly, so the parsed value replaces any price derived from the unit.
			c.mValue = v;
			result = c;
		}
		return result;
	}
}
