// Plain stand-in for AndEngine GLES1: holds scene, camera and managers and ticks them on a daemon update thread
package org.anddev.andengine.engine;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

import org.anddev.andengine.audio.music.MusicManager;
import org.anddev.andengine.audio.sound.SoundManager;
import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.engine.camera.hud.HUD;
import org.anddev.andengine.engine.handler.IUpdateHandler;
import org.anddev.andengine.engine.options.EngineOptions;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.opengl.font.FontManager;
import org.anddev.andengine.opengl.texture.TextureManager;

public class Engine implements View.OnTouchListener {
	private static final long TICK_MILLISECONDS = 16;

	private final EngineOptions mEngineOptions;
	private final Camera mCamera;
	private final TextureManager mTextureManager = new TextureManager();
	private final FontManager mFontManager = new FontManager();
	private final SoundManager mSoundManager;
	private final MusicManager mMusicManager;
	private Scene mScene;
	private final ArrayList<Runnable> mRunnables = new ArrayList<Runnable>();
	private final ArrayList<IUpdateHandler> mUpdateHandlers = new ArrayList<IUpdateHandler>();
	private volatile Thread mUpdateThread;
	// held while ticking and while dispatching a touch
	private final Object mLock = new Object();

	public Engine(final EngineOptions pEngineOptions) {
		this.mEngineOptions = pEngineOptions;
		this.mCamera = pEngineOptions.getCamera();
		this.mSoundManager = pEngineOptions.needsSound() ? new SoundManager() : null;
		this.mMusicManager = pEngineOptions.needsMusic() ? new MusicManager() : null;
	}

	public EngineOptions getEngineOptions() {
		return this.mEngineOptions;
	}

	public Camera getCamera() {
		return this.mCamera;
	}

	public Scene getScene() {
		return this.mScene;
	}

	public void setScene(final Scene pScene) {
		this.mScene = pScene;
	}

	public TextureManager getTextureManager() {
		return this.mTextureManager;
	}

	public FontManager getFontManager() {
		return this.mFontManager;
	}

	public SoundManager getSoundManager() {
		if (this.mSoundManager == null) {
			throw new IllegalStateException("To enable the SoundManager, check the EngineOptions!");
		}
		return this.mSoundManager;
	}

	public MusicManager getMusicManager() {
		if (this.mMusicManager == null) {
			throw new IllegalStateException("To enable the MusicManager, check the EngineOptions!");
		}
		return this.mMusicManager;
	}

	// Runs on the next tick, in posting order.
	public void runOnUpdateThread(final Runnable pRunnable) {
		synchronized (this.mRunnables) {
			this.mRunnables.add(pRunnable);
		}
	}

	public void registerUpdateHandler(final IUpdateHandler pUpdateHandler) {
		synchronized (this.mUpdateHandlers) {
			this.mUpdateHandlers.add(pUpdateHandler);
		}
	}

	public boolean unregisterUpdateHandler(final IUpdateHandler pUpdateHandler) {
		synchronized (this.mUpdateHandlers) {
			return this.mUpdateHandlers.remove(pUpdateHandler);
		}
	}

	public boolean isRunning() {
		return this.mUpdateThread != null;
	}

	// Starts ticking in real time on a daemon thread; a no-op while running.
	public synchronized void start() {
		if (this.mUpdateThread == null) {
			final Thread thread = new Thread("UpdateThread") {
				@Override
				public void run() {
					long last = System.nanoTime();
					while (Engine.this.mUpdateThread == this) {
						final long now = System.nanoTime();
						try {
							Engine.this.onUpdate((now - last) / 1e9f);
						} catch (final Throwable t) {
							Log.e("AndEngine", "Exception in the update thread", t);
						}
						last = now;
						// A fixed 16 ms sleep paces the ticks here, whereas AndEngine's update
						// thread is paced by the frames its GL thread draws.
						try {
							Thread.sleep(TICK_MILLISECONDS);
						} catch (final InterruptedException e) {
							return;
						}
					}
				}
			};
			thread.setDaemon(true);
			this.mUpdateThread = thread;
			thread.start();
		}
	}

	// The thread ends after its current tick.
	public synchronized void stop() {
		this.mUpdateThread = null;
	}

	// One tick: queued runnables, engine update handlers, the scene, then the camera and its HUD.
	public void onUpdate(final float pSecondsElapsed) {
		synchronized (this.mLock) {
			final Runnable[] runnables;
			synchronized (this.mRunnables) {
				runnables = this.mRunnables.toArray(new Runnable[this.mRunnables.size()]);
				this.mRunnables.clear();
			}
			for (final Runnable runnable : runnables) {
				try {
					runnable.run();
				} catch (final RuntimeException e) {
					Log.e("AndEngine", "Exception in a runnable on the update thread", e);
				}
			}
			final IUpdateHandler[] handlers;
			synchronized (this.mUpdateHandlers) {
				handlers = this.mUpdateHandlers.toArray(new IUpdateHandler[this.mUpdateHandlers.size()]);
			}
			for (final IUpdateHandler handler : handlers) {
				handler.onUpdate(pSecondsElapsed);
			}
			final Scene scene = this.mScene;
			if (scene != null) {
				scene.onUpdate(pSecondsElapsed);
			}
			this.mCamera.onUpdate(pSecondsElapsed);
		}
	}

	// View pixels are scaled to camera coordinates; a view of size 0 passes them through unchanged.
	public boolean onTouch(final View pView, final MotionEvent pMotionEvent) {
		// Touches are handled here even while the engine is stopped, whereas AndEngine's
		// Engine.onTouch returns false unless it is running.
		final int index = pMotionEvent.getActionIndex();
		float x = pMotionEvent.getX(index);
		float y = pMotionEvent.getY(index);
		if (pView != null && pView.getWidth() > 0 && pView.getHeight() > 0) {
			x = x * this.mCamera.getWidth() / pView.getWidth();
			y = y * this.mCamera.getHeight() / pView.getHeight();
		}
		int action = pMotionEvent.getActionMasked();
		if (action == MotionEvent.ACTION_POINTER_DOWN) {
			action = MotionEvent.ACTION_DOWN;
		} else if (action == MotionEvent.ACTION_POINTER_UP) {
			action = MotionEvent.ACTION_UP;
		}
		return this.onTouchEvent(TouchEvent.obtain(x, y, action, pMotionEvent.getPointerId(index), pMotionEvent));
	}

	// The HUD gets the touch first in camera coordinates, then the scene in scene coordinates.
	public boolean onTouchEvent(final TouchEvent pSurfaceTouchEvent) {
		synchronized (this.mLock) {
			final HUD hud = this.mCamera.getHUD();
			if (hud != null && hud.onSceneTouchEvent(pSurfaceTouchEvent)) {
				return true;
			}
			final Scene scene = this.mScene;
			return scene != null && scene.onSceneTouchEvent(TouchEvent.obtain(pSurfaceTouchEvent.getX() + this.mCamera.getMinX(), pSurfaceTouchEvent.getY() + this.mCamera.getMinY(),
					pSurfaceTouchEvent.getAction(), pSurfaceTouchEvent.getPointerID(), pSurfaceTouchEvent.getMotionEvent()));
		}
	}
}
