/*
 * Animated attack effects for a unit: projectiles (part types 15 to 17) and a blood splash (type
 * 18). createModifiers builds one sequence per effect: a delay that shows the sprite, plays a
 * capped sound and starts its animation, then motion modifiers picked by facing side. attack()
 * hides the sprite and hands off to the parent class, and the sequence's end hides it again and
 * sets the state back to stand-attacking. For race 3 types 16 and 17, two hidden duplicate sprites
 * replay the sequence with extra delay, while type 18 runs only when showHurtEffect re-arms it.
 */
package com.fendarex.fortconquer.units;

import com.fendarex.andplugin.ComposedAnimatedSprite;
import com.fendarex.andplugin.PlistComposedTextureRegion;
import com.fendarex.fortconquer.AppContext;
import com.fendarex.fortconquer.GameActivity;
import com.fendarex.fortconquer.scenes.GameScene;
import com.fendarex.fortconquer.scenes.GameSceneTextureMgr;
import com.fendarex.fortconquer.stages.StageDataConstants;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.DelayModifier;
import org.anddev.andengine.entity.modifier.IEntityModifier;
import org.anddev.andengine.entity.modifier.SequenceEntityModifier;
import org.anddev.andengine.entity.sprite.AnimatedSprite;
import org.anddev.andengine.entity.sprite.BaseSprite;
import org.anddev.andengine.opengl.texture.region.BaseTextureRegion;
import org.anddev.andengine.util.modifier.IModifier;

public class UnitPartAttackEffect extends UnitPart{
	protected float mTargetX;//攻击目标的位置
	protected float mAttackDelay;
	/**
	 * Second copy of the effect for race 3 types 16 and 17, placed 50 px ahead and scaled 0.1
	 * larger in attack(); mDupSprite3 is the third, 100 px ahead and 0.2 larger.
	 */
	protected BaseSprite mDupSprite;
	protected BaseSprite mDupSprite3;
	/**
	 * Sequence driving mDupSprite3, while mAttackModifier2 drives mDupSprite.
	 */
	IEntityModifier mAttackModifier3;
	//attack frame delays, one row per camp (row 3 is used for race 3), one column per part type from 15
	public static final int[][] sAttackDelay = {
	    {13, 18, 25},
	    {14, 11, 15},
	    {15, 20, 20},
	    {13, 16, 16}
	};
	
	public UnitPartAttackEffect(int race, int part, boolean leftSide, UnitPart parent){
		super(race, part, leftSide, parent);
		  // Both duplicates are built from the same texture region, so flipping it once for a
		  // right-side unit flips both.
		  if((mRace == 3)&&((mPartType == 16)||(mPartType == 17))){
			  BaseTextureRegion t = 
					  GameSceneTextureMgr.getUnitTextureRegion(mRace, mPartType, mbLeftSide);
			  if(!mbLeftSide){
				  t.setFlippedHorizontal(true);
			  }
			  
			  mDupSprite = new ComposedAnimatedSprite(0, 0, 
					  (PlistComposedTextureRegion)t);
			  mDupSprite.setVisible(false);
			  mDupSprite3 = new ComposedAnimatedSprite(0, 0, 
					  (PlistComposedTextureRegion)t);
			  mDupSprite3.setVisible(false);
		  }
		  // Attack reach is column 4 of the race's base properties, rounded to an int.
		  mAttackDistance = Math.round(
				  StageDataConstants.UNIT_BASE_PROPS[mRace][4]);
	  }
	
	Runnable detachRunnable = new Runnable() {
		@Override
		public void run() {
			// onUpdate posts this to the update thread instead of detaching the sprite inside the
			// modifier callback.
			mBaseSprite.detachSelf();
		}  
	};
	
