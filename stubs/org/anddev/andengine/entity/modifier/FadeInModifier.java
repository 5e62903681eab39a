// Plain stand-in for AndEngine GLES1: alpha 0 to 1
package org.anddev.andengine.entity.modifier;

public class FadeInModifier extends AlphaModifier {
	public FadeInModifier(final float pDuration, final IEntityModifierListener pListener) {
		super(pDuration, 0, 1, pListener);
	}
}
