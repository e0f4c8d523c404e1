/*
 * A lazily created singleton that shows short toasts through the application context, so callers
 * need no activity.
 */
package app.util;

import android.widget.Toast;

import com.ralrivia.cctool.app.App;

public class ToastHelper {

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile ToastHelper instance;

    public static ToastHelper getInstance() {
        if (instance == null) {
            synchronized (ToastHelper.class) {
                if (instance == null) {
                    instance = new ToastHelper();
                }
            }
        }
        return instance;
    }

    public void showToast(String text) {
        Toast.makeText(App.getAppInstance(), text, Toast.LENGTH_SHORT).show();
    }
}
