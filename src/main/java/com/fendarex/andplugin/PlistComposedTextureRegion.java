/*
 * A tiled region whose tiles are separate frames of a plist sheet rather than a uniform grid: one
 * row, with one column per frame, and each tile's rectangle taken from its PlistItemInfo. The
 * superclass constructor must run before fields can be set. So each public constructor passes its
 * texture through a static processTexture helper that collects the frames and stores an InitInfo
 * in the thread-local sInfos. The remaining super arguments and mItemInfos are then read back from
 * it. While mItemInfos is still null, the getters read the first pending frame from sInfos
 * instead. deepCopy follows the same route with cloned frames.
 */
package com.fendarex.andplugin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.anddev.andengine.opengl.texture.ITexture;
import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;

public final class PlistComposedTextureRegion extends TiledTextureRegion {
	/**
	 * Index into mItemInfos; it is also reported as the column, while the row is always 0.
	 */
	private int mCurrentTileIndex = 0;

	/**
	 * Carries the chosen frames and their bounding rectangle from processTexture to the superclass
	 * constructor.
	 */
	private static class InitInfo {
		final int regionX;
		final int regionY;
		final int regionW;
		final int regionH;
		final List<PlistCache.PlistItemInfo> itemInfos;

		/**
		 * Derives the bounds from the first and last frames of a row-major sorted list; e.g. first
		 * at (0,0) and last at (96,32) sized 32x32 give regionW 128 and regionH 64. The list must
		 * not be empty.
		 */
		public InitInfo(List<PlistCache.PlistItemInfo> itemInfos) {
			super();
			this.itemInfos = itemInfos;
			this.regionX = itemInfos.get(0).x;
			this.regionY = itemInfos.get(0).y;
			this.regionW = itemInfos.get(itemInfos.size() - 1).x + itemInfos.get(itemInfos.size() - 1).width
					- itemInfos.get(0).x;
			this.regionH = itemInfos.get(itemInfos.size() - 1).y + itemInfos.get(itemInfos.size() - 1).height
					- itemInfos.get(0).y;
		}

		public InitInfo(List<PlistCache.PlistItemInfo> itemInfos, int regionX, int regionY, int regionW, int regionH) {
			super();
			this.regionX = regionX;
			this.regionY = regionY;
			this.regionW = regionW;
			this.regionH = regionH;
			this.itemInfos = itemInfos;
		}
	}

	/**
	 * Per thread, so constructions on different threads never read each other's pending InitInfo;
	 * each value stays valid only until the next set.
	 */
	private static final ThreadLocal<InitInfo> sInfos = new ThreadLocal<PlistComposedTextureRegion.InitInfo>();

	private List<PlistCache.PlistItemInfo> mItemInfos = null;

	public PlistComposedTextureRegion(final PlistTexture pTexture, final PlistCache.ImageInfo info, final int regionX,
			final int regionY, final int regionW, final int regionH) {
		// Java evaluates arguments left to right, so processTexture sets sInfos before the
		// following sInfos.get() calls read it.
		super(processTexture(pTexture, info, regionX, regionY, regionW, regionH), sInfos.get().regionX,
				sInfos.get().regionY, sInfos.get().regionW, sInfos.get().regionH, sInfos.get().itemInfos.size(),
				1); // TODO Save InitInfos in TextureRegion Object
		mItemInfos = sInfos.get().itemInfos;
	}

	public PlistComposedTextureRegion(final PlistTexture pTexture, final PlistCache.ImageInfo info,
			final String[] itemNames) {
		// Same left-to-right evaluation: processTexture runs before sInfos is read.
		super(processTexture(pTexture, info, itemNames), sInfos.get().regionX, sInfos.get().regionY,
				sInfos.get().regionW, sInfos.get().regionH, sInfos.get().itemInfos.size(), 1); // TODO Save InitInfos in TextureRegion Object
		mItemInfos = sInfos.get().itemInfos;
	}

	/**
	 * Keeps the frames whose top-left corner lies inside the region, edges included; only that
	 * corner is tested, so a frame may extend past the region. Sorting fixes the HashMap's
	 * unspecified iteration order, so tile indexes follow reading order. An empty selection makes
	 * InitInfo throw.
	 */
	private static PlistTexture processTexture(final PlistTexture pTexture, final PlistCache.ImageInfo info,
			final int regionX, final int regionY, final int regionW, final int regionH) {
		List<PlistCache.PlistItemInfo> _itemInfos = new ArrayList<PlistCache.PlistItemInfo>();

		Iterator<String> it = info.itemCache.keySet().iterator();
		while (it.hasNext()) {
			PlistCache.PlistItemInfo item = info.itemCache.get(it.next());
			if (item.x >= regionX && item.x <= regionX + regionW && item.y >= regionY && item.y <= regionY + regionH) {
				_itemInfos.add(item);
			}
		}
		Collections.sort(_itemInfos);
		/* Process InitInfo FIRST */
		sInfos.set(new InitInfo(_itemInfos));
		return pTexture;
	}