	@Override
	protected void attack(int actionIndex) {
		// The blood effect is never started by an attack action; showHurtEffect starts it.
		if(mPartType == 18)
			return;		
			
		// These type and action-index pairs only set the stand-attacking state and fire nothing;
		// race 3 types 16 and 17 always fall through and fire.
		if(    ((mPartType == 15)&&(actionIndex == 1))
		     ||((mPartType == 16)&&(actionIndex == 0)&&(mRace != 3))
		     ||((mPartType == 17)&&(actionIndex == 0)&&(mRace != 3))
		  ){
			this.mState = UnitState.UNIT_STAND_ATTACKING;
			
		}else{	
			// Duplicates launch only while the state is stand-attacking, which the sequence finish
			// listener sets; each is reset and re-registered ahead in the facing direction, e.g.
			// x+50 and x+100 for a left-side unit, x-50 and x-100 otherwise.
			if( (mState == UnitState.UNIT_STAND_ATTACKING)
				&&(mRace == 3)
				&&((mPartType == 16)||(mPartType == 17)) ){
				mDupSprite.setVisible(false);
				mAttackModifier2.reset();
				mDupSprite.setPosition(mBaseSprite.getX() + (mbLeftSide?50:-50), mBaseSprite.getY());
				mDupSprite.setScale(mBaseSprite.getScaleX() + 0.1f);
				mDupSprite.registerEntityModifier(mAttackModifier2);
				
				mDupSprite3.setVisible(false);
				mAttackModifier3.reset();
				mDupSprite3.setPosition(mBaseSprite.getX() + (mbLeftSide?100:-100), mBaseSprite.getY());
				mDupSprite3.setScale(mBaseSprite.getScaleX() + 0.2f);
				mDupSprite3.registerEntityModifier(mAttackModifier3);
				
			}
			// Hidden until the delay listener makes it visible, so the effect does not appear
			// before its delay ends.
			mBaseSprite.setVisible(false);
			super.attack(actionIndex);
		}			
	}
	
