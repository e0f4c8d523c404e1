/*
 * Generic SQLite content provider that treats each URI's first path segment as a table name and an
 * optional second segment as an extra row filter. Subclasses supply the URI matcher, the MIME type
 * list and the open helper. onCreate builds the first two, while the helper is created lazily by
 * whichever data call runs first. Every write notifies observers of its URI, and query registers
 * the returned cursor for those notifications. The static read helpers return fallback values
 * instead of throwing.
 */
package com.ralrivia.cctool.provider.base;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import app.core.common.StringDecoder;
import app.util.log.LogUtil;

public abstract class BaseProvider extends ContentProvider {
    private static final String TAG = BaseProvider.class.getSimpleName();
    
    /**
     * Created on demand by the data methods rather than in onCreate, then shared by all of them.
     */
    public SQLiteOpenHelper dbHelper;
    public UriMatcher uriMatcher;
    public String[] mimeTypes;
    
    /**
     * Returns -1 when the column is absent or the read fails, so a stored -1 looks the same as a
     * failure.
     */
    public static final long readLong(Cursor cursor, final String column) {
        long result = -1L;
        try {
            return cursor.getLong(cursor.getColumnIndex(column));
        } catch (Exception e) {
        }
        return result;
    }
    
    /**
     * Same fallback of -1 as readLong, but the failure's stack trace is printed.
     */
    public static final int readInt(Cursor cursor, final String column) {
        int result = -1;
        try {
            return cursor.getInt(cursor.getColumnIndex(column));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
    
    /**
     * Null when the column is absent or the read fails, just as for a stored SQL NULL.
     */
    public static final String readString(Cursor cursor, final String column) {
        String result = null;
        try {
            return cursor.getString(cursor.getColumnIndex(column));
        } catch (Exception e) {
        }
        return result;
    }
    
    public static final void closeCursor(Cursor cursor) {
        if (cursor != null)
            cursor.close();
    }
    
    @Override
    public final int bulkInsert(Uri uri, ContentValues[] values) {
        int count = 0;
        if (dbHelper == null)
            dbHelper = createOpenHelper();
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            String table = new ArrayList<String>(uri.getPathSegments()).remove(0);
            for (int i = 0; i < values.length; i++) {
                // replace removes any row that conflicts on a unique key before inserting, so
                // repeated loads of the same keys overwrite instead of failing.
                db.replace(table, null, values[i]);
            }
            db.setTransactionSuccessful();
            // Reached only when every row went through; any exception skips it, the transaction
            // rolls back and 0 is returned.
            count = values.length;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
        // Observers are notified even when the batch rolled back.
        if (getContext().getContentResolver() != null) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }
    
    @Override
    public final int delete(Uri uri, String selection, String[] selectionArgs) {
        if (dbHelper == null)
            dbHelper = createOpenHelper();
        
        try {
            final SQLiteDatabase db = dbHelper.getWritableDatabase();
            final List<String> paths = new ArrayList<String>(uri.getPathSegments());
            String table = paths.remove(0);
            // The optional second segment is a raw filter expression, joined to any caller
            // selection through the decoded fragments.
            String uriSelection = paths.isEmpty() ? null : paths.remove(0);
            if (!TextUtils.isEmpty(uriSelection)) {
                if (TextUtils.isEmpty(selection)) {
                    selection = StringDecoder.decode(new byte[] {}, new byte[] {}) + uriSelection;
                } else {
                    selection = StringDecoder.decode(new byte[] {}, new byte[] {}) + uriSelection + StringDecoder.decode(new byte[] {}, new byte[] {}) + selection + StringDecoder.decode(new byte[] {}, new byte[] {});
                }
            }
            LogUtil.logArgs(TAG, StringDecoder.decode(new byte[] {}, new byte[] {}), table);
            int count = db.delete(table, selection, selectionArgs);
            if (getContext().getContentResolver() != null) {
                getContext().getContentResolver().notifyChange(uri, null);
            }
            return count;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any failure, including a missing table, is reported as -1 rather than thrown.
        return -1;
    }
    
    @Override
    public final String getType(Uri uri) {
        // Relies on uriMatcher from onCreate; for example, code 3 reads mimeTypes[1] with the odd
        // prefix, and code 2 reads the same entry with the even prefix.
        int code = uriMatcher.match(uri);
        if (code == UriMatcher.NO_MATCH) {
            return null;
        }
        // Even and odd match codes share one entry of mimeTypes, each with its own prefix
        if ((code % 2) == 0) {
            return StringDecoder.decode(new byte[] {}, new byte[] {}) + mimeTypes[code / 2];
        } else {
            return StringDecoder.decode(new byte[] {}, new byte[] {}) + mimeTypes[code / 2];
        }
    }
    
    @Override
    public final Uri insert(Uri uri, ContentValues values) {
        if (dbHelper == null)
            dbHelper = createOpenHelper();
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        List<String> paths = new ArrayList<String>(uri.getPathSegments());
        String table = paths.remove(0);
        
        // The copy leaves the caller's values unchanged, and null becomes an empty set, for which
        // the second insert argument names the column SQLite fills with NULL.
        ContentValues contentValues = values != null ? new ContentValues(values) : new ContentValues();
        long id = db.insert(table, StringDecoder.decode(new byte[] {}, new byte[] {}), contentValues);
        // SQLiteDatabase.insert returns -1 on failure instead of throwing, so a negative id is
        // turned into an SQLException that carries the URI.
        if (id < 0) {
            throw new SQLException(StringDecoder.decode(new byte[] {}, new byte[] {}) + uri);
        }
        // For example, inserting into .../items with new id 42 returns .../items/42, which is also
        // the URI that gets notified.
        uri = ContentUris.withAppendedId(uri, id);
        if (getContext().getContentResolver() != null) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return uri;
    }
    
    @Override
    public boolean onCreate() {
        // getType reads both fields without null checks, so they must be built here before it
        // runs.
        mimeTypes = createMimeTypes();
        this.uriMatcher = createUriMatcher();
        return false;
    }
    
    @Override
    public final Cursor query(Uri uri, String[] projectionIn, String selection, String[] selectionArgs, String sort) {
        if (dbHelper == null)
            dbHelper = createOpenHelper();
        
        // Non-empty selection arguments give queryWithArgs the first chance; a non-null cursor
        // from it is returned as is, skipping the table query and the notification URI.
        if (selectionArgs != null && selectionArgs.length > 0) {
            Cursor cursor = queryWithArgs(selectionArgs);
            if (cursor != null) {
                return cursor;
            }
        }
        
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        
        final List<String> paths = new ArrayList<String>(uri.getPathSegments());
        final String table = paths.remove(0);
        // A second path segment is added to the WHERE clause after a decoded prefix, and the
        // builder combines it with the caller's selection.
        final String query = paths.isEmpty() ? "" : paths.remove(0);
        if (!TextUtils.isEmpty(query)) {
            qb.appendWhere(StringDecoder.decode(new byte[] {}, new byte[] {}));
            qb.appendWhere(query);
        }
        
        qb.setTables(table);
        Cursor c = qb.query(db, projectionIn, selection, selectionArgs, null, null, sort);
        
        if (c != null && getContext().getContentResolver() != null) {
            // Ties the cursor to this URI so the notifyChange calls in the write methods can
            // prompt its refresh.
            c.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return c;
    }
    
    // Hook for subclasses to answer a query from its selection arguments; null falls back to the table query
    public Cursor queryWithArgs(String[] selectionArgs) {
        return null;
    }
    
    @Override
    public final int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (dbHelper == null)
            dbHelper = createOpenHelper();
        
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        
        final List<String> paths = new ArrayList<String>(uri.getPathSegments());
        final String table = paths.remove(0);
        final String where = paths.isEmpty() ? null : paths.remove(0);
        // A second path segment replaces the caller's selection outright, and the caller's
        // arguments are dropped along with it.
        if (!TextUtils.isEmpty(where)) {
            selection = StringDecoder.decode(new byte[] {}, new byte[] {}) + where;
            selectionArgs = null;
        }
        
        int count = db.update(table, values, selection, selectionArgs);
        if (getContext().getContentResolver() != null) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }
    
    /**
     * Called from onCreate; the match codes it assigns select entries of mimeTypes in getType.
     */
    public abstract UriMatcher createUriMatcher();
    
    /**
     * Indexed by match code / 2, so codes 2k and 2k+1 both read entry k.
     */
    public abstract String[] createMimeTypes();
    
    public abstract SQLiteOpenHelper createOpenHelper();
}
