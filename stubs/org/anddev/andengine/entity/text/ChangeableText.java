// Plain stand-in for AndEngine GLES1: text whose string can be changed; it is re-measured each time
package org.anddev.andengine.entity.text;

import org.anddev.andengine.opengl.font.Font;
import org.anddev.andengine.util.HorizontalAlign;

/**
 * Re-measures width and height from the font on each setText; the character maximum is ignored
 * here, unlike AndEngine, which sizes its buffers from it.
 */
public class ChangeableText extends Text {
	public ChangeableText(final float pX, final float pY, final Font pFont, final String pText) {
		this(pX, pY, pFont, pText, pText.length());
	}

	public ChangeableText(final float pX, final float pY, final Font pFont, final String pText, final int pCharactersMaximum) {
		this(pX, pY, pFont, pText, HorizontalAlign.LEFT, pCharactersMaximum);
	}

	public ChangeableText(final float pX, final float pY, final Font pFont, final String pText, final HorizontalAlign pHorizontalAlign, final int pCharactersMaximum) {
		super(pX, pY, pFont, pText, pHorizontalAlign);
	}

	public void setText(final String pText) {
		this.mText = pText;
		final float[] size = measure(this.mFont, pText);
		this.mWidth = size[0];
		this.mHeight = size[1];
	}
}