	protected void createAttackEffectModifiers(IEntityModifier[] startModifiers,
				IEntityModifier[] endModifiers){
		// Delay is counted in frames; an empty start array keeps it 0.
		float delay = 0;
		if(startModifiers!= null && startModifiers.length != 0){
			if(mPartType == 18){
				delay = 0.01f;
			}else if(mRace == 3){
				// Race 3 always uses row 3, other races use their camp's row; the column is the
				// type minus 15, so only types 15 to 17 reach here.
				delay = sAttackDelay[3][mPartType - 15] 
						+ StageDataConstants.UNIT_BASE_PROPS[mRace][6];
			}else{
				delay = sAttackDelay[getCamp()][mPartType - 15] 
						+ StageDataConstants.UNIT_BASE_PROPS[mRace][6];
			}				
		}

		// Frames become seconds at 24 per second, scaled by the duration factor: a delay of 24
		// with factor 1.0 gives 1 s, with factor 0.5 gives 0.5 s.
		mAttackDelay = mDurationMakeup * delay / 24;

		IEntityModifier delayModifierAttack =
		new DelayModifier(mAttackDelay, 
		   new IEntityModifier.IEntityModifierListener() {	//delay modifier listener		
			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
				pItem.setAlpha(1.0f);
			}	
			
			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
				// Sound plays only while the counter shared through GameScene is below 2, so at
				// most two play until something else lowers it.
				if(GameScene.sAttackSoundCount < 2){
					GameActivity.sSoundPlayer.playSound
						((int)StageDataConstants.UNIT_BASE_PROPS[mRace][7]);					 				
					GameScene.sAttackSoundCount++;
				}
				
				// Type 17 stays hidden when its target is missing or already dead.
				if( (mPartType != 17)
					||( (mAttackTarget != null) 
					     &&(mAttackTarget.mState != UnitPart.UnitState.UNIT_DEAD)) ){
					  pItem.setVisible(true);
				}				
				
				if(mPartType == 18){
					((AnimatedSprite)pItem).animate(83L);
				}else{
				  // Frame time is 41 ms times the factor, but 83 ms times the factor for camp 2
				  // and for type 16 of races 2 and 10.
				  if( (getCamp() != 2)
					  &&( ( (mRace != 10)&&(mRace != 2) )
						|| (mPartType != 16) ) ){
					  if(pItem instanceof AnimatedSprite){
						  ((AnimatedSprite)pItem).animate((long)(41*mDurationMakeup));
					  }
				  }else{
				      ((AnimatedSprite)pItem).animate((long)(83*mDurationMakeup));		
				  }
				}				
			}
		});

	    IEntityModifier[] modifiers = new IEntityModifier[startModifiers.length + 1];
		modifiers[0] = delayModifierAttack;
		for(int i = 0; i < startModifiers.length; ++i){
			// Index 0 of the camp modifiers serves left-side units and index 1 right-side ones,
			// paired by position after the delay.
			modifiers[i+1] = mbLeftSide ? startModifiers[i] : endModifiers[i] ;
		}
	    mAttackModifier = new SequenceEntityModifier(
	   new IEntityModifier.IEntityModifierListener() {
			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
			}
			
			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
				// Resets to frame 0 and sets stand-attacking, which attack() checks before
				// launching race 3 duplicates.
				pItem.setVisible(false);
				mState = UnitState.UNIT_STAND_ATTACKING;
				if(pItem instanceof AnimatedSprite)
					((AnimatedSprite)pItem).stopAnimation(0);
			}
		}, modifiers){
	    	@Override
	    	public float onUpdate(float pSecondsElapsed, IEntity pEntity) {
	    	  	// Type 16 outside race 3 acts as a projectile: each frame it compares its x with
	    	  	// mTargetX and, once it reaches the target, hides itself and calls the target's
	    	  	// showHurtEffect.
	    	  	if((mPartType == 16) && (mRace != 3)) {
	    	  		  // Against a Fort from camp 0 the hurt effect starts 20 px early and repeats
	    	  		  // each frame while the sprite is visible.
	    	  		  if( (mAttackTarget!=null)&&(mAttackTarget instanceof Fort)
	    	  		  		&&(getCamp() == 0)){
	    	  			  if(mbLeftSide){
	    	  				  if( ( getX() + ((AnimatedSprite)pEntity).getWidthScaled()*0.6f 
	    	  						> mTargetX - 20)
	    	  					  &&pEntity.isVisible() ){
	    	  					mAttackTarget.showHurtEffect();
	    	  				  }
	    	  			  }else{
	    	  				  if( (getX() < mTargetX + 20)
	        	  					  &&pEntity.isVisible() ){
	        	  					mAttackTarget.showHurtEffect();
	        	  			  }
	    	  			  }
	    	  		  }
	    	  		// Left-side front edge is x plus 60% of the scaled width: at x 300 with width
	    	  		// 100 the edge is 360, past a target at 350; a sprite still on frame 0 with no
	    	  		// animation running is skipped.
	    	  		if( ( ( ((AnimatedSprite)pEntity).getCurrentTileIndex()!=0
	    	  				||(((AnimatedSprite)pEntity).isAnimationRunning())  )
	    	  			      && mbLeftSide)
	    	  			&&( getX() + ((AnimatedSprite)pEntity).getWidthScaled()*0.6f > mTargetX)
	    	  			&&pEntity.isVisible() ){
	    	  			  pEntity.setVisible(false);
	    	  			  if(mAttackTarget != null)
	    	  			      mAttackTarget.showHurtEffect();
	    	  			  return super.onUpdate(pSecondsElapsed, pEntity);
	    	  		  }
	    	  		// Right-side units move toward smaller x, so they hit once x is 5 px past the
	    	  		// target.
	    	  		if( ( ( ((AnimatedSprite)pEntity).getCurrentTileIndex()!=0
	    	  			   ||(((AnimatedSprite)pEntity).isAnimationRunning())  )
	    	  			      && (!mbLeftSide) )
	    	  			&&( getX() < mTargetX - 5)
	    	  			&&pEntity.isVisible() ){
	    	  			  pEntity.setVisible(false);
	    	  			  if(mAttackTarget != null)
	    	  			      mAttackTarget.showHurtEffect();
	    	  		  }
	    	  	}else if( (mPartType == 17)
	    	  			&&(mBaseSprite.hasParent()) ){
	    	  		if( (mAttackTarget == null) 
	    	  			  ||( (mAttackTarget!=null) 
	    		  			  &&(mAttackTarget.mState == UnitState.UNIT_DEAD) ) ){
	    	  			AppContext.getActivity().runOnUpdateThread(detachRunnable );
	    	  		}
	    	  	}
	    		return super.onUpdate(pSecondsElapsed, pEntity);
	    	}
	    };
	    // Defaults to the main sequence; race 3 types 16 and 17 get their own sequences delayed 3
	    // and 6 frames more, e.g. a delay of 20 becomes 23 and 26.
	    mAttackModifier2 = mAttackModifier;
	    if(      (mRace == 3)
	    	&&( (mPartType == 16)||(mPartType == 17) ) ){
	    	  mAttackModifier2 = 
	    		  createDupModifier(startModifiers, endModifiers, 3 + delay);
	    	  mAttackModifier3 =
	    		  createDupModifier(startModifiers, endModifiers, 6 + delay);
	    }
	}
	
	protected IEntityModifier createDupModifier(IEntityModifier[] startModifiers,
			IEntityModifier[] endModifiers, float pDelay){
		// Overwrites mAttackDelay, so after createAttackEffectModifiers it holds the last
		// duplicate's delay.
		mAttackDelay = mDurationMakeup * pDelay / 24;
        
		IEntityModifier delayModifierAttack =
		new DelayModifier(mAttackDelay, 
		   new IEntityModifier.IEntityModifierListener() {	//delay modifier listener		
			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
				pItem.setAlpha(1.0f);
			}

			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
				pItem.setVisible(true);
				((AnimatedSprite)pItem).animate((long)(41*mDurationMakeup));
			}
		});
		
        IEntityModifier[] modifiers = new IEntityModifier[startModifiers.length + 1];
		modifiers[0] = delayModifierAttack;
		for(int i = 0; i < startModifiers.length; ++i){
			// Deep copies give each duplicate sequence its own motion modifiers instead of sharing
			// instances with the main sequence.
			modifiers[i+1] = 
					mbLeftSide ? startModifiers[i].deepCopy() : endModifiers[i].deepCopy();
		}
        return new SequenceEntityModifier(
				new IEntityModifier.IEntityModifierListener() {
					@Override
					public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
					}
					
					@Override
					public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
						pItem.setVisible(false);
						mState = UnitState.UNIT_STAND_ATTACKING;
						if(pItem instanceof AnimatedSprite)
							((AnimatedSprite)pItem).stopAnimation(0);
					}
				}, modifiers);
	}		


