/*
 * Serves as a common activity base that hosts one BaseFragment and passes back presses, activity
 * results, permission results and new intents to it first. onCreate finishes when there is no
 * intent, may clear the stored orientation on API 26, applies a translucent status bar and calls
 * onPreCreate before super.onCreate. It then creates a Handler and, when the extras name a
 * fragment class, builds that fragment and shows it. onPause and onResume log, notify
 * ActivityTracker, bind the event bus and update lifecycleState; the Handler is released in
 * onDestroy.
 */
package com.ralrivia.cctool.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.TintContextWrapper;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import app.core.common.StringDecoder;
import app.core.common.event.EventType;
import app.core.common.fragment.base.BaseFragment;
import app.core.common.model.lifecycle.LifecycleState;
import app.security.cipher.KeyboardHelper;
import app.security.cipher.StatusBarUtil;
import app.core.common.ui.tracker.ActivityTracker;
import app.core.common.util.EventBus;
import app.util.log.HandlerUtil;
import app.util.log.LogUtil;

public class BaseActivity extends AppCompatActivity {
    private static final String TAG = BaseActivity.class.getSimpleName();
    /**
     * Set in onCreate when the extras name a class, or by subclasses; while it is null, every
     * callback is handled by the activity alone.
     */
    public BaseFragment fragment;
    /**
     * Created in onCreate after super.onCreate, so it is null before that and in an activity
     * finished for lacking an intent.
     */
    public Handler handler;
    public Activity activity;
    /**
     * Starts at CREATED and moves to PAUSED and RESUMED; onResume checks it to tell a first resume
     * from a resume after a pause.
     */
    public LifecycleState lifecycleState = LifecycleState.CREATED;

    /**
     * Returns the handler of the BaseActivity behind the given context, or null.
     */
    public static Handler getHandler(Context context) {
        // Views built through AppCompat may hold a TintContextWrapper rather than the activity, so
        // it is unwrapped once before the type check.
        if (context instanceof TintContextWrapper) {
            context = ((TintContextWrapper) context).getBaseContext();
        }
        if (context instanceof BaseActivity) {
            return ((BaseActivity) context).handler;
        }
        return null;

    }

    /**
     * True on Android 8.0 (API 26) when the window style check passes.
     */
    private boolean needsOrientationWorkaround() {
        // The check short-circuits, so on any version other than API 26 the reflective style check
        // never runs.
        return Build.VERSION.SDK_INT == Build.VERSION_CODES.O && hasWindowStyleFlag();
    }

