/*
 * A single plist frame as a texture region covering its packed rectangle, with the frame's trim
 * offsets exposed for sprite placement.
 */
package com.fendarex.andplugin;

import org.anddev.andengine.opengl.texture.region.TextureRegion;

public class PlistTextureRegion extends TextureRegion {
	private PlistCache.PlistItemInfo _itemInfo;

	public PlistTextureRegion(final PlistTexture pTexture, final PlistCache.PlistItemInfo itemInfo) {
		super(pTexture, itemInfo.x, itemInfo.y, itemInfo.width, itemInfo.height);
		_itemInfo = itemInfo;
	}

	public String getName() {
		return _itemInfo.itemName;
	}

	public float xOffset() {
		return _itemInfo.xOffset();
	}

	public float yOffset() {
		return _itemInfo.yOffset();
	}
}
