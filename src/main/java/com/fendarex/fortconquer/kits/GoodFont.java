/*
 * Font whose line height and line gap are each reported smaller than the base Font's by a settable
 * amount. Both amounts default to 1.
 */
package com.fendarex.fortconquer.kits;

import android.graphics.Typeface;

import org.anddev.andengine.opengl.font.Font;
import org.anddev.andengine.opengl.texture.ITexture;

public class GoodFont extends Font {

	int mHeightReduce = 1;
	int mGapReduce = 1;

	public GoodFont(ITexture pTexture, Typeface pTypeface, float pSize,
			boolean pAntiAlias, int pColor) {
		super(pTexture, pTypeface, pSize, pAntiAlias, pColor);
	}

	@Override
	public int getLineGap() {
		return super.getLineGap() - mGapReduce;
	}

	@Override
	public int getLineHeight() {
		return super.getLineHeight() - mHeightReduce;
	}

	public void setGapReduce(int gap) {
		mGapReduce = gap;
	}

	public void setHeightReduce(int height) {
		mHeightReduce = height;
	}
}
