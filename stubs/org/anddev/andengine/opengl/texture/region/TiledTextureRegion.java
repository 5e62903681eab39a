// Plain stand-in for AndEngine GLES1: a region cut into equal tiles; the current tile lives here
package org.anddev.andengine.opengl.texture.region;

import org.anddev.andengine.opengl.texture.ITexture;

public class TiledTextureRegion extends BaseTextureRegion {
	private final int mTileColumns;
	private final int mTileRows;
	private int mCurrentTileColumn;
	private int mCurrentTileRow;

	public TiledTextureRegion(final ITexture pTexture, final int pTexturePositionX, final int pTexturePositionY, final int pWidth, final int pHeight, final int pTileColumns, final int pTileRows) {
		super(pTexture, pTexturePositionX, pTexturePositionY, pWidth, pHeight);
		this.mTileColumns = pTileColumns;
		this.mTileRows = pTileRows;
	}

	@Override
	public TiledTextureRegion deepCopy() {
		return new TiledTextureRegion(this.mTexture, this.mTexturePositionX, this.mTexturePositionY, this.mWidth, this.mHeight, this.mTileColumns, this.mTileRows);
	}

	public int getTileCount() {
		return this.mTileColumns * this.mTileRows;
	}

	public int getTileWidth() {
		return this.mWidth / this.mTileColumns;
	}

	public int getTileHeight() {
		return this.mHeight / this.mTileRows;
	}

	public int getCurrentTileColumn() {
		return this.mCurrentTileColumn;
	}

	public int getCurrentTileRow() {
		return this.mCurrentTileRow;
	}

	public int getCurrentTileIndex() {
		return this.mCurrentTileRow * this.mTileColumns + this.mCurrentTileColumn;
	}

	public void setCurrentTileIndex(final int pTileColumn, final int pTileRow) {
		this.mCurrentTileColumn = pTileColumn;
		this.mCurrentTileRow = pTileRow;
		this.updateTextureRegionBuffer();
	}

	public void setCurrentTileIndex(final int pTileIndex) {
		if (pTileIndex < this.getTileCount()) {
			this.mCurrentTileColumn = pTileIndex % this.mTileColumns;
			this.mCurrentTileRow = pTileIndex / this.mTileColumns;
			this.updateTextureRegionBuffer();
		}
	}

	public void nextTile() {
		this.setCurrentTileIndex((this.getCurrentTileIndex() + 1) % this.getTileCount());
	}

	public int getTexturePositionOfCurrentTileX() {
		return this.mTexturePositionX + this.getCurrentTileColumn() * this.getTileWidth();
	}

	public int getTexturePositionOfCurrentTileY() {
		return this.mTexturePositionY + this.getCurrentTileRow() * this.getTileHeight();
	}

	@Override
	public float getTextureCoordinateX1() {
		return (float) this.getTexturePositionOfCurrentTileX() / this.mTexture.getWidth();
	}

	@Override
	public float getTextureCoordinateY1() {
		return (float) this.getTexturePositionOfCurrentTileY() / this.mTexture.getHeight();
	}

	@Override
	public float getTextureCoordinateX2() {
		return (float) (this.getTexturePositionOfCurrentTileX() + this.getTileWidth()) / this.mTexture.getWidth();
	}

	@Override
	public float getTextureCoordinateY2() {
		return (float) (this.getTexturePositionOfCurrentTileY() + this.getTileHeight()) / this.mTexture.getHeight();
	}
}
