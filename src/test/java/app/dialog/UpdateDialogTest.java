/*
 * Builds an UpdateDialog through newDialog, shows it with DialogManager and checks the four texts
 * set on it, then clicks its buttons. The negative button dismisses without calling the listener.
 * On a fresh dialog, the positive button dismisses and calls the listener once. text reads one
 * TextView of the dialog by id.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.ralrivia.danke.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import app.manager.DialogManager;

@RunWith(RobolectricTestRunner.class)
public class UpdateDialogTest {

    @Test
    public void showsItsTextsCancelDismissesAndConfirmRunsTheListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-element array lets the anonymous listener change the count through a final
        // reference the test can still read.
        final int[] confirmed = {0};
        UpdateDialog dialog = newDialog(activity, confirmed);
        DialogManager.getInstance().showDialog(activity, dialog);

        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.dlg_update_title), text(dialog, R.id.dialog_update_title));
        assertEquals("新功能", text(dialog, R.id.dialog_update_message));
        assertEquals(activity.getString(R.string.dlg_cancel), text(dialog, R.id.dialog_update_negative));
        assertEquals(activity.getString(R.string.dlg_goto_update), text(dialog, R.id.dialog_update_positive));

        dialog.findViewById(R.id.dialog_update_negative).performClick();
        // Runs pending main-looper tasks before isShowing and the count are checked.
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        assertEquals(0, confirmed[0]);

        // The dismissed dialog is not reused; a new one is built and shown for the positive-button
        // case, and the shared counter must go from 0 to 1.
        dialog = newDialog(activity, confirmed);
        DialogManager.getInstance().showDialog(activity, dialog);
        dialog.findViewById(R.id.dialog_update_positive).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        assertEquals(1, confirmed[0]);
    }

    private static UpdateDialog newDialog(Activity activity, final int[] confirmed) {
        UpdateDialog dialog = new UpdateDialog(activity);
        dialog.setTitle(R.string.dlg_update_title);
        dialog.setMessage("新功能");
        dialog.setNegativeButton(R.string.dlg_cancel);
        dialog.setPositiveButton(R.string.dlg_goto_update);
        dialog.setPositiveClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmed[0]++;
            }
        });
        return dialog;
    }

    /**
     * The view is cast to TextView, so each id passed must name a TextView inside the dialog's
     * layout.
     */
    private static String text(UpdateDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
