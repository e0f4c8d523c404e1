package app.security.cipher;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.ralrivia.danke.R;

import app.util.ToastHelper;

public class IntentHelper {

    // Puts text on the clipboard; showToast tells the user it was copied (callers with their own toast pass false)
    public static void copyToClipboard(Context context, String text, boolean showToast) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
        if (showToast) {
            ToastHelper.getInstance().showToast(context.getString(R.string.toast_tool_copied));
        }
    }
}
