/*
 * Turns touch drags into horizontal inertial scrolling of this entity, with friction and an
 * optional spring pull. onAreaTouched records finger positions and times, decides when a press
 * becomes a scroll, and builds the velocity V. Each frame, onManagedUpdate turns forces into V and
 * moves the entity through setPosition, which then calls updateSpring to refresh the spring
 * offset. The signal field links the two paths: 0 while a finger is down, 1 after release.
 */
package com.fendarex.fortconquer.layer;

import android.util.FloatMath;

import com.fendarex.fortconquer.scenes.SmartEntity;

import org.anddev.andengine.input.touch.TouchEvent;

public class DragLayer extends SmartEntity {

	/**
	 * Mutable 2D vector; most operations change this instance in place and return it, so a chain
	 * such as temp.reset(cur).minus(prev) overwrites temp.
	 */
	public static class Vector {
		public float x, y;
		public Vector(float x, float y) {
			this.x = x;
			this.y = y;
		}
		public Vector add(float scalar) {
			x += scalar;
			y += scalar;
			return this;
		}
		public Vector add(Vector v) {
			x += v.x;
			y += v.y;
			return this;
		}
		public Vector addX(float dx) {
			x += dx;
			return this;
		}
		public Vector addY(float dy) {
			y += dy;
			return this;
		}
		public Vector divideBy(float t) {
			x /= t;
			y /= t;
			return this;
		}
		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			Vector other = (Vector) obj;
			// Compares bit patterns, so 0.0 and -0.0 count as different and NaN equals itself;
			// hashCode uses the same bits to stay consistent.
			if (Float.floatToIntBits(x) != Float.floatToIntBits(other.x))
				return false;
			if (Float.floatToIntBits(y) != Float.floatToIntBits(other.y))
				return false;
			return true;
		}
		public float getLength() {
			return FloatMath.sqrt(x*x+y*y);
		}
		/** if a "OR" b > 0 return true */
		public boolean greatAbsOr(Vector v) {
			// True when |x| > |v.x| or |y| > |v.y|; against P_ZERO it means the vector is not all
			// zero.
			return (Math.abs(x)<=Math.abs(v.x)&&Math.abs(y)<=Math.abs(v.y))?false:true;
		}
		public boolean greatEqAbsAnd(Vector v) {
			return (Math.abs(x)>=Math.abs(v.x)&&Math.abs(y)>=Math.abs(v.y))?true:false;
		}
		/** if a "OR" b > 0 return true */
		public boolean greatOr(Vector v) {
			return (x>v.x||y>v.y)?true:false;
		}
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + Float.floatToIntBits(x);
			result = prime * result + Float.floatToIntBits(y);
			return result;
		}
		public boolean lessAbsAnd(Vector v) {
			return (Math.abs(x)<Math.abs(v.x)&&Math.abs(y)<Math.abs(v.y))?true:false;
		}
		/** if a "AND" b < 0 return true */
		public boolean lessEqAbsAnd(Vector v) {
			return (Math.abs(x)<=Math.abs(v.x)&&Math.abs(y)<=Math.abs(v.y))?true:false;
		}
		public boolean lessEqSqrt(Vector v) {
			// Compares squared lengths, so no square root is needed.
			return (Math.pow(x, 2)+Math.pow(y, 2))<=(Math.pow(v.x, 2)+Math.pow(v.y, 2));
		}
		public Vector minus(Vector v) {
			x -= v.x;
			y -= v.y;
			return this;
		}
		public Vector multiply(float scalar) {
			x *= scalar;
			y *= scalar;
			return this;
		}
		public Vector multiply(float dx, float dy) {
			x *= dx;
			y *= dy;
			return this;
		}
		public Vector multiply(Vector v) {
			x *= v.x;
			y *= v.y;
			return this;
		}
		public Vector reset(float x, float y) {
			this.x = x;
			this.y = y;
			return this;
		}
		public Vector reset(Vector v) {
			x = v.x;
			y = v.y;
			return this;
		}
		public boolean sameDirection(Vector v) {
			// Compares the x/y ratios, falling back to the sign of x when y is 0 (and to 0 when
			// both are 0), then does the same with y/x; both pairs must match.
			float d0 = (y!=0f)?(x/y):((x!=0f)?(x/Math.abs(x)):0f);
			float d1 = (v.y!=0f)?(v.x/v.y):((v.x!=0f)?(v.x/Math.abs(v.x)):0f);
			if (d0==d1) {
				d0 = (x!=0f)?(y/x):((y!=0f)?(y/Math.abs(y)):0f);
				d1 = (v.x!=0f)?(v.y/v.x):((v.y!=0f)?(v.y/Math.abs(v.y)):0f);
				return (d0==d1)?true:false;
			}
			return false;
		}
		@Override
		public String toString() {
			return "Vector [x=" + x + ", y=" + y + "]";
		}
		public Vector unit() {
			// A zero length leaves both parts 0 instead of producing NaN from 0/0.
			float length = FloatMath.sqrt(x*x+y*y);
			this.x = (x!=0f)?(x/length):0f;
			this.y = (y!=0f)?(y/length):0f;
			return this;
		}
	}
	
	protected final float M = 0.1f;
	protected final Vector MOVE = new Vector(0f, 0f);
	protected final Vector A = new Vector(0f, 0f);
	protected final Vector P_B_S = new Vector(75f, 75f);
	protected final Vector F_F = new Vector(0f, 0f);
	protected final Vector P_F_F = new Vector(50f, 0f);
	protected final float P_HOLD_DELAY = 0.3f;
	protected final float P_HOLD_DOWN_DELAY = 0.4f;
	protected final Vector F_S = new Vector(0f, 0f);
	protected final Vector P_K = new Vector(30f, 0f);
	protected final Vector F_T = new Vector(0f, 0f);
	protected final float P_NORMAL_DELAY = 50f;
	/**
	 * P_S = (1, 0) is multiplied into drag deltas, velocity and forces, which zeroes every y part,
	 * so scrolling is horizontal only.
	 */
	protected final Vector P_S = new Vector(1f, 0f);
	protected final float P_SENSITIVE = 30.0f;
	protected final float P_S_SENSITIVE = 8.0f;
	protected final long P_TIME_SENSITIVE = 20L;
	protected float D2V = 2.5f;
	protected final float P_V_ATU = 1300f;
	protected final Vector P_V_STOP = new Vector(20f, 20f);
	protected final Vector P_ZERO = new Vector(0f, 0f);
	protected final Vector V = new Vector(0f, 0f);
	protected final Vector cur = new Vector(0f, 0f);
	protected long curMs = 0L;
	/**
	 * Seconds left before a held, still finger cancels the inertia; onManagedUpdate counts it
	 * down.
	 */
	protected float delay = 0f;
	protected final Vector grab = new Vector(0, 0);
	protected final Vector init;	// initial position
	protected boolean isScrolling = false;
	protected final Vector prev = new Vector(0f, 0f);
	protected long prevMs = 0L;
	/**
	 * 0 while a finger is down, 1 after release; onManagedUpdate uses it to choose between holding
	 * and coasting.
	 */
	protected int signal = 1;
	protected final Vector spring = new Vector(0f, 0f);
	protected final Vector temp = new Vector(0f, 0f);
	
	public DragLayer(float pX, float pY) {
		super(pX, pY);
		this.init = new Vector(0f, 0f);
		init.reset(pX, pY);
	}
	
	@Override
	public boolean contains(float pX, float pY) { return true; }
	public boolean isEnableDrag() { return enableDrag; }
	
	protected void onClick(float pTouchX, float pTouchY) { }
	
	@Override
	public final boolean onAreaTouched(TouchEvent pSceneTouchEvent,
			float pTouchAreaLocalX, float pTouchAreaLocalY) {
		cur.reset(pSceneTouchEvent.getMotionEvent().getX(), 
				pSceneTouchEvent.getMotionEvent().getY());
		curMs = System.currentTimeMillis();
		if (pSceneTouchEvent.isActionDown()) { // ACTION_DOWN
			signal = 0;
			delay = P_HOLD_DOWN_DELAY;
			isScrolling = false;
			prev.reset(cur);
			grab.reset(cur);
			prevMs = curMs;
			onPressDown(pSceneTouchEvent.getX(), pSceneTouchEvent.getY());
		}
		else if (pSceneTouchEvent.isActionMove()) { // ACTION_MOVE
			if (enableDrag) {
				delay = P_NORMAL_DELAY;
				if (contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY())) {
					if (!isScrolling) {
						// A press becomes a scroll once the horizontal distance from the down
						// point exceeds P_SENSITIVE (30); prev stays at the down point until then.
						temp.reset(cur).minus(prev).multiply(P_S);
						if (temp.getLength()>P_SENSITIVE) {
							isScrolling = true;
						}
					}
					if (isScrolling) {
						temp.reset(cur).minus(prev).multiply(P_S);
						// A step under 8 shortens the hold delay to 0.3 s, so a finger that stops
						// soon halts the inertia.
						if (temp.getLength()<P_S_SENSITIVE) delay = P_HOLD_DELAY;
						if (curMs-prevMs>P_TIME_SENSITIVE) {
							// The new V is the average of the old V and the new sample, horizontal
							// only: moving 50 in 40 ms gives 50*1000/(40*2.5) = 500, so from V.x =
							// 0 the new V.x is 250. Samples 20 ms or less apart are skipped, so
							// tiny time steps can't inflate the speed.
							V.add(temp.reset(cur).minus(prev)
							.multiply(1000f).divideBy((curMs-prevMs)*D2V))
							.multiply(P_S).divideBy(2f);
							prev.reset(cur);
							prevMs = curMs;
						}
					}
				}
				else {
					prev.reset(cur);
					prevMs = curMs;
				}
			}
		}
		else if (pSceneTouchEvent.isActionUp() || pSceneTouchEvent.isActionCancel()) { // ACTION_UP
			// onPressUp runs before onClick; a cancelled touch releases without a click.
			onPressUp(pSceneTouchEvent.getX(), pSceneTouchEvent.getY());
			if (!isScrolling && pSceneTouchEvent.isActionUp()) {
				onClick(pSceneTouchEvent.getX(), pSceneTouchEvent.getY());
			} else {
				// A fling keeps V, but its length is capped at P_V_ATU (1300).
				if (temp.reset(V).getLength() > P_V_ATU)
					V.unit().multiply(P_V_ATU);
			}
			isScrolling = false;
			signal = 1;
		}
		return true;
	}
	
	@Override
	protected final void onManagedUpdate(final float pSecondsElapsed) {
		// When the hold delay runs out with the finger still down, the layer stops dead.
		if (delay<=0f && signal==0) {
			V.reset(P_ZERO);		// reset velocity
			A.reset(P_ZERO);
			F_S.reset(P_ZERO);
		}
		if (delay>=0f && signal==0) delay -= pSecondsElapsed;
		// The spring force is P_K.x times the horizontal spring offset: an offset of 10 gives 300.
		if (spring.greatAbsOr(P_ZERO))
			F_S.reset(P_K)
			.multiply(spring).multiply(P_S);
		else
			F_S.reset(P_ZERO);
		// Friction has a fixed size of P_F_F.x (50) and acts against the horizontal velocity; it
		// is dropped once both parts of V are within P_V_STOP (20).
		if (V.lessEqAbsAnd(P_V_STOP)) {
			F_F.reset(P_ZERO);
		} else {
			F_F.reset(V).multiply(P_S).unit()
			.multiply(P_F_F).multiply(-1f);
		}
		// F_T = F_S + F_F
		F_T.reset(P_ZERO);
		F_T.add(F_S);
		F_T.add(F_F);
		// Without friction, a total force of length up to 50 is ignored, so a small spring offset
		// does not creep.
		if (F_F.equals(P_ZERO) && F_T.lessEqSqrt(P_F_F)) F_T.reset(P_ZERO);
		if (F_T.equals(P_ZERO) && V.lessAbsAnd(P_V_STOP)) V.reset(P_ZERO);
		// acceleration = total force / mass
		A.reset(F_T).divideBy(M);
		// With M = 0.1, a force of 50 changes V by 500 per second, or 8 in a 16 ms frame.
		V.add(A.multiply(pSecondsElapsed));
		// Moving toward the spring target: after release the layer is pushed by the spring force
		// plus a fixed P_B_S boost along it; while held it stays put; in both cases V is pinned to
		// a small speed along the force.
		if (spring.greatAbsOr(P_ZERO) && V.sameDirection(F_S)) {
			if (signal!=0)
				MOVE.reset(F_S).unit().multiply(P_B_S)
				.add(F_S).multiply(pSecondsElapsed);
			else
				MOVE.reset(P_ZERO);
			V.reset(F_S).unit().multiply(P_V_STOP);
		} else {
			if (F_T.equals(P_ZERO) && V.lessEqAbsAnd(P_V_STOP)) V.reset(P_ZERO);
			MOVE.reset(V).multiply(pSecondsElapsed);
		}
		if (MOVE.greatAbsOr(P_ZERO)) {
			// Any movement marks the layer as scrolling, so a tap made during the current press
			// won't fire onClick.
			isScrolling = true;
		}
		setPosition(getX()+MOVE.x, getY()+MOVE.y);
		// onStop fires on every frame the layer rests after release, not just once.
		if (V.equals(P_ZERO) && signal==1) {
			onStop();
		}
		super.onManagedUpdate(pSecondsElapsed);
	}
	
	protected void onPressDown(float pTouchX, float pTouchY) { }
	protected void onPressUp(float pTouchX, float pTouchY) { }
	protected void onStop() { }
	
	protected boolean enableDrag = true;
	public void setEnableDrag(boolean enableDrag) {
		this.enableDrag = enableDrag;
	}
	
	@Override
	public final void setPosition(float pX, float pY) {
		super.setPosition(pX, pY);
		// Each move recomputes the spring offset, which the next frame turns into a force.
		updateSpring();
	}
	
	@Override
	public void setVisible(boolean pVisible) {
		super.setVisible(pVisible);
		// A hidden layer skips updates, so any inertia freezes until the layer is shown again.
		setIgnoreUpdate(!pVisible);
	}
	
	// Subclasses override to set 'spring'
	protected void updateSpring() {
		spring.reset(0f, 0f);
	}
}
