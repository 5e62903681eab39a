package com.fendarex.fortconquer.units;

import com.fendarex.andplugin.ComposedAnimatedSprite;
import com.fendarex.andplugin.FlashMotionCache;
import com.fendarex.andplugin.PlistComposedTextureRegion;
import com.fendarex.fortconquer.scenes.GameSceneTextureMgr;
import com.fendarex.fortconquer.stages.StageDataConstants;

import java.util.ArrayList;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.IEntityModifier;
import org.anddev.andengine.entity.modifier.LoopEntityModifier;
import org.anddev.andengine.entity.modifier.SequenceEntityModifier;
import org.anddev.andengine.entity.sprite.AnimatedSprite;
import org.anddev.andengine.entity.sprite.BaseSprite;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.opengl.texture.region.BaseTextureRegion;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;
import org.anddev.andengine.util.modifier.IModifier;

/**
 * A part of a unit or a building. A leaf part holds one sprite and its motions; a composite part
 * (head, chest, limbs, the whole unit) only passes every call on to mChildParts. Sprite positions
 * are local to the unit's body entity.
 */
public class UnitPart {
	/** Lane treats the two STAND states as idle: it may attack or move. */
	public static enum UnitState {
		UNIT_WALK, UNIT_STAND_WALKING, UNIT_ATTACK, UNIT_STAND_ATTACKING, UNIT_CELEBRATE, UNIT_DEAD
	}

	public int mRace;
	public int mPartType;
	public boolean mbLeftSide;
	public int mChildNum;
	public ArrayList<UnitPart> mChildParts;
	public UnitPart mParent;
	public int mAttackDistance;
	public BaseSprite mBaseSprite;
	public UnitState mState;
	public UnitPart mAttackTarget;
	public UnitPart mAttackHost;
	public int mTargetDist;
	public IEntityModifier mAttackModifier;
	public IEntityModifier mAttackModifier2;
	protected IEntityModifier mMoveModifier;
	protected IEntityModifier mCeleModifier;
	protected IEntityModifier.IEntityModifierListener mStandListener;
	public float mDurationMakeup = 1;
	public float mSpeed;
	public float mHealth;
	public float mInitHealth;
	public int mLevel;
	public int mPosCol;
	public int mPosLane;
	public int mBeAttackedNum;
	// rest pose of the sprite, from the first frame of the part's motion
	protected float mPartX, mPartY, mPartRotation, mPartScaleX = 1, mPartScaleY = 1;

	public UnitPart() {
	}

	public UnitPart(int race, int partType, boolean leftSide) {
		this(race, partType, leftSide, null);
	}

	public UnitPart(int race, int partType, boolean leftSide, UnitPart parent) {
		mRace = race;
		mPartType = partType;
		mbLeftSide = leftSide;
		mParent = parent;
		initDefaultValues();
		BaseTextureRegion region = null;
		try {
			region = GameSceneTextureMgr.getUnitTextureRegion(race, partType, leftSide);
		} catch (NullPointerException e) {
			// unit atlases not created yet (a card built before the battle textures): no sprite
		}
		if (region == null) {
			return;
		}
		// parts 19-21 share one region for every unit, so they are never flipped
		if (!leftSide && (partType < 19 || partType > 21)) {
			region.setFlippedHorizontal(true);
		}
		if (region instanceof PlistComposedTextureRegion) {
			mBaseSprite = new ComposedAnimatedSprite(0, 0, (PlistComposedTextureRegion) region);
		} else if (region instanceof TiledTextureRegion) {
			mBaseSprite = new AnimatedSprite(0, 0, (TiledTextureRegion) region);
		} else {
			mBaseSprite = new Sprite(0, 0, (TextureRegion) region);
		}
		// attack, blood and death effects show only while they play
		if (partType >= 15 && partType <= 21) {
			mBaseSprite.setVisible(false);
		}
		initRestPose();
	}

