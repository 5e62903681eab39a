package com.fendarex.fortconquer.units;

import com.fendarex.fortconquer.GameActivity;
import com.fendarex.fortconquer.scenes.GameScene;
import com.fendarex.fortconquer.sounds.SoundPlayer;
import com.fendarex.fortconquer.stages.StageData;

import java.util.ArrayList;

import org.anddev.andengine.util.MathUtils;

public class Enemy {
	protected GameScene mGameScene;
	protected static Fort sFort;
	
	protected int mUnitChoNum;	//the number of unit races chosen randomly to show up in this stage
	protected ArrayList<Unit> mUnitChosen;	//chosen as a part of the races above for this stage
	protected int mDragonChoNum;	//number of dragons chosen
	protected ArrayList<Unit> mDragonChosen;	//chosen as apart of the unit/dragon races
	
	protected int mTeamSent;	//the counter of teams. 0-based
	protected int mUnitSent;	//the counter of unit sent. 0-based
	protected float mDiffer;	//the difference between units sent more than per wave and less than per wave
	protected int mLastLaneIndex;	//last lane index that an enemy unit is sent. 0-based
	protected int mLastTeamNum; //how many units in the last team
	protected int mWaveSent;	//a wave consists of several teams
	
	protected ArrayList<ArrayList<Unit>> mUnitCreated;	//line up for enemy to be sent	
	protected StageData mStageData;
	protected int mTowerNum;
	protected static int[] sRaceLevels;
	
	public Fort getFort(){
		return sFort;
	}
	
	public Enemy( GameScene gs, StageData sd ){
		mStageData = sd;
		mGameScene = gs;
		mWaveSent = 0;
		mTeamSent = 0;
		mUnitSent = 0;
		mDiffer = 0f;
		// sFort is static, so each new Enemy replaces the fort seen through every instance. Stages
		// 1–5 give level 1 and stage 6 gives level 2.
		sFort = new Fort( gs, 1 + (mStageData.mStage - 1) / 5, false );
		mUnitCreated = new ArrayList<ArrayList<Unit>>();
		for( int i = 0; i < Lane.sLaneNumber; ++i ){
			mUnitCreated.add( new ArrayList<Unit>() );
		}
		initUnitChosen( sd );
	}
	
	protected void initUnitChosen( StageData sd ){
		// Stage 1 gives 4 kinds, stage 16 gives 5, and from stage 91 the count stays at 10.
		mUnitChoNum = 4 + ( sd.mStage - 1 ) / 15;
		if( mUnitChoNum > 10 ){
			mUnitChoNum = 10;
		}
		mUnitChosen = new ArrayList<Unit>();
		mDragonChosen = new ArrayList<Unit>();
		int elitemon = 1;
		// Stage 16 gives 5-3 = 2 elites. At 10 kinds, 7 is cut to 5, half the kinds.
		if( sd.mStage > 15 ){
			elitemon = mUnitChoNum - 3;
		}
		
		if( elitemon > mUnitChoNum / 2 ){
			elitemon = mUnitChoNum / 2;
		}
		
		
		//normal enemies in the beginning
		for( int i = 0; i < (mUnitChoNum + 1) / 2; ++i ){
			int raceEnd = UnitConstants.CAMP_RACE_START[0] + 8 - 1;
			if( GameActivity.sCurrentStage <= 100 ){
				// Example: stage 1 gives CAMP_RACE_START[0]+2, and stage 100 gives +7, the same as
				// the upper-stage bound.
				raceEnd = UnitConstants.CAMP_RACE_START[0] + (5 + (GameActivity.sCurrentStage - 1) / 10) / 2;
			}
			int raceChosen  = MathUtils.random( 0, raceEnd );
			//create the enemy and init its mods
			Unit un = new Unit( raceChosen, raceChosen, raceChosen, false );
			
			this.reduceNewbieDifficulty( un );
			
			un.createModifiers();
			mUnitChosen.add( un );
		}
		for( int i = 0; i < mUnitChoNum / 2; ++i ){
			int raceEnd = UnitConstants.CAMP_RACE_START[1] + 8 - 1;
			if( GameActivity.sCurrentStage <= 100 ){
				raceEnd = UnitConstants.CAMP_RACE_START[1] + (6 + (GameActivity.sCurrentStage - 1) / 10) / 2 - 1;
			}
			int raceChosen  = MathUtils.random( 8, raceEnd );
			//create the enemy and init its mods
			Unit un = new Unit( raceChosen, raceChosen, raceChosen, false );
			
			this.reduceNewbieDifficulty( un );
			
			un.createModifiers();
			mUnitChosen.add( un );
		}
		//elite enemies when stage goes larger
		for( int i = 0; i < elitemon; ++i ){
			// Stage 1 allows formulas 0–1 and stage 11 allows 0–2, clamped to the last row.
			int faLevel = 1 + ( sd.mStage - 1) / 10;
			if( faLevel >= UnitConstants.ENEMY_FORMULA.length ){
				faLevel = UnitConstants.ENEMY_FORMULA.length - 1;
			}
			int faChosen = MathUtils.random( 0, faLevel );
			//create the enemy and init its mods
			Unit un = new Unit( UnitConstants.ENEMY_FORMULA[ faChosen ][0],
					UnitConstants.ENEMY_FORMULA[ faChosen ][1],
					UnitConstants.ENEMY_FORMULA[ faChosen ][2], false );
			
			un.setNewUnitProps( un, un, un, true, true );
			un.bElite = true;
			this.reduceNewbieDifficulty( un );
			
			un.createModifiers();
			
			mUnitChosen.add( un );
		}
		
		//add dragons according to stage level
		initialDragonNum( sd );
				
		for( int i = 0; i < mDragonChoNum; ++i ){
			//dragons chosen randomly
			int raceStart = 16;
			int raceEnd = 19;
			int raceChosen1 = MathUtils.random( raceStart, raceEnd );
			int raceChosen2 = MathUtils.random( raceStart, raceEnd );
			int raceChosen3 = MathUtils.random( raceStart, raceEnd );
			
			//create the Unit and init its mods
			Unit un;
			// The first dragon is always a single race. Later ones may mix parts from races 16–19.
			if( i == 0 || (( raceChosen1 + raceChosen2 + raceChosen3 ) % 3 ) == 0 ){
				un = new Unit( raceChosen1, raceChosen1, raceChosen1, false );
			}else{						
				un = new Unit( raceChosen1, raceChosen2, raceChosen3, false );
			}
			
			un.setNewUnitProps( un, un, un, true, false );
			un.bElite = true;
			
			this.reduceNewbieDifficulty(un);
			
			un.createModifiers();
			mDragonChosen.add( un );
		}
	}

