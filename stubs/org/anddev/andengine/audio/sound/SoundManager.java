// Plain stand-in for AndEngine GLES1: keeps the sounds made by SoundFactory
package org.anddev.andengine.audio.sound;

import java.util.ArrayList;

public class SoundManager {
	final ArrayList<Sound> mSounds = new ArrayList<Sound>();
}
