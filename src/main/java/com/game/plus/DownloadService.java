/*
 * On each start, creates the ParseData singleton from the application context if it is missing,
 * then asks it to download its reference file; START_STICKY asks the system to restart the service
 * after it is killed.
 */
package com.game.plus;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

public class DownloadService extends Service {

	private static final String TAG = "DownloadService";
	IBinder m_binder = new LocalBinder();
	
	public class LocalBinder extends Binder {
		DownloadService getService() {
			return DownloadService.this;
		}
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return m_binder;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i(TAG, "plus onStartCommand ");
		if(ParseData.getInstance() == null){
			ParseData.getInstance(getApplicationContext());
		}
		
		if(ParseData.getInstance() != null) {
			ParseData.getInstance().downloadRefFile();
		} else {
			Log.e(TAG, "plus ParseData.getInstance()==null");
		}
		
		return START_STICKY;
	}

}
