// Plain stand-in for AndEngine GLES1: font measured with an android Paint (no glyph texture)
package org.anddev.andengine.opengl.font;

import android.graphics.Paint;
import android.graphics.Typeface;

import org.anddev.andengine.opengl.texture.ITexture;

public class Font {
	private final Paint mPaint = new Paint();
	private final int mLineHeight;
	private final int mLineGap;

	/**
	 * pTexture is ignored and no glyphs are drawn, whereas AndEngine's Font renders its characters
	 * into that texture.
	 */
	public Font(final ITexture pTexture, final Typeface pTypeface, final float pSize, final boolean pAntiAlias, final int pColor) {
		this.mPaint.setTypeface(pTypeface);
		this.mPaint.setTextSize(pSize);
		this.mPaint.setAntiAlias(pAntiAlias);
		this.mPaint.setColor(pColor);
		final Paint.FontMetrics metrics = this.mPaint.getFontMetrics();
		final float height = Math.abs(metrics.ascent) + Math.abs(metrics.descent);
		this.mLineHeight = (int) Math.ceil(height > 0 ? height : pSize);
		this.mLineGap = Math.round(metrics.leading);
	}

	public int getLineHeight() {
		return this.mLineHeight;
	}

	public int getLineGap() {
		return this.mLineGap;
	}

	public int getStringWidth(final String pText) {
		return (int) Math.ceil(this.mPaint.measureText(pText));
	}
}
