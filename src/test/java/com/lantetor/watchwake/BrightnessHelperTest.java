/*
 * Checks under Robolectric that BrightnessHelper, started with a "brightness" extra, writes that
 * level both to the system setting and to its own window, and that without the extra it leaves
 * both alone. In every case the activity finishes itself. Each test reads the setting back and
 * compares it with the seeded baseline.
 */
package com.lantetor.watchwake;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BrightnessHelperTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The baseline of 90 differs from the 204 used below, so the first test can only pass if
        // the helper really wrote the setting.
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 90);
    }

    private BrightnessHelper run(Intent intent) {
        // setup() drives the activity through create, start and resume, so whatever it does on
        // launch has already run when the assertions read it.
        return Robolectric.buildActivity(BrightnessHelper.class, intent).setup().get();
    }

    @Test
    public void writesTheExtraToTheSystemAndTheWindow() throws Exception {
        BrightnessHelper helper = run(new Intent(app, BrightnessHelper.class).putExtra("brightness", 204));
        assertEquals(204, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
        // The window takes a 0 to 1 fraction rather than the 0 to 255 setting, so 204 becomes 204
        // / 255 = 0.8.
        assertEquals(0.8f, helper.getWindow().getAttributes().screenBrightness, 0.001f);
        assertTrue(helper.isFinishing());
    }

    @Test
    public void withoutTheExtraOnlyFinishes() throws Exception {
        BrightnessHelper helper = run(new Intent(app, BrightnessHelper.class));
        assertEquals(90, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
        // A negative window brightness is the platform's "no override" value, meaning the helper
        // left the window following the system level.
        assertTrue(helper.getWindow().getAttributes().screenBrightness < 0);
        assertTrue(helper.isFinishing());
    }
}
