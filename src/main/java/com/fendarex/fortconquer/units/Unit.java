package com.fendarex.fortconquer.units;

import com.fendarex.fortconquer.AppContext;
import com.fendarex.fortconquer.GameActivity;
import com.fendarex.fortconquer.scenes.GameScene;
import com.fendarex.fortconquer.scenes.GameSceneTextureMgr;
import com.fendarex.fortconquer.scenes.SmartEntity;
import com.fendarex.fortconquer.sounds.SoundPlayer;
import com.fendarex.fortconquer.stages.StageDataConstants;

import java.util.ArrayList;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.AlphaModifier;
import org.anddev.andengine.entity.modifier.DelayModifier;
import org.anddev.andengine.entity.modifier.IEntityModifier;
import org.anddev.andengine.entity.modifier.LoopEntityModifier;
import org.anddev.andengine.entity.modifier.MoveByModifier;
import org.anddev.andengine.entity.modifier.SequenceEntityModifier;
import org.anddev.andengine.entity.sprite.AnimatedSprite;
import org.anddev.andengine.entity.sprite.BaseSprite;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.util.modifier.IModifier;

/**
 * A whole creature: head parts of one race, chest parts of a second and limbs of a third. The head
 * race gives attack and range, the chest race health, the limbs race speed (UNIT_BASE_PROPS
 * columns 1, 4, 0 and 3). All sprites hang on one body entity, which walks along its lane.
 */
public class Unit extends UnitPart {
	private static final float[][] BASE_PROPS = StageDataConstants.UNIT_BASE_PROPS;

	public UnitPartHead mUnitPartHead;
	public UnitPartChest mUnitPartChest;
	public UnitPartLimbs mUnitPartLimbs;
	public boolean bElite;
	public float mDps;
	public IEntityModifier mMoveByModifier;
	protected IEntityModifier mAttackTimer;
	protected float mAttackTime;
	protected SmartEntity mBody = new SmartEntity(0, 0);
	protected float mScaleRate = 1;
	protected int mQuality;
	protected int mSelectedLink;
	protected Lane mLane;
	protected Sprite mRadarPoint;

	public Unit(int headRace, int chestRace, int limbsRace, boolean leftSide) {
		mRace = chestRace;
		mPartType = UnitConstants.UNIT_PART_TYPE_UNKNOWN;
		mbLeftSide = leftSide;
		initDefaultValues();
		mUnitPartLimbs = new UnitPartLimbs(limbsRace, leftSide, this);
		mUnitPartChest = new UnitPartChest(chestRace, leftSide);
		mUnitPartHead = new UnitPartHead(headRace, leftSide);
		mUnitPartChest.mParent = this;
		mUnitPartHead.mParent = this;
		mChildParts = new ArrayList<UnitPart>();
		mChildParts.add(mUnitPartLimbs);
		mChildParts.add(mUnitPartChest);
		mChildParts.add(mUnitPartHead);
		mChildNum = 3;
		alignParts();
		attachSprites(this);
		mAttackDistance = Math.round(BASE_PROPS[headRace][4]);
		rebuildAttributes(Card.getCardStandardLevel());
	}

	/** Moves the chest onto the limbs race's chest point and the head onto the chest race's head point. */
	private void alignParts() {
		int camp = getCamp();
		if (camp > 2 || mUnitPartHead.getCamp() != camp || mUnitPartLimbs.getCamp() != camp) {
			return;
		}
		Vector2[] heads = (camp == 0) ? UnitMotion.sBipedHeadPosition
				: (camp == 1) ? UnitMotion.sQuadHeadPosition : UnitMotion.sDragonHeadPosition;
		Vector2[] chests = (camp == 0) ? UnitMotion.sBipedChestPosition
				: (camp == 1) ? UnitMotion.sQuadChestPosition : UnitMotion.sDragonChestPosition;
		int s = UnitConstants.CAMP_RACE_START[camp];
		Vector2 hh = heads[mUnitPartHead.mRace - s], hc = heads[mRace - s];
		Vector2 cc = chests[mRace - s], cl = chests[mUnitPartLimbs.mRace - s];
		if (hh == null || hc == null || cc == null || cl == null) {
			return;
		}
		float dir = mbLeftSide ? 1 : -1;
		mUnitPartChest.shiftRestPose(dir * (cl.x - cc.x), cl.y - cc.y);
		mUnitPartHead.shiftRestPose(dir * (hc.x - hh.x + cl.x - cc.x), hc.y - hh.y + cl.y - cc.y);
	}

