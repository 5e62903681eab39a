/*
 * Robolectric tests of the push alarms, using Robolectric's alarm and notification shadows. Before
 * each test a push config is stored in shared prefs and parsed again. The config holds one
 * promoted game and four times, one of which is not in hour:minute form. scheduleNotif must set
 * daily alarms for the three valid times. Firing one alarm must post notification 12345 with the
 * item's title, and tapping it starts DownloadServiceItem. With the channel value "0" nothing is
 * posted.
 */
package com.game.plus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {
	/**
	 * The context shared by the tests and all services they start.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

	@Before
	public void pushConfig() {
		app.getSharedPreferences("umeng_online_config", 0).edit().putString("push", "{\"push\":["
				+ "{\"img\":\"http://localhost:1/a.png\",\"pkg\":\"a.b\",\"apk\":\"http://localhost:1/a.apk\",\"title\":\"Play A\",\"text\":\"a\",\"allocation\":\"100\"}],"
				+ "\"time\":[\"09:30\",\"9h\",\"20:05\",\"00:00\"]}").commit();
		ParseData.getInstance(app).reSetParseData(app); // statics keep the context of the class's first test
	}

	@Test
	public void schedulesDailyAlarmsAndFiringPostsPush() {
		AlarmReceiver.scheduleNotif(app);
		List<ScheduledAlarm> alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
		// Four time entries give 3 alarms, because "9h" is not scheduled.
		assertEquals(3, alarms.size());
		int minutes = 0;
		for (ScheduledAlarm a : alarms) {
			assertEquals(AlarmManager.INTERVAL_DAY, a.getIntervalMs());
			// a time already passed today (00:00 always has) first fires tomorrow
			assertTrue(a.getTriggerAtMs() > System.currentTimeMillis());
			// Each alarm falls within the next day.
			assertTrue(a.getTriggerAtMs() <= System.currentTimeMillis() + AlarmManager.INTERVAL_DAY);
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(a.getTriggerAtMs());
			minutes += c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
		}
		// The three times add up to 570 + 1205 + 0 = 1775 minutes, and "00:00" adds nothing.
		assertEquals(9 * 60 + 30 + 20 * 60 + 5, minutes);

		// Calls the receiver with the intent saved in the first alarm, in place of a real alarm
		// firing.
		new AlarmReceiver().onReceive(app, shadowOf(alarms.get(0).operation).getSavedIntent());
		Notification n = shadowOf(nm).getNotification(12345);
		assertEquals("Play A", n.extras.getString(Notification.EXTRA_TITLE));
		// Tapping it downloads the game's apk.
		assertEquals(DownloadServiceItem.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void channelSwitchedOffPostsNothing() {
		// The value "0" stored under the key GameSdk.umengchannel turns posting off.
		app.getSharedPreferences("umeng_online_config", 0).edit().putString(GameSdk.umengchannel, "0").commit();
		new AlarmReceiver().onReceive(app, new Intent(app, AlarmReceiver.class).setData(Uri.parse("Notif1")));
		assertNull(shadowOf(nm).getNotification(12345));
	}
}
