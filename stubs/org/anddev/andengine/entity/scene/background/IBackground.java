// Plain stand-in for AndEngine GLES1: scene background (nothing is drawn)
package org.anddev.andengine.entity.scene.background;

public interface IBackground {
}
