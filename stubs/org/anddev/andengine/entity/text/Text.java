// Plain stand-in for AndEngine GLES1: text sized from its font's metrics
package org.anddev.andengine.entity.text;

import org.anddev.andengine.entity.shape.RectangularShape;
import org.anddev.andengine.opengl.font.Font;
import org.anddev.andengine.util.HorizontalAlign;

public class Text extends RectangularShape {
	protected final Font mFont;
	protected String mText;

	public Text(final float pX, final float pY, final Font pFont, final String pText) {
		this(pX, pY, pFont, pText, HorizontalAlign.LEFT);
	}

	/**
	 * pHorizontalAlign is dropped here, so lines are never centered or right-aligned, unlike
	 * AndEngine's Text, which places each line by it.
	 */
	public Text(final float pX, final float pY, final Font pFont, final String pText, final HorizontalAlign pHorizontalAlign) {
		super(pX, pY, measure(pFont, pText)[0], measure(pFont, pText)[1]);
		this.mFont = pFont;
		this.mText = pText;
	}

	// Width of the widest line and height of all lines.
	static float[] measure(final Font pFont, final String pText) {
		final String[] lines = pText.split("\n", -1);
		float width = 0;
		for (final String line : lines) {
			width = Math.max(width, pFont.getStringWidth(line));
		}
		return new float[] { width, lines.length * pFont.getLineHeight() + (lines.length - 1) * pFont.getLineGap() };
	}

	public String getText() {
		return this.mText;
	}
}
