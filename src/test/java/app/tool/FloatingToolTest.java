/*
 * Checks the floating tool's overlay path under Robolectric. Without the draw-over-apps
 * permission, asking for it starts the system overlay-settings screen for this package with the
 * caller's request code. With the permission granted through ShadowSettings, the controller
 * singleton adds one overlay window on start and removes it on stop.
 */
package app.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;

import com.ralrivia.cctool.app.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

import app.permission.settings.PermissionSettings;
import app.permission.util.OverlayPermission;
import tool.control.ToolController;

@RunWith(RobolectricTestRunner.class)
public class FloatingToolTest {

    @Test
    public void withoutPermissionTheSettingsScreenForThisPackageIsAsked() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // This pins the precondition for the test: the request path is only meaningful while the
        // permission is still missing.
        assertFalse(PermissionSettings.hasOverlayPermission(activity));

        OverlayPermission.requestOverlayPermission(activity, 1001);

        // Only startActivityForResult is recorded here; a plain startActivity would leave this
        // null and the next line would fail.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, request.intent.getAction());
        // The data URI must name this package, so the settings screen opens on this app's own
        // toggle.
        assertEquals("package:" + activity.getPackageName(), request.intent.getDataString());
        assertEquals(1001, request.requestCode);
    }

    @Test
    public void withPermissionStartShowsTheOverlayAndStopRemovesIt() {
        ShadowSettings.setCanDrawOverlays(true);
        App app = App.getAppInstance();
        assertTrue(PermissionSettings.hasOverlayPermission(app));
        // The shadow records every view added through this window manager, so the test can count
        // overlays directly.
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        ToolController tool = ToolController.getInstance();

        // Calling start twice checks that a second start adds no second window, since exactly one
        // view is expected below.
        tool.startTool();
        tool.startTool();

        assertTrue(tool.isToolRunning());
        List<View> views = windows.getViews();
        assertEquals(1, views.size());
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) views.get(0).getLayoutParams();
        // TYPE_APPLICATION_OVERLAY is the window type that a draw-over-apps permission covers.
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, params.type);

        tool.stopTool();

        assertFalse(tool.isToolRunning());
        // Stop must detach the view from the window manager, not just hide it, or the recorded
        // list would still hold it.
        assertTrue(windows.getViews().isEmpty());
    }
}
