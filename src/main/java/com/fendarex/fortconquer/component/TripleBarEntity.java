/*
 * Draws a horizontal bar from a left cap, a stretchable middle and a right cap, and animates its
 * shown length toward a target. setLength or setPercent set the target; onManagedUpdate moves
 * curLen toward it each frame and calls update to resize the middle and move the right cap. The
 * Direct setters jump at once. A task given to setPercent is posted to the update thread once the
 * bar has settled and the given delay has passed.
 */
package com.fendarex.fortconquer.component;

import com.fendarex.fortconquer.AppContext;
import com.fendarex.fortconquer.layer.Layer;

import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.opengl.texture.region.TextureRegion;

public class TripleBarEntity extends Layer
{

	/**
	 * Target length, while curLen is the length shown. length starts at 0 and curLen starts full,
	 * so an attached bar shrinks to its caps until a target is set.
	 */
	private float length;

	private float curLen;
	private float totalLen;

	private float minLen;

	private Sprite sLeft, sMiddle, sRight;

	private static final float SPEED_BASE = 6.0f;

	private static final float D2C = 0.85f;
	private final float SPEED;

	private long mMinAffectMs = 0l;
	private long mStartStamp = 0l;
	
	private Runnable mTask = null;

	public TripleBarEntity(final float x, final float y, final TextureRegion rBar, final int lenL, final int lenR)
	{

		// Cuts one region into a left slice lenL wide, a right slice lenR wide and the middle
		// between them.
		this.init(new TextureRegion(rBar.getTexture(), rBar.getTexturePositionX(), rBar.getTexturePositionY(), lenL, rBar.getHeight()), new TextureRegion(
				rBar.getTexture(), rBar.getTexturePositionX() + lenL, rBar.getTexturePositionY(), rBar.getWidth() - lenL - lenR, rBar.getHeight()),
				new TextureRegion(rBar.getTexture(), rBar.getTexturePositionX() + rBar.getWidth() - lenR, rBar.getTexturePositionY(), lenR, rBar.getHeight()));

		// Base speed here covers the whole length in 6 seconds, whereas the three-region
		// constructors use only the middle's width.
		this.SPEED = this.totalLen / TripleBarEntity.SPEED_BASE;
		this.setPosition(x, y);
	}

	public TripleBarEntity(final float x, final float y, final TextureRegion rLeft, final TextureRegion rMiddle, final TextureRegion rRight)
	{

		this.init(rLeft, rMiddle, rRight);

		this.SPEED = (this.totalLen - this.minLen) / TripleBarEntity.SPEED_BASE;

		this.setPosition(x, y);
	}

	public TripleBarEntity(final TextureRegion rBar, final int lenL, final int lenR)
	{

		this.init(new TextureRegion(rBar.getTexture(), rBar.getTexturePositionX(), rBar.getTexturePositionY(), lenL, rBar.getHeight()), new TextureRegion(
				rBar.getTexture(), rBar.getTexturePositionX() + lenL, rBar.getTexturePositionY(), rBar.getWidth() - lenL - lenR, rBar.getHeight()),
				new TextureRegion(rBar.getTexture(), rBar.getTexturePositionX() + rBar.getWidth() - lenR, rBar.getTexturePositionY(), lenR, rBar.getHeight()));

		this.SPEED = this.totalLen / TripleBarEntity.SPEED_BASE;
	}

	public TripleBarEntity(final TextureRegion rLeft, final TextureRegion rMiddle, final TextureRegion rRight)
	{

		this.init(rLeft, rMiddle, rRight);

		this.SPEED = (this.totalLen - this.minLen) / TripleBarEntity.SPEED_BASE;
	}

	private void init(final TextureRegion rLeft, final TextureRegion rMiddle, final TextureRegion rRight)
	{

		this.sLeft = new Sprite(0, 0, rLeft);
		this.sMiddle = new Sprite(rLeft.getWidth(), 0, rMiddle);
		this.sRight = new Sprite(rLeft.getWidth() + rMiddle.getWidth(), 0, rRight);

		this.minLen = rLeft.getWidth() + rRight.getWidth();
		this.totalLen = this.minLen + rMiddle.getWidth();

		this.curLen = this.totalLen;

		this.attachChild(this.sMiddle);
		this.attachChild(this.sRight);
		// Left is attached last, so it draws after the other two.
		this.attachChild(this.sLeft);
	}

