/*
 * Sprite that, besides its own rotation, also turns by the current rotation of a separate host
 * sprite about a second centre set with setRotationCenter2. applyRotation reads the host's angle
 * each time it runs and applies it before the sprite's own rotation.
 */
package com.fendarex.fortconquer.scenes;

import javax.microedition.khronos.opengles.GL10;

import org.anddev.andengine.entity.sprite.BaseSprite;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.opengl.texture.region.TextureRegion;

public class SpriteFreeRotation extends Sprite{

	public float mRotationCenterX2;
	public float mRotationCenterY2;
	protected BaseSprite mHostSprite;
	
	public SpriteFreeRotation(float pX, float pY, TextureRegion pTextureRegion) {
		super(pX, pY, pTextureRegion);
	}
	
	@Override
	protected void applyRotation(final GL10 pGL){
		if (mHostSprite != null) {
			final float rotation = mHostSprite.getRotation();

			if (rotation != 0) {
				// Translate, rotate, translate back turns the sprite about (mRotationCenterX2,
				// mRotationCenterY2) instead of the origin; a zero host angle skips all three
				// matrix calls.
				pGL.glTranslatef(this.mRotationCenterX2, this.mRotationCenterY2, 0);
				pGL.glRotatef(rotation, 0, 0, 1);
				pGL.glTranslatef(-this.mRotationCenterX2, -this.mRotationCenterY2, 0);
			}
		}
		super.applyRotation(pGL);
	}
	
	public BaseSprite getHostSprite() {
		return mHostSprite;
	}

	public void setHostSprite(BaseSprite hostSprite){
		this.mHostSprite = hostSprite;
	}
	
	public void setRotationCenter2(final float rotationCenterX, final float rotationCenterY) {
		this.mRotationCenterX2 = rotationCenterX;
		this.mRotationCenterY2 = rotationCenterY;
	}
}
