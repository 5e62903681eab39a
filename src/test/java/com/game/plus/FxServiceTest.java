/*
 * Robolectric tests of FxService. newFxService parses the config again for this test's app before
 * building the service. The gallery test stores two push items and checks the page count. It also
 * checks that closing calls orderFailed and clears the float flag. The thread test checks that
 * pause ends the auto-scroll thread and resume starts a new one. The gap test writes the
 * last-shown time to the properties file. That time must have passed the gap in minutes, and an
 * unreadable file counts as passed.
 */
package com.game.plus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.ViewGroup;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FxServiceTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Looks up view ids by name at run time, because the layout comes from the library's
	 * resources.
	 */
	private int id(String name) {
		return app.getResources().getIdentifier(name, "id", app.getPackageName());
	}

	/** The library's statics keep the first test's context: parse again for this test's app. */
	private FxService newFxService() {
		ParseData.getInstance(app).reSetParseData(app);
		return new FxService(app);
	}

	@Test
	public void galleryShowsOnePagePerItemAndCloseReportsFailure() {
		app.getSharedPreferences("umeng_online_config", 0).edit().putString("push", "{\"push\":["
				+ "{\"img\":\"http://localhost:1/a.png\",\"pkg\":\"a.b\",\"apk\":\"market://details?id=a.b\",\"title\":\"A\",\"text\":\"a\",\"allocation\":\"50\"},"
				+ "{\"img\":\"http://localhost:1/c.png\",\"pkg\":\"c.d\",\"apk\":\"http://localhost:1/c.apk\",\"title\":\"C\",\"text\":\"c\",\"allocation\":\"50\"}]}").commit();
		FxService fx = newFxService();
		final String[] result = new String[1];
		fx.createTableAdView(new OrderListener() {
			public void orderSuccess() { result[0] = "success"; }
			public void orderFailed() { result[0] = "failed"; }
		});
		// Two items give two pages, one per item.
		assertEquals(2, ((ViewGroup) fx.tableAdView.findViewById(id("ovalLayout"))).getChildCount());
		assertTrue(FxService.getFloatValue(app));
		// Clicking close must call orderFailed and clear the float flag.
		fx.tableAdView.findViewById(id("fvclose")).performClick();
		assertEquals("failed", result[0]);
		assertFalse(FxService.getFloatValue(app));
	}

	/** Pausing ends the gallery's auto-scroll thread; resuming shows the gallery with one new thread. */
	@Test
	public void pauseEndsAutoScrollAndResumeStartsOne() throws Exception {
		FxService fx = newFxService();
		// A null listener is accepted when only the threads are under test.
		fx.createTableAdView(null);
		Thread first = fx.autoScrollThread;
		fx.onPause();
		fx.onResume();
		// The first thread has up to 5 s to end after the pause.
		first.join(5000);
		assertFalse(first.isAlive());
		assertTrue(fx.autoScrollThread.isAlive());
		fx.onPause();
		fx.autoScrollThread.join(5000);
		assertFalse(fx.autoScrollThread.isAlive());
	}

	@Test
	public void tableAdShownAgainOnlyAfterGap() throws Exception {
		FxService fx = newFxService();
		fx.saveTableTimeNow(app);
		// Zero minutes have passed, which is less than the 5-minute gap.
		assertFalse(fx.bTableadtimeGap(app, 5));
		Properties p = new Properties();
		// Writes a time 10 minutes back, in the format the service parses.
		p.put("tableadtime", new SimpleDateFormat("y-MM-dd HH:mm").format(new Date(System.currentTimeMillis() - 10 * 60000)));
		FxService.saveConfig(app, FxService.propertiesFile, p);
		// 10 minutes meets a 5-minute gap but not a 30-minute one.
		assertTrue(fx.bTableadtimeGap(app, 5));
		assertFalse(fx.bTableadtimeGap(app, 30));
		new File(FxService.propertiesFile).delete();
		// A directory in the file's place cannot be read as properties, and the gap then counts as
		// passed.
		new File(FxService.propertiesFile).mkdirs(); // unreadable
		assertTrue(fx.bTableadtimeGap(app, 30));
	}
}