//----------------------------------------------------------------------
//Modifiers
//----------------------------------------------------------------------	
	@Override
	protected void createModifierListeners(){
	}

	@Override
	public void createModifiers(float speed, boolean isCity, float targetPosX){
		mSpeed = speed;
		// Set before building the camp modifiers and delays, which all scale by it.
		mDurationMakeup = getDurationMakeup();
		// Race is passed relative to the first race of its camp.
		IEntityModifier[][] defaultModifiers = 
				UnitMotion.initCampModifiersWithSpeed(getCamp(), 
			          mRace - UnitConstants.CAMP_RACE_START[getCamp()], 
			          mPartType, mDurationMakeup, false);			
		createAttackEffectModifiers(defaultModifiers[0], defaultModifiers[1]);
	}	
	
	@Override
	public void deepCopy(UnitPart part){
		// Ignores the given part and rebuilds from this part's own stored speed.
		createModifiers(mSpeed, false, 0);
	}

//----------------------------------------------------------------------
//State Change
//----------------------------------------------------------------------
	@Override
	protected void move() {
		mState = UnitState.UNIT_WALK;
	}

//----------------------------------------------------------------------
//Actions
//----------------------------------------------------------------------	
	
	@Override
    public void setSpritePos(float x, float y){	
		// Position updates are skipped while the arena scene is current.
		if(GameActivity.sCurrentScene != GameActivity.mArenaScene)
	    	super.setSpritePos(x, y);
	}
	
	@Override
	protected void showHurtEffect() {
		if(mPartType == 18){
			// Reset and re-register replays the blood effect; unregistering first keeps it from
			// being registered twice.
			mAttackModifier.reset();
			mBaseSprite.unregisterEntityModifier(mAttackModifier);
			mBaseSprite.registerEntityModifier(mAttackModifier);
		}
	}
}
