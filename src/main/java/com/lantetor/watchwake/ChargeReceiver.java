/*
 * Reacts to power broadcasts by starting or stopping the wake lock in WakeService and swapping the
 * system brightness around it. On connect it may save the current level, apply the stored one,
 * then start the service; on disconnect it may restore the saved level, then send the stop action.
 */
package com.lantetor.watchwake;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import net.vrallev.android.cat.Cat;

public class ChargeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction() != null) {
            if (intent.getAction().equals(Intent.ACTION_POWER_CONNECTED)) {
                Cat.d("Started charge");
                if(SettingsUtil.GetCharging(context) || Debugging.isEnabled(context)) {
                    startLock(context);
                }
            } else if (intent.getAction().equals(Intent.ACTION_POWER_DISCONNECTED)) {
                Cat.d("Stopped charge");
                // Stops unless adb is enabled and the debugging option is on, so only then does
                // the lock outlast unplugging.
                if(!Debugging.isEnabled(context) || !SettingsUtil.GetDebugging(context)) {
                    stopLock(context);
                }
            } else {
                // Any other non-null action starts the lock only while adb is enabled.
                Cat.d("Screen turned on");
                if (Debugging.isEnabled(context)) {
                    startLock(context);
                }
            }
        }
    }

    private void startLock(Context context){
        try {
            if (SettingsUtil.GetReset(context)) {
                // The level is saved only when reset is on, giving stopLock something to restore.
                SettingsUtil.SetLastBrightness(Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS), context);
            }
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        int brightness = SettingsUtil.GetBrightness(context);
        // A stored -1 means no level was chosen, so brightness is left alone.
        if(brightness > 0) {
            new BrightnessHelper(context).Set(brightness);
        }
        Intent wakeService = new Intent(context, WakeService.class);
        context.startService(wakeService);
    }

    private void stopLock(Context context){
        if (SettingsUtil.GetReset(context)) {
            new BrightnessHelper(context).Set(SettingsUtil.GetLastBrightness(context));
        }
        Intent wakeService = new Intent(context, WakeService.class);
        wakeService.setAction(WakeService.ACTION_STOP);
        context.startService(wakeService);
    }
}
