/*
 * Robolectric test of FullscreenActivity's life cycle. Before launch a splash config and a push
 * config with one time are stored, and an empty image file is placed where the splash reads it.
 * After setup and a main-looper idle, the channel value and the button text are checked. The
 * splash dialog is then shown, and it must close by itself within about 10 s. Destroying the
 * activity must schedule the one push alarm.
 */
package com.game.plus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.widget.Button;

import com.game.promotionplus.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FullscreenActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void startsLibraryShowsSplashAndSchedulesPushOnExit() throws Exception {
		app.getSharedPreferences("umeng_online_config", 0).edit()
				.putString("splash", "{\"splash\":[{\"img\":\"http://localhost:1/a.png\",\"pkg\":\"a.b\",\"apk\":\"market://details?id=a.b\",\"allocation\":\"100\"}]}")
				.putString("push", "{\"push\":[],\"time\":[\"09:30\"]}").commit();
		// The image already exists on disk, so the splash can show without a download.
		File img = new File(app.getFilesDir(), "xml/" + ParseData.pkg2Filename("a.b", "splash"));
		img.getParentFile().mkdirs();
		img.createNewFile();

		ActivityController<FullscreenActivity> c = Robolectric.buildActivity(FullscreenActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle(); // online config callback
		assertEquals("mmi0000000000", GameSdk.umengchannel);
		assertEquals("mmiap", ((Button) c.get().findViewById(R.id.dummy_button)).getText().toString());
		Dialog splash = ShadowDialog.getLatestDialog();
		assertTrue(splash instanceof SplashScreenDialog && splash.isShowing());
		// Polls up to 100 times, 100 ms apart, idling the main looper each time so delayed
		// dismissal can run.
		for (int i = 0; i < 100 && splash.isShowing(); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertFalse(splash.isShowing());

		// Scheduling happens on the way out, so nothing is checked until after destroy.
		c.pause().stop().destroy();
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// One alarm, for the single time "09:30" in the config.
		assertEquals(1, shadowOf(am).getScheduledAlarms().size());
	}
}
