/*
 * Represents a troop-pack shop card that is bought with crystals. updateView draws it as a card
 * back, a troop-pack sprite, then a card front, in that order. Every size getter reads that
 * sprite, which updateView creates on its first call, so onAttached or updateView must run before
 * any size is asked for.
 */
package com.fendarex.fortconquer.units;

import com.fendarex.fortconquer.AppContext;

import org.anddev.andengine.entity.sprite.Sprite;

public class TroopsCard extends Card {
	
	private Sprite sTroops;
	
	public static final int PRICE_DRAGON_BASE = 10;
	/**
	 * Half of PRICE_DRAGON_BASE by integer division: 10 / 2 = 5.
	 */
	public static final int PRICE_PACK_BASE = PRICE_DRAGON_BASE / 2;
	
	@Override
	public int getValue(){
		// Scales the inherited dragon base value by 5, so a base of 3 gives 15.
		return calcDragonBaseValue() * PRICE_PACK_BASE;
	}
	
	@Override
	public boolean useCrystalToBuy() {
		return true;
	}	

	@Override
	public int compareTo(Card another) {
		return 1;
	}

	@Override
	public boolean contains(float pX, float pY) {
		return false;
	}

	@Override
	public float getBaseHeight() {
		return sTroops.getBaseHeight();
	}

	@Override
	public float getBaseWidth() {
		return sTroops.getBaseWidth();
	}

	@Override
	public float getHeight() {
		return sTroops.getHeight();
	}

	@Override
	public float getHeightScaled() {
		return sTroops.getHeightScaled();
	}

	@Override
	public float getWidth() {
		return sTroops.getWidth();
	}

	@Override
	public float getWidthScaled() {
		return sTroops.getWidthScaled();
	}
	
	@Override
	public Card deepCopy() {
		return new TroopsCard();
	}

	@Override
	public void onAttached() {
		updateView();
		super.onAttached();
	}

	@Override
	public void onDetached() {
		super.onDetached();
	}

	public static final String CONST_TO_STRING = "__TroopsCard__";
	@Override
	public String toString(){
		return CONST_TO_STRING;
	}

	@Override
	public boolean equals(Object o) {
		// Any two TroopsCard objects compare equal, whatever their state.
		return  (o != null && o instanceof TroopsCard);
	}

	@Override
	public void updateView() {
		if (mCardBack != null){
			attachChild(mCardBack);
		}
		if (sTroops == null){
			sTroops = new Sprite(0, 0, AppContext.getActivity().mShopScene.mrTroopPack);
		}
		attachChild(sTroops);
		
		if (mCardFront != null){
			attachChild(mCardFront);
		}
	}

}
