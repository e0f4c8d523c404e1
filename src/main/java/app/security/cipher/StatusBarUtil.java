/*
 * Switches an Activity's status bar between dark and light icons and sets translucent, transparent
 * or immersive window layouts. setDarkMode, setStatusBarDarkMode and clearDarkMode choose a route
 * and hand it to setStatusBarMode, which dispatches on a TYPE_ code. On Android M and above the
 * route is the platform API; otherwise it is one of two reflection routes, picked by the RomUtils
 * checks. A lazily built singleton reads the status bar height once, when it is constructed, and
 * exposes it through getStatusBarHeight. Most reflection failures are caught and ignored, or
 * turned into default values, rather than thrown.
 */
package app.security.cipher;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.ralrivia.cctool.app.App;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import app.core.common.StringDecoder;

public class StatusBarUtil {
    /**
     * Dispatch codes for setStatusBarMode; any other value makes it do nothing.
     */
    public static final int TYPE_FLYME = 1;
    public static final int TYPE_M = 2;
    public static final int TYPE_MIUI = 0;
    /**
     * volatile is required by the double-checked locking in getInstance, so another thread never
     * sees a half-built instance.
     */
    private static volatile StatusBarUtil instance;
    /**
     * Stays 0 when every lookup in initStatusBarHeight fails.
     */
    private int statusBarHeight = 0;

    private StatusBarUtil() {
        // The last fallback in initStatusBarHeight, the visible frame, only runs if this context
        // is an Activity.
        initStatusBarHeight(App.getAppInstance());
    }

