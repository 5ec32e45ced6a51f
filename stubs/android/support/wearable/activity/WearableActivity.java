/*
 * Stand-in for the Wear support library's WearableActivity, which no reachable registry serves.
 * It is a plain Activity; ambient mode belongs to the watch, so setAmbientEnabled does nothing.
 */
package android.support.wearable.activity;

import android.app.Activity;

public class WearableActivity extends Activity {
    public void setAmbientEnabled() {
    }
}
