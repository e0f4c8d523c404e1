/*
 * Update prompt with a title, a message and two buttons. The cancel button cancels the dialog. The
 * confirm button first runs the optional listener set by setPositiveClickListener and then
 * dismisses the dialog. The setters write straight into the dialog's own text views.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.ralrivia.danke.R;

/**
 * Asks whether to fetch a new version: title, message, a cancel and a confirm button.
 */
public class UpdateDialog extends Dialog {

    private final TextView titleView;
    private final TextView messageView;
    private final TextView negativeButton;
    private final TextView positiveButton;
    private View.OnClickListener positiveClickListener;

    public UpdateDialog(Context context) {
        super(context);
        // The no-title feature has to be requested before setContentView; Android rejects window
        // features once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_update);
        titleView = (TextView) findViewById(R.id.dialog_update_title);
        messageView = (TextView) findViewById(R.id.dialog_update_message);
        negativeButton = (TextView) findViewById(R.id.dialog_update_negative);
        positiveButton = (TextView) findViewById(R.id.dialog_update_positive);
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel(), unlike dismiss(), also fires any cancel listener set on the dialog.
                cancel();
            }
        });
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is optional; without one, the confirm button only closes the
                // dialog.
                if (positiveClickListener != null) {
                    positiveClickListener.onClick(v);
                }
                dismiss();
            }
        });
    }

    /**
     * The window title is turned off, so the title resource goes into the layout's own title view.
     */
    @Override
    public void setTitle(int titleId) {
        titleView.setText(titleId);
    }

    public void setMessage(CharSequence message) {
        messageView.setText(message);
    }

    public void setNegativeButton(int textId) {
        negativeButton.setText(textId);
    }

    public void setPositiveButton(int textId) {
        positiveButton.setText(textId);
    }

    public void setPositiveClickListener(View.OnClickListener listener) {
        this.positiveClickListener = listener;
    }
}
