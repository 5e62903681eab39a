package com.game.plus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;

import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceItemTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/** Starts the service for filename and waits for the download threads it starts. */
	private ShadowDownloadManager start(String filename) throws InterruptedException {
		Intent intent = new Intent(app, DownloadServiceItem.class).putExtra("apkurl", "http://localhost:1/c.apk")
				.putExtra("filename", filename).putExtra("title", "Game C").putExtra("desc", "c");
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		Robolectric.buildService(DownloadServiceItem.class, intent).create().startCommand(0, 1);
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (!before.contains(t))
				t.join(5000);
		return shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
	}

	@Test
	public void queuesDownload() throws Exception {
		ShadowDownloadManager dm = start("c.apk");
		assertEquals(1, dm.getRequestCount());
		DownloadManager.Request r = dm.getRequest(0);
		assertEquals("Game C", shadowOf(r).getTitle());
		assertTrue(shadowOf(r).getDestination().getPath().endsWith("/Download/c.apk"));
	}

	@Test
	public void refusesEscapingFileNameAndSurvivesStickyRestart() throws Exception {
		assertEquals(0, start("../evil.apk").getRequestCount());
		assertEquals(Service.START_STICKY, Robolectric.setupService(DownloadServiceItem.class).onStartCommand(null, 0, 2));
	}
}