	protected void initRestPose() {
		int camp = getCamp();
		FlashMotionCache.MotionInfo motionInfo = (camp > 2) ? null
				: UnitMotion.getMotionInfo(camp, mRace - UnitConstants.CAMP_RACE_START[camp], mPartType);
		if (motionInfo == null) {
			return;
		}
		float cx = motionInfo.width * motionInfo.geomPointX + motionInfo.left;
		float cy = motionInfo.height * motionInfo.geomPointY + motionInfo.top;
		if (!mbLeftSide) {
			// mirrored like the reverse motion set: x negated, centre taken from the other edge
			cx = mBaseSprite.getWidth() - cx;
		}
		mPartX = (mbLeftSide ? motionInfo.pX : -motionInfo.pX) - cx;
		mPartY = motionInfo.pY - cy;
		mPartRotation = mbLeftSide ? motionInfo.pRotation : -motionInfo.pRotation;
		mPartScaleX = (motionInfo.pScaleX == 0) ? 1 : motionInfo.pScaleX;
		mPartScaleY = (motionInfo.pScaleY == 0) ? 1 : motionInfo.pScaleY;
		mBaseSprite.setRotationCenter(cx, cy);
		mBaseSprite.setScaleCenter(cx, cy);
		restPose();
	}

	protected void initDefaultValues() {
		mState = UnitState.UNIT_STAND_ATTACKING;
		mChildNum = 0;
		mLevel = 1;
		mSpeed = StageDataConstants.UNIT_SPEED_BASE;
		mDurationMakeup = 1;
		mAttackTarget = null;
		mBeAttackedNum = 0;
		if (mRace >= 0 && mRace < StageDataConstants.UNIT_BASE_PROPS.length) {
			mHealth = mInitHealth = StageDataConstants.UNIT_BASE_PROPS[mRace][0];
			mAttackDistance = Math.round(StageDataConstants.UNIT_BASE_PROPS[mRace][4]);
		}
	}

	/** 0 biped (races 0-7), 1 quadruped (8-15), 2 dragon (16-19), 3 building. */
	public int getCamp() {
		if (mRace < 0 || mRace >= UnitConstants.CAMP_RACE_START[2] + UnitConstants.DRAGON_UNIT_RACE_NUMBER) {
			return UnitConstants.CAMP_BUILDING;
		}
		int camp = 2;
		while (mRace < UnitConstants.CAMP_RACE_START[camp]) {
			camp--;
		}
		return camp;
	}

	/** World x: a leaf adds its scaled sprite x to its parent's position. */
	public float getX() {
		float x = (mBaseSprite == null) ? 0 : mBaseSprite.getX();
		return (mParent == null) ? x : mParent.getX() + x * getScaleRate();
	}

	public float getScaleRate() {
		return (mParent == null) ? 1 : mParent.getScaleRate();
	}

	public float getHealth() {
		return mHealth;
	}

	public float getInitHealth() {
		return mInitHealth;
	}

	public boolean isEnemy() {
		return !mbLeftSide;
	}

	/** Returns the health actually lost (health stops at 0). */
	protected float beAttacked(float value) {
		float before = mHealth;
		mHealth -= value;
		if (mHealth < 0) {
			mHealth = 0;
		}
		return before - mHealth;
	}

	protected void showHurtEffect() {
		if (mChildParts != null) {
			for (UnitPart p : mChildParts) {
				p.showHurtEffect();
			}
		}
	}

	/** Back to the rest pose: modifiers cleared; attack effects keep running on their own. */
	public void reset() {
		if (mChildParts != null) {
			for (UnitPart p : mChildParts) {
				if (!(p instanceof UnitPartAttackEffect)) {
					p.reset();
				}
			}
		}
		if (mBaseSprite != null) {
			mBaseSprite.clearEntityModifiers();
			restPose();
		}
	}

	protected void restPose() {
		mBaseSprite.setPosition(mPartX, mPartY);
		mBaseSprite.setRotation(mPartRotation);
		mBaseSprite.setScale(mPartScaleX, mPartScaleY);
	}

	protected void play(IEntityModifier modifier) {
		if (mBaseSprite == null) {
			return;
		}
		mBaseSprite.clearEntityModifiers();
		restPose();
		if (modifier != null) {
			modifier.reset();
			mBaseSprite.registerEntityModifier(modifier);
		}
	}

	protected void attack(int actionIndex) {
		mState = UnitState.UNIT_ATTACK;
		if (mChildParts != null) {
			for (UnitPart p : mChildParts) {
				p.attack(actionIndex);
			}
		}
		play(mAttackModifier);
	}

	protected void move() {
		mState = UnitState.UNIT_WALK;
		if (mChildParts != null) {
			for (UnitPart p : mChildParts) {
				p.move();
			}
		}
		play(mMoveModifier);
	}

	protected void celebrate() {
		mState = UnitState.UNIT_CELEBRATE;
		if (mChildParts != null) {
			for (UnitPart p : mChildParts) {
				p.celebrate();
			}
		}
		play(mCeleModifier);
	}

