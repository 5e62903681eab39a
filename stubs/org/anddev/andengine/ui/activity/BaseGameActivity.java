// Plain stand-in for AndEngine GLES1: activity that creates, loads and runs the engine
package org.anddev.andengine.ui.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import org.anddev.andengine.engine.Engine;
import org.anddev.andengine.engine.options.EngineOptions;
import org.anddev.andengine.entity.scene.Scene;

public abstract class BaseGameActivity extends Activity {
	protected Engine mEngine;
	private boolean mGameLoaded;
	private boolean mResumed;

	public abstract Engine onLoadEngine();

	public abstract void onLoadResources();

	public abstract Scene onLoadScene();

	public abstract void onLoadComplete();

	public Engine getEngine() {
		return this.mEngine;
	}

	public void runOnUpdateThread(final Runnable pRunnable) {
		this.mEngine.runOnUpdateThread(pRunnable);
	}

	// Creates the engine and a plain content view that hands its touches to the engine.
	@Override
	protected void onCreate(final Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);
		this.mEngine = this.onLoadEngine();
		final EngineOptions options = this.mEngine.getEngineOptions();
		if (options.isFullscreen()) {
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		this.setRequestedOrientation(options.getScreenOrientation() == EngineOptions.ScreenOrientation.LANDSCAPE ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		final View view = new View(this);
		view.setOnTouchListener(this.mEngine);
		this.setContentView(view);
	}

	// The first resume loads resources and the scene, then the engine starts.
	@Override
	protected void onResume() {
		super.onResume();
		this.mResumed = true;
		if (!this.mGameLoaded) {
			this.onLoadResources();
			final Scene scene = this.onLoadScene();
			if (scene != null) {
				this.mEngine.setScene(scene);
			}
			this.onLoadComplete();
			this.mGameLoaded = true;
		}
		this.mEngine.start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		this.mResumed = false;
		this.mEngine.stop();
	}

	@Override
	protected void onDestroy() {
		this.mEngine.stop();
		super.onDestroy();
	}

	// Losing the focus stops the engine; regaining it while resumed starts it again.
	@Override
	public void onWindowFocusChanged(final boolean pHasWindowFocus) {
		super.onWindowFocusChanged(pHasWindowFocus);
		if (!pHasWindowFocus) {
			this.mEngine.stop();
		} else if (this.mResumed) {
			this.mEngine.start();
		}
	}
}
