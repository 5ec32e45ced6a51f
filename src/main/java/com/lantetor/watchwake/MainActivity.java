/*
 * Settings screen for the wake lock: it loads the stored options into switches and a seek bar,
 * writes each change back through SettingsUtil, and starts WakeService at once when the current
 * state already calls for the lock. The bar and the reset switch are enabled only while a
 * brightness is stored. Turning the brightness switch on routes through the system write-settings
 * screen, whose result enables them again.
 */
package com.lantetor.watchwake;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.wearable.activity.WearableActivity;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Switch;

public class MainActivity extends WearableActivity {
    /**
     * Request code that onActivityResult matches to recognise the return from the write-settings
     * screen.
     */
    private static final int PERMISSIONS_REQUEST_WRITE_SETTINGS = 24;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        final Switch debugging = findViewById(R.id.debugging);
        final Switch charging = findViewById(R.id.charging);
        final Switch reset = findViewById(R.id.reset_brightness);
        final Switch changeBrightness = findViewById(R.id.change_brightness);
        final SeekBar brightness = findViewById(R.id.seek_bar);
        // Built with this activity as its Context so Get can read the live system level for the
        // bar.
        final BrightnessHelper brightnessHelper = new BrightnessHelper(MainActivity.this);
        MainActivity activity = MainActivity.this;
        debugging.setChecked(SettingsUtil.GetDebugging(MainActivity.this));
        charging.setChecked(SettingsUtil.GetCharging(MainActivity.this));
        reset.setChecked(SettingsUtil.GetReset(MainActivity.this));

        int storedBrightness = SettingsUtil.GetBrightness(MainActivity.this);
        // A stored 0 or more counts as a chosen level; the -1 default means none, so the bar then
        // shows the live system level and stays disabled.
        if(storedBrightness >= 0) {
            brightness.setProgress(storedBrightness);
            changeBrightness.setChecked(true);
            brightness.setEnabled(true);
            reset.setEnabled(true);
        }
        else {
            brightness.setProgress(brightnessHelper.Get());
            brightness.setEnabled(false);
            reset.setEnabled(false);
            changeBrightness.setChecked(false);
        }

        // Starts the lock when the debugging option is on with adb enabled, or the charging option
        // is on with power connected, since no broadcast arrives for a state that already holds
        // when the screen opens.
        if((SettingsUtil.GetDebugging(MainActivity.this) && Debugging.isEnabled(MainActivity.this)) || (SettingsUtil.GetCharging(MainActivity.this) && Power.isConnected(MainActivity.this))){
            startLock(MainActivity.this);
        }

        debugging.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SettingsUtil.SetDebugging(isChecked, activity);
                // The lock starts whenever adb is enabled, whichever way the switch moved;
                // unchecking stops nothing here.
                if(Debugging.isEnabled(activity)) {
                    startLock(activity);
                }
            }
        });

        charging.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SettingsUtil.SetCharging(isChecked, activity);
                // Reads back the value just written, so the lock starts only when the switch is
                // turned on.
                if(SettingsUtil.GetCharging(activity)){
                    startLock(activity);
                }
            }
        });

        reset.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SettingsUtil.SetReset(isChecked, activity);
            }
        });

        brightness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if(fromUser) {
                    // Clamped to at least 1, so a dragged 0 is stored as 1 and is neither taken
                    // for the -1 marker nor skipped by the positive checks in the receiver and
                    // helper.
                    if(progress < 1) progress = 1;
                    SettingsUtil.SetBrightness(progress, activity);
                    // With reset on, the level is only stored; ChargeReceiver applies it on the
                    // next charge.
                    if (!reset.isChecked()) {
                        new BrightnessHelper(activity).Set(progress);
                    }
                }
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        changeBrightness.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    // Opens the system write-settings screen when the app cannot yet write system
                    // settings. The controls stay off until the grant is given.
                    checkPermissions();
                    boolean granted = Settings.System.canWrite(activity);
                    brightness.setEnabled(granted);
                    reset.setEnabled(granted);
                }
                else{
                    // Unchecking disables the controls and clears the stored brightness, so it is no
                    // longer applied on charge.
                    SettingsUtil.SetBrightness(-1, activity);
                    brightness.setEnabled(false);
                    reset.setEnabled(false);
                }
            }
        });

        // Enables Always-on
        setAmbientEnabled();
    }

    /**
     * Starts WakeService with no action, which makes it take the wake lock; unlike the receiver's
     * version, brightness is not touched.
     */
    private void startLock(Context context){
        Intent wakeService = new Intent(context, WakeService.class);
        context.startService(wakeService);
    }

    public void checkPermissions() {
        // The controls are disabled before leaving for the system screen; onActivityResult turns
        // them back on.
        if (!Settings.System.canWrite(this)) {
            findViewById(R.id.reset_brightness).setEnabled(false);
            findViewById(R.id.seek_bar).setEnabled(false);
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                    Uri.parse("package:" + this.getPackageName()));
            this.startActivityForResult(intent, PERMISSIONS_REQUEST_WRITE_SETTINGS);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK for this request code enables them; any other result leaves the controls
        // off.
        if (requestCode == PERMISSIONS_REQUEST_WRITE_SETTINGS && resultCode == RESULT_OK) {
            findViewById(R.id.reset_brightness).setEnabled(true);
            findViewById(R.id.seek_bar).setEnabled(true);
        }
    }
}
