// Plain stand-in for AndEngine GLES1: atlas source from an asset image; its size is read from the PNG or JPEG header
package org.anddev.andengine.opengl.texture.atlas.bitmap.source;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class AssetBitmapTextureAtlasSource implements IBitmapTextureAtlasSource {
	private final Context mContext;
	private final String mAssetPath;
	private final int mWidth;
	private final int mHeight;
	private int mTexturePositionX;
	private int mTexturePositionY;

	public AssetBitmapTextureAtlasSource(final Context pContext, final String pAssetPath) {
		this(pContext, pAssetPath, readSize(pContext, pAssetPath));
	}

	private AssetBitmapTextureAtlasSource(final Context pContext, final String pAssetPath, final int[] pSize) {
		this.mContext = pContext;
		this.mAssetPath = pAssetPath;
		this.mWidth = pSize[0];
		this.mHeight = pSize[1];
	}

	// A missing or unreadable asset is logged and gives 0 x 0, as the real source does.
	private static int[] readSize(final Context pContext, final String pAssetPath) {
		try {
			final DataInputStream in = new DataInputStream(pContext.getAssets().open(pAssetPath));
			try {
				final int head = in.readInt();
				// Only PNG and JPEG headers are read here, whereas AndEngine decodes the bounds
				// with BitmapFactory, so other formats it can decode get a real size there but log
				// an error and give 0 x 0 here.
				if (head == 0x89504E47) {
					in.skipBytes(12);
					return new int[] { in.readInt(), in.readInt() };
				}
				// JPEG: walk the segments up to the start-of-frame
				int marker = head & 0xFF;
				while (head >>> 16 == 0xFFD8) {
					if (marker >= 0xC0 && marker <= 0xCF && marker != 0xC4 && marker != 0xC8 && marker != 0xCC) {
						in.skipBytes(3);
						final int height = in.readUnsignedShort();
						return new int[] { in.readUnsignedShort(), height };
					}
					in.skipBytes(in.readUnsignedShort() - 2);
					while (in.readUnsignedByte() != 0xFF) {
					}
					while ((marker = in.readUnsignedByte()) == 0xFF) {
					}
				}
				throw new IOException("Neither PNG nor JPEG");
			} finally {
				in.close();
			}
		} catch (final IOException e) {
			Log.e("AndEngine", "Failed loading Bitmap in AssetBitmapTextureAtlasSource. AssetPath: " + pAssetPath, e);
			return new int[2];
		}
	}

	public int getTexturePositionX() {
		return this.mTexturePositionX;
	}

	public int getTexturePositionY() {
		return this.mTexturePositionY;
	}

	public void setTexturePositionX(final int pTexturePositionX) {
		this.mTexturePositionX = pTexturePositionX;
	}

	public void setTexturePositionY(final int pTexturePositionY) {
		this.mTexturePositionY = pTexturePositionY;
	}

	public int getWidth() {
		return this.mWidth;
	}

	public int getHeight() {
		return this.mHeight;
	}

	public AssetBitmapTextureAtlasSource deepCopy() {
		return new AssetBitmapTextureAtlasSource(this.mContext, this.mAssetPath, new int[] { this.mWidth, this.mHeight });
	}

	public Bitmap onLoadBitmap(final Bitmap.Config pBitmapConfig) {
		try {
			final InputStream in = this.mContext.getAssets().open(this.mAssetPath);
			try {
				final BitmapFactory.Options options = new BitmapFactory.Options();
				options.inPreferredConfig = pBitmapConfig;
				return BitmapFactory.decodeStream(in, null, options);
			} finally {
				in.close();
			}
		} catch (final IOException e) {
			Log.e("AndEngine", "Failed loading Bitmap in AssetBitmapTextureAtlasSource. AssetPath: " + this.mAssetPath, e);
			return null;
		}
	}
}
