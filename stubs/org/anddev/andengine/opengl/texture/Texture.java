// Plain stand-in for AndEngine GLES1: texture base; the GL hooks exist but the stand-in never calls them
package org.anddev.andengine.opengl.texture;

import javax.microedition.khronos.opengles.GL10;

public abstract class Texture implements ITexture {
	private final int mWidth;
	private final int mHeight;
	protected int mHardwareTextureID = -1;
	protected boolean mLoadedToHardware;
	protected boolean mUpdateOnHardwareNeeded;

	public Texture(final int pWidth, final int pHeight) {
		this.mWidth = pWidth;
		this.mHeight = pHeight;
	}

	public int getWidth() {
		return this.mWidth;
	}

	public int getHeight() {
		return this.mHeight;
	}

	public boolean isLoadedToHardware() {
		return this.mLoadedToHardware;
	}

	public void setLoadedToHardware(final boolean pLoadedToHardware) {
		this.mLoadedToHardware = pLoadedToHardware;
	}

	public void unloadFromHardware(final GL10 pGL) {
		this.mLoadedToHardware = false;
		this.mHardwareTextureID = -1;
	}

	/**
	 * Empty here, as is the bind below; AndEngine's Texture uploads its bitmaps to GL and binds
	 * the texture ID in these steps.
	 */
	protected void writeTextureToHardware(final GL10 pGL) {
	}

	protected void bindTextureOnHardware(final GL10 pGL) {
	}
}
