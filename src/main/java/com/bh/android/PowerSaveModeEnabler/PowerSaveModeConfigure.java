/*
 * Shows a live battery-status screen and lets the user set the power-save options kept by
 * PowerSaveModeReceiver. onCreate binds the toggle, the two check boxes and the settings buttons.
 * onResume binds the info text views, starts a once-a-second uptime tick and registers for
 * ACTION_BATTERY_CHANGED; onPause undoes both and finishes the activity. Each battery broadcast
 * refreshes level, voltage, temperature, status, power source and health. While charging, it times
 * how long one level step takes, stores that interval through PowerSaveModeReceiver and shows an
 * estimate of the minutes left.
 */
package com.bh.android.PowerSaveModeEnabler;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.format.DateUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

public class PowerSaveModeConfigure extends Activity {
    /**
     * Compile-time flag; the shown code never reads it.
     */
    public static final boolean DBG = false;
    private final String LOG_TAG = "BH_" + PowerSaveModeConfigure.class.getSimpleName();
    /**
     * Message code for the uptime refresh loop run by mHandler.
     */
    private static final int EVENT_TICK = 1;
    private Context mContext = null;
    private ImageButton mButton_toggle = null;
    private CheckBox mCB_AutoPowerSaveMode = null;
    private CheckBox mCB_AutoDisableMode = null;
    private ProgressBar mBattery_level = null;

    private TextView mStatus;
    private TextView mHealth;
    private TextView mPower;
    private TextView mTechnology;
    private TextView mLevel;
    private TextView mScale;
    private TextView mVoltage;
    private TextView mTemperature;
    private TextView mUptime;

    /**
     * Runs the uptime loop: each EVENT_TICK refreshes the uptime and posts the next tick one
     * second later, so the loop keeps itself alive until onPause removes the pending message.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case EVENT_TICK:
                    updateBatteryStats();
                    sendEmptyMessageDelayed(EVENT_TICK, 1000);
                    break;
            }
        }
    };

    /**
     * Formats elapsed time since boot as whole seconds; for example 3725000 ms becomes 3725 s and
     * is shown as 1:02:05. mUptime must already be bound by onResume before the first tick.
     */
    private void updateBatteryStats() {
        long uptime = SystemClock.elapsedRealtime();
        mUptime.setText(DateUtils.formatElapsedTime(uptime / 1000));
    }

    /**
     * Turns an integer in tenths into a one-decimal string: 273 gives abs 273, tens 27 and
     * remainder 3, so "27.3"; -35 gives "-3.5"; 0 gives "0.0".
     */
    private final String tenthsToFixedString(int x) {
        // Work on the magnitude so negative values keep a parseable form
        int abs = Math.abs(x);
        int tens = abs / 10;
        return new StringBuilder(x < 0 ? "-" : "").append(tens).append(".").append(abs - tens * 10)
                .toString();
    }

    /**
     * Wall-clock time at which the current charging step started, or -1 when no step is being
     * timed.
     */
    private long mLatestTime = -1;
    /**
     * Battery level seen on the previous charging broadcast, or -1 after a reset; compared with
     * the new level to detect a one-step rise.
     */
    private int mLatestBatteryLv = -1;
    /**
     * Latest level and scale from the battery broadcast; both feed the minutes-left estimate.
     */
    private int mBatteryLevelNow = -1;
    private int mBatteryScale = -1;
    private IntentFilter mIntentFilter = null;
    /**
     * Handles every battery broadcast while the activity is resumed, writing straight into the
     * text views bound in onResume. Missing integer extras read as 0, and a missing status or
     * health falls into the unknown branch.
     */
    private BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
                String statusString = "";
                String healthString = "";
                int status;
                int health;
                int plugged = intent.getIntExtra("plugged", 0);
                mBatteryLevelNow = intent.getIntExtra("level", 0);
                mBatteryScale = intent.getIntExtra("scale", 0);

                mLevel.setText("" + mBatteryLevelNow);
                mScale.setText("" + mBatteryScale);
                // The bar shows the raw level against the broadcast scale, so with scale 100 and
                // level 80 it is four-fifths full.
                mBattery_level.setProgress(mBatteryLevelNow);
                mBattery_level.setMax(intent.getIntExtra("scale", 0));

