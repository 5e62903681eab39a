/*
 * Builds AndEngine sprites at the given position shifted by the region's trim offset, so a trimmed
 * frame lands where its untrimmed image would have drawn.
 */
package com.fendarex.andplugin;

import org.anddev.andengine.entity.sprite.AnimatedSprite;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.sprite.TiledSprite;

public class PlistSpriteFactory {
	public static Sprite sprite(float x, float y, PlistTextureRegion region) {
		return new Sprite(x + region.xOffset(), y + region.yOffset(), region);
	}

	public static AnimatedSprite animatedSprite(float x, float y, PlistTiledTextureRegion region) {
		return new AnimatedSprite(x + region.xOffset(), y + region.yOffset(), region);
	}
	
	public static TiledSprite tiledSprite(float x, float y, PlistTiledTextureRegion region) {
		return new TiledSprite(x + region.xOffset(), y + region.yOffset(), region);
	}
}
