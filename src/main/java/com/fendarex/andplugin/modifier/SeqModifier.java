/*
 * Runs a list of sub-modifiers one after another on the same entity. Each update goes only to the
 * sub-modifier at currentIndex. The index moves on once that sub-modifier reports finished, so the
 * next one starts on the following update. The sequence is finished when the index passes the end,
 * which means an empty list is finished from the start. Listener registration and
 * setRemoveWhenFinished are ignored.
 */
package com.fendarex.andplugin.modifier;

import java.util.ArrayList;
import java.util.List;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.IEntityModifier;

public class SeqModifier implements IEntityModifier {

    private int currentIndex = 0;
    private float secondsElapsed = 0.0f;
    private List<IEntityModifier> subModifiers;

    public SeqModifier(List<IEntityModifier> _modifiers) {
        // Keeps the caller's list itself, so changes the caller makes to it later affect the
        // sequence.
        subModifiers = _modifiers;
    }

    public SeqModifier(IEntityModifier[] _modifiers) {
        // The array form copies the elements into a new list of its own.
        subModifiers = new ArrayList<IEntityModifier>();
        for(int i = 0; i < _modifiers.length; i++) {
            subModifiers.add(_modifiers[i]);
        }
    }

    @Override
    public IEntityModifier deepCopy()
            throws DeepCopyNotSupportedException {
        return null;
    }

    @Override
    public float getDuration() {
        return 0;
    }


    @Override
    public float getSecondsElapsed() {
        return secondsElapsed;
    }

    @Override
    public boolean isFinished() {
        return currentIndex >= subModifiers.size();
    }

    @Override
    public boolean isRemoveWhenFinished() {
        return true;
    }

    @Override
    public float onUpdate(float pSecondsElapsed, IEntity pItem) {
        float res = 0.0f;
        if (!isFinished()) {
            // Example: with three sub-modifiers and the first finishing on this update,
            // currentIndex becomes 1. The second sub-modifier gets its first update on the next
            // call.
            res = subModifiers.get(currentIndex).onUpdate(pSecondsElapsed, pItem);
            if (subModifiers.get(currentIndex).isFinished()) {
                currentIndex++;
            }
            // Counts the total time across the whole sequence and is cleared only by reset.
            secondsElapsed += pSecondsElapsed;
        }
        return res;
    }

    @Override
    public void reset() {
        currentIndex = 0;
        secondsElapsed = 0.0f;
        // Every sub-modifier is reset, not just those already run, so the sequence can be replayed
        // from the start.
        for (int i = 0; i < subModifiers.size(); i++) {
            subModifiers.get(i).reset();
        }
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
