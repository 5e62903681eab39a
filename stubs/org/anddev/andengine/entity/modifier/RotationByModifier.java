// Plain stand-in for AndEngine GLES1: adds a share of the angle to the current rotation each step
package org.anddev.andengine.entity.modifier;

import org.anddev.andengine.entity.IEntity;

public class RotationByModifier extends EntityModifier {
	private final float mRotation;

	public RotationByModifier(final float pDuration, final float pRotation) {
		super(pDuration, null);
		this.mRotation = pRotation;
	}

	@Override
	protected void onManagedUpdate(final float pSecondsElapsed, final IEntity pEntity) {
		pEntity.setRotation(pEntity.getRotation() + (this.mDuration <= 0 ? this.mRotation : this.mRotation * pSecondsElapsed / this.mDuration));
	}
}
