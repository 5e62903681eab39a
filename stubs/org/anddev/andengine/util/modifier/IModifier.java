// Plain stand-in for AndEngine GLES1: a time-based change applied to an item
package org.anddev.andengine.util.modifier;

public interface IModifier<T> {
	public void reset();

	public boolean isFinished();

	public boolean isRemoveWhenFinished();

	public void setRemoveWhenFinished(boolean pRemoveWhenFinished);

	public IModifier<T> deepCopy() throws DeepCopyNotSupportedException;

	public float getDuration();

	public float getSecondsElapsed();

	public float onUpdate(float pSecondsElapsed, T pItem);

	public void addModifierListener(IModifierListener<T> pModifierListener);

	public boolean removeModifierListener(IModifierListener<T> pModifierListener);

	public static interface IModifierListener<T> {
		public void onModifierStarted(IModifier<T> pModifier, T pItem);

		public void onModifierFinished(IModifier<T> pModifier, T pItem);
	}

	public static class DeepCopyNotSupportedException extends RuntimeException {
		private static final long serialVersionUID = 1L;
	}
}
