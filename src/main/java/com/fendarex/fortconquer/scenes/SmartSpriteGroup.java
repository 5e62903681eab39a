package com.fendarex.fortconquer.scenes;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.sprite.BaseSprite;
import org.anddev.andengine.entity.sprite.batch.SpriteGroup;
import org.anddev.andengine.opengl.texture.ITexture;

/**
 * SpriteGroup that detaches a child from its current parent before attaching it,
 * so the same sprite is never attached twice.
 */
public class SmartSpriteGroup extends SpriteGroup {

	public SmartSpriteGroup(ITexture pTexture, int pCapacity) {
		super(pTexture, pCapacity);
	}

	@Override
	public synchronized void attachChild(final BaseSprite pBaseSprite) {
		// Detach from any current parent first, so attaching a sprite that is already attached
		// moves it here instead of leaving it under two parents.
		pBaseSprite.detachSelf();
		super.attachChild(pBaseSprite);
	}

	@Override
	public synchronized boolean attachChild(final IEntity pEntity, final int index) {
		// The same rule applies to indexed attachment.
		pEntity.detachSelf();
		return super.attachChild(pEntity, index);
	}

}
