package app.security.cipher;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.ralrivia.cctool.app.App;

/**
 * Values set in the manifest's application meta-data.
 */
public class AppConfig {

    // The meta-data value under key, or null when the manifest sets none
    public static String getValue(String key) {
        App app = App.getAppInstance();
        try {
            ApplicationInfo info = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData == null || metaData.get(key) == null) {
                return null;
            }
            return String.valueOf(metaData.get(key));
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
