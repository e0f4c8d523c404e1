/*
 * Carries download commands over an in-app broadcast to the DownloadManager singleton. Call
 * register once first. After that, sendAction packs a VSDownloadFileBean and an action string into
 * an intent whose action is this class name and whose package is the app's own. onReceive reads
 * both back and calls the matching DownloadManager method. sendWithValue builds the same intent
 * plus an EXTRA_VALUE marker, and every handled branch returns early on that marker.
 */
package app.download.db;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.ralrivia.cctool.helper.download.VSDownloadFileBean;

import app.core.common.StringDecoder;

public class DownloadReceiver extends BroadcastReceiver {

    private static final String TAG = DownloadReceiver.class.getSimpleName();

    /**
     * The extra keys and action codes are produced by StringDecoder at class load. Senders and
     * onReceive must use these same constants, or the intents will not match.
     */
    public static final String EXTRA_BEAN = StringDecoder.decode(new byte[]{}, new byte[]{});

    public static final String EXTRA_ACTION = StringDecoder.decode(new byte[]{}, new byte[]{});

    public static final String EXTRA_VALUE = StringDecoder.decode(new byte[]{}, new byte[]{});

    public static final String NO_VALUE = StringDecoder.decode(new byte[]{}, new byte[]{});

    public static final String ACTION_START = StringDecoder.decode(new byte[]{}, new byte[]{});

    public static final String ACTION_PAUSE = StringDecoder.decode(new byte[]{}, new byte[]{});

    public static final String ACTION_CANCEL = StringDecoder.decode(new byte[]{}, new byte[]{});

    public static final String ACTION_DELETE = StringDecoder.decode(new byte[]{}, new byte[]{});

    public static final String ACTION_STOP = StringDecoder.decode(new byte[]{}, new byte[]{});

    public static final String ACTION_RETRY = StringDecoder.decode(new byte[]{}, new byte[]{});

    public static final String ACTION_RESTART = StringDecoder.decode(new byte[]{}, new byte[]{});

    public static final String ACTION_REMOVE = StringDecoder.decode(new byte[]{}, new byte[]{});

    // marks the broadcast with NO_VALUE, so this receiver ignores it
    public static void sendWithValue(Context context, VSDownloadFileBean bean, String action) {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_BEAN, bean);
        intent.putExtra(EXTRA_ACTION, action);
        intent.putExtra(EXTRA_VALUE, NO_VALUE);
        intent.setAction(DownloadReceiver.class.getName());
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    /**
     * Each call registers a fresh receiver and keeps no reference to it, so calling this twice
     * makes each broadcast get handled twice.
     */
    public static void register(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(DownloadReceiver.class.getName());
        DownloadReceiver receiver = new DownloadReceiver();
        // RECEIVER_NOT_EXPORTED exists from API 33 and stops other apps from sending to this
        // receiver; earlier versions use the two-argument overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    /**
     * EXTRA_VALUE is left unset here, so onReceive reads null. NO_VALUE.equals(null) is then
     * false, and the command reaches DownloadManager.
     */
    public static void sendAction(Context context, VSDownloadFileBean bean, String value) {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_BEAN, bean);
        intent.putExtra(EXTRA_ACTION, value);
        intent.setAction(DownloadReceiver.class.getName());
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getStringExtra(EXTRA_ACTION);
        VSDownloadFileBean bean = intent.getParcelableExtra(EXTRA_BEAN);
        // Without a bean no DownloadManager call has a target, so the broadcast is dropped before
        // any action is checked.
        if (bean == null) return;
        String stopAction = intent.getStringExtra(EXTRA_VALUE);
        // Each branch checks the NO_VALUE marker first; an action that matches none of the
        // branches falls through with no effect.
        if (ACTION_START.equals(action)) {
            if (NO_VALUE.equals(stopAction))
                return;
            DownloadManager.getInstance().start(bean);
        } else if (ACTION_PAUSE.equals(action)) {
            if (NO_VALUE.equals(stopAction))
                return;
            DownloadManager.getInstance().pause(bean);
        } else if (ACTION_CANCEL.equals(action)) {
            if (NO_VALUE.equals(stopAction))
                return;
            DownloadManager.getInstance().cancel(bean);
        } else if (ACTION_DELETE.equals(action)) {
            if (NO_VALUE.equals(stopAction))
                return;
            DownloadManager.getInstance().delete(bean);
        } else if (ACTION_STOP.equals(action)) {
            if (NO_VALUE.equals(stopAction))
                return;
            DownloadManager.getInstance().stop(bean, "");
        } else if (ACTION_RETRY.equals(action)) {
            if (NO_VALUE.equals(stopAction))
                return;
            DownloadManager.getInstance().retry(bean);
        } else if (ACTION_RESTART.equals(action)) {
            if (NO_VALUE.equals(stopAction))
                return;
            DownloadManager.getInstance().restart(bean);
        }

    }
}
