/*
 * Provides a placeholder card with value 0 that draws one tile of a blank sprite between the
 * card's back and front layers. Instances come only from two pools created by initPool, which must
 * run before any get call. Cards from AUTO_POOL put themselves back on detach.
 */
package com.fendarex.fortconquer.units;

import com.fendarex.andplugin.ComposedAnimatedSprite;
import com.fendarex.fortconquer.kits.GreedPool;
import com.fendarex.fortconquer.kits.ObjectGenerator;
import com.fendarex.fortconquer.kits.ObjectPool;
import com.fendarex.fortconquer.scenes.UICommonTextureMgr;

public class BlankCard extends Card {
	public static final int SHORT = 0;
	public static final int LONG = 1;
	/**
	 * Both pools stay null until initPool runs.
	 */
	public static ObjectPool<BlankCard>  POOL = null, AUTO_POOL = null;
	private ComposedAnimatedSprite sBlank = new ComposedAnimatedSprite(0, 0,
			UICommonTextureMgr.rCardBlank);

	/**
	 * The type doubles as the tile index on sBlank, so SHORT and LONG select tiles 0 and 1.
	 */
	private int type = SHORT;

	private BlankCard() {
		attachChild(sBlank);
	}

	public static BlankCard get(){
		return get(false);
	}

	/**
	 * 如果参数为true,则将它自动放回ObjectPool,不需要再调用release 方法
	 * **/
	public static BlankCard get(boolean autoReuse){
		return autoReuse ? AUTO_POOL.get() : POOL.get();
	}

	public static void initPool(){
		POOL = new GreedPool<BlankCard>(new ObjectGenerator<BlankCard>(){
			public BlankCard newObject() {
				return new BlankCard();
			};
		}, 0);
		AUTO_POOL = new GreedPool<BlankCard>(new ObjectGenerator<BlankCard>() {
			@Override
			public BlankCard newObject() {
				return new BlankCard() {
					// This self-return on detach is why callers of get(true) never release the
					// card.
					public void onDetached() {
						AUTO_POOL.put(this);
					}
				};
			}
		}, 0) {
			public BlankCard get() {
				BlankCard result = super.get();
				// A pooled card may still be attached somewhere, so the loop keeps drawing until
				// it gets one with no parent.
				while (result.hasParent()) {
					result = super.get();
				}
				return result;
			}
		};
	}
	@Override
	public int compareTo(Card another) {
		// A blank card never reports itself as smaller, so it sorts after anything it is compared
		// with.
		return 1;
	}

	@Override
	public boolean contains(float pX, float pY) {
		// This always returns false, so touches pass through a blank card.
		return false;
	}

	@Override
	public boolean equals(Object o) {
		// Every BlankCard equals every other one, whatever its type.
		return o != null && o instanceof BlankCard;
	}

	@Override
	public float getBaseHeight() {
		return sBlank.getBaseHeight();
	}

	@Override
	public float getBaseWidth() {
		return sBlank.getBaseWidth();

	}

	@Override
	public float getHeight() {
		return sBlank.getHeight();
	}

	@Override
	public float getHeightScaled() {
		return sBlank.getHeightScaled();
	}

	@Override
	public int getValue() {
		return 0;
	}

	@Override
	public float getWidth() {
		return sBlank.getWidth();
	}

	@Override
	public float getWidthScaled() {
		return sBlank.getWidthScaled();
	}
	
	@Override
	public void onDetached() {
		super.onDetached();
	}
	public void setType(int type) {
		this.type = type;
		updateView();
	}

	@Override
	public String toString() {
		return null;
	}

	@Override
	public void updateView() {
		// The children are re-attached in the order back, blank, front, so the blank tile draws
		// between the two optional layers.
		if (mCardBack != null)
			attachChild(mCardBack);
		attachChild(sBlank);
		sBlank.setCurrentTileIndex(type);
		if (mCardFront != null)
			attachChild(mCardFront);
	}

	public int getType() {
	    return type;
    }
}
