/*
 * Sends real power-connect, power-disconnect and screen-on broadcasts through the application. It
 * then checks which BrightnessHelper activity and WakeService starts were recorded and what
 * brightness levels SettingsUtil holds. setUp puts the system level at 90 and the stored target at
 * 200, so a saved, an applied and a restored level can each be told apart. Robolectric records
 * activity and service starts in order without running them, so each next* helper consumes the
 * oldest unread start.
 */
package com.lantetor.watchwake;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChargeReceiverTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 90);
        SettingsUtil.SetBrightness(200, app);
    }

    private void send(String action) {
        app.sendBroadcast(new Intent(action));
        // Broadcasts are delivered on the main looper, so idling it runs the receiver before send
        // returns. Without this the assertions would see nothing started.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void adbOn() {
        // Puts the adb-enabled flag at 1, which the screen-on and debugging paths below depend on.
        Settings.Secure.putInt(app.getContentResolver(), Settings.Global.ADB_ENABLED, 1);
    }

    /** The next started activity, checked to be BrightnessHelper. */
    private Intent nextHelper() {
        // Returns null when nothing was started, in which case getComponent throws and the test
        // fails.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(BrightnessHelper.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private Intent nextWakeService() {
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(WakeService.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void connectSavesTheLevelAppliesTheStoredOneAndLocks() throws Exception {
        SettingsUtil.SetCharging(true, app);
        send(Intent.ACTION_POWER_CONNECTED);
        // Connecting saves the current system level, 90, so that disconnecting can put it back
        // later.
        assertEquals(90, SettingsUtil.GetLastBrightness(app));
        Intent helper = nextHelper();
        assertEquals(200, helper.getIntExtra("brightness", -1));
        // The recorded start is only an intent, so the helper is run by hand here; that run is
        // what moves the system setting to 200.
        Robolectric.buildActivity(BrightnessHelper.class, helper).setup();
        assertEquals(200, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
        // A WakeService start with no action is the one that takes the lock, unlike the
        // ACTION_STOP start seen on disconnect.
        assertNull(nextWakeService().getAction());
    }

    @Test
    public void disconnectRestoresTheLevelAndStops() {
        SettingsUtil.SetLastBrightness(90, app);
        send(Intent.ACTION_POWER_DISCONNECTED);
        assertEquals(90, nextHelper().getIntExtra("brightness", -1));
        assertEquals(WakeService.ACTION_STOP, nextWakeService().getAction());
    }

    @Test
    public void disconnectKeepsTheLockWhileDebugging() {
        adbOn();
        SettingsUtil.SetDebugging(true, app);
        send(Intent.ACTION_POWER_DISCONNECTED);
        // With adb on and the debugging option set, disconnecting starts no service at all, so the
        // lock is not stopped.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void screenOnLocksOnlyWithAdb() {
        SettingsUtil.SetReset(false, app);
        send(Intent.ACTION_SCREEN_ON);
        assertNull(shadowOf(app).getNextStartedService());
        adbOn();
        send(Intent.ACTION_SCREEN_ON);
        assertEquals(200, nextHelper().getIntExtra("brightness", -1));
        assertNull(nextWakeService().getAction());
        // Unlike connecting, screen-on applies the stored 200 without saving the current level, so
        // the last level stays at -1.
        assertEquals(-1, SettingsUtil.GetLastBrightness(app));
    }
}
