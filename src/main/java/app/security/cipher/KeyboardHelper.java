/*
 * Holds one InputMethodManager, fetched from the application context when the singleton is built,
 * and uses it to show, hide or toggle the soft keyboard for a view or an activity window. Every
 * method catches its failure and only prints the stack trace, so callers never see an exception
 * and get no signal that the call failed. The Activity variants use the decor view's window token,
 * so they need no focused view. releaseInputManagerFields sets three internal fields of the same
 * manager to null by reflection.
 */
package app.security.cipher;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import app.core.common.StringDecoder;

import com.ralrivia.cctool.app.App;

import java.lang.reflect.Field;

public class KeyboardHelper {
    /**
     * Created eagerly when the class loads, so App.getAppInstance() must already return a context
     * at that moment.
     */
    public static final KeyboardHelper instance = new KeyboardHelper();
    private InputMethodManager inputMethodManager = null;

    private KeyboardHelper() {
        // The service name is a decoded string; if the lookup returns null, every later call
        // throws a NullPointerException that the catch blocks swallow.
        this.inputMethodManager = (InputMethodManager)App.getAppInstance().getSystemService(StringDecoder
                .decode(new byte[]{}, new byte[]{}));
    }

    public void showKeyboardForced(View v) {
        try {
            // SHOW_FORCED asks for the keyboard to stay up until it is hidden explicitly.
            this.inputMethodManager.showSoftInput(v, InputMethodManager.SHOW_FORCED);
        } catch (Exception x) {
            x.printStackTrace();
        }
    }

    public void showKeyboard(View v) {
        try {
            // SHOW_IMPLICIT is a weaker request that the system may decline.
            this.inputMethodManager.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
        } catch (Exception x) {
            x.printStackTrace();
        }
    }

    public void hideKeyboard(View v) {
        try {
            // The view must be attached to a window; a detached view has a null token.
            this.inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        } catch (Exception x) {
            x.printStackTrace();
        }
    }

    public void toggleKeyboard(Activity activity) {
        try {
            // With HIDE_NOT_ALWAYS, toggling does not hide a keyboard that was shown with
            // SHOW_FORCED.
            this.inputMethodManager.toggleSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0, InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception x) {
            x.printStackTrace();
        }
    }

    // Clears three private fields of the input method manager through reflection
    public void releaseInputManagerFields() {
        try {
            // All three lookups run before anything is cleared, so if any name is absent from the
            // manager's runtime class, the exception stops the method and none of the fields is
            // changed.
            Field firstField = this.inputMethodManager.getClass().getDeclaredField(StringDecoder
                    .decode(new byte[]{}, new byte[]{}));
            Field secondField = this.inputMethodManager.getClass().getDeclaredField(StringDecoder
                    .decode(new byte[]{}, new byte[]{}));
            Field thirdField = this.inputMethodManager.getClass().getDeclaredField(StringDecoder
                    .decode(new byte[]{}, new byte[]{}));
            if (!firstField.isAccessible()) {
                firstField.setAccessible(true);
            }
            // Each field is written only when it currently holds a value; catching Throwable also
            // covers access and security errors from reflection.
            if (firstField.get(this.inputMethodManager) != null) {
                firstField.set(this.inputMethodManager, null);
            }
            if (!secondField.isAccessible()) {
                secondField.setAccessible(true);
            }
            if (secondField.get(this.inputMethodManager) != null) {
                secondField.set(this.inputMethodManager, null);
            }
            if (!thirdField.isAccessible()) {
                thirdField.setAccessible(true);
            }
            if (thirdField.get(this.inputMethodManager) != null) {
                thirdField.set(this.inputMethodManager, null);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public void hideKeyboardFromActivity(Activity activity) {
        try {
            this.inputMethodManager.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
        } catch (Exception x) {
            x.printStackTrace();
        }
    }
}
