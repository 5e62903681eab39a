/*
 * Represents one side's fort as a building unit whose health grows with its level and is shown
 * through an HP bar and two number sprites, current and total. The constructor builds every sprite
 * and modifier, clamps the level and then calls reset, which needs all of them. When hit,
 * beAttacked lets the superclass lower health, then refreshes the bar, the text and the dead
 * state, while showHurtEffect tints and shakes the scene's fort sprite. attachSprites must be
 * called to put the bar and numbers on a layer.
 */
package com.fendarex.fortconquer.units;

import com.fendarex.andplugin.ComposedAnimatedSprite;
import com.fendarex.fortconquer.component.TripleBarEntity;
import com.fendarex.fortconquer.kits.NumberSprite;
import com.fendarex.fortconquer.scenes.GameScene;
import com.fendarex.fortconquer.scenes.GameSceneTextureMgr;
import com.fendarex.fortconquer.scenes.SmartEntity;

import org.anddev.andengine.entity.modifier.ColorModifier;
import org.anddev.andengine.entity.modifier.LoopEntityModifier;
import org.anddev.andengine.entity.modifier.MoveByModifier;
import org.anddev.andengine.entity.modifier.SequenceEntityModifier;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.opengl.texture.region.TextureRegion;

public class Fort extends UnitPart {
	/**
	 * Starting health is 3000 plus 500 per level above 1, so level 3 gives 3000 + 2 * 500 = 4000.
	 */
	protected static final int FORT_HEALTH = 3000;
	protected static final int FORT_HEALTH_PER_LEVEL = 500;
	
	protected GameScene mGameScene;		
	protected Sprite mFortSlashSprite;
	protected StringBuffer mStringBuffer;	//text
	protected NumberSprite mHealthNumberSprite;
	protected NumberSprite mHealthTotalNumberSprite;	
	protected ColorModifier mHurtModifier;	//fort blows
	protected MoveByModifier mFortMoveModifier1;
	protected MoveByModifier mFortMoveModifier2;
	protected LoopEntityModifier mFortShakeModifier;
	
	private TripleBarEntity mHPBar;
	
	public Fort(){
		super();
	}
	
	@Override
	public float getX(){
		// The x position is fixed by side rather than read from any sprite.
		return mbLeftSide? 80 : 1120;
	}
	
	@Override
	public void reset(){
		//init some values
		mHealth = FORT_HEALTH + ( mLevel - 1 ) * FORT_HEALTH_PER_LEVEL;
		// Caps health at 99999.
		if( mHealth > 99999.0f ){
			mHealth = 99999.0f;
		}
		mInitHealth = mHealth;
		mHealthNumberSprite.setNumberDirect( (int)mHealth );
		mHealthTotalNumberSprite.setNumberDirect( (int)mInitHealth );
		mHPBar.setPercentDirect(100);
		this.updateHealthText();
		mAttackTarget = null;
		this.mState = UnitState.UNIT_STAND_ATTACKING;
		// The column is -1 on the left side and 100 on the right.
		mPosCol = mbLeftSide? -1 : 100;
	}
	
	public Fort(GameScene gameScene, int level, boolean bLeftSide) {
		super( UnitConstants.UNIT_RACE_BUILDING, UnitConstants.UNIT_PART_TYPE_FORT, bLeftSide );
		mGameScene = gameScene;
		
		mHPBar = new TripleBarEntity( (TextureRegion)GameSceneTextureMgr.getUnitTextureRegion(
				UnitConstants.UNIT_RACE_BUILDING, UnitConstants.UNIT_PART_TYPE_FORT, bLeftSide ), 0, 0);
		mHPBar.setPosition( bLeftSide? 76 : 558, 19);
		
		mFortSlashSprite = new Sprite(bLeftSide? 150 : 640, 16, GameSceneTextureMgr.mFortSlashTextureRegion);
		
		//create Fort number sprites
		mHealthNumberSprite = new NumberSprite( bLeftSide? 88 : 578, 17, 
				GameSceneTextureMgr.mMainUITexture,
				"health_number.png", 6, false );
		mHealthTotalNumberSprite = new NumberSprite( bLeftSide? 160 : 650, 17, 
				GameSceneTextureMgr.mMainUITexture,
				"health_number.png", 6, true );
		
		//color modifier of being attacked on fort
		mHurtModifier = new ColorModifier( 0.2f, 1, 1, 0.3f, 1, 0.3f, 1 );
		
		//fort shakes when being attacked
		createFortShakeModifier();
		
		mLevel = level;
		// A level below 1 is raised to 1, so reset never gives less than 3000 health.
		if( mLevel < 1 ){
			mLevel = 1;
		}
		mStringBuffer = new StringBuffer();
		
		// Must come last, because reset writes into the sprites and uses mLevel set above.
		this.reset();
	}

	protected void createFortShakeModifier(){
		// Each step moves 1 pixel in 0.05 s; paired in opposite directions, they end where they
		// started, and looping twice shakes for 0.2 s.
		mFortMoveModifier1 = new MoveByModifier( 0.05f, -1, 0 );
		mFortMoveModifier2 = new MoveByModifier( 0.05f, 1, 0 );
		SequenceEntityModifier sModifier;
		if( mbLeftSide ){
			sModifier = new SequenceEntityModifier( mFortMoveModifier1,
				mFortMoveModifier2 );
		}else{
			sModifier = new SequenceEntityModifier( mFortMoveModifier2,
					mFortMoveModifier1 );
		}
		
		mFortShakeModifier = new LoopEntityModifier( sModifier, 2 ){
			@Override
			public void reset(){
				super.reset();
				// Clearing mFinished lets the same loop modifier run again after each reset.
				mFinished = false;
			}	
		};
	}
	
	@Override
	protected float beAttacked( float value ){
		this.showHurtEffect();
		mBeAttackedNum ++;
		float delta = super.beAttacked( value );
		// For example, 1000 health left of 4000 gives 25 percent.
		mHPBar.setPercent(100 * mHealth / mInitHealth);
		if( mHealth <= 0 ){
			mState = UnitState.UNIT_DEAD;
		}
		this.updateHealthText();
		return delta;
	}
	
	public void attachSprites( SmartEntity layer ){
		layer.attachChild( mHPBar );
		layer.attachChild( mFortSlashSprite );
		mHealthNumberSprite.attachToLayer( layer );
		mHealthTotalNumberSprite.attachToLayer( layer );
	}

	protected void updateHealthText(){
		mHealthNumberSprite.setNumberDirect( Math.round( getHealth() ) );
	}

	@Override
	protected void showHurtEffect(){
		if( mGameScene.mFortSprites == null ||
				mGameScene.mFortSprites.length <= 0 ){
			return;
		}
		
		ComposedAnimatedSprite fortSprite;
		if( mbLeftSide ){
			fortSprite = mGameScene.mFortSprites[ 1 ];
		}else{
			fortSprite = mGameScene.mFortSprites[ 3 ];
		}
		
		//tint only when the sprite isn't already tinted
		if( fortSprite.getBlue() >= 0.5 ){
			fortSprite.setColor( 1, 1, 1 );
			mHurtModifier.reset();
			fortSprite.registerEntityModifier( mHurtModifier );
		}
		
		//restart the shaking only when it is idle
		if( mFortShakeModifier.isFinished() || mFortShakeModifier.getSecondsElapsed() == 0 ){
			mFortShakeModifier.reset();
			fortSprite.unregisterEntityModifier( mFortShakeModifier );
			fortSprite.registerEntityModifier( mFortShakeModifier );
		}
	}
}
