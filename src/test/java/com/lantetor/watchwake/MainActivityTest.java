/*
 * Opens MainActivity against options stored through SettingsUtil and a system brightness seeded at
 * 90. The tests check that its switches and seek bar mirror those options, that user changes are
 * written back, and which WakeService or activity start each change causes. The write-settings
 * test steers the platform permission through the app-ops shadow, covering both the path that
 * sends the user to the system settings screen and the one that skips it. Started services and
 * activities come from Robolectric's queues, one per read.
 */
package com.lantetor.watchwake;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.BatteryManager;
import android.provider.Settings;
import android.widget.SeekBar;
import android.widget.Switch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppOpsManager;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 90);
    }

    private MainActivity open() {
        // Built without an intent, as a launcher start would be, and taken through resume.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private Intent nextService() {
        // Null when nothing has started since the previous read, which is how the tests assert "no
        // start".
        return shadowOf(app).getNextStartedService();
    }

    private static ComponentName wakeService() {
        // ComponentName equality compares both package and class, so this also checks that the
        // service is addressed within this package.
        return new ComponentName("com.lantetor.watchwake", WakeService.class.getName());
    }

    @Test
    public void showsTheStoredOptions() {
        SettingsUtil.SetDebugging(true, app);
        SettingsUtil.SetReset(false, app);
        SettingsUtil.SetBrightness(200, app);
        MainActivity activity = open();
        assertTrue(((Switch) activity.findViewById(R.id.debugging)).isChecked());
        assertFalse(((Switch) activity.findViewById(R.id.charging)).isChecked());
        assertFalse(((Switch) activity.findViewById(R.id.reset_brightness)).isChecked());
        // The change switch shows on because a brightness of 200 is stored. The charging switch
        // was never set and shows off.
        assertTrue(((Switch) activity.findViewById(R.id.change_brightness)).isChecked());
        SeekBar bar = activity.findViewById(R.id.seek_bar);
        assertEquals(200, bar.getProgress());
        assertTrue(bar.isEnabled());
    }

    @Test
    public void withoutStoredBrightnessTheBarShowsTheSystemLevelDisabled() {
        MainActivity activity = open();
        SeekBar bar = activity.findViewById(R.id.seek_bar);
        assertEquals(90, bar.getProgress());
        // With no stored brightness the bar still shows the system's 90, but it and the reset
        // switch stay disabled and the change switch shows off.
        assertFalse(bar.isEnabled());
        assertFalse(activity.findViewById(R.id.reset_brightness).isEnabled());
        assertFalse(((Switch) activity.findViewById(R.id.change_brightness)).isChecked());
    }

    @Test
    public void openingResumesTheLockOnlyWhilePlugged() {
        SettingsUtil.SetCharging(true, app);
        // Power.isConnected reads this sticky battery broadcast; a plugged value of 0 counts as
        // unplugged, so opening starts nothing.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_PLUGGED, 0));
        open();
        assertNull(nextService());

        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB));
        open();
        assertEquals(wakeService(), nextService().getComponent());
    }

    @Test
    public void debuggingSwitchStoresAndLocksWhileAdbIsOn() {
        Switch debugging = open().findViewById(R.id.debugging);
        debugging.setChecked(true);
        assertTrue(SettingsUtil.GetDebugging(app));
        // With adb off, turning the debugging option on only stores it.
        assertNull(nextService());

        Settings.Secure.putInt(app.getContentResolver(), Settings.Global.ADB_ENABLED, 1);
        debugging.setChecked(false);
        assertFalse(SettingsUtil.GetDebugging(app));
        // Once adb is on, a change of the switch starts WakeService even though the option is
        // being turned off.
        assertEquals(wakeService(), nextService().getComponent());
    }

    @Test
    public void chargingAndResetSwitchesStore() {
        MainActivity activity = open();
        ((Switch) activity.findViewById(R.id.charging)).setChecked(true);
        assertTrue(SettingsUtil.GetCharging(app));
        // Only the component is checked, so this start may be either a lock or a stop.
        assertEquals(wakeService(), nextService().getComponent());

        ((Switch) activity.findViewById(R.id.reset_brightness)).setChecked(false);
        assertFalse(SettingsUtil.GetReset(app));
    }

    @Test
    public void seekBarStoresAndAppliesOnlyWithResetOff() {
        SettingsUtil.SetBrightness(100, app);
        MainActivity activity = open();
        SeekBar bar = activity.findViewById(R.id.seek_bar);
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();

        // The listener is called directly with fromUser true, as a drag would call it. With reset
        // on by default, the value is stored but no helper activity starts.
        listener.onProgressChanged(bar, 150, true);
        assertEquals(150, SettingsUtil.GetBrightness(app));
        assertNull(shadowOf(activity).getNextStartedActivity());

        ((Switch) activity.findViewById(R.id.reset_brightness)).setChecked(false);
        listener.onProgressChanged(bar, 0, true);
        // A progress of 0 is stored as 1, and that 1 is also what the helper is asked to apply.
        assertEquals(1, SettingsUtil.GetBrightness(app));
        Intent helper = shadowOf(activity).getNextStartedActivity();
        assertEquals(BrightnessHelper.class.getName(), helper.getComponent().getClassName());
        assertEquals(1, helper.getIntExtra("brightness", -1));
    }

    @Test
    public void changeBrightnessAsksForWriteSettingsAndTogglesTheControls() {
        ShadowAppOpsManager appOps = shadowOf(app.getSystemService(AppOpsManager.class));
        // An errored mode makes the write-settings permission read as denied.
        appOps.setMode(AppOpsManager.OP_WRITE_SETTINGS, android.os.Process.myUid(),
                app.getPackageName(), AppOpsManager.MODE_ERRORED);
        SettingsUtil.SetBrightness(200, app);
        MainActivity activity = open();
        Switch change = activity.findViewById(R.id.change_brightness);
        change.setChecked(false);
        // Turning the switch off clears the stored level to -1 and disables both dependent
        // controls.
        assertEquals(-1, SettingsUtil.GetBrightness(app));
        assertFalse(activity.findViewById(R.id.seek_bar).isEnabled());
        assertFalse(activity.findViewById(R.id.reset_brightness).isEnabled());

        change.setChecked(true);
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, request.getAction());
        assertEquals("package:com.lantetor.watchwake", request.getDataString());
        // While the permission is denied, turning the switch on opens the system write-settings
        // screen for this package and leaves the controls disabled.
        assertFalse(activity.findViewById(R.id.seek_bar).isEnabled());
        assertFalse(activity.findViewById(R.id.reset_brightness).isEnabled());

        // An OK result re-enables the controls even though the app-ops mode is still errored here.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null);
        assertTrue(activity.findViewById(R.id.seek_bar).isEnabled());
        assertTrue(activity.findViewById(R.id.reset_brightness).isEnabled());

        appOps.setMode(AppOpsManager.OP_WRITE_SETTINGS, android.os.Process.myUid(),
                app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        // The switch is turned off first because setChecked with an unchanged value does not
        // notify the listener.
        change.setChecked(false);
        change.setChecked(true);
        // With the permission allowed, no settings screen is requested and the controls enable at
        // once.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.findViewById(R.id.seek_bar).isEnabled());
        assertTrue(activity.findViewById(R.id.reset_brightness).isEnabled());
    }
}
