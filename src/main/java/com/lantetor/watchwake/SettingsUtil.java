/*
 * Stores the app's options in one private SharedPreferences file named after the app_name string
 * resource, with a setter and getter per key. Setters use apply, so the write is queued and
 * returns before reaching disk, while later reads in the same process already see the new value.
 * Getters fall back to defaults when a key is absent: debugging and charging off, reset on, and -1
 * for both brightness levels.
 */
package com.lantetor.watchwake;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class SettingsUtil {
    /**
     * Key names inside the preferences file; renaming one leaves values saved under the old name
     * unread.
     */
    private static String DEBUGGING_SETTING = "debugging";
    private static String CHARGING_SETTING = "charging";
    private static String RESET_BRIGHTNESS = "reset brightness";
    private static String BRIGHTNESS = "brightness";
    private static String LAST_BRIGHTNESS = "last brightness";

    public static void SetDebugging(Boolean debugging, Context context){
        String appName = context.getString(R.string.app_name);
        // Every accessor rebuilds the file name from the resource, so a changed app_name string
        // points them all at a new, empty file.
        SharedPreferences settings = context.getSharedPreferences(appName, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(DEBUGGING_SETTING, debugging).apply();
    }

    public static Boolean GetDebugging(Context context){
        String appName = context.getString(R.string.app_name);
        SharedPreferences settings = context.getSharedPreferences(appName, Activity.MODE_PRIVATE);
        return settings.getBoolean(DEBUGGING_SETTING, false);
    }

    public static void SetCharging(Boolean charging, Context context){
        String appName = context.getString(R.string.app_name);
        SharedPreferences settings = context.getSharedPreferences(appName, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(CHARGING_SETTING, charging).apply();
    }

    public static Boolean GetCharging(Context context){
        String appName = context.getString(R.string.app_name);
        SharedPreferences settings = context.getSharedPreferences(appName, Activity.MODE_PRIVATE);
        return settings.getBoolean(CHARGING_SETTING, false);
    }

    public static void SetReset(Boolean reset, Context context){
        String appName = context.getString(R.string.app_name);
        SharedPreferences settings = context.getSharedPreferences(appName, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(RESET_BRIGHTNESS, reset).apply();
    }

    public static Boolean GetReset(Context context){
        String appName = context.getString(R.string.app_name);
        SharedPreferences settings = context.getSharedPreferences(appName, Activity.MODE_PRIVATE);
        // Defaults to true, so brightness is saved and restored around charging until the user
        // turns reset off.
        return settings.getBoolean(RESET_BRIGHTNESS, true);
    }

    public static void SetBrightness(int brightness, Context context){
        String appName = context.getString(R.string.app_name);
        SharedPreferences settings = context.getSharedPreferences(appName, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(BRIGHTNESS, brightness).apply();
    }

    public static int GetBrightness(Context context){
        String appName = context.getString(R.string.app_name);
        SharedPreferences settings = context.getSharedPreferences(appName, Activity.MODE_PRIVATE);
        // -1 marks no chosen level: MainActivity disables the bar on it, and ChargeReceiver skips
        // any value of 0 or less.
        return settings.getInt(BRIGHTNESS, -1);
    }

    public static void SetLastBrightness(int brightness, Context context){
        String appName = context.getString(R.string.app_name);
        SharedPreferences settings = context.getSharedPreferences(appName, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(LAST_BRIGHTNESS, brightness).apply();
    }

    public static int GetLastBrightness(Context context){
        String appName = context.getString(R.string.app_name);
        SharedPreferences settings = context.getSharedPreferences(appName, Activity.MODE_PRIVATE);
        // Stays -1 until ChargeReceiver saves a level; if -1 is passed on, the BrightnessHelper
        // activity ignores it, since it writes only positive values.
        return settings.getInt(LAST_BRIGHTNESS, -1);
    }
}
