// Plain stand-in for AndEngine GLES1: entity modifier base; the value-span and composite bases are flattened into it
package org.anddev.andengine.entity.modifier;

import java.util.ArrayList;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.util.modifier.BaseDurationModifier;

/**
 * Interpolates each from/to pair linearly: it applies the from values on initialize, then from +
 * (to - from) × elapsed/duration on each update, and the to values once that share reaches 1 or
 * the duration is not positive. Composite subclasses keep their children in mModifiers and track
 * their own elapsed time through start and finish.
 */
public abstract class EntityModifier extends BaseDurationModifier<IEntity> implements IEntityModifier, Cloneable {
	private final float[] mFrom;
	private final float[] mTo;
	// children and progress of the composite modifiers
	IEntityModifier[] mModifiers = new IEntityModifier[0];
	private boolean mStarted;
	private float mElapsed;

	// pFromTo holds from and to of each value in turn
	EntityModifier(final float pDuration, final IEntityModifierListener pListener, final float... pFromTo) {
		super(pDuration);
		if (pListener != null) {
			this.mModifierListeners.add(pListener);
		}
		this.mFrom = new float[pFromTo.length / 2];
		this.mTo = new float[this.mFrom.length];
		for (int i = 0; i < this.mFrom.length; i++) {
			this.mFrom[i] = pFromTo[2 * i];
			this.mTo[i] = pFromTo[2 * i + 1];
		}
	}

	void onSetValues(final IEntity pEntity, final float[] pValues) {
	}

	@Override
	protected void onManagedInitialize(final IEntity pEntity) {
		if (this.mFrom.length > 0) {
			this.onSetValues(pEntity, this.mFrom.clone());
		}
	}

	@Override
	protected void onManagedUpdate(final float pSecondsElapsed, final IEntity pEntity) {
		if (this.mFrom.length > 0) {
			final float p = this.mDuration <= 0 ? 1 : this.getSecondsElapsed() / this.mDuration;
			final float[] values = new float[this.mFrom.length];
			for (int i = 0; i < values.length; i++) {
				values[i] = p >= 1 ? this.mTo[i] : this.mFrom[i] + (this.mTo[i] - this.mFrom[i]) * p;
			}
			this.onSetValues(pEntity, values);
		}
	}

	// composites: notify the start once; false when already finished
	boolean start(final IEntity pItem) {
		if (this.mFinished) {
			return false;
		}
		if (!this.mStarted) {
			this.mStarted = true;
			this.onModifierStarted(pItem);
		}
		return true;
	}

	float finish(final float pUsed, final boolean pDone, final IEntity pItem) {
		this.mElapsed += pUsed;
		if (pDone) {
			this.mFinished = true;
			this.onModifierFinished(pItem);
		}
		return pUsed;
	}

	float getElapsed() {
		return this.mElapsed;
	}

	@Override
	public void reset() {
		super.reset();
		this.mStarted = false;
		this.mElapsed = 0;
		for (final IEntityModifier modifier : this.mModifiers) {
			modifier.reset();
		}
	}

	@Override
	public IEntityModifier deepCopy() throws DeepCopyNotSupportedException {
		try {
			final EntityModifier copy = (EntityModifier) this.clone();
			copy.mModifierListeners = new ArrayList<IModifierListener<IEntity>>();
			copy.mModifiers = this.mModifiers.clone();
			for (int i = 0; i < copy.mModifiers.length; i++) {
				copy.mModifiers[i] = copy.mModifiers[i].deepCopy();
			}
			copy.reset();
			return copy;
		} catch (final CloneNotSupportedException e) {
			throw new DeepCopyNotSupportedException();
		}
	}
}
