/*
 * Draws frames from a PlistComposedTextureRegion whose images may be trimmed, while showing
 * callers a fixed logical frame. The frame fields hold the position, size and scale and rotation
 * centers that callers set and read back. The inherited AnimatedSprite holds the drawn quad, which
 * is the trimmed image scaled to the logical size and shifted by offsetX and offsetY. When the
 * tile, flip state or size changes, onSwitchFrame reloads the current frame info and recomputes
 * the drawn size, offsets, position and centers, while position and center setters only reapply
 * their own part.
 */
package com.fendarex.andplugin;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.sprite.AnimatedSprite;
import org.anddev.andengine.opengl.vertex.RectangleVertexBuffer;

/**
 * A sprite where different size frames
 * and different values than width and height are supported.<br>
 * Do not rely on width and height of superclass!
 * 
 */

public class ComposedAnimatedSprite extends AnimatedSprite
{

	private int frameCount;

	/**
	 * Logical values returned by the getters; the superclass only receives them after fixSize,
	 * fixPosition and the center fixes translate them.
	 */
	private float frameHeight;
	private float frameRotationCenterX;
	private float frameRotationCenterY;
	private float frameScaleCenterX;
	private float frameScaleCenterY;

	private float frameWidth;
	private float frameX;
	private float frameY;
	private PlistCache.PlistItemInfo info = null;

	/**
	 * Shift from the logical frame origin to the drawn quad's origin, in logical units, derived
	 * from the frame's trim offset.
	 */
	private float offsetX;
	private float offsetY;

	public ComposedAnimatedSprite(final float pX, final float pY, final float pTileWidth, final float pTileHeight,
			final PlistComposedTextureRegion pTiledTextureRegion)
	{
		super(pX, pY, pTileWidth, pTileHeight, pTiledTextureRegion);
		init(pX, pY);
	}

	public ComposedAnimatedSprite(final float pX, final float pY, final float pTileWidth, final float pTileHeight,
			final PlistComposedTextureRegion pTiledTextureRegion, final RectangleVertexBuffer pRectangleVertexBuffer)
	{
		super(pX, pY, pTileWidth, pTileHeight, pTiledTextureRegion, pRectangleVertexBuffer);
		init(pX, pY);
	}

	public ComposedAnimatedSprite(final float pX, final float pY, final PlistComposedTextureRegion pTiledTextureRegion)
	{
		super(pX, pY, pTiledTextureRegion);
		init(pX, pY);
	}

	public ComposedAnimatedSprite(final float pX, final float pY, final PlistComposedTextureRegion pTiledTextureRegion,
			final RectangleVertexBuffer pRectangleVertexBuffer)
	{
		super(pX, pY, pTiledTextureRegion, pRectangleVertexBuffer);
		init(pX, pY);
	}

	private void fixPosition()
	{
		super.setPosition(frameX + offsetX, frameY + offsetY);
	}

	/**
	 * Centers are relative to the drawn quad, so the offset is subtracted to keep the pivot at the
	 * same logical point: a center of 50 with offsetX 10 becomes 40.
	 */
	private void fixRotationCenter()
	{
		super.setRotationCenter(frameRotationCenterX - offsetX, frameRotationCenterY - offsetY);
	}

	private void fixScaleCenter()
	{
		super.setScaleCenter(frameScaleCenterX - offsetX, frameScaleCenterY - offsetY);
	}

	/**
	 * Scales the trimmed size by logical over original: width 60 of an original 100 at frameWidth
	 * 200 is drawn 120 wide.
	 */
	private void fixSize()
	{
		super.setSize(info.width * frameWidth / info.originalWidth, info.height * frameHeight
				/ info.originalHeight);
	}

	private PlistComposedTextureRegion getRegion()
	{
		return ((PlistComposedTextureRegion) mTextureRegion);
	}

	/**
	 * Runs after the superclass constructor; the size that constructor gave becomes the logical
	 * size, and both centers default to its middle.
	 */
	private void init(float pX, float pY)
	{
		info = getRegion().getCurrentInfo();
		frameX = pX;
		frameY = pY;
		frameWidth = super.getWidth();
		frameHeight = super.getHeight();
		frameScaleCenterX = frameWidth / 2;
		frameScaleCenterY = frameHeight / 2;
		frameRotationCenterX = frameWidth / 2;
		frameRotationCenterY = frameHeight / 2;
		offsetX = info.xOffset();
		offsetY = info.yOffset();
		frameCount = getRegion().getTileCount();
		onSwitchFrame();
	}

	/**
	 * fixSize must come before the flip branches, which mirror the offset using the new drawn
	 * size: frameWidth 100, offsetX 10 and drawn width 60 give 30 when flipped.
	 */
	private void onSwitchFrame()
	{
		info = getRegion().getCurrentInfo();
		fixSize();
		offsetX = info.xOffset() * frameWidth / info.originalWidth;
		offsetY = info.yOffset() * frameHeight / info.originalHeight;
		if (getRegion().isFlippedHorizontal())
		{
			offsetX = frameWidth - offsetX - super.getWidth();
		}
		if (getRegion().isFlippedVertical())
		{
			offsetY = frameHeight - offsetY - super.getHeight();
		}
		fixPosition();
		fixScaleCenter();
		fixRotationCenter();
	}