    /**
     * Resets the screen orientation stored in the activity's info via reflection.
     */
    private boolean clearScreenOrientation() {
        // Reads a private field declared on Activity, casts it to ActivityInfo and sets its
        // screenOrientation to unspecified; any exception, such as a missing field, is printed and
        // gives false.
        try {
            Field f = Activity.class.getDeclaredField(StringDecoder.decode(new byte[]{}, new byte[]{}));
            f.setAccessible(true);
            ActivityInfo o = (ActivityInfo) f.get(this);
            o.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
            f.setAccessible(false);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Loads an int array of styleable attributes from a class field, obtains them from the current
     * theme and passes the TypedArray to a static ActivityInfo method; its Boolean is the result,
     * and any reflection failure leaves false.
     */
    private boolean hasWindowStyleFlag() {
        boolean result = false;
        try {
            int[] styleableRes = (int[]) Class.forName(StringDecoder.decode(new byte[]{}, new byte[]{})).getField(StringDecoder.decode(new byte[]{}, new byte[]{})).get(null);
            final TypedArray ta = obtainStyledAttributes(styleableRes);
            Method m = ActivityInfo.class.getMethod(StringDecoder.decode(new byte[]{}, new byte[]{}), TypedArray.class);
            m.setAccessible(true);
            result = (Boolean) m.invoke(null, ta);
            m.setAccessible(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public BaseFragment getFragment() {
        return fragment;
    }

    /**
     * Override finish method
     */
    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Returns the intent's extras
     *
     * @param intent intent instance
     * @return Bundle
     */
    public Bundle getIntentExtras(Intent intent) {
        return intent.getExtras();
    }

    /**
     * An exception is printed and gives an empty string, while an absent extra still returns null
     * from getStringExtra.
     */
    public String getIntentStringExtra() {
        try {
            return getIntent().getStringExtra(StringDecoder.decode(new byte[]{}, new byte[]{}));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The fragment sees the result before the activity's own handling.
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // A fragment returning true consumes the press; otherwise the activity finishes rather
        // than calling super.onBackPressed.
        if (fragment != null) {
            if (fragment.onBackPressed()) {
                return;
            }
        }
        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        this.activity = this;
        Intent intent = getIntent();
        // With no intent the activity finishes at once and the rest of setup is skipped.
        if (intent == null) {
            finish();
            return;
        }
        // The outcome of the reflection is only logged; setup continues whether it worked or not.
        if (needsOrientationWorkaround()) {
            boolean result = clearScreenOrientation();
            LogUtil.logArgs(TAG, StringDecoder.decode(new byte[]{}, new byte[]{}), result);
        }
        Bundle b = getIntentExtras(intent);
        if (shouldSetTranslucentStatus()) {
            // Full screen comes from a boolean extra; missing extras or a missing key give false.
            boolean isFullScreen = b != null && b.getBoolean(StringDecoder.decode(new byte[]{}, new byte[]{}));
            StatusBarUtil.getInstance().setTranslucentStatus(activity, isFullScreen);
        }

        // Overrides receive the extras, possibly null, before super.onCreate runs.
        onPreCreate(b);
        super.onCreate(savedInstanceState);

        this.handler = new Handler();
        if (b != null) {
            String className = b.getString(StringDecoder.decode(new byte[]{}, new byte[]{}));
            // The same extras bundle becomes the fragment's arguments, and the fragment is added
            // to android.R.id.content, so no layout is needed.
            if (!TextUtils.isEmpty(className)) {
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragment = (BaseFragment) Fragment.instantiate(this, className, b);
                fragment.initFragment();
                fragmentTransaction.add(android.R.id.content, fragment);
                BaseFragment.commitTransaction(fragmentTransaction);
            }
        }
    }

    /**
     * Subclasses return false to skip the status bar call in onCreate.
     */
    public boolean shouldSetTranslucentStatus() {
        return true;
    }

    /**
     * Overridable hook called before super.onCreate
     *
     * @param b bundle
     */
    public void onPreCreate(Bundle b) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        HandlerUtil.release(handler);
    }

    /**
     * Hook called from onResume only when the previous state was PAUSED, not on the first resume
     * after creation.
     */
    public void onFragmentResumed() {
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The fragment is told about a new intent only when it carries extras.
        if (intent != null && intent.getExtras() != null) {
            if (fragment != null) {
                fragment.handleNewIntent(intent);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtil.logArgs(TAG, StringDecoder.decode(new byte[]{}, new byte[]{}), this);
        ActivityTracker.onActivityPaused(this);
        EventBus.getInstance().bindTarget(activity, EventType.class);
        KeyboardHelper.instance.hideKeyboardFromActivity(this);
        // Recording PAUSED is what lets the next onResume call onFragmentResumed.
        lifecycleState = LifecycleState.PAUSED;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (fragment != null) {
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.logArgs(TAG, StringDecoder.decode(new byte[]{}, new byte[]{}), this);
        ActivityTracker.onActivityResumed(this);
        EventBus.getInstance().bindTarget(activity, EventType.class);
        // Example: create then resume sees CREATED, so the hook is skipped; pause then resume sees
        // PAUSED and calls it.
        if (LifecycleState.PAUSED.equals(lifecycleState)) {
            onFragmentResumed();
        }
        lifecycleState = LifecycleState.RESUMED;
    }

    /**
     * The body is empty and super is not called, so nothing is written into outState.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        // On API 26 with the style flag set, orientation requests are logged and dropped instead
        // of reaching the framework.
        if (needsOrientationWorkaround()) {
            LogUtil.logArgs(TAG, StringDecoder.decode(new byte[]{}, new byte[]{}));
            return;
        }
        super.setRequestedOrientation(requestedOrientation);
    }

    /**
     * Always false here; subclasses may override it.
     */
    public boolean isFullScreen() {
        return false;
    }
}
