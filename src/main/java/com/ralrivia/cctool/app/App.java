/*
 * Keeps the running Application in a static field set in onCreate, along with a Handler on the
 * main looper that runOnUiThread posts to, so both need onCreate to have run first. onCreate also
 * registers DownloadReceiver.
 */
package com.ralrivia.cctool.app;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.ralrivia.danke.R;

import app.download.db.DownloadReceiver;

public class App extends Application {
    private static App appInstance;
    private Handler mainHandler;
    private boolean debugMode;

    public static App getAppInstance() {
        return appInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appInstance = this;
        mainHandler = new Handler(Looper.getMainLooper());
        DownloadReceiver.register(this);
    }

    public SharedPreferences getPrefs() {
        // Each call looks the file up by package name, so all callers share one private
        // preferences file.
        return getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public void runOnUiThread(Runnable task) {
        // Queues the task on the main looper, so it runs later even when the caller is already on
        // the main thread.
        mainHandler.post(task);
    }

    // Told when the copies a day allows are used up: the codes are then to be searched in the game
    public static void showGotoSearchDialog(Context context) {
        new AlertDialog.Builder(context)
                .setMessage(R.string.dlg_goto_search)
                .setPositiveButton(R.string.dlg_ok, null)
                .show();
    }
}
