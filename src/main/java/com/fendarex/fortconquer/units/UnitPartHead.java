/*
 * Builds a unit's head group from per-race rules: always a head part, then a mouth, a nose, five
 * neck segments for camp 2, and attack effects of types 15, 16 and 17. Every child is added to
 * mChildParts as mChildNum is raised by the same amount, so the two stay equal.
 */
package com.fendarex.fortconquer.units;

import java.util.ArrayList;
import java.util.Arrays;

public class UnitPartHead extends UnitPart{
	UnitPart mHead = null;
	UnitPart mMouth = null;
	UnitPart mNose = null;
	UnitPart mTonge = null;
	UnitPart[] mNeck;
	
	UnitPartAttackEffect mAttackEffect_1;
	UnitPartAttackEffect mAttackEffect_2_2;
	UnitPartAttackEffect mAttackEffect_2_3;
	UnitPartAttackEffect mAttackEffect_2;
	
	public UnitPartHead(){
		mPartType = 0;
	}
	
	public UnitPartHead(int pRace, boolean pLeftSide){
		mRace = pRace;
		mbLeftSide = pLeftSide;
		super.initDefaultValues();
	 			
		//creating body parts
		mHead = new UnitPart(pRace, 0, pLeftSide, this);
		mChildNum++;
		
		mChildParts = new ArrayList<UnitPart>();
		mChildParts.add(mHead);
		 
		 //mouth, unless the race is listed as having none
		  if(Arrays.binarySearch(UnitConstants.UNIT_RACE_NO_MOUTH, mRace) < 0){
			  mMouth = new UnitPart(pRace, 1, mbLeftSide, this);
			  mChildNum++;
			  mChildParts.add(mMouth);
		  }
		  
		  if(mRace == 15){
			  mNose = new UnitPart(pRace, 26, mbLeftSide, this);
			  mChildNum++;
			  mChildParts.add(mNose);
		  }
		  
		  //脖子
		  if(this.getCamp() == 2){
			  mNeck = new UnitPart[5];
			  mNeck[0] = new UnitPart(pRace, 27, mbLeftSide, this);
			  mNeck[1] = new UnitPart(pRace, 28, mbLeftSide, this);
			  mNeck[2] = new UnitPart(pRace, 29, mbLeftSide, this);
			  mNeck[3] = new UnitPart(pRace, 30, mbLeftSide, this);
			  mNeck[4] = new UnitPart(pRace, 31, mbLeftSide, this);
	   		  mChildNum += 5;
			  for(int i = 0; i < 5; ++i){
			      mChildParts.add(mNeck[i]);
			  }			  
		  }
		  
		  //创建攻击效果
		  if(      (this.getCamp() == 2)
			    || (mRace == 3) ){		  	
		  	mAttackEffect_1 = new UnitPartAttackEffect(pRace, 15, mbLeftSide, this);
	   		mChildNum++;
			mChildParts.add(mAttackEffect_1);
		  }
			  
		  // Camp 2 gets no type 16 or 17 effect; other camps get each only when UnitMotion reports
		  // that part for the race.
		  if( (this.getCamp() != 2)
				 &&(UnitMotion.unitPartExist
						 (this.getCamp(), mRace, 16)) ){ 		  
			  mAttackEffect_2_2 = new UnitPartAttackEffect(pRace, 16, mbLeftSide, this);
		   	  mChildNum++;
			  mChildParts.add(mAttackEffect_2_2);
		  }

		  if( (this.getCamp() != 2)
				 &&(UnitMotion.unitPartExist
						 (this.getCamp(), mRace, 17)) ){ 		  
			  mAttackEffect_2_3 = new UnitPartAttackEffect(pRace, 17, mbLeftSide, this);
		   	  mChildNum++;
			  mChildParts.add(mAttackEffect_2_3);
		  }
	}

}