	@Override
	public float getBaseHeight()
	{
		return info.originalHeight;
	}

	@Override
	public float getBaseWidth()
	{
		return info.originalWidth;
	}

	public String getCurrentName()
	{
		return info.itemName;
	}

	public int getFrameCount()
	{
		return frameCount;
	}

	@Override
	public float getHeight()
	{
		return frameHeight;
	}

	@Override
	public float getHeightScaled()
	{
		return frameHeight * getScaleY();
	}

	@Override
	public float getRotationCenterX()
	{
		return frameRotationCenterX;
	}

	@Override
	public float getRotationCenterY()
	{
		return frameRotationCenterY;
	}

	@Override
	public float getScaleCenterX()
	{
		return frameScaleCenterX;
	}

	@Override
	public float getScaleCenterY()
	{
		return frameScaleCenterY;
	}

	@Override
	public float getWidth()
	{
		return frameWidth;
	}

	@Override
	public float getWidthScaled()
	{
		return frameWidth * getScaleX();
	}

	@Override
	public float getX()
	{
		return frameX;
	}

	@Override
	public float getY()
	{
		return frameY;
	}

	@Override
	public void nextTile()
	{

		super.nextTile();
		onSwitchFrame();
	}

	@Override
	public void setCurrentTileIndex(final int pTileIndex)
	{
		// Indexes wrap at frameCount, so with frameCount 4 an index of 5 shows tile 1.
		super.setCurrentTileIndex(pTileIndex % getFrameCount());
		onSwitchFrame();
	}

	@Override
	public void setCurrentTileIndex(final int pTileColumn, final int pTileRow)
	{
		// Each row is treated as getTileCount() tiles long; the flat index is then wrapped by
		// setCurrentTileIndex(int).
		setCurrentTileIndex(pTileRow * getRegion().getTileCount() + pTileColumn);
	}

	@Override
	public void setFlippedHorizontal(boolean pFlippedHorizontal)
	{
		super.setFlippedHorizontal(pFlippedHorizontal);
		onSwitchFrame();
	}

	@Override
	public void setFlippedVertical(boolean pFlippedVertical)
	{
		super.setFlippedVertical(pFlippedVertical);
		onSwitchFrame();
	}

	/**
	 * Clamps to 1..getTileCount(): 0 becomes 1, and a count above the tile count becomes the tile
	 * count.
	 */
	public void setFrameCount(int count)
	{
		frameCount = count;
		if (frameCount < 1)
		{
			frameCount = 1;
		}
		else if (frameCount > getRegion().getTileCount())
		{
			frameCount = getRegion().getTileCount();
		}

	}

	@Override
	public void setHeight(float height)
	{
		frameHeight = height;
		offsetY = info.yOffset() * height / info.originalHeight;
		onSwitchFrame();

	}

	@Override
	public void setPosition(final float pX, final float pY)
	{
		frameX = pX;
		frameY = pY;
		fixPosition();
	}

	@Override
	public void setPosition(final IEntity pOtherEntity)
	{
		// Copies the other entity's getX and getY, which for another composed sprite is its
		// logical position, not its drawn one.
		frameX = pOtherEntity.getX();
		frameY = pOtherEntity.getY();
		fixPosition();
	}

	@Override
	public void setRotationCenter(final float pRotationCenterX, final float pRotationCenterY)
	{
		frameRotationCenterX = pRotationCenterX;
		frameRotationCenterY = pRotationCenterY;
		fixRotationCenter();
	}

	@Override
	public void setRotationCenterX(final float pRotationCenterX)
	{
		frameRotationCenterX = pRotationCenterX;
		fixRotationCenter();
	}

	@Override
	public void setRotationCenterY(final float pRotationCenterY)
	{
		frameRotationCenterY = pRotationCenterY;
		fixRotationCenter();
	}

	@Override
	public void setScaleCenter(final float pX, final float pY)
	{
		frameScaleCenterX = pX;
		frameScaleCenterY = pY;
		fixScaleCenter();
	}

	@Override
	public void setScaleCenterX(final float pX)
	{
		frameScaleCenterX = pX;
		fixScaleCenter();
	}

	@Override
	public void setScaleCenterY(final float pY)
	{
		frameScaleCenterY = pY;
		fixScaleCenter();
	}

	@Override
	public void setSize(final float width, final float height)
	{
		// onSwitchFrame then recomputes the offsets and the drawn size from the new logical size.
		frameWidth = width;
		offsetX = info.xOffset() * width / info.originalWidth;
		frameHeight = height;
		offsetY = info.yOffset() * height / info.originalHeight;
		onSwitchFrame();
	}

	@Override
	public void setWidth(float width)
	{
		frameWidth = width;
		offsetX = info.xOffset() * width / info.originalWidth;
		onSwitchFrame();
	}
}
