/*
 * Builds paths for files kept in one named folder inside the app's cache directory, and rewrites
 * token symbols into strings usable in such names. getCacheFile gets the folder from getCachePath,
 * which runs ensureDirectory on every call, so the folder exists (or is rebuilt from a plain file)
 * before its absolute path is returned. The file name is the package name and status joined by a
 * decoded separator, with fileSuffix appended. sanitizeName is separate and applies a fixed chain
 * of string replacements.
 */
package app.security.cipher;

import android.content.Context;

import app.core.common.StringDecoder;

import com.ralrivia.cctool.app.App;

import java.io.File;

public class CacheFiles {
    /**
     * Appended to every name that getCacheFile builds; decoded once, when the class loads.
     */
    public static final String   fileSuffix = StringDecoder.decode(new byte[]{},
            new byte[]{}
    );

    public static String getCachePath() {
        // The context comes from App.getAppInstance(), so the application instance must exist
        // before any path is requested.
        return ensureDirectory(App.getAppInstance(),
                StringDecoder.decode(new byte[]{}, new byte[]{})).getAbsolutePath();
    }

    public static File getCacheFile(String packageName, String status) {
        String filePath = getCachePath();
        String separator = StringDecoder.decode(new byte[]{},
                new byte[]{}
        );
        // For packageName "a.b" and status "done", the name is "a.b", the separator, "done" and
        // then fileSuffix; neither part is escaped.
        String filename = packageName + separator + status;
        return new File(filePath, filename + fileSuffix);
    }

    // Creates the folder inside the cache dir, replacing a plain file of the same name
    private static File ensureDirectory(Context ctx, String folderName) {
        File folder = new File(ctx.getCacheDir(), folderName);
        if (!folder.exists()) {
            // The boolean from mkdirs is not checked, so the File is returned whether or not
            // creation succeeded.
            folder.mkdirs();
        } else if (folder.isFile()) {
            // A plain file already at the folder path is deleted first, because mkdirs cannot
            // create a directory where a file exists.
            folder.delete();
            folder.mkdirs();
        }
        return folder;
    }

    public static String sanitizeName(String tokenSymbol) {
        // The replacements run in order, each on the previous result, so later pairs also see text
        // produced by earlier ones; a null argument throws NullPointerException here.
        tokenSymbol = tokenSymbol.replace(StringDecoder.decode(new byte[]{},
                new byte[]{}
        ), StringDecoder.decode(new byte[]{}, new byte[]{}));
        tokenSymbol = tokenSymbol.replace(StringDecoder.decode(new byte[]{},
                new byte[]{}
        ), StringDecoder.decode(new byte[]{}, new byte[]{}));
        tokenSymbol = tokenSymbol.replace(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}));
        tokenSymbol = tokenSymbol.replace(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}));
        tokenSymbol = tokenSymbol.replace(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}));
        tokenSymbol = tokenSymbol.replace(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}));
        tokenSymbol = tokenSymbol.replace(StringDecoder.decode(new byte[]{}, new byte[]{}),
                StringDecoder.decode(new byte[]{}, new byte[]{}));
        tokenSymbol = tokenSymbol.replace(StringDecoder.decode(new byte[]{}, new byte[]{}),
                StringDecoder.decode(new byte[]{}, new byte[]{}));
        tokenSymbol = tokenSymbol.replace(StringDecoder.decode(new byte[]{}, new byte[]{}),
                StringDecoder.decode(new byte[]{}, new byte[]{}));
        // Spaces are handled last, after every decoded pair has been applied.
        tokenSymbol = tokenSymbol.replace(" ",
                StringDecoder.decode(new byte[]{}, new byte[]{}));
        return tokenSymbol;
    }
}
