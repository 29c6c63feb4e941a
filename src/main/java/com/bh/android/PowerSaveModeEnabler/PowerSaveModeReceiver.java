/*
 * Switches a power save mode on and off by saving GPS, A-GPS, screen brightness, brightness mode
 * and screen timeout into the default shared preferences, forcing low-power values, and later
 * writing the saved values back. Broadcasts either toggle the status-bar indicator or toggle the
 * mode itself. Boot completion and replacement of this package restart the indicator when its
 * preference is set. Every user option lives in the default shared preferences behind static
 * getters and setters, which PowerSaveModeService also calls. setMood posts an ongoing
 * notification whose tap sends the function toggle broadcast back to this receiver.
 */
package com.bh.android.PowerSaveModeEnabler;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;

public class PowerSaveModeReceiver extends BroadcastReceiver {

	public static boolean				DBG						= false;

	private static final String			LOG_TAG					= "BH_PowerSaveModeReceiver";

	public static final String			INTENT_OF_TOGGLE_POWER_SAVE_MODE_INDICATOR	= "bh.android.intent.action.TOGGLE_POWER_SAVE_MODE_INDICATOR";
	public static final String			INTENT_OF_TOGGLE_POWER_SAVE_MODE_FUNCTION	= "bh.android.intent.action.TOGGLE_POWER_SAVE_MODE_FUNCTION";
	private static final String			SETTING_OF_ENABLE_INDICATOR				= "power_save_mode_indicator_enable_key";
	private static final String			SETTING_OF_ENABLE_POWERSAVEMODE			= "power_save_mode_function_enable_key";
	private static final String			SETTING_OF_AUTOENABLE_POWERSAVEMODE		= "power_save_mode_autofunction_enable_key";
	private static final String			SETTING_OF_AUTODISABLE_POWERSAVEMODE	= "power_save_mode_autofunction_disable_key";
	private static final String			SETTING_OF_CHARGING_INTERVAL			= "power_save_mode_charging_interval_key";
	
	private static final String			WIRELESS_STATE_GPS		= "state_of_gps_key";
	private static final String			WIRELESS_STATE_AGPS		= "state_of_agps_key";
	
	private static final String			DEVICE_STATE_BRIGHTNESS	= "state_of_screen_brightness_key";
	private static final String			DEVICE_STATE_AUTO_BRIGHTNESS	= "state_of_auto_brightness_key";
	private static final String			DEVICE_STATE_SCREEN_TIMEOUT = "state_of_screen_timeout_key";
	

	private static final String			ASSISTED_GPS_ENABLED = "assisted_gps_enabled";
	/**
	 * Screen timeout in milliseconds. It is forced while power save is on and is also the default
	 * when no timeout is stored.
	 */
	private static final int			FALLBACK_SCREEN_TIMEOUT_VALUE = 30000;
	
	/**
	 * Gates the secure-settings writes in setDeviceState. While it is false, only the system
	 * settings for brightness, brightness mode and timeout change.
	 */
	private static boolean isSecureEnable = false;
	
	/**
	 * Shared by every receiver instance and by the service through setMood. It is filled lazily,
	 * in onReceive or in setMood.
	 */
	private static NotificationManager	mNotificationManager	= null;
	
	private Handler	mHandler	= null;

	public static final String		EXTRA_KEY_FOR_SETUP_BRIGHTNESS	= "screen_brightness";
	/**
	 * Set to true in setDeviceState right before CustomDialogActivity is launched. Nothing in this
	 * class sets it back.
	 */
	public static boolean				isStartingFromReceiver			= false;

	/**
	 * The backlight level forced in power save. It is also the default brightness when a setting
	 * or a saved value is missing.
	 */
	private static final int			PSM_VALUE_MINIMUM_BACKLIGHT		= 30;

	public PowerSaveModeReceiver() {
		if (DBG) Log.v(LOG_TAG, "OoO Constructor");
		if (mHandler == null) {
			if (DBG) Log.v(LOG_TAG, "OoO newHandler");
			mHandler = new Handler();
		}
	}

