/*
 * Runs WakeService through create, a plain start, a start with ACTION_STOP and destroy. At each
 * stage it checks the screen-bright wake lock and the notification that the service holds or
 * removes. Pending intents in the notification are unwrapped through Robolectric to see which
 * component or action they would fire.
 */
package com.lantetor.watchwake;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.PowerManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class WakeServiceTest {
    private static Intent saved(PendingIntent pending) {
        // Gives back the intent the PendingIntent was built around.
        return shadowOf(pending).getSavedIntent();
    }

    @Test
    public void startLocksTheScreenAndStopReleasesIt() {
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // Flags 0 and start id 1; the stop command below uses id 2, so each start has its own id
        // as on a device.
        ServiceController<WakeService> controller = Robolectric.buildService(WakeService.class).create().startCommand(0, 1);
        // The most recently created lock, which here is the one the service created.
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        // The lock level is read from a private field by reflection, since WakeLock exposes no
        // getter for it.
        assertEquals(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, (int) ReflectionHelpers.getField(lock, "mFlags"));

        Notification notification = shadowOf(manager).getNotification(WakeService.NOTIFICATION_ID);
        assertEquals("Screen locked on", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(MainActivity.class.getName(), saved(notification.contentIntent).getComponent().getClassName());
        assertEquals(WakeService.ACTION_STOP, saved(notification.actions[0].actionIntent).getAction());
        // Both the first notification button and dismissing the notification send ACTION_STOP.
        assertEquals(WakeService.ACTION_STOP, saved(notification.deleteIntent).getAction());

        controller.withIntent(new Intent(WakeService.ACTION_STOP)).startCommand(0, 2);
        assertNull(shadowOf(manager).getNotification(WakeService.NOTIFICATION_ID));
        // The stop command removes the notification and stops the service, but the lock is
        // released only when destroy runs.
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        controller.destroy();
        assertFalse(lock.isHeld());
    }
}
