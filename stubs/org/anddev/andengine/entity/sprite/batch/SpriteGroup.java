// Plain stand-in for AndEngine GLES1: batch of sprites of one texture; here an ordinary parent
package org.anddev.andengine.entity.sprite.batch;

import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.sprite.BaseSprite;
import org.anddev.andengine.opengl.texture.ITexture;

public class SpriteGroup extends Entity {
	public SpriteGroup(final ITexture pTexture, final int pCapacity) {
		super(0, 0);
	}

	public void attachChild(final BaseSprite pBaseSprite) {
		super.attachChild(pBaseSprite);
	}
}
