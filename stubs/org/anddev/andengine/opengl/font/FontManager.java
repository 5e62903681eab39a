// Plain stand-in for AndEngine GLES1: loads fonts to hardware (nothing to do here)
package org.anddev.andengine.opengl.font;

public class FontManager {
	public void loadFont(final Font pFont) {
	}

	public void loadFonts(final Font... pFonts) {
	}
}
