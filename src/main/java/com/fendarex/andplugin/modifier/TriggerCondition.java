package com.fendarex.andplugin.modifier;

/**
 * A polled predicate; TriggerModifier runs its task when this returns true.
 */
public interface TriggerCondition {
    public boolean satisfied();
}
