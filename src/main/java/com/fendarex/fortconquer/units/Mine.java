/*
 * Puts a mine sprite on the lane grid: posX is a column and posY a lane, so (3, 2) lands at pixel
 * (130, 216), and the sprite is attached directly to the given scene when it is built.
 */
package com.fendarex.fortconquer.units;

import com.fendarex.fortconquer.scenes.GameSceneTextureMgr;

import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.opengl.texture.region.TextureRegion;

public class Mine
{
    protected int mPosX;
    protected int mPosY;
    Sprite mSprite;
    
    public Mine(Scene scene,int posX, int posY)
    {
        mPosX = posX;
        mPosY = posY;
        
        TextureRegion textureRegion = (TextureRegion) GameSceneTextureMgr.getUnitTextureRegion(UnitConstants.UNIT_RACE_MINE,0,true);
        mSprite = new Sprite(Lane.sCellXStart + Lane.sCellWidth*mPosX , Lane.sCellYStart + Lane.sCellHeight*mPosY,textureRegion);
        
        scene.attachChild(mSprite);
    }
}
