// Plain stand-in for AndEngine GLES1: sprite of a tiled region; tile calls go to the region
package org.anddev.andengine.entity.sprite;

import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;

/**
 * Takes its size from one tile when none is given, and passes every tile call to its
 * TiledTextureRegion.
 */
public class TiledSprite extends BaseSprite {
	public TiledSprite(final float pX, final float pY, final TiledTextureRegion pTiledTextureRegion) {
		super(pX, pY, pTiledTextureRegion.getTileWidth(), pTiledTextureRegion.getTileHeight(), pTiledTextureRegion);
	}

	public TiledSprite(final float pX, final float pY, final float pTileWidth, final float pTileHeight, final TiledTextureRegion pTiledTextureRegion) {
		super(pX, pY, pTileWidth, pTileHeight, pTiledTextureRegion);
	}

	private TiledTextureRegion region() {
		return (TiledTextureRegion) this.mTextureRegion;
	}

	public int getCurrentTileIndex() {
		return this.region().getCurrentTileIndex();
	}

	public void setCurrentTileIndex(final int pTileIndex) {
		this.region().setCurrentTileIndex(pTileIndex);
	}

	public void setCurrentTileIndex(final int pTileColumn, final int pTileRow) {
		this.region().setCurrentTileIndex(pTileColumn, pTileRow);
	}

	public void nextTile() {
		this.region().nextTile();
	}
}