	private void attachSprites(UnitPart p) {
		if (p.mBaseSprite != null) {
			mBody.attachChild(p.mBaseSprite);
		}
		if (p instanceof UnitPartAttackEffect && ((UnitPartAttackEffect) p).mDupSprite != null) {
			mBody.attachChild(((UnitPartAttackEffect) p).mDupSprite);
			mBody.attachChild(((UnitPartAttackEffect) p).mDupSprite3);
		}
		if (p.mChildParts != null) {
			for (UnitPart c : p.mChildParts) {
				attachSprites(c);
			}
		}
	}

	// ---------------------------------------------------------------- stats

	public void setKeyValues(float hp, float dps, float speed) {
		mInitHealth = hp;
		mHealth = hp;
		mDps = dps;
		mSpeed = speed;
	}

	/** Stats at a level: base props times getIncrFactorFromLevel(level); speed stays the race's. */
	public void rebuildAttributes(int level) {
		float factor = StageDataConstants.getIncrFactorFromLevel(level);
		mLevel = level;
		setKeyValues(BASE_PROPS[mUnitPartChest.mRace][0] * factor, BASE_PROPS[mUnitPartHead.mRace][1] * factor, BASE_PROPS[mUnitPartLimbs.mRace][3]);
	}

	// power = attack * ATTACK_RATIO + health * HEALTH_RATIO (the ratios "for computing the power")
	private float power() {
		return mDps * StageDataConstants.ATTACK_RATIO + mInitHealth * StageDataConstants.HEALTH_RATIO;
	}

	/** Inverse of rebuildAttributes: the level whose factor gives this power over the races' base power. */
	public int calcLevelFromAttr() {
		float base = BASE_PROPS[mUnitPartHead.mRace][1] * StageDataConstants.ATTACK_RATIO
				+ BASE_PROPS[mUnitPartChest.mRace][0] * StageDataConstants.HEALTH_RATIO;
		// the small margin keeps float rounding from truncating to the level below
		return StageDataConstants.getLevelFromIncrFactor(power() / base + 0.001f);
	}

	/**
	 * Evolved or elite stats: the average level of the three sources (+LEVEL_PLUS for bUnitLv3),
	 * health and attack raised by FURY_UNIT_INCREASE when bBoost, speed from the limbs source.
	 */
	public void setNewUnitProps(Unit head, Unit chest, Unit limbs, boolean bBoost, boolean bUnitLv3) {
		int level = (head.calcLevelFromAttr() + chest.calcLevelFromAttr() + limbs.calcLevelFromAttr()) / 3;
		if (bUnitLv3) {
			level += Card.LEVEL_PLUS;
		}
		rebuildAttributes(level);
		float boost = bBoost ? StageDataConstants.FURY_UNIT_INCREASE : 1;
		setKeyValues(mInitHealth * boost, mDps * boost, limbs.mSpeed);
		mQuality = Card.getQualifyViaLevelDelta(calcLevelFromAttr() - Card.getCardStandardLevel());
	}

	public void setHealth(float health) {
		mHealth = health;
	}

	public float getAttack() {
		return mDps;
	}

	public float getSpeed() {
		return mSpeed;
	}

	public int getAttackDistance() {
		return mAttackDistance;
	}

	/** Stones to deploy: STONE_COST_BASE plus one per UNIT_PRICE_INCR_RATE levels, at most STONE_COST_MAX. */
	public int getStoneCost() {
		float rate = (getCamp() == 2) ? StageDataConstants.DRAGON_PRICE_INCR_RATE
				: StageDataConstants.UNIT_PRICE_INCR_RATE;
		return Math.min(StageDataConstants.STONE_COST_MAX,
				Math.round(StageDataConstants.STONE_COST_BASE + calcLevelFromAttr() / rate));
	}

