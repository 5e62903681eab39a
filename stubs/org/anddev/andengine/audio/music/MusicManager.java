// Plain stand-in for AndEngine GLES1: music manager, only handed to MusicFactory
package org.anddev.andengine.audio.music;

public class MusicManager {
}
