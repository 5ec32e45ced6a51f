/*
 * Keeps the screen on with a bright wake lock and shows a notification that can end it. Any start
 * without the stop action takes or re-acquires the lock and posts the notification, as a
 * foreground service on Android O and later. The stop action, sent by the receiver, the
 * notification's Stop button or its dismissal, cancels the notification and stops the service, and
 * onDestroy then releases the lock. The wakeLock field carries the lock from takeWakeLock to
 * onDestroy.
 */
package com.lantetor.watchwake;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;

import net.vrallev.android.cat.Cat;

public class WakeService extends Service {

    /**
     * Log tag used to identify log messages related to this service
     */
    private static final String TAG = WakeService.class.getSimpleName();

    /**
     * Action used to stop the service
     */
    public static final String ACTION_STOP = "com.lantetor.watchwake";

    /**
     * Notification channel id
     */
    public static final String NOTIFICATION_CHANNEL_ID = "watchwake";

    /**
     * Shared by notify, startForeground and cancel so that all three act on the same notification.
     */
    public static final int NOTIFICATION_ID = 57987213;

    /**
     * Variable that contains the wake lock. If null there is no active lock
     */
    private PowerManager.WakeLock wakeLock;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        // A null intent, as a sticky restart delivers, or any action other than stop counts as a
        // start request.
        if (intent == null || intent.getAction() == null || !intent.getAction().equals(ACTION_STOP)) {
            // Take wake lock
            takeWakeLock();
        } else {
            // Cancel notification before stopping
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            if (manager != null) {
                manager.cancel(NOTIFICATION_ID);
            }
            // Stop service
            stopForeground(true);
            // stopForeground(true) has already removed the foreground notification; stopSelf leads
            // to onDestroy, which releases the lock.
            stopSelf();
        }
        // START_STICKY asks the system to restart the service after it is killed; that restart
        // arrives with a null intent and so takes the lock again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (wakeLock != null) {
            Cat.d("Releasing wake lock");
            wakeLock.release();
            wakeLock = null;
        }
    }

    /**
     * Take a wake lock from PowerManager if not already exists and update notification
     */
    private void takeWakeLock() {
        Cat.d("Take wake lock");
        // The lock is created once per service instance and reused on repeat starts; with
        // reference counting off, one release in onDestroy frees it however many times acquire
        // ran.
        if (wakeLock == null) {
            PowerManager pm = (PowerManager) getSystemService(Service.POWER_SERVICE);
            if (pm != null) {
                wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK,TAG);
            }
            wakeLock.setReferenceCounted(false);
        }
        // Acquired with no timeout, so it is held until onDestroy releases it.
        wakeLock.acquire();
        NotificationCompat.Action.WearableExtender actionExtender = new NotificationCompat.Action.WearableExtender().setHintDisplayActionInline(true);
        NotificationCompat.Action stopAction = new NotificationCompat.Action.Builder(R.drawable.ic_visibility_off_black_24dp, "Stop", PendingIntentHelper.getStopServiceIntent(this)).extend(actionExtender).build();
        // Not ongoing, so the user can swipe it away, which fires the delete intent and stops the
        // service like the Stop button does.
        Notification notification =
                new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                        .setSmallIcon(R.drawable.ic_visibility_black_24dp)
                        .setContentTitle("Screen locked on")
                        .setContentText("Dismiss to stop")
                        .setOngoing(false)
                        .setContentIntent(PendingIntentHelper.getOpenAppIntent(this))
                        .setDeleteIntent(PendingIntentHelper.getStopServiceIntent(this))
                        .addAction(stopAction)
                        .build();
        // Channels exist only from Android O; creating the channel again with the same id on each
        // start does not duplicate it, and foreground mode is used only on these versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String name = "WakeService";
            String description = "WakeService";
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel mChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, name, importance);
            mChannel.setDescription(description);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(mChannel);
            }
            startForeground(NOTIFICATION_ID, notification);
        } else {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                // Before O the notification is only posted, not tied to foreground state.
                notificationManager.notify(NOTIFICATION_ID, notification);
            }
        }
    }
}