	/** A finished motion leaves the part standing, ready for the next one. */
	protected void createModifierListeners() {
		mStandListener = new IEntityModifier.IEntityModifierListener() {
			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
			}

			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
				if (mState != UnitState.UNIT_DEAD) {
					mState = (mState == UnitState.UNIT_WALK) ? UnitState.UNIT_STAND_WALKING
							: UnitState.UNIT_STAND_ATTACKING;
				}
			}
		};
	}

	/**
	 * Builds walk (frames 1-23), attack (24 to the attack end) and celebrate motions from
	 * UnitMotion, row 0 for the left side and row 1 for the right. isCity and targetPosX are not
	 * needed by body parts.
	 */
	public void createModifiers(float speed, boolean isCity, float targetPosX) {
		mSpeed = speed;
		mDurationMakeup = getDurationMakeup();
		if (mChildParts != null) {
			for (UnitPart p : mChildParts) {
				p.createModifiers(speed, isCity, targetPosX);
			}
			return;
		}
		int camp = getCamp();
		if (mBaseSprite == null || camp > 2) {
			return;
		}
		IEntityModifier[][] modifiers = UnitMotion.initCampModifiersWithSpeed(camp,
				mRace - UnitConstants.CAMP_RACE_START[camp], mPartType, mDurationMakeup, false);
		if (modifiers == null) {
			return;
		}
		createModifierListeners();
		int side = mbLeftSide ? 0 : 1;
		mMoveModifier = sequence(modifiers[side], null, false);
		mAttackModifier = sequence(modifiers[8 + side], modifiers[2 + side], false);
		mCeleModifier = sequence(modifiers[10 + side], modifiers[6 + side], true);
	}

	protected IEntityModifier sequence(IEntityModifier[] first, IEntityModifier[] second, boolean loop) {
		ArrayList<IEntityModifier> all = new ArrayList<IEntityModifier>();
		for (IEntityModifier[] phase : new IEntityModifier[][] { first, second }) {
			for (int k = 0; phase != null && k < phase.length; k++) {
				if (phase[k] != null) {
					all.add(phase[k]);
				}
			}
		}
		if (all.isEmpty()) {
			return null;
		}
		IEntityModifier[] mods = all.toArray(new IEntityModifier[all.size()]);
		if (loop) {
			return new LoopEntityModifier(new SequenceEntityModifier(mods));
		}
		return new SequenceEntityModifier(mStandListener, mods);
	}

	/** Copies the stats of src and rebuilds the motions it had. */
	public void deepCopy(UnitPart src) {
		mHealth = src.mHealth;
		mInitHealth = src.mInitHealth;
		mSpeed = src.mSpeed;
		mAttackDistance = src.mAttackDistance;
		mLevel = src.mLevel;
		if (mChildParts != null && src.mChildParts != null) {
			for (int i = 0; i < mChildParts.size() && i < src.mChildParts.size(); i++) {
				UnitPart s = src.mChildParts.get(i);
				// parts whose source never built motions stay without (no motion data needed)
				if (s.mChildParts != null || s.mMoveModifier != null || s.mAttackModifier != null) {
					mChildParts.get(i).deepCopy(s);
				}
			}
		} else if (src.mMoveModifier != null || src.mAttackModifier != null) {
			createModifiers(mSpeed, false, 0);
		}
	}

	/** Places the part at x,y plus its rest offset (both local to the unit's body). */
	public void setSpritePos(float x, float y) {
		if (mChildParts != null) {
			for (UnitPart p : mChildParts) {
				p.setSpritePos(x, y);
			}
		}
		if (mBaseSprite != null) {
			mBaseSprite.setPosition(mPartX + x, mPartY + y);
		}
	}

	/** Moves the rest pose of this part and all below it (aligns parts of different races). */
	protected void shiftRestPose(float dx, float dy) {
		mPartX += dx;
		mPartY += dy;
		if (mChildParts != null) {
			for (UnitPart p : mChildParts) {
				p.shiftRestPose(dx, dy);
			}
		}
		if (mBaseSprite != null) {
			restPose();
		}
	}

	/** Motion time factor: 1.3 (dragons 1.1) at the base speed 30, shorter when faster. */
	float getDurationMakeup() {
		float speed = Math.min(mSpeed, StageDataConstants.MAX_SPEED);
		if (speed <= 0) {
			return 1;
		}
		return (getCamp() == 2 ? StageDataConstants.SPEED_MAKEUP_DRAGON : StageDataConstants.SPEED_MAKEUP)
				* StageDataConstants.UNIT_SPEED_BASE / speed;
	}
}
