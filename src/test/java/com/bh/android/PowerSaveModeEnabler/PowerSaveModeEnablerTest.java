/*
 * Robolectric tests that drive the app as the system would: sticky battery-changed broadcasts,
 * explicit intents to PowerSaveModeReceiver, clicks on the launcher screen and taps on the
 * notification's content intent. Each step is followed by idling the main looper, so queued
 * receivers and posted work run before the asserts. The tests then read the effects from the
 * screen's views, the shadow application's started activities and services, the shadow
 * notification manager, system settings and the receiver's stored options. Static state in
 * PowerSaveModeReceiver outlives each test's fresh application, so the @Before step clears it
 * first.
 */
package com.bh.android.PowerSaveModeEnabler;

import static android.os.BatteryManager.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.format.DateUtils;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PowerSaveModeEnablerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shadowed manager from which indicator() reads the app's ongoing notification.
     */
    private final NotificationManager notifications = (NotificationManager) app
            .getSystemService(Context.NOTIFICATION_SERVICE);

    @Before
    public void forgetTheEarlierTestsNotificationManager() throws Exception {
        // The receiver keeps its manager in a static field, which outlives each test's application.
        Field manager = PowerSaveModeReceiver.class.getDeclaredField("mNotificationManager");
        // The field is reached by reflection, and setAccessible lets the write through whatever
        // its modifier is. A null target works because the field is static.
        manager.setAccessible(true);
        manager.set(null, null);
        // Tests set this static flag themselves, so it is reset to false before each one and no
        // test sees another's value.
        PowerSaveModeReceiver.isStartingFromReceiver = false;
    }

    /**
     * Builds a battery-changed intent with the extras the screen shows. Scale is always 100, so
     * level equals the percentage. Voltage and technology are fixed, so only status, plug flags,
     * level, health and temperature (in tenths of a degree Celsius, as the 372 to 37.2 assertion
     * shows) vary per test.
     */
    private static Intent battery(int status, int plugged, int level, int health, int temperature) {
        return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("status", status).putExtra("plugged", plugged)
                .putExtra("level", level).putExtra("scale", 100).putExtra("health", health)
                .putExtra("voltage", 4012).putExtra("temperature", temperature).putExtra("technology", "Li-ion");
    }

    /**
     * Broadcasts stay queued on the paused main looper until it is idled, so both send helpers
     * idle it before returning. The sticky form also replaces the state that a later startScreen
     * picks up.
     */
    private void sendSticky(Intent intent) {
        app.sendStickyBroadcast(intent);
        ShadowLooper.idleMainLooper();
    }

    private void send(Intent intent) {
        app.sendBroadcast(intent);
        ShadowLooper.idleMainLooper();
    }

    /**
     * The explicit component makes the action reach PowerSaveModeReceiver directly.
     */
    private void sendToReceiver(String action) {
        send(new Intent(action).setClass(app, PowerSaveModeReceiver.class));
    }

    /**
     * Starts whatever activity the package manager resolves as the launcher, through create, start
     * and resume, so it reads stored options and the current sticky battery state. The cast throws
     * ClassCastException if that activity is not PowerSaveModeConfigure.
     */
    private PowerSaveModeConfigure startScreen() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return (PowerSaveModeConfigure) Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The indicator is looked up under the id R.layout.power_save_mode_configure; null means it is
     * not showing.
     */
    private Notification indicator() {
        return shadowOf(notifications).getNotification(R.layout.power_save_mode_configure);
    }

    private static String className(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void batteryScreenShowsTheBatteryStateAndTicksTheUptime() throws Exception {
        // Sent sticky before the screen starts, so its first render already has this state.
        app.sendStickyBroadcast(battery(BATTERY_STATUS_CHARGING, BATTERY_PLUGGED_AC, 57, BATTERY_HEALTH_GOOD, 372));
        PowerSaveModeConfigure screen = startScreen();

        assertEquals("Charging AC", text(screen, R.id.status));
        assertEquals("AC", text(screen, R.id.power));
        assertEquals("57", text(screen, R.id.level));
        assertEquals("100", text(screen, R.id.scale));
        ProgressBar bar = screen.findViewById(R.id.battery_level_bar);
        assertEquals(57, bar.getProgress());
        assertEquals(100, bar.getMax());
        assertEquals(15, bar.getSecondaryProgress());
        assertEquals("Good", text(screen, R.id.health));
        assertEquals("4012 mV", text(screen, R.id.voltage));
        // 372 tenths is 37.2°C, and 37.2 × 9 / 5 + 32 = 98.96 is shown as 98, so Fahrenheit is
        // truncated, not rounded.
        assertEquals("37.2\u00b0C  98\u00b0F", text(screen, R.id.temperature));
        assertEquals("Li-ion", text(screen, R.id.technology));

        // The uptime is elapsedRealtime in whole seconds. Advancing the clock one more second must
        // change the text, so it is refreshed by repeating work, not set once.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        String uptime = text(screen, R.id.uptime);
        assertEquals(DateUtils.formatElapsedTime(SystemClock.elapsedRealtime() / 1000), uptime);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNotEquals(uptime, text(screen, R.id.uptime));
    }

    @Test
    public void chargingEstimateComesFromTheStoredIntervalAndResetsOnAJump() throws Exception {
        // Level 91 with no earlier reading gives no interval, so the estimate shows the
        // placeholder.
        app.sendStickyBroadcast(battery(BATTERY_STATUS_CHARGING, BATTERY_PLUGGED_AC, 91, BATTERY_HEALTH_GOOD, 300));
        PowerSaveModeConfigure screen = startScreen();
        assertEquals("- -", text(screen, R.id.chargingtimer));

        sendSticky(battery(BATTERY_STATUS_CHARGING, BATTERY_PLUGGED_AC, 92, BATTERY_HEALTH_GOOD, 300));
        // After a one-point step the receiver stores the seconds the step took. The screen shows
        // that interval times a factor, divided by 60 with integer division. The factor is 9 at
        // level 92 and 6 at level 95, which is 101 minus the level, so 30 s at level 92 reads "> 4
        // min.".
        int interval = PowerSaveModeReceiver.getChargingIntervalTime(screen);
        assertTrue(interval >= 0);
        assertEquals("> " + interval * 9 / 60 + " min.", text(screen, R.id.chargingtimer));

        // A three-point jump is not a one-point step, so the estimate falls back to the
        // placeholder.
        sendSticky(battery(BATTERY_STATUS_CHARGING, BATTERY_PLUGGED_AC, 95, BATTERY_HEALTH_GOOD, 300));
        assertEquals("- -", text(screen, R.id.chargingtimer));

        PowerSaveModeReceiver.setChargingIntervalTime(app, 120);
        // A fresh screen reads the stored 120 s at the sticky level 95: 120 × 6 / 60 = 12.
        assertEquals(">12 min.", text(startScreen(), R.id.chargingtimer));

        // The time spent unplugged between two charges is not part of the next one-percent interval.
        sendSticky(battery(BATTERY_STATUS_CHARGING, BATTERY_PLUGGED_AC, 80, BATTERY_HEALTH_GOOD, 300));
        sendSticky(battery(BATTERY_STATUS_DISCHARGING, 0, 80, BATTERY_HEALTH_GOOD, 300));
        Thread.sleep(1100);
        // The level fell from 80 to 70 while unplugged. With whole-second timing, the 1.1 s pause
        // would read as 1 if it were counted, so the expected 0 shows the 70 to 71 step is timed
        // from the replug.
        sendSticky(battery(BATTERY_STATUS_CHARGING, BATTERY_PLUGGED_AC, 70, BATTERY_HEALTH_GOOD, 300));
        sendSticky(battery(BATTERY_STATUS_CHARGING, BATTERY_PLUGGED_AC, 71, BATTERY_HEALTH_GOOD, 300));
        assertEquals(0, PowerSaveModeReceiver.getChargingIntervalTime(screen));
    }

    @Test
    public void checkboxesStoreTheirOptionsAndShowThemOnResume() throws Exception {
        // Defaults on first start: the low-battery auto mode is on and disable-when-charging is
        // off.
        PowerSaveModeConfigure screen = startScreen();
        CheckBox lowBattery = screen.findViewById(R.id.checkbox_automode);
        CheckBox charging = screen.findViewById(R.id.checkbox_disable_when_charging);
        assertTrue(lowBattery.isChecked());
        assertFalse(charging.isChecked());

        // Each click flips its box. The second screen only reads stored options, and the first is
        // never paused, so each click must store its value at once.
        lowBattery.performClick();
        charging.performClick();

        screen = startScreen();
        assertFalse(((CheckBox) screen.findViewById(R.id.checkbox_automode)).isChecked());
        assertTrue(((CheckBox) screen.findViewById(R.id.checkbox_disable_when_charging)).isChecked());
    }

    @Test
    public void toggleButtonSwitchesTheServiceAndTheOngoingNotification() throws Exception {
        PowerSaveModeConfigure screen = startScreen();
        ImageButton toggle = screen.findViewById(R.id.button_toggle);
        assertEquals(R.drawable.ic_title_toggle_alt, shadowOf(toggle.getDrawable()).getCreatedFromResId());

        // The first click starts the service and posts the ongoing indicator with the off icon; no
        // toast is expected on this path.
        toggle.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(R.drawable.ic_title_toggle_default, shadowOf(toggle.getDrawable()).getCreatedFromResId());
        assertEquals(PowerSaveModeService.class.getName(), className(shadowOf(app).getNextStartedService()));
        assertEquals(R.drawable.power_save_mode_off, indicator().icon);
        assertTrue((indicator().flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertNull(ShadowToast.getLatestToast());

        // The second click stops the service, cancels the indicator and shows the off toast. Each
        // click also swaps the button's icon.
        toggle.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(R.drawable.ic_title_toggle_alt, shadowOf(toggle.getDrawable()).getCreatedFromResId());
        assertEquals(PowerSaveModeService.class.getName(), className(shadowOf(app).getNextStoppedService()));
        assertNull(indicator());
        assertEquals(app.getString(R.string.msg_indicator_of_power_save_mode_off), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void notificationTapEntersAndLeavesPowerSaveMode() throws Exception {
        ContentResolver settings = app.getContentResolver();
        // Saved user values are automatic brightness (mode 1), level 200 and a 120000 ms timeout.
        // Entering power-save mode must replace them and leaving it must restore them.
        Settings.System.putInt(settings, Settings.System.SCREEN_BRIGHTNESS_MODE, 1);
        Settings.System.putInt(settings, Settings.System.SCREEN_BRIGHTNESS, 200);
        Settings.System.putInt(settings, Settings.System.SCREEN_OFF_TIMEOUT, 120000);
        // Posts the indicator, whose content intent is then fired below as a tap would fire it.
        sendToReceiver(PowerSaveModeReceiver.INTENT_OF_TOGGLE_POWER_SAVE_MODE_INDICATOR);

        indicator().contentIntent.send();
        ShadowLooper.idleMainLooper();
        // Entering sets manual mode, brightness 30 and a 30000 ms timeout. It also starts
        // CustomDialogActivity carrying the same brightness, for the window to apply.
        assertEquals(30, Settings.System.getInt(settings, Settings.System.SCREEN_BRIGHTNESS));
        assertEquals(30000, Settings.System.getInt(settings, Settings.System.SCREEN_OFF_TIMEOUT));
        assertEquals(0, Settings.System.getInt(settings, Settings.System.SCREEN_BRIGHTNESS_MODE));
        Intent window = shadowOf(app).getNextStartedActivity();
        assertEquals(CustomDialogActivity.class.getName(), className(window));
        assertEquals(30, window.getIntExtra(PowerSaveModeReceiver.EXTRA_KEY_FOR_SETUP_BRIGHTNESS, -1));
        assertEquals(R.drawable.power_save_mode_on, indicator().icon);
        assertEquals(app.getString(R.string.msg_function_of_power_save_mode_on), indicator().tickerText.toString());
        assertEquals(app.getString(R.string.msg_function_of_power_save_mode_is_on),
                indicator().extras.getCharSequence(Notification.EXTRA_TITLE).toString());

        // Mode is already 0 here, yet 1 is expected after leaving, so restoring uses the values
        // saved on entry, not the current ones.
        Settings.System.putInt(settings, Settings.System.SCREEN_BRIGHTNESS_MODE, 0);
        indicator().contentIntent.send();
        ShadowLooper.idleMainLooper();
        assertEquals(200, Settings.System.getInt(settings, Settings.System.SCREEN_BRIGHTNESS));
        assertEquals(120000, Settings.System.getInt(settings, Settings.System.SCREEN_OFF_TIMEOUT));
        assertEquals(1, Settings.System.getInt(settings, Settings.System.SCREEN_BRIGHTNESS_MODE));
        assertEquals(R.drawable.power_save_mode_off, indicator().icon);
        assertEquals(app.getString(R.string.msg_function_of_power_save_mode_is_off),
                indicator().extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }

    @Test
    public void brightnessWindowTakesTheReceiversValueAndCloses() throws Exception {
        sendToReceiver(PowerSaveModeReceiver.INTENT_OF_TOGGLE_POWER_SAVE_MODE_FUNCTION);
        // Built from the intent the receiver started, so the window sees the receiver's extras.
        Activity window = Robolectric.buildActivity(CustomDialogActivity.class,
                shadowOf(app).getNextStartedActivity()).create().get();

        // Window brightness is the 0 to 255 setting scaled to 0 to 1: 30 / 255 ≈ 0.1176.
        assertEquals(30 / 255f, window.getWindow().getAttributes().screenBrightness, 0.0001f);
        assertFalse(window.isFinishing());
        // The window stays open until the looper advances and has closed itself within 50 ms of
        // looper time.
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        assertTrue(window.isFinishing());
    }

    @Test
    public void brightnessWindowStartedOtherwiseOpensTheScreenOrJustCloses() {
        Intent noExtra = new Intent("bh.android.intent.action.CHANGE_BRIGHTNESS").setClass(app,
                CustomDialogActivity.class);
        // Three launches: one with the brightness extra but the flag off, one with the right
        // action and no extra, and one with a foreign action. All close at once; the first two
        // open the configure screen and the third opens nothing.
        Intent[] launches = { new Intent(noExtra).putExtra(PowerSaveModeReceiver.EXTRA_KEY_FOR_SETUP_BRIGHTNESS, 30),
                noExtra, new Intent(noExtra).setAction("other") };
        boolean[] flagged = { false, true, true };
        for (int i = 0; i < launches.length; i++) {
            // Set per launch, because @Before resets it only once per test.
            PowerSaveModeReceiver.isStartingFromReceiver = flagged[i];
            Activity window = Robolectric.buildActivity(CustomDialogActivity.class, launches[i]).create().get();
            assertTrue(window.isFinishing());
            Intent opened = shadowOf(app).getNextStartedActivity();
            if (i < 2) {
                assertEquals(PowerSaveModeConfigure.class.getName(), className(opened));
            } else {
                assertNull(opened);
            }
        }
    }

    @Test
    public void serviceShowsTheLevelStoresTheChargingIntervalAndBinds() throws Exception {
        sendToReceiver(PowerSaveModeReceiver.INTENT_OF_TOGGLE_POWER_SAVE_MODE_INDICATOR);
        Intent start = shadowOf(app).getNextStartedService();
        // The receiver's start intent is reused to build the service by hand, since Robolectric
        // records started services without running them.
        PowerSaveModeService service = Robolectric.buildService(PowerSaveModeService.class, start).create().get();

        sendSticky(battery(BATTERY_STATUS_CHARGING, BATTERY_PLUGGED_USB, 57, BATTERY_HEALTH_GOOD, 300));
        // The service puts the level in percent into the indicator's text.
        assertEquals(app.getString(R.string.title_batter_info) + " (57%)",
                indicator().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // -1 while no one-point step has been seen.
        assertEquals(-1, PowerSaveModeReceiver.getChargingIntervalTime(app));
        sendSticky(battery(BATTERY_STATUS_CHARGING, BATTERY_PLUGGED_USB, 58, BATTERY_HEALTH_GOOD, 300));
        assertTrue(PowerSaveModeReceiver.getChargingIntervalTime(app) >= 0);
        sendSticky(battery(BATTERY_STATUS_DISCHARGING, 0, 58, BATTERY_HEALTH_GOOD, 300));
        // Same unplugged gap as in the screen test; with whole-second timing, the expected 0 shows
        // the sleep is left out.
        Thread.sleep(1100); // unplugged time, not part of the next interval
        sendSticky(battery(BATTERY_STATUS_CHARGING, BATTERY_PLUGGED_USB, 40, BATTERY_HEALTH_GOOD, 300));
        sendSticky(battery(BATTERY_STATUS_CHARGING, BATTERY_PLUGGED_USB, 41, BATTERY_HEALTH_GOOD, 300));
        assertEquals(0, PowerSaveModeReceiver.getChargingIntervalTime(app));

        // Binding returns a LocalBinder whose getService hands back this same instance.
        assertSame(service, ((PowerSaveModeService.LocalBinder) service.onBind(start)).getService());
    }

    @Test
    public void serviceSwitchesPowerSaveModeOnlyWhenItsOptionIsOn() {
        // The service is only created, not started. The asserts below expect its battery handling
        // to work from that point on.
        Robolectric.buildService(PowerSaveModeService.class).create();
        PowerSaveModeReceiver.setAutoFunctionEnable(app, false);
        // Battery low turns power-save mode on only while the low-battery option is on.
        send(new Intent(Intent.ACTION_BATTERY_LOW));
        assertFalse(PowerSaveModeReceiver.isFunctionEnable(app));
        PowerSaveModeReceiver.setAutoFunctionEnable(app, true);
        send(new Intent(Intent.ACTION_BATTERY_LOW));
        assertTrue(PowerSaveModeReceiver.isFunctionEnable(app));

        // Being plugged in while auto-disable is off leaves the function on.
        sendSticky(battery(BATTERY_STATUS_CHARGING, BATTERY_PLUGGED_AC, 20, BATTERY_HEALTH_GOOD, 300));
        assertTrue(PowerSaveModeReceiver.isFunctionEnable(app));
        PowerSaveModeReceiver.setAutoDisableFunction(app, true);
        // The status is still charging but the plug flags are 0, and the function stays on, so
        // auto-disable depends on the plug source, not the status.
        sendSticky(battery(BATTERY_STATUS_CHARGING, 0, 20, BATTERY_HEALTH_GOOD, 300));
        assertTrue(PowerSaveModeReceiver.isFunctionEnable(app));
        sendSticky(battery(BATTERY_STATUS_CHARGING, BATTERY_PLUGGED_AC, 20, BATTERY_HEALTH_GOOD, 300));
        assertFalse(PowerSaveModeReceiver.isFunctionEnable(app));
    }

    @Test
    public void bootAndThisPackagesUpdateSetTheIndicatorUpAgain() {
        sendToReceiver(PowerSaveModeReceiver.INTENT_OF_TOGGLE_POWER_SAVE_MODE_INDICATOR);
        // Clears what the first toggle started, so the asserts see only what boot and package
        // updates start.
        shadowOf(app).clearStartedServices();
        notifications.cancelAll();

        send(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(PowerSaveModeService.class.getName(), className(shadowOf(app).getNextStartedService()));
        assertNotNull(indicator());
        notifications.cancelAll();

        // Called directly, not broadcast. Only a replace of this app's own package, taken from the
        // data URI, restarts the service and the indicator.
        new PowerSaveModeReceiver().onReceive(app,
                new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:com.example.other")));
        assertNull(shadowOf(app).getNextStartedService());
        assertNull(indicator());

        new PowerSaveModeReceiver().onReceive(app,
                new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:" + app.getPackageName())));
        assertEquals(PowerSaveModeService.class.getName(), className(shadowOf(app).getNextStartedService()));
        assertNotNull(indicator());
    }

    @Test
    public void batteryButtonsOpenTheSettingsScreensOrToastWhenMissing() throws Exception {
        PowerSaveModeConfigure screen = startScreen();
        screen.findViewById(R.id.btn_bat_use).performClick();
        assertEquals("com.android.settings.Settings$PowerUsageSummaryActivity",
                className(shadowOf(app).getNextStartedActivity()));
        screen.findViewById(R.id.btn_bat_history).performClick();
        assertEquals("com.android.settings.UsageStats", className(shadowOf(app).getNextStartedActivity()));

        // From here Robolectric resolves activity intents against installed packages. The settings
        // activity is then missing, and the screen is expected to catch that and show a toast.
        shadowOf(app).checkActivities(true);
        screen.findViewById(R.id.btn_bat_use).performClick();
        assertEquals(app.getString(R.string.activity_not_found), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void optionsMenuOpensMoreAppsAndTheAboutDialog() throws Exception {
        PowerSaveModeConfigure screen = startScreen();
        android.view.Menu menu = shadowOf(screen).getOptionsMenu();

        // Menu item 1 sends a view intent with a market search; item 2 opens the about dialog
        // showing the installed versionName.
        menu.performIdentifierAction(1, 0);
        Intent market = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://search?q=pub:Sample_Publisher", market.getDataString());

        menu.performIdentifierAction(2, 0);
        AlertDialog about = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName,
                ((TextView) about.findViewById(R.id.app_version)).getText().toString());
    }

    @Test
    public void batteryScreenNamesEachStatusPowerSourceHealthAndNegativeTemperature() throws Exception {
        // Negative tenths: -25 is -2.5°C, and -2.5 × 9 / 5 + 32 = 27.5 is shown as 27.
        app.sendStickyBroadcast(battery(BATTERY_STATUS_CHARGING, BATTERY_PLUGGED_USB, 50, BATTERY_HEALTH_OVERHEAT, -25));
        PowerSaveModeConfigure screen = startScreen();
        assertEquals("Charging USB", text(screen, R.id.status));
        assertEquals("USB", text(screen, R.id.power));
        assertEquals("Overheat", text(screen, R.id.health));
        assertEquals("-2.5\u00b0C  27\u00b0F", text(screen, R.id.temperature));

        // Each row holds status, plug flags and health, then the expected status, power and health
        // text. Both plug bits together read "AC + USB", while wireless power and cold health each
        // read "Unknown".
        Object[][] rows = {
                { BATTERY_STATUS_DISCHARGING, 0, BATTERY_HEALTH_DEAD, "Discharging", "Unplugged", "Dead" },
                { BATTERY_STATUS_NOT_CHARGING, BATTERY_PLUGGED_AC | BATTERY_PLUGGED_USB, BATTERY_HEALTH_OVER_VOLTAGE,
                        "Not charging", "AC + USB", "Over voltage" },
                { BATTERY_STATUS_FULL, BATTERY_PLUGGED_WIRELESS, BATTERY_HEALTH_UNSPECIFIED_FAILURE, "Full", "Unknown",
                        "Unspecified failure" },
                { BATTERY_STATUS_UNKNOWN, 0, BATTERY_HEALTH_COLD, "Unknown", "Unplugged", "Unknown" } };
        for (Object[] row : rows) {
            sendSticky(battery((Integer) row[0], (Integer) row[1], 50, (Integer) row[2], 300));
            assertEquals(row[3], text(screen, R.id.status));
            assertEquals(row[4], text(screen, R.id.power));
            assertEquals(row[5], text(screen, R.id.health));
            // The level stays at 50, with no one-point step, so every row expects the placeholder
            // estimate.
            assertEquals("- -", text(screen, R.id.chargingtimer));
        }
    }
}
