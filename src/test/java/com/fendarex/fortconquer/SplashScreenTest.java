/*
 * Checks when SplashScreen shows a promotion and when it starts GameActivity at once. Each test
 * sets the "splash" and "filter" configs in the umeng_online_config preferences. Before each test,
 * an empty file is created at the path that ParseData.pkg2Filename gives for package "a.b". A
 * usable promotion must wait for a tap, which opens the store link and the game; otherwise the
 * splash finishes at once and starts only GameActivity.
 */
package com.fendarex.fortconquer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.view.MotionEvent;

import com.rallabex.mtteam2.R;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {
	/**
	 * Describes one promotion for package "a.b" at allocation "100"; its "apk" link is what a tap
	 * must open.
	 */
	static final String SPLASH = "{\"splash\":[{\"img\":\"http://localhost:1/a.png\",\"pkg\":\"a.b\",\"apk\":\"market://details?id=a.b\",\"allocation\":\"100\"}]}";
	private final Application app = RuntimeEnvironment.getApplication();

	private void config(String key, String value) {
		app.getSharedPreferences("umeng_online_config", 0).edit().putString(key, value).commit();
	}

	@Before
	public void cacheImage() throws Exception {
		// The file goes under files/xml, at the name built from the package "a.b" and "splash".
		File f = new File(app.getFilesDir(), "xml/" + ParseData.pkg2Filename("a.b", "splash"));
		f.getParentFile().mkdirs();
		f.createNewFile();
	}

	private void assertGameStartsAtOnce() {
		SplashScreen s = Robolectric.buildActivity(SplashScreen.class).setup().get();
		// The splash must already be finishing after setup, having started GameActivity and
		// nothing else; the null after it shows no store intent was sent.
		assertTrue(s.isFinishing());
		assertEquals(GameActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void showsPromotionAndTapStartsGameAndStore() throws Exception {
		config("splash", SPLASH);
		ActivityController<SplashScreen> c = Robolectric.buildActivity(SplashScreen.class).setup();
		SplashScreen s = c.get();
		// Umeng hears the splash resume, and its pause only when it is left
		assertTrue(AnalyticsTest.events().contains("onResume " + SplashScreen.class.getName()));
		assertFalse(AnalyticsTest.events().contains("onPause " + SplashScreen.class.getName()));
		assertNotNull(s.findViewById(R.id.sp).getBackground());
		assertNull(shadowOf(app).getNextStartedActivity());
		s.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		Intent store = shadowOf(app).getNextStartedActivity(); // the latest first
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=a.b", store.getDataString());
		assertEquals(GameActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		// The splash finishes some time after the starts, so the test polls up to 100 times at 50
		// ms each, about 5 s, before asserting.
		for (int i = 0; i < 100 && !s.isFinishing(); i++)
			Thread.sleep(50);
		assertTrue(s.isFinishing());
		assertNull(shadowOf(app).getNextStartedActivity());
		c.pause();
		assertTrue(AnalyticsTest.events().contains("onPause " + SplashScreen.class.getName()));
	}

	@Test
	public void startsGameAtOnceWithoutUsablePromotion() {
		// Each case here must give the immediate start: no config, truncated JSON, "a.b" listed in
		// "filter", "a.b" already installed, and no active network.
		assertGameStartsAtOnce();
		config("splash", "{\"splash\":[{\"img\":");
		assertGameStartsAtOnce();
		config("splash", SPLASH);
		config("filter", "{\"filter\":[\"a.b\"]}");
		assertGameStartsAtOnce();
		// The filter is cleared here, and the package is deleted before the network case, so each
		// case tests a single condition.
		config("filter", "");
		PackageInfo installed = new PackageInfo();
		installed.packageName = "a.b";
		shadowOf(app.getPackageManager()).installPackage(installed);
		assertGameStartsAtOnce();
		shadowOf(app.getPackageManager()).deletePackage("a.b");
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertGameStartsAtOnce();
	}
}
