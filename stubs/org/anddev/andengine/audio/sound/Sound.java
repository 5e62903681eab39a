// Plain stand-in for AndEngine GLES1: a sound effect; plays silently and keeps its settings
package org.anddev.andengine.audio.sound;

public class Sound {
	private boolean mPlaying;
	private int mLoopCount;
	private float mVolume = 1;

	public void play() {
		this.mPlaying = true;
	}

	public void stop() {
		this.mPlaying = false;
	}

	public boolean isPlaying() {
		return this.mPlaying;
	}

	public void setLooping(final boolean pLooping) {
		this.mLoopCount = pLooping ? -1 : 0;
	}

	public void setLoopCount(final int pLoopCount) {
		this.mLoopCount = pLoopCount;
	}

	public int getLoopCount() {
		return this.mLoopCount;
	}

	public float getVolume() {
		return this.mVolume;
	}

	public void setVolume(final float pVolume) {
		this.mVolume = pVolume;
	}
}
