/*
 * Checks that a BaseActivity started with no screen to host still passes runtime permission
 * results on to launchers in its ActivityResultRegistry.
 */
package app.screens;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.ralrivia.cctool.activity.BaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScreenHostTest {

    @Test
    public void activityWithoutAScreenHandsPermissionResultsOn() {
        // Built without an intent, so it hosts no fragment.
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        List<Boolean> results = new ArrayList<>();
        ActivityResultLauncher<String> launcher = activity.getActivityResultRegistry()
                .register("camera", new ActivityResultContracts.RequestPermission(), results::add);
        launcher.launch(Manifest.permission.CAMERA);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();

        // Feeds back the request code and permissions that Robolectric recorded, with a grant, as
        // the system would.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});

        // The RequestPermission contract turns a grant into true.
        assertEquals(List.of(true), results);
    }
}
