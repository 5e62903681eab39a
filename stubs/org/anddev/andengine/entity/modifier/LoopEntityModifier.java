// Plain stand-in for AndEngine GLES1: plays a modifier a number of times in all (-1: forever)
package org.anddev.andengine.entity.modifier;

import org.anddev.andengine.entity.IEntity;

/**
 * Replays its one child, carrying leftover seconds into the next round after each reset, and
 * finishes once the round count reaches mLoopCount; a negative count never finishes.
 */
public class LoopEntityModifier extends EntityModifier {
	private final int mLoopCount;
	private int mLoop;

	public LoopEntityModifier(final IEntityModifier pModifier) {
		this(pModifier, -1);
	}

	public LoopEntityModifier(final IEntityModifier pModifier, final int pLoopCount) {
		super(pLoopCount < 0 ? -1 : pModifier.getDuration() * pLoopCount, null);
		this.mModifiers = new IEntityModifier[] { pModifier };
		this.mLoopCount = pLoopCount;
	}

	@Override
	public float onUpdate(final float pSecondsElapsed, final IEntity pItem) {
		if (!this.start(pItem)) {
			return 0;
		}
		final IEntityModifier modifier = this.mModifiers[0];
		float left = pSecondsElapsed;
		boolean done = false;
		while (true) {
			final float used = modifier.onUpdate(left, pItem);
			left -= used;
			if (!modifier.isFinished()) {
				break;
			}
			this.mLoop++;
			if (this.mLoopCount >= 0 && this.mLoop >= this.mLoopCount) {
				done = true;
				break;
			}
			modifier.reset();
			if (used <= 0 || left <= 0) {
				break;
			}
		}
		return this.finish(pSecondsElapsed - left, done, pItem);
	}

	@Override
	public float getSecondsElapsed() {
		return this.getElapsed();
	}

	@Override
	public void reset() {
		super.reset();
		this.mLoop = 0;
	}
}
