/*
 * While running, the service listens for battery broadcasts through a receiver it registers in
 * onCreate and unregisters in onDestroy. Each battery change publishes the level in a static
 * string, can turn power save off once charging from a plug starts, times each one-percent rise
 * while charging and stores the result through PowerSaveModeReceiver, then refreshes the
 * notification. A low-battery broadcast turns power save on when automatic enabling is allowed and
 * the mode is off. Binding returns a local binder that hands out this service instance.
 */
package com.bh.android.PowerSaveModeEnabler;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

public class PowerSaveModeService extends Service {

	/**
	 * Copied from the receiver's static flag when the service is constructed, so later changes to
	 * that flag do not reach this instance.
	 */
	private final boolean				DBG				= PowerSaveModeReceiver.DBG;
	
	private final String				LOG_TAG			= "BH_PowerSaveModeService";
	
	private IntentFilter				mIntentFilter	= null;

	private int	plugType	= 0;
	/**
	 * -1 means no charge timing is running. Otherwise it holds the start time in milliseconds.
	 */
	private long  mLatestTime = -1;  
	/**
	 * The level from the previous charging broadcast, or -1 after a jump was discarded.
	 */
	private int   mLatestBatteryLv = -1;  
	int mBatteryLevelNow=-1;
	/**
	 * Static so that PowerSaveModeReceiver can put the latest level into its notification text.
	 */
	public static String									mBatteryLevel	=  "";
	
	/**
	 * getService returns this same object, so only clients in the same process can use it.
	 */
	public class LocalBinder extends Binder {
		PowerSaveModeService getService() {
			return PowerSaveModeService.this;
		}
	}

	@Override
	public void onCreate() {
		if (DBG) Log.v(LOG_TAG, "onCreate");
		if (mIntentFilter == null) {
			mIntentFilter = new IntentFilter();
			mIntentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
			mIntentFilter.addAction(Intent.ACTION_BATTERY_LOW);
		}

		// Register the broadcast receiver
		registerReceiver(mIntentReceiver, mIntentFilter);
	}

	@Override
	public void onDestroy() {
		if (DBG) Log.v(LOG_TAG, "onDestroy");
		// Pairs with the registration in onCreate, so no receiver is left behind once the service
		// is destroyed.
		unregisterReceiver(mIntentReceiver);
	}

