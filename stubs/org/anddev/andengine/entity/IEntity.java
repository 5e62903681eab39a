// Plain stand-in for AndEngine GLES1: node of the entity tree
package org.anddev.andengine.entity;

import org.anddev.andengine.engine.handler.IUpdateHandler;
import org.anddev.andengine.entity.modifier.IEntityModifier;

/**
 * Declares the entity-tree contract the modifiers and shapes work against: position, visibility,
 * z-order, colour and alpha, rotation and scale around their centres, parent and child links,
 * modifier and update-handler registration, and conversion between local and scene coordinates.
 */
public interface IEntity extends IUpdateHandler {
	public float getX();

	public float getY();

	public void setPosition(float pX, float pY);

	public void setPosition(IEntity pOtherEntity);

	public float getInitialX();

	public float getInitialY();

	public boolean isVisible();

	public void setVisible(boolean pVisible);

	public boolean isIgnoreUpdate();

	public void setIgnoreUpdate(boolean pIgnoreUpdate);

	public int getZIndex();

	public void setZIndex(int pZIndex);

	public float getAlpha();

	public void setAlpha(float pAlpha);

	public float getRed();

	public float getGreen();

	public float getBlue();

	public void setColor(float pRed, float pGreen, float pBlue);

	public void setColor(float pRed, float pGreen, float pBlue, float pAlpha);

	public float getRotation();

	public void setRotation(float pRotation);

	public float getRotationCenterX();

	public float getRotationCenterY();

	public void setRotationCenter(float pRotationCenterX, float pRotationCenterY);

	public void setRotationCenterX(float pRotationCenterX);

	public void setRotationCenterY(float pRotationCenterY);

	public float getScaleX();

	public float getScaleY();

	public void setScale(float pScale);

	public void setScale(float pScaleX, float pScaleY);

	public void setScaleX(float pScaleX);

	public void setScaleY(float pScaleY);

	public float getScaleCenterX();

	public float getScaleCenterY();

	public void setScaleCenter(float pScaleCenterX, float pScaleCenterY);

	public void setScaleCenterX(float pScaleCenterX);

	public void setScaleCenterY(float pScaleCenterY);

	public boolean hasParent();

	public IEntity getParent();

	public void setParent(IEntity pEntity);

	public void attachChild(IEntity pEntity);

	public boolean attachChild(IEntity pEntity, int pIndex);

	public boolean detachSelf();

	public boolean detachChild(IEntity pEntity);

	public void detachChildren();

	public int getChildCount();

	public IEntity getChild(int pIndex);

	public boolean setChildIndex(IEntity pEntity, int pIndex);

	public void sortChildren();

	public void onAttached();

	public void onDetached();

	public void registerEntityModifier(IEntityModifier pEntityModifier);

	public boolean unregisterEntityModifier(IEntityModifier pEntityModifier);

	public void clearEntityModifiers();

	public void registerUpdateHandler(IUpdateHandler pUpdateHandler);

	public boolean unregisterUpdateHandler(IUpdateHandler pUpdateHandler);

	public float[] convertLocalToSceneCoordinates(float pX, float pY);

	public float[] convertSceneToLocalCoordinates(float pX, float pY);
}
