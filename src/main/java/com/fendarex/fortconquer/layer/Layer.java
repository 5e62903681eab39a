package com.fendarex.fortconquer.layer;

import com.fendarex.fortconquer.scenes.SmartEntity;

import org.anddev.andengine.entity.Entity;

/**
 * Entity that can attach itself to a parent entity and defines
 * the attaching and detaching callbacks "onAttached" and "onDetached".
 */
public abstract class Layer extends SmartEntity {
	/**
	 * Adds this layer as a child of the given entity. Subclasses must implement both callbacks.
	 */
	public final void attachTo(Entity layer) {
		layer.attachChild(this);
	}
	@Override
	public abstract void onAttached();
	@Override
	public abstract void onDetached();
}
