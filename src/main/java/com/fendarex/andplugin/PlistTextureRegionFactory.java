/*
 * Builds the three region types from frames of a PlistTexture, reading its ImageInfo or looking up
 * one frame by name. An unknown name gives a null frame, which fails inside the region
 * constructor.
 */
package com.fendarex.andplugin;

public class PlistTextureRegionFactory {
	@Deprecated
	public static PlistComposedTextureRegion createComposedFromAsset(final PlistTexture plistTexture, final int regionX,
			final int regionY, final int regionW, final int regionH) {
		return new PlistComposedTextureRegion(plistTexture, plistTexture._info, regionX, regionY, regionW, regionH);
	}

	public static PlistComposedTextureRegion createComposedFromAsset(final PlistTexture plistTexture,
			final String... itemNames) {
		return new PlistComposedTextureRegion(plistTexture, plistTexture._info, itemNames);
	}

	public static PlistTextureRegion createFromAsset(final PlistTexture plistTexture, String itemName) {
		return new PlistTextureRegion(plistTexture, plistTexture.getItem(itemName));
	}

	/**
	 * Splits the frame's packed rectangle into an even grid of pTileColumns by pTileRows.
	 */
	public static PlistTiledTextureRegion createTiledFromAsset(final PlistTexture plistTexture, String itemName,
			final int pTileColumns, final int pTileRows) {
		return new PlistTiledTextureRegion(plistTexture, plistTexture.getItem(itemName), pTileColumns, pTileRows);
	}
}