	/**
	 * Keeps the caller's order without sorting and computes the bounding box, using -1 as the
	 * unset marker. E.g. frames (0,0,32,32) and (64,16,32,32) give sx 0, sy 0, ex 96, ey 48, so
	 * the region is 96x48. An unknown name returns null and fails at item.x.
	 */
	private static PlistTexture processTexture(final PlistTexture pTexture, final PlistCache.ImageInfo info,
			final String[] itemNames) {
		List<PlistCache.PlistItemInfo> _itemInfos = new ArrayList<PlistCache.PlistItemInfo>();

		/* minX ... and maxX minY... ==> sx,sy - ww,wh */
		int sx = -1, sy = -1, ex = -1, ey = -1;
		for (int n = 0; n < itemNames.length; n++) {
			String name = itemNames[n];
			PlistCache.PlistItemInfo item = info.itemCache.get(name);

			if (sx < 0 || sx > item.x)
				sx = item.x;
			if (sy < 0 || sy > item.y)
				sy = item.y;

			if (ex < 0 || ex < item.x + item.width)
				ex = item.x + item.width;
			if (ey < 0 || ey < item.y + item.height)
				ey = item.y + item.height;

			_itemInfos.add(item);
		}
		/* Process InitInfo FIRST */
		sInfos.set(new InitInfo(_itemInfos, sx, sy, (ex - sx), (ey - sy)));

		return pTexture;
	}

	/**
	 * Clones each entry while holding the source list's monitor, so later edits to the copy's
	 * frames do not reach the source.
	 */
	public List<PlistCache.PlistItemInfo> cloneList(List<PlistCache.PlistItemInfo> pItemInfos) {
		List<PlistCache.PlistItemInfo> _itemInfos = null;
		synchronized (pItemInfos) {
			_itemInfos = new ArrayList<PlistCache.PlistItemInfo>();
			int size = pItemInfos.size();
			for (int j = 0; j < size; j++) {
				_itemInfos.add(pItemInfos.get(j).clone());
			}
		}
		return _itemInfos;
	}

	/**
	 * Used only by deepCopy; it takes the position and size directly instead of deriving them.
	 */
	private PlistComposedTextureRegion(final ITexture pTexture,
			final int pX, final int pY, final int pWidth, final int pHeight,
			final List<PlistCache.PlistItemInfo> itemInfos) {
		super(pTexture, pX, pY, pWidth, pHeight, itemInfos.size(), 1);
		mItemInfos = itemInfos;
	}

	@Override
	public int getCurrentTileColumn() {
		return mCurrentTileIndex;
	}

	@Override
	public int getCurrentTileRow() {
		return 0;
	}

	@Override
	public int getCurrentTileIndex() {
		return mCurrentTileIndex;
	}

	public PlistCache.PlistItemInfo getCurrentInfo() {
		return mItemInfos.get(mCurrentTileIndex);
	}

	/**
	 * Stores the cloned frames in sInfos first, so getters on the new object have a fallback. The
	 * new region keeps this region's position and size rather than the bounds InitInfo computes.
	 */
	@Override
	public PlistComposedTextureRegion deepCopy() {
		/* clone mItemInfos, then construct a new PlistComposedTextureRegion */

		sInfos.set(new InitInfo(cloneList(mItemInfos)));
		return new PlistComposedTextureRegion(super.getTexture(), mTexturePositionX, mTexturePositionY, mWidth,
				mHeight, sInfos.get().itemInfos);
	}

	@Override
	public void setCurrentTileIndex(final int pTileIndex) {
		// No range check is made; an index beyond the frame list fails on the next getter. The
		// buffer update makes the texture coordinates follow the new frame.
		this.mCurrentTileIndex = pTileIndex;
		super.updateTextureRegionBuffer();
	}

	@Override
	public void setCurrentTileIndex(final int pTileColumn, final int pTileRow) {
		// Uses the tile count as the row width; with a single row, (2, 0) maps to index 2.
		this.setCurrentTileIndex(pTileRow * getTileCount() + pTileColumn);
	}

	@Override
	public int getTileCount() {
		return mItemInfos.size();
	}

	@Override
	public float getTextureCoordinateX1() {
		// Normalises by texture size; e.g. frame x 128, width 64, texture 512 wide give X1 0.25
		// and X2 0.375. The coordinates use the trimmed width, not getTileWidth.
		return ((float) getTexturePositionOfCurrentTileX()) / mTexture.getWidth();
	}

	@Override
	public float getTextureCoordinateX2() {
		return ((float) (getTexturePositionOfCurrentTileX() + getRealWidth())) / mTexture.getWidth();
	}

	@Override
	public float getTextureCoordinateY1() {
		return ((float) getTexturePositionOfCurrentTileY()) / mTexture.getHeight();
	}

	@Override
	public float getTextureCoordinateY2() {
		return ((float) (getTexturePositionOfCurrentTileY() + getRealHeight())) / mTexture.getHeight();
	}

	@Override
	public int getTexturePositionOfCurrentTileX() {
		return mItemInfos == null ? sInfos.get().itemInfos.get(0).x
				: mItemInfos.get(mCurrentTileIndex).x;
	}

	@Override
	public int getTexturePositionOfCurrentTileY() {
		return mItemInfos == null ? sInfos.get().itemInfos.get(0).y
				: mItemInfos.get(mCurrentTileIndex).y;
	}

	/**
	 * Reports the untrimmed size; getRealWidth gives the packed size that texture coordinates use.
	 */
	@Override
	public int getTileWidth() {
		return mItemInfos == null ? sInfos.get().itemInfos.get(0).originalWidth
				: mItemInfos.get(mCurrentTileIndex).originalWidth;
	}

	public int getRealWidth() {
		/* get real drawn width */
		return mItemInfos == null ? sInfos.get().itemInfos.get(0).width : mItemInfos.get(mCurrentTileIndex).width;
	}

	@Override
	public int getTileHeight() {
		return mItemInfos == null ? sInfos.get().itemInfos.get(0).originalHeight
				: mItemInfos.get(mCurrentTileIndex).originalHeight;
	}

	public int getRealHeight() {
		/* get real drawn height */
		return mItemInfos == null ? sInfos.get().itemInfos.get(0).height : mItemInfos.get(mCurrentTileIndex).height;
	}
}
