/*
 * Builds a unit's chest group: always a chest part (type 2) and a blood effect (type 18), plus a
 * tail and two wings when race or camp call for them. Each child is added to mChildParts as
 * mChildNum is raised by one.
 */
package com.fendarex.fortconquer.units;

import java.util.ArrayList;

public class UnitPartChest extends UnitPart{
	UnitPart mChest = null;
	UnitPart mLeftWing = null;
	UnitPart mRightWing = null;
	UnitPart mTail = null;
	UnitPartAttackEffect mBloodEffect;
	
	public UnitPartChest(){
		mPartType = 2;
	}

	public UnitPartChest(int race, boolean leftSide){
		mRace = race;
		mbLeftSide = leftSide;
		super.initDefaultValues();
	 			
		//creating body parts
		mChest = new UnitPart(mRace, 2, mbLeftSide, this);
		mChildNum++;
		
		mChildParts = new ArrayList<UnitPart>();
		mChildParts.add(mChest);
		
		//tail
		if(   ((mRace >= 8)
			   ||(UnitConstants.sBipudTailType[mRace] != 0))
		    && (mRace != 15)      ){
			 mTail = new UnitPart(race, 3, mbLeftSide, this);
   		     mChildNum++;
		     mChildParts.add(mTail);
		}
		  
		if((mRace == 12)||(this.getCamp() == 2)){
			mLeftWing = new UnitPart(race, 24, mbLeftSide, this);
			mRightWing = new UnitPart(race, 25, mbLeftSide, this);
   		    mChildNum += 2;
		    mChildParts.add(mLeftWing);
		    mChildParts.add(mRightWing);
		}
		  
		mBloodEffect = new UnitPartAttackEffect(race, 18, mbLeftSide, this);
		mChildNum++;
		mChildParts.add(mBloodEffect);
	}
}