                mVoltage.setText(intent.getIntExtra("voltage", 0) + " "
                        + getString(R.string.battery_info_voltage_units));

                // Temperature in Celsius and Fahrenheit
                float temps = Float.parseFloat(tenthsToFixedString(intent.getIntExtra("temperature", 0)));
                // Shows Celsius as parsed plus Fahrenheit truncated to an int; for 27.3 the
                // Fahrenheit value is 27.3 * 9 / 5 + 32 = 81.14, displayed as 81.
                mTemperature.setText(temps + getString(R.string.battery_info_temperature_units) + "  "
                        + (int) ((temps * 9 / 5) + 32) + getString(R.string.battery_info_temperature_units_2));

                // String concatenation shows "null" if the broadcast carries no technology extra.
                mTechnology.setText("" + intent.getStringExtra("technology"));

                status = intent.getIntExtra("status", BatteryManager.BATTERY_STATUS_UNKNOWN);
                // Timing starts again with the next charge, so an unplugged spell is not measured.
                if (status != BatteryManager.BATTERY_STATUS_CHARGING) mLatestTime = -1;
                // Charging branch: a suffix names AC or, for any other nonzero plugged value, USB.
                // The timer below then either starts a new step or checks how far the level has
                // moved since the last broadcast.
                if (status == BatteryManager.BATTERY_STATUS_CHARGING) {
                    statusString = getString(R.string.battery_info_status_charging);
                    if (plugged > 0) {
                        statusString = statusString
                                + " "
                                + getString(plugged == BatteryManager.BATTERY_PLUGGED_AC ? R.string.battery_info_status_charging_ac
                                        : R.string.battery_info_status_charging_usb);
                    }
                    // First charging broadcast after a reset: start timing now and, if an interval
                    // was saved earlier, show an estimate from it at once.
                    if (mLatestTime == -1) {
                        mLatestTime = System.currentTimeMillis();
                        if (PowerSaveModeReceiver.getChargingIntervalTime(mContext) == -1) {
                            mTextChargingTimer.setText("- -");
                        } else {
                            // Estimate = saved seconds per step times the steps still to go,
                            // counting the current one. With 90 s, scale 100 and level 80: 90 *
                            // (100 - 80 + 1) = 1890 s, shown as ">31 min.". The modulo keeps the
                            // interval below one day.
                            int secs = (PowerSaveModeReceiver.getChargingIntervalTime(mContext) % 86400)
                                    * (mBatteryScale - mBatteryLevelNow + 1);
                            int min = secs / 60;
                            mTextChargingTimer.setText(">" + min + " min.");
                        }
                    } else {
                        // Timing is already running; refresh the estimate from the stored interval
                        // on every broadcast, even if the level has not changed.
                        if (PowerSaveModeReceiver.getChargingIntervalTime(mContext) != -1) {
                            int secs = (PowerSaveModeReceiver.getChargingIntervalTime(mContext) % 86400)
                                    * (mBatteryScale - mBatteryLevelNow + 1);
                            int min = secs / 60;
                            mTextChargingTimer.setText(">" + min + " min.");
                        }
                        // Exactly one step gained: the elapsed seconds become the new per-step
                        // interval, which is shown, saved for later runs and used as the start of
                        // the next step. A negative elapsed time (clock set back) is clamped to 0.
                        if ((mBatteryLevelNow - mLatestBatteryLv) == 1) {
                            int chargingInterval = (int) Math.max(0, ((System.currentTimeMillis() - mLatestTime) / 1000));
                            int secs = (chargingInterval % 86400) * (mBatteryScale - mBatteryLevelNow + 1);
                            int min = secs / 60;
                            mTextChargingTimer.setText("> " + min + " min.");
                            PowerSaveModeReceiver.setChargingIntervalTime(mContext, chargingInterval);
                            mLatestTime = System.currentTimeMillis();
                        } else if ((mBatteryLevelNow - mLatestBatteryLv) > 1) {
                            mLatestTime = -1;
                            mLatestBatteryLv = -1;
                            mTextChargingTimer.setText("- -");
                        }
                    }
                    // Record the level for the next comparison; this runs only in the charging
                    // branch.
                    mLatestBatteryLv = mBatteryLevelNow;
                } else if (status == BatteryManager.BATTERY_STATUS_DISCHARGING) {
                    statusString = getString(R.string.battery_info_status_discharging);
                    mTextChargingTimer.setText("- -");
                } else if (status == BatteryManager.BATTERY_STATUS_NOT_CHARGING) {
                    statusString = getString(R.string.battery_info_status_not_charging);
                    mTextChargingTimer.setText("- -");
                } else if (status == BatteryManager.BATTERY_STATUS_FULL) {
                    statusString = getString(R.string.battery_info_status_full);
                    mTextChargingTimer.setText("- -");
                } else {
                    statusString = getString(R.string.battery_info_status_unknown);
                    mTextChargingTimer.setText("- -");
                }
                mStatus.setText(statusString);

