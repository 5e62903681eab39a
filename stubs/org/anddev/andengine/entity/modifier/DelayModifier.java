// Plain stand-in for AndEngine GLES1: waits out its duration
package org.anddev.andengine.entity.modifier;

public class DelayModifier extends EntityModifier {
	public DelayModifier(final float pDuration) {
		this(pDuration, null);
	}

	public DelayModifier(final float pDuration, final IEntityModifierListener pListener) {
		super(pDuration, pListener);
	}
}
