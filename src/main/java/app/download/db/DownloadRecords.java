/*
 * Reads and writes download records through the app's content resolver at
 * ProviderConstants.CONTENT_URI, turning each row into a VSDownloadFileBean. loadAll fills a map
 * supplied by the caller. findByPackage returns one record, and both read paths use readBean to
 * map a row. deleteByPackage and insert change the stored rows. Every public method catches
 * Exception and only prints the stack trace, so a failure reaches the caller as a partly filled
 * map, a default bean, or no change at all.
 */
package app.download.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.ralrivia.cctool.app.App;
import com.ralrivia.cctool.helper.download.VSDownloadFileBean;
import com.ralrivia.cctool.provider.base.BaseProvider;

import java.util.concurrent.ConcurrentMap;

import app.core.common.StringDecoder;
import app.security.cipher.CacheFiles;

public class DownloadRecords {

    private final static String EMPTY = "";

    /**
     * Walks every row in the decoded sort order and puts one bean per row into the map, keyed by
     * package name. A later row with the same package replaces the earlier entry, and keys not
     * returned by the query stay untouched. A null cursor leaves the map unchanged, while an
     * exception mid-loop keeps the rows already added.
     */
    public static void loadAll(ConcurrentMap<String, VSDownloadFileBean> cacheFiles) {
        try {
            Uri uri = ProviderConstants.CONTENT_URI;
            String sortOrder = StringDecoder.decode(new byte[] {}, new byte[] {});
            Cursor cursor = App.getAppInstance().getContentResolver().query(uri,
                    null, null, null, sortOrder);
            if (cursor != null) {
                try {
                    cursor.moveToFirst();
                    // The loop tests isAfterLast instead of the result of moveToFirst, so an empty
                    // result skips the body.
                    while (!cursor.isAfterLast()) {
                        VSDownloadFileBean app = new VSDownloadFileBean();
                        readBean(cursor, app);
                        cacheFiles.put(app.packageName, app);
                        cursor.moveToNext();
                    }
                } finally {
                    // Closing in finally releases the cursor even when readBean throws part way
                    // through.
                    cursor.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a default bean first, with status 0 and the cache file for status "0", then
     * overwrites it from the matching row. The caller therefore always gets a non-null bean, which
     * stays the default when nothing matches or the query fails.
     */
    public static VSDownloadFileBean findByPackage(String packageName) {
        VSDownloadFileBean item = new VSDownloadFileBean();
        item.status = 0;
        item.packageName = packageName;
        item.localFile = CacheFiles.getCacheFile(packageName, String.valueOf(0));

        try {
            Uri uri = ProviderConstants.CONTENT_URI;
            // The selection is a decoded pattern formatted with a decoded column name, while the
            // package name goes in as a bound selection argument rather than being spliced into
            // the text.
            String selection = String.format(StringDecoder.decode(new byte[] {}, new byte[] {}), StringDecoder.decode(new byte[] {}, new byte[] {}));
            String[] selectionArgs = { packageName};
            String sortOrder = StringDecoder.decode(new byte[] {}, new byte[] {});
            Cursor cursor = App.getAppInstance().getContentResolver().query(uri,
                    null, selection, selectionArgs, sortOrder);
            if (cursor != null) {
                // Only the first matching row is read, even if several rows match.
                if (cursor.moveToFirst()) {
                    readBean(cursor, item);
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return item;
    }

    /**
     * Copies nine columns into the bean, then derives localFile from the package name and status
     * that were just read. For example, status 3 gives getCacheFile(pkg, "3"). That step must stay
     * last, because it depends on both fields.
     */
    private static void readBean(Cursor cursor, VSDownloadFileBean app) {
        app.fileName = BaseProvider.readString(cursor, StringDecoder.decode(new byte[] {}, new byte[] {}));
        app.totalSize = BaseProvider.readLong(cursor, StringDecoder.decode(new byte[] {}, new byte[] {}));
        app.status = BaseProvider.readInt(cursor, StringDecoder.decode(new byte[] {}, new byte[] {}));
        app.action = BaseProvider.readString(cursor, StringDecoder.decode(new byte[] {}, new byte[] {}));
        app.extraKey = BaseProvider.readString(cursor, StringDecoder.decode(new byte[] {}, new byte[] {}));
        app.checksum = BaseProvider.readString(cursor, StringDecoder.decode(new byte[] {}, new byte[] {}));
        app.url = BaseProvider.readString(cursor, StringDecoder.decode(new byte[] {}, new byte[] {}));
        app.packageName = BaseProvider.readString(cursor, StringDecoder.decode(new byte[] {}, new byte[] {}));
        app.jsonData = BaseProvider.readString(cursor, StringDecoder.decode(new byte[] {}, new byte[] {}));
        app.localFile = CacheFiles.getCacheFile(app.packageName, String.valueOf(app.status));
    }

    /**
     * Deletes every row matched by the decoded where clause, with the package name as its only
     * argument. The count of removed rows is ignored.
     */
    public static void deleteByPackage(String packageName) {
        try {
            App.getAppInstance().getContentResolver().delete(ProviderConstants.CONTENT_URI,
                    StringDecoder.decode(new byte[] {}, new byte[] {}),
                    new String[] { packageName});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds one row with ten values: nine taken from the bean plus the current time. jsonData
     * comes from getJsonData() rather than from the field that readBean fills.
     */
    public static void insert(VSDownloadFileBean item) {
        try {
            Uri uri = ProviderConstants.CONTENT_URI;
            ContentValues values = new ContentValues();
            values.put(StringDecoder.decode(new byte[] {}, new byte[] {}), item.fileName);
            values.put( StringDecoder.decode(new byte[] {}, new byte[] {}), item.totalSize);
            values.put( StringDecoder.decode(new byte[] {}, new byte[] {}), item.status);
            values.put( StringDecoder.decode(new byte[] {}, new byte[] {}), item.action);
            values.put(StringDecoder.decode(new byte[] {}, new byte[] {}), item.extraKey);
            values.put(StringDecoder.decode(new byte[] {}, new byte[] {}), item.checksum);
            values.put(StringDecoder.decode(new byte[] {}, new byte[] {}), item.url);
            values.put(StringDecoder.decode(new byte[] {}, new byte[] {}), item.packageName);
            // The insert time is stored in milliseconds since the epoch, and readBean never reads
            // it back.
            values.put(StringDecoder.decode(new byte[] {}, new byte[] {}), System.currentTimeMillis());
            values.put(StringDecoder.decode(new byte[] {}, new byte[] {}), item.getJsonData());
            // bulkInsert is given a one-element array, so exactly one row is submitted.
            App.getAppInstance().getContentResolver().bulkInsert(uri, new ContentValues[] { values });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
