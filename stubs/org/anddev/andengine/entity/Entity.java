// Plain stand-in for AndEngine GLES1: entity with transform, colour, children, modifiers and update handlers
package org.anddev.andengine.entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import javax.microedition.khronos.opengles.GL10;

import org.anddev.andengine.engine.handler.IUpdateHandler;
import org.anddev.andengine.entity.modifier.IEntityModifier;

public class Entity implements IEntity {
	protected float mX;
	protected float mY;
	private final float mInitialX;
	private final float mInitialY;
	protected boolean mVisible = true;
	protected boolean mIgnoreUpdate;
	protected int mZIndex;
	protected float mRed = 1;
	protected float mGreen = 1;
	protected float mBlue = 1;
	protected float mAlpha = 1;
	protected float mRotation;
	protected float mRotationCenterX;
	protected float mRotationCenterY;
	protected float mScaleX = 1;
	protected float mScaleY = 1;
	protected float mScaleCenterX;
	protected float mScaleCenterY;
	protected IEntity mParent;
	private final ArrayList<IEntity> mChildren = new ArrayList<IEntity>();
	private final ArrayList<IEntityModifier> mEntityModifiers = new ArrayList<IEntityModifier>();
	private final ArrayList<IUpdateHandler> mUpdateHandlers = new ArrayList<IUpdateHandler>();

	public Entity(final float pX, final float pY) {
		this.mInitialX = this.mX = pX;
		this.mInitialY = this.mY = pY;
	}

	public float getX() {
		return this.mX;
	}

	public float getY() {
		return this.mY;
	}

	public void setPosition(final float pX, final float pY) {
		this.mX = pX;
		this.mY = pY;
	}

	public void setPosition(final IEntity pOtherEntity) {
		this.setPosition(pOtherEntity.getX(), pOtherEntity.getY());
	}

	public float getInitialX() {
		return this.mInitialX;
	}

	public float getInitialY() {
		return this.mInitialY;
	}

	public boolean isVisible() {
		return this.mVisible;
	}

	public void setVisible(final boolean pVisible) {
		this.mVisible = pVisible;
	}

	public boolean isIgnoreUpdate() {
		return this.mIgnoreUpdate;
	}

	public void setIgnoreUpdate(final boolean pIgnoreUpdate) {
		this.mIgnoreUpdate = pIgnoreUpdate;
	}

	public int getZIndex() {
		return this.mZIndex;
	}

	public void setZIndex(final int pZIndex) {
		this.mZIndex = pZIndex;
	}

	public float getAlpha() {
		return this.mAlpha;
	}

	public void setAlpha(final float pAlpha) {
		this.mAlpha = pAlpha;
	}

	public float getRed() {
		return this.mRed;
	}

	public float getGreen() {
		return this.mGreen;
	}

	public float getBlue() {
		return this.mBlue;
	}

	public void setColor(final float pRed, final float pGreen, final float pBlue) {
		this.mRed = pRed;
		this.mGreen = pGreen;
		this.mBlue = pBlue;
	}

	public void setColor(final float pRed, final float pGreen, final float pBlue, final float pAlpha) {
		this.mRed = pRed;
		this.mGreen = pGreen;
		this.mBlue = pBlue;
		this.mAlpha = pAlpha;
	}

	public float getRotation() {
		return this.mRotation;
	}

	public void setRotation(final float pRotation) {
		this.mRotation = pRotation;
	}

	public float getRotationCenterX() {
		return this.mRotationCenterX;
	}

	public float getRotationCenterY() {
		return this.mRotationCenterY;
	}

	public void setRotationCenter(final float pRotationCenterX, final float pRotationCenterY) {
		this.mRotationCenterX = pRotationCenterX;
		this.mRotationCenterY = pRotationCenterY;
	}

	public void setRotationCenterX(final float pRotationCenterX) {
		this.mRotationCenterX = pRotationCenterX;
	}

	public void setRotationCenterY(final float pRotationCenterY) {
		this.mRotationCenterY = pRotationCenterY;
	}

	public float getScaleX() {
		return this.mScaleX;
	}

	public float getScaleY() {
		return this.mScaleY;
	}

	public void setScale(final float pScale) {
		this.mScaleX = pScale;
		this.mScaleY = pScale;
	}

