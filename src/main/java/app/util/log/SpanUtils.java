/*
 * Small helpers for applying a span to text and checking a context before use.
 */
package app.util.log;

import android.app.Activity;
import android.content.Context;
import android.text.Spannable;
import android.text.Spanned;

public class SpanUtils {

    public static void setSpan(Spannable text, Object span, int start, int end) {
        // SPAN_EXCLUSIVE_EXCLUSIVE: text inserted at either end of the range does not take on the
        // span.
        text.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    // A context is usable unless missing or an activity on its way out
    public static boolean isValid(Context context) {
        if (context == null) {
            return false;
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return !activity.isFinishing() && !activity.isDestroyed();
        }
        return true;
    }
}
