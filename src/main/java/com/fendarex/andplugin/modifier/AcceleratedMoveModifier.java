/*
 * Moves an entity in a straight line from wherever it is when the modifier starts to (toX, toY).
 * It starts at speed V and accelerates uniformly, or decelerates if V is too fast, so that it
 * covers the distance exactly at the end of the duration. onManagedInitialize captures the start
 * point and solves for the acceleration. onManagedUpdate then places the entity from the total
 * elapsed time, and onModifierFinished snaps it onto the target.
 */
package com.fendarex.andplugin.modifier;

import android.util.FloatMath;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.IEntityModifier;
import org.anddev.andengine.util.modifier.BaseDurationModifier;

public class AcceleratedMoveModifier extends BaseDurationModifier<IEntity> implements IEntityModifier {

    private float fromX;
    private float fromY;

    private float toX;
    private float toY;

    /**
     * Initial speed along the path, in distance per unit of the modifier's duration.
     */
    private float V;
    private float accelerationX;
    private float accelerationY;

    /**
     * Velocity components of V along the unit direction from start to target; set in
     * onManagedInitialize.
     */
    private float VX;
    private float VY;

    public AcceleratedMoveModifier(float _toX, float _toY, float _duration, float _V) {
        super(_duration);
        toX = _toX;
        toY = _toY;
        mFinished = false;

        V = _V;
    }

    private AcceleratedMoveModifier(AcceleratedMoveModifier other) {
        super(other);
        toX = other.toX;
        toY = other.toY;
        mFinished = false;
        V = other.V;
    }

    @Override
    public IEntityModifier deepCopy() throws DeepCopyNotSupportedException {
        return new AcceleratedMoveModifier(this);
    }

    @Override
    protected void onManagedInitialize(final IEntity pItem) {
        fromX = pItem.getX();
        fromY = pItem.getY();

        // Solve S = V*t + a*t^2/2 for a, then split speed and acceleration along the direction of travel
        float S = FloatMath.sqrt((float) (Math.pow(toX-fromX,2) + Math.pow(toY-fromY,2)));
        // Example: S = 100, V = 20 and duration 4 give a = 2*(100-80)/16 = 2.5, and 20*4 +
        // 2.5*16/2 = 100. If V*duration exceeds S, a is negative and the entity slows down.
        float a = 2 * (S - V*mDuration) / mDuration / mDuration;
        if (S == 0) {
            // Already at the target: there is no direction, so the entity stays put.
            accelerationX = accelerationY = VX = VY = 0;
            return;
        }
        // Dividing the offsets by S turns them into a unit direction, which is why S == 0 must
        // return early above.
        accelerationX = a*(toX-fromX)/S;
        accelerationY = a*(toY-fromY)/S;
        VX = V*(toX-fromX)/S;
        VY = V*(toY-fromY)/S;
    }

    @Override
    protected void onManagedUpdate(float pSecondsElapsed, IEntity pEntity) {
        // Uses the total elapsed time rather than the frame delta, so the position follows the
        // closed-form formula and does not drift over many frames.
        pEntity.setPosition(
                fromX + VX * this.getSecondsElapsed() + accelerationX * this.getSecondsElapsed() * this.getSecondsElapsed() / 2.0f,
                fromY + VY * this.getSecondsElapsed() + accelerationY * this.getSecondsElapsed() * this.getSecondsElapsed() / 2.0f);
    }

    @Override
    protected void onModifierFinished(IEntity pItem) {
        // The last update may stop short of the exact duration, so the entity is placed on the
        // target explicitly.
        pItem.setPosition(toX, toY);
        super.onModifierFinished(pItem);
    }

}
