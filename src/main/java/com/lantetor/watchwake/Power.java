package com.lantetor.watchwake;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

public class Power {
    /**
     * True when a charger is plugged, as the sticky battery broadcast tells. No broadcast counts
     * as unplugged.
     */
    public static boolean isConnected(Context context) {
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int plugged = battery == null ? 0 : battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
        return (plugged != 0);
    }
}
