package app.permission.settings;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

public class PermissionSettings {

    // Drawing over other apps needs the user's grant from Android 6.0 on
    public static boolean hasOverlayPermission(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.canDrawOverlays(context);
        }
        return true;
    }
}
