/*
 * Builds the absolute path of a fixed-name file inside the app's private internal files directory
 * for the given context, returned by getDataFilePath.
 */
package app.storage;

import android.content.Context;

import java.io.File;

import app.core.common.StringDecoder;

public abstract class AppFilePaths {
    private static final String FILE_NAME =
            StringDecoder.decode(new byte[]{}, new byte[]{});
    public static final String CLASS_NAME = AppFilePaths.class.getName();

    public static final String getDataFilePath(Context context) {
        final File file = new File(context.getFilesDir(), FILE_NAME);
        return file.getAbsolutePath();
    }
}
