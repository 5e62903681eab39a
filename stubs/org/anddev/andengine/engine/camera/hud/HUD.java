// Plain stand-in for AndEngine GLES1: overlay scene in camera (screen) coordinates
package org.anddev.andengine.engine.camera.hud;

import org.anddev.andengine.entity.scene.Scene;

public class HUD extends Scene {
}
