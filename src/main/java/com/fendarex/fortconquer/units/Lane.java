/*
 * Runs one horizontal lane of the battlefield: the units of both sides that stand on it, their
 * columns, their targeting and combat, a four-shot fireball barrage, and the minerals that enemy
 * deaths drop. onUpdata is the per-frame driver: it first expires and collects minerals, then
 * walks the units from the end of mAllUnits, recomputes each unit's column from its X, removes the
 * remaining units of a side that has lost, chooses attack, move or celebrate, handles death and
 * keeps the enemy fort's target current. startFireball launches fireball 0, and each fireball's
 * DelayModifier explodes it and then launches the next through the shared mCurrentFireball index.
 * Every method that touches mAllUnits directly is synchronized on the lane, or is called only from
 * one that is.
 */
package com.fendarex.fortconquer.units;

import com.fendarex.andplugin.ComposedAnimatedSprite;
import com.fendarex.andplugin.PlistComposedTextureRegion;
import com.fendarex.fortconquer.AppContext;
import com.fendarex.fortconquer.GameActivity;
import com.fendarex.fortconquer.scenes.GameScene;
import com.fendarex.fortconquer.scenes.GameSceneTextureMgr;
import com.fendarex.fortconquer.scenes.SmartEntity;
import com.fendarex.fortconquer.sounds.SoundPlayer;

import java.util.ArrayList;
import java.util.List;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.DelayModifier;
import org.anddev.andengine.entity.modifier.IEntityModifier;
import org.anddev.andengine.entity.sprite.AnimatedSprite;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.util.modifier.IModifier;

public class Lane {
	
	/**
	 * Constants for the mineral pickup animation: FLY_TO_X and FLY_TO_Y are both the end point of
	 * Mineral's move modifier and the exact position removeMineral waits for, and SCALE_DOWN
	 * serves as the duration and end scale of the shrink and fade.
	 */
	interface MINERAL {
		float ALPHA_TO = 0.2f;
		float FLY_TO_X = 130.0f;
		float FLY_TO_Y = 368.0f;
		float JUDGE_SENSSTIVE = 0.05f;
		float SCALE_TO = 1.2f;
		float SCALE_DOWN = 0.4f;
	}
	
	/** 一条道有100列 */
    public static final int sLaneLength = 100;
    /** 一共有5条道(子弹就是按道发射的) */
    public static final int sLaneNumber = 5;
    /** 一共有 4 颗子弹 */
    public static final int sFireballNum = 4;
    
    /** 道上几个兵的位置 */
    public static final float sCellWidth = 10f;
    /**
     * Grid geometry: column c starts at pixel X 100 + 10*c and lane n at Y 100 + 58*n, so column
     * 50 of lane 2 is at (600, 216).
     */
    public static final int sCellHeight = 58 ;
    public static final int sCellXStart = 100 ;
    public static final int sCellYStart = 100 ;
    
    /** 子弹参数 */
    protected static final int sFireRoadLen = 26 ;
    
    protected GameScene mGameScene;
    protected int mLaneIndex;
    /**
     * Holds the units of both sides together; mbLeftSide tells a player unit (true) from an enemy
     * unit (false).
     */
    ArrayList<Unit> mAllUnits = new ArrayList<Unit>();    
    
    public SmartEntity mBipedLayer;
    public SmartEntity mQuadLayer;
    
    /**
     * startNextFireball attaches the fireball sprites to mQuadLayerRight, and reset detaches the
     * children of all four layers.
     */
    public SmartEntity mBipedLayerRight;
    public SmartEntity mQuadLayerRight;
    
    /** 当前子弹是否使用过 */
    public boolean bFireballUsed;
    /**
     * Index, from 0 to 3, of the fireball now in flight; the modifier callbacks read it, and the
     * chain advances it.
     */
    protected int mCurrentFireball = 0;
        
    // 子弹的圈圈
    public Sprite[] mFireballCircleSprite;
    
