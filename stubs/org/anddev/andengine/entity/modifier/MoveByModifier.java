// Plain stand-in for AndEngine GLES1: adds a share of the offset to the current position each step
package org.anddev.andengine.entity.modifier;

import org.anddev.andengine.entity.IEntity;

public class MoveByModifier extends EntityModifier {
	private final float mX;
	private final float mY;

	public MoveByModifier(final float pDuration, final float pX, final float pY) {
		this(pDuration, pX, pY, null);
	}

	public MoveByModifier(final float pDuration, final float pX, final float pY, final IEntityModifierListener pListener) {
		super(pDuration, pListener);
		this.mX = pX;
		this.mY = pY;
	}

	@Override
	protected void onManagedUpdate(final float pSecondsElapsed, final IEntity pEntity) {
		final float p = this.mDuration <= 0 ? 1 : pSecondsElapsed / this.mDuration;
		pEntity.setPosition(pEntity.getX() + this.mX * p, pEntity.getY() + this.mY * p);
	}
}
