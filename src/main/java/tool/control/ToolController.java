/*
 * Shows and removes one floating view over other apps. startTool inflates the layout and adds it
 * to the WindowManager with overlay parameters, and stopTool removes it. floatView, held by the
 * single instance, is both the added view and the running flag. Both methods take the Application
 * from App, so App.onCreate must have run first.
 */
package tool.control;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.ralrivia.cctool.app.App;
import com.ralrivia.danke.R;

/**
 * Runs the floating tool: a view shown over other apps through the WindowManager.
 */
public class ToolController {

    private static volatile ToolController instance;
    private View floatView;

    public static ToolController getInstance() {
        // Double-checked locking: the volatile field makes a fully built instance visible to other
        // threads, and the lock is taken only while the field is still null.
        if (instance == null) {
            synchronized (ToolController.class) {
                if (instance == null) {
                    instance = new ToolController();
                }
            }
        }
        return instance;
    }

    public boolean isToolRunning() {
        return floatView != null;
    }

    public void startTool() {
        // A second start while the view is shown returns at once, so the view is never added
        // twice.
        if (floatView != null) {
            return;
        }
        Context context = App.getAppInstance();
        // TYPE_APPLICATION_OVERLAY is used from Android O on and TYPE_PHONE before it.
        // FLAG_NOT_FOCUSABLE leaves key input to the window below.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.START;
        View view = LayoutInflater.from(context).inflate(R.layout.layout_tool_float, null);
        getWindowManager(context).addView(view, params);
        floatView = view;
    }

    public void stopTool() {
        if (floatView == null) {
            return;
        }
        getWindowManager(App.getAppInstance()).removeView(floatView);
        floatView = null;
    }

    private static WindowManager getWindowManager(Context context) {
        return (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }
}
