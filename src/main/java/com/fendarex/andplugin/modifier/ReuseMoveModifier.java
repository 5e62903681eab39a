/*
 * Moves an entity at a constant speed to a target. At initialization it takes the distance from
 * the entity's position and divides it by the speed to get its own travel time. Each update then
 * interpolates linearly and finishes the modifier itself once that time has passed. reset(x, y)
 * sets a new target so the same instance can be run again.
 */
package com.fendarex.andplugin.modifier;

import android.util.FloatMath;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.IEntityModifier;
import org.anddev.andengine.util.modifier.BaseDurationModifier;

public class ReuseMoveModifier extends BaseDurationModifier<IEntity> implements IEntityModifier {
    /**
     * Passed to the base class as its duration; the travel time derived from speed is kept
     * separately in duration.
     */
    public static final float MAX_DURATION = 15.0f;

    private float fromX;
    private float fromY;

    private float toX;
    private float toY;

    private float speed;

    private float duration;

    public ReuseMoveModifier(float _toX, float _toY, float _speed) {
        super(MAX_DURATION);
        toX = _toX;
        toY = _toY;
        speed = _speed;
    }

    private ReuseMoveModifier(ReuseMoveModifier other) {
        super(other);
        toX = other.toX;
        toY = other.toX;
        speed = other.speed;
    }

    @Override
    public IEntityModifier deepCopy() throws DeepCopyNotSupportedException {
        return null;
    }

    @Override
    protected void onManagedInitialize(final IEntity pItem) {
        fromX = pItem.getX();
        fromY = pItem.getY();

        float distance = FloatMath.sqrt((float) (Math.pow(toX - fromX, 2) + Math.pow(toY - fromY, 2)));
        // Example: a distance of 50 at speed 10 gives a travel time of 5.
        duration = distance / speed;
    }

    @Override
    protected void onManagedUpdate(float pSecondsElapsed, IEntity pEntity) {
        // Past the travel time, the entity is placed on the target and the modifier is marked
        // finished here, not by the base duration.
        if (this.getSecondsElapsed() > duration) {
            pEntity.setPosition(toX, toY);
            mFinished = true;
            onModifierFinished(pEntity);
        } else {
            // Example: from 0 to 50 with duration 5 and 2 seconds elapsed gives 0 + 50*2/5 = 20.
            float posX = fromX + (toX - fromX) * this.getSecondsElapsed() / duration;
            float posY = fromY + (toY - fromY) * this.getSecondsElapsed() / duration;
            pEntity.setPosition(posX, posY);
        }
    }

    public void reset(float _x, float _y) {
        toX = _x;
        toY = _y;
        // Clears the base modifier's elapsed time after setting the new target.
        super.reset();
    }
}
