// Plain stand-in for AndEngine GLES1: a rectangle of a texture
package org.anddev.andengine.opengl.texture.region;

import org.anddev.andengine.opengl.texture.ITexture;

public class TextureRegion extends BaseTextureRegion {
	public TextureRegion(final ITexture pTexture, final int pTexturePositionX, final int pTexturePositionY, final int pWidth, final int pHeight) {
		super(pTexture, pTexturePositionX, pTexturePositionY, pWidth, pHeight);
	}

	@Override
	public TextureRegion deepCopy() {
		return new TextureRegion(this.mTexture, this.mTexturePositionX, this.mTexturePositionY, this.mWidth, this.mHeight);
	}

	@Override
	public float getTextureCoordinateX1() {
		return (float) this.mTexturePositionX / this.mTexture.getWidth();
	}

	@Override
	public float getTextureCoordinateY1() {
		return (float) this.mTexturePositionY / this.mTexture.getHeight();
	}

	@Override
	public float getTextureCoordinateX2() {
		return (float) (this.mTexturePositionX + this.mWidth) / this.mTexture.getWidth();
	}

	@Override
	public float getTextureCoordinateY2() {
		return (float) (this.mTexturePositionY + this.mHeight) / this.mTexture.getHeight();
	}
}