	public float getCD() {
		return (getCamp() == 2) ? StageDataConstants.COOL_DOWN_DRAGON : StageDataConstants.COOL_DOWN_BASE;
	}

	/** The unit's power, rounded. */
	public int getBasicValue() {
		return Math.round(power());
	}

	/** CARD_PRICE_BASE for a unit of average power (UNIT_POWER_AVERAGE), in proportion above or below. */
	public int getSellPrice() {
		float avg = (getCamp() == 2) ? StageDataConstants.UNIT_POWER_AVERAGE_DRAGON
				: StageDataConstants.UNIT_POWER_AVERAGE;
		return Math.round(StageDataConstants.CARD_PRICE_BASE * power() / avg);
	}

	public int getQuality() {
		return mQuality;
	}

	public void setQuality(int quality) {
		mQuality = quality;
	}

	/** Compares what Card.toString keeps: races, health, attack, speed and quality. */
	public boolean isPropertyEq(Unit u) {
		return u != null && u.mUnitPartHead.mRace == mUnitPartHead.mRace
				&& u.mUnitPartChest.mRace == mUnitPartChest.mRace && u.mUnitPartLimbs.mRace == mUnitPartLimbs.mRace
				&& u.mInitHealth == mInitHealth && u.mDps == mDps && u.mSpeed == mSpeed && u.mQuality == mQuality;
	}

	/** A new unit with the same races and stats; it gets motions only if this one has them. */
	public Unit deepCopy() {
		Unit u = new Unit(mUnitPartHead.mRace, mUnitPartChest.mRace, mUnitPartLimbs.mRace, mbLeftSide);
		u.deepCopy(this);
		u.mDps = mDps;
		u.mQuality = mQuality;
		u.bElite = bElite;
		u.mSelectedLink = mSelectedLink;
		if (mMoveByModifier != null) {
			u.createTimers();
		}
		return u;
	}

	/** Readies the card's template unit, the source of every copy placed, for the next stage. */
	public void resetCopylist() {
		mHealth = mInitHealth;
		mState = UnitState.UNIT_STAND_ATTACKING;
		mAttackTarget = null;
	}

	// ---------------------------------------------------------------- drawing

	public void setScaleRate(float rate) {
		mScaleRate = rate;
		mBody.setScale(rate);
	}

	@Override
	public float getScaleRate() {
		return mScaleRate;
	}

	public int getChestRace() {
		return mUnitPartChest.mRace;
	}

	public int getLimbRace() {
		return mUnitPartLimbs.mRace;
	}

	@Override
	public float getX() {
		return mBody.getX();
	}

	/** Moves the whole body; the parts keep their places on it. */
	@Override
	public void setSpritePos(float x, float y) {
		mBody.setPosition(x, y);
	}

	public void attachToScene(SmartEntity layer) {
		layer.attachChild(mBody);
	}

	public void detachFromScene(SmartEntity layer) {
		layer.detachChild(mBody);
	}

	public void detachUnit() {
		mBody.detachSelf();
		if (mRadarPoint != null) {
			mRadarPoint.detachSelf();
		}
	}

	/** Arena: the attack and explode effects leave the body for the arena's effect layer. */
	public void attachAttackEffects(SmartEntity layer) {
		BaseSprite[] effects = { getAttackSprite(), getExplodeSprite() };
		for (BaseSprite s : effects) {
			if (s != null) {
				s.setVisible(false);
				layer.attachChild(s);
			}
		}
	}

	/** The flying effect: attack_2_2, or attack_1 for races without it (dragons). */
	public BaseSprite getAttackSprite() {
		UnitPart p = (mUnitPartHead.mAttackEffect_2_2 != null) ? mUnitPartHead.mAttackEffect_2_2
				: mUnitPartHead.mAttackEffect_1;
		return (p == null) ? null : p.mBaseSprite;
	}

	/** The hit effect: attack_2_3, if the race has one. */
	public BaseSprite getExplodeSprite() {
		return (mUnitPartHead.mAttackEffect_2_3 == null) ? null : mUnitPartHead.mAttackEffect_2_3.mBaseSprite;
	}

