/*
 * Reports whether adb debugging is on, treating a missing value as off.
 */
package com.lantetor.watchwake;

import android.content.Context;
import android.provider.Settings;

public class Debugging {
    public static boolean isEnabled(Context context) {
        int adb = Settings.Secure.getInt(context.getContentResolver(),
                Settings.Global.ADB_ENABLED, 0);
        return (adb == 1);
    }
}
