// Plain stand-in for AndEngine GLES1: loading marks textures as on hardware at once, unloading clears the mark
package org.anddev.andengine.opengl.texture;

import java.util.HashSet;

public class TextureManager {
	private final HashSet<ITexture> mTexturesManaged = new HashSet<ITexture>();

	public synchronized boolean loadTexture(final ITexture pTexture) {
		pTexture.setLoadedToHardware(true);
		return this.mTexturesManaged.add(pTexture);
	}

	public void loadTextures(final ITexture... pTextures) {
		for (final ITexture texture : pTextures) {
			this.loadTexture(texture);
		}
	}

	public synchronized boolean unloadTexture(final ITexture pTexture) {
		pTexture.setLoadedToHardware(false);
		return this.mTexturesManaged.remove(pTexture);
	}

	public void unloadTextures(final ITexture... pTextures) {
		for (final ITexture texture : pTextures) {
			this.unloadTexture(texture);
		}
	}
}
