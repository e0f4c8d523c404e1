/*
 * Starts screens by routing launches through one of two host activities: prepareIntent points an
 * intent that has no explicit component at TransparentActivity or BaseActivity according to its
 * EXTRA_TYPE extra, then records the requested class name and a title as extras. The public launch
 * helpers only fill in defaults, such as an empty title or a fresh Intent, and funnel into
 * startActivityWithIntent, which ends in startIntent, or into startActivityForResultWithIntent.
 * putListenerExtra and getListenerBinder pass a callback binder through the same intents, and two
 * finish helpers return RESULT_OK to the caller.
 */
package app.navigation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;

import androidx.core.app.BundleCompat;

import com.ralrivia.cctool.activity.BaseActivity;
import com.ralrivia.cctool.activity.TransparentActivity;

import com.ralrivia.cctool.app.App;
import app.core.common.StringDecoder;

public class IntentLauncher {
    /**
     * prepareIntent reads these from the EXTRA_TYPE extra, and only TYPE_TRANSPARENT changes the
     * host, so TYPE_STANDARD, the absent default 0 and any other number all select BaseActivity.
     */
    public static final int TYPE_TRANSPARENT = 1;
    public static final int TYPE_STANDARD = 2;

    public static final String UNUSED_KEY_01 =
            StringDecoder.decode(new byte[]{}, new byte[]{});
    public static final String UNUSED_KEY_02 =
            StringDecoder.decode(new byte[]{}, new byte[]{});
    /**
     * Holds the fully qualified name from Class.getName() of the requested class, written by
     * prepareIntent on every launch.
     */
    public static final String EXTRA_CLASS_NAME =
            StringDecoder.decode(new byte[]{}, new byte[]{});
    public static final String EXTRA_TITLE =
            StringDecoder.decode(new byte[]{}, new byte[]{});
    public static final String UNUSED_KEY_03 =
            StringDecoder.decode(new byte[]{}, new byte[]{});
    public static final String UNUSED_KEY_04 =
            StringDecoder.decode(new byte[]{}, new byte[]{});
    public static final String UNUSED_KEY_05 =
            StringDecoder.decode(new byte[]{}, new byte[]{});

    /**
     * Callers set this int on the intent before launching, and prepareIntent reads it with a
     * default of 0 when it is absent.
     */
    public static final String EXTRA_TYPE =
            StringDecoder.decode(new byte[]{}, new byte[]{});

    public static final String UNUSED_KEY_06 =
            StringDecoder.decode(new byte[]{}, new byte[]{});
    public static final String UNUSED_KEY_25 =
            StringDecoder.decode(new byte[]{}, new byte[]{});
    public static final String UNUSED_KEY_07 =
            StringDecoder.decode(new byte[]{}, new byte[]{});
    public static final String UNUSED_KEY_08 =
            StringDecoder.decode(new byte[]{}, new byte[]{});
    public static final String UNUSED_KEY_09 =
            StringDecoder.decode(new byte[]{}, new byte[]{});
    public static final String UNUSED_KEY_10 =
            StringDecoder.decode(new byte[]{}, new byte[]{});
    public static final String UNUSED_KEY_11 =
            StringDecoder.decode(new byte[]{}, new byte[]{});
    /**
     * putListenerExtra stores the callback binder under this key and getListenerBinder reads it
     * back, so both must use the same key.
     */
    public static final String EXTRA_LISTENER =
            StringDecoder.decode(new byte[]{}, new byte[]{});
    public static final String UNUSED_KEY_12 =
            StringDecoder.decode(new byte[]{}, new byte[]{});
    public static final String UNUSED_KEY_13 =
            StringDecoder.decode(new byte[]{}, new byte[]{});
    public static final String UNUSED_KEY_14 =
            StringDecoder.decode(new byte[]{}, new byte[]{});
    public static final String UNUSED_KEY_15 =
            StringDecoder.decode(new byte[]{}, new byte[]{});
    public static final String UNUSED_KEY_16 =
            StringDecoder.decode(new byte[]{}, new byte[]{});
    public static final String UNUSED_KEY_17 =
            StringDecoder.decode(new byte[]{}, new byte[]{});
    public static final String UNUSED_KEY_18 =
            StringDecoder.decode(new byte[]{}, new byte[]{});
    public static final String UNUSED_KEY_19 =
            StringDecoder.decode(new byte[]{}, new byte[]{});
    public static final String UNUSED_KEY_20 =
            StringDecoder.decode(new byte[]{}, new byte[]{});
    public static final String UNUSED_KEY_21 =
            StringDecoder.decode(new byte[]{}, new byte[]{});
    public static final String UNUSED_KEY_22 =
            StringDecoder.decode(new byte[]{}, new byte[]{});
    public static final String UNUSED_KEY_23 =
            StringDecoder.decode(new byte[]{}, new byte[]{});
    public static final String UNUSED_KEY_24 =
            StringDecoder.decode(new byte[]{}, new byte[]{});
    private static final String TAG = IntentLauncher.class.getSimpleName();