	public void setScale(final float pScaleX, final float pScaleY) {
		this.mScaleX = pScaleX;
		this.mScaleY = pScaleY;
	}

	public void setScaleX(final float pScaleX) {
		this.mScaleX = pScaleX;
	}

	public void setScaleY(final float pScaleY) {
		this.mScaleY = pScaleY;
	}

	public float getScaleCenterX() {
		return this.mScaleCenterX;
	}

	public float getScaleCenterY() {
		return this.mScaleCenterY;
	}

	public void setScaleCenter(final float pScaleCenterX, final float pScaleCenterY) {
		this.mScaleCenterX = pScaleCenterX;
		this.mScaleCenterY = pScaleCenterY;
	}

	public void setScaleCenterX(final float pScaleCenterX) {
		this.mScaleCenterX = pScaleCenterX;
	}

	public void setScaleCenterY(final float pScaleCenterY) {
		this.mScaleCenterY = pScaleCenterY;
	}

	public boolean hasParent() {
		return this.mParent != null;
	}

	public IEntity getParent() {
		return this.mParent;
	}

	public void setParent(final IEntity pEntity) {
		this.mParent = pEntity;
	}

	public void attachChild(final IEntity pEntity) {
		this.add(pEntity, Integer.MAX_VALUE);
	}

	public boolean attachChild(final IEntity pEntity, final int pIndex) {
		return this.add(pEntity, pIndex);
	}

	private boolean add(final IEntity pEntity, final int pIndex) {
		if (pEntity.hasParent()) {
			throw new IllegalStateException("pEntity already has a parent!");
		}
		synchronized (this.mChildren) {
			this.mChildren.add(Math.max(0, Math.min(pIndex, this.mChildren.size())), pEntity);
		}
		pEntity.setParent(this);
		pEntity.onAttached();
		return true;
	}

	public boolean detachSelf() {
		return this.mParent != null && this.mParent.detachChild(this);
	}

	public boolean detachChild(final IEntity pEntity) {
		synchronized (this.mChildren) {
			if (!this.mChildren.remove(pEntity)) {
				return false;
			}
		}
		pEntity.setParent(null);
		pEntity.onDetached();
		return true;
	}

	public void detachChildren() {
		final ArrayList<IEntity> children;
		synchronized (this.mChildren) {
			children = new ArrayList<IEntity>(this.mChildren);
			this.mChildren.clear();
		}
		for (final IEntity child : children) {
			child.setParent(null);
			child.onDetached();
		}
	}

	public int getChildCount() {
		return this.mChildren.size();
	}

	public IEntity getChild(final int pIndex) {
		return this.mChildren.get(pIndex);
	}

	public boolean setChildIndex(final IEntity pEntity, final int pIndex) {
		synchronized (this.mChildren) {
			if (!this.mChildren.remove(pEntity)) {
				return false;
			}
			this.mChildren.add(Math.max(0, Math.min(pIndex, this.mChildren.size())), pEntity);
		}
		return true;
	}

	public void sortChildren() {
		synchronized (this.mChildren) {
			Collections.sort(this.mChildren, new Comparator<IEntity>() {
				public int compare(final IEntity pA, final IEntity pB) {
					return pA.getZIndex() - pB.getZIndex();
				}
			});
		}
	}

	public void onAttached() {
	}

	public void onDetached() {
	}

	public void registerEntityModifier(final IEntityModifier pEntityModifier) {
		synchronized (this.mEntityModifiers) {
			this.mEntityModifiers.add(pEntityModifier);
		}
	}

	public boolean unregisterEntityModifier(final IEntityModifier pEntityModifier) {
		synchronized (this.mEntityModifiers) {
			return this.mEntityModifiers.remove(pEntityModifier);
		}
	}

	public void clearEntityModifiers() {
		synchronized (this.mEntityModifiers) {
			this.mEntityModifiers.clear();
		}
	}

	public void registerUpdateHandler(final IUpdateHandler pUpdateHandler) {
		synchronized (this.mUpdateHandlers) {
			this.mUpdateHandlers.add(pUpdateHandler);
		}
	}

	public boolean unregisterUpdateHandler(final IUpdateHandler pUpdateHandler) {
		synchronized (this.mUpdateHandlers) {
			return this.mUpdateHandlers.remove(pUpdateHandler);
		}
	}

