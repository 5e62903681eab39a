/*
 * Checks a TriggerCondition on every update. The first time the condition holds, it runs the task
 * and marks itself finished. The duration is passed to the base modifier, while the condition and
 * the Runnable are shared by reference with any copy.
 */
package com.fendarex.andplugin.modifier;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.IEntityModifier;
import org.anddev.andengine.util.modifier.BaseDurationModifier;

public class TriggerModifier extends BaseDurationModifier<IEntity> implements IEntityModifier {

    protected final TriggerCondition cond;
    private final Runnable task;

    public TriggerModifier(final float pDuration, final TriggerCondition cond, final Runnable pCall) {
        super(pDuration);
        this.cond = cond;
        this.task = pCall;
        this.mFinished = false;
    }

    protected TriggerModifier(final TriggerModifier pEntityModifier) {
        super(pEntityModifier);
        this.cond = pEntityModifier.cond;
        this.task = pEntityModifier.task;
        this.mFinished = false;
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
        // The mFinished check keeps the task from running again if the condition stays true on
        // later updates.
        if(cond.satisfied()&&!mFinished){
            task.run();
            mFinished = true;
        }
    }

    @Override
    public void reset() {
        super.reset();
    }
    
}
