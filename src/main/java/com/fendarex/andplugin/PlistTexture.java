/*
 * A texture atlas sized from a parsed plist whose pixels come straight from the sheet image in
 * assets rather than from added atlas sources. The factory methods parse the ImageInfo, or fetch
 * it cached, through PlistCache.INSTANCE. When AndEngine writes the texture to hardware, loadBmp
 * decodes the image, uploads it to the bound texture ID and recycles the bitmap. getItem exposes
 * the frame map to the region factories.
 */
package com.fendarex.andplugin;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.khronos.opengles.GL10;

import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.anddev.andengine.opengl.util.GLHelper;

public class PlistTexture extends BitmapTextureAtlas {
	AssetManager _assetMgr;
	PlistCache.ImageInfo _info;

	private PlistTexture(AssetManager assetMgr, PlistCache.ImageInfo info) {
		super(info.totalWidth, info.totalHeight);
		this._assetMgr = assetMgr;
		this._info = info;
		// Marks the atlas as needing a hardware upload, because no atlas sources are added to
		// trigger it.
		mUpdateOnHardwareNeeded = true;
	}

	private PlistTexture(AssetManager assetMgr, PlistCache.ImageInfo info, final TextureOptions pTextureOptions)
			throws IllegalArgumentException {
		super(info.totalWidth, info.totalHeight, pTextureOptions);
		this._assetMgr = assetMgr;
		this._info = info;
		mUpdateOnHardwareNeeded = true;
	}

	public static PlistTexture getPlistTexture(AssetManager assetMgr, String folderName, String imageName, String confName) {
		return new PlistTexture(assetMgr, PlistCache.INSTANCE.initPlistInfos(assetMgr, folderName, imageName, confName));
	}

	public static PlistTexture getPlistTexture(AssetManager assetMgr, String folderName, String imageName, String confName,
			TextureOptions pTextureOptions) {
		return new PlistTexture(assetMgr, PlistCache.INSTANCE.initPlistInfos(assetMgr, folderName, imageName, confName),
				pTextureOptions);
	}

	/**
	 * A decode returning null or an IOException becomes an Error. The upload uses the bitmap's own
	 * size at mipmap level 0, while the atlas reports the plist size.
	 */
	private void loadBmp(GL10 gl) {
		Bitmap bitmap;
		try {
			InputStream is = _assetMgr.open(_info.fileFullPath);
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
			if (bitmap == null)
				throw new Error("Bitmap decode failed " + _info.fileFullPath);
		} catch (IOException e) {
			throw new Error(e);
		}
		gl.glBindTexture(GL10.GL_TEXTURE_2D, mHardwareTextureID);
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
		bitmap.recycle();
	}

	@Override
	protected void bindTextureOnHardware(GL10 pGL){
		GLHelper.forceBindTexture(pGL, mHardwareTextureID);
	}

	@Override
	protected void writeTextureToHardware(GL10 pGL) {
		loadBmp(pGL);
	}

	/**
	 * Returns null for an unknown frame name.
	 */
	public PlistCache.PlistItemInfo getItem(String itemName) {
		return _info.itemCache.get(itemName);
	}

	@Override
	public void unloadFromHardware(final GL10 pGL) {
		super.unloadFromHardware(pGL);
	}
}
