// Plain stand-in for AndEngine GLES1: entity with a size that can be touched
package org.anddev.andengine.entity.shape;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.scene.Scene.ITouchArea;

public interface IShape extends IEntity, ITouchArea {
	public boolean isCullingEnabled();

	public void setCullingEnabled(boolean pCullingEnabled);

	public float getWidth();

	public float getHeight();

	public float getBaseWidth();

	public float getBaseHeight();

	public float getWidthScaled();

	public float getHeightScaled();

	public boolean collidesWith(IShape pOtherShape);

	public void setBlendFunction(int pSourceBlendFunction, int pDestinationBlendFunction);
}
