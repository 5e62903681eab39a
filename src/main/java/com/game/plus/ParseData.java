package com.game.plus;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The promotion library's access to the policy lists: parsing, the weighted picks and the image
 * cache are those of com.fendarex.fortconquer.ParseData.
 */
public class ParseData extends com.fendarex.fortconquer.ParseData {
	public static int MAX_POLICYSHOW_VALUE = 5;
	private static ParseData instance = null;
	private Context context;

	private ParseData(Context context) {
		super(context);
		this.context = context;
	}

	public static ParseData getInstance() {
		return instance;
	}

	public static ParseData getInstance(Context context) {
		if (instance == null) {
			instance = new ParseData(context.getApplicationContext());
		}
		return instance;
	}

	/** Parses the online config again (after an update). */
	public void reSetParseData(Context context) {
		instance = new ParseData(context.getApplicationContext());
	}

	public List<PolicyItem> getPolicyList() {
		return pushList;
	}

	/** Promotion is on unless the online config sets the key named by the channel to "0". */
	public static boolean getChannelPolicyValue() {
		return instance != null && !"0".equals(MobclickAgent.getConfigParams(instance.context, GameSdk.umengchannel));
	}

	/** Daily push times "HH:mm": the "time" array of the online config's push value. */
	private static JSONArray getAMTimes(Context context) {
		try {
			return new JSONObject(MobclickAgent.getConfigParams(context, pushKey)).getJSONArray("time");
		} catch (Exception e) {
			return new JSONArray();
		}
	}

	public static boolean getAMTimeOn(Context context, int slot) {
		return slot < getAMTimes(context).length();
	}

	public static String getAMTime(Context context, int slot) {
		return getAMTimes(context).optString(slot);
	}

	/** Posts the push item's notification; a tap opens its store or web page. */
	public void notifyMsg(PolicyItem item) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.createNotificationChannel(new NotificationChannel(pushKey, "Push", NotificationManager.IMPORTANCE_DEFAULT));
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(item.apkurl));
		PendingIntent open = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
		if (item.action == eAction.WEB) {
			// An apk link is fetched by DownloadServiceItem.
			intent = new Intent(context, DownloadServiceItem.class).putExtra("apkurl", item.apkurl)
					.putExtra("filename", item.pkgName + ".apk").putExtra("title", item.title).putExtra("desc", item.desc);
			open = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
		}
		Notification nf = new Notification.Builder(context, pushKey)
				.setSmallIcon(context.getApplicationInfo().icon)
				.setLargeIcon(BitmapFactory.decodeFile(item.getImgFile()))
				.setContentTitle(item.title)
				.setContentText(item.desc)
				.setAutoCancel(true)
				.setContentIntent(open)
				.build();
		nm.notify(12345, nf);
	}
}
