/*
 * Shows a non-negative integer with one AnimatedSprite per digit slot. Each slot has its own copy
 * of a ten-tile strip that holds the images for 0 to 9. setNumberDirect fills the slots from the
 * right and hides leading zeros. Neighbouring digits overlap by mOffsetX.
 */
package com.fendarex.fortconquer.kits;

import com.fendarex.andplugin.PlistTexture;
import com.fendarex.andplugin.PlistTextureRegionFactory;
import com.fendarex.fortconquer.scenes.SmartEntity;

import org.anddev.andengine.entity.sprite.AnimatedSprite;
import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;

public class NumberSprite extends SmartEntity {

	protected AnimatedSprite[] mNumberSprite;

	protected TiledTextureRegion[] mNumberTextureRegion;

	protected boolean mbAlignLeft;

	protected float mWidth = 0;

	private float mOffsetX = 6;

	public NumberSprite(float pX, float pY,
			TiledTextureRegion plistTextureRegion, int pLength,
			boolean bAlignLeft) {
		super(pX, pY);
		// Scaling pivots on the left edge, at the height of the texture region.
		this.setScaleCenter(0, plistTextureRegion.getHeight());
		mNumberTextureRegion = new TiledTextureRegion[pLength];
		mNumberSprite = new AnimatedSprite[pLength];
		for (int i = 0; i < pLength; i++) {
			mNumberTextureRegion[i] = plistTextureRegion.deepCopy();
			// Each digit is a tenth of the strip width, overlapped by mOffsetX. Example: a strip
			// 200 wide with offset 6 puts digits at x=0, 14 and 28.
			mNumberSprite[i] = new AnimatedSprite(i * (mNumberTextureRegion[i].getWidth() / 10 - mOffsetX), 0, mNumberTextureRegion[i]);
		}

		mbAlignLeft = bAlignLeft;
		// Shows "0" when the sprite is first created.
		setNumberDirect(0);

		for (int j = 0; j < mNumberSprite.length; j++) {
			attachChild(mNumberSprite[j]);
		}
	}

	public NumberSprite(float pX, float pY, PlistTexture plistTexture, String pItemName, int pLength,
			boolean bAlignLeft) {
		// Cuts the named plist item into 10 columns and 1 row, giving one tile for each digit.
		this(pX, pY, PlistTextureRegionFactory.createTiledFromAsset(plistTexture, pItemName, 10, 1), pLength, bAlignLeft);
	}

	public void attachToLayer(SmartEntity pLayer) {
		pLayer.attachChild(this);
	}

	public float getHeight() {
		return this.mNumberSprite[0].getHeight();
	}

	public float getWidth() {
		return mWidth;
	}

	/**
	 * @param pNumber
	 *            the highest number shown is 10 ^ mNumberSprite.length - 1
	 */
	public void setNumberDirect(int pNumber) {
		mWidth = 0;
		// Example with 3 slots and the number 42. The cap is 999. Slot 2 shows 2 and slot 1 shows
		// 4. Slot 0 is hidden because the remaining value is 0 and it is not the rightmost slot.
		// digits=2. The rightmost slot always shows, so 0 displays as "0".
		int maxValue = (int) (Math.pow(10, mNumberSprite.length) - 1);
		int tmpNum = pNumber > maxValue ? maxValue : pNumber;
		int digits = 0;
		for (int i = mNumberSprite.length - 1; i >= 0; i--) {
			if (i < mNumberSprite.length - 1 && tmpNum == 0) {
				mNumberSprite[i].setVisible(false);
			} else {
				mNumberSprite[i].setCurrentTileIndex(tmpNum % 10);
				mNumberSprite[i].setVisible(true);
				mWidth += mNumberSprite[i].getWidth();
				tmpNum /= 10;
				digits++;
			}
		}
		mWidth -= digits * mOffsetX;
		// With left alignment, the visible digits move so the first one sits at x=0. In the 42
		// example, slot 1 goes to 0 and slot 2 goes to tileWidth-mOffsetX. Right-aligned slots
		// keep their positions from the constructor.
		if (mbAlignLeft) {
			for (int i = 0; i < mNumberSprite.length; i++) {
				mNumberSprite[i].setPosition(
						(i - (mNumberSprite.length - digits))
								* (mNumberSprite[i].getWidth() - mOffsetX), 0);
			}
		}
	}

	/**
	 * Takes effect at the next setNumberDirect. Right-aligned digits keep the positions set in the
	 * constructor, which used an offset of 6.
	 */
	public void setOffsetX(float pOffsetX) {
		mOffsetX = pOffsetX;
	}

	/**
	 * should use setNumberDirect instead.
	 * 
	 * @deprecated
	 */
	@Deprecated
	public void setText(String pString) {
		if (pString != null && pString.length() > 0) {
			// A string that is not numeric makes Integer.valueOf throw NumberFormatException. A
			// null or empty string shows 0.
			setNumberDirect(Integer.valueOf(pString));
		} else {
			setNumberDirect(0);
		}
	}
}
