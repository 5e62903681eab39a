/*
 * Builds a unit's legs group: upper and lower front legs, back legs with feet, then lower back
 * legs, added to mChildParts in that order. Races 8 and up add front feet, and race 3 adds a
 * weapon; mChildNum is raised with each add.
 */
package com.fendarex.fortconquer.units;

import java.util.ArrayList;

public class UnitPartLimbs extends UnitPart{
	UnitPart mLFLeg_1;
	UnitPart mRFLeg_1;
	
	UnitPart mLFLeg_2;
	UnitPart mRFLeg_2;
	
	UnitPart mLFFoot;
	UnitPart mRFFoot;
	
	UnitPart mWeapon;
	
	UnitPart mLBLeg_1;
	UnitPart mRBLeg_1;
	UnitPart mLBFoot;
	UnitPart mRBFoot;		
	UnitPart mLBLeg_2;
	UnitPart mRBLeg_2;
	public UnitPartLimbs(){
		
	}
	
	public UnitPartLimbs(int race, boolean leftSide){
		this(race, leftSide, null);
	}
	
	/**
	 * The three-argument form also stores the owning Unit as parent; the two-argument form passes
	 * null.
	 */
	public UnitPartLimbs(int race, boolean leftSide, Unit parent){
		mRace = race;
		mbLeftSide = leftSide;
		mParent = parent;
		super.initDefaultValues();

		   mLFLeg_1 = new UnitPart(race, 4, mbLeftSide, this);
		   mRFLeg_1 = new UnitPart(race, 5, mbLeftSide, this);
		   mChildNum += 2;
		   
		   mChildParts = new ArrayList<UnitPart>();
		   mChildParts.add(mLFLeg_1);
		   mChildParts.add(mRFLeg_1);
		   
		   mLFLeg_2 = new UnitPart(race, 6, mbLeftSide, this);
		   mRFLeg_2 = new UnitPart(race, 7, mbLeftSide, this);
		   mChildNum += 2;
		   mChildParts.add(mLFLeg_2);
		   mChildParts.add(mRFLeg_2);
		   
		   if(mRace >= 8){
			   mLFFoot = new UnitPart(race, 22, mbLeftSide, this);
			   mRFFoot = new UnitPart(race, 23, mbLeftSide, this);
			   mChildNum += 2;
			   mChildParts.add(mLFFoot);
			   mChildParts.add(mRFFoot);
		   }
		   if( mRace == 3){
			   // The weapon reuses part type 22, the same type as the left front foot.
			   mWeapon = new UnitPart(race, 22, mbLeftSide, this);
			   mChildNum++;
			   mChildParts.add(mWeapon);
		   }
			   
		   mLBLeg_1 = new UnitPart(race, 8, mbLeftSide, this);		   
		   mRBLeg_1 = new UnitPart(race, 9, mbLeftSide, this);
		   mLBFoot = new UnitPart(race, 12, mbLeftSide, this);
		   mRBFoot = new UnitPart(race, 13, mbLeftSide, this);
		   mChildNum += 4;
		   mChildParts.add(mLBLeg_1);
		   mChildParts.add(mRBLeg_1);
		   mChildParts.add(mLBFoot);
		   mChildParts.add(mRBFoot);
		   
		   mLBLeg_2 = new UnitPart(race, 10, mbLeftSide, this);		   
		   mRBLeg_2 = new UnitPart(race, 11, mbLeftSide, this);		 
		   mChildNum += 2;
		   mChildParts.add(mLBLeg_2);
		   mChildParts.add(mRBLeg_2);		   
	}
}