	protected void reduceNewbieDifficulty( Unit un ){
		if( mStageData.mStage <= 5 ){
			un.setKeyValues( un.getHealth() * 0.8f, un.getAttack(), un.getSpeed() );
		}else if( mStageData.mStage <= 10 ){
			un.setKeyValues( un.getHealth() * 0.9f, un.getAttack(), un.getSpeed() );
		}else if( mStageData.mStage <= 15 ){
			un.setKeyValues( un.getHealth() * 0.95f, un.getAttack(), un.getSpeed() );
		}		
	}
	
	protected void initialDragonNum( StageData sd ){
		if( sd.mStage < 10 ){
			mDragonChoNum = 0;
		}else if( sd.mStage < 300 ){
			if( sd.mStage % 5 == 0 ){
				mDragonChoNum = 1;
			}else{
				mDragonChoNum = 0;
			}
		}else if( sd.mStage < 600 ){
			if( sd.mStage % 10 == 0 ){
				mDragonChoNum = 2;
			}else if( sd.mStage % 5 == 0 ){
				mDragonChoNum = 1;
			}else{
				mDragonChoNum = 0;
			}
		}else{
			if( sd.mStage % 10 == 0 ){
				mDragonChoNum = 3;
			}else if( sd.mStage % 5 == 0 ){
				mDragonChoNum = 2;
			}else{
				mDragonChoNum = 1;
			}
		}		
	}
	
	public void sendUnits(){
		// Each call releases at most the oldest queued unit per lane, for lanes 0–4 matching
		// mLanes.
		for( int i = 0; i < Lane.sLaneNumber; ++i ){
			//on any lane
			if( mUnitCreated.get( i ).size( ) > 0 ){
				//the very next one is on the array
				Unit un = mUnitCreated.get( i ).remove( 0 );
				//add un to current lane
				mGameScene.mLanes[ i ].addUnit( un, un.mPosCol );
				// Races up to 7 draw on the biped layer, and the rest on the quad layer.
				if( un.mUnitPartChest.mRace <= 7 ){
					un.attachToScene( mGameScene.mLanes[ i ].mBipedLayerRight );
				}else{
					un.attachToScene( mGameScene.mLanes[ i ].mQuadLayerRight );
				}
				un.updateRadarPosition();
				
				un.flashRadarPoint();
				
				//play arrow drag animation on battle field
				mGameScene.playDragGuide( i );
			}
		}
	}
	
