// Plain stand-in for AndEngine GLES1: runs modifiers one after another, passing leftover time on
package org.anddev.andengine.entity.modifier;

import org.anddev.andengine.entity.IEntity;

public class SequenceEntityModifier extends EntityModifier {
	private int mIndex;

	public SequenceEntityModifier(final IEntityModifier... pModifiers) {
		this((IEntityModifierListener) null, pModifiers);
	}

	/**
	 * An empty array gives duration 0 and finishes at the first update, whereas AndEngine rejects
	 * it with an IllegalArgumentException.
	 */
	public SequenceEntityModifier(final IEntityModifierListener pListener, final IEntityModifier... pModifiers) {
		super(sum(pModifiers), pListener);
		this.mModifiers = pModifiers;
	}

	private static float sum(final IEntityModifier[] pModifiers) {
		float duration = 0;
		for (final IEntityModifier modifier : pModifiers) {
			duration += modifier.getDuration();
		}
		return duration;
	}

	@Override
	public float onUpdate(final float pSecondsElapsed, final IEntity pItem) {
		if (!this.start(pItem)) {
			return 0;
		}
		float left = pSecondsElapsed;
		while (this.mIndex < this.mModifiers.length) {
			final IEntityModifier modifier = this.mModifiers[this.mIndex];
			left -= modifier.onUpdate(left, pItem);
			if (!modifier.isFinished()) {
				break;
			}
			this.mIndex++;
		}
		return this.finish(pSecondsElapsed - left, this.mIndex >= this.mModifiers.length, pItem);
	}

	@Override
	public float getSecondsElapsed() {
		return this.getElapsed();
	}

	@Override
	public void reset() {
		super.reset();
		this.mIndex = 0;
	}
}
