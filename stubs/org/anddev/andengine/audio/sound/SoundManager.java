// Plain stand-in for AndEngine GLES1: sound manager, only handed to SoundFactory
package org.anddev.andengine.audio.sound;

public class SoundManager {
}
