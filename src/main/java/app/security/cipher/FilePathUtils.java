/*
 * Resolves Android content, file and document Uris into file-system paths, and copies the content
 * into a private cache folder when no path can be found. getPath is the entry point: it uses
 * getPathFromDocumentUri on KitKat and later, or getPathFromUri before that, and turns any failure
 * or null into an empty string. The document route chooses a branch by the Uri's authority or
 * scheme and asks the content resolver for a path column through getDataColumn. When that gives
 * nothing it falls back to copyUriToCache, which chains getDisplayName, getCacheDirectory,
 * createUniqueFile and copyUriToFile. Smaller helpers build shareable file Uris, read extensions
 * and delete files.
 */
package app.security.cipher;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import app.core.common.StringDecoder;

public class FilePathUtils {
    /**
     * Name of the subfolder under the app cache directory that getCacheDirectory creates and that
     * copied Uri contents are written into.
     */
    public static final String cacheDirName = StringDecoder.decode(new byte[]{}, new byte[]{});

    public FilePathUtils() {
    }

    /**
     * 根据Uri获取其图片路径
     *
     * @param context 上下文对象
     * @param uri     图片的Uri
     * @return 如果Uri对应的图片存在, 那么返回该图片的绝对路径, 否则返回null
     */
    public static String getPathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }

        // With no scheme the Uri is treated as a bare path; the two decoded schemes select either
        // the Uri's own path or a content resolver lookup, and any other scheme leaves the result
        // null.
        String filePath = null;
        String uriScheme = uri.getScheme();
        if (uriScheme == null) {
            filePath = uri.getPath();
        } else if (StringDecoder.decode(new byte[]{}, new byte[]{}).equals(uriScheme)) {
            // 这种scheme的Uri，我们可以直接通过其获取其Path从而得到图片的绝对路径
            filePath = uri.getPath();
        } else if (StringDecoder.decode(new byte[]{}, new byte[]{}).equals(uriScheme)) {
            // 对于这种scheme的Uri, 我们可以通过ContentProvider来获取该图片的绝对地址
            // 首先构造查询参数
            String[] filePathColumn = {};
            // 然后查询该图片
            Cursor cursor = context.getContentResolver().query(uri, filePathColumn, null, null, null);
            // A null cursor or an empty result leaves filePath null; a missing column gives index
            // -1, which is skipped rather than read.
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndex(StringDecoder.decode(new byte[]{}, new byte[]{}));
                    if (columnIndex > -1) {
                        filePath = cursor.getString(columnIndex);
                    }
                }
                cursor.close();
            }
        }
        return filePath;
    }

    /**
     * 判断外存是否可用
     *
     * @return true表示外存可用
     */
    public static boolean isExternalStorageMounted() {
        String externalStorageState = Environment.getExternalStorageState();
        return StringDecoder.decode(new byte[]{}, new byte[]{}).equals(externalStorageState);
    }


    public static Uri getFileUri(Context context, File imageFile) {
        // From Android N a FileProvider content Uri is built instead of a file Uri; the authority
        // is the package name plus a decoded suffix and must match a provider declared in the
        // manifest, or getUriForFile throws IllegalArgumentException.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            String authority = context.getApplicationContext().getPackageName() + StringDecoder.decode(new byte[]{}, new byte[]{});
            return FileProvider.getUriForFile(context, authority, imageFile);
        } else {
            return Uri.fromFile(imageFile);
        }
    }

    /**
     * 判断Uri是否来自外存的Document
     */
    public static boolean isExternalStorageDocument(Uri uri) {
        // Matches on authority only; a Uri without an authority gives null, which never equals the
        // decoded name.
        return StringDecoder.decode(new byte[]{}, new byte[]{}).equals(uri.getAuthority());
    }


    /**
     * Returns a path for a Uri, or null when no branch applies. Document Uris go by authority to
     * the external-storage, downloads or media branch; other Uris go by scheme. Branches that
     * query a provider fall back to copyUriToCache, so the result may be a copy in the cache
     * folder rather than the original file.
     */
    public static String getPathFromDocumentUri(final Context context, final Uri uri) {
        // DocumentProvider
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)) {
            if (isExternalStorageDocument(uri)) {
                final String docId = DocumentsContract.getDocumentId(uri);
                final String[] split = docId.split(StringDecoder.decode(new byte[]{}, new byte[]{}));
                // The document id is split on a decoded separator: the first part is the volume
                // type and the second the relative path, so an id with no separator makes split[1]
                // throw, which getPath catches.
                final String type = split[0];

                // Only the matching volume type is resolved; any other type leaves this branch and
                // the method returns null.
                if (StringDecoder.decode(new byte[]{}, new byte[]{}).equalsIgnoreCase(type)) {
                    return Environment.getExternalStorageDirectory() + StringDecoder.decode(new byte[]{}, new byte[]{}) + split[1];
                }

            }
            else if (isDownloadsDocument(uri)) {

                final String id = DocumentsContract.getDocumentId(uri);
                if (id.startsWith(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                    return id.replaceFirst(StringDecoder.decode(new byte[]{}, new byte[]{}), "");
                }
                String[] contentUriPrefixesToTry = new String[]{};

                for (int i = 0; i < 3; i++) {
                    // Long.valueOf throws NumberFormatException for a non-numeric id; it sits
                    // outside the try, so the exception reaches the caller.
                    Uri contentUri = ContentUris.withAppendedId(Uri.parse(contentUriPrefixesToTry[i]), Long.valueOf(id));

                    try {
                        final String path = getDataColumn(context, contentUri, null, null);
                        if (path != null) {
                            return path;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // No prefix produced a path, so the content is copied into the cache folder and
                // the copy's path is returned.
                return copyUriToCache(context, uri);

            }
            else if (isMediaDocument(uri)) {
                final String docId = DocumentsContract.getDocumentId(uri);
                final String[] split = docId.split(StringDecoder.decode(new byte[]{}, new byte[]{}));
                final String type = split[0];

                // The type part picks the images, video or audio collection; any other type leaves
                // contentUri null.
                Uri contentUri = null;
                if (StringDecoder.decode(new byte[]{}, new byte[]{}).equals(type)) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if (StringDecoder.decode(new byte[]{}, new byte[]{}).equals(type)) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if (StringDecoder.decode(new byte[]{}, new byte[]{}).equals(type)) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }

                StringDecoder.decode(new byte[]{}, new byte[]{});
                final String selection = StringDecoder.decode(new byte[]{}, new byte[]{});
                // The second part of the document id is bound to the decoded selection as the row
                // to look up.
                final String[] selectionArgs = new String[]{
                        split[1]
                };

                final String path = getDataColumn(context, contentUri, selection, selectionArgs);
                if (TextUtils.isEmpty(path)) {
                    return copyUriToCache(context, uri);
                }
                return path;
            }
        }
        else if (StringDecoder.decode(new byte[]{}, new byte[]{}).equalsIgnoreCase(uri.getScheme())) {
            // Non-document Uris with this scheme are queried directly, again falling back to a
            // cache copy when no path comes back.
            final String path = getDataColumn(context, uri, null, null);
            if (TextUtils.isEmpty(path)) {
                return copyUriToCache(context, uri);
            }
            return path;

        }
        else if (StringDecoder.decode(new byte[]{}, new byte[]{}).equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }

        return null;
    }


    // 获取文件名和后缀
    public static String getDisplayName(Context context, Uri uri) {
        String displayName = null;
        // Without a MIME type the name is taken as the text after the last slash of the whole Uri
        // string, so a Uri ending in /docs/a.pdf gives a.pdf.
        if (context.getContentResolver().getType(uri) == null) {
            displayName = getFileNameFromPath(uri.toString());
        } else {
            Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
            if (cursor != null) {
                try {
                    // Only the first row is read, and the cursor is closed in finally even if
                    // reading throws.
                    int nameIndex = cursor.getColumnIndex(StringDecoder.decode(new byte[]{}, new byte[]{}));
                    cursor.moveToFirst();
                    displayName = cursor.getString(nameIndex);
                } finally {
                    cursor.close();
                }
            }
        }
        return displayName;
    }


    /**
     * Streams the Uri content into newFilePath in 1024-byte chunks and replaces any existing
     * content. Returns false only when an IOException occurs while opening, reading or writing;
     * errors while closing are logged and the method still returns true.
     */
    private static boolean copyUriToFile(Context context, Uri uri, String newFilePath) {
        BufferedOutputStream bufferedOutputStream = null;
        InputStream inputStream = null;
        try {
            inputStream = context.getContentResolver().openInputStream(uri);
            bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(newFilePath, false));
            byte[] buffer = new byte[1024];
            int len;
            while ((len = inputStream.read(buffer)) != -1) {
                bufferedOutputStream.write(buffer, 0, len);
            }
            bufferedOutputStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (bufferedOutputStream != null) {
                    bufferedOutputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return true;
    }


    /**
     * Never returns null: exceptions from either resolver are logged and give an empty string, so
     * callers must test for emptiness rather than null.
     */
    public static String getPath(Context context, Uri uri) {
        String result = "";
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                result = getPathFromDocumentUri(context, uri);
            } else {
                result = getPathFromUri(context, uri);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return (result != null) ? result : "";
    }


    // 是否多媒体库文件
    public static boolean isMediaDocument(Uri uri) {
        return StringDecoder.decode(new byte[]{}, new byte[]{}).equals(uri.getAuthority());
    }


    public static boolean isDownloadsDocument(Uri uri) {
        return StringDecoder.decode(new byte[]{}, new byte[]{}).equals(uri.getAuthority());
    }

    // 获取私有目录
    public static File getCacheDirectory(Context context) {
        // A mkdirs failure is ignored, so the returned folder may not exist; createUniqueFile then
        // fails and returns null.
        File appCacheDir = new File(context.getCacheDir(), cacheDirName);
        if (!appCacheDir.exists()) {
            //noinspection ResultOfMethodCallIgnored
            appCacheDir.mkdirs();
        }
        return appCacheDir;
    }


    /**
     * Returns the decoded column's string from the first row, or null when the cursor is null or
     * empty, the column is absent (getColumnIndexOrThrow throws), or the query fails. The cursor
     * is closed in every case.
     */
    public static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        final String column = StringDecoder.decode(new byte[]{}, new byte[]{});
        final String[] projection = {};

        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                final int column_index = cursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, new byte[]{}));
                return cursor.getString(column_index);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return null;
    }


    /**
     * Returns the lower-cased text after the last dot of the final path segment, ignoring the
     * fragment and query. For dir/b.JPG?v=1#top, cutting at '#' gives dir/b.JPG?v=1, cutting at
     * '?' gives dir/b.JPG, the last segment is b.JPG, and the result is jpg.
     */
    public static String getFileExtension(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        String filename;
        int index;
        index = url.lastIndexOf('#');
        // index > 0 keeps a '#' or '?' at position 0 instead of cutting the whole string away.
        if (index > 0) {
            filename = url.substring(0, index);
        } else {
            filename = url;
        }
        index = filename.lastIndexOf('?');
        if (index > 0) {
            filename = filename.substring(0, index);
        }
        index = filename.lastIndexOf('/');
        if (index >= 0) {
            filename = filename.substring(index + 1);
        }
        String ext = "";
        if (!filename.isEmpty()) {
            index = filename.lastIndexOf('.');
            if (index >= 0) {
                ext = filename.substring(index + 1).toLowerCase();
            }
        }
        return ext;
    }


    private static String getFileNameFromPath(String path) {
        if (path == null) {
            return null;
        }
        // With no slash lastIndexOf returns -1, so the whole string is returned.
        int pos = path.lastIndexOf('/');
        return path.substring(pos + 1);
    }

    public static boolean deleteFile(String filepath) {
        File file = new File(filepath);
        if (file.exists()) {
            return file.delete();
        }
        return false;
    }

    // 将Uri内容复制到缓存目录, 返回新文件路径
    private static String copyUriToCache(Context context, Uri uri) {
        String newFilePath = null;
        // Returns null when the display name is null, the cache file cannot be created, or the
        // copy fails.
        File mediaFile = createUniqueFile(getFileNameFromPath(getDisplayName(context, uri)), getCacheDirectory(context));
        if (mediaFile != null) {
            newFilePath = mediaFile.getAbsolutePath();
            if (!copyUriToFile(context, uri, newFilePath)) {
                newFilePath = null;
            }
        }
        return newFilePath;
    }


    /**
     * Creates a new empty file in directory and adds a counter before the extension when the name
     * is taken: with a.txt and a(1).txt present, the result is a(2).txt. A dot at position 0, as
     * in .cfg, is not treated as an extension, which gives .cfg(1). Returns null for a null name,
     * when createNewFile finds the file already exists, or on IOException.
     */
    public static File createUniqueFile(String filename, File directory) {
        if (filename == null) {
            return null;
        }
        File file = new File(directory, filename);
        if (file.exists()) {
            // 文件已存在时在名称后追加序号
            int pos = filename.lastIndexOf('.');
            String name = filename;
            String ext = "";
            if (pos > 0) {
                name = filename.substring(0, pos);
                ext = filename.substring(pos);
            }
            int i = 0;
            while (file.exists()) {
                i++;
                String newPath = name + "(" + i + ")" + ext;
                file = new File(directory, newPath);
            }
        }
        try {
            if (file.createNewFile()) {
                return file;
            }
            return null;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

}