    // 子弹飞啊飞，爆炸，然后爆炸的那个sprite
    public ComposedAnimatedSprite[] mFireballSprite;
    public ComposedAnimatedSprite[] mFireballExplodeSprite;
    
    // 子弹飞一会儿，然后延迟爆炸
    protected DelayModifier[] mFireballDelayModifier;
    
    /** 开始创建新的子弹 */
    public void startFireball() {
        // Rewinding to 0 restarts the chain, which then runs through index 3 by itself.
        mCurrentFireball = 0;
        startNextFireball();
    }
    
    @SuppressWarnings("unchecked")
    public Lane(GameScene gamescene,int laneIndex)
    {
        mLaneIndex = laneIndex;
        mGameScene = gamescene;
        
        mBipedLayer = new SmartEntity(0, 0);
        mQuadLayer = new SmartEntity(0, 0);
        
        mBipedLayerRight = new SmartEntity(0, 0);
        mQuadLayerRight = new SmartEntity(0, 0);
        
        bFireballUsed = true;
        
        // new子弹对象
        mFireballCircleSprite = new Sprite[sFireballNum];
        mFireballSprite = new ComposedAnimatedSprite[sFireballNum];
        mFireballExplodeSprite = new ComposedAnimatedSprite [sFireballNum];
        mFireballDelayModifier = new DelayModifier[sFireballNum];
        
        // The four fireballs are spaced 100 pixels apart along X by sLaneLength * i. For i = 2 in
        // lane 1, the circle is at (249, 155), the fireball at (150, -12) and the explosion at
        // (240, 88).
        for(int i=0;i< sFireballNum;i++)
        {
        	// A final copy of i, because the explosion callback runs after mCurrentFireball has
        	// already advanced, and the kill check must use this fireball's own position.
        	final int idx = i;
        	
        	// new圈圈对象
        	mFireballCircleSprite[i] = new Sprite(sCellXStart - 51 + sLaneLength * i, sCellYStart - 3 +  sCellHeight * mLaneIndex, 
        			(TextureRegion) GameSceneTextureMgr.getUnitTextureRegion(0, UnitConstants.UNIT_PART_TYPE_FIREBALL_CIRCLE, true));
        	
        	// new子弹对象
            mFireballSprite[i] = new ComposedAnimatedSprite(sCellXStart - 150 + sLaneLength * i, - 70 + sCellHeight * mLaneIndex, 
            		(PlistComposedTextureRegion) GameSceneTextureMgr.getUnitTextureRegion(0, UnitConstants.UNIT_PART_TYPE_FIREBALL, true));
            mFireballSprite[i].setScale(1.5f);
            
            // new子弹爆炸对象
            mFireballExplodeSprite[i] = new ComposedAnimatedSprite(sCellXStart - 60 + sLaneLength * i, 30 + sCellHeight * mLaneIndex, 
            		(PlistComposedTextureRegion) GameSceneTextureMgr.getUnitTextureRegion(0, UnitConstants.UNIT_PART_TYPE_FIREBALL_EXPLODE, true));
            
            // 一直飞，飞一会儿，然后开始爆炸，下一颗子弹，然后继续飞行和爆炸
            mFireballDelayModifier[idx] = new DelayModifier(0.375f, new IEntityModifier.IEntityModifierListener() {
                public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
                	// 下面开始爆炸
                	pItem.setVisible(false);
                	GameActivity.sSoundPlayer.playSound(SoundPlayer.FIRE_EXPLODE); //BOOM~~~
                	
                	mFireballExplodeSprite[mCurrentFireball].setVisible(true);
                	mFireballExplodeSprite[mCurrentFireball].animate(42, false, new AnimatedSprite.IAnimationListener(){
                        public void onAnimationEnd(AnimatedSprite pAnimatedSprite) {
	                    	// kill the enemy units hit by the fireball
	                		fireballKillUnits(idx);
	                		pAnimatedSprite.setVisible(false);
                        }
                    }); 
                	
                	/* 一颗子弹炸完之后，新的子弹就立马出现...... */
                	if(mCurrentFireball < sFireballNum -1) {
	                	mCurrentFireball++;
	                	startNextFireball();
                	}
                }

                // Restarts the shared camera shake only when it is not mid-run (elapsed time at 0
                // or past the duration, or finished). It is unregistered first so the same
                // modifier is never registered twice on one sprite.
                public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
                	if(mGameScene.mCameraShakeModifier.getSecondsElapsed() <= 0 ||
                	   mGameScene.mCameraShakeModifier.getSecondsElapsed() >= mGameScene.mCameraShakeModifier.getDuration() ||
                	   mGameScene.mCameraShakeModifier.isFinished() )	{
                		mGameScene.mCameraShakeModifier.reset();
                		mFireballSprite[mCurrentFireball].unregisterEntityModifier(mGameScene.mCameraShakeModifier);
                		mFireballSprite[mCurrentFireball].registerEntityModifier(mGameScene.mCameraShakeModifier);
                	}
                }
            });
        }
    }
    
    /**
     * Shows or hides all four fireball target circles together.
     */
    public void showFBCircle(boolean show)
    {
    	for(int i =0;i< sFireballNum;i++)
        {
    		mFireballCircleSprite[i]. setVisible(show); 
    	}
    }
    
    /** 开始发射一颗新的子弹 */
    @SuppressWarnings("unchecked")
    public void startNextFireball() {
    	GameActivity.sSoundPlayer.playSound(SoundPlayer.HOLY_FIRE); //fireball
        mFireballSprite[mCurrentFireball].setCurrentTileIndex(0);
        mFireballSprite[mCurrentFireball].setVisible(true);
        mFireballSprite[mCurrentFireball].animate(125, false);
        
        mFireballDelayModifier[mCurrentFireball].reset();
        mFireballSprite[mCurrentFireball].registerEntityModifier(mFireballDelayModifier[mCurrentFireball]);
        
        mFireballExplodeSprite[mCurrentFireball].setCurrentTileIndex(0);
        mFireballExplodeSprite[mCurrentFireball].setVisible(false);
        
        mQuadLayerRight.attachChild(mFireballSprite[mCurrentFireball]);
        mQuadLayerRight.attachChild(mFireballExplodeSprite[mCurrentFireball]);
        bFireballUsed = true;
    }
    
    /** 当前道上是否有士兵? */
    public synchronized boolean hasUnit() {
        // Counts units of both sides.
        return mAllUnits != null && mAllUnits.size() > 0;
    }
    
    /** 添加士兵 (一条道上有maxLength个坑，这个跟sCellWidth是对应的)*/
    public synchronized boolean addUnit(Unit pUnit, int pCol) {
        boolean ret = true;
        
        int maxLength = sLaneLength;
        
        if(pCol >= maxLength || pCol < 0)
        {
            ret = false;
        }        
        else
        {
            pUnit.mPosCol = pCol;
            pUnit.mPosLane = mLaneIndex;
            mAllUnits.add(pUnit);
        }
        
        return ret;
    }
    
    /** 找到攻击范围内最近的敌人并设为攻击目标，返回目标距离，找不到返回-1 */
    public synchronized int canAttack(UnitPart pUnit)
    {
        UnitPart target=null;
        int minDistance = 30;
        
        int size = mAllUnits.size();
        for(int i = 0;i <= size ;i++)
        {
            //搜索对方Fort，放到最后
            UnitPart unit = null;
            if( i == size )
            {
                if(pUnit.mbLeftSide)
                    unit = mGameScene.mEnemy.getFort();
                else
                    unit = mGameScene.mGameActivity.mPlayer.getFort();
            }
            else
            {
                unit = mAllUnits.get(i);
            }
            
            int distance = Math.abs(pUnit.mPosCol - unit.mPosCol);
            if( unit.mbLeftSide != pUnit.mbLeftSide && 
                unit.mState != UnitPart.UnitState.UNIT_DEAD && 
                pUnit.mAttackDistance >= distance && 
                (minDistance > distance || target == null))
            {
                minDistance = distance;
                target=unit;
            }
        }
        
        
        //找到了
        int ret = -1;
        // pUnit must really be a Unit for this cast. The target is stored on it, and its
        // mTargetDist is returned; -1 means nothing is in range.
        if(target!=null && target.mState != UnitPart.UnitState.UNIT_DEAD)
        {
            ((Unit)pUnit).setAttackTarget(target,minDistance);
            ret = pUnit.mTargetDist;
        }
        
        return ret;
    }
    
    
    /** 敌方士兵死亡时，在其位置掉落水晶 */
    private void onUnitDead(final UnitPart unit) {
    	/* 按照2种attr来分别产水晶 */
    	if (unit.isEnemy()) {
    		Mineral mnrl = Mineral.getMineral(unit.getCamp());
	    	mMinerals.add(mnrl);
	    	
	    	final int PADDING = 10;
	    	float xMnrl = unit.getX();
	    	float yMnrl = PADDING +  (sCellYStart + mLaneIndex*sCellHeight
	    			+ Lane.sCellHeight/2 - mnrl.getHeight());
	    	mnrl.setPosition(xMnrl, yMnrl);
	    	mnrl.attachTo(mGameScene.mMineralLayer);
    	}
    }
    
    /** List：水晶 */
    List<Mineral> mMinerals = new ArrayList<Mineral>();
    /**
     * Minerals flying to the resource counter, waiting to arrive.
     */
    List<Mineral> mMineralsForRemove = new ArrayList<Mineral>();
    /** 检查水晶是否过期 */
    private void checkMineralExpire() {
    	// Iterates backwards so that removing index i does not skip the next element.
    	for (int i = mMinerals.size()-1; i >=0; i--) {
    		Mineral m = mMinerals.get(i);
    		if (m.isExpire()) {
    			// 一旦过期，立刻放到mGameScene.mHUD中
    			m.getSprite().detachSelf();
    			// Moving the sprite to the HUD keeps it on screen while it flies, however the
    			// camera moves.
    			GameScene.mHUD.attachChild(m.getSprite());
    			
    			// 将m的position转换坐标系
    			float offsetXMap2Game = 400.0f;
    			float cameraCenterX = mGameScene.mGameActivity.getEngine().getCamera().getCenterX();
    			// Converts the map X to a HUD X from the camera centre with a fixed 400 offset; a
    			// mineral at 900 with the camera centre at 700 ends at 600. Y is kept as it is.
    			float xKeepCamera = offsetXMap2Game + m.getX() - cameraCenterX;
    			float yKeepCamera = m.getY();
    			m.setPosition(xKeepCamera, yKeepCamera);
    			m.animateAdd();
    			
    			mMineralsForRemove.add(m);
    			mMinerals.remove(i);
    		}
    	}
    }
    
    /** 飞到终点的水晶计入资源并回收 */
    private void removeMineral() {
    	if (!mMineralsForRemove.isEmpty()) {
	    	for (int i = mMineralsForRemove.size()-1; i >= 0; i--) {
	    		Mineral m = mMineralsForRemove.get(i);
	    		float xEnd = MINERAL.FLY_TO_X;
	    		float yEnd = MINERAL.FLY_TO_Y;
	    		// The resource is credited only once the sprite sits exactly on the fly target,
	    		// which is the end point given to its move modifier; until then it waits for a
	    		// later frame.
	    		if (m.getX() == xEnd && m.getY() == yEnd) {
	    			AppContext.getPlayer().updateResource(m.getAmount());
	    			
	    			// Returns the mineral to the pool, which also detaches its sprite.
	    			mMineralsForRemove.get(i).release();
	    			mMineralsForRemove.remove(i);
	    		}
	    	}
    	}
    }
    
    /** 子弹爆炸后，消灭被击中的敌方士兵 */
    public synchronized void fireballKillUnits(int pFireball) {
        int unitNum = 0;
        
        ArrayList<Unit> allUnits = mAllUnits;
        
        if (allUnits != null && allUnits.size() > 0)
            unitNum = allUnits.size() ;
        
        for (int i= unitNum - 1 ;i >= 0; i--) {
            Unit unit = allUnits.get(i);
            
            // if unit is enemy, check fireball position
            if(!unit.mbLeftSide)
            {
                // if hit 
                boolean bHit = !(mFireballSprite[pFireball].getX() + 
                				 mFireballSprite[pFireball].getWidth() 
                				 <= sCellXStart +  sCellWidth*unit.mPosCol );
                if( bHit )
                {
                	// The mineral is dropped before the unit is removed and marked dead, and takes
                	// its position from the unit's X.
                	onUnitDead(unit);
                    allUnits.remove(unit);
                    unit.dead();
                }
            }
        }
    }
    
    /** 获得越过第60列、位置最靠右的我方士兵 */
    public synchronized Unit getFortEnemy() {
    	Unit retUnit = null;
    	int unitNum = mAllUnits.size() ;
    	for (int i = unitNum -1; i >= 0; i--) {
    		Unit unit = mAllUnits.get(i);
    		
    		if (unit.mbLeftSide && unit.mPosCol > 60) {
    			if (retUnit != null && unit.mPosCol <= retUnit.mPosCol) {
    				continue;
    			} else {
    				retUnit = unit;
    			}
    		}
    	}
    	return retUnit;
    }
    
    /** DragonAttack结束，结算伤害 */
    public synchronized void handleDragonAttackDone(Unit unit, float value)
    {
    	// The cap on units hit grows with the stage: stage 1 gives 3, stage 141 gives 140/70 + 3 =
    	// 5, and stage 300 would give 7, limited to 6.
    	int unitNum = (GameActivity.sCurrentStage-1)/70+3;
    	if (unitNum > 6) 
    		unitNum = 6;
        int killNum = 0;
        
        // If the attacker was aimed at the opposing fort, only that fort takes the damage and
        // turns to the attacker.
        if( unit.mbLeftSide && unit.mAttackTarget == mGameScene.mEnemy.getFort())
        {
            mGameScene.mEnemy.getFort().beAttacked(value);
            mGameScene.mEnemy.getFort().mAttackTarget = unit;                
        }
        else if(!unit.mbLeftSide && unit.mAttackTarget == mGameScene.mGameActivity.mPlayer.getFort())
        {
            mGameScene.mGameActivity.mPlayer.getFort().beAttacked(value);
            mGameScene.mGameActivity.mPlayer.getFort().mAttackTarget = unit;
        }
        else
        {
            int totalUnit = mAllUnits.size() ;
            
            // Otherwise the damage goes to living opponents in range in list order, not nearest
            // first, until unitNum of them are hit. killNum counts hits, not deaths.
            for(int i = 0; i < totalUnit ; i++)
            {  
                UnitPart pTarget = mAllUnits.get(i);
                
                int distance = Math.abs(unit.mPosCol - pTarget.mPosCol);
                
                if(pTarget.mbLeftSide != unit.mbLeftSide && 
                        pTarget.mState != UnitPart.UnitState.UNIT_DEAD && 
                        unit.mAttackDistance >= distance)
                {
                    pTarget.mAttackHost = unit;                        
                    pTarget.beAttacked(value);
                    killNum += 1;
                    
                    if(killNum >= unitNum)
                        break;
                }
            }
        }
    }
    
    
    public synchronized void clearUnits()
    {
        // Empties only the list; the unit sprites stay attached to their layers.
        mAllUnits.clear();
    }
    
    public synchronized void onUpdata()
    {
    	// 检查水晶是否过期，从而将之清理掉！
    	checkMineralExpire();
    	// Minerals are handled before the units of this frame die, so a mineral dropped this frame
    	// begins its 400 ms from now.
    	removeMineral();
    	
        int unitNum = mAllUnits.size();
        
        // Backwards, because units may be removed from mAllUnits inside the loop.
        for(int i = unitNum-1; i >= 0; i--)
        {
            Unit unit = mAllUnits.get(i);
            // 更新士兵
            unit.update();
            
            // 获取unit cell位置
            int posX;
            // The column is (X - 100) / 10, clamped to 0..99: X 345 gives 24, X 50 gives -5 and so
            // 0, and X 1200 gives 110 and so 99.
            posX = (int)((unit.getX() - sCellXStart) / sCellWidth);
            if(posX < 0)
                posX = 0;
            if(posX >= sLaneLength)
                posX = sLaneLength - 1;
                
            unit.mPosCol = posX;
            
            // 一方失败时，移除其剩余士兵
            if(mGameScene.mEnemy.lost() && !unit.mbLeftSide && unit.mState != UnitPart.UnitState.UNIT_DEAD)
            {
                mAllUnits.remove(unit);
                unit.dead();
            }
            else if (mGameScene.mGameActivity.mPlayer.lost() && unit.mbLeftSide && unit.mState != UnitPart.UnitState.UNIT_DEAD)
            {
                mAllUnits.remove(unit);
                unit.dead();
            }
            
            //处理，战斗或移动
            if((unit.mState == UnitPart.UnitState.UNIT_STAND_WALKING || unit.mState == UnitPart.UnitState.UNIT_STAND_ATTACKING) && 
               GameScene.mState == GameScene.GameSceneState.GAME_RUNNING && canAttack(unit) >= 0)
            {
                unit.attack(0);
            }                    
            else if((unit.mState == UnitPart.UnitState.UNIT_STAND_WALKING || unit.mState == UnitPart.UnitState.UNIT_STAND_ATTACKING) && 
                    GameScene.mState == GameScene.GameSceneState.GAME_RUNNING )
            {
                unit.move();
            }
            else if((unit.mState == UnitPart.UnitState.UNIT_STAND_WALKING || unit.mState == UnitPart.UnitState.UNIT_STAND_ATTACKING) && 
                    GameScene.mState == GameScene.GameSceneState.GAME_PASS && unit.mbLeftSide)
            {
                unit.celebrate();
            }
            else if((unit.mState == UnitPart.UnitState.UNIT_STAND_WALKING || unit.mState == UnitPart.UnitState.UNIT_STAND_ATTACKING) && 
                    GameScene.mState == GameScene.GameSceneState.GAME_FAIL && !unit.mbLeftSide )
            {
                unit.celebrate();
            }
            
            // 处理转盘CD
            if(!(unit.mHealth > 0) && GameScene.mState == GameScene.GameSceneState.GAME_RUNNING)
            {
                mAllUnits.remove(unit);
                unit.dead();
                this.onUnitDead(unit);
                
                if(unit instanceof UnitPart &&  unit.mbLeftSide && 
                   mGameScene.mUnitAliveNum[unit.getSelectedLink()] > 0)
                {
                    mGameScene.mUnitAliveNum[unit.getSelectedLink()]--;
                    mGameScene.updateCDBoxes();
                }
            }
           
            //更新，Fort是否有目标
            UnitPart fortUnit = mGameScene.mEnemy.getFort().mAttackTarget;
            // The enemy fort switches to a living player unit past column 70 when it has no living
            // target or that unit is further right.
            if(unit.mbLeftSide && unit.mState != UnitPart.UnitState.UNIT_DEAD && unit.mPosCol > 70 &&
               ( fortUnit == null || fortUnit.mState == UnitPart.UnitState.UNIT_DEAD || unit.mPosCol > fortUnit.mPosCol ))
            {
                mGameScene.mEnemy.getFort().mAttackTarget = unit;
            }
        }
    }
    
    public void reset()
    {
        // Clears mMinerals and detaches every layer child, fireball sprites included, so that
        // startNextFireball can attach them again.
        clearUnits();
        
        mBipedLayerRight.detachChildren();
        mQuadLayerRight.detachChildren();
        mBipedLayer.detachChildren();
        mQuadLayer.detachChildren();
        
        bFireballUsed = true;
        mMinerals.clear();
    }
}
