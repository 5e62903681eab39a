// Plain stand-in for AndEngine GLES1: camera whose centre moves toward a target at a maximum speed (Zoom/BoundCamera flattened)
package org.anddev.andengine.engine.camera;

public class SmoothCamera extends Camera {
	private float mMaxVelocityX;
	private float mMaxVelocityY;
	private float mTargetCenterX;
	private float mTargetCenterY;

	public SmoothCamera(final float pX, final float pY, final float pWidth, final float pHeight, final float pMaxVelocityX, final float pMaxVelocityY, final float pMaxZoomFactorChange) {
		// pMaxZoomFactorChange is ignored and no zoom is kept, whereas AndEngine's SmoothCamera
		// also eases its zoom factor at that rate.
		super(pX, pY, pWidth, pHeight);
		this.mMaxVelocityX = pMaxVelocityX;
		this.mMaxVelocityY = pMaxVelocityY;
		this.mTargetCenterX = pX + pWidth * 0.5f;
		this.mTargetCenterY = pY + pHeight * 0.5f;
	}

	public void setMaxVelocity(final float pMaxVelocityX, final float pMaxVelocityY) {
		this.mMaxVelocityX = pMaxVelocityX;
		this.mMaxVelocityY = pMaxVelocityY;
	}

	// Sets the target only; onUpdate moves toward it.
	@Override
	public void setCenter(final float pCenterX, final float pCenterY) {
		this.mTargetCenterX = pCenterX;
		this.mTargetCenterY = pCenterY;
	}

	public void setCenterDirect(final float pCenterX, final float pCenterY) {
		super.setCenter(pCenterX, pCenterY);
		this.mTargetCenterX = pCenterX;
		this.mTargetCenterY = pCenterY;
	}

	@Override
	public void onUpdate(final float pSecondsElapsed) {
		super.onUpdate(pSecondsElapsed);
		final float dX = step(this.mTargetCenterX - this.getCenterX(), this.mMaxVelocityX * pSecondsElapsed);
		final float dY = step(this.mTargetCenterY - this.getCenterY(), this.mMaxVelocityY * pSecondsElapsed);
		if (dX != 0 || dY != 0) {
			super.setCenter(this.getCenterX() + dX, this.getCenterY() + dY);
		}
	}

	private static float step(final float pDistance, final float pMax) {
		return Math.max(-pMax, Math.min(pMax, pDistance));
	}
}
