// Plain stand-in for AndEngine GLES1: root entity with touch areas, touch listeners and a background
package org.anddev.andengine.entity.scene;

import android.util.SparseArray;

import java.util.ArrayList;

import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.scene.background.IBackground;
import org.anddev.andengine.input.touch.TouchEvent;

public class Scene extends Entity {
	private final ArrayList<ITouchArea> mTouchAreas = new ArrayList<ITouchArea>();
	private IOnSceneTouchListener mOnSceneTouchListener;
	private IOnAreaTouchListener mOnAreaTouchListener;
	private boolean mTouchAreaBindingEnabled;
	private boolean mOnSceneTouchListenerBindingEnabled;
	private boolean mFrontToBack;
	private final SparseArray<ITouchArea> mTouchAreaBindings = new SparseArray<ITouchArea>();
	private final SparseArray<IOnSceneTouchListener> mOnSceneTouchListenerBindings = new SparseArray<IOnSceneTouchListener>();
	private IBackground mBackground;

	public Scene() {
		super(0, 0);
	}

	public IBackground getBackground() {
		return this.mBackground;
	}

	/**
	 * The background is only stored, since nothing is drawn; AndEngine draws it on every frame.
	 */
	public void setBackground(final IBackground pBackground) {
		this.mBackground = pBackground;
	}

	public ArrayList<ITouchArea> getTouchAreas() {
		return this.mTouchAreas;
	}

	public void registerTouchArea(final ITouchArea pTouchArea) {
		synchronized (this.mTouchAreas) {
			this.mTouchAreas.add(pTouchArea);
		}
	}

	public boolean unregisterTouchArea(final ITouchArea pTouchArea) {
		synchronized (this.mTouchAreas) {
			return this.mTouchAreas.remove(pTouchArea);
		}
	}

	public void clearTouchAreas() {
		synchronized (this.mTouchAreas) {
			this.mTouchAreas.clear();
		}
	}

	public void setOnSceneTouchListener(final IOnSceneTouchListener pOnSceneTouchListener) {
		this.mOnSceneTouchListener = pOnSceneTouchListener;
	}

	public void setOnAreaTouchListener(final IOnAreaTouchListener pOnAreaTouchListener) {
		this.mOnAreaTouchListener = pOnAreaTouchListener;
	}

	public void setTouchAreaBindingEnabled(final boolean pTouchAreaBindingEnabled) {
		this.mTouchAreaBindingEnabled = pTouchAreaBindingEnabled;
		if (!pTouchAreaBindingEnabled) {
			this.mTouchAreaBindings.clear();
		}
	}

	public void setOnSceneTouchListenerBindingEnabled(final boolean pOnSceneTouchListenerBindingEnabled) {
		this.mOnSceneTouchListenerBindingEnabled = pOnSceneTouchListenerBindingEnabled;
		if (!pOnSceneTouchListenerBindingEnabled) {
			this.mOnSceneTouchListenerBindings.clear();
		}
	}

	public void setOnAreaTouchTraversalFrontToBack() {
		this.mFrontToBack = true;
	}

	// Bound area and bound listener first (not for DOWN), then the areas under the point, then the scene listener.
	public boolean onSceneTouchEvent(final TouchEvent pSceneTouchEvent) {
		final int pointer = pSceneTouchEvent.getPointerID();
		final boolean down = pSceneTouchEvent.isActionDown();
		final boolean release = pSceneTouchEvent.isActionUp() || pSceneTouchEvent.isActionCancel();
		if (!down) {
			final ITouchArea boundArea = this.mTouchAreaBindingEnabled ? this.mTouchAreaBindings.get(pointer) : null;
			if (boundArea != null) {
				if (release) {
					this.mTouchAreaBindings.remove(pointer);
				}
				if (this.onAreaTouchEvent(pSceneTouchEvent, boundArea)) {
					return true;
				}
			}
			final IOnSceneTouchListener boundListener = this.mOnSceneTouchListenerBindingEnabled ? this.mOnSceneTouchListenerBindings.get(pointer) : null;
			if (boundListener != null) {
				if (release) {
					this.mOnSceneTouchListenerBindings.remove(pointer);
				}
				if (boundListener.onSceneTouchEvent(this, pSceneTouchEvent)) {
					return true;
				}
			}
		}
		final ArrayList<ITouchArea> areas;
		synchronized (this.mTouchAreas) {
			areas = new ArrayList<ITouchArea>(this.mTouchAreas);
		}
		for (int i = 0; i < areas.size(); i++) {
			final ITouchArea area = areas.get(this.mFrontToBack ? areas.size() - 1 - i : i);
			if (area.contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY()) && this.onAreaTouchEvent(pSceneTouchEvent, area)) {
				if (down && this.mTouchAreaBindingEnabled) {
					this.mTouchAreaBindings.put(pointer, area);
				}
				return true;
			}
		}
		final IOnSceneTouchListener listener = this.mOnSceneTouchListener;
		if (listener != null && listener.onSceneTouchEvent(this, pSceneTouchEvent)) {
			if (down && this.mOnSceneTouchListenerBindingEnabled) {
				this.mOnSceneTouchListenerBindings.put(pointer, listener);
			}
			return true;
		}
		return false;
	}

	private boolean onAreaTouchEvent(final TouchEvent pSceneTouchEvent, final ITouchArea pTouchArea) {
		float[] local = { pSceneTouchEvent.getX(), pSceneTouchEvent.getY() };
		if (pTouchArea instanceof IEntity) {
			local = ((IEntity) pTouchArea).convertSceneToLocalCoordinates(local[0], local[1]);
		}
		if (pTouchArea.onAreaTouched(pSceneTouchEvent, local[0], local[1])) {
			return true;
		}
		final IOnAreaTouchListener listener = this.mOnAreaTouchListener;
		return listener != null && listener.onAreaTouched(pSceneTouchEvent, pTouchArea, local[0], local[1]);
	}

	public static interface ITouchArea {
		public boolean contains(float pX, float pY);

		public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY);
	}

	public static interface IOnSceneTouchListener {
		public boolean onSceneTouchEvent(Scene pScene, TouchEvent pSceneTouchEvent);
	}

	public static interface IOnAreaTouchListener {
		public boolean onAreaTouched(TouchEvent pSceneTouchEvent, ITouchArea pTouchArea, float pTouchAreaLocalX, float pTouchAreaLocalY);
	}
}
