// Plain stand-in for AndEngine GLES1: runs modifiers side by side until all are finished
package org.anddev.andengine.entity.modifier;

import org.anddev.andengine.entity.IEntity;

public class ParallelEntityModifier extends EntityModifier {
	/**
	 * An empty array gives duration 0 and finishes at the first update; AndEngine throws
	 * IllegalArgumentException instead.
	 */
	public ParallelEntityModifier(final IEntityModifier... pModifiers) {
		super(max(pModifiers), null);
		this.mModifiers = pModifiers;
	}

	private static float max(final IEntityModifier[] pModifiers) {
		float duration = 0;
		for (final IEntityModifier modifier : pModifiers) {
			duration = Math.max(duration, modifier.getDuration());
		}
		return duration;
	}

	@Override
	public float onUpdate(final float pSecondsElapsed, final IEntity pItem) {
		if (!this.start(pItem)) {
			return 0;
		}
		float used = 0;
		boolean done = true;
		for (final IEntityModifier modifier : this.mModifiers) {
			used = Math.max(used, modifier.onUpdate(pSecondsElapsed, pItem));
			done &= modifier.isFinished();
		}
		return this.finish(used, done, pItem);
	}

	@Override
	public float getSecondsElapsed() {
		return this.getElapsed();
	}
}