                // plugged is compared as a whole value, so AC and USB together match only the
                // combined case; any other nonzero value shows unknown.
                switch (plugged) {
                    case 0:
                        mPower.setText(getString(R.string.battery_info_power_unplugged));
                        break;
                    case BatteryManager.BATTERY_PLUGGED_AC:
                        mPower.setText(getString(R.string.battery_info_power_ac));
                        break;
                    case BatteryManager.BATTERY_PLUGGED_USB:
                        mPower.setText(getString(R.string.battery_info_power_usb));
                        break;
                    case BatteryManager.BATTERY_PLUGGED_AC | BatteryManager.BATTERY_PLUGGED_USB:
                        mPower.setText(getString(R.string.battery_info_power_ac_usb));
                        break;
                    default:
                        mPower.setText(getString(R.string.battery_info_power_unknown));
                        break;
                }

                // Maps the standard health constants to strings; any value not listed, including
                // cold on platforms that report it, shows unknown.
                health = intent.getIntExtra("health", BatteryManager.BATTERY_HEALTH_UNKNOWN);
                if (health == BatteryManager.BATTERY_HEALTH_GOOD) {
                    healthString = getString(R.string.battery_info_health_good);
                } else if (health == BatteryManager.BATTERY_HEALTH_OVERHEAT) {
                    healthString = getString(R.string.battery_info_health_overheat);
                } else if (health == BatteryManager.BATTERY_HEALTH_DEAD) {
                    healthString = getString(R.string.battery_info_health_dead);
                } else if (health == BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE) {
                    healthString = getString(R.string.battery_info_health_over_voltage);
                } else if (health == BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE) {
                    healthString = getString(R.string.battery_info_health_unspecified_failure);
                } else {
                    healthString = getString(R.string.battery_info_health_unknown);
                }
                mHealth.setText(healthString);
            }
        }
    };

    /**
     * Level marked on the bar as secondary progress in onCreate, on the same scale as the level.
     */
    private final int LOW_BATTERY_VALUE = 15;
    Drawable Normal_Bat = null;
    Drawable Critical_Bat = null;

    /**
     * Shared by both check boxes: plays the click sound, then stores the box's new checked state
     * through PowerSaveModeReceiver, chosen by view id; other ids are ignored.
     */
    private View.OnClickListener mHandleAutoModeClicked = new View.OnClickListener() {
        public void onClick(View v) {
            playSound(SOUND_PRESS_BUTTON);
            boolean value = ((CheckBox) v).isChecked();
            switch (v.getId()) {
                case R.id.checkbox_automode:
                    PowerSaveModeReceiver.setAutoFunctionEnable(mContext, value);
                    break;
                case R.id.checkbox_disable_when_charging:
                    PowerSaveModeReceiver.setAutoDisableFunction(mContext, value);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Menu ids come from static initialisation in text order: VIEW_MORE_APPS gets 1 and ABOUT gets
     * 2, leaving the counter at 3. Reordering these lines changes the ids.
     */
    private static int MENU_ITEM_BASE_INDEX = 1;
    private static final int MENU_ITEM_VIEW_MORE_APPS = MENU_ITEM_BASE_INDEX++;
    private static final int MENU_ITEM_ABOUT = MENU_ITEM_BASE_INDEX++;

    /**
     * Opens the settings power-usage screen by explicit class name; startActivitySafely shows a
     * toast if it is absent.
     */
    private MenuItem.OnMenuItemClickListener mBatteryUse = new MenuItem.OnMenuItemClickListener() {
        public boolean onMenuItemClick(MenuItem item) {
            playSound(SOUND_PRESS_BUTTON);
            Intent launchIntent = new Intent(Intent.ACTION_MAIN);
            launchIntent.setClassName("com.android.settings", "com.android.settings.fuelgauge.PowerUsageSummary");
            startActivitySafely(launchIntent);
            return true;
        }
    };

    /**
     * Opens the older battery-history settings screen by class name, without a sound.
     */
    private MenuItem.OnMenuItemClickListener mBatteryHistory = new MenuItem.OnMenuItemClickListener() {
        public boolean onMenuItemClick(MenuItem item) {
            Intent launchIntent = new Intent(Intent.ACTION_MAIN);
            launchIntent.setClassName("com.android.settings", "com.android.settings.battery_history.BatteryHistory");
            startActivitySafely(launchIntent);
            return true;
        }
    };

    /**
     * Builds the About dialog: version text from getSoftwareVersion and a mail link spanning the
     * whole sendmail string. LinkMovementMethod is what makes that span react to taps inside the
     * TextView.
     */
    private MenuItem.OnMenuItemClickListener mAbout = new MenuItem.OnMenuItemClickListener() {
        public boolean onMenuItemClick(MenuItem item) {
            playSound(SOUND_PRESS_BUTTON);
            LayoutInflater factory = LayoutInflater.from(mContext);
            final View textEntryView = factory.inflate(R.layout.about, null);

            TextView appVersion = (TextView) textEntryView.findViewById(R.id.app_version);
            appVersion.setText(getSoftwareVersion());

            TextView sendMail = (TextView) textEntryView.findViewById(R.id.act_sendmail);
            SpannableString ss = new SpannableString(getText(R.string.sendmail).toString());
            ss.setSpan(new URLSpan("mailto:app.author@mail.example"), 0, getText(R.string.sendmail).toString().length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            sendMail.setText(ss);
            sendMail.setMovementMethod(LinkMovementMethod.getInstance());

            // The OK listener is empty; AlertDialog dismisses itself on a button press, so nothing
            // else is needed.
            new AlertDialog.Builder(mContext).setIcon(R.drawable.ic_power_save_mode_enabler)
                    .setTitle(R.string.app_name).setView(textEntryView)
                    .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    }).show();

            return true;
        }
    };

    /**
     * Opens a market search for the publisher's apps through an ACTION_VIEW intent, playing the
     * second sound first.
     */
    private MenuItem.OnMenuItemClickListener mMoreApps = new MenuItem.OnMenuItemClickListener() {
        public boolean onMenuItemClick(MenuItem item) {
            playSound(SOUND_VIEW_MORE_APPS);
            Uri uri = Uri.parse("market://search?q=pub:Sample_Publisher");
            Intent launchIntent = new Intent(Intent.ACTION_VIEW, uri);
            startActivitySafely(launchIntent);
            return true;

        }
    };

    /**
     * Flips the button image first so it already shows the state the toggle is about to reach. The
     * toast appears only when the indicator is currently on, meaning this click turns it off. The
     * broadcast is explicit to PowerSaveModeReceiver, which does the toggling.
     */
    public void onToggleClick(View v) {
        reverseToggleState(true);
        if (PowerSaveModeReceiver.isIndicatorEnable(mContext)) {
            Toast.makeText(mContext, getText(R.string.msg_indicator_of_power_save_mode_off), Toast.LENGTH_SHORT).show();
        }
        Intent indicatorToggleIntent = new Intent(PowerSaveModeReceiver.INTENT_OF_TOGGLE_POWER_SAVE_MODE_INDICATOR);
        indicatorToggleIntent.setClass(mContext, PowerSaveModeReceiver.class);
        sendBroadcast(indicatorToggleIntent);
    }

    /**
     * Picks the toggle image from the stored indicator flag: with reverseState false, enabled
     * shows the default image and disabled the alt one; with reverseState true, the pairing is
     * swapped, matching the flag value after a toggle.
     */
    private void reverseToggleState(boolean reverseState) {
        if (PowerSaveModeReceiver.isIndicatorEnable(this)) {
            if (reverseState) {
                mButton_toggle.setImageResource(R.drawable.ic_title_toggle_alt);
            } else {
                mButton_toggle.setImageResource(R.drawable.ic_title_toggle_default);
            }
        } else {
            if (reverseState) {
                mButton_toggle.setImageResource(R.drawable.ic_title_toggle_default);
            } else {
                mButton_toggle.setImageResource(R.drawable.ic_title_toggle_alt);
            }
        }
    }

    /**
     * Minutes-left text, written only by the battery receiver; set to "- -" whenever no estimate
     * applies.
     */
    private TextView mTextChargingTimer = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.power_save_mode_configure);
        // mContext is read by the listeners and receiver calls, so it must be set before any of
        // them can run.
        mContext = this;

        // Result is discarded; the call only logs the version name.
        getSoftwareVersion();

        mIntentFilter = new IntentFilter();
        mIntentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        mBattery_level = (ProgressBar) findViewById(R.id.battery_level_bar);
        // Draws the low-battery mark at 15 on the bar.
        mBattery_level.setSecondaryProgress(LOW_BATTERY_VALUE);
        mButton_toggle = (ImageButton) findViewById(R.id.button_toggle);
        mCB_AutoPowerSaveMode = (CheckBox) findViewById(R.id.checkbox_automode);
        mCB_AutoPowerSaveMode.setOnClickListener(mHandleAutoModeClicked);
        mCB_AutoDisableMode = (CheckBox) findViewById(R.id.checkbox_disable_when_charging);
        mCB_AutoDisableMode.setOnClickListener(mHandleAutoModeClicked);
        mTextChargingTimer = (TextView) findViewById(R.id.chargingtimer);

        Button buttonBatUse = (Button)findViewById(R.id.btn_bat_use);
        // Build.VERSION.SDK is parsed as a string. At API level 3 or below the power-usage button
        // is hidden; above it, the button opens the settings class that matches the platform
        // level.
        if (Integer.valueOf(android.os.Build.VERSION.SDK).intValue() <= Build.VERSION_CODES.CUPCAKE) {
            /* Hide the Battery Use button on API <= 3 */
            buttonBatUse.setVisibility(View.GONE);
        } else {
            buttonBatUse.setOnClickListener(new View.OnClickListener(){
                public void onClick(View v){
                    Intent launchIntent = new Intent(Intent.ACTION_MAIN);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        launchIntent.setClassName("com.android.settings",
                                "com.android.settings.Settings$PowerUsageSummaryActivity");
                    } else {
                        launchIntent.setClassName("com.android.settings",
                                "com.android.settings.fuelgauge.PowerUsageSummary");
                    }
                    startActivitySafely(launchIntent);
                }
            });
        }
        Button buttonBatHistory = (Button)findViewById(R.id.btn_bat_history);
        buttonBatHistory.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                Intent launchIntent = new Intent(Intent.ACTION_MAIN);

                // From API level 10 on, the history button opens the usage-stats screen; earlier
                // levels open the battery-history screen.
                int api = Integer.valueOf(android.os.Build.VERSION.SDK).intValue();
                if (api >= Build.VERSION_CODES.GINGERBREAD_MR1) {
                    launchIntent.setClassName("com.android.settings",
                            "com.android.settings.UsageStats");
                } else {
                    launchIntent.setClassName("com.android.settings",
                            "com.android.settings.battery_history.BatteryHistory");
                }
                startActivitySafely(launchIntent);
            }
        });
    }

    /**
     * Reloads both check boxes from stored options; the null checks allow calls before onCreate
     * has bound them.
     */
    private void updateSharedOptions() {
        if (mCB_AutoPowerSaveMode != null) {
            mCB_AutoPowerSaveMode.setChecked(PowerSaveModeReceiver.isAutoFunctionEnable(mContext));
        }
        if (mCB_AutoDisableMode != null) {
            mCB_AutoDisableMode.setChecked(PowerSaveModeReceiver.isAutoDisableFunction(mContext));
        }
    }

    /**
     * Sound codes accepted by playSound; other values play nothing.
     */
    private final int SOUND_PRESS_BUTTON = 0;
    private final int SOUND_VIEW_MORE_APPS = 2;

    @Override
    protected void onResume() {
        super.onResume();
        // Views are bound here, before the receiver is registered, because onReceive writes to
        // them and the sticky battery broadcast can arrive as soon as registration happens.
        mStatus = (TextView) findViewById(R.id.status);
        mPower = (TextView) findViewById(R.id.power);
        mLevel = (TextView) findViewById(R.id.level);
        mScale = (TextView) findViewById(R.id.scale);
        mHealth = (TextView) findViewById(R.id.health);
        mTechnology = (TextView) findViewById(R.id.technology);
        mVoltage = (TextView) findViewById(R.id.voltage);
        mTemperature = (TextView) findViewById(R.id.temperature);
        mUptime = (TextView) findViewById(R.id.uptime);
        // Starts the uptime loop with the first update one second from now.
        mHandler.sendEmptyMessageDelayed(EVENT_TICK, 1000);
        registerReceiver(mIntentReceiver, mIntentFilter);
        updateSharedOptions();
        // Shows the image for the current indicator state, not the flipped one.
        reverseToggleState(false);

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the tick loop and unregisters the receiver registered in onResume; this pairing
        // must stay balanced. finish() then closes the screen, so each reopening runs onCreate
        // again and timing state starts from -1.
        mHandler.removeMessages(EVENT_TICK);
        unregisterReceiver(mIntentReceiver);
        finish();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Only More Apps and About are added; the ids come from the static counter above.
        menu.add(Menu.NONE, MENU_ITEM_VIEW_MORE_APPS, 0, R.string.menu_more_apps).setOnMenuItemClickListener(mMoreApps)
                .setIcon(android.R.drawable.ic_menu_view);
        menu.add(Menu.NONE, MENU_ITEM_ABOUT, 0, R.string.menu_about).setOnMenuItemClickListener(mAbout)
                .setIcon(android.R.drawable.ic_menu_info_details);
        return true;
    }

    /**
     * Returns the package's version name, or "1.00" if the package lookup throws
     * NameNotFoundException; the version is also logged.
     */
    private String getSoftwareVersion() {
        String appVersion = "1.00";
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(this.getPackageName(), 0);

            Log.v(LOG_TAG, packageInfo.versionName);
            appVersion = packageInfo.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            Log.e(LOG_TAG, "Package name not found", e);
        }

        return appVersion;
    }

    /**
     * Adds FLAG_ACTIVITY_NEW_TASK and launches the intent. If no activity matches, it shows a
     * short toast and logs an error instead of throwing.
     */
    void startActivitySafely(Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
            android.util.Log.e(LOG_TAG, "Secret Setter does not have the permission to launch " + intent +
                    ".Make sure to create a MAIN intent-filter for the corresponding activity" +
                    "or use the exported attribute for this activity");
        }
    }

    /**
     * Sound codes other than the two constants play nothing, and a null from MediaPlayer.create is
     * skipped. Each player is released when its sound has played.
     */
    public void playSound(int sound) {
        MediaPlayer mp = null;
        switch (sound) {
            case SOUND_PRESS_BUTTON:
                mp = MediaPlayer.create(this, R.raw.info);
                break;
            case SOUND_VIEW_MORE_APPS:
                mp = MediaPlayer.create(this, R.raw.ohya);
                break;
        }
        // create returns null when the player cannot be made, so only a real player is started. It
        // plays asynchronously while the click handling continues.
        if (mp != null) {
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer player) {
                    player.release();
                }
            });
            mp.start();
        }
    }

}
