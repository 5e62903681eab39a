// Plain stand-in for AndEngine GLES1: something updated every engine tick
package org.anddev.andengine.engine.handler;

public interface IUpdateHandler {
	public void onUpdate(float pSecondsElapsed);

	public void reset();
}
