// Plain stand-in for AndEngine GLES1: scale from one value to another
package org.anddev.andengine.entity.modifier;

import org.anddev.andengine.entity.IEntity;

/**
 * Interpolates x and y scale as two values; the single-scale constructor gives both axes the same
 * span.
 */
public class ScaleModifier extends EntityModifier {
	public ScaleModifier(final float pDuration, final float pFromScale, final float pToScale) {
		this(pDuration, pFromScale, pToScale, pFromScale, pToScale, null);
	}

	public ScaleModifier(final float pDuration, final float pFromScaleX, final float pToScaleX, final float pFromScaleY, final float pToScaleY) {
		this(pDuration, pFromScaleX, pToScaleX, pFromScaleY, pToScaleY, null);
	}

	ScaleModifier(final float pDuration, final float pFromScaleX, final float pToScaleX, final float pFromScaleY, final float pToScaleY, final IEntityModifierListener pListener) {
		super(pDuration, pListener, pFromScaleX, pToScaleX, pFromScaleY, pToScaleY);
	}

	@Override
	void onSetValues(final IEntity pEntity, final float[] pValues) {
		pEntity.setScale(pValues[0], pValues[1]);
	}
}
