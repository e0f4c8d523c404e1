/*
 * Opens an app-specific settings screen by building a fixed list of explicit intents and launching
 * the one PermissionHelper chooses from them. startAutoStartSettings calls buildAutoStartIntents,
 * hands the whole list to PermissionHelper.findResolvableIntent, and starts the returned intent
 * for a result, so the activity's onActivityResult later receives requestCode. No state is kept
 * between calls, and every launch rebuilds the list. isAutoStartSupported and canResolveIntent are
 * separate checks that the launch path does not call.
 */
package app.autostart.settings;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.RequiresApi;

import java.util.ArrayList;
import java.util.List;

import app.core.common.StringDecoder;
import app.permission.util.PermissionHelper;

public class AutoStartLauncher {

    // Candidate settings screens; some carry the caller's package name as an extra
    private static List<Intent> buildAutoStartIntents(Context context) {
        // Eleven intents are added in a fixed order. Each names its component through
        // setClassName, with package and class strings from StringDecoder.decode, so none relies
        // on an action or category to be matched.
        List<Intent> result = new ArrayList<>();
        
        Intent firstIntent = new Intent();
        firstIntent.setClassName(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}));
        result.add(firstIntent);

        Intent secondIntent = new Intent();
        // The extra's key comes from StringDecoder.decode and its value is
        // context.getPackageName(), which gives the target screen the calling app's package. Only
        // the second, seventh and eighth intents carry it.
        secondIntent.putExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), context.getPackageName());
        secondIntent.setClassName(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}));
        result.add(secondIntent);

        Intent thirdIntent = new Intent();
        thirdIntent.setClassName(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}));
        result.add(thirdIntent);

        Intent fourthIntent = new Intent();
        fourthIntent.setClassName(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}));
        result.add(fourthIntent);

        Intent fifthIntent = new Intent();
        fifthIntent.setClassName(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}));
        result.add(fifthIntent);

        Intent sixthIntent = new Intent();
        sixthIntent.setClassName(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}));
        result.add(sixthIntent);

        Intent seventhIntent = new Intent();
        seventhIntent.putExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), context.getPackageName());
        seventhIntent.setClassName(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}));
        result.add(seventhIntent);

        Intent eighthIntent = new Intent();
        eighthIntent.putExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), context.getPackageName());
        eighthIntent.setClassName(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}));
        result.add(eighthIntent);

        Intent ninthIntent = new Intent();
        ninthIntent.setClassName(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}));
        result.add(ninthIntent);

        Intent tenthIntent = new Intent();
        tenthIntent.setClassName(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}));
        result.add(tenthIntent);

        Intent eleventhIntent = new Intent();
        eleventhIntent.setClassName(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}));
        result.add(eleventhIntent);

        return result;
    }

    /**
     * Marked for API 19 and up. The result is whatever PermissionHelper.isGranted returns for this
     * context; no intent lookup is done here.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public static boolean isAutoStartSupported(Context context) {
        return PermissionHelper.isGranted(context);
    }

    public static void startAutoStartSettings(Activity activity, int requestCode) throws ActivityNotFoundException {
        List<Intent> intents = buildAutoStartIntents(activity);
        
        // All eleven candidates are passed in. A null result means none was chosen, and the method
        // then returns without launching anything.
        Intent resolved = PermissionHelper.findResolvableIntent(activity, intents);
        if (resolved != null) {
            try {
                // Any exception thrown by the launch, including ActivityNotFoundException, is
                // caught and printed here, so it never reaches the caller from this call.
                activity.startActivityForResult(resolved, requestCode);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    private static boolean canResolveIntent(Context context, Intent intent) {
        // MATCH_DEFAULT_ONLY limits the query to activities that accept the default category. A
        // list size above zero means at least one such activity matches the intent.
        return context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
    }
}