    public static void setDarkMode(Activity activity) {
        // Always passes true, so this can only turn dark icons on, never off.
        setStatusBarDarkMode(activity, true);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setTranslucentFlag(Activity activity, boolean on, boolean hideNav) {
        Window window = activity.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        try {
            if (on) {
                layoutParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            } else {
                layoutParams.flags &= ~WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            }
            if (hideNav) {
                layoutParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
            }
            // Flags edited on the params take effect only once the params are set back on the
            // window.
            window.setAttributes(layoutParams);
        } catch (Exception e) {
        }
    }

    /**
     * getIdentifier returns 0 when nothing matches, and getDimensionPixelSize(0) throws
     * Resources.NotFoundException, which the catch turns into a height of 0.
     */
    public static final int getResourceStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        try {
            return resources.getDimensionPixelSize(resources.getIdentifier(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{})));
        } catch (Exception e) {
            return 0;
        }
    }

    public static void clearDarkMode(Activity activity) {
        // Same priority order as setStatusBarDarkMode but passes false; a pre-M device matching
        // neither RomUtils check is left untouched.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            setStatusBarMode(activity, TYPE_M, false);
        } else if (RomUtils.isRomFirst()) {
            setStatusBarMode(activity, TYPE_MIUI, false);
        } else if (RomUtils.isRomLegacy()) {
            setStatusBarMode(activity, TYPE_FLYME, false);
        }
    }

    public static void setFlymeDarkMode(Activity activity, boolean dark) {
        try {
            Window window = activity.getWindow();
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            // One field is read statically (getInt(null)) and the other per instance, so the first
            // must be static or the catch swallows the failure.
            Field darkFlagField = WindowManager.LayoutParams.class.getDeclaredField(StringDecoder.decode(new byte[]{}, new byte[]{}));
            Field flagsField = WindowManager.LayoutParams.class.getDeclaredField(StringDecoder.decode(new byte[]{}, new byte[]{}));
            darkFlagField.setAccessible(true);
            flagsField.setAccessible(true);
            int darkFlag = darkFlagField.getInt(null);
            int flags = flagsField.getInt(layoutParams);
            // Example: flags 0b1100 and darkFlag 0b1000 give 0b1100 when dark and 0b0100 when
            // light; other bits are preserved either way.
            flagsField.setInt(layoutParams, dark ? flags | darkFlag : (~darkFlag) & flags);
            window.setAttributes(layoutParams);
        } catch (Exception e) {
        }
    }

    public static StatusBarUtil getInstance() {
        // The outer check skips the lock once the instance exists; the inner check stops two
        // racing threads from each building one.
        if (instance == null) {
            synchronized (StatusBarUtil.class) {
                if (instance == null) {
                    instance = new StatusBarUtil();
                }
            }
        }
        return instance;
    }

    public static void setMiuiDarkMode(Activity activity, boolean dark) {
        try {
            Window window = activity.getWindow();
            Class windowClass = activity.getWindow().getClass();
            Class<?> flagClass = Class.forName(StringDecoder.decode(new byte[]{}, new byte[]{}));
            // For a static field, the object passed to getInt is ignored.
            int darkFlag = flagClass.getField(StringDecoder.decode(new byte[]{}, new byte[]{})).getInt(flagClass);
            // The two-int method is looked up on the window's runtime class, so it exists only
            // where that class declares it publicly.
            Method method = windowClass.getMethod(StringDecoder.decode(new byte[]{}, new byte[]{}), new Class[]{Integer.TYPE, Integer.TYPE});
            if (dark) {
                // The first argument is darkFlag when dark and 0 when light, while the second is
                // darkFlag both times, so only that bit is affected.
                method.invoke(window, new Object[]{Integer.valueOf(darkFlag), Integer.valueOf(darkFlag)});
            } else {
                method.invoke(window, new Object[]{0, Integer.valueOf(darkFlag)});
            }
        } catch (Exception e) {
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void setTransparentStatusBar(Activity activity, boolean hideNav) {
        Window window = activity.getWindow();
        try {
            // setStatusBarColor has no visible effect while FLAG_TRANSLUCENT_STATUS is set, so it
            // is cleared first.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // Both variants keep the light status bar and full-screen layout; the first also hides navigation
            if (hideNav) {
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_IMMERSIVE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            } else {
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }
            // Guarded because layoutInDisplayCutoutMode exists only from Android P.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                window.getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            }
            // The window must draw system bar backgrounds for the transparent status bar color to
            // apply.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } catch (Exception e) {
        }
    }

    /**
     * Equivalent to a switch: 0 goes to setMiuiDarkMode, 1 to setFlymeDarkMode, 2 to
     * setAndroidMDarkMode, and anything else does nothing.
     */
    public static void setStatusBarMode(Activity activity, int type, boolean fontDark) {
        if (type != TYPE_MIUI) {
            if (type != TYPE_FLYME) {
                if (type == TYPE_M) {
                    setAndroidMDarkMode(activity, fontDark);
                }
            } else {
                setFlymeDarkMode(activity, fontDark);
            }
        } else {
            setMiuiDarkMode(activity, fontDark);
        }
    }

    public static boolean hasNavigationBar(Context context) {
        boolean hasNavBar;
        Resources resources = context.getResources();
        int identifier = resources.getIdentifier(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}));
        // An identifier of 0 means the resource was not found, so the default is false.
        if (identifier > 0) {
            hasNavBar = resources.getBoolean(identifier);
        } else {
            hasNavBar = false;
        }
        // A reflected string value may override the resource setting
        try {
            Class<?> cls = Class.forName(StringDecoder.decode(new byte[]{}, new byte[]{}));
            String str = (String) cls.getMethod(StringDecoder.decode(new byte[]{}, new byte[]{}), new Class[]{String.class}).invoke(cls, new Object[]{StringDecoder.decode(new byte[]{}, new byte[]{})});
            if (StringDecoder.decode(new byte[]{}, new byte[]{}).equals(str)) {
                return false;
            }
            if (StringDecoder.decode(new byte[]{}, new byte[]{}).equals(str)) {
                return true;
            }
            // Any other string, including null (equals(null) is false), keeps the resource result.
            return hasNavBar;
        } catch (Exception e) {
            // A reflection failure also falls back to the resource result.
            return hasNavBar;
        }
    }

    public static void setAndroidMDarkMode(Activity activity, boolean fontDark) {
        // Below M this does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (fontDark) {
                // Replaces the whole visibility mask rather than OR-ing into it, so flags such as
                // hide-navigation set earlier are dropped.
                activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            } else {
                // 0 clears every system UI flag, not only the light-status-bar one.
                activity.getWindow().getDecorView().setSystemUiVisibility(0);
            }
        }
    }

    public static void setStatusBarDarkMode(Activity activity, boolean fontIconDark) {
        // Only true acts; false returns without touching the window.
        if (fontIconDark) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                setStatusBarMode(activity, TYPE_M, true);
            } else if (RomUtils.isRomFirst()) {
                setStatusBarMode(activity, TYPE_MIUI, true);
            } else if (RomUtils.isRomLegacy()) {
                setStatusBarMode(activity, TYPE_FLYME, true);
            }
        }
    }

    /**
     * Both branches need KitKat and keep sticky immersive, fullscreen layout and stable layout;
     * enable additionally hides the status and navigation bars.
     */
    public void setImmersiveMode(Activity activity, boolean enable) {
        Window window = activity.getWindow();
        if (!enable) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }

    public int getStatusBarHeight() {
        return this.statusBarHeight;
    }

    /**
     * Lollipop and above get a fully transparent bar, KitKat a translucent flag, and older
     * versions nothing.
     */
    public void setTranslucentStatus(Activity activity, boolean hideNav) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setTransparentStatusBar(activity, hideNav);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentFlag(activity, true, hideNav);
        }
        setStatusBarDarkMode(activity, false);
    }

    /**
     * Tries three sources in order: a dimension id read by reflection, the resource identifier,
     * then the top of the visible frame.
     */
    public void initStatusBarHeight(Context context) {
        try {
            Class<?> cls = Class.forName(StringDecoder.decode(new byte[]{}, new byte[]{}));
            // newInstance needs an accessible no-argument constructor; without one it throws and
            // the fallbacks run.
            int i = cls.getField(StringDecoder.decode(new byte[]{}, new byte[]{})).getInt(cls.newInstance());
            this.statusBarHeight = context.getResources().getDimensionPixelSize(i);
        } catch (Exception e) {
            // Fall back to the resource lookup, then to the top of the visible frame
            int identifier = context.getResources().getIdentifier(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}));
            if (identifier > 0) {
                this.statusBarHeight = context.getResources().getDimensionPixelSize(identifier);
            }
            // rect.top can still be 0 before the window is laid out, leaving the height at 0.
            if (this.statusBarHeight == 0 && (context instanceof Activity)) {
                Rect rect = new Rect();
                ((Activity) context).getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                this.statusBarHeight = rect.top;
            }
        }
    }
}
