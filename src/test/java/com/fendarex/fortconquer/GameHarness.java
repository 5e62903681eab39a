package com.fendarex.fortconquer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.fendarex.fortconquer.scenes.SmartScene;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Starts the game as a device would and plays it: touches, keys and bounded waits. */
public class GameHarness {
	public static ActivityController<GameActivity> controller;
	public static GameActivity game;

	/** Launches GameActivity and waits for the start menu. */
	public static GameActivity startGame() throws Exception {
		prepare();
		controller = Robolectric.buildActivity(GameActivity.class).setup();
		game = controller.get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return GameActivity.mStartMenuScene != null && GameActivity.sCurrentScene == GameActivity.mStartMenuScene;
			}
		}, 30);
		return game;
	}

	/** What a new install on a device has: no cached preferences, and playable media. */
	public static void prepare() throws Exception {
		// The previous test's game stops, as the old process would.
		if (game != null && !game.isDestroyed())
			controller.pause().stop().destroy();
		// CCPrefs keeps the first preferences it saw; each Robolectric test has a new application.
		java.lang.reflect.Field prefs = CCPrefs.class.getDeclaredField("_preferences");
		prefs.setAccessible(true);
		prefs.set(null, null);
		GameActivity.mStartMenuScene = null;
		// Android's wall clock (Time, Calendar, the looper's clock) is the real one, as on a device.
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		// Robolectric's MediaPlayer plays any asset as a short track, as a device's would.
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				return new ShadowMediaPlayer.MediaInfo(200, 0);
			}
		});
	}

	/** Lets real time pass while the main looper runs what falls due, until cond holds. */
	public static void waitFor(Callable<Boolean> cond, double seconds) throws Exception {
		long end = System.currentTimeMillis() + (long) (seconds * 1000);
		while (!cond.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			pass(0.02);
		}
	}

	/** Lets real time pass: the main looper's clock follows it and runs what falls due. */
	public static void pass(double seconds) {
		long last = System.currentTimeMillis(), end = last + (long) (seconds * 1000);
		runDue();
		while (last < end) {
			try {
				Thread.sleep(Math.min(10, end - last));
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			last = System.currentTimeMillis();
			SystemClock.setCurrentTimeMillis(last);
			runDue();
		}
	}

	/** Runs what is due now; a task that posts itself again for now runs on the next step. */
	private static void runDue() {
		final boolean[] reached = { false };
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				reached[0] = true;
			}
		});
		while (!reached[0] && !shadowOf(Looper.getMainLooper()).isIdle())
			shadowOf(Looper.getMainLooper()).runOneTask();
	}

	public static void waitForScene(final SmartScene scene, double seconds) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return GameActivity.sCurrentScene == scene;
			}
		}, seconds);
	}

	static View engineView() {
		return ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
	}

	/** A touch at the game's 800x480 coordinates, given to the view in its own pixels. */
	public static void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		View view = engineView();
		if (view.getWidth() > 0 && view.getHeight() > 0) {
			x = x * view.getWidth() / GameActivity.CAMERA_WIDTH;
			y = y * view.getHeight() / GameActivity.CAMERA_HEIGHT;
		}
		MotionEvent ev = MotionEvent.obtain(now, now, action, x, y, 0);
		view.dispatchTouchEvent(ev);
		ev.recycle();
	}

	public static void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
		pass(0.1);
	}

	public static void drag(float x1, float y1, float x2, float y2) {
		touch(MotionEvent.ACTION_DOWN, x1, y1);
		for (int i = 1; i <= 10; i++) {
			touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10);
			pass(0.02);
		}
		touch(MotionEvent.ACTION_UP, x2, y2);
		pass(0.1);
	}

	/** Back, then the scene it leads to. */
	public static void backTo(SmartScene scene) throws Exception {
		key(KeyEvent.KEYCODE_BACK);
		waitForScene(scene, 10);
	}

	public static void key(int keyCode) {
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		pass(0.1);
	}

	/** A player who has finished the guide taps Play on the start menu: the status scene. */
	public static void goToStatus() throws Exception {
		startGame();
		CCPrefs.saveInt(game, "guide_input", 1);
		CCPrefs.saveInt(game, "guide_step", 16);
		tap(400, 340);
		waitForScene(GameActivity.mStatusScene, 10);
	}

	/** The value at a path of fields (private ones too), e.g. field(scene, "msTopBar", "msBtnHome"). */
	public static Object field(Object owner, String... path) throws Exception {
		for (String name : path) {
			java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
			f.setAccessible(true);
			owner = f.get(owner);
		}
		return owner;
	}

	/** Taps the centre of the shape at that path of fields. */
	public static void tapOn(Object owner, String... path) throws Exception {
		org.anddev.andengine.entity.shape.RectangularShape s = (org.anddev.andengine.entity.shape.RectangularShape) field(owner, path);
		float[] c = s.convertLocalToSceneCoordinates(s.getWidth() / 2, s.getHeight() / 2);
		tap(c[0], c[1]);
	}

	/** A returning player at that stage chooses the first card and taps START: the stage's intro. */
	public static void startStage(int stage) throws Exception {
		prepare();
		android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
		CCPrefs.setLevelPassed(app, 0, stage - 1);
		goToStatus();
		if (stage >= 5) {
			// From stage 5 the full game is bought first: the billing stand-in answers paid.
			mm.sms.purchasesdk.SMSPurchase.setPaidForTest(true);
			tapOn(GameActivity.mStatusScene, "msBtnL");
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return CCPrefs.isActFeeGame(game);
				}
			}, 10);
			mm.sms.purchasesdk.SMSPurchase.setPaidForTest(false);
		}
		tapOn(GameActivity.mStatusScene, "msBtnL");
		waitForScene(game.mUnitSelectScene, 10);
		tap(98, 145);
		tap(740, 440);
		waitForScene(GameActivity.mGameScene, 10);
	}
}
