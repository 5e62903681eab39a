/*
 * Starts a DownloadManager download of a URL into a named file under a public external-storage
 * directory, working on a background thread. A path check rejects any name that would lead outside
 * that directory. A receiver registered on the application context removes itself when the
 * completion broadcast for this download arrives.
 */
package com.game.plus;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

@SuppressLint("NewApi")
public class DownLoadFile {

	public static Context m_context;

	public DownLoadFile(Context c) {
		m_context = c;
	}

	static void requestFile(final Context context, final String url, final String strlujing,
			final String strfilename, final String title, final String strdesc) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					DownloadManager downloadManager = (DownloadManager) context
							.getApplicationContext().getSystemService(android.content.Context.DOWNLOAD_SERVICE);
					File baseDir = Environment.getExternalStoragePublicDirectory(strlujing);
					File target = new File(baseDir, strfilename);
					// Canonical paths resolve ".." and links. A separator is appended so that a
					// base of "/x/Download" does not accept "/x/Download2/a.apk" by prefix match.
					// A name like "../a.apk" fails the check, the exception is caught below, and
					// nothing is enqueued.
					String basePath = baseDir.getCanonicalPath();
					if (!target.getCanonicalPath().startsWith(
							basePath.endsWith(File.separator) ? basePath : basePath + File.separator)) {
						throw new IllegalArgumentException("Invalid file name: " + strfilename);
					}
					DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
					request.setDestinationInExternalPublicDir(strlujing,strfilename);
					request.setTitle(title);
					request.setDescription(strdesc);
					request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
					final long id = downloadManager.enqueue(request);
					IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
					BroadcastReceiver downloadCompleteReceiver = new BroadcastReceiver() {
						public void onReceive(Context context, Intent intent) {
							// Completion broadcasts for other download ids are ignored, so the
							// receiver stays registered until its own id arrives.
							if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) == id)
								context.getApplicationContext().unregisterReceiver(this);
						}
					};
					context.getApplicationContext().registerReceiver(downloadCompleteReceiver, filter);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
}
