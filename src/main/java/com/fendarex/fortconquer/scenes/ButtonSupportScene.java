/*
 * Base scene that checks touch areas front to back, enables touch binding, and registers itself as
 * a scene touch listener that consumes every touch.
 */
package com.fendarex.fortconquer.scenes;

import com.fendarex.fortconquer.GameActivity;

import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.input.touch.TouchEvent;

public abstract class ButtonSupportScene extends SmartScene implements Scene.IOnSceneTouchListener {
	protected ButtonSupportScene(GameActivity gameActivity) {
		super(gameActivity);
		this.setOnAreaTouchTraversalFrontToBack();
		this.setTouchAreaBindingEnabled(true);
		this.setOnSceneTouchListenerBindingEnabled(true);
	}
	
	@Override
	public boolean onSceneTouchEvent(Scene pScene, TouchEvent pSceneTouchEvent) {
		// Returning true marks every scene touch as handled.
		return true;
	}
	
	@Override
	protected void registerHandlers() {
		this.setOnSceneTouchListener(this);
	}
}
