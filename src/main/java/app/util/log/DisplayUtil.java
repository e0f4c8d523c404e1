/*
 * Turns dp into pixels with the app's screen density, rounded to nearest: 10dp at density 2.75
 * gives 28.
 */
package app.util.log;

import com.ralrivia.cctool.app.App;

public class DisplayUtil {

    public static int dpToPx(float dp) {
        float density = App.getAppInstance().getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
}
