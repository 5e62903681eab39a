// Plain stand-in for AndEngine GLES1: GL helper; binds on the given GL when there is one
package org.anddev.andengine.opengl.util;

import javax.microedition.khronos.opengles.GL10;

public class GLHelper {
	public static void forceBindTexture(final GL10 pGL, final int pHardwareTextureID) {
		if (pGL != null) {
			pGL.glBindTexture(GL10.GL_TEXTURE_2D, pHardwareTextureID);
		}
	}
}
