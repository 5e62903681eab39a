/*
 * Turns the composed sprite into a two-state touch button that swaps between a released and a
 * pressed tile and runs a Runnable on click. onAreaTouched drives it all, with grabbed as the
 * shared state. A down event shows the pressed tile and sets grabbed. Moves show pressed or
 * released depending on whether the touch is inside contains. An up event restores the released
 * tile and calls onClick only if it lands inside after a down on this button.
 */
package com.fendarex.andplugin;

import org.anddev.andengine.input.touch.TouchEvent;

public class ComposedAnimatedButton extends ComposedAnimatedSprite
{
	// ===========================================================
	// Fields
	// ===========================================================

	private int areaExtend = 0;

	/**
	 * When false, onPressDown and onPressUp leave the current tile unchanged.
	 */
	private boolean enableAnimated = true;

	private boolean enableTask = true;

	/**
	 * Set on touch down and cleared on touch up; a release only counts as a click if this button
	 * received the down first.
	 */
	private boolean grabbed = false;
	
	/**
	 * Tile shown when not pressed; the pressed tile is (1 - offTileIndex) % 2, so 0 gives released
	 * 0 and pressed 1, and 1 gives released 1 and pressed 0.
	 */
	private int offTileIndex = 0;

	private Runnable clickTask;
	// ===========================================================
	// Constructors
	// ===========================================================

	public ComposedAnimatedButton(float pX, float pY, PlistComposedTextureRegion pTiledTextureRegion)
	{
		super(pX, pY, pTiledTextureRegion);
	}

	public ComposedAnimatedButton(float pX, float pY, PlistComposedTextureRegion pTiledTextureRegion, Runnable clickTask)
	{
		super(pX, pY, pTiledTextureRegion);
		this.clickTask = clickTask;
	}

	// ===========================================================
	// Getter & Setter
	// ===========================================================

	@Override
	public boolean contains(float pX, float pY)
	{
		// The touch area is enlarged by areaExtend on every side
		return super.contains(pX, pY)
				|| !(
						(pX <= getX() - areaExtend)
						|| (pX >= getX() + getWidth() + areaExtend)
						|| (pY <= getY() - areaExtend)
						|| (pY >= getY() + getHeight() + areaExtend));
	}

	public int getAreaExtend()
	{
		return areaExtend;
	}

	public Runnable getClickTask()
	{
		return clickTask;
	}

	
	public int getOffTileIndex()
	{
		return offTileIndex;
	}

	public boolean isEnableAnimated()
	{
		return enableAnimated;
	}

	public boolean isEnableTask()
	{
		return enableTask;
	}

	/**
	 * Always returns true, so the touch is consumed. A move never clears grabbed, so dragging out
	 * and back in still clicks if released inside.
	 */
	@Override
	public final boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY)
	{
		final float touchX = pSceneTouchEvent.getX();
		final float touchY = pSceneTouchEvent.getY();

		if (pSceneTouchEvent.isActionDown())
		{
			onPressDown();
			grabbed = true;
		}
		else if (pSceneTouchEvent.isActionUp())
		{
			onPressUp();
			if ((  this.contains(touchX, touchY) ) && grabbed )
			{
				onClick();
			}
			grabbed = false;
		}
		else if (pSceneTouchEvent.isActionMove())
		{
			if (this.contains(touchX, touchY))
			{
				onPressDown();
			}
			else
			{
				onPressUp();
			}
		}

		return true;
	}

	public void onClick()
	{
		if (clickTask != null && enableTask)
			clickTask.run();
	}

	public void onPressDown()
	{
		
		if (enableAnimated)
			setCurrentTileIndex((1 - offTileIndex) % 2);
	}

	public void onPressUp()
	{
		
		if (enableAnimated)
			setCurrentTileIndex((offTileIndex) % 2);
	}

	public void setAreaExtend(int areaExtend)
	{
		this.areaExtend = areaExtend;
	}

	public void setClickTask(Runnable clickTask)
	{
		this.clickTask = clickTask;
	}

	public void setEnableAnimated(boolean enableAnimated)
	{
		this.enableAnimated = enableAnimated;
	}

	public void setEnableTask(boolean enableTask)
	{
		this.enableTask = enableTask;
	}

	
	public void setOffTileIndex(int offTileIndex)
	{
		this.offTileIndex = offTileIndex;
	}

}
