// Plain stand-in for AndEngine GLES1: a rectangle of a texture; also holds the flip state
package org.anddev.andengine.opengl.texture.region;

import org.anddev.andengine.opengl.texture.ITexture;

public abstract class BaseTextureRegion {
	protected final ITexture mTexture;
	protected int mTexturePositionX;
	protected int mTexturePositionY;
	protected int mWidth;
	protected int mHeight;
	private boolean mFlippedHorizontal;
	private boolean mFlippedVertical;

	public BaseTextureRegion(final ITexture pTexture, final int pTexturePositionX, final int pTexturePositionY, final int pWidth, final int pHeight) {
		this.mTexture = pTexture;
		this.mTexturePositionX = pTexturePositionX;
		this.mTexturePositionY = pTexturePositionY;
		this.mWidth = pWidth;
		this.mHeight = pHeight;
	}

	public abstract BaseTextureRegion deepCopy();

	public abstract float getTextureCoordinateX1();

	public abstract float getTextureCoordinateY1();

	public abstract float getTextureCoordinateX2();

	public abstract float getTextureCoordinateY2();

	public int getWidth() {
		return this.mWidth;
	}

	public int getHeight() {
		return this.mHeight;
	}

	public void setWidth(final int pWidth) {
		this.mWidth = pWidth;
	}

	public void setHeight(final int pHeight) {
		this.mHeight = pHeight;
	}

	public ITexture getTexture() {
		return this.mTexture;
	}

	public int getTexturePositionX() {
		return this.mTexturePositionX;
	}

	public int getTexturePositionY() {
		return this.mTexturePositionY;
	}

	public boolean isFlippedHorizontal() {
		return this.mFlippedHorizontal;
	}

	/**
	 * Only the flag is stored, as with the vertical setter below, whereas AndEngine's region also
	 * rewrites its texture coordinate buffer so the image is drawn mirrored.
	 */
	public void setFlippedHorizontal(final boolean pFlippedHorizontal) {
		this.mFlippedHorizontal = pFlippedHorizontal;
	}

	public boolean isFlippedVertical() {
		return this.mFlippedVertical;
	}

	public void setFlippedVertical(final boolean pFlippedVertical) {
		this.mFlippedVertical = pFlippedVertical;
	}

	// No vertex or texture buffer exists here.
	protected void updateTextureRegionBuffer() {
	}
}