	/**
	 * Copies the current device state into preferences so that restoreDeviceState can write it
	 * back. enterPowerSaveMode calls it before forcing new values.
	 */
	private static void backupDeviceState(Context context) {

		if (DBG) Log.v(LOG_TAG, "backupDeviceState");

		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		ContentResolver cr = context.getContentResolver();
		SharedPreferences.Editor editor = sp.edit();

		// Backup GPS state
		int value = 0;
		// GPS is saved as 1 for enabled and 0 for disabled, matching the 1 test in setDeviceState.
		if (isLocationProviderEnabled(cr, LocationManager.GPS_PROVIDER)) {
			value = 1;
			if (DBG) Log.v(LOG_TAG, "isLocationProviderEnabled(true");
		} else {
			if (DBG) Log.v(LOG_TAG, "isLocationProviderEnabled(false");
			value = 0;
		}
		editor.putInt(WIRELESS_STATE_GPS, value);
		if (DBG) Log.v(LOG_TAG, "backup - WIRELESS_STATE_GPS(" + value);

		// Backup A-GPS state
		value = Settings.Secure.getInt(cr, ASSISTED_GPS_ENABLED, 2);
		// The A-GPS value is saved unchanged, including the default 2 when the setting is absent.
		// restoreDeviceState uses the same 2 as its own default.
		editor.putInt(WIRELESS_STATE_AGPS, value);
		if (DBG) Log.v(LOG_TAG, "backup - WIRELESS_STATE_AGPS(" + value);
		
		// Backup the brightness state
		value = Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS, PSM_VALUE_MINIMUM_BACKLIGHT);
		editor.putInt(DEVICE_STATE_BRIGHTNESS, value);
		if (DBG) Log.v(LOG_TAG, "backup - DEVICE_STATE_BRIGHTNESS(" + value);

		// Backup the screen time out state
		value = Settings.System.getInt(cr, Settings.System.SCREEN_OFF_TIMEOUT, FALLBACK_SCREEN_TIMEOUT_VALUE);
		editor.putInt(DEVICE_STATE_SCREEN_TIMEOUT, value);
		if (DBG) Log.v(LOG_TAG, "backup - SCREEN_OFF_TIMEOUT(" + value);

		editor.commit();
		