	/** Radar dot on GameScene's top bar: x 276 + worldX / 5 as the radar view box, y by lane. */
	public void updateRadarPosition() {
		if (mRadarPoint == null) {
			TextureRegion t = (TextureRegion) GameSceneTextureMgr.getUnitTextureRegion(mRace,
					UnitConstants.UNIT_PART_TYPE_RADAR_POINT, mbLeftSide);
			if (t == null) {
				return;
			}
			mRadarPoint = new Sprite(0, 0, t);
		}
		if (!mRadarPoint.hasParent()) {
			GameScene.mTopUILayer.attachChild(mRadarPoint);
		}
		mRadarPoint.setPosition(276 + getX() / 5, GameScene.RADAR_LANE_START_Y + mPosLane * 10);
	}

	public void flashRadarPoint() {
		if (mRadarPoint != null) {
			mRadarPoint.registerEntityModifier(new LoopEntityModifier(new SequenceEntityModifier(
					new AlphaModifier(0.15f, 1, 0.2f), new AlphaModifier(0.15f, 0.2f, 1)), 3));
		}
	}

	// ---------------------------------------------------------------- battle

	/** Places the unit on lane l at column col (x = 100 + 10 col, as Lane maps columns). */
	public void setPos(int col, int lane, Lane l) {
		mPosCol = col;
		mPosLane = lane;
		mLane = l;
		setSpritePos(Lane.sCellXStart + col * Lane.sCellWidth,
				Lane.sCellYStart + lane * Lane.sCellHeight + Lane.sCellHeight / 2 - (getCamp() == 0 ? 0 : 25));
	}

	public void setAlive(boolean alive) {
		mState = alive ? UnitState.UNIT_STAND_ATTACKING : UnitState.UNIT_DEAD;
		if (alive) {
			mHealth = mInitHealth;
		}
	}

	public void setSelectedLink(int slot) {
		mSelectedLink = slot;
	}

	public int getSelectedLink() {
		return mSelectedLink;
	}

	public void createModifiers() {
		createModifiers(mSpeed, false, 0);
	}

	@Override
	public void createModifiers(float speed, boolean isCity, float targetPosX) {
		super.createModifiers(speed, isCity, targetPosX);
		createTimers();
	}

