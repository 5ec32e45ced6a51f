/*
 * Builds the two PendingIntents the wake-lock notification uses: one opens MainActivity, the other
 * sends WakeService its stop action. Distinct request codes keep them apart, and
 * FLAG_UPDATE_CURRENT makes a repeated call update the existing intent rather than add another.
 */
package com.lantetor.watchwake;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class PendingIntentHelper {

    public static final int REQ_CODE_OPEN_APP = 3;
    public static final int REQ_CODE_STOP_SERVICE = 4;

    public static PendingIntent getOpenAppIntent(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        return PendingIntent.getActivity(context, REQ_CODE_OPEN_APP, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static PendingIntent getStopServiceIntent(Context context) {
        Intent intent = new Intent(context, WakeService.class).setAction(WakeService.ACTION_STOP);
        return PendingIntent.getService(context, REQ_CODE_STOP_SERVICE, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
