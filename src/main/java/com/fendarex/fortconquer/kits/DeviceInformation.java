package com.fendarex.fortconquer.kits;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.Locale;

/**
 * The Class DeviceInformation.
 * 
 * Collects the device information.
 * 
 */
public class DeviceInformation {

	/** The country. */
	private static String country;

	/** The language. */
	private static String language;

	/** The device id. */
	private static String deviceId;

	/** The device type. */
	private static String deviceType;
	
	/** The os version */
	private static String osVersion;
	
	/**
	 * Filled from Build.VERSION.SDK_INT by getDeviceInformation. It stays 0 until that has run,
	 * and every getter here returns null until then.
	 */
	private static int androidSdkInt;

	/** sdk version */
	private static String sdkVersion = "1.0.0";
	
	/**
	 * Gets the android sdk int.
	 *
	 * @return the android sdk int
	 */
	public static int getAndroidSdkInt() {
		return androidSdkInt;
	}
	
	/**
	 * Gets the country.
	 * 
	 * @return the country
	 */
	public static String getCountry() {
		return country;
	}

	/**
	 * Gets the device id.
	 * 
	 * @return the device id
	 */
	public static String getDeviceId() {
		return deviceId;
	}

	/**
	 * Collects the device information once.
	 * 
	 * @param context
	 *            the context
	 */
	public static void getDeviceInformation(Context context) {
		// deviceId doubles as the "already collected" flag, so later calls do nothing once an id
		// is known. If neither source gives an id, the whole block runs again on the next call.
		if (deviceId == null) {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			Locale locale = Locale.getDefault();
			country = locale.getCountry();
			language = locale.getLanguage();
			if (tm != null)
				deviceId = tm.getDeviceId();
			// Falls back to the "android_id" setting when there is no telephony service or it
			// returns no id.
			if (deviceId == null) {
				deviceId = Settings.System.getString(context.getContentResolver(), "android_id");
			}

			if (android.os.Build.BRAND != null) {
				deviceType = android.os.Build.BRAND;
				deviceType = deviceType + " ";
			}
			if (android.os.Build.MANUFACTURER != null) {
				deviceType = deviceType + android.os.Build.MANUFACTURER;
				deviceType = deviceType + " ";
			}
			// With brand and manufacturer both present, the result is "brand manufacturer model",
			// with single spaces between the parts.
			deviceType = deviceType + android.os.Build.MODEL;
			osVersion = android.os.Build.VERSION.RELEASE;
			androidSdkInt = android.os.Build.VERSION.SDK_INT;
		}
	}
	
	/**
	 * Gets the device type.
	 * 
	 * @return the device type
	 */
	public static String getDeviceType() {
		return deviceType;
	}

	/**
	 * Gets the language.
	 * 
	 * @return the language
	 */
	public static String getLanguage() {
		return language;
	}

	/**
	 * Gets the os version.
	 *
	 * @return the os version
	 */
	public static String getOsVersion() {
		return osVersion;
	}

	/**
	 * Gets the sdk version.
	 *
	 * @return the sdk version
	 */
	public static String getSdkVersion() {
		return sdkVersion;
	}
}
