/*
 * Provides a plain entity, placed at the origin by default, whose attachChild first detaches the
 * child from its current parent. It also registers as a touch area that contains no point and
 * handles no touch.
 */
package com.fendarex.fortconquer.scenes;

import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.input.touch.TouchEvent;

public class SmartEntity extends Entity implements Scene.ITouchArea {

	public SmartEntity() {
		super(0f, 0f);
	}

	public SmartEntity(float pX, float pY) {
		super(pX, pY);
	}

	@Override
	public synchronized void attachChild(final IEntity pEntity) {
		pEntity.detachSelf();
		super.attachChild(pEntity);
	}

	@Override
	public synchronized boolean attachChild(final IEntity pEntity,
			final int pIndex) {
		pEntity.detachSelf();
		return super.attachChild(pEntity, pIndex);
	}

	@Override
	public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
			float pTouchAreaLocalX, float pTouchAreaLocalY) {

		return false;
	}

	@Override
	public boolean contains(float pX, float pY) {
		// Reports no point as inside, so hit tests against this area always fail.
		return false;
	}
}
