/*
 * Pans a camera's center linearly from its current center to (toX, toY) over the duration. The
 * entity the modifier is attached to serves only as the host and is never moved; the Camera is
 * held by reference. The start center read in the constructor is read again in
 * onManagedInitialize, so the pan starts from where the camera is when the modifier first runs.
 */
package com.fendarex.andplugin.modifier;

import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.IEntityModifier;
import org.anddev.andengine.util.modifier.BaseDurationModifier;

public class CameraCenterModifier extends BaseDurationModifier<IEntity> implements IEntityModifier {
    private final float toX;
    private final float toY;
    private float initX;
    private float initY;
    private final Camera camera;

    public CameraCenterModifier(final float pDuration, final Camera camera, final float toX, final float toY) {
        super(pDuration);
        this.camera = camera;
        this.initX = camera.getCenterX();
        this.initY = camera.getCenterY();
        this.toX = toX;
        this.toY = toY;
        this.mFinished = false;
    }

    protected CameraCenterModifier(final CameraCenterModifier pEntityModifier) {
        super(pEntityModifier);
        // The copy shares the same Camera instance as the source.
        this.camera = pEntityModifier.camera;
        this.initX = pEntityModifier.initX;
        this.initY = pEntityModifier.initY;
        this.toX = pEntityModifier.toX;
        this.toY = pEntityModifier.toY;
        this.mFinished = false;
    }

    @Override
    public IEntityModifier deepCopy() throws DeepCopyNotSupportedException {
        return new CameraCenterModifier(this);
    }

    @Override
    protected void onManagedInitialize(final IEntity pItem) {
        this.initX = camera.getCenterX();
        this.initY = camera.getCenterY();
    }

    @Override
    protected void onManagedUpdate(final float pSecondsElapsed, final IEntity pItem) {
        // Example: initX 0, toX 100, duration 2 and 0.5 seconds elapsed give 0 + 100*0.5/2 = 25.
        final float centerX = this.initX + ((this.toX - this.initX) * this.getSecondsElapsed() / this.mDuration);
        final float centerY = this.initY + ((this.toY - this.initY) * this.getSecondsElapsed() / this.mDuration);
        camera.setCenter(centerX, centerY);
    }

    @Override
    public void onModifierFinished(IEntity pItem) {
        // Sets the exact target, because the last interpolated frame may stop short of it.
        camera.setCenter(toX, toY);
        super.onModifierFinished(pItem);
    }

}
