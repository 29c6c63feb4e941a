/*
 * Applies a brightness level to this activity's own window when launched by the receiver, then
 * closes itself shortly afterwards. If PowerSaveModeReceiver.isStartingFromReceiver is false, or
 * the brightness extra is missing, it opens PowerSaveModeConfigure in a new task and finishes
 * instead. The receiver must set that static flag before launching, and onCreate clears it, so a
 * later direct launch goes to the configuration screen. Closing takes two handler messages: the
 * first schedules the second after DELAY_TIME milliseconds, and the second finishes the activity.
 */
package com.bh.android.PowerSaveModeEnabler;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;

public class CustomDialogActivity extends Activity {
    private final boolean DBG = false;
    private final String LOG_TAG = "BH_CustomDialogActivity";
    
    private static final int WM_DELAY_CHANGE_BRIGHTNESS = 1001;
    private static final int WM_TRY_CHANGE_BRIGHTNESS = 1002;
    private final int DELAY_TIME = 50;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        if (PowerSaveModeReceiver.isStartingFromReceiver == false) {
            Intent intent = new Intent();
            intent.setClass(this, PowerSaveModeConfigure.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_MAIN);
            startActivity(intent);
            finish();
        } else {
            // Clearing the flag here means each setting of it by the receiver allows only one
            // brightness launch.
            PowerSaveModeReceiver.isStartingFromReceiver = false;
            Intent intent = getIntent();
            String action = intent.getAction();
            if (action.equals("bh.android.intent.action.CHANGE_BRIGHTNESS")) {
                int brightness = intent.getIntExtra(PowerSaveModeReceiver.EXTRA_KEY_FOR_SETUP_BRIGHTNESS, -1);
                // -1 is the default returned when the extra is absent, so it marks a launch with
                // no brightness value.
                if (brightness == -1) {
                    Intent configurationActivityIntent = new Intent();
                    configurationActivityIntent.setClass(this, PowerSaveModeConfigure.class);
                    configurationActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    configurationActivityIntent.setAction(Intent.ACTION_MAIN);
                    startActivity(configurationActivityIntent);
                    finish();
                } else {
                    setTheme(R.style.Theme_Transparent);
                    setContentView(R.layout.custom_dialog_activity);
                    WindowManager.LayoutParams lp = getWindow().getAttributes();
                    // Window brightness is 0..1, the extra is 0..255
                    lp.screenBrightness = (float) (brightness / 255.0);
                    // For example, an extra of 128 gives 128 / 255.0, about 0.502.
                    getWindow().setAttributes(lp);
                    mHandler.sendEmptyMessage(WM_DELAY_CHANGE_BRIGHTNESS);
                }
            } else {
                // Any other action ends the activity without showing a layout.
                finish();
            }
        }
    }
    
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case WM_DELAY_CHANGE_BRIGHTNESS:
                // The first message only schedules the second one, so finish() runs DELAY_TIME
                // (50) ms after the layout and brightness are set.
                mHandler.sendEmptyMessageDelayed(WM_TRY_CHANGE_BRIGHTNESS, DELAY_TIME);
                break;
            case WM_TRY_CHANGE_BRIGHTNESS:
                finish();
                break;
            }
        }
    };
}
