/*
 * Splits one texture region into a 3x3 grid of sprites so the image can be resized while its
 * corners keep their size, as in a nine-slice. The constructor cuts the region at borderWidth from
 * each edge and places the nine pieces where they sat in the source. setWidth, setHeight and
 * setSize store the new size and call updateBlocks, which stretches the edge and center pieces and
 * moves the right and bottom ones. The base sizes stay at the source region's size.
 */
package com.fendarex.fortconquer.component;

import com.fendarex.andplugin.PlistTexture;
import com.fendarex.andplugin.PlistTextureRegionFactory;
import com.fendarex.fortconquer.scenes.SmartEntity;

import org.anddev.andengine.entity.shape.IShape;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.opengl.texture.region.TextureRegion;

public class RoundRectangle extends SmartEntity implements IShape
{
	private TextureRegion[]	blockRegions	= new TextureRegion[9];
	private Sprite[]		blocks			= new Sprite[9];

	private float			mBaseHeight		= 0.0f;
	private float			mBaseWidth		= 0.0f;

	private float			mBorderWidth	= 0.0f;
	private float			mHeight			= 0.0f;
	private float			mWidth			= 0.0f;

	public RoundRectangle(final PlistTexture texture, final String fileName, final int borderWidth)
	{
		this(PlistTextureRegionFactory.createFromAsset(texture, fileName), borderWidth);
	}

	public RoundRectangle(final TextureRegion region, final int borderWidth)
	{
		this.mBorderWidth = borderWidth;

		// 正常的图形区域
		final int x1 = Math.round(region.getTextureCoordinateX1() * region.getTexture().getWidth());
		final int y1 = Math.round(region.getTextureCoordinateY1() * region.getTexture().getHeight());

		// Texture coordinates are fractions of the whole texture, so these products give the
		// region's pixel bounds.
		final int x2 = Math.round(region.getTextureCoordinateX2() * region.getTexture().getWidth());
		final int y2 = Math.round(region.getTextureCoordinateY2() * region.getTexture().getHeight());

		// 分块的区域

		final int cX1 = x1 + borderWidth;
		final int cX2 = x2 - borderWidth;

		final int cY1 = y1 + borderWidth;
		final int cY2 = y2 - borderWidth;

		// Blocks run row by row: 0, 2, 6 and 8 are the corners, 1 and 7 the top and bottom edges,
		// 3 and 5 the left and right edges, and 4 the center. For a region 40 wide at x 100 with
		// border 8, the columns span 100-108, 108-132 and 132-140.
		final int[][] startPosition =
				new int[][]
				{
						{ x1, y1 },
						{ cX1, y1 }, { cX2, y1 },
						{ x1, cY1 }, { cX1, cY1 }, { cX2, cY1 },
						{ x1, cY2 }, { cX1, cY2 }, { cX2, cY2 }
				};

		final int[][] endPosition =
				new int[][]
				{
						{ cX1, cY1 },
						{ cX2, cY1 }, { x2, cY1 },
						{ cX1, cY2 }, { cX2, cY2 }, { x2, cY2 },
						{ cX1, y2 }, { cX2, y2 }, { x2, y2 }
				};

		for (int index = 0; index < this.blocks.length; index++)
		{

			// 创建分块的区域

			this.blockRegions[index] =
					new TextureRegion(region.getTexture(), startPosition[index][0], startPosition[index][1], endPosition[index][0] - startPosition[index][0],
							endPosition[index][1]
									- startPosition[index][1]);

			// Positions are relative to the region's corner, so at the original size the pieces
			// reassemble the source image.
			this.blocks[index] = new Sprite(startPosition[index][0] - x1, startPosition[index][1] - y1, this.blockRegions[index]);

			this.attachChild(this.blocks[index]);

		}

		this.mWidth = region.getWidth();
		this.mBaseWidth = region.getWidth();

		this.mHeight = region.getHeight();
		this.mBaseHeight = region.getHeight();
	}

	private void updateBlocks()
	{

		// 拉横
		this.blocks[1].setWidth(this.mWidth - this.mBorderWidth * 2);
		this.blocks[3].setHeight(this.mHeight - this.mBorderWidth * 2);
		this.blocks[5].setHeight(this.mHeight - this.mBorderWidth * 2);
		this.blocks[7].setWidth(this.mWidth - this.mBorderWidth * 2);

		// 移动
		this.blocks[2].setPosition(this.mWidth - this.mBorderWidth, this.blocks[2].getY());
		// Block 5 copies block 2's x, so block 2 must move first; with width 100 and border 8 the
		// right column lands at x 92.
		this.blocks[5].setPosition(this.blocks[2].getX(), this.blocks[5].getY());
		this.blocks[6].setPosition(this.blocks[6].getX(), this.mHeight - this.mBorderWidth);
		this.blocks[7].setPosition(this.blocks[7].getX(), this.mHeight - this.mBorderWidth);
		// Block 8 reads blocks 2 and 6, so they must already be moved, and the center below takes
		// its size from the stretched edges, so it has to stay last.
		this.blocks[8].setPosition(this.blocks[2].getX(), this.blocks[6].getY());

		// 填满
		this.blocks[4].setSize(this.blocks[1].getWidth(), this.blocks[3].getHeight());
	}

	@Override
	public boolean collidesWith(final IShape pOtherShape)
	{
		return false;
	}

	@Override
	public float getBaseHeight()
	{
		return this.mBaseHeight;
	}

	@Override
	public float getBaseWidth()
	{
		return this.mBaseWidth;
	}

	@Override
	public float getHeight()
	{
		return this.mHeight;
	}

	@Override
	public float getHeightScaled()
	{
		return this.mHeight * this.getScaleY();
	}

	@Override
	public float getWidth()
	{
		return this.mWidth;
	}

	@Override
	public float getWidthScaled()
	{
		return this.mWidth * this.getScaleX();
	}

	@Override
	public boolean isCullingEnabled()
	{
		return false;
	}

	@Override
	public void setBlendFunction(final int pSourceBlendFunction, final int pDestinationBlendFunction)
	{

	}

	@Override
	public void setCullingEnabled(final boolean pCullingEnabled)
	{

	}

	public void setHeight(final float pHeight)
	{
		this.mHeight = pHeight;
		this.updateBlocks();
	}

	public void setSize(final float pWidth, final float pHeight)
	{
		this.mWidth = pWidth;
		this.mHeight = pHeight;
		this.updateBlocks();
	}

	public void setWidth(final float pWidth)
	{
		this.mWidth = pWidth;
		this.updateBlocks();
	}

}
