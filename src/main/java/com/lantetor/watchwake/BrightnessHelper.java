/*
 * Applies a screen brightness level in two halves: a caller built with a Context calls Set, which
 * starts this same class as an activity carrying the level in an intent extra, and that started
 * instance writes the system setting, copies it to its own window and finishes at once. Get reads
 * the current system level through the stored Context, so Set and Get both need the one-argument
 * constructor.
 */
package com.lantetor.watchwake;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.wearable.activity.WearableActivity;
import android.view.WindowManager;

import net.vrallev.android.cat.Cat;

public class BrightnessHelper extends WearableActivity{
    ContentResolver cResolver;
    private Context context;

    /**
     * Used when the system creates the activity; cResolver and context stay null, so Set and Get
     * cannot work on such an instance.
     */
    public BrightnessHelper(){

    }

    public BrightnessHelper( Context con){
        cResolver = con.getContentResolver();
        context = con;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Cat.d("Starting activity");
        // A missing extra gives -1, and zero or below is skipped, so only a positive level is
        // written.
        int brightness = getIntent().getIntExtra("brightness", -1);
        if(brightness > 0) {

            Settings.System.putInt(this.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, brightness);
            try {
                int br = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                // Window brightness takes a fraction, so the 0–255 setting is scaled down: 128
                // gives about 0.50.
                lp.screenBrightness =  br / (float)255;
                getWindow().setAttributes(lp);
            } catch (Exception e) { e.printStackTrace(); }
            finish();
        }
        else{
            finish();
        }
    }

    public void Set(int brightness){
        Cat.d("Setting brightness");
        Intent intent = new Intent(context, BrightnessHelper.class);
        intent.putExtra("brightness", brightness);
        // The receiver's context is no Activity, so the helper needs a task of its own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Returns -1 when the system has no brightness setting to read.
     */
    public int Get(){
        int brightnessValue = -1;
        try {
            brightnessValue = Settings.System.getInt(context.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return brightnessValue;
    }
}
