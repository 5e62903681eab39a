/*
 * Schedules up to four daily repeating wake-up alarms, one for each time slot that ParseData marks
 * as enabled. When an alarm fires, the receiver shows ParseData's current push item. scheduleNotif
 * first cancels the alarms it set before. Then, for each slot index 0 to 3, it builds a broadcast
 * PendingIntent told apart by its data URI, finds the next occurrence of that slot's "HH:mm" time
 * and registers it with AlarmManager. The Context and PendingIntents are kept in static fields so
 * that cancelAlarmManager can find them later.
 */
package com.game.plus;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AlarmReceiver extends BroadcastReceiver {

	private static final String TAG = "AlarmReceiver";

	private static Context mContext;
	/**
	 * Each slot's PendingIntent is kept here so cancelAlarmManager can cancel it; the field is
	 * null until that slot is scheduled and again after cancelling.
	 */
	private static PendingIntent pending1;
	private static PendingIntent pending2;
	private static PendingIntent pending3;
	private static PendingIntent pending4;
	private static PendingIntent pending5;

	private static final void dismiss(Context context) {

		final NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		if (nm != null) {
			nm.cancel(12345);
		}
	}

	/**
	 * Shares id 12345 with dismiss, so a new notification replaces the one shown before, and
	 * dismiss removes it.
	 */
	private static final void notify(Context context, Notification nf) {

		final NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		if (nm != null) {
			nm.notify(12345, nf);
		}
	}

	/**
	 * The action becomes the data URI, which takes part in PendingIntent matching, so different
	 * actions give distinct PendingIntents even with the same request code 0.
	 */
	private PendingIntent getBroadcastIntent(Context context, String action) {
		Intent intent = new Intent(context, getClass());
		intent.setData(Uri.parse(action));
		return PendingIntent.getBroadcast(context, 0,
				intent, 0);
	}

	/**
	 * Schedules a daily repeating alarm for each enabled notification time.
	 */
	public static final void scheduleNotif(Context context) {
		mContext = context;
		// Clearing the previous alarms first means a slot switched off since the last call stops
		// firing.
		cancelAlarmManager();
		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);

		if (ParseData.getAMTimeOn(context, 0)) {
			// Slots 1 to 3 repeat this block with their own data URI, index and field;
			// FLAG_UPDATE_CURRENT reuses a matching PendingIntent and replaces its extras.
			Intent intent = new Intent(mContext, AlarmReceiver.class);
			intent.setData(Uri.parse("Notif1"));
			pending1 = PendingIntent.getBroadcast(mContext, 1, intent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			// set  notification
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
			// Built from the current time, so only hour and minute are replaced; the seconds and
			// milliseconds of now carry into the alarm time.
			Date d = new Date(System.currentTimeMillis());
			try {
				Date d1 = sdf.parse(ParseData.getAMTime(context, 0));
				d.setHours(d1.getHours());
				d.setMinutes(d1.getMinutes());
				// Example: at 20:00 a stored "08:30" gives today at 08:30, which has already
				// passed, so 24 hours are added; a stored "21:15" stays today.
				if (d.getTime() < System.currentTimeMillis())
					d.setTime(d.getTime() + AlarmManager.INTERVAL_DAY); // passed today: first alarm tomorrow
				am.setRepeating(AlarmManager.RTC_WAKEUP, d.getTime(),
						AlarmManager.INTERVAL_DAY, pending1);
			} catch (Exception e) {
				// A time that fails to parse skips only this slot; the later slots are still
				// scheduled.
				e.printStackTrace();
			}
		}
		if (ParseData.getAMTimeOn(context, 1)) {

			Intent intent = new Intent(mContext, AlarmReceiver.class);
			intent.setData(Uri.parse("Notif2"));
			pending2 = PendingIntent.getBroadcast(mContext, 2, intent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			// set  notification
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
			Date d = new Date(System.currentTimeMillis());
			try {
				Date d1 = sdf.parse(ParseData.getAMTime(context, 1));

				d.setHours(d1.getHours());
				d.setMinutes(d1.getMinutes());
				if (d.getTime() < System.currentTimeMillis())
					d.setTime(d.getTime() + AlarmManager.INTERVAL_DAY);
				am.setRepeating(AlarmManager.RTC_WAKEUP, d.getTime(),
						AlarmManager.INTERVAL_DAY, pending2);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (ParseData.getAMTimeOn(context, 2)) {
			Intent intent = new Intent(mContext, AlarmReceiver.class);
			intent.setData(Uri.parse("Notif3"));
			pending3 = PendingIntent.getBroadcast(mContext, 3, intent,
					PendingIntent.FLAG_UPDATE_CURRENT);

			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
			Date d = new Date(System.currentTimeMillis());
			try {
				Date d1 = sdf.parse(ParseData.getAMTime(context, 2));
				d.setHours(d1.getHours());
				d.setMinutes(d1.getMinutes());
				if (d.getTime() < System.currentTimeMillis())
					d.setTime(d.getTime() + AlarmManager.INTERVAL_DAY);

				am.setRepeating(AlarmManager.RTC_WAKEUP, d.getTime(),
						AlarmManager.INTERVAL_DAY, pending3);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (ParseData.getAMTimeOn(context, 3)) {
			Intent intent = new Intent(mContext, AlarmReceiver.class);
			intent.setData(Uri.parse("Notif4"));
			pending4 = PendingIntent.getBroadcast(mContext, 3, intent,
					PendingIntent.FLAG_UPDATE_CURRENT);

			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
			Date d = new Date(System.currentTimeMillis());
			try {
				Date d1 = sdf.parse(ParseData.getAMTime(context, 3));
				d.setHours(d1.getHours());
				d.setMinutes(d1.getMinutes());
				if (d.getTime() < System.currentTimeMillis())
					d.setTime(d.getTime() + AlarmManager.INTERVAL_DAY);
				am.setRepeating(AlarmManager.RTC_WAKEUP, d.getTime(),
						AlarmManager.INTERVAL_DAY, pending4);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Cancels only alarms whose PendingIntents are still held in the fields and clears each one,
	 * so a second call does nothing; scheduleNotif sets mContext before any field becomes
	 * non-null.
	 */
	public static void cancelAlarmManager() {
		if (pending1 != null) {
			AlarmManager am = (AlarmManager) mContext
					.getSystemService(mContext.ALARM_SERVICE);
			am.cancel(pending1);
			pending1 = null;
		}
		if (pending2 != null) {
			AlarmManager am = (AlarmManager) mContext
					.getSystemService(mContext.ALARM_SERVICE);
			am.cancel(pending2);
			pending2 = null;
		}
		if (pending3 != null) {
			AlarmManager am = (AlarmManager) mContext
					.getSystemService(mContext.ALARM_SERVICE);
			am.cancel(pending3);
			pending3 = null;
		}
		if (pending4 != null) {
			AlarmManager am = (AlarmManager) mContext
					.getSystemService(mContext.ALARM_SERVICE);
			am.cancel(pending4);
			pending4 = null;
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent != null) {
			// Creates the ParseData singleton with this context before the static getters and the
			// no-argument getInstance are used.
			ParseData.getInstance(context);
			PolicyItem push = ParseData.getPushSpeItem();
			// Which slot fired is not checked: every alarm shows the same push item, and only when
			// the item exists and the channel policy value is true.
			if (push != null && ParseData.getChannelPolicyValue()) {
				ParseData.getInstance().notifyMsg(push);

			} else {
				Log.e(TAG, "onReceive push == null");
			}
		}
	}
}
