/*
 * A tiled region covering one packed frame split into a uniform grid, exposing that frame's trim
 * offsets for sprite placement.
 */
package com.fendarex.andplugin;

import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;

public class PlistTiledTextureRegion extends TiledTextureRegion{
	private PlistCache.PlistItemInfo _itemInfo;
	public PlistTiledTextureRegion(PlistTexture pTexture, PlistCache.PlistItemInfo itemInfo, int pTileColumns, int pTileRows) {
		super(pTexture, itemInfo.x, itemInfo.y, itemInfo.width, itemInfo.height, pTileColumns, pTileRows);
		
		_itemInfo=itemInfo;
	}
	
	public float xOffset() {
		return _itemInfo.xOffset();
	}

	public float yOffset() {
		return _itemInfo.yOffset();
	}
}