	public void createAWave(){
		// Example wave sizes: stage 25 gives 2, stage 150 gives 4.3, and stages 161–200 are fixed
		// at 4.4. The cap of 8 is reached at stage 483.
		float tempWave = 1f + mStageData.mStage / 25f;
		if( mStageData.mStage > 60 ){
			tempWave = 3.3f + ( mStageData.mStage - 60.0f ) / 90.0f;
		}
		if( mStageData.mStage > 160 && mStageData.mStage <= 200 ){
			tempWave = 4.4f;
		}
		if( tempWave > 8 ){
			tempWave = 8;
		}
		// Dragon waves are the 0-based waves 1, 4, 7 and so on, and only while mDragonChosen holds
		// units.
		if( mWaveSent % 3 == 1 && mDragonChosen != null 
				&& mDragonChosen.size() > 0 ){
			GameActivity.sSoundPlayer.playSound( SoundPlayer.WAVE_HORN, 1 );

			createATeam( mDragonChoNum, mDragonChosen );
			
			// Each dragon takes the place of 2 units, since (int)(2.5*1) is 2. A result of exactly
			// 0 falls into createATeam's random-size branch.
			int tempUni = MathUtils.random( Math.round(tempWave), 
					Math.round( 1.25f * tempWave ) ) - (int)(2.5 * mDragonChoNum );
			if( tempUni >= 0 && GameActivity.sCurrentStage % 10 == 0 ){
				createATeam( tempUni, mUnitChosen );
			}

			
			if( GameActivity.sCurrentStage == 10 ){
				//dragons appear only once on stage 10
				mDragonChosen = null;
			}
		}else{
			int tempNum = MathUtils.random( Math.round(tempWave), 
					Math.round( 1.25f * tempWave ) );
			createATeam( tempNum, mUnitChosen );
			if( tempNum >= 2 ){
				GameActivity.sSoundPlayer.playSound( SoundPlayer.WAVE_HORN, 1 );
			}
			// Example: tempWave 2 rounds to a range of 2–3 with midpoint 2.5, so a team of 3 adds
			// 0.5.
			this.mDiffer += tempNum - ( Math.round(tempWave) + 
					Math.round( 1.25f * tempWave ) ) / 2.0f;
		}
		++mWaveSent;
	}
	
	//a count of zero means a random number of units from mUnitChosen within a team
	public void createATeam( int count, ArrayList<Unit> uArray ){
		// With count 0 the team size is random, from clamp1 to clamp2. For example, stage 20 gives
		// 1–2, stage 50 gives 1–3, and it is capped at 2 after a team of 3 or more.
		if( count == 0 ){
			//the difference between sending many and sending few 
			float clamp1 = 1.0f;
			float clamp2 = 3.0f;
			if( mStageData.mStage <= 35 ){
				clamp2 = 2;
				if( mTeamSent == 0 && mStageData.mStage <= 10 ){
					clamp2 = 1;
				}
			}
			else if( mStageData.mStage <= 100 ){
					clamp2 = 3;
				if( mTeamSent == 0 ){
					clamp1 = 1;
					clamp2 = 2;
				}
			}
			if( mLastTeamNum >= 3 ){
				clamp2 = 2;
			}
			count = MathUtils.random( (int)clamp1, (int)clamp2 );
			uArray = mUnitChosen;
			//recalc the difference by random units number in a row
			mDiffer += count - ( clamp2 + 1 ) / 2.0f;
			//trim the count if it is too large or too small
			if( mDiffer >= 2 ){
				//the  per-team count was too large
				--count;
				mDiffer = 0;
			}else if( mDiffer <= -2 ){
				++count;
				mDiffer = 0;
			}
		}
		for( int i = 0; i < count; ++i ){
			//random units of choice
			int uRand = MathUtils.random( 0, uArray.size() - 1 );
			//chosen unit deep-copied
			Unit un = uArray.get( uRand ).deepCopy();
			++mUnitSent;

			int targetLane = MathUtils.random( 0, Lane.sLaneNumber - 1 );
			if( targetLane == mLastLaneIndex ){
				//avoid repeating the last lane
				targetLane = ( mLastLaneIndex + 1 ) % Lane.sLaneNumber;
			}
			//follow the lane of the unit the fort is attacking
			UnitPart fortTarget = this.getFort().mAttackTarget;
			if( fortTarget != null && fortTarget.mState != UnitPart.UnitState.UNIT_DEAD && 
					un.getCamp() != 2 ){
				// Units of camp 2 ignore the fort's target and keep the random lane.
				targetLane = fortTarget.mPosLane;
				if( targetLane == mLastLaneIndex && 
						mUnitCreated.get(targetLane).size() > 0 &&
						fortTarget.getCamp() != 2){
					// A fallback outside 0–4 is replaced by a random offset of 1–4, which always
					// lands on a lane other than the current one.
					int nextLane = mGameScene.findNextFortEnemy( mLastLaneIndex );
					if( nextLane >= 0 && nextLane < Lane.sLaneNumber ){
						targetLane = nextLane;
					}else{
						targetLane = ( MathUtils.random( 1, Lane.sLaneNumber - 1 ) +
								targetLane ) % Lane.sLaneNumber;
					}
				}
			}						

			// Column 99 places the unit just in front of this fort, whose column is 100.
			un.setPos( 99, targetLane, mGameScene.mLanes[ targetLane ] );
			mLastLaneIndex = targetLane;

			mUnitCreated.get( targetLane ).add( un );
		}
		mLastTeamNum = count;
		++mTeamSent;
	}
	
	public void attachUnits(){
		//do not attach units created here
	}

	public void onUpdate(){
	}
	
	public boolean lost(){
		if( sFort.mHealth <= 0 ){
			return true;
		}
		return false;
	}
}