	public void onUpdate(final float pSecondsElapsed) {
		if (!this.mIgnoreUpdate) {
			this.onManagedUpdate(pSecondsElapsed);
		}
	}

	// Modifiers, then update handlers, then children; each list may change while it runs.
	protected void onManagedUpdate(final float pSecondsElapsed) {
		final IEntityModifier[] modifiers;
		synchronized (this.mEntityModifiers) {
			modifiers = this.mEntityModifiers.toArray(new IEntityModifier[this.mEntityModifiers.size()]);
		}
		for (final IEntityModifier modifier : modifiers) {
			synchronized (this.mEntityModifiers) {
				if (!this.mEntityModifiers.contains(modifier)) {
					continue;
				}
			}
			modifier.onUpdate(pSecondsElapsed, this);
			if (modifier.isFinished() && modifier.isRemoveWhenFinished()) {
				this.unregisterEntityModifier(modifier);
			}
		}
		final IUpdateHandler[] handlers;
		synchronized (this.mUpdateHandlers) {
			handlers = this.mUpdateHandlers.toArray(new IUpdateHandler[this.mUpdateHandlers.size()]);
		}
		for (final IUpdateHandler handler : handlers) {
			synchronized (this.mUpdateHandlers) {
				if (!this.mUpdateHandlers.contains(handler)) {
					continue;
				}
			}
			handler.onUpdate(pSecondsElapsed);
		}
		final IEntity[] children;
		synchronized (this.mChildren) {
			children = this.mChildren.toArray(new IEntity[this.mChildren.size()]);
		}
		for (final IEntity child : children) {
			if (child.getParent() == this) {
				child.onUpdate(pSecondsElapsed);
			}
		}
	}

	// Restores the initial transform, colour and visibility and rewinds the modifiers; never called by the engine.
	public void reset() {
		// Children are not reset here, whereas AndEngine's Entity.reset also resets each child.
		this.mX = this.mInitialX;
		this.mY = this.mInitialY;
		this.mVisible = true;
		this.mIgnoreUpdate = false;
		this.mRed = this.mGreen = this.mBlue = this.mAlpha = 1;
		this.mRotation = 0;
		this.mScaleX = this.mScaleY = 1;
		synchronized (this.mEntityModifiers) {
			for (final IEntityModifier modifier : this.mEntityModifiers) {
				modifier.reset();
			}
		}
	}

	// A draw hook: nothing is drawn.
	protected void applyRotation(final GL10 pGL) {
	}

	public float[] convertLocalToSceneCoordinates(final float pX, final float pY) {
		float x = (pX - this.mScaleCenterX) * this.mScaleX + this.mScaleCenterX - this.mRotationCenterX;
		float y = (pY - this.mScaleCenterY) * this.mScaleY + this.mScaleCenterY - this.mRotationCenterY;
		final double a = Math.toRadians(this.mRotation);
		final float cos = (float) Math.cos(a);
		final float sin = (float) Math.sin(a);
		// Each call returns a new array here, whereas AndEngine hands back one shared array that
		// the next conversion overwrites.
		final float[] point = { x * cos - y * sin + this.mRotationCenterX + this.mX, x * sin + y * cos + this.mRotationCenterY + this.mY };
		return this.mParent == null ? point : this.mParent.convertLocalToSceneCoordinates(point[0], point[1]);
	}

	public float[] convertSceneToLocalCoordinates(final float pX, final float pY) {
		// This path also gives a fresh array per call, where AndEngine reuses a shared one.
		final float[] point = this.mParent == null ? new float[] { pX, pY } : this.mParent.convertSceneToLocalCoordinates(pX, pY);
		final float x = point[0] - this.mX - this.mRotationCenterX;
		final float y = point[1] - this.mY - this.mRotationCenterY;
		final double a = Math.toRadians(-this.mRotation);
		final float cos = (float) Math.cos(a);
		final float sin = (float) Math.sin(a);
		point[0] = (x * cos - y * sin + this.mRotationCenterX - this.mScaleCenterX) / this.mScaleX + this.mScaleCenterX;
		point[1] = (x * sin + y * cos + this.mRotationCenterY - this.mScaleCenterY) / this.mScaleY + this.mScaleCenterY;
		return point;
	}
}
