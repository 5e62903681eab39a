// Plain stand-in for AndEngine GLES1: keeps the view at the given aspect ratio (nothing is laid out here)
package org.anddev.andengine.engine.options.resolutionpolicy;

public class RatioResolutionPolicy {
	public RatioResolutionPolicy(final float pWidthRatio, final float pHeightRatio) {
	}
}
