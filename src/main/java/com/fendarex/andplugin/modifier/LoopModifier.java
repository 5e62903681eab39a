/*
 * Repeats a sub-modifier a set number of times, or endlessly with CONTINUOUS. Each update is
 * forwarded to the sub-modifier. When the sub-modifier reports finished, it is reset and one more
 * loop is counted, so the same instance runs again on the next update. Listener registration and
 * setRemoveWhenFinished are ignored.
 */
package com.fendarex.andplugin.modifier;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.IEntityModifier;

public class LoopModifier implements IEntityModifier {

    private IEntityModifier subModifier;
    private int loopCount = 0;
    private int totalCount = 0;
    private float secondsElapsed = 0.0f;
    /**
     * A totalCount value that makes isFinished never true.
     */
    public static final int CONTINUOUS = -1;

    public LoopModifier(IEntityModifier _modifier, int _count) {
        subModifier = _modifier;
        totalCount = _count;
    }

    @Override
    public IEntityModifier deepCopy()
            throws DeepCopyNotSupportedException {
        return null;
    }

    @Override
    public float getDuration() {
        return 1;
    }

    @Override
    public float getSecondsElapsed() {
        return secondsElapsed;
    }

    @Override
    public boolean isFinished() {
        // Example: totalCount 3 finishes after the third completed pass, while totalCount 0 is
        // finished from the start. With -1 the first test always holds, but the second test rules
        // it out.
        return loopCount >= totalCount && totalCount != CONTINUOUS;
    }

    @Override
    public boolean isRemoveWhenFinished() {
        return true;
    }

    @Override
    public float onUpdate(float pSecondsElapsed, IEntity pItem) {
        float res = 0.0f;
        if (!isFinished()) {

            res = subModifier.onUpdate(pSecondsElapsed, pItem);
            if (subModifier.isFinished()) {
                // The reset happens after the pass reports finished, so the next pass begins on
                // the following update.
                subModifier.reset();
                loopCount++;
            }
            // Accumulates across all passes and is cleared only by reset.
            secondsElapsed += pSecondsElapsed;
        }
        return res;
    }

    @Override
    public void reset() {
        secondsElapsed = 0.0f;
        loopCount = 0;
        // Resetting the loop also restarts the current pass of the sub-modifier.
        subModifier.reset();
    }

    @Override
    public void addModifierListener(IModifierListener<IEntity> pEntityModifierListener) {

    }

    @Override
    public boolean removeModifierListener(IModifierListener<IEntity> pEntityModifierListener) {
        return true;
    }

    @Override
    public void setRemoveWhenFinished(boolean pRemoveWhenFinished) {

    }

}
