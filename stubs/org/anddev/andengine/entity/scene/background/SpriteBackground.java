// Plain stand-in for AndEngine GLES1: background showing a sprite (nothing is drawn)
package org.anddev.andengine.entity.scene.background;

import org.anddev.andengine.entity.sprite.BaseSprite;

public class SpriteBackground implements IBackground {
	private final BaseSprite mSprite;

	public SpriteBackground(final BaseSprite pSprite) {
		this.mSprite = pSprite;
	}

	public BaseSprite getSprite() {
		return this.mSprite;
	}
}
