/*
 * Robolectric tests of the download services. startAndJoin snapshots the live threads, starts the
 * service and joins each new thread, so background work finishes before the assertions. start uses
 * it for DownloadServiceItem with a fixed apk url, title and filename, and returns the
 * download-manager shadow. The image test runs a local HTTP server that counts its requests.
 * DownloadService must fetch the splash image once, even though fetching is triggered twice, and
 * keep its 100 bytes under files/xml. The other tests check a queued request's title and
 * destination. They also check that a name with "../" queues nothing and that a restart with a
 * null intent returns START_STICKY.
 */
package com.game.plus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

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
		// The service reads the extras "apkurl", "filename", "title" and "desc".
		Intent intent = new Intent(app, DownloadServiceItem.class).putExtra("apkurl", "http://localhost:1/c.apk")
				.putExtra("filename", filename).putExtra("title", "Game C").putExtra("desc", "c");
		startAndJoin(DownloadServiceItem.class, intent);
		return shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
	}

	/** Starts the service and waits for the threads it starts. */
	private static void startAndJoin(Class<? extends Service> service, Intent intent) throws InterruptedException {
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		// Creates the service and delivers one start command, with flags 0 and start id 1.
		Robolectric.buildService(service, intent).create().startCommand(0, 1);
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (!before.contains(t))
				t.join(5000);
	}

	/** DownloadService makes ParseData, which fetches the images, then fetches them again: each is fetched once and kept. */
	@Test
	public void promoImagesAreFetchedOnceAndKept() throws Exception {
		final AtomicInteger hits = new AtomicInteger();
		// Port 0 lets the system pick a free port, which the config below reads back.
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				hits.incrementAndGet();
				// Every request is answered with 100 zero bytes, which the file-length check
				// relies on.
				ex.sendResponseHeaders(200, 100);
				ex.getResponseBody().write(new byte[100]);
				ex.close();
			}
		});
		server.start();
		app.getSharedPreferences("umeng_online_config", 0).edit().putString("splash", "{\"splash\":[{\"img\":\"http://localhost:"
				+ server.getAddress().getPort() + "/a.png\",\"pkg\":\"a.b\",\"apk\":\"market://details?id=a.b\",\"allocation\":\"100\"}]}").commit();
		startAndJoin(DownloadService.class, new Intent(app, DownloadService.class));
		// The server stops before the count is read, so late requests cannot change it.
		server.stop(0);
		// Two fetch passes but one request: the second pass finds the stored file.
		assertEquals(1, hits.get());
		assertEquals(100, new File(app.getFilesDir(), "xml/" + ParseData.pkg2Filename("a.b", "splash")).length());
	}

	@Test
	public void queuesDownload() throws Exception {
		ShadowDownloadManager dm = start("c.apk");
		assertEquals(1, dm.getRequestCount());
		DownloadManager.Request r = dm.getRequest(0);
		assertEquals("Game C", shadowOf(r).getTitle());
		// The file goes into a Download directory under the given name.
		assertTrue(shadowOf(r).getDestination().getPath().endsWith("/Download/c.apk"));
	}

	@Test
	public void refusesEscapingFileNameAndSurvivesStickyRestart() throws Exception {
		// A filename that climbs out of the directory queues no request.
		assertEquals(0, start("../evil.apk").getRequestCount());
		assertEquals(Service.START_STICKY, Robolectric.setupService(DownloadServiceItem.class).onStartCommand(null, 0, 2));
	}
}