	private void update()
	{

		// With caps 10 and 12 and curLen 50, mid is 28 and the right cap sits at x 38.
		float mid = this.curLen - this.sLeft.getBaseWidth() - this.sRight.getBaseWidth();
		if (mid <= 0)
		{
			mid = 0;
		}

		this.sMiddle.setWidth(mid);
		if (mid < this.sMiddle.getBaseWidth())
		{
			// Shrinking the texture width crops the middle image instead of squeezing it; above
			// the base width the full image is stretched.
			this.sMiddle.getTextureRegion().setWidth((int) mid);
		}
		else
		{
			this.sMiddle.getTextureRegion().setWidth((int) this.sMiddle.getBaseWidth());
		}

		this.sRight.setPosition(this.sLeft.getBaseWidth() + this.sMiddle.getWidth(), 0);
	}

	private float speedScale = 1.0f;
	
	public float getSpeedScale()
	{
		return this.speedScale;
	}

	@Override
	public void onAttached()
	{
		this.update();
	}

	@Override
	public void onDetached()
	{

	}

	@Override
	protected void onManagedUpdate(final float pSecondsElapsed)
	{

		// The bit comparison is exact, so the bar counts as settled only after curLen is snapped
		// to length; dir below is +1 or -1.
		if (Float.floatToIntBits(this.length) != Float.floatToIntBits(this.curLen))
		{

			final float distance = Math.abs(this.length - this.curLen);
			final float dir = (this.length - this.curLen) / distance;

			if (distance < this.SPEED * pSecondsElapsed)
			{
				this.curLen = this.length;
			}
			else
			{

				// Speed grows with the remaining distance, so the bar slows down as it approaches its target
				final float vNow = (TripleBarEntity.D2C * distance + this.SPEED) * pSecondsElapsed * this.speedScale;

				// For example, SPEED 20, distance 100, a 0.1 s frame and speedScale 1 give a step of (85
				// + 20) * 0.1 = 10.5. A step past the target snaps instead of overshooting.
				if (vNow > distance)
				{
					this.curLen = this.length;
				}
				else
				{
					this.curLen += dir * vNow;
				}
			}

			this.update();
		}
		else if(mTask!=null && (mMinAffectMs<=0 || mMinAffectMs + mStartStamp <= System.currentTimeMillis()))
		{
			AppContext.getActivity().runOnUpdateThread(mTask);
			mTask = null;
			mMinAffectMs = 0l;
		}

		super.onManagedUpdate(pSecondsElapsed);
	}

	public void setLength(final float length)
	{
		this.length = length;
	}

	public void setPercent(final float percent)
	{
		// Percent 0 to 100 maps to minLen..totalLen; with minLen 22 and totalLen 122, 50 gives 72.
		this.setLength(this.minLen + (this.totalLen - this.minLen) * percent / 100);
	}
	
	public void setPercent(final float percent,final Runnable pTask)
	{
		setPercent(percent,pTask,0l);
	}
	
	public void setPercent(final float percent,final Runnable pTask,final long minAffectMs)
	{
		// Replaces any pending task, whereas plain setPercent keeps it.
		mStartStamp = System.currentTimeMillis();
		mTask = pTask;
		mMinAffectMs = minAffectMs;
		this.setPercent(percent);
	}

	public void setPercentDirect(final float percent)
	{
		this.setLengthDirect(this.minLen + (this.totalLen - this.minLen) * percent / 100);
	}

	public void setLengthDirect(final float length)
	{
		this.length = length;
		// Setting curLen too leaves nothing to animate, so a pending task fires on the next
		// update.
		this.curLen = length;
		this.update();
	}

	public void setSpeedScale(final float speedScale)
	{
		this.speedScale = speedScale;
	}
}
