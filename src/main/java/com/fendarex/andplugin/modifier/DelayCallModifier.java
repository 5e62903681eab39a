/*
 * Waits out its duration without touching the entity, then runs the given Runnable once when the
 * modifier finishes.
 */
package com.fendarex.andplugin.modifier;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.IEntityModifier;
import org.anddev.andengine.util.modifier.BaseDurationModifier;

public class DelayCallModifier extends BaseDurationModifier<IEntity> implements IEntityModifier {

    private final Runnable runnable;

    public DelayCallModifier(float _duration, Runnable _call) {
        super(_duration);
        mFinished = false;
        runnable = _call;
    }

    protected DelayCallModifier(final DelayCallModifier pEntityModifier) {
        super(pEntityModifier);
        // The copy shares the same Runnable instance as the source.
        runnable = pEntityModifier.runnable;
    }

    @Override
    public IEntityModifier deepCopy() throws DeepCopyNotSupportedException {
        return null;
    }

    @Override
    protected void onManagedInitialize(IEntity pItem) {

    }

    @Override
    protected void onManagedUpdate(float pSecondsElapsed, IEntity pItem) {

    }

    @Override
    protected void onModifierFinished(IEntity pItem) {
        // A null Runnable is allowed and makes this a pure delay.
        if(runnable != null) {
            runnable.run();
        }
        super.onModifierFinished(pItem);
    }
}