		// Backup the auto brightness state
		try {
			// This getInt overload has no default and throws SettingNotFoundException when the
			// setting is absent, so manual mode is saved instead.
			value = Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS_MODE); 
		} catch (Settings.SettingNotFoundException snfe) {
			value = Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL; 
			Log.w(LOG_TAG, "can not find the settings ( SCREEN_BRIGHTNESS_MODE !!");
		} 
		editor.putInt(DEVICE_STATE_AUTO_BRIGHTNESS, value);
		if (DBG) Log.v(LOG_TAG, "backup - SCREEN_BRIGHTNESS_MODE(" + value);
		editor.commit();
	}

	/**
	 * @param cr ContentResolver
	 * @param provider String
	 * @return validProvider(true) OR invalidProvider(false)
	 */
	private static boolean isLocationProviderEnabled(ContentResolver cr, String provider) {
		// Reads the comma-separated list of allowed location providers. A null list counts as
		// disabled.
		String allowedProviders = Settings.Secure.getString(cr,
		        android.provider.Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
		// Matches the provider only as a whole list item. For example, "network,gps" matches
		// through endsWith(",gps"), while an item such as "gpsx" never matches.
		return allowedProviders != null && (allowedProviders.equals(provider) || allowedProviders.contains("," + provider + ",")
		        || allowedProviders.startsWith(provider + ",") || allowedProviders.endsWith("," + provider));
	}

	/**
	 * Reads the snapshot back. Keys that were never saved fall back to GPS 1, A-GPS 2, brightness
	 * 30, timeout 30000 and manual brightness mode.
	 */
	private static void restoreDeviceState(Context context) {

		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// Restore GPS value
		int valueOfGPS = sp.getInt(WIRELESS_STATE_GPS, 1);
		// Restore AGPS
		int valueOfAGPS = sp.getInt(WIRELESS_STATE_AGPS, 2);
		// Restore Brightness value
		int valueOfBrightness = sp.getInt(DEVICE_STATE_BRIGHTNESS, PSM_VALUE_MINIMUM_BACKLIGHT);
		// Restore Screen TimeOut value
		int valueOfScreenTimeOut = sp.getInt(DEVICE_STATE_SCREEN_TIMEOUT, FALLBACK_SCREEN_TIMEOUT_VALUE);
		// Restore Auto Brightness
		int valueOfAutoBright = sp.getInt(DEVICE_STATE_AUTO_BRIGHTNESS, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
		
		setDeviceState(context, valueOfGPS, valueOfAGPS, valueOfBrightness, valueOfScreenTimeOut, valueOfAutoBright);
	}

	/**
	 * GPS and A-GPS are written only when isSecureEnable is set. Brightness mode, brightness and
	 * screen timeout are always written.
	 */
	private static void setDeviceState(Context context, int valueOfGPS, int valueOfAGPS, int valueOfBrightness, int valueOfScreenTimeOut, int valueOfBrightnessMode) {
		
		final ContentResolver cr = context.getContentResolver();

		if (DBG) Log.v(LOG_TAG, "setDeviceState(" + valueOfGPS + "," + valueOfAGPS + "," + valueOfBrightness + "," + valueOfScreenTimeOut + "," + valueOfBrightnessMode);

		// Set GPS state
		String provider = LocationManager.GPS_PROVIDER;
		// The location providers setting accepts a "+" or "-" prefix to switch on or off just one
		// provider, so "-gps" turns off GPS and leaves the others as they are.
		if (valueOfGPS == 1) {
			provider = "+" + provider;
		} else {
			provider = "-" + provider;
		}
		if( isSecureEnable ) {
			Settings.Secure.putString(cr, Settings.Secure.LOCATION_PROVIDERS_ALLOWED, provider);
			// Set A-GPS state
			Settings.Secure.putInt(cr, ASSISTED_GPS_ENABLED, valueOfAGPS);
		}
		
		// Set The Brightness
		Settings.System.putInt(cr, Settings.System.SCREEN_BRIGHTNESS_MODE, valueOfBrightnessMode);
		// The brightness mode is written before the level, so in power save the manual mode is
		// already set when the level of 30 is stored.
		Settings.System.putInt(cr, Settings.System.SCREEN_BRIGHTNESS, valueOfBrightness);
		Intent intent = new Intent();
		intent.setClass(context, CustomDialogActivity.class);
		// The context here is a receiver or service context, not an Activity, so starting an
		// activity requires FLAG_ACTIVITY_NEW_TASK.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The same brightness level is handed to CustomDialogActivity as an extra under the
		// CHANGE_BRIGHTNESS action.
		intent.putExtra(EXTRA_KEY_FOR_SETUP_BRIGHTNESS, valueOfBrightness);
		intent.setAction("bh.android.intent.action.CHANGE_BRIGHTNESS");
		isStartingFromReceiver = true;
		context.startActivity(intent);

		// Set The Screen Off TimeOut
		Settings.System.putInt(cr, Settings.System.SCREEN_OFF_TIMEOUT, valueOfScreenTimeOut);

	}

	private static void enterPowerSaveMode(Context context) {

		// The backup must come before setDeviceState, or it would save the forced values. Entering
		// twice in a row still overwrites the snapshot with the forced values.
		backupDeviceState(context);
		// Forces GPS off, A-GPS 0, brightness 30, a 30000 ms timeout and manual brightness mode.
		setDeviceState(context, 0, 0, PSM_VALUE_MINIMUM_BACKLIGHT, FALLBACK_SCREEN_TIMEOUT_VALUE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
	}

	private static void exitPowerSaveMode(Context context) {

		// Writes back the last snapshot. If no snapshot exists, restoreDeviceState's defaults are
		// applied.
		restoreDeviceState(context);
		
	}

	/**
	 * Defaults to false, so the indicator is off until it is turned on.
	 */
	public static boolean isIndicatorEnable(Context context) {
		final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);

		boolean ret = sp.getBoolean(SETTING_OF_ENABLE_INDICATOR, false);

		if (DBG) Log.d(LOG_TAG, "OoO Current IndicatorEnable(" + ret);
		
		return ret;
	}

	public static boolean isFunctionEnable(Context context) {
		final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);

		boolean ret = sp.getBoolean(SETTING_OF_ENABLE_POWERSAVEMODE, false);

		if (DBG) Log.d(LOG_TAG, "OoO Current FunctionEnable(" + ret);
		
		return ret;
	}

	/**
	 * Defaults to true, unlike the other flags, so a low battery turns power save on unless the
	 * user has opted out.
	 */
	public static boolean isAutoFunctionEnable(Context context) {
		final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);

		boolean ret = sp.getBoolean(SETTING_OF_AUTOENABLE_POWERSAVEMODE, true);

		if (DBG) Log.d(LOG_TAG, "OoO Current AutoFunctionEnable(" + ret);
		
		return ret;
	}

	/**
	 * Commits the flag first, then starts the service and posts a notification that matches the
	 * current mode, or stops the service and cancels that notification. The notification id is the
	 * same layout id that setMood posts under.
	 */
	public static void setIndicatorEnable(Context context, boolean enable) {
		if (DBG) Log.d(LOG_TAG, "OoO setIndicatorEnable(" + enable);

		final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		sp.edit().putBoolean(SETTING_OF_ENABLE_INDICATOR, enable).commit();
		if (enable) {
			Intent intent = new Intent(context, PowerSaveModeService.class);
			context.startService(intent);

			if (isFunctionEnable(context)) {
				setMood(R.drawable.power_save_mode_on, R.string.app_name, true, context, "");
			} else {
				setMood(R.drawable.power_save_mode_off, R.string.app_name, true, context, "");
			}
		} else {
			context.stopService(new Intent(context, PowerSaveModeService.class));
			mNotificationManager.cancel(R.layout.power_save_mode_configure);
		}
	}
	/**
	 * The preference is committed before entering or leaving the mode. The battery text comes from
	 * the service's static level string, which keeps its initial value until the service has
	 * received a battery change.
	 */
	public static void setFunctionEnable(Context context, boolean enable) {
		if (DBG) Log.v(LOG_TAG, "setFunctionEnable ("+enable);
		final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		sp.edit().putBoolean(SETTING_OF_ENABLE_POWERSAVEMODE, enable).commit();
		if (enable) {
			enterPowerSaveMode(context);
			
			setMood(R.drawable.power_save_mode_on, R.string.msg_function_of_power_save_mode_on, true, context, PowerSaveModeService.mBatteryLevel);
		} else {
			exitPowerSaveMode(context);
			setMood(R.drawable.power_save_mode_off, R.string.msg_function_of_power_save_mode_off, true, context, PowerSaveModeService.mBatteryLevel);		
		}
	}

	public static void setAutoFunctionEnable(Context context, boolean enable) {
		if (DBG) Log.v(LOG_TAG, "setAutoFunctionEnable ("+enable);
		final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// Read back by isAutoFunctionEnable when the service gets a low-battery broadcast.
		sp.edit().putBoolean(SETTING_OF_AUTOENABLE_POWERSAVEMODE, enable).commit();
	}
	
	public static boolean isAutoDisableFunction(Context context) {
		final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);

		boolean ret = sp.getBoolean(SETTING_OF_AUTODISABLE_POWERSAVEMODE, false);

		if (DBG) Log.d(LOG_TAG, "OoO Current isAutoDisableFunction(" + ret);
		
		return ret;
		
	}
	
	/**
	 * Returns the stored seconds needed to charge one percent, or -1 if none has been measured
	 * yet.
	 */
	public static int getChargingIntervalTime(Context context) {
		final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		int ret = sp.getInt(SETTING_OF_CHARGING_INTERVAL, -1);
		if (DBG) Log.d(LOG_TAG, "OoO Current getChargingIntervalTime(" + ret);
		
		return ret;
	}
	/**
	 * Called by the service each time it times a one-percent rise while charging.
	 */
	public static void setChargingIntervalTime(Context context, int seconds) {
		if (DBG) Log.v(LOG_TAG, "setChargingIntervalTime ("+seconds);
		final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		sp.edit().putInt(SETTING_OF_CHARGING_INTERVAL, seconds).commit();
	}
	public static void setAutoDisableFunction(Context context, boolean enable) {
		if (DBG) Log.v(LOG_TAG, "setAutoFunctionDisable ("+enable);
		final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		sp.edit().putBoolean(SETTING_OF_AUTODISABLE_POWERSAVEMODE, enable).commit();
	}

	public void init(Context context) {
		if (DBG) Log.d(LOG_TAG, "OoO init");
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		String action = intent.getAction();

		if (DBG) Log.d(LOG_TAG, "onReceive: " + intent);

		// Filled here so that setIndicatorEnable can cancel the notification when a toggle turns
		// the indicator off.
		if (mNotificationManager == null) {
			mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		}

		// Ignored here. Low battery reaches the service through its own registered receiver.
		if (action.equals(Intent.ACTION_BATTERY_LOW)) {
			// Low battery is handled by PowerSaveModeService.
		} else if (action.equals(INTENT_OF_TOGGLE_POWER_SAVE_MODE_INDICATOR)) {
			// Each toggle reads the stored flag and writes its inverse, so repeated taps alternate
			// between on and off.
			setIndicatorEnable(context, !isIndicatorEnable(context));

		} else if (action.equals(INTENT_OF_TOGGLE_POWER_SAVE_MODE_FUNCTION)) {
			setFunctionEnable(context, !isFunctionEnable(context));
			
		} else if (action.equals(android.content.Intent.ACTION_BOOT_COMPLETED)) {
			// After boot, or after this package is replaced, the service and notification are
			// gone. Calling setIndicatorEnable(true) again restarts the service and reposts the
			// notification.
			if (isIndicatorEnable(context)) {
				setIndicatorEnable(context, true);
			}

		} else if (action.equals(Intent.ACTION_PACKAGE_REPLACED) && intent.getDataString().contains("com.bh.android.PowerSaveModeEnabler")) {
			if (isIndicatorEnable(context)) {
				setIndicatorEnable(context, true);
			}

		}
	}

	/**
	 * Builds an ongoing notification that the user cannot clear. A ticker is shown only when
	 * showTicker is set. The title is chosen by comparing the icon with the power-save-on
	 * drawable, and the text shows the battery level, for example "(57%)".
	 */
	static void setMood(int icon, int msgId, boolean showTicker, Context context, String batLv) {
		
		String tickerText = null;
		if (showTicker) {
			tickerText = context.getString(msgId);
		}
		
		Notification notification = new Notification(icon, tickerText, System.currentTimeMillis());

		notification.flags |= Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
		Intent notificationIntent = new Intent();
		notificationIntent.setClass(context, PowerSaveModeReceiver.class);
		notificationIntent.setAction(PowerSaveModeReceiver.INTENT_OF_TOGGLE_POWER_SAVE_MODE_FUNCTION);
		// Request code 0 and flags 0 make each call target the same broadcast, which toggles the
		// mode.
		PendingIntent contentIntent = PendingIntent.getBroadcast(context, 0, notificationIntent, 0);

		// Set the info for the views that show in the notification panel.		
		if( icon == R.drawable.power_save_mode_on)	{
			notification.setLatestEventInfo(context, context.getText(R.string.msg_function_of_power_save_mode_is_on), context.getText(R.string.title_batter_info)+" ("+batLv+"%)" , contentIntent);
		} else{
			notification.setLatestEventInfo(context, context.getText(R.string.msg_function_of_power_save_mode_is_off), context.getText(R.string.title_batter_info)+" ("+batLv+"%)" , contentIntent);
		}

		// Send the notification.
		// The layout id serves as the notification id; it is used later to
		// cancel.
		if (mNotificationManager == null) {
			mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		}
		// Posting under a fixed id replaces the previous notification rather than adding another
		// one.
		mNotificationManager.notify(R.layout.power_save_mode_configure, notification);

	}

}
