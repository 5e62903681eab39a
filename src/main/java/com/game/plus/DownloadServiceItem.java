/*
 * A started service that asks ParseData to download its reference file, then passes the intent's
 * "apkurl", "filename", "title" and "desc" extras to DownLoadFile.requestFile, saving into the
 * public "Download" directory.
 */
package com.game.plus;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

public class DownloadServiceItem extends Service {

	private static final String TAG = "DownloadService";
	IBinder m_binder = new LocalBinder();

	public class LocalBinder extends Binder {
		DownloadServiceItem getService() {
			return DownloadServiceItem.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return m_binder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.i(TAG, "onStartCommand");

		// Unlike DownloadService, this never creates the ParseData singleton, so the call is
		// skipped when none exists. On a first start, both this and onStartCommand call
		// downloadRefFile.
		if (ParseData.getInstance() != null) {
			ParseData.getInstance().downloadRefFile();
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i(TAG, "onStartCommand");
		if (ParseData.getInstance() != null) {
			ParseData.getInstance().downloadRefFile();
		}

		if (intent == null) return START_STICKY; // sticky restart: nothing to fetch
		String apkurl = intent.getStringExtra("apkurl");
		String strfilename = intent.getStringExtra("filename");
		String title = intent.getStringExtra("title");
		String strdesc = intent.getStringExtra("desc");
		DownLoadFile.requestFile(this, apkurl,"Download",
				strfilename, title, strdesc);

		return START_STICKY;
	}

}
