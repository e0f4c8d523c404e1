/*
 * A lazily created singleton that reads the installed app's version code from the PackageManager,
 * falling back to 0 when the package cannot be found.
 */
package app.security.cipher;

import android.content.Context;
import android.content.pm.PackageManager;

public class DeviceInfo {

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile DeviceInfo instance;

    public static DeviceInfo getInstance() {
        if (instance == null) {
            synchronized (DeviceInfo.class) {
                if (instance == null) {
                    instance = new DeviceInfo();
                }
            }
        }
        return instance;
    }

    // The installed app's version code, 0 when it cannot be read
    public int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