	private BroadcastReceiver	mIntentReceiver	= new BroadcastReceiver() {

		                                            @Override
		                                            public void onReceive(Context context, Intent intent) {
			                                        	if (DBG) Log.v(LOG_TAG, "onReceive: " + intent);

			                                            String action = intent.getAction();
			                                            if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
				                                            // The raw EXTRA_LEVEL value, or 0 if it is missing,
				                                            // becomes the text shown in the notification.
				                                            mBatteryLevelNow = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
				                                            mBatteryLevel = Integer.toString(mBatteryLevelNow);

				                                            plugType = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
				                                            int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
				                                            // Timing starts again with the next charge, so an unplugged spell is not measured.
				                                            if (status != BatteryManager.BATTERY_STATUS_CHARGING) mLatestTime = -1;
				                                            if (status == BatteryManager.BATTERY_STATUS_CHARGING) {

					                                            // Any non-zero plug type counts as plugged in. Types
					                                            // other than AC differ only in the log message.
					                                            if (plugType > 0) {
						                                            if (plugType == BatteryManager.BATTERY_PLUGGED_AC) {
							                                            if (DBG) Log.v(LOG_TAG, "Charging by AC");
						                                            } else { // BATTERY_PLUGGED_USB					                                            
						                                            	if (DBG) Log.v(LOG_TAG, "Charging by USB");
						                                            }
						                                            // Turns the mode off only when it is on and
						                                            // automatic disabling is set. That restores the
						                                            // saved device state.
						                                            if (PowerSaveModeReceiver.isFunctionEnable(context) && PowerSaveModeReceiver.isAutoDisableFunction(context)) {
						                                            	if (DBG) Log.v(LOG_TAG, "Disable PowerSaveMode automatically !");
							                                            PowerSaveModeReceiver.setFunctionEnable(context, false);
						                                            }

					                                            }
					                                            // Measure the time taken to charge one percent.
				                                            	if (mLatestTime == -1){
				                                            		// The first charging broadcast only starts the
				                                            		// clock.
				                                            		mLatestTime = System.currentTimeMillis();	
				                                            	}
				                                            	else {
				                                            		// A time is stored only when the level rose by
				                                            		// exactly one. For example, a change from 56 to 57
				                                            		// after 95400 ms stores 95 seconds. An unchanged
				                                            		// level keeps the clock running.
				                                            		if (mBatteryLevelNow - mLatestBatteryLv == 1) {
				                                            			// Math.max keeps the stored value from going
				                                            			// negative if the wall clock moves backwards.
				                                            			int chargingInterval= (int) Math.max(0,(System.currentTimeMillis() - mLatestTime) / 1000);
				                                            			PowerSaveModeReceiver.setChargingIntervalTime(context, chargingInterval);
				                                            			
				                                            			if (DBG) Log.v(LOG_TAG, "OoO charging interval (" + chargingInterval);
				                                            		
				                                            		mLatestTime = System.currentTimeMillis();
				                                            		}else if(mBatteryLevelNow - mLatestBatteryLv > 1){
				                                            			//skip
				                                            			mLatestTime = -1;	
				                                            			// A jump of two or more discards the run. The line
				                                            			// after this one saves the new level, and the
				                                            			// cleared time makes the next broadcast start the
				                                            			// clock again.
				                                            			mLatestBatteryLv = -1;
				                                            		}
				                                            	}
				                                            	// Updated after the comparison, so the next
				                                            	// broadcast measures against this level.
				                                            	mLatestBatteryLv = mBatteryLevelNow;
				                                            } else if (status == BatteryManager.BATTERY_STATUS_DISCHARGING) {
				                                            	if (DBG) Log.v(LOG_TAG, "BATTERY_STATUS_DISCHARGING");
				                                            } else if (status == BatteryManager.BATTERY_STATUS_NOT_CHARGING) {
				                                            	if (DBG) Log.v(LOG_TAG, "BATTERY_STATUS_NOT_CHARGING");
				                                            } else if (status == BatteryManager.BATTERY_STATUS_FULL) {
				                                            	if (DBG) Log.v(LOG_TAG, "BATTERY_STATUS_FULL");
				                                            }

				                                            // The switch has only a default branch, so the
				                                            // notification is refreshed on every battery change,
				                                            // without a ticker, whatever the plug type.
				                                            switch(plugType ) {
				                                            default: {
				                                            	if( PowerSaveModeReceiver.isFunctionEnable(context) ) {
				                                            		PowerSaveModeReceiver.setMood(R.drawable.power_save_mode_on, R.string.msg_indicator_of_power_save_mode_on, false, context, mBatteryLevel);
				                                            	} else{
				                                            		PowerSaveModeReceiver.setMood(R.drawable.power_save_mode_off, R.string.msg_indicator_of_power_save_mode_off, false, context, mBatteryLevel);
				                                            	}
				                                            }
				                                            }
			                                            } else if (action.equals(Intent.ACTION_BATTERY_LOW)) {


				                                            if (PowerSaveModeReceiver.isAutoFunctionEnable(context)) {

					                                            // The mode is turned on only when it is off, so a
					                                            // repeated low-battery broadcast cannot overwrite
					                                            // the saved device state with forced values.
					                                            if (PowerSaveModeReceiver.isFunctionEnable(context) == false) {

						                                            if (DBG) Log.v(LOG_TAG, "Enable PowerSaveMode automatically !");
						                                            PowerSaveModeReceiver.setFunctionEnable(context, true);
					                                            }

				                                            }
			                                            }
		                                            }

	                                            };

	@Override
	public IBinder onBind(Intent intent) {

		if (DBG) Log.v(LOG_TAG, "onBind");
		// mBinder is set in its field initializer when the service is constructed, so it is
		// already set here.
		return mBinder;
	}

	// This is the object that receives interactions from clients.
	private final IBinder	mBinder	= new LocalBinder();

}