	/** One walk cycle moves UNIT_STEP_LEN; one attack cycle lasts the camp's attack frames. */
	protected void createTimers() {
		mDurationMakeup = getDurationMakeup();
		createModifierListeners();
		mMoveByModifier = new MoveByModifier((UnitMotion.ATTACK_FRAME_START - 1) / UnitMotion.FRAME_RATE * mDurationMakeup,
				mbLeftSide ? StageDataConstants.UNIT_STEP_LEN : -StageDataConstants.UNIT_STEP_LEN, 0, mStandListener);
		mAttackTime = (UnitMotion.ATTACK_RATE_LEN_1[Math.min(getCamp(), 2)] + 1) / UnitMotion.FRAME_RATE * mDurationMakeup;
		mAttackTimer = new DelayModifier(mAttackTime, new IEntityModifier.IEntityModifierListener() {
			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
			}

			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
				hit();
			}
		});
	}

	/** Every tick: the column follows x, and so does the radar dot. */
	public void update() {
		if (mState == UnitState.UNIT_DEAD) {
			return;
		}
		int col = (int) ((getX() - Lane.sCellXStart) / Lane.sCellWidth);
		mPosCol = Math.max(0, Math.min(Lane.sLaneLength - 1, col));
		if (mRadarPoint != null && mRadarPoint.hasParent()) {
			updateRadarPosition();
		}
	}

	public void setAttackTarget(UnitPart target, int dist) {
		mTargetDist = dist;
		aim(this, target);
	}

	/** Every part learns the target; attack effects also its x for their hit test. */
	private static void aim(UnitPart p, UnitPart target) {
		p.mAttackTarget = target;
		if (p instanceof UnitPartAttackEffect && target != null) {
			((UnitPartAttackEffect) p).mTargetX = target.getX();
		}
		if (p.mChildParts != null) {
			for (UnitPart c : p.mChildParts) {
				aim(c, target);
			}
		}
	}

	@Override
	public void move() {
		if (mMoveByModifier == null) {
			createModifiers();
		}
		super.move();
		mBody.clearEntityModifiers();
		mMoveByModifier.reset();
		mBody.registerEntityModifier(mMoveByModifier);
	}

	/** Column 5 of UNIT_BASE_PROPS is 1 for ranged races, whose attack_2_x effects play on action 1. */
	@Override
	public void attack(int actionIndex) {
		if (mAttackTimer == null) {
			createModifiers();
		}
		aim(this, mAttackTarget);
		super.attack(actionIndex + (int) BASE_PROPS[mUnitPartHead.mRace][5]);
		mBody.clearEntityModifiers();
		mAttackTimer.reset();
		mBody.registerEntityModifier(mAttackTimer);
	}

	/** End of an attack cycle: mDps per second of it, to the target or (dragons) through the lane. */
	protected void hit() {
		if (mState == UnitState.UNIT_DEAD) {
			return;
		}
		mState = UnitState.UNIT_STAND_ATTACKING;
		UnitPart target = mAttackTarget;
		if (target == null || target.mState == UnitState.UNIT_DEAD) {
			return;
		}
		float damage = mDps * mAttackTime;
		if (getCamp() == 2 && mLane != null) {
			mLane.handleDragonAttackDone(this, damage);
		} else {
			target.mAttackHost = this;
			target.beAttacked(damage);
		}
	}

	@Override
	protected float beAttacked(float value) {
		if (mMoveByModifier != null) { // the blood effect needs the motions built
			showHurtEffect();
		}
		return super.beAttacked(value);
	}

	@Override
	public void celebrate() {
		mBody.clearEntityModifiers();
		super.celebrate();
	}

	/** Death: the body fades while ghost, death effect and blood play, then it leaves the lane. */
	public void dead() {
		if (mState == UnitState.UNIT_DEAD) {
			return;
		}
		if (isEnemy() && mLane != null && !mLane.mGameScene.mEnemy.lost()) {
			Player.updateLastStageKill();
			// a kill earns the killed unit's price, the per-head fee (人头费) of UNIT_BASE_PROPS
			Player.updateLastStageCoins(getStoneCost());
		}
		mState = UnitState.UNIT_DEAD;
		if (mLane != null) {
			mLane.mAllUnits.remove(this);
		}
		aim(this, null);
		int camp = Math.min(getCamp(), 2);
		if (GameScene.sDieSoundCount != null && GameScene.sDieSoundCount[camp] < 2) {
			GameActivity.sSoundPlayer.playSound(SoundPlayer.BIPED_DIE + camp);
			GameScene.sDieSoundCount[camp]++;
		}
		float dieTime = (UnitMotion.ATTACK_FRAME_START - 1) / UnitMotion.FRAME_RATE * mDurationMakeup;
		fade(this, dieTime);
		for (int part = UnitConstants.UNIT_PART_TYPE_GHOST; part <= UnitConstants.UNIT_PART_TYPE_DIE_BLOOD; part++) {
			UnitPart p = new UnitPart(mRace, part, mbLeftSide, this);
			if (p.mBaseSprite == null) {
				continue;
			}
			mBody.attachChild(p.mBaseSprite);
			p.mBaseSprite.setVisible(true);
			p.createModifiers(mSpeed, false, 0);
			p.play(p.mMoveModifier);
			if (p.mBaseSprite instanceof AnimatedSprite) {
				((AnimatedSprite) p.mBaseSprite).animate(83, false);
			}
		}
		mBody.clearEntityModifiers();
		mBody.registerEntityModifier(new DelayModifier(dieTime, new IEntityModifier.IEntityModifierListener() {
			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
			}

			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
				AppContext.getActivity().runOnUpdateThread(new Runnable() {
					@Override
					public void run() {
						detachUnit();
					}
				});
			}
		}));
	}

	private static void fade(UnitPart p, float time) {
		if (p.mBaseSprite != null && !(p instanceof UnitPartAttackEffect)) {
			p.mBaseSprite.clearEntityModifiers();
			p.mBaseSprite.registerEntityModifier(new AlphaModifier(time, 1, 0));
		}
		if (p.mChildParts != null) {
			for (UnitPart c : p.mChildParts) {
				fade(c, time);
			}
		}
	}
}
