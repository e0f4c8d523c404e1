/*
 * Checks AutoStartLauncher.startAutoStartSettings under Robolectric. With no matching activity
 * registered, nothing is started. Once the package manager resolves the candidates' component,
 * exactly one activity is started for result, with request code 7 and no extras.
 */
package app.autostart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import app.autostart.settings.AutoStartLauncher;

@RunWith(RobolectricTestRunner.class)
public class AutoStartLauncherTest {

    @Test
    public void startsTheFirstCandidateThatResolvesAndNothingWhenNoneDoes() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AutoStartLauncher.startAutoStartSettings(activity, 7);
        // getNextStartedActivityForResult gives null when no activity was started for result.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        // Every candidate's package and class names are hidden (""), so all name one component
        ComponentName hidden = new ComponentName("", "");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(hidden);
        AutoStartLauncher.startAutoStartSettings(activity, 7);

        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(hidden, started.intent.getComponent());
        assertNull(started.intent.getExtras());
        assertEquals(7, started.requestCode);
        // A second null after the first start shows that only one start was made, not one per
        // candidate.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }
}
