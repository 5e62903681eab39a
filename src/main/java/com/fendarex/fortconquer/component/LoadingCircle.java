/*
 * Shows count copies of one point texture on a circle and fades them by index so the brightest
 * point seems to travel around the ring. animate arms a per-frame countdown in onManagedUpdate
 * that calls next once per frameTime, and stopAnimate halts it.
 */
package com.fendarex.fortconquer.component;

import javax.microedition.khronos.opengles.GL10;

import com.fendarex.fortconquer.layer.Layer;

import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.opengl.texture.region.TextureRegion;

public class LoadingCircle extends Layer
{
	public final int count;

	protected final Sprite[] sprites;

	private int curIndex;

	private float curFrameLeft;
	private float frameTime;

	private boolean inAnimation = false;

	public LoadingCircle(final int px, final int py, final TextureRegion rPoint, final int radius, final int count)
	{

		this.count = count;

		this.sprites = new Sprite[count];

		// Subtracting half the point size puts each sprite's center, not its corner, on the circle
		// around (px + radius, py + radius).
		final int centerX = px + radius - rPoint.getWidth() / 2;
		final int centerY = py + radius - rPoint.getHeight() / 2;

		this.curIndex = 0;

		// Points are laid out evenly on the circle, clockwise
		for (int k = 0; k < this.sprites.length; k++)
		{
			this.sprites[k] = new Sprite(centerX + (float) Math.cos(-2 * Math.PI / count * k) * radius,
					centerY + (float) Math.sin(-2 * Math.PI / count * k) * radius, rPoint);
			this.attachChild(this.sprites[k]);

			this.sprites[k].setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_DST_ALPHA);
		}

		updateAlpha();

	}

	private void updateAlpha()
	{
		for (int i = 0; i < this.sprites.length; i++)
		{
			// Sprite i gets alpha (count - (curIndex + i) % count) / count; with count 8 and
			// curIndex 0, sprite 0 is 1.0 and sprite 7 is 1/8, and after one next sprite 7 becomes
			// 1.0.
			this.sprites[i].setAlpha(1.0f * (count - (curIndex + i) % count) / count);
		}
	}

	public void animate(final float frameTime)
	{
		this.frameTime = frameTime;
		this.curFrameLeft = frameTime;

		this.inAnimation = true;
	}

	public void next()
	{
		this.curIndex++;
		updateAlpha();
	}

	@Override
	public void onAttached()
	{

	}

	@Override
	public void onDetached()
	{

	}

	@Override
	protected void onManagedUpdate(final float secondsElapsed)
	{

		if (this.inAnimation)
		{
			this.curFrameLeft -= secondsElapsed;

			if (this.curFrameLeft <= 0)
			{
				// Carrying the overshoot instead of resetting keeps the average rate at one step
				// per frameTime.
				this.curFrameLeft += this.frameTime;
				this.next();
			}
		}

		super.onManagedUpdate(secondsElapsed);
	}

	public void stopAnimate()
	{
		this.inAnimation = false;
	}
}
