// Plain stand-in for AndEngine GLES1: makes prepared music from assets; a missing asset throws IOException
package org.anddev.andengine.audio.music;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import java.io.IOException;

public class MusicFactory {
	public static Music createMusicFromAsset(final MusicManager pMusicManager, final Context pContext, final String pAssetPath) throws IOException {
		final MediaPlayer mediaPlayer = new MediaPlayer();
		final AssetFileDescriptor fd = pContext.getAssets().openFd(pAssetPath);
		mediaPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
		try {
			fd.close();
		} catch (final RuntimeException e) {
			// Robolectric on Java 17 cannot close it unless java.io is opened to it
		}
		mediaPlayer.prepare();
		return new Music(mediaPlayer);
	}
}
