/*
 * Runs the app's launcher activity inside Robolectric and prints what its battery screen shows.
 * start posts a sticky battery-changed broadcast first, so the screen finds a battery state when
 * it registers. It then resolves the launcher activity through the package manager, builds it
 * through its full lifecycle, lets the main looper run for a second and hands the content root to
 * print. print walks the view tree depth first and writes one line for each named text view or
 * progress bar.
 */
package com.bh.android.PowerSaveModeEnabler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start command: Robolectric plays the phone. It does the host's part only (a sticky battery
 * state, the launcher intent, the looper) and prints what the battery screen shows.
 * Run with: mvn -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // This is sent before the activity is built, and it is sticky, so a battery receiver
        // registered during setup still gets this state at once.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra("status", BatteryManager.BATTERY_STATUS_CHARGING)
                .putExtra("plugged", BatteryManager.BATTERY_PLUGGED_AC).putExtra("level", 57).putExtra("scale", 100)
                .putExtra("health", BatteryManager.BATTERY_HEALTH_GOOD).putExtra("voltage", 4012)
                .putExtra("temperature", 372).putExtra("technology", "Li-ion"));
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        // Advances the paused main looper one second, so work the screen posted runs before
        // anything is read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        print(screen.getWindow().getDecorView().findViewById(android.R.id.content));
    }

    private static void print(View view) {
        // Views without an id, and the content root itself, are only descended into. The id's
        // resource entry name labels each printed line.
        if (view.getId() != View.NO_ID && view.getId() != android.R.id.content) {
            String name = view.getResources().getResourceEntryName(view.getId());
            if (view instanceof TextView) {
                System.out.println(name + ": " + ((TextView) view).getText());
            } else if (view instanceof ProgressBar) {
                ProgressBar bar = (ProgressBar) view;
                System.out.println(name + ": " + bar.getProgress() + "/" + bar.getMax());
            }
        }
        // Recurses into every child, so nested layouts are printed in document order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
