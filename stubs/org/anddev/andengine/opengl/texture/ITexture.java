// Plain stand-in for AndEngine GLES1: a texture; "loaded to hardware" is only a flag here
package org.anddev.andengine.opengl.texture;

import javax.microedition.khronos.opengles.GL10;

public interface ITexture {
	public int getWidth();

	public int getHeight();

	public boolean isLoadedToHardware();

	public void setLoadedToHardware(boolean pLoadedToHardware);

	public void unloadFromHardware(GL10 pGL);
}