    /**
     * Prepares the intent in place and starts it through startIntent, dropping startIntent's
     * boolean result, so a failed launch shows only as a printed stack trace.
     */
    public static void startActivityWithIntent(Context context, Class cls, String title, String subtitle, Intent intent) {
        prepareIntent(context, intent, cls, title);
        startIntent(context, intent);
    }

    public static void startActivityForResultWithTitle(Activity activity, Class cls, String title, int requestCode) {
        startActivityForResultWithIntent(activity, cls, title, new Intent(), requestCode);
    }

    public static void launchActivity(Context context, Class activityClass) {
        launchActivityWithTitle(context, activityClass, "");
    }

    public static void startActivityForResult(Activity activity, Class activityClass, int requestCode) {
        startActivityForResultWithIntent(activity, activityClass, "", new Intent(), requestCode);
    }

    public static void launchActivityWithTitle(Context context, Class activityClass, String title) {
        // Passes the one title as both the title and the subtitle.
        launchActivityWithSubtitle(context, activityClass, title, title);
    }

    public static void finishWithResult(Activity activity, Intent resultIntent) {
        // The result has to be set before finish() for the calling activity to receive it in
        // onActivityResult.
        activity.setResult(Activity.RESULT_OK, resultIntent);
        activity.finish();
    }

    public static void launchActivityWithSubtitle(Context context, Class activityClass, String title, String subtitle) {
        startActivityWithIntent(context, activityClass, title, subtitle, new Intent());
    }

    /**
     * Unlike startIntent, this path has no try/catch and no null-context fallback, so a launch
     * failure throws to the caller.
     */
    public static void startActivityForResultWithIntent(Activity activity, Class activityClass, String title, Intent intent, int requestCode) {
        prepareIntent(activity, intent, activityClass, title);
        activity.startActivityForResult(intent, requestCode);
    }

    public static boolean startIntent(Context context, Intent intent) {
        try {
            if (context == null) {
                // When no context is given, the application instance from App.getAppInstance() is
                // used instead.
                context = App.getAppInstance();
            }

            if (context instanceof Activity) {
                context.startActivity(intent);
            } else {
                // Starting an activity from a non-Activity context requires
                // FLAG_ACTIVITY_NEW_TASK, and without it Android throws from startActivity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static void putListenerExtra(Intent intent, IInterface listener) {
        if (listener != null) {
            Bundle bundle = new Bundle();
            // Intent has no direct binder extra, so the binder goes into a Bundle through
            // BundleCompat and that bundle's entries are merged into the intent, while a null
            // listener leaves the intent unchanged.
            BundleCompat.putBinder(bundle, EXTRA_LISTENER, listener.asBinder());
            intent.putExtras(bundle);
        }
    }

    public static String getStringResource(Context context, int resId) {
        return context.getResources().getString(resId);
    }

    public static void finishOk(Activity activity) {
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }

    public static void launchWithIntent(Context context, Class activityClass, Intent intent) {
        launchWithTitleAndIntent(context, activityClass, "", intent);
    }

    private static void prepareIntent(Context context, Intent intent, Class activityClass, String title) {
        // A component the caller already set is kept, and only unset intents get a host. For
        // example, an intent with EXTRA_TYPE 1 and no component goes to TransparentActivity, and
        // one with no EXTRA_TYPE reads the default 0 and goes to BaseActivity.
        if (intent.getComponent() == null) {
            if (intent.getIntExtra(EXTRA_TYPE, 0) == TYPE_TRANSPARENT) {
                intent.setClass(context, TransparentActivity.class);
            } else {
                intent.setClass(context, BaseActivity.class);
            }
        }

        // These overwrite any same-named extras the caller put on the intent, so the class and
        // title arguments take precedence.
        intent.putExtra(EXTRA_CLASS_NAME, activityClass.getName());
        intent.putExtra(EXTRA_TITLE, title);
    }

    public static void launchWithTitleAndIntent(Context context, Class activityClass, String title, Intent intent) {
        startActivityWithIntent(context, activityClass, title, title, intent);
    }

    /**
     * Expects the extras of an intent built with putListenerExtra and returns the raw binder,
     * which the caller converts back to its listener interface.
     */
    public static IBinder getListenerBinder(Bundle bundle) {
        return BundleCompat.getBinder(bundle, EXTRA_LISTENER);
    }
}
