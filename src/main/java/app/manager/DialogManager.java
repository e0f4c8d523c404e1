package app.manager;

import android.app.Activity;
import android.app.Dialog;

public class DialogManager {

    private static volatile DialogManager instance;

    public static DialogManager getInstance() {
        if (instance == null) {
            synchronized (DialogManager.class) {
                if (instance == null) {
                    instance = new DialogManager();
                }
            }
        }
        return instance;
    }

    // A dialog needs a live window: nothing is shown over a finishing activity
    public void showDialog(Activity activity, Dialog dialog) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        dialog.show();
    }
}
